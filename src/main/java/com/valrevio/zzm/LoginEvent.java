package com.valrevio.zzm;

/**
 * Asks the login screen to sign in with this mobile and password, e.g. right after a registration
 * or a password reset; the registration screens close on it.
 */
public class LoginEvent {

    private String mobile;
    private String pwd;

    public LoginEvent(String mobile, String pwd) {
        this.mobile = mobile;
        this.pwd = pwd;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPwd() {
        return pwd;
    }
}
