/*
 * Defaults for the v1 vendor list: a fresh empty map per call and policy version 0.
 */
package io.didomi.sdk.config;

import java.util.HashMap;

public final class VendorListDefaultsKt {
    public static HashMap createEmptyHashMap(IabVendorList iabVendorList) {
        return new HashMap();
    }
    public static int getDefaultVersion(IabVendorList iabVendorList) {
        return 0;
    }
}
