package io.didomi.sdk.ui;

import io.didomi.sdk.Log;
import io.didomi.sdk.config.ConfigurationRepository;

public class ConfigurationChecks {

    /**
     * A null repository returns false even when force is true.
     */
    public static boolean isNoticeRequired(ConfigurationRepository configurationRepository, boolean force) {

        if (configurationRepository == null) {
            Log.debug("configurationRepository shouldn't be null.");
            return false;
        }
        // The notice setting is read before force, so the configuration is needed even when
        // forcing.
        return configurationRepository.getAppConfiguration().getNotice().isEnabled() || force;
    }
}
