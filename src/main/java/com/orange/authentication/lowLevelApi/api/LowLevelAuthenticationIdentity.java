/*
 * Gives a read-only view of a signed-in identity. It exposes the session cookie's name, value,
 * domain, path, expiry and secure flag, and the user's email, MSISDN, login and display name. It
 * also gives the type, origin and hierarchical level, each with its allowed values, and the raw
 * Wassup fields by key. The is...Origin checks tell how the identity signed in.
 */
package com.orange.authentication.lowLevelApi.api;

import java.util.HashMap;

/**
 * A signed-in identity and its session cookie, implemented by LowLevelAuthenticationIdentityImpl.
 */
public interface LowLevelAuthenticationIdentity {
    String[] getAvailableHierarchicalLevel();

    String[] getAvailableOrigins();

    String[] getAvailableTypes();

    String getCommercialSegment();

    String getCookieDomain();

    String getCookieExpiryDate();

    String getCookieName();

    String getCookiePath();

    String getCookieValue();

    String getDisplayName();

    String getEmail();

    String getHierarchicalLevel();

    String getMsisdn();

    String getOrigin();

    HashMap getRawWassupFields();

    String getRawWassupValue(String key);

    String getType();

    String getUserGivenLogin();

    String getUserId();

    String getUssoUri();

    boolean isCollectiveImplicitAuthenticationOrigin();

    boolean isCookieSecure();

    boolean isLoginPasswordAuthenticationOrigin();

    boolean isMobileImplicitAuthenticationOrigin();

    boolean isMobileType();

    boolean isMonobalImplicitAuthenticationOrigin();

    boolean isStorable();
}
