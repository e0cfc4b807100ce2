/*
 * Base view model for a screen that shows one selected consent item. It keeps the configuration,
 * the event bus and the translation helper, and turns the selected item's keys into translated
 * name, legal description and subtitle text. setSelectedItem must run before those three getters;
 * hasSelectedItem lets callers check first.
 */
package io.didomi.sdk.consentui;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.event.EventBus;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.model.ConsentItem;

public class ItemViewModel extends ViewModel {
    private ConfigLoader configurationRepository;
    private EventBus eventsRepository;

    /**
     * Protected so that subclasses can resolve their own translation keys with the same helper.
     */
    protected LanguagesHelper languagesHelper;

    private ConsentItem selectedItem = null;

    public ItemViewModel(ConfigLoader configurationRepository,
                         EventBus eventsRepository,
                         LanguagesHelper languagesHelper) {
        this.configurationRepository = configurationRepository;
        this.eventsRepository = eventsRepository;
        this.languagesHelper = languagesHelper;
    }

    /**
     * The title comes from the configured app name rather than from the selected item, so it is
     * available before any selection.
     */
    public String getTitle() {
        return AppNameViewHelper.getAppName(configurationRepository, languagesHelper);
    }

    /**
     * Reads selectedItem without a check, so this getter, getDescription and getSubtitle throw a
     * NullPointerException while no item is selected.
     */
    public String getName() { return languagesHelper.getTranslation(selectedItem.getNameKey()); }

    public String getDescription() { return languagesHelper.getTranslation(selectedItem.getLegalDescriptionKey()); }

    public String getSubtitle() {
        return languagesHelper.getTranslation(selectedItem.getDescriptionKey());
    }

    public boolean hasSelectedItem() {
        return selectedItem != null;
    }

    public void setSelectedItem(ConsentItem item) {
        selectedItem = item;
    }
}
