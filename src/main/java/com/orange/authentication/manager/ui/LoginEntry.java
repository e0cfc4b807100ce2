/*
 * Holds a login with its type and a display form. When LoginAuthenticator treats the login as a
 * phone number for the country code, the display form is formatted as a local number, while
 * getLoginName keeps the raw value.
 */
package com.orange.authentication.manager.ui;

public class LoginEntry {
    private int type;
    private String loginName;
    private String displayLogin;

    public LoginEntry(String login, int type, String countryCode) {
        this.type=type;
        this.loginName = login;
        if(LoginAuthenticator.isPhoneNumber(login, countryCode)){
            login = LoginAuthenticator.formatLocalNumber(countryCode, login);
        }
        this.displayLogin = login;

    }

    public String getLoginName() {
        return loginName;
    }

    public String getDisplayLogin() {
        return displayLogin;
    }

    public int getType() {
        return type;
    }
}
