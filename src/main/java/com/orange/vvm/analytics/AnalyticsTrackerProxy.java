/*
 * Forwards every AnalyticsTracker call unchanged to one shared tracker, so callers depend only on
 * the interface and never on the Firebase class. The delegate is created once, when the class is
 * first loaded, and is held statically, so all proxy instances share the same tracker and the same
 * state. A setEnabled call made through any proxy therefore changes logging for every other proxy
 * as well.
 */
package com.orange.vvm.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Facade to analytics tracker.
 *
 */
public class AnalyticsTrackerProxy implements AnalyticsTracker {
    /**
     * Static and final, so it is set exactly once by the initializer below and cannot be swapped
     * at runtime. Changing the analytics backend means changing that initializer.
     */
    private static final AnalyticsTracker delegate;

    static {
        delegate = new FirebaseAnalyticsTracker();
    }

    @Override
    public void logEvent(Context context, String event, Bundle params) {
        delegate.logEvent(context, event, params);
    }

    /**
     * The enabled flag lives on the single shared delegate, so this switch applies to every
     * caller.
     */
    @Override
    public void setEnabled(Context context, boolean enable) {
        delegate.setEnabled(context, enable);
    }

    @Override
    public void logViewItem(Context context, String tab) {
        delegate.logViewItem(context, tab);
    }

    @Override
    public void logOtInstallState(Context context, boolean otInstalled) {
        delegate.logOtInstallState(context, otInstalled);
    }

    @Override
    public void logEventWithOptionalParam(Context context, String event, String param) {
        delegate.logEventWithOptionalParam(context, event, param);
    }

    @Override
    public void logEventWithBoolean(Context context, String event, boolean param) {
        delegate.logEventWithBoolean(context, event, param);
    }

    @Override
    public void logEventWithInt(Context context, String event, int param) {
        delegate.logEventWithInt(context, event, param);
    }

    @Override
    public void logEventById(Context context, int id, Bundle params) {
        delegate.logEventById(context, id, params);
    }

    @Override
    public void logVoicemailNotification(Context context, boolean withVoicemail) {
        delegate.logVoicemailNotification(context, withVoicemail);
    }

    @Override
    public void logEventWithStringParam(Context context, String event, String param) {
        delegate.logEventWithStringParam(context, event, param);
    }

    @Override
    public void logDeactivation(Context context, boolean native_deactivation) {
        delegate.logDeactivation(context, native_deactivation);
    }
}
