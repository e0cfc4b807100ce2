/*
 * Stores the app's voicemail-service state in one private SharedPreferences file, reached through
 * typed getter and setter pairs. Reads go straight to the SharedPreferences instance. Every write
 * goes through one shared Editor, which the constructor gets on the given executor and waits for.
 * Each setter puts its value and calls apply(), so the change is visible to reads at once and
 * reaches disk in the background. Lists and enum sets are stored as string sets, so order and
 * duplicates are lost. wipeAccountSettings resets a fixed group of activation, disclaimer and
 * quota-notification flags by calling the same setters.
 */
package com.orange.vvm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.greeting.SyncItem;

import com.orange.vvm.util.Logger2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SourceSettings {
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can open the file. The constructor blocks
     * until initEditor has a result from the executor, so a fully built instance has either a
     * ready editor or a null one.
     */
    public SourceSettings(Context context, ExecutorService executorService) {
        this.context = context;
        this.prefs = context.getSharedPreferences("orange_source_settings", 0);
        initEditor(executorService);
    }

    private final SharedPreferences prefs;
    /**
     * Not final because initEditor assigns it after the constructor has started. Every setter
     * writes through this one instance, so setters need it non-null, which holds only when
     * initEditor's future completed normally.
     */
    private SharedPreferences.Editor editor;
    private static final Logger2 log = Logger2.forClass(SourceSettings.class);
    Context context = null;

    // The editor is created on the given executor and awaited here
    private void initEditor(ExecutorService async) {
        Future<SharedPreferences.Editor> future = async.submit(new Callable<SharedPreferences.Editor>() {
            @Override
            public SharedPreferences.Editor call() throws Exception {
                return SourceSettings.this.prefs.edit();
            }
        });
        try {
            // get() blocks until call() returns. It throws InterruptedException if this thread is
            // interrupted while waiting, or ExecutionException wrapping whatever edit() threw.
            this.editor = future.get();
        } catch (InterruptedException e) {
            log.warn("Proces of SharedPreferences Editor creation was interrupted.");
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here and code further up the stack can still see the interrupt. cancel(true) then
            // stops the task if it has not finished.
            Thread.currentThread().interrupt();
            future.cancel(true);
        } catch (ExecutionException e2) {
            // On both failure paths the editor stays null, and the constructor still returns
            // normally without rethrowing.
            log.error("SharedPreferences Editor execution failed.");
            e2.printStackTrace();
        }
    }

    public boolean isOtPreviousStatus() {
        return this.prefs.getBoolean("ot_previous_status", false);
    }

    /**
     * Like every setter here, this puts the value into the shared editor and calls apply().
     * apply() updates the in-memory map at once, so the matching getter sees the new value right
     * away, and the disk write happens asynchronously without reporting failure.
     */
    public void setOtPreviousStatus(boolean flag) {
        this.editor.putBoolean("ot_previous_status", flag);
        this.editor.apply();
    }

    public boolean isDisclaimerAccepted() {
        return this.prefs.getBoolean("disclaimer_accepted", false);
    }

    public void setDisclaimerAccepted(boolean disclaimerAccepted) {

        log.info("setDisclaimerAccepted() : " + disclaimerAccepted);

        this.editor.putBoolean("disclaimer_accepted", disclaimerAccepted);
        this.editor.apply();
    }

    public boolean isGreetingScreenDisplayed() {
        return this.prefs.getBoolean("greeting_screen_displayed", false);
    }

    public void setGreetingScreenDisplayed(boolean greetingScreenDisplayed) {
        this.editor.putBoolean("greeting_screen_displayed", greetingScreenDisplayed);
        this.editor.apply();
    }

    public boolean isServiceActivated() {
        return this.prefs.getBoolean("service_activated", false);
    }

    public void setServiceActivated(boolean serviceActivated) {
        log.info("setServiceActivated() : " + serviceActivated);
        this.editor.putBoolean("service_activated", serviceActivated);
        this.editor.apply();
    }

    public String getAccountId() {
        // Null until setAccountId has stored a value. wipeAccountSettings does not touch this key,
        // so the id survives a wipe.
        return this.prefs.getString("account_id", null);
    }

    public void setAccountId(String accountId) {
        this.editor.putString("account_id", accountId);
        this.editor.apply();
    }

    public boolean isTosAccepted() {
        return this.prefs.getBoolean("tos_accepted", false);
    }

    /**
     * Can only set the flag to true. No method in this class clears it, and wipeAccountSettings
     * leaves it set.
     */
    public void setTosAccepted() {
        this.editor.putBoolean("tos_accepted", true);
        this.editor.apply();
    }

    public int getFlagGreetingAbility() {
        // Returns 3 while the key has never been written. The setter accepts any int without a
        // range check.
        return this.prefs.getInt("flag_greeting_ability", 3);
    }

    public void setFlagGreetingAbility(int val) {
        this.editor.putInt("flag_greeting_ability", val);
        this.editor.apply();
    }

    public boolean hasGotGreetingAbility() {
        return this.prefs.getBoolean("has_got_greeting_ability", false);
    }

    public void setHasGotGreetingAbility(boolean hasGotGreetingAbility) {
        this.editor.putBoolean("has_got_greeting_ability", hasGotGreetingAbility);
        this.editor.apply();
    }

    public boolean isSyncNeeded() {
        return this.prefs.getBoolean("sync_needed", false);
    }

    public void setSyncNeeded(boolean syncNeeded) {
        this.editor.putBoolean("sync_needed", syncNeeded);
        this.editor.apply();
    }

    public boolean isLaunchedFromBroadcast() {
        return this.prefs.getBoolean("launched_from_broadcast", false);
    }

    public void setLaunchedFromBroadcast(boolean launchedFromBroadcast) {
        this.editor.putBoolean("launched_from_broadcast", launchedFromBroadcast);
        this.editor.apply();
    }

    public boolean isV2tOptionEnabled() {
        return this.prefs.getBoolean("v2t_option_enabled", false);
    }

    public void setV2tOptionEnabled(boolean v2tOptionEnable) {
        this.editor.putBoolean("v2t_option_enabled", v2tOptionEnable);
        this.editor.apply();
    }

    public boolean isAlreadySet() {
        return this.prefs.getBoolean("is_already_set", false);
    }

    public void setIsAlreadySet(boolean already) {
        this.editor.putBoolean("is_already_set", already);
        this.editor.apply();
    }

    public void setRecoveredVoicemails(List<String> recoveredVoicemails) {

        // A fresh set is built on every call, so a null or empty list stores an empty set rather
        // than removing the key. Duplicates collapse: [a, a, b] is stored as {a, b}.
        Set<String> recoveredVoicemailsSet = new HashSet<>();
        if (recoveredVoicemails != null && !recoveredVoicemails.isEmpty()) {
            recoveredVoicemailsSet.addAll(recoveredVoicemails);
        }

        this.editor.putStringSet("recovered_voicemails", recoveredVoicemailsSet);

        this.editor.apply();
    }


    public List<String> getRecoveredVoicemails() {

        Set<String> recoveredVoicemailsSet = this.prefs.getStringSet("recovered_voicemails", null);

        List<String> recoveredVoicemails = null;
        // An absent key and a stored empty set both give null, never an empty list, so callers
        // must check for null. The list follows HashSet iteration order, not the order given to
        // the setter.
        if (recoveredVoicemailsSet != null && !recoveredVoicemailsSet.isEmpty()) {
            recoveredVoicemails = new ArrayList<>(recoveredVoicemailsSet);
        }

        return recoveredVoicemails;
    }

    public void setOldRecoveredVoicemails(List<String> recoveredVoicemails) {

        // Same encoding as setRecoveredVoicemails but under its own key, so the current and old
        // lists are stored and read independently.
        Set<String> recoveredVoicemailsSet = new HashSet<>();
        if (recoveredVoicemails != null && !recoveredVoicemails.isEmpty()) {
            recoveredVoicemailsSet.addAll(recoveredVoicemails);
        }

        this.editor.putStringSet("old_recovered_voicemails", recoveredVoicemailsSet);

        this.editor.apply();
    }

    public List<String> getOldRecoveredVoicemails() {

        Set<String> recoveredVoicemailsSet = this.prefs.getStringSet("old_recovered_voicemails", null);

        // Same null-for-empty rule as getRecoveredVoicemails: storing an empty list and reading it
        // back gives null.
        List<String> oldRecoveredVoicemails = null;
        if (recoveredVoicemailsSet != null && !recoveredVoicemailsSet.isEmpty()) {
            oldRecoveredVoicemails = new ArrayList<>(recoveredVoicemailsSet);
        }

        return oldRecoveredVoicemails;
    }


    public boolean isDownloadingVoicemail() {
        return this.prefs.getBoolean("downloading_voicemail", false);
    }

    public void setDownloadingVoicemail(boolean isDownloadingVoicemail) {
        this.editor.putBoolean("downloading_voicemail", isDownloadingVoicemail);
        this.editor.apply();
    }

    public int getCurrentVersionCode() {
        // 0 while nothing has been stored, so any real stored code compares greater than the
        // absent case.
        return this.prefs.getInt("current_version_code", 0);
    }

    public void setCurrentVersionCode(int currentVersionCode) {
        this.editor.putInt("current_version_code", currentVersionCode);
        this.editor.apply();
    }

    public boolean isImprovementProgram() {
        // Defaults to true, so an absent key reads as accepted until setImprovementProgram(false)
        // is called.
        return this.prefs.getBoolean("improvement_program", true);
    }

    public void setImprovementProgram(boolean accept) {
        this.editor.putBoolean("improvement_program", accept);
        this.editor.apply();
    }

    public void addIgnoredMsisdn(String msisdn) {

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> ignoredMsisdnList = new HashSet<>(this.prefs.getStringSet("ignored_msisdn", new HashSet<String>()));

        // Adding a number that is already present leaves the set as it was, but it is still
        // written back.
        ignoredMsisdnList.add(msisdn);

        this.editor.putStringSet("ignored_msisdn", ignoredMsisdnList);
        this.editor.apply();
    }

    public void removeIgnoredMsisdn(String msisdn) {

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> ignoredMsisdnList = new HashSet<>(this.prefs.getStringSet("ignored_msisdn", new HashSet<String>()));

        // Removing a number that is not present is a no-op on the copy, and the unchanged set is
        // written back.
        ignoredMsisdnList.remove(msisdn);

        this.editor.putStringSet("ignored_msisdn", ignoredMsisdnList);
        this.editor.apply();
    }

    public boolean isMsisdnIgnored(String msisdn) {

        // This path only reads the set, so no copy is made. An absent key gives an empty set and
        // therefore false. Matching is exact string equality, so "0612" and "+33612" count as
        // different entries.
        Set<String> ignoredMsisdnList = this.prefs.getStringSet("ignored_msisdn", new HashSet());

        return ignoredMsisdnList.contains(msisdn);
    }

    public boolean isFullQuotaNotifiedUi() {
        // One of four independent quota-notification flags, split by level (full or almost) and by
        // surface (UI or home screen). wipeAccountSettings clears all four.
        return this.prefs.getBoolean("full_quota_notified_ui", false);
    }

    public void setFullQuotaNotifiedUi(boolean fullQuotaNotifiedUi) {
        this.editor.putBoolean("full_quota_notified_ui", fullQuotaNotifiedUi);
        this.editor.apply();
    }

    public boolean isFullQuotaNotifiedHomeScreen() {
        return this.prefs.getBoolean("full_quota_notified_home_screen", false);
    }

    public void setFullQuotaNotifiedHomeScreen(boolean fullQuotaNotifiedHomeScreen) {
        this.editor.putBoolean("full_quota_notified_home_screen", fullQuotaNotifiedHomeScreen);
        this.editor.apply();
    }

    public boolean isAlmostQuotaNotifiedUi() {
        return this.prefs.getBoolean("almost_quota_notified_ui", false);
    }

    public void setAlmostQuotaNotifiedUi(boolean fullQuotaNotifiedUi) {
        this.editor.putBoolean("almost_quota_notified_ui", fullQuotaNotifiedUi);
        this.editor.apply();
    }

    public boolean isAlmostQuotaNotifiedHomeScreen() {
        return this.prefs.getBoolean("almost_quota_notified_home_screen", false);
    }

    public void setAlmostQuotaNotifiedHomeScreen(boolean fullQuotaNotifiedHomeScreen) {
        this.editor.putBoolean("almost_quota_notified_home_screen", fullQuotaNotifiedHomeScreen);
        this.editor.apply();
    }

    public boolean isFirstLaunchNetFailure() {
        return this.prefs.getBoolean("first_launch_net_failure", false);
    }

    public void setFirstLaunchNetFailure(boolean fisrtLaunchNetFailure) {
        this.editor.putBoolean("first_launch_net_failure", fisrtLaunchNetFailure);
        this.editor.apply();
    }

    public void setProvidersInserted(boolean val) {
        this.editor.putBoolean("providers_inserted", val);
        this.editor.apply();
    }

    public boolean isProvidersInserted() {
        return this.prefs.getBoolean("providers_inserted", false);
    }

    public void setDebugForceAndroidRel(boolean val) {
        this.editor.putBoolean("debug_force_android_rel", val);
        this.editor.apply();
    }

    public boolean isDebugForceAndroidRel() {
        return this.prefs.getBoolean("debug_force_android_rel", false);
    }

    public void setDebugAndroidRelSupported(boolean val) {
        this.editor.putBoolean("debug_android_rel_supported", val);
        this.editor.apply();
    }

    public boolean isDebugAndroidRelSupported() {
        return this.prefs.getBoolean("debug_android_rel_supported", false);
    }

    public boolean isLegacyAndroid() {
        // Uses only the device's API level, not any stored preference. It is true on API 30 and
        // lower and false on newer releases.
        return Build.VERSION.SDK_INT <= 30;
    }

    public void setProvidersListVersion(int val) {
        this.editor.putInt("providers_list_version", val);
        this.editor.apply();
    }

    public int getProvidersListVersion() {
        // 0 while no providers list version has been stored.
        return this.prefs.getInt("providers_list_version", 0);
    }

    public void setNotifSoundUri(String val) {
        this.editor.putString("notif_sound_uri", val);
        this.editor.apply();
    }

    public String getNotifSoundUri() {
        // Null until a sound URI has been stored. Storing null through the setter removes the key
        // under SharedPreferences rules.
        return this.prefs.getString("notif_sound_uri", null);
    }

    public void setLastVersioningRequestDate(long val) {
        this.editor.putLong("last_versioning_request_date", val);
        this.editor.apply();
    }

    public long getLastVersioningRequestDate() {
        // 0 while no date has been stored. The value is kept as a long in whatever unit the caller
        // passes.
        return this.prefs.getLong("last_versioning_request_date", 0);
    }

    public void setFirstLaunchSinceUpdateV3(boolean firstLaunchSinceUpdateV3) {
        this.editor.putBoolean("first_launch_since_update_v3", firstLaunchSinceUpdateV3);
        this.editor.apply();
    }

    public boolean isFirstLaunchSinceUpdateV3() {
        // Defaults to true, so a missing key reads as the first launch since this update until the
        // setter stores false. The v422 flag below follows the same rule under its own key.
        return this.prefs.getBoolean("first_launch_since_update_v3", true);
    }

    public void setFirstLaunchSinceUpdateV422(boolean firstLaunchSinceUpdateV422) {
        this.editor.putBoolean("first_launch_since_update_v422", firstLaunchSinceUpdateV422);
        this.editor.apply();
    }

    public boolean isFirstLaunchSinceUpdateV422() {
        return this.prefs.getBoolean("first_launch_since_update_v422", true);
    }

    public void setServiceActivationUiConfirmationPending(boolean pending) {
        log.info("setIsServiceActivationUiConfirmationPending() : " + pending);
        this.editor.putBoolean("is_service_activation_ui_confirmation_pending", pending);
        this.editor.apply();
    }

    public boolean isServiceActivationUiConfirmationPending() {
        return this.prefs.getBoolean("is_service_activation_ui_confirmation_pending", false);
    }

    public void setRegrantSystemSettingPermission(boolean perm) {
        this.editor.putBoolean("regrant_system_setting_permission", perm);
        this.editor.apply();
    }

    public boolean isRegrantSystemSettingPermission() {
        return this.prefs.getBoolean("regrant_system_setting_permission", false);
    }

    public void setServerActivateAttempts(int val) {
        // Any int is stored as given, with no bounds or increment logic here. Callers read, change
        // and write back the count themselves.
        this.editor.putInt("server_activate_attempts", val);
        this.editor.apply();
    }

    public int getServerActivateAttempts() {
        // 0 while no activation attempt count has been stored.
        return this.prefs.getInt("server_activate_attempts", 0);
    }

    public void setServerSyncAttempts(int val) {
        this.editor.putInt("server_sync_attempts", val);
        this.editor.apply();
    }

    public int getServerSyncAttempts() {
        // 0 while no sync attempt count has been stored.
        return this.prefs.getInt("server_sync_attempts", 0);
    }

    public void setModemLagTimer(boolean val) {
        this.editor.putBoolean("modem_lag_timer", val);
        this.editor.apply();
    }

    public boolean isModemLagTimer() {
        return this.prefs.getBoolean("modem_lag_timer", false);
    }

    public void setSimSwapDetected(boolean val) {
        this.editor.putBoolean("sim_swap_detected", val);
        this.editor.apply();
    }

    public boolean isSimSwapDetected() {
        return this.prefs.getBoolean("sim_swap_detected", false);
    }

    public void setShowArchivedMessageAlert(boolean val) {
        this.editor.putBoolean("show_archived_message_alert", val);
        this.editor.apply();
    }

    public boolean isShowArchivedMessageAlert() {
        // Defaults to true, so the archived-message alert counts as enabled until it is explicitly
        // turned off.
        return this.prefs.getBoolean("show_archived_message_alert", true);
    }

    public void setMessageTextToBeDisplayed(boolean val) {
        this.editor.putBoolean("message_text_to_be_displayed", val);
        this.editor.apply();
    }

    public boolean isMessageTextToBeDisplayed() {
        // Also defaults to true while the key is absent.
        return this.prefs.getBoolean("message_text_to_be_displayed", true);
    }

    public boolean isFirstLaunch() {
        // Defaults to true only while the key is absent. wipeAccountSettings stores false.
        return this.prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean val) {
        this.editor.putBoolean("first_launch", val);
        this.editor.apply();
    }

    /**
     * Write-only in this class: there is no getter for this key.
     */
    public void setVoicemailManagementSelected(boolean vmManagementSelected) {

        this.editor.putBoolean("voicemail_management_selected", vmManagementSelected);
        this.editor.apply();
    }


    public boolean isUserDeactivate() {
        return this.prefs.getBoolean("user_deactivate", false);
    }

    public void setUserDeactivate(boolean userDeactivate) {

        log.info("setUserDeactivate() : " + userDeactivate);

        this.editor.putBoolean("user_deactivate", userDeactivate);
        this.editor.apply();
    }


    public void wipeAccountSettings() {

        // Local alias of the static logger; it is the same Logger2 instance.
        Logger2 log = SourceSettings.log;

        // This is logged before setServiceActivated(false) runs, so the log shows the state from
        // before the wipe.
        log.info("wipeAccountSettings() : has been activated = " + isServiceActivated());
        log.info("wipeAccountSettings() : set disclaimer = false");

        // Each reset goes through the public setter, so this makes ten separate apply() calls, and
        // the logging setters add their own log lines. Keys outside this list keep their values,
        // such as account_id, the stored voicemail lists, the ignored numbers and the pending
        // greeting uploads.
        setDisclaimerAccepted(false);
        setGreetingScreenDisplayed(false);
        setServiceActivationUiConfirmationPending(false);
        setUserDeactivate(false);
        setServiceActivated(false);
        // Stores false instead of removing the key, so after a wipe isFirstLaunch stops falling
        // back to its default.
        setFirstLaunch(false);

        // Allow the quotas notif again
        setFullQuotaNotifiedUi(false);
        setAlmostQuotaNotifiedUi(false);
        setFullQuotaNotifiedHomeScreen(false);
        setAlmostQuotaNotifiedHomeScreen(false);
    }

    public void setGreetingUploadPending(Set<SyncItem> greetingUploadPending) {

        // Only each item's getValue() string is kept. A null or empty input stores an empty set,
        // and duplicate values collapse.
        Set<String> greetingUploadPendingSet = new HashSet<>();
        if (greetingUploadPending != null && !greetingUploadPending.isEmpty()) {
            log.info("Setting Pending Greeting Upload in setGreetingUploadPending()");
            for (SyncItem syncItem : greetingUploadPending) {
                greetingUploadPendingSet.add(syncItem.getValue());
            }
        }

        this.editor.putStringSet("greeting_upload_pending", greetingUploadPendingSet);

        this.editor.apply();
    }

    public Set<SyncItem> getGreetingUploadPending() {

        Set<String> greetingUploadPendingSet = this.prefs.getStringSet("greeting_upload_pending", null);

        // Starting from an empty EnumSet means the result is never null, unlike the voicemail list
        // getters, and it iterates in enum declaration order.
        Set<SyncItem> greetingUploadPending = EnumSet.noneOf(SyncItem.class);

        if (greetingUploadPendingSet != null && !greetingUploadPendingSet.isEmpty()) {

            for (String sSyncItem : greetingUploadPendingSet) {

                SyncItem syncItem = null;
                // Each stored string is compared case-insensitively against the values of four
                // constants. A string that matches none of them leaves syncItem null and is
                // skipped below, so unknown values are dropped without an error.
                if (sSyncItem.equalsIgnoreCase(SyncItem.ONLY_CHANGE_REQUIRED.getValue())) {
                    syncItem = SyncItem.ONLY_CHANGE_REQUIRED;
                }
                if (sSyncItem.equalsIgnoreCase(SyncItem.UPLOAD_REQUIRED.getValue())) {
                    syncItem = SyncItem.UPLOAD_REQUIRED;
                }
                if (sSyncItem.equalsIgnoreCase(SyncItem.NORMAL.getValue())) {
                    syncItem = SyncItem.NORMAL;
                }
                if (sSyncItem.equalsIgnoreCase(SyncItem.VOICE_SIGNATURE.getValue())) {
                    syncItem = SyncItem.VOICE_SIGNATURE;
                }

                // Adding to an EnumSet ignores duplicates, so two stored strings that differ only
                // in case give one element.
                if (syncItem != null) greetingUploadPending.add(syncItem);
            }
        }

        return greetingUploadPending;
    }

    /**
     * Written at each start of the disclaimer screen; this class has no matching getter.
     */
    public void setGuideLaunched(boolean guideLaunched) {
        this.editor.putBoolean("guide_launched", guideLaunched);
        this.editor.apply();
    }

    /**
     * True while an activation asked for by the operator's assistant app waits for its
     * SUBSCRIBER_READY status; the voicemail list then offers to go back to the assistant.
     */
    public boolean isActivationFromAssistant() {
        return this.prefs.getBoolean("activation_from_assistant", false);
    }

    public void setActivationFromAssistant(boolean activationFromAssistant) {
        // Plain setter. Nothing in this class clears this flag, wipeAccountSettings included, so
        // callers must reset it themselves.
        this.editor.putBoolean("activation_from_assistant", activationFromAssistant);
        this.editor.apply();
    }

}
