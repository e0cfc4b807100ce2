/*
 * Rebuilds a string by XORing each entry of ENCODED_CHARS with the key code at the same index from
 * EncryptionHelper.getKeyCodes(). resolve(true) decodes afresh on every call, while resolve(false)
 * returns decodedValue without decoding.
 */
package com.orange.authentication.lowLevelApi.impl;

@SuppressWarnings("unused")
public class XorStringDecoder {

    private static int[] ENCODED_CHARS = new int[] { 30, 59, 71, 34, 27, 65, 7, 22, 58, 8, 4, 70, 88, 104, 122, 48, 11, 50, 6, 123, 86, 3, 36, 6, 92, 35, 36, 29, 103, 12, 17, 82, 107, 15,
            10, 97, 62, 30, 40, 28, 118, 76, 36, 92 };

    private static String decodedValue = "";

    // immediate decoding
    private static String decodeAll() {
        int[] keys = EncryptionHelper.getKeyCodes();
        return decodeFrom(ENCODED_CHARS.length - 1, keys);
    }

    private static String decodeChar(int pos, int key) {
        int code = ENCODED_CHARS[pos] ^ key;
        return Character.toString((char) (code));
    }

    /**
     * The recursion reaches index 0 before appending, so characters come out in index order. Its
     * depth equals the 44 entries, and keys needs at least that many codes or indexing throws.
     */
    private static String decodeFrom(int pos, int[] keys) {
        StringBuffer result = new StringBuffer();
        // stop condition
        if (pos != 0) {
            result.append(decodeFrom(pos - 1, keys));
        }
        // current decoding
        result.append(decodeChar(pos, keys[pos]));

        return result.toString();
    }

    protected static String resolve(boolean resetDecode) {
        if (resetDecode) {
            return XorStringDecoder.decodeAll();
        }

        return XorStringDecoder.decodedValue;
    }
}
