/*
 * Returns a new empty list on each call and ignores the master config argument.
 */
package io.didomi.sdk.config;

import java.util.ArrayList;
import java.util.Collection;

public final class ConfigHelpersKt {
    public static Collection createEmptyCollection(DidomiMasterConfig didomiMasterConfig) {
        return new ArrayList();
    }
}
