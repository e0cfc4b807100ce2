/*
 * Backs the TV purposes screens by exposing localized labels and sorting purposes and additional
 * data processing. It also turns switch changes into consent, objection and legitimate-interest
 * updates on the state inherited from ConsentViewModel. Every label getter reads its translation
 * again on each access, and several are uppercased with the default locale. Methods that change
 * consent end with notifyPurposeChanged, so observers refresh only after the state update. Bulk
 * and navigation actions dispatch preference events through the inherited event dispatch. A cursor
 * over the additional data processing list is kept in currentPosition and positionOffset.
 */
package io.didomi.sdk.consentui

import android.content.Context
import io.didomi.sdk.AppConfig
import io.didomi.sdk.ContextHelper
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.Purpose
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigLoader
import io.didomi.sdk.event.EventBus
import io.didomi.sdk.event.PreferencesClickAgreeToAllPurposesEvent
import io.didomi.sdk.event.PreferencesClickDisagreeToAllPurposesEvent
import io.didomi.sdk.event.PreferencesClickViewPurposesEvent
import io.didomi.sdk.event.PreferencesClickViewVendorsEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.model.ConsentItem
import java.util.Locale

internal class PurposesViewModel(
    configurationRepository: ConfigLoader,
    eventsRepository: EventBus,
    vendorRepository: VendorRepository,
    languagesHelper: LanguagesHelper,
    appConfig: AppConfig,
    contextHelper: ContextHelper
) : ConsentViewModel(configurationRepository, eventsRepository, vendorRepository, languagesHelper, appConfig, contextHelper) {

    internal var selectAll: Boolean = false
    /**
     * currentPosition starts at -1, before the first item of sortedAdditionalDataProcessing, and
     * positionOffset is moved in step with it by moveToNext and moveToPrevious.
     */
    internal var positionOffset = 0
    internal var currentPosition = -1

    /**
     * Passes the configured preferences text and the view_all_purposes key to
     * getTranslationOrDefault. The result is then uppercased with the device's default locale, so
     * the casing can differ by locale; in Turkish, for example, i becomes a dotted capital I.
     */
    val viewAllPurposesLabel: String
        get() = textProvider.getTranslationOrDefault(
            consentContext.cachedConfig.preferences.content.viewAllPurposes,
            "view_all_purposes"
        ).uppercase(Locale.getDefault())

    val readMoreLabel: String
        get() = textProvider.getTranslation("read_more")

    val sectionTitleOnPurposes: String
        get() = textProvider.getTranslation("section_title_on_purposes").uppercase(Locale.getDefault())

    val consentOnLabel: String
        get() = textProvider.getTranslation("consent_on")
    val consentOffLabel: String
        get() = textProvider.getTranslation("consent_off")
    val legitimateInterestOnLabel: String
        get() = textProvider.getTranslation("object_to_legitimate_interest_status_on")
    val legitimateInterestOffLabel: String
        get() = textProvider.getTranslation("object_to_legitimate_interest_status_off")
    val purposesOnLabel: String
        get() = textProvider.getTranslation("purposes_on")
    val purposesOffLabel: String
        get() = textProvider.getTranslation("purposes_off")
    val legitimateInterestLabel2: String
        get() = textProvider.getTranslation("object_to_legitimate_interest")

    val bulkActionOnPurposes: String
        get() = textProvider.getTranslationOrDefault(
            consentContext.cachedConfig.preferences.content.bulkActionOnPurposes,
            "bulk_action_on_purposes"
        )

    override fun getEssentialLabel(): String = textProvider.getTranslation("essential_purpose_label")

    override fun onPurposesLoaded(purposes: MutableList<Purpose>, categories: MutableList<PurposeCategory>) {
        // Sorts the caller's list in place, with a comparator built from the given categories;
        // nothing is returned.
        purposes.sortWith(PurposeOrderComparator(categories))
    }

    override fun updatePurposes(context: Context?, newPurposes: Set<Purpose>): MutableList<Purpose> {
        // Replaces allPurposes wholesale with the new set, so getSortedPurposes works only on
        // newPurposes.
        allPurposes = newPurposes
        return getSortedPurposes(context)
    }

    fun isPurposeVisible(purpose: Purpose): Boolean {
        var isVisible = true
        // The inner condition reduces to isConsentEnabledFor(purpose). So in IAB v2 mode a purpose
        // is visible when it is in defaultConsentPurposes or when consent is not enabled for it.
        if (consentContext.isIabV2Enabled) {
            isVisible = defaultConsentPurposes.contains(purpose) || !(
                isConsentEnabledFor(purpose) &&
                    (legitimatePurposes.contains(purpose) || isConsentEnabledFor(purpose))
                )
        } else {
            // Outside IAB v2, visibility depends only on membership in defaultConsentPurposes.
            isVisible = defaultConsentPurposes.contains(purpose)
            if (!isVisible) {
                // The lookup result does not change visibility
                legitimatePurposes.contains(purpose)
            }
        }
        return isVisible
    }

    private fun disableAllPurposes() {
        try {
            // The disagree event is sent only if the reset completes. A DidomiNotReadyException
            // skips the event and is only printed, so callers get no error.
            resetPurposesWithRestrictions()
            dispatchEvent(PreferencesClickDisagreeToAllPurposesEvent())
        } catch (exception: DidomiNotReadyException) {
            exception.printStackTrace()
        }
    }

    private fun enableAllPurposes() {
        try {
            // The agree event likewise goes out only after resetAllToConsentSet returns without
            // DidomiNotReadyException.
            resetAllToConsentSet()
            dispatchEvent(PreferencesClickAgreeToAllPurposesEvent())
        } catch (exception: DidomiNotReadyException) {
            exception.printStackTrace()
        }
    }

    fun setPurposeConsent(purpose: Purpose, newCheckedState: Boolean) {
        if (newCheckedState) {
            disablePurposeAndSend(purpose)
        } else {
            consentToPurposeAndSend(purpose)
        }
        notifyPurposeChanged()
    }

    fun moveToNext(): Boolean {
        // With three items, currentPosition can step from -1 through 0 and 1 to 2, the last index.
        // After that this returns false and neither counter moves. The list is recomputed on every
        // call.
        if (currentPosition < sortedAdditionalDataProcessing.size - 1) {
            positionOffset++
            currentPosition++
            return true
        } else {
            return false
        }
    }

    fun moveToPrevious(): Boolean {
        // Stops at 0, so stepping back never returns the cursor to its initial -1. For example, at
        // 0 this returns false and leaves both counters unchanged.
        if (currentPosition > 0) {
            currentPosition--
            positionOffset--
            return true
        } else {
            return false
        }
    }

    val bulkActionSectionTitle: String
        get() = textProvider.getTranslation("bulk_action_section_title").uppercase(Locale.getDefault())

    val purposeLegalDescription: String
        get() = textProvider.getTranslation("purpose_legal_description").uppercase(Locale.getDefault())

    val sortedAdditionalDataProcessing: List<ConsentItem>
        get() {
            // Recomputed on each read from consentState and sorted by the labels from
            // dataProcessingTranslations, which are also rebuilt on every access.
            val requiredAdditionalDataProcessing = consentState.requiredAdditionalDataProcessing
            return sortPurposes(requiredAdditionalDataProcessing, dataProcessingTranslations)
        }

    fun setAllPurposesConsent(newCheckedState: Boolean) {
        if (newCheckedState) {
            enableAllPurposes()
        } else {
            disableAllPurposes()
        }
        // Runs even when the bulk action failed with DidomiNotReadyException, because that
        // exception is caught inside the helpers.
        notifyPurposeChanged()
    }

    val additionalDataProcessingTitle: String
        get() = textProvider.getTranslation("additional_data_processing").uppercase(Locale.getDefault())

    val additionalDataProcessingDescription: String
        get() = textProvider.getTranslation("list_of_additional_data_processing_on_purposes")

    /**
     * Only reports the click as an event; nothing here changes screens.
     */
    fun openPurposesPage() {
        dispatchEvent(PreferencesClickViewPurposesEvent())
    }

    fun openVendorsPage() {
        dispatchEvent(PreferencesClickViewVendorsEvent())
    }

    fun setConsent(newCheckedState: Boolean) {
        if (newCheckedState) {
            objectToPurpose(selectedPurpose.value)
            setLegitimateState(0)
        } else {
            consentToPurpose(selectedPurpose.value)
            setLegitimateState(2)
        }
        notifyPurposeChanged()
    }

    fun setLegitimateInterest(newCheckedState: Boolean) {
        if (newCheckedState) {
            markPurposeEnabled(selectedPurpose.value)
            setConsentState(2)
        } else {
            disablePurposeConsent(selectedPurpose.value)
            setConsentState(0)
        }
        notifyPurposeChanged()
    }

    val settingsLabel: String
        get() = textProvider.getTranslation("settings").uppercase(Locale.getDefault())

    val dataProcessingTranslations: Map<ConsentItem?, String?>
        get() {
            val requiredAdditionalDataProcessing = consentState.requiredAdditionalDataProcessing
            // Keys are the required additional data processing items and values are their labels;
            // the map type allows both to be null.
            return buildPurposeLabels(requiredAdditionalDataProcessing)
        }
}
