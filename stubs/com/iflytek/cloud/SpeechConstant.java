/* Stand-in for the iFlytek speech SDK's SpeechConstant (not served): the parameter names the app sets. */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String ISE_CATEGORY = "category";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String RESULT_LEVEL = "result_level";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String KEY_SPEECH_TIMEOUT = "speech_timeout";

    private SpeechConstant() {
    }
}
