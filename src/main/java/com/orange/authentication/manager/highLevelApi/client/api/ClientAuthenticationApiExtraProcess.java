package com.orange.authentication.manager.highLevelApi.client.api;

/**
 * Hook set through setExtraProcess. Its success callback may finish asynchronously and reports
 * back through the listener it is given.
 */
public interface ClientAuthenticationApiExtraProcess {

    /**
     * Runs the authentication process when the authentication is success.
     * It can use asynchronous process if needed thanks to the listener provided has a parameter
     *
     * @param listener the listener
     */
    void runExtraProcessOnAuthenticationSuccess(ClientAuthenticationApiExtraProcessListener listener);

    /**
     * Gets the message for progress bar.
     *
     * @return the message for progress bar
     */
    String getMessageForProgresssBar();

    /**
     * Sets the message for progess bar
     *
     * @param messageForProgess the new message for progress bar
     */
    void setMessageForProgresssBar(String messageForProgess);
}
