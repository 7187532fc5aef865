/* Stand-in for the iFlytek speech SDK's SpeechEvaluator (not served): only the members the app calls. No speech service is set up here, so createEvaluator answers null, as the SDK does when its service can't be had. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechEvaluator {

    private SpeechEvaluator() {
    }

    /** null: no evaluation service is available. */
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return null;
    }

    public boolean setParameter(String key, String value) {
        return false;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        return -1;
    }

    public boolean writeAudio(byte[] buffer, int offset, int length) {
        return false;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean isEvaluating() {
        return false;
    }

    public boolean destroy() {
        return true;
    }
}
