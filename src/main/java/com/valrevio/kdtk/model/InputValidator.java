package com.valrevio.kdtk.model;

/**
 * The state of a sign-in / registration form (LoginView): whether the keyboard comes up with the
 * form, and how often a validation code was asked for; after PROBLEM_AFTER_REQUESTS requests the
 * form offers the "a problem?" link. The checks of what is typed are those of
 * com.valrevio.kdtk.validation.InputValidator.
 */
public class InputValidator {

    /** Seconds the "get code" button waits before a code may be asked for again. */
    public static final int COUNT_DOWN = com.valrevio.kdtk.validation.InputValidator.SMS_COUNTDOWN;

    /** Requests of a validation code after which the form offers help. */
    public static final int PROBLEM_AFTER_REQUESTS = 2;

    private final boolean showInput;
    private int validCodeCount;

    public InputValidator() {
        this(true);
    }

    /**
     * @param showInput the keyboard comes up when the form shows
     */
    public InputValidator(boolean showInput) {
        this.showInput = showInput;
    }

    public boolean isShowInput() {
        return showInput;
    }

    /**
     * Whether a code was asked for often enough that something seems wrong.
     */
    public boolean isShowProblemHappen() {
        return validCodeCount >= PROBLEM_AFTER_REQUESTS;
    }

    public void increaseValidCodeCount() {
        validCodeCount++;
    }

    public int getValidCodeCount() {
        return validCodeCount;
    }

    public static boolean isLegalMobile(String mobile) {
        return com.valrevio.kdtk.validation.InputValidator.isLegalMobile(mobile);
    }

    /**
     * The tip of the last check that failed.
     */
    public static String getErrorTip() {
        return com.valrevio.kdtk.validation.InputValidator.getErrorTip();
    }
}
