package com.valrevio.sms;

import android.content.Context;

import com.valrevio.base.tool.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts how often a code was asked for today, by SMS and by voice call, so the screens can stop at
 * the daily limit. The counts live in the common preferences under keys that carry the day; the
 * screens read them with getSMSkey() and getVoiceKey(). The counts of an earlier day are removed by
 * removeScrapSpKey() (at start-up).
 */
public class SmsUtil {

    /**
     * Type of countRequestValidCodeTimes: a code by SMS.
     */
    public static final int TYPE_SMS = 0;
    /**
     * Type of countRequestValidCodeTimes: a code by voice call.
     */
    public static final int TYPE_VOICE = 1;

    private static final String SMS_KEY_PREFIX = "sms_valid_code_times_";
    private static final String VOICE_KEY_PREFIX = "voice_valid_code_times_";
    /**
     * The day the stored counts belong to.
     */
    private static final String COUNT_DAY_KEY = "valid_code_times_day";

    private SmsUtil() {
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Key of today's count of SMS codes.
     */
    public static String getSMSkey() {
        return SMS_KEY_PREFIX + today();
    }

    /**
     * Key of today's count of voice codes.
     */
    public static String getVoiceKey() {
        return VOICE_KEY_PREFIX + today();
    }

    /**
     * Adds one to today's count of the type (TYPE_SMS or TYPE_VOICE).
     */
    public static void countRequestValidCodeTimes(Context context, int type) {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(context);
        String key = type == TYPE_VOICE ? getVoiceKey() : getSMSkey();
        sp.putSharedPreferences(key, sp.getVal(key, 0) + 1);
        sp.putSharedPreferences(COUNT_DAY_KEY, today());
    }

    /**
     * Removes the counts of an earlier day.
     */
    public static void removeScrapSpKey(Context context) {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(context);
        String day = sp.getVal(COUNT_DAY_KEY);
        if (day == null || day.equals(today())) {
            return;
        }
        sp.remove(SMS_KEY_PREFIX + day);
        sp.remove(VOICE_KEY_PREFIX + day);
        sp.remove(COUNT_DAY_KEY);
    }
}
