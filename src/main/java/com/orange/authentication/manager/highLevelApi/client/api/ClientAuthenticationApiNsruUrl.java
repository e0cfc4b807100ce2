package com.orange.authentication.manager.highLevelApi.client.api;

import android.net.Uri;

/**
 * NSRU url used during the NSRU process and linked to the different Platforms.
 */
public enum ClientAuthenticationApiNsruUrl {

    /**
     * Prod fr client authentication api nsru url.
     */
    PROD_FR("https://login.provider.example/signup/");


    private String _url;

    ClientAuthenticationApiNsruUrl(String url) {
        // Parameters are appended once, when the enum is built, so toString always returns the
        // full URL with both parameters encoded.
        _url = Uri.parse(url).buildUpon().appendQueryParameter("webViewMode", "1.0")
                .appendQueryParameter("service", "<sdk>").build().toString();
    }

    @Override
    public String toString() {
        return _url;
    }
}
