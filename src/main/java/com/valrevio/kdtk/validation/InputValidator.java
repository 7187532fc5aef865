package com.valrevio.kdtk.validation;

import android.text.TextUtils;

/**
 * Checks what the user typed into the account forms before it is sent. A check that fails leaves
 * its tip in getErrorTip(), which the form shows.
 */
public class InputValidator {

    /**
     * Seconds the "get code" button waits before a code may be asked for again.
     */
    public static final int SMS_COUNTDOWN = 60;

    private static final String MOBILE_PATTERN = "^1\\d{10}$";
    private static final String PWD_PATTERN = "^[A-Za-z0-9]{6,18}$";
    private static final String VALID_CODE_PATTERN = "^\\d{4}$";

    private static String errorTip;

    private InputValidator() {
    }

    /**
     * The tip of the last check that failed.
     */
    public static String getErrorTip() {
        return errorTip;
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean isLegalMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return fail("请输入手机号");
        }
        if (!mobile.trim().matches(MOBILE_PATTERN)) {
            return fail("请输入正确的手机号");
        }
        return true;
    }

    /**
     * A password as it is entered to sign in (or to confirm the present one): only that there is
     * one; the account's own rule was checked when it was set.
     */
    public static boolean isValidPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return fail("请输入密码");
        }
        return true;
    }

    /**
     * A new password: 6 to 18 letters or digits.
     */
    public static boolean isLegalPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return fail("请输入密码");
        }
        if (!pwd.matches(PWD_PATTERN)) {
            return fail("密码为6-18位字母或数字");
        }
        return true;
    }

    /**
     * The 4-digit code of the SMS.
     */
    public static boolean isLegalValidCode(String validCode) {
        if (TextUtils.isEmpty(validCode)) {
            return fail("请输入验证码");
        }
        if (!validCode.trim().matches(VALID_CODE_PATTERN)) {
            return fail("验证码为4位数字");
        }
        return true;
    }

    private static boolean fail(String tip) {
        errorTip = tip;
        return false;
    }
}
