package com.orange.authentication.lowLevelApi.impl;

/**
 * Base64 key of the request signature: the production platforms' key is the value XorStringDecoder
 * holds; other platforms get its empty stored value (no signature).
 */
class SigningKeyProvider {

    static String getSigningKey(boolean isProd) {
        return XorStringDecoder.resolve(isProd);
    }
}
