/*
 * Exposes the string resource ids of the apps list as constants under this package. They cover the
 * app label with and without an author, the share, open and install labels with their error
 * messages, the disabled-app and no-internet messages, and the settings and retry actions.
 */
package com.orange.essentials.appsplus;

import com.orange.vvm.R;

/**
 * Strings of the apps list.
 */
public final class AppsPlusStrings {

    public static final int labelWithAuthor = R.string.appsplus_label_with_author;
    public static final int labelWithoutAuthor = R.string.appsplus_label_without_author;
    public static final int shareLabel = R.string.appsplus_share;
    public static final int shareErrorMessage = R.string.appsplus_share_error;
    public static final int installErrorMessage = R.string.appsplus_install_error;
    public static final int appDisabledMessage = R.string.appsplus_app_disabled;
    public static final int settingsAction = R.string.appsplus_settings;
    public static final int openErrorMessage = R.string.appsplus_open_error;
    public static final int openLabel = R.string.appsplus_open;
    public static final int installLabel = R.string.appsplus_install;
    public static final int noInternetMessage = R.string.appsplus_no_internet;
    public static final int retry = R.string.appsplus_retry;
}
