/*
 * Keeps the NSRU switch and its URL for the high-level configuration, starting disabled with
 * PROD_FR. Enabling can be toggled freely, but setUrl accepts only PROD_FR, so through this class
 * the URL stays PROD_FR for the object's whole life.
 */
package com.orange.authentication.manager.highLevelApi.client.impl;

import androidx.annotation.NonNull;

import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiNsruConfiguration;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiNsruUrl;

public class NsruConfigurationImpl implements ClientAuthenticationApiNsruConfiguration {

    private ClientAuthenticationApiNsruUrl url;
    private boolean enabled;

    public NsruConfigurationImpl() {
        enabled = false;
        url = ClientAuthenticationApiNsruUrl.PROD_FR;
    }


    @Override
    public ClientAuthenticationApiNsruUrl getUrl() {
        return this.url;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled=enabled;
    }

    @Override
    public void setUrl(@NonNull ClientAuthenticationApiNsruUrl url) {
        // Any other constant throws IllegalArgumentException before the assignment, leaving the
        // previous value in place.
        if (url != ClientAuthenticationApiNsruUrl.PROD_FR) {
            throw new IllegalArgumentException("Setting alternate NSRU platform is available only in debug mode");
        }
        this.url = url;
    }



}
