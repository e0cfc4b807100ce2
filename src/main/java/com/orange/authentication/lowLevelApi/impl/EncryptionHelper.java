/*
 * Encrypts chosen columns of a row before storage and decrypts them after reading, using one
 * AES/CBC/PKCS7 key held in the Android keystore under "Sso_key". Each encrypted column gets its
 * own alias: the value of a companion column followed by the column name. The IV made for each
 * encryption is saved under that alias in SsoParameterStore or WasParameterStore, and decryption
 * loads it back from there. encryptValues is the write path. decryptCursor, through decryptValues,
 * is the read path and puts the plaintext into the cursor's extras. Failures are absorbed and show
 * up as null values or an unchanged cursor.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptionHelper {

    /**
     * crypt content values.
     *
     * @param context the Android's context
     * @param plainValues the content values to encrypt
     * @return the encrypted content values
     */
    protected static ContentValues encryptValues(Context context, ContentValues plainValues) {
        ContentValues cryptedValues;

        // A new ContentValues is always returned; null or empty input yields an empty one.
        cryptedValues = new ContentValues();
        if (plainValues != null) {
            if (plainValues.size() > 0) {
                Set<String> keys;
                Iterator<String> iterator;
                String column;
                String plainValue;
                boolean hasOneCrypt;

                keys = plainValues.keySet();
                hasOneCrypt = false;
                iterator = keys.iterator();
                while (iterator.hasNext()) {
                    column = (String) iterator.next();
                    plainValue = plainValues.getAsString(column);
                    // Columns "e", "m" and "ss" are encrypted with aliases taken from "f", "l" and
                    // "ff". For example, {f:"abc", e:"pw", x:"1"} copies x as is and encrypts e
                    // under alias "abce", with its IV kept in SsoParameterStore. If the companion
                    // column is missing, Java string concatenation makes the alias start with
                    // "null".
                    if (column.equals("e")) {
                        encryptInto(context, cryptedValues, plainValues.getAsString("f") + column, column, plainValue, true);
                    } else if (column.equals("m")) {
                        encryptInto(context, cryptedValues, plainValues.getAsString("l") + column, column, plainValue, true);
                    } else if (column.equals("ss")) {
                        // Only "ss" keeps its IV in the Was parameter store.
                        encryptInto(context, cryptedValues, plainValues.getAsString("ff") + column, column, plainValue, false);
                    } else {
                        // Every other column, the companion columns included, is copied
                        // unencrypted.
                        cryptedValues.put(column, plainValue);
                        continue;
                    }
                    hasOneCrypt = true;
                }
            }
        }
        return cryptedValues;
    }

    /**
     * decrypt cursor, the decrypted values are put into the cursor's extras.
     *
     * @param context the Android's context
     * @param cursor the cursor to decrypt
     * @return the cursor, with the decrypted values as extras
     */
    protected static Cursor decryptCursor(Context context, Cursor cursor) {
        try {
            if (cursor != null) {
                // Only a cursor with exactly one row is decrypted. Other cursors, and any
                // exception, return the cursor untouched.
                if (cursor.getCount() == 1) { // only one cursor
                    Bundle result;
                    boolean hasOneCrypt;

                    result = new Bundle();
                    cursor.moveToFirst();
                    hasOneCrypt = false;
                    // Gathers the three encrypted columns and their companion alias columns from
                    // the row, skipping any absent from the projection. decryptValues needs the
                    // companion values to rebuild each alias.
                    ContentValues tempCv = new ContentValues();
                    if (cursor.getColumnIndex("f") != -1)
                        tempCv.put("f", cursor.getString(cursor.getColumnIndex("f")));
                    if (cursor.getColumnIndex("e") != -1) {
                        tempCv.put("e", cursor.getString(cursor.getColumnIndex("e")));
                        hasOneCrypt = true;
                    }
                    if (cursor.getColumnIndex("l") != -1)
                        tempCv.put("l", cursor.getString(cursor.getColumnIndex("l")));
                    if (cursor.getColumnIndex("m") != -1) {
                        tempCv.put("m", cursor.getString(cursor.getColumnIndex("m")));
                        hasOneCrypt = true;
                    }
                    if (cursor.getColumnIndex("ff") != -1)
                        tempCv.put("ff", cursor.getString(cursor.getColumnIndex("ff")));
                    if (cursor.getColumnIndex("ss") != -1) {
                        tempCv.put("ss", cursor.getString(cursor.getColumnIndex("ss")));
                        hasOneCrypt = true;
                    }
                    if (tempCv.size() > 0) {
                        // Decryption runs only when at least one encrypted column was read; a row
                        // holding only companion columns gets no extras.
                        if (hasOneCrypt) {
                            ContentValues decryptedValues;
                            Set<String> keys;
                            Iterator iterator;
                            String column;

                            decryptedValues = decryptValues(context, tempCv);
                            keys = decryptedValues.keySet();
                            iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                column = (String) iterator.next();
                                // Results are keyed by column name, so the plaintext of "e" is
                                // read with getExtras().getString("e"). The cursor's own columns
                                // still hold the stored Base64 text.
                                result.putString(column, decryptedValues.getAsString(column));
                            }
                            // Cursor.setExtras exists from API 23. Earlier releases reach
                            // AbstractCursor's method through reflection, and any failure there
                            // leaves the cursor without extras.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                cursor.setExtras(result);
                            } else {
                                // older releases: call AbstractCursor.setExtras by reflection
                                Class<?> abstractCursor = null;
                                Method methode = null;
                                abstractCursor = Class.forName("android.database.AbstractCursor");
                                methode = abstractCursor.getMethod("setExtras", new Class[]{Bundle.class});
                                methode.invoke(cursor, result);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return cursor;
    }

    /**
     * Reverses encryptString: Base64 text to bytes, decrypt, then UTF-8. A null cipher or input, a
     * wrong IV or a padding error all end in null rather than an exception.
     */
    private static String decryptString(Cipher cipher, String crypted) {
        String decrypt = null;
        try {
            final byte[] bytes = crypted.getBytes("UTF-8");
            final byte[] normal = Base64.decode(bytes, Base64.DEFAULT);
            final byte[] decrypted = cipher.doFinal(normal, 0, normal.length);
            decrypt = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            decrypt = null;
        }

        return decrypt;
    }

    /**
     * Returns a cipher ready for one encryption or decryption of the value behind alias, or null
     * on failure. The keystore key is created on first use and shared by every alias. isSso picks
     * which parameter store holds the IV.
     */
    private static Cipher createCipher(Context context, boolean isEncrypt, String alias, boolean isSso) {
        Cipher cipher = null;

        try {
            SecretKey key = null;
            key = loadSecretKey();
            if (key == null) {
                KeyGenerator keyGen = null;

                // CBC with PKCS7 padding here must match the transformation requested below, and
                // using the key needs no user authentication.
                keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGen.init(
                        new KeyGenParameterSpec.Builder("Sso_key",
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(false)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                key = keyGen.generateKey();
            }
            if (isEncrypt) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // No IV is given, so the cipher makes a fresh one. It is saved under the alias
                // because decryption of this value needs the same IV.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                if (isSso) {
                    SsoParameterStore.saveParameter(context, alias, cipher.getIV());
                } else {
                    WasParameterStore.saveParameter(context, alias, cipher.getIV());
                }
            } else {
                byte[] iv = null;
                if (isSso) {
                    iv = SsoParameterStore.loadParameter(context, alias);
                } else {
                    iv = WasParameterStore.loadParameter(context, alias);
                }
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // If no IV was stored for the alias, building the IvParameterSpec throws, and the
                // catch below returns null.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            }
        } catch (Exception e) {
            cipher = null;
            String message = "Unable to initialize cypher:" + e.getMessage();
            try {
                // A key the keystore can no longer use is deleted, so the next call generates a
                // new one. Values encrypted with the old key can then no longer be decrypted.
                if (e instanceof InvalidKeyException || e instanceof UnrecoverableKeyException) {
                    deleteSecretKey();
                }
            } catch (Exception e2) {
                message = "Unable to remove key from keystore:" + e2.getMessage();
            }
            // The IV for this alias is removed on any failure, whether or not the key was deleted.
            if (isSso) {
                SsoParameterStore.deleteParameter(context, alias);
            } else {
                WasParameterStore.deleteParameter(context, alias);
            }
        }
        return cipher;
    }

    /**
     * Stores the Base64 ciphertext under namePWD. If the cipher could not be built or encryption
     * fails, encryptString yields null and the column is stored as null.
     */
    private static void encryptInto(Context context, ContentValues values, String alias, String namePWD, String valuePWD, boolean isSso) {
        Cipher cipherPWD;
        cipherPWD = createCipher(context, true, alias, isSso);
        try {
            values.put(namePWD, encryptString(cipherPWD, valuePWD));
        }
        catch(Exception e) {
          values.putNull(namePWD);
        }
    }

    /**
     * calcul key codes
     *
     * @return NULL if failed
     */
    protected static int[] getKeyCodes() {
        // Returns the char codes of the first 44 characters of the digest string. If computing the
        // digest throws, null comes back. If the string is shorter than 44 characters, the array
        // already exists, so the remaining entries stay 0.
        int[] keyCode = null;
        try {
            String keyString = SsoParameterStore.computeClassNameDigest();
            keyCode = new int[44];
            for (int i = 0; i < 44; i++) {
                keyCode[i] = (int) keyString.charAt(i);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return keyCode;
    }

    /**
     * Rebuilds the alias the same way encryptValues does (f "abc" with column e gives "abce") and
     * reads the IV from the matching store.
     */
    private static ContentValues decryptValues(Context context, ContentValues cryptedValues) {
        ContentValues decryptedValues;

        decryptedValues = new ContentValues();
        if (cryptedValues != null) {
            if (cryptedValues.size() > 0) {
                Set<String> keys;
                Cipher cipher;
                Iterator<String> iterator;
                String column;
                String didPathPrefix;
                boolean isSso;

                keys = cryptedValues.keySet();
                isSso = true;
                iterator = keys.iterator();
                while (iterator.hasNext()) {
                    column = (String) iterator.next();
                    // Reset for each column so a plain column never reuses the previous prefix. A
                    // null companion value also makes the column be skipped.
                    didPathPrefix = null;
                    if (column.equals("e")) {
                        didPathPrefix = cryptedValues.getAsString("f");
                        isSso = true;
                    } else if (column.equals("m")) {
                        didPathPrefix = cryptedValues.getAsString("l");
                        isSso = true;
                    } else if (column.equals("ss")) {
                        didPathPrefix = cryptedValues.getAsString("ff");
                        isSso = false;
                    }
                    // only the encrypted columns are returned
                    if (didPathPrefix != null) {
                        cipher = createCipher(context, false, didPathPrefix + column, isSso);
                        // A failed decryption stores null for that column without stopping the
                        // others.
                        decryptedValues.put(column, decryptString(cipher, cryptedValues.getAsString(column)));
                    }
                }
            }
        }
        return decryptedValues;
    }

    /**
     * Encodes plain as UTF-8, encrypts it in one doFinal and returns Base64 text. Base64.DEFAULT
     * adds line breaks, which Base64.decode in decryptString accepts. Any failure, including a
     * null cipher or input, returns null.
     */
    private static String encryptString(Cipher cipher, String plain) {

        String crypted = null;
        try {
            final byte[] bytes = plain.getBytes("UTF-8");
            final byte[] normal = cipher.doFinal(bytes, 0, bytes.length);
            final byte[] encrypted = Base64.encode(normal, Base64.DEFAULT);
            crypted = new String(encrypted, "UTF-8");
        } catch (Exception e) {
            e.getMessage();
        }
        return crypted;
    }

    private static SecretKey loadSecretKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore ks = null;

        ks = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded with a null parameter before entries can be read. getKey
        // returns null while "Sso_key" does not exist, which createCipher takes as the signal to
        // generate it.
        ks.load(null);
        return (SecretKey) ks.getKey("Sso_key", null);
    }

    private static void deleteSecretKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = null;

        ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        // Removes the single shared key, which affects every alias in both parameter stores.
        ks.deleteEntry("Sso_key");
    }
}
