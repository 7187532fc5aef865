/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken (not served): only the members the app calls.
 * It reads the standard OAuth 2 fields of the Bundle it is given; nothing here signs anyone in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresAt;

    private Oauth2AccessToken(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    /** Never null: a missing or empty Bundle gives a token that is not valid. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return new Oauth2AccessToken("", "", 0L);
        }
        long expiresAt = 0L;
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
            } catch (NumberFormatException ignored) {
                expiresAt = 0L;
            }
        }
        return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token", ""), expiresAt);
    }

    public String getUid() {
        return uid;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }
}
