package com.valrevio.zzm;

/**
 * The requests of the registration and password reset steps. Each reads what it needs from its
 * RegisterView and reports back to it.
 */
public interface RegisterPresenter {

    /**
     * Asks whether an account with the view's mobile exists.
     */
    void verifyMobileExist();

    /**
     * Asks for a code by SMS; type 1 for a password reset, 0 for a registration.
     */
    void requsetValidCode(int type);

    /**
     * Asks for a code by voice call; type as for requsetValidCode.
     */
    void requestVoiceValidCode(int type);

    /**
     * Checks the view's code against its mobile.
     */
    void verifyValidCode();

    /**
     * Creates the account of the view's mobile, code and password.
     */
    void perfromRegister();

    /**
     * Sets the view's password on the account of its mobile, with its code.
     */
    void resetPwd();
}
