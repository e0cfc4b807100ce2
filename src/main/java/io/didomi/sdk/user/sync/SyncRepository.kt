/*
 * Synchronises the local consent state with a remote sync endpoint and applies any newer consents
 * the server returns. doSync checks the gating rules in the companion object, then requestSync
 * serialises a SyncRequest, posts it and suspends until SyncCallback resumes it with the server's
 * consents or null. Returned consents are written into the SDK instance without syncing back, the
 * last sync date is saved whatever the outcome, and a SyncDoneEvent is always dispatched.
 * blockingSync and nonBlockingSync run the same flow, either waiting on the caller's thread or in
 * the background.
 */
package io.didomi.sdk.user.sync

import com.google.gson.Gson
import io.didomi.sdk.AppConfig
import io.didomi.sdk.DateHelper
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import io.didomi.sdk.event.EventBus
import io.didomi.sdk.event.SyncDoneEvent
import io.didomi.sdk.remote.HttpRequestCallback
import io.didomi.sdk.remote.HttpRequestHelper
import io.didomi.sdk.sync.model.ConsentTokenData
import io.didomi.sdk.sync.model.RequestSource
import io.didomi.sdk.sync.model.ResponseConsents
import io.didomi.sdk.sync.model.SyncRequest
import io.didomi.sdk.sync.model.SyncResponse
import io.didomi.sdk.sync.model.SyncUser
import io.didomi.sdk.ui.helpers.TimeMeasure
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A repository for user data and consent
 */
internal class SyncRepository(
    private val httpRequestHelper: HttpRequestHelper,
    private val consentRepository: AppConfig,
    private val eventsRepository: EventBus,
    private val sdkInstance: Didomi
) {

    /**
     * Shared with SyncCallback, which reads it through its repository reference to parse the
     * response.
     */
    private val gson = Gson()

    companion object {
        // All three conditions must hold, so a null or empty organization user id disables syncing
        // even when it is enabled and due.
        fun shouldSync(isEnabled: Boolean, userId: String?, syncFrequency: Int, lastSyncDate: Date?): Boolean {
            return isEnabled && !userId.isNullOrEmpty() && isSyncDue(syncFrequency, lastSyncDate)
        }

        fun isSyncDue(syncFrequency: Int, lastSyncDate: Date?): Boolean {
            // A null date counts as never synced, so syncing is due at once; with frequency 7, a
            // last sync 7 days ago gives 7 >= 7 and is due, while 6 days ago is not.
            return lastSyncDate == null || DateHelper.daysSince(lastSyncDate) >= syncFrequency
        }
    }

    /**
     * Call the /sync API and sets the the user consent if there's a different consent
     * to check.
     */
    fun blockingSync(params: SyncParams) {
        // Blocks the calling thread until the HTTP callback resumes requestSync.
        runBlocking {
            doSync(params)
        }
    }

    suspend fun doSync(params: SyncParams) {
        if (shouldSync(params.config.enabled, params.organizationUserId, params.config.frequency, params.lastSyncDate)) {
            TimeMeasure.measure("Syncing user status from server")

            // Null covers three cases: a network failure, an unparseable response, and a server
            // reply that does not report synced as false.
            val updated = requestSync(params)
            TimeMeasure.measure("Received updated user status from server: $updated")
            if (updated != null) {
                // Status was updated on server
                sdkInstance.updateConsentStatus(
                    updated.consentPurposes?.enabled?.toSet(),
                    updated.consentPurposes?.disabled?.toSet(),
                    updated.liPurposes?.enabled?.toSet(),
                    updated.liPurposes?.disabled?.toSet(),
                    updated.consentVendors?.enabled?.toSet(),
                    updated.consentVendors?.disabled?.toSet(),
                    updated.liVendors?.enabled?.toSet(),
                    updated.liVendors?.disabled?.toSet(),
                    false // No need to sync back on server
                )
                TimeMeasure.measure("Local user status was updated.")
            } else {
                TimeMeasure.measure("User status is already up to date from server. Doing nothing.")
            }

            // Whatever status returned by the server we are still done
            // so that we don't try again for a while
            consentRepository.lastSyncDate = DateHelper.now()
            // Saved even when the request failed, so a failing server is not retried until the
            // sync frequency has passed again.
            consentRepository.save()
            TimeMeasure.measure("Syncing done")
        }

        // Finally sync / done is also sent if sync is disable
        eventsRepository.dispatch(SyncDoneEvent(params.organizationUserId))
    }

    /**
     * Calls the /sync API with the given parameters
     */
    suspend fun requestSync(params: SyncParams): ResponseConsents? = suspendCoroutine { cont ->

        val token =
            ConsentTokenData(
                params.created,
                params.updated,
                params.consentPurposes,
                params.liPurposes,
                params.consentVendors,
                params.liVendors
            )

        // Falls back to an empty string because requestSync can be called directly, without the
        // shouldSync check that rejects a null id.
        val organizationUserId = params.organizationUserId ?: ""
        val user = SyncUser(
            params.userId,
            organizationUserId,
            params.agent,
            token,
            params.tcfcs,
            params.tcfv,
            params.lastSyncDate
        )

        val source =
            RequestSource(params.domain, params.apiKey, params.sdkVersion, params.sourceType)
        val payload = SyncRequest(source, user)
        // This same string is both the request body and the text logged by SyncCallback on
        // failure.
        val requestAsString = gson.toJson(payload)

        val callback = SyncCallback(cont, requestAsString, this, params)
        // The path is appended directly to apiBaseURL, so the base URL must already end with its
        // separator.
        httpRequestHelper.post(
            params.apiBaseURL + "sync",
            requestAsString,
            callback,
            params.config.timeout
        )
    }

    /**
     * Perform the call to the /sync API asynchronously
     */
    fun nonBlockingSync(params: SyncParams) {
        // Returns immediately; the sync is not tied to any caller's lifecycle or cancellation.
        GlobalScope.launch {
            doSync(params)
        }
    }

    /**
     * Turns the HTTP callback into a suspending result, with each path resuming the continuation
     * once.
     */
    class SyncCallback(
        private val cont: Continuation<ResponseConsents?>,
        private val requestAsString: String,
        private val repository: SyncRepository,
        params: SyncParams
    ) : HttpRequestCallback {
        override fun onFailure(error: String) {
            Log.warn("Error syncing data from server. Request: $requestAsString / Response: $error")
            cont.resume(null)
        }

        override fun onSuccess(response: String) {
            try {
                val obj = repository.gson.fromJson(response, SyncResponse::class.java)
                // Only synced == false yields consents; a reply with synced true, a null synced
                // field or a null parsed object resumes with null.
                if (obj?.synced == false) {
                    cont.resume(obj?.user?.token?.consents)
                } else {
                    cont.resume(null)
                }
            } catch (exception: Exception) {
                // Catching the exception still resumes the continuation; without it doSync would
                // stay suspended forever.
                Log.e("Error parsing sync response from server", exception)
                cont.resume(null)
            }
        }
    }
}
