package io.didomi.sdk.legaltype

import android.graphics.Bitmap
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.Vendor
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigLoader
import io.didomi.sdk.consentui.NameComparator
import io.didomi.sdk.event.EventBus
import io.didomi.sdk.ui.helpers.ListFormatter
import io.didomi.sdk.ui.helpers.QrCodeGenerator
import io.didomi.sdk.model.ConsentItem
import java.util.Collections
import java.util.HashMap

class LegIntViewModel(configurationRepository: ConfigLoader,
                      eventBus: EventBus,
                      vendorRepository: VendorRepository,
                      languagesHelper: LanguagesHelper)
    : VendorsViewModel(configurationRepository, eventBus, vendorRepository, languagesHelper) {

    var savedPosition = 0

    var savedOffset = 0

    var hasSavedState = false

    private fun buildPurposeText(purposeItems: List<ConsentItem>): String {
        val stringBuilder = StringBuilder()
        // Sorts the caller's list in place, so callers pass a copy when the source must keep its
        // order.
        Collections.sort(purposeItems, NameComparator(languagesHelper))
        for (purposeItem in purposeItems) {
            // Each item adds "\nNAME\n\ndescription\n". For A/da and B/db this gives
            // "\nA\n\nda\n\nB\n\ndb\n". An empty list gives "".
            stringBuilder.append("\n")
            stringBuilder.append(languagesHelper.getTranslation(purposeItem.name).toUpperCase())
            stringBuilder.append("\n\n")
            stringBuilder.append(languagesHelper.getTranslation(purposeItem.descriptionLegal))
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    private val consentPurposesText: String
        get() {
            val vendorSelected = selectedVendor.value ?: return ""
            val consentPurposes = getConsentPurposes(vendorSelected)
            if (consentPurposes.size == 0) {
                return ""
            }
            return buildPurposeText(consentPurposes)
        }

    private val legIntPurposesText: String
        get() {
            val vendorSelected = selectedVendor.value ?: return ""
            val legIntPurposes = getLegIntPurposes(vendorSelected)
            if (legIntPurposes.size == 0) {
                return ""
            }
            return buildPurposeText(legIntPurposes)
        }

    private val additionalDataProcessingText: String
        get() {
            val vendorSelected = selectedVendor.value
            if (vendorSelected != null) {
                val dataProcessing = vendorRepository.getAdditionalDataProcessing(vendorSelected)
                return if (dataProcessing.size == 0) {
                    ""
                } else {
                    // Copied so the in-place sort cannot reorder the repository's collection.
                    val purposeItems = ArrayList<ConsentItem>(dataProcessing)
                    buildPurposeText(purposeItems)
                }
            }
            return ""
        }

    private val essentialPurposesText: String
        get() {
            val vendorSelected = selectedVendor.value ?: return ""
            val essentialPurposes = vendorRepository.getEssentialPurposes(vendorSelected)
            if (essentialPurposes.size == 0) {
                return ""
            }
            return buildPurposeText(ArrayList<ConsentItem>(essentialPurposes))
        }

    val essentialPurposesSummary: String?
        get() {
            val vendorSelected = selectedVendor.value
            return if (vendorSelected != null) getEssentialPurposesSummary(vendorSelected) else null
        }

    val legIntPurposesSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            val legIntPurposes = getLegIntPurposes(vendorSelected) ?: return null
            return ListFormatter.format(languagesHelper, legIntPurposes)
        }

    /**
     * The when is exhaustive over PurposeType, so a new type will not compile until it gets a
     * branch here and in getLegalTypeTitle.
     */
    fun getLegalTypeDescription(legalType: PurposeType): String {
        return when (legalType) {
            PurposeType.CONSENT -> consentPurposesText
            PurposeType.LEGINT -> legIntPurposesText
            PurposeType.ADDITIONAL_DATA_PROCESSING -> additionalDataProcessingText
            PurposeType.ESSENTIAL_PURPOSES -> essentialPurposesText
        }
    }

    fun getLegalTypeTitle(legalType: PurposeType): String {
        return when (legalType) {
            PurposeType.CONSENT -> consentDataProcessingTitle.toUpperCase()
            PurposeType.LEGINT -> legitimateInterestDataProcessingTitle.toUpperCase()
            PurposeType.ADDITIONAL_DATA_PROCESSING -> additionalDataProcessingTitle.toUpperCase()
            PurposeType.ESSENTIAL_PURPOSES -> essentialPurposesTitle.toUpperCase()
        }
    }

    fun getIabQrCode(size: Int): Bitmap? {
        return QrCodeGenerator.generate("https://iabtcf.com", size)
    }

    fun getVendorQrCode(size: Int): Bitmap? {
        // Returns null when there is no selected vendor or it has no privacy policy URL.
        val url = selectedVendor.value?.privacyPolicyUrl ?: return null
        return QrCodeGenerator.generate(url, size)
    }

    val customBulkActionOnVendorsText: String
        get() = languagesHelper.getCustomTranslatedText(configurationRepository.appConfiguration.preferences.content
            .bulkActionOnVendors,
            "bulk_action_on_vendors")

    val bulkActionSectionTitle: String
        get() = languagesHelper.getTranslatedText("bulk_action_section_title").toUpperCase()

    val settingsTitle: String
        get() = languagesHelper.getTranslatedText("settings").toUpperCase()

    val consentLabel: String
        get() = languagesHelper.getTranslatedText("consent")

    val consentOffLabel: String
        get() = languagesHelper.getTranslatedText("consent_off")

    val consentOnLabel: String
        get() = languagesHelper.getTranslatedText("consent_on")

    val externalLinkDescription: String
        get() {
            val macros = HashMap<String, String>()
            // The translation's {url} placeholder is replaced with this address.
            macros["{url}"] = "https://iabtcf.com"
            return languagesHelper.getTranslatedText("external_link_description", macros)
        }

    val vendorIabTransparencyButtonTitle: String
        get() = languagesHelper.getTranslatedText("vendor_iab_transparency_button_title")

    val objectToLegitimateInterestLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest")

    val objectToLegitimateInterestOffStatus: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_off")

    val objectToLegitimateInterestOnStatus: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_on")

    val purposesOffLabel: String
        get() = languagesHelper.getTranslatedText("purposes_off")

    val purposesOnLabel: String
        get() = languagesHelper.getTranslatedText("purposes_on")

    val vendorExternalLinkDescription: String
        get() {
            // Returns "" rather than a text with an empty link when there is no vendor or URL.
            val url = selectedVendor.value?.privacyPolicyUrl ?: return ""
            val macros = HashMap<String, String>()
            macros["{url}"] = url
            return languagesHelper.getTranslatedText("external_link_description", macros)
        }

    fun getPrivacyPolicyButtonTitle(vendor: Vendor): String {
        val macros = HashMap<String, String>()
        macros["{vendorName}"] = vendor.name
        return languagesHelper.getTranslatedText("vendor_privacy_policy_button_title", macros)
    }

    val vendorPrivacyPolicyScreenTitle: String
        get() = languagesHelper.getTranslatedText("vendor_privacy_policy_screen_title").toUpperCase()

    val readMoreLabel: String
        get() = languagesHelper.getTranslatedText("read_more")

    val ourPartnersTitle: String
        get() = languagesHelper.getTranslatedText("our_partners_title").toUpperCase()

    val customOurPartnersTitle: String
        get() = languagesHelper.getCustomTranslatedText(configurationRepository.appConfiguration.preferences.content
            .ourPartnersTitle,
            "our_partners_title")

    // Enabled when consent is given where required and legitimate interest is not refused where it applies
    fun isVendorEnabled(vendor: Vendor): Boolean {
        // Each legal basis is checked only if the vendor has purposes under it. A vendor with no
        // consent purposes and no leg-int objection is enabled even if it is absent from
        // enabledConsentVendors.
        return (vendor in userChoices.enabledConsentVendors || !hasConsentPurposes(vendor)) &&
            (vendor !in userChoices.disabledLegIntVendors || !hasLegIntPurposes(vendor))
    }

    fun setBulkActionStatus(enabled: Boolean) {
        // State values: 2 is enabled and 0 is disabled. The bulk switch is stored first, then
        // pushed to every vendor.
        val status = if (enabled) 2 else 0
        updateBulkActionState(status)
        updateAllVendorsState(status)
    }

    fun setConsentStatus(consentGiven: Boolean) {
        if (consentGiven) {
            updateSelectedVendorConsentState(2)
        } else {
            updateSelectedVendorConsentState(0)
        }
        // Called after the state update so listeners see the new consent value.
        onSelectedVendorStateChanged()
    }

    fun setObjectToLegIntStatus(objected: Boolean) {
        if (objected) {
            // Objecting disables leg int (0). Not objecting enables it (2).
            updateSelectedVendorLegIntState(0)
        } else {
            updateSelectedVendorLegIntState(2)
        }
        onSelectedVendorStateChanged()
    }

    fun resetSelectedVendor() {
        // With no selection, the text getters return "" and the summaries and vendor QR code
        // return null.
        selectedVendor.value = null
    }

    val additionalDataProcessingSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            val dataProcessing = vendorRepository.getAdditionalDataProcessing(vendorSelected) ?: return null
            return ListFormatter.format(languagesHelper, dataProcessing)
        }

    val consentPurposesSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            val consentPurposes = getConsentPurposes(vendorSelected) ?: return null
            return ListFormatter.format(languagesHelper, consentPurposes)
        }

    companion object
}
