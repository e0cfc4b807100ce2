/*
 * Fixes the SSO provider authority and its path URIs, and maps incoming URIs to the private codes
 * 1 to 7 through URI_MATCHER, which is built once in the static block when the class loads.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.UriMatcher;
import android.net.Uri;

public final class SsoUris {
    public static String AUTHORITY = "com.orange.authentication.ssocontentprovider";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static Uri PARAMETER_URI = Uri.parse("content://" + AUTHORITY + "/ssoparameter");
    public static Uri FINGERPRINT_URI = Uri.parse("content://" + AUTHORITY + "/fingerprint");
    public static Uri VERSION_URI = Uri.parse("content://" + AUTHORITY + "/version");

    private static final int IDENTITY = 1;
    private static final int IDENTITY_ID = 2;
    private static final int PARAMETER = 3;
    private static final int PARAMETER_ID = 4;
    private static final int FINGERPRINT = 5;
    private static final int FINGERPRINT_ID = 6;
    private static final int VERSION = 7;

    public static UriMatcher URI_MATCHER = null;

    static { // Create and initialize URI matcher.

        // match returns NO_MATCH for anything not added. Patterns apply only when the authority
        // equals AUTHORITY exactly, and "#" accepts a numeric segment, so "fingerprint/12" gives
        // FINGERPRINT_ID while "fingerprint/abc" gives no match.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, null, IDENTITY);
        URI_MATCHER.addURI(AUTHORITY, "#", IDENTITY_ID);
        URI_MATCHER.addURI(AUTHORITY, "ssoparameter", PARAMETER);
        URI_MATCHER.addURI(AUTHORITY, "ssoparameter/#", PARAMETER_ID);
        URI_MATCHER.addURI(AUTHORITY, "fingerprint", FINGERPRINT);
        URI_MATCHER.addURI(AUTHORITY, "fingerprint/#", FINGERPRINT_ID);
        URI_MATCHER.addURI(AUTHORITY, "version", VERSION);
    }
}
