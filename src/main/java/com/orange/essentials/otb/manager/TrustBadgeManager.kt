package com.orange.essentials.otb.manager

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.orange.essentials.otb.event.EventTagger
import com.orange.essentials.otb.model.Term
import com.orange.essentials.otb.model.TrustBadgeElement
import com.orange.essentials.otb.model.type.DidomiType
import com.orange.essentials.otb.model.type.ElementType
import com.orange.essentials.otb.model.ui.Customization
import io.didomi.sdk.Didomi
import io.didomi.sdk.Purpose
import io.didomi.sdk.event.ConsentChangedEvent
import io.didomi.sdk.event.DefaultEventListener
import io.didomi.sdk.event.ErrorEvent
import io.didomi.sdk.event.HideNoticeEvent
import io.didomi.sdk.event.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.event.PreferencesClickDisagreeToAllEvent
import io.didomi.sdk.event.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.event.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.event.PreferencesClickSaveChoicesEvent
import io.didomi.sdk.event.PreferencesClickViewVendorsEvent
import io.didomi.sdk.event.ShowNoticeEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The trust badge: the elements and terms the app shows on its trust badge screen, and the user's
 * consent, collected by the consent SDK (io.didomi.sdk) from its bundled configuration. The app's
 * DidomiListeners hear the SDK's events; its BadgeListeners hear the elements switched on the trust
 * badge screen and, once consent is saved, each consent purpose of a DidomiType whose status
 * changed.
 */
object TrustBadgeManager {
    private const val TAG = "TrustBadgeManager"

    var trustBadgeElements: List<TrustBadgeElement> = emptyList()
        private set
    var terms: List<Term> = emptyList()
        private set
    val customization = Customization()

    private val badgeListeners = CopyOnWriteArrayList<BadgeListener>()
    private val didomiListeners = CopyOnWriteArrayList<DidomiListener>()
    private var eventTagger: EventTagger? = null
    private var activity: WeakReference<AppCompatActivity>? = null
    private var purposeStatuses: Map<DidomiType, Boolean> = emptyMap()

    private val consentListener = object : DefaultEventListener() {
        override fun consentChanged(event: ConsentChangedEvent) {
            didomiListeners.forEach { it.consentChanged(currentActivity()) }
            val statuses = readPurposeStatuses()
            statuses.forEach { (type, status) ->
                if (purposeStatuses[type] != status) {
                    badgeListeners.forEach { it.onDidomiPreferenceChange(type, status, currentActivity()) }
                }
            }
            purposeStatuses = statuses
        }

        override fun error(event: ErrorEvent) {
            didomiListeners.forEach { it.error(event.message ?: "") }
        }

        override fun showNotice(event: ShowNoticeEvent) {
            didomiListeners.forEach { it.showNotice(currentActivity()) }
        }

        override fun hideNotice(event: HideNoticeEvent) {
            didomiListeners.forEach { it.hideNotice(currentActivity()) }
        }

        override fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent) {
            didomiListeners.forEach { it.preferencesClickAgreeToAll(currentActivity()) }
        }

        override fun preferencesClickDisagreeToAll(event: PreferencesClickDisagreeToAllEvent) {
            didomiListeners.forEach { it.preferencesClickDisagreeToAll(currentActivity()) }
        }

        override fun preferencesClickSaveChoices(event: PreferencesClickSaveChoicesEvent) {
            didomiListeners.forEach { it.preferencesClickSaveChoices(currentActivity()) }
        }

        override fun preferencesClickViewVendors(event: PreferencesClickViewVendorsEvent) {
            didomiListeners.forEach { it.preferencesClickViewVendors(currentActivity()) }
        }

        override fun preferencesClickPurposeAgree(event: PreferencesClickPurposeAgreeEvent) {
            temporaryChange(event.value, true)
        }

        override fun preferencesClickPurposeDisagree(event: PreferencesClickPurposeDisagreeEvent) {
            temporaryChange(event.value, false)
        }
    }

    private fun temporaryChange(purposeId: String?, value: Boolean) {
        val type = DidomiType.findDidomiType(purposeId) ?: return
        badgeListeners.forEach { it.onDidomiPreferenceChangeTemporary(type, value, currentActivity()) }
    }

    private fun currentActivity(): AppCompatActivity? = activity?.get()

    private fun readPurposeStatuses(): Map<DidomiType, Boolean> = DidomiType.values().associateWith { getPurposeStatus(it) }

    /**
     * Keeps the elements and terms of the trust badge screen and starts the consent SDK on its
     * bundled configuration. The DidomiListeners' ready() follows, on the main thread, as soon as
     * the SDK is ready (at once when it already is).
     */
    fun initialize(application: Application, trustBadgeElements: List<TrustBadgeElement>?, terms: List<Term>) {
        this.trustBadgeElements = trustBadgeElements ?: emptyList()
        this.terms = terms
        val didomi = Didomi.getInstance()
        didomi.addEventListener(consentListener)
        didomi.initialize(application, null, null, null, null, true, null)
        didomi.onReady {
            purposeStatuses = readPurposeStatuses()
            didomiListeners.forEach { it.ready() }
        }
    }

    fun setEventTagger(eventTagger: EventTagger?) {
        this.eventTagger = eventTagger
    }

    fun addBadgeListener(badgeListener: BadgeListener) {
        badgeListeners.add(badgeListener)
    }

    fun clearBadgeListeners() {
        badgeListeners.clear()
    }

    fun addDidomiListener(didomiListener: DidomiListener) {
        didomiListeners.add(didomiListener)
    }

    fun clearDidomiListeners() {
        didomiListeners.clear()
    }

    /**
     * Whether the consent notice must be shown: some purpose or vendor has no stored choice. False
     * while the consent SDK is not ready.
     */
    fun isDidomiHasToCollectConsent(): Boolean {
        return try {
            Didomi.getInstance().shouldConsentBeCollected()
        } catch (e: DidomiNotReadyException) {
            Log.w(TAG, "consent SDK not ready", e)
            false
        }
    }

    /**
     * Shows the consent notice on the activity (its agree, disagree and learn-more buttons lead to
     * the preferences screen and to the saved choices).
     */
    fun launchDidomi(activity: AppCompatActivity) {
        this.activity = WeakReference(activity)
        try {
            Didomi.getInstance().showNotice(activity)
        } catch (e: DidomiNotReadyException) {
            Log.w(TAG, "consent SDK not ready", e)
        }
    }

    /**
     * Shows the consent preferences (purposes and partners) on the activity, for the user to change
     * their choices.
     */
    fun showDidomiPreferences(activity: AppCompatActivity) {
        this.activity = WeakReference(activity)
        try {
            Didomi.getInstance().showPreferences(activity, false)
        } catch (e: DidomiNotReadyException) {
            Log.w(TAG, "consent SDK not ready", e)
        }
    }

    /**
     * Whether the user consented to the purpose; false when they refused or did not choose, or
     * while the consent SDK is not ready.
     */
    fun getPurposeStatus(didomiType: DidomiType): Boolean {
        val didomi = Didomi.getInstance()
        return didomi.isReady && didomi.getUserConsentStatusForPurpose(didomiType.didomiId) == true
    }

    /**
     * An element switched on the trust badge screen: the usage statistics element sets the
     * statistics consent purpose (the other choices stay as stored); the BadgeListeners hear the
     * change.
     */
    fun onElementChanged(element: TrustBadgeElement, value: Boolean, activity: AppCompatActivity) {
        element.enabled = value
        this.activity = WeakReference(activity)
        if (element.elementType == ElementType.IMPROVEMENT_PROGRAM) {
            setPurposeStatus(DidomiType.STATISTICS, value)
        }
        eventTagger?.tagEvent("trustbadge_element_toggled")
        badgeListeners.forEach { it.onBadgeChange(element, value, activity) }
    }

    private fun setPurposeStatus(didomiType: DidomiType, value: Boolean) {
        val didomi = Didomi.getInstance()
        if (!didomi.isReady) {
            return
        }
        val purpose: Purpose = didomi.vendorRepository.getPurpose(didomiType.didomiId) ?: return
        val choices = didomi.consentRepository.userChoices
        val enabled = HashSet(choices.enabledPurposes.values)
        val disabled = HashSet(choices.disabledPurposes.values)
        if (value) {
            enabled.add(purpose)
            disabled.remove(purpose)
        } else {
            disabled.add(purpose)
            enabled.remove(purpose)
        }
        didomi.setUserStatus(
            enabled, disabled, HashSet(choices.enabledLegIntPurposes.values), HashSet(choices.objectedPurposes.values),
            HashSet(choices.enabledVendors.values), HashSet(choices.disabledVendors.values),
            HashSet(choices.additionalVendors.values), HashSet(choices.requiredVendors.values), true
        )
    }
}
