/*
 * Receives either the cipher from a successful fingerprint scan or an error.
 */
package com.orange.authentication.manager.ui;

import javax.crypto.Cipher;

public interface FingerprintListener {
    void onAuthenticated(Cipher cypher);
    void onError();
}
