/*
 * Builds the text shown for a vendor's device storage disclosures. It extends DisclosureViewModel
 * and overrides its details and purposes text with translated, labelled lines.
 */
package io.didomi.sdk.legaltype

import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigLoader
import io.didomi.sdk.model.DeviceStorageDisclosure
import io.didomi.sdk.utils.joinLinesOrDefault
import java.util.Locale

internal class VendorDisclosureFormatter(
    configurationRepository: ConfigLoader,
    private val vendorRepository: VendorRepository,
    private val languagesHelper: LanguagesHelper
) : DisclosureViewModel(configurationRepository, vendorRepository, languagesHelper) {

    fun buildDeviceStorageLabel(): String {
        // Shows the translated "device_storage" label in upper case, followed by the identifier of
        // the selected disclosure.
        return "${languagesHelper.getTranslation("device_storage").uppercase(Locale.getDefault())}: ${selectedDisclosure?.identifier}"
    }

    override fun getDisclosureDetails(disclosure: DeviceStorageDisclosure): String {
        // Adds a labelled line only for values that are present. Name, type, domain and purposes
        // are also skipped when empty, while any non-null duration text is kept.
        val details = arrayListOf<String>()
        disclosure.identifier?.takeIf { it.isNotEmpty() }
            ?.let { details.add("${languagesHelper.getTranslation("name")}: $it") }
        getStorageTypeLabel(disclosure)?.takeIf { it.isNotEmpty() }
            ?.let { details.add("${languagesHelper.getTranslation("type")}: $it") }
        disclosure.domain?.takeIf { it.isNotEmpty() }
            ?.let { details.add("${languagesHelper.getTranslation("domain")}: $it") }
        getStorageDurationText(disclosure)
            ?.let { details.add("${languagesHelper.getTranslation("expiration")}: $it") }
        getPurposesText(disclosure)?.takeIf { it.isNotEmpty() }
            ?.let { details.add("${languagesHelper.getTranslation("used_for_purposes")}: $it") }
        return details.joinLinesOrDefault()
    }

    override fun getPurposesText(disclosure: DeviceStorageDisclosure): String? {
        // A null purpose list gives null, so no purposes line is added. Ids the repository can't
        // resolve are dropped, and repeated translations are kept once, e.g. two ids that
        // translate to the same name yield a single entry, joined by ", ".
        return disclosure.purposes?.mapNotNull {
            vendorRepository.getPurpose(it)
        }?.map { languagesHelper.getTranslation(it.name) }?.distinct()?.joinToString(
            ", "
        )
    }
}
