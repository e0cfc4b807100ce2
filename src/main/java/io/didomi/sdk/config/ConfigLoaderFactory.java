/*
 * Builds a ConfigLoader by passing its eight arguments to the constructor in the same order, so
 * each one is bound by position to the matching constructor parameter, not by name.
 */
package io.didomi.sdk.config;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.remote.RemoteFilesHelper;

public class ConfigLoaderFactory {
    public ConfigLoader create(
        RemoteFilesHelper remoteFilesHelper,
        ContextHelper contextHelper,
        String endpointKey,
        String screenBaseUrl,
        String languagesBaseUrl,
        String remoteConfigurationProviderId,
        boolean configHasUserMode,
        String selectedLanguage
    ) {
        return new ConfigLoader(remoteFilesHelper, contextHelper, endpointKey, screenBaseUrl, languagesBaseUrl, remoteConfigurationProviderId, configHasUserMode, selectedLanguage);
    }
}
