package com.orange.authentication.manager.highLevelApi.client.api;

/**
 * Sign-up (NSRU) settings of the login screen.
 */
public interface ClientAuthenticationApiNsruConfiguration {
    ClientAuthenticationApiNsruUrl getUrl();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setUrl(ClientAuthenticationApiNsruUrl url);
}
