package com.orange.labs.uk.omtp.imap;

import app.voicemail.callback.Callback;

/**
 * Interface to close current NUT
 */
public interface CloseNutRequest {

    /**
     * Close the current NUT
     * Notify with result on callback
     */
    void closeNut(Callback<Void> callback);
}
