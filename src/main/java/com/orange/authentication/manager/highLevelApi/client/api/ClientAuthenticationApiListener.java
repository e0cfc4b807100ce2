package com.orange.authentication.manager.highLevelApi.client.api;

/**
 * Receives the result of a sign-in.
 */
public interface ClientAuthenticationApiListener {
    void OnAuthenticationSuccess(String login);

    void OnAuthenticationError(String message);
}
