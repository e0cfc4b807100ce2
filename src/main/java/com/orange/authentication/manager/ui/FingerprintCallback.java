package com.orange.authentication.manager.ui;

import javax.crypto.Cipher;

/**
 * Callback class for fingerPrint
 */
public interface FingerprintCallback {
    /**
     * Action to perform when retry is called
     */
    void onRetry();
    /**
     * Action to perform when cipher is authenticated
     * @param cipher cipher
     */
    void onCipherAuthenticated(Cipher cipher);

    /**
     * Action to perform when use password is pressed
     */
    void onUsePassword();
}
