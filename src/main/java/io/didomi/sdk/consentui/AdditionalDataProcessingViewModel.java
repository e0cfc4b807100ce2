/*
 * Adds one thing to the shared item view model for the additional data processing screen. It
 * passes its three dependencies up to the base class and adds a getter that resolves a fixed label
 * key through the shared translation helper.
 */
package io.didomi.sdk.consentui;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.event.EventBus;

public final class AdditionalDataProcessingViewModel extends ItemViewModel {
    public AdditionalDataProcessingViewModel(ConfigLoader configurationRepository, EventBus eventsRepository, LanguagesHelper languagesHelper) {
        super(configurationRepository, eventsRepository, languagesHelper);
        // Each argument is checked only after the base constructor has stored it, but a null
        // argument still makes construction throw.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configurationRepository, "configurationRepository");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventsRepository, "eventsRepository");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(languagesHelper, "languagesHelper");
    }

    /**
     * The result is checked for null before it is returned, so callers never receive null; a
     * missing translation throws here instead.
     */
    public final String getAdditionalDataProcessingLabel() {
        String translation = languagesHelper.getTranslation("additional_data_processing");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translation, "languagesHelper.getTrans…itional_data_processing\")");
        return translation;
    }
}
