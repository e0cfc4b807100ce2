/*
 * Decides whether the notice must be shown, from the cached config's notice flag or a force
 * override.
 */
package io.didomi.sdk.ui;

import io.didomi.sdk.Log;
import io.didomi.sdk.config.ConfigLoader;

public class ConfigurationChecks {

    public static boolean isNoticeRequired(ConfigLoader configurationRepository, boolean force) {

        // A null loader returns false, even when force is set.
        if (configurationRepository == null) {
            Log.d("configurationRepository shouldn't be null.");
            return false;
        }
        return configurationRepository.getCachedConfig().getNotice().getEnable() || force;
    }
}
