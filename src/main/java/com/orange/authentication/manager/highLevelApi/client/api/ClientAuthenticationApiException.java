package com.orange.authentication.manager.highLevelApi.client.api;

/**
 * Error raised by the client authentication API.
 */
public class ClientAuthenticationApiException extends Exception {
    public ClientAuthenticationApiException(String message) {
        super(message);
    }
}
