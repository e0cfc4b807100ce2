package com.orange.authentication.lowLevelApi.api;

/**
 * Receives the results of LowLevelAuthenticationApi requests, by callback key.
 */
public interface LowLevelAuthenticationListener {
    void onAuthenticationSuccess(String requestId);

    void onAuthenticationFailure(String requestId, String errorText);
}
