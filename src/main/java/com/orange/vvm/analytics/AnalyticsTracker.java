package com.orange.vvm.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Helper class to track analytics events.
 */
public interface AnalyticsTracker {

    /**
     * Logs the registered event with the given name.
     *
     * @param context
     * @param event
     * @param params
     */
    public void logEvent(Context context, String event, Bundle params);

    /**
     * Enables or disables event tracking.
     *
     * @param context
     */
    public void setEnabled(Context context, boolean enable);

    /**
     * Logs a view_item event.
     *
     * @param context
     * @param tab
     */
    public void logViewItem(Context context, String tab);

    /**
     * Log OT app present or uninstall event
     *
     * @param context
     * @param otInstalled
     */
    public void logOtInstallState(Context context, boolean otInstalled);

    /**
     * logger Event with key and optionnal param
     * @param context
     * @param event
     * @param param can be empty or null
     */
    public void logEventWithOptionalParam(Context context, String event, String param);

    /**
     * logEvent with bollean param
     * @param context
     * @param event
     * @param param true or false
     */
    public void logEventWithBoolean(Context context, String event, boolean param);

    /**
     * logEvent with int param
     * @param context
     * @param event
     * @param param
     */
    public void logEventWithInt(Context context, String event, int param);

    /**
     * Logs a event corresponding to a ui element whith an associate id and optional params.
     *
     * @param context
     * @param id
     * @param params
     *
     */
    public void logEventById(Context context, int id, Bundle params);

    /**
     * Tracks whether or not the calling application or service can expect new messages notifications.
     *
     * @param context
     * @param withVoicemail
     */
    public void logVoicemailNotification(Context context, boolean withVoicemail);

    /**
     * log an event with a string param
     * @param context
     * @param event
     * @param param
     */
    public void logEventWithStringParam(Context context, String event, String param);

    /**
     * log deactivaition event
     * @param context
     * @param native_deactivation
     */
    void logDeactivation(Context context, boolean native_deactivation);
}
