/*
 * Fixes the WAS provider authority and its wasparameter URI, used by WasParameterStore, and maps
 * incoming URIs to private codes 1 to 4 through URI_MATCHER, which is built once when the class
 * loads.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.UriMatcher;
import android.net.Uri;

public final class WasUris {
	public static String AUTHORITY = "com.orange.authentication.wascontentprovider";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static Uri PARAMETER_URI = Uri.parse("content://" + AUTHORITY + "/wasparameter");


    private static final int IDENTITY = 1;
    private static final int IDENTITY_ID = 2;
	private static final int PARAMETER = 3;
	private static final int PARAMETER_ID = 4;

    public static UriMatcher URI_MATCHER = null;

    static
    { // Create and initialize URI matcher.

        // Only the exact AUTHORITY matches, and "#" needs a numeric segment, so "wasparameter/7"
        // gives PARAMETER_ID.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, null, IDENTITY);
        URI_MATCHER.addURI(AUTHORITY, "#", IDENTITY_ID);
		URI_MATCHER.addURI(AUTHORITY, "wasparameter", PARAMETER);
		URI_MATCHER.addURI(AUTHORITY, "wasparameter/#", PARAMETER_ID);
    }
}
