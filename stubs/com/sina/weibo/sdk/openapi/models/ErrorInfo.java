/*
 * Stand-in for the Sina Weibo SDK's ErrorInfo (not served): only the members the app calls.
 * Reads an "error" text (and "error_code") from a JSON error body; other text is kept as it is.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    private final String code;
    private final String message;

    private ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ErrorInfo parse(String text) {
        if (text == null) {
            return new ErrorInfo("", "");
        }
        try {
            JSONObject json = new JSONObject(text);
            return new ErrorInfo(json.optString("error_code", ""), json.optString("error", text));
        } catch (JSONException notJson) {
            return new ErrorInfo("", text);
        }
    }

    @Override
    public String toString() {
        return code.length() == 0 ? message : message + " (" + code + ")";
    }
}
