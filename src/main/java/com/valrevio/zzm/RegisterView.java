package com.valrevio.zzm;

/**
 * A screen of the registration (or password reset) steps, as RegisterPresenter sees it: it hands
 * over what the user typed and shows the outcome of each request.
 */
public interface RegisterView {

    String getMobile();

    /**
     * Whether an account with the mobile exists.
     */
    void performMobileExist(boolean exist);

    String getValidCode();

    /**
     * A code is on its way to the mobile.
     */
    void performRequestValidCodeSuccess();

    void performRequestValidCodeFail();

    String getPwd();

    void errorTip(String errorMessage);

    /**
     * The step's request went through; the screen goes on.
     */
    void performNext(String mobile, String pwd);
}
