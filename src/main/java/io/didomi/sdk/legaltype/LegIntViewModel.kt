/*
 * Serves the vendor detail screen by reading the vendor in selectedVendor and turning its purposes
 * and data processing into translated text blocks, comma-style summaries, labels and QR bitmaps.
 * It also writes consent and legitimate-interest choices for that vendor back through the base
 * class. Text getters return an empty string and summary getters return null when no vendor is
 * selected. State code 2 enables and 0 disables, and each single-vendor write is followed by
 * syncVendorStates for that vendor.
 */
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

    /**
     * savedPosition, savedOffset and hasSavedState are plain storage for a caller. This class sets
     * and reads none of them, and hasSavedState starts false.
     */
    var savedPosition = 0

    var savedOffset = 0

    var hasSavedState = false

    /**
     * Each item becomes a block made of a newline, the uppercased translated name, a blank line,
     * the translated legal description and a newline. For items A and B this gives
     * "\nA\n\ndescA\n\nB\n\ndescB\n", so consecutive blocks are separated by one empty line.
     */
    private fun buildPurposeText(purposeItems: List<ConsentItem>): String {
        val stringBuilder = StringBuilder()
        // This sorts the passed list in place, so it reorders the caller's list. The additional
        // and essential paths copy into a new ArrayList before they get here.
        Collections.sort(purposeItems, NameComparator(textProvider))
        for (purposeItem in purposeItems) {
            stringBuilder.append("\n")
            stringBuilder.append(textProvider.getTranslation(purposeItem.name).uppercase())
            stringBuilder.append("\n\n")
            stringBuilder.append(textProvider.getTranslation(purposeItem.descriptionLegal))
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    private val consentPurposesText: String
        get() {
            // An empty string covers both the case with no selected vendor and the case with no
            // consent purposes, so getLegalTypeDescription yields an empty string for either.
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
            val legIntPurposes = getLegitimatePurposes(vendorSelected)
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
            // The essential purposes go to the formatter as returned by the repository, without
            // the copy that the text variant makes.
            return if (vendorSelected != null) ListFormatter.formatDataProcessingNames(textProvider, vendorRepository.getEssentialPurposes(vendorSelected)) else null
        }

    val legIntPurposesSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            val legIntPurposes = getLegitimatePurposes(vendorSelected) ?: return null
            return ListFormatter.formatDataProcessingNames(textProvider, legIntPurposes)
        }

    fun getLegalTypeDescription(legalType: PurposeType): String {
        // The when covers every PurposeType value, so no else branch is needed and a new enum
        // value would stop this from compiling.
        return when (legalType) {
            PurposeType.CONSENT -> consentPurposesText
            PurposeType.LEGINT -> legIntPurposesText
            PurposeType.ADDITIONAL -> additionalDataProcessingText
            PurposeType.REQUIRED -> essentialPurposesText
        }
    }

    fun getLegalTypeTitle(legalType: PurposeType): String {
        return when (legalType) {
            PurposeType.CONSENT -> consentLabel.uppercase()
            PurposeType.LEGINT -> legitimateInterestLabel.uppercase()
            PurposeType.ADDITIONAL -> additionalDataProcessingLabel.uppercase()
            PurposeType.REQUIRED -> requiredDataProcessingLabel.uppercase()
        }
    }

    fun getIabQrCode(size: Int): Bitmap? {
        // Encodes one fixed address whatever vendor is selected. The size is passed straight to
        // the generator, and its nullable result is returned unchanged.
        return QrCodeGenerator.companion.createQrBitmap("https://iabtcf.com", size)
    }

    fun getVendorQrCode(size: Int): Bitmap? {
        // Returns null when no vendor is selected or when the selected vendor has no privacy
        // policy URL.
        val url = selectedVendor.value?.privacyPolicyUrl ?: return null
        return QrCodeGenerator.companion.createQrBitmap(url, size)
    }

    val customBulkActionOnVendorsText: String
        get() = textProvider.getTranslationOrDefault(config.cachedConfig.preferences.content
            .bulkActionOnVendors,
            "bulk_action_on_vendors")

    val bulkActionSectionTitle: String
        get() = textProvider.getTranslation("bulk_action_section_title").uppercase()

    val settingsTitle: String
        get() = textProvider.getTranslation("settings").uppercase()

    val consentLabel2: String
        get() = textProvider.getTranslation("consent")

    val consentOffLabel: String
        get() = textProvider.getTranslation("consent_off")

    val consentOnLabel: String
        get() = textProvider.getTranslation("consent_on")

    val externalLinkDescription: String
        get() {
            val macros = HashMap<String, String>()
            // The "{url}" placeholder in the translated template is filled with the same fixed
            // address that the QR code at getIabQrCode encodes.
            macros["{url}"] = "https://iabtcf.com"
            return textProvider.getTranslation("external_link_description", macros)
        }

    val vendorIabTransparencyButtonTitle: String
        get() = textProvider.getTranslation("vendor_iab_transparency_button_title")

    val objectToLegitimateInterestLabel: String
        get() = textProvider.getTranslation("object_to_legitimate_interest")

    val objectToLegitimateInterestOffStatus: String
        get() = textProvider.getTranslation("object_to_legitimate_interest_status_off")

    val objectToLegitimateInterestOnStatus: String
        get() = textProvider.getTranslation("object_to_legitimate_interest_status_on")

    val purposesOffLabel: String
        get() = textProvider.getTranslation("purposes_off")

    val purposesOnLabel: String
        get() = textProvider.getTranslation("purposes_on")

    val vendorExternalLinkDescription: String
        get() {
            // The vendor version fills the same template with the vendor's privacy policy URL and
            // returns an empty string if there is none.
            val url = selectedVendor.value?.privacyPolicyUrl ?: return ""
            val macros = HashMap<String, String>()
            macros["{url}"] = url
            return textProvider.getTranslation("external_link_description", macros)
        }

    fun getPrivacyPolicyButtonTitle(vendor: Vendor): String {
        val macros = HashMap<String, String>()
        // Fills "{vendorName}" with the given vendor's name, which may be any vendor, not just the
        // selected one.
        macros["{vendorName}"] = vendor.name
        return textProvider.getTranslation("vendor_privacy_policy_button_title", macros)
    }

    val vendorPrivacyPolicyScreenTitle: String
        get() = textProvider.getTranslation("vendor_privacy_policy_screen_title").uppercase()

    val readMoreLabel: String
        get() = textProvider.getTranslation("read_more")

    val ourPartnersTitle: String
        get() = textProvider.getTranslation("our_partners_title").uppercase()

    val customOurPartnersTitle: String
        get() = textProvider.getTranslationOrDefault(config.cachedConfig.preferences.content
            .viewOurPartners,
            "our_partners_title")

    // Enabled when consent is given where required and legitimate interest is not refused where it applies
    fun isVendorEnabled(vendor: Vendor): Boolean {
        // For example, a vendor with consent purposes that is missing from consentVendors is
        // disabled. A vendor with no consent purposes that is absent from requiredVendors is
        // enabled. A vendor in requiredVendors is enabled only if it has no legitimate purposes.
        return (vendor in vendorStates.consentVendors || !hasConsentPurposes(vendor)) &&
            (vendor !in vendorStates.requiredVendors || !hasLegitimatePurposes(vendor))
    }

    fun setBulkActionStatus(enabled: Boolean) {
        // Bulk enable maps to 2 and disable to 0. The consent is applied first, and then every
        // vendor state is set to the same code.
        val status = if (enabled) 2 else 0
        applyBulkConsent(status)
        setAllVendorStates(status)
    }

    fun setConsentStatus(consentGiven: Boolean) {
        if (consentGiven) {
            // When no vendor is selected, nothing is written and nothing is synced.
            selectedVendor.value?.let { applyConsentStateChange(it, 2) }
        } else {
            selectedVendor.value?.let { applyConsentStateChange(it, 0) }
        }
        selectedVendor.value?.let { syncVendorStates(it) }
    }

    fun setObjectToLegIntStatus(objected: Boolean) {
        if (objected) {
            // The mapping is the inverse of consent: objecting stores 0 and not objecting stores
            // 2, which matches the item view treating only 2 as unchecked.
            selectedVendor.value?.let { applyLegitimateInterestStateChange(it, 0) }
        } else {
            selectedVendor.value?.let { applyLegitimateInterestStateChange(it, 2) }
        }
        selectedVendor.value?.let { syncVendorStates(it) }
    }

    fun resetSelectedVendor() {
        // Clearing the selection makes every vendor-dependent getter here fall back to an empty
        // string or null.
        selectedVendor.value = null
    }

    val additionalDataProcessingSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            // Like the other summaries, this returns null when no vendor is selected and otherwise
            // formats the repository's additional data processing names.
            val dataProcessing = vendorRepository.getAdditionalDataProcessing(vendorSelected) ?: return null
            return ListFormatter.formatDataProcessingNames(textProvider, dataProcessing)
        }

    val consentPurposesSummary: String?
        get() {
            val vendorSelected = selectedVendor.value ?: return null
            val consentPurposes = getConsentPurposes(vendorSelected) ?: return null
            return ListFormatter.formatDataProcessingNames(textProvider, consentPurposes)
        }

    companion object
}
