/*
 * Wraps an authentication mode string and offers a case-insensitive check for each known mode.
 * Anything other than the four known modes becomes "all". modeValues lists the four modes plus
 * "all" in a fixed order.
 */
package com.orange.authentication.lowLevelApi.impl;

import java.io.Serializable;

public class AuthMode implements Serializable {
    protected static String mobileImplicit = "mobile_implicit";
    protected static String monobalImplicit = "monobal_implicit";
    protected static String collectiveImplicit = "collective_implicit";
    protected static String loginPassword = "login_password";
    private static String allMode = "all";
    /**
     * Built once at class load from the static fields above, so later changes to those fields do
     * not alter this array.
     */
    private static final String modeValues[] = {mobileImplicit, monobalImplicit, collectiveImplicit, loginPassword, allMode};
    private String mode;

    /**
     * constructor for -  MODE - variable.
     */
    public AuthMode(String mode) {
        this.mode = mode;
        // A matching string is kept with its own casing: "MOBILE_IMPLICIT" is stored as passed and
        // still passes isMobileImplicit. Null or unknown values fall back to "all".
        if (!((this.isCollectiveImplicit()) || (this.isMobileImplicit()) || (this.isMonobalImplicit()) || (this.isLoginPassword())))
            this.mode = allMode;
    }

    /**
     * get mode values.
     */
    protected static String[] getModeValues() {
        return modeValues;
    }

    /**
     * get mode.
     */
    protected String getMode() {
        return mode;
    }

    /**
     * is mobile implicit mode?
     */
    protected boolean isMobileImplicit() {
        return mobileImplicit.equalsIgnoreCase(mode);
    }

    /**
     * is monobal implicit mode?
     */
    protected boolean isMonobalImplicit() {
        return monobalImplicit.equalsIgnoreCase(mode);
    }

    /**
     * is collective implicit mode?
     */
    protected boolean isCollectiveImplicit() {
        return collectiveImplicit.equalsIgnoreCase(mode);
    }

    /**
     * is login password mode?
     */
    protected boolean isLoginPassword() {
        return loginPassword.equalsIgnoreCase(mode);
    }
}
