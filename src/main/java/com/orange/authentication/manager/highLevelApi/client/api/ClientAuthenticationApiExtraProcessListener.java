package com.orange.authentication.manager.highLevelApi.client.api;

/**
 * Receives the end of a ClientAuthenticationApiExtraProcess.
 */
public interface ClientAuthenticationApiExtraProcessListener {
    void onExtraProcessSuccess();

    void onExtraProcessFail(String reason);
}
