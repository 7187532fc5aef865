/* Stand-in for the iFlytek speech SDK's SpeechUtility (not served): only the member the app calls. No speech service is set up. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Keeps the parameters it is given; nothing is started. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
