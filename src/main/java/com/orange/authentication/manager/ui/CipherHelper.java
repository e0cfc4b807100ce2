/*
 * Returns an AES/CBC/PKCS7 cipher in encrypt mode, backed by an Android Keystore key under the
 * alias "Was_key", and generates the key when it is absent. The key requires user authentication,
 * and on API 24 and later new biometric enrollment invalidates it. Any failure deletes the key, so
 * the next call generates a fresh one, and returns null.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CipherHelper {

    private static SecretKey getKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded before it is queried, and it takes no stream or password.
        keyStore.load(null);
        // Returns null when no entry exists under the alias, which triggers key generation below.
        return (SecretKey) keyStore.getKey("Was_key", null);
    }

    protected static Cipher createCipher(Context ctx) {
        Cipher result;
        try {
            //setup keystore
            SecretKey key = getKey();
            if (key == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("Was_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setInvalidatedByBiometricEnrollment exists only from API 24.
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                keyGenerator.init(builder.build());
                key = keyGenerator.generateKey();
            }
            //setup cipher
            result = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // In CBC encrypt mode without an IV, the provider generates one, which is readable
            // later through getIV. If the key has been permanently invalidated, init throws and
            // the catch below deletes the key.
            result.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception ex) {
             String error = "Unable to initialize cypher:" + ex.getMessage();
            try {
                // If deletion also fails, its message replaces the first one in the log, though
                // the original exception is still logged.
                deleteKey();
            } catch (Exception exx) {
                error = "Unable to remove key from keystore:" + exx.getMessage();
            }
            Log.e("CipherHelper", error, ex);
            result = null;
        }
        return result;
    }

    private static void deleteKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("Was_key");
    }
}
