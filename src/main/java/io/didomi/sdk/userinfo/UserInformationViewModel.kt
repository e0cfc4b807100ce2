/*
 * Holds the texts for the user information screen. fullInfo joins the Base64 consent token, the
 * user id and the SDK version, with blank lines between them.
 */
package io.didomi.sdk.userinfo

import android.util.Base64
import androidx.lifecycle.ViewModel
import io.didomi.sdk.AppConfig
import io.didomi.sdk.ContextHelper
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.config.ConfigLoader
import io.didomi.sdk.user.UserIdStore
import io.didomi.sdk.ui.helpers.AppNameViewHelper

internal class UserInformationViewModel(
    configurationRepository: ConfigLoader,
    private val consentRepository: AppConfig,
    private val contextHelper: ContextHelper,
    private val languagesHelper: LanguagesHelper,
    private val userRepository: UserIdStore
) : ViewModel() {
    val sdkHeader = AppNameViewHelper.getAppName(configurationRepository, languagesHelper)
    val title: String = languagesHelper.getTranslation("user_information_title")
    /**
     * Computed once, at construction, in declaration order. Consent or user id changes made after
     * that are not reflected here.
     */
    val fullInfo = "${buildToken()}\n\n${buildUserId()}\n\n${buildSdkVersion()}"
    val copiedMessage: String = languagesHelper.getTranslation("user_information_copied")

    private fun buildSdkVersion(): String {
        return "${languagesHelper.getTranslation("user_information_sdk_version")} ${contextHelper.getSdkVersion()}"
    }

    private fun buildToken(): String {
        // Serialises the current user choices to JSON and encodes it as UTF-8 bytes.
        val token = consentRepository.userChoices.toJSON().toString().toByteArray()
        // NO_WRAP keeps the Base64 token on one line, with no line breaks inserted.
        val adConsentToken = Base64.encodeToString(token, Base64.NO_WRAP)
        return "${languagesHelper.getTranslation("user_information_token")}:\n$adConsentToken"
    }

    private fun buildUserId(): String {
        val token = userRepository.userId
        return "${languagesHelper.getTranslation("user_information_user_id")}:\n$token"
    }
}
