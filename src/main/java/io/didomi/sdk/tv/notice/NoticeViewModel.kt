/*
 * Supplies the TV notice screen with an uppercased privacy policy label and a partners title from
 * the cached configuration. It also provides a QR code bitmap of the app's privacy policy URL and
 * the actions behind the screen's buttons. Showing partners only sets a flag in UIStateRepository,
 * while opening the privacy policy dispatches a click event through the inherited event dispatch.
 */
package io.didomi.sdk.tv.notice

import android.graphics.Bitmap
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.config.ConfigLoader
import io.didomi.sdk.event.EventBus
import io.didomi.sdk.event.NoticeClickPrivacyPolicyEvent
import io.didomi.sdk.ui.helpers.QrCodeGenerator
import io.didomi.sdk.notice.BaseViewModel
import io.didomi.sdk.notice.UIStateRepository
import java.util.Locale

internal class NoticeViewModel(
    configurationRepository: ConfigLoader,
    eventsRepository: EventBus,
    languagesHelper: LanguagesHelper,
    private val uiStateRepository: UIStateRepository
) : BaseViewModel(configurationRepository, eventsRepository, languagesHelper) {

    val privacyPolicyLabel: String
        get() = languagesHelper.getTranslationOrDefault(configurationRepository.cachedConfig.notice.content.privacyPolicy, "our_privacy_policy").uppercase(Locale.getDefault())
    val partnersTitle: String?
        get() = languagesHelper.getTranslationOrDefault(configurationRepository.cachedConfig.notice.content.viewOurPartners, "our_partners_title")
    val externalLinkDescription: String
        get() {
            val app = configurationRepository.cachedConfig.app
            // The {url} placeholder in the external_link_description translation is replaced with
            // the app's privacy policy URL.
            val map = mapOf("{url}" to app.privacyPolicyUrl)
            return languagesHelper.getTranslation("external_link_description", map)
        }

    fun getLogoBitmap(dimension: Int): Bitmap {
        val app = configurationRepository.cachedConfig.app
        // Returns a QR code encoding the privacy policy URL, sized by dimension, rather than an
        // image from configuration.
        return QrCodeGenerator.companion.createQrBitmap(app.privacyPolicyUrl, dimension)
    }

    fun showPartnersPage() {
        // Only records in UIStateRepository that the notice was hidden; no page is opened here.
        uiStateRepository.setNoticeWasHidden(true)
    }

    fun openDataProcessingPage() {
        dispatchEvent(NoticeClickPrivacyPolicyEvent())
    }
}
