/*
 * TV notice display that opens the notice and the preferences screen as separate dialog
 * activities, started from the given activity. Each screen's visibility is kept in a state flow
 * that starts false. Unlike the mobile display, the show methods do not check the flow first, so
 * every call starts a new activity and sets the flag to true again. Hiding only resets the flag
 * and finishes no activity.
 */
package io.didomi.sdk.notice;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.TVNoticeDialogActivity;
import io.didomi.sdk.TVPreferencesDialogActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class TvNoticeDisplay implements NoticeDisplay {
    public static final Companion Companion = new Companion(null);

    /**
     * Set where the fields are declared, since the class has no explicit constructor; each
     * instance starts with both flags false.
     */
    private final MutableStateFlow<Boolean> noticeVisible = StateFlowKt.MutableStateFlow(false);
    private final MutableStateFlow<Boolean> preferencesVisible = StateFlowKt.MutableStateFlow(false);

    @Override
    public StateFlow<Boolean> observeNoticeVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.observeNoticeVisible(this);
    }

    @Override
    public StateFlow<Boolean> observePreferencesVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.observePreferencesVisible(this);
    }

    @Override
    public MutableStateFlow<Boolean> getNoticeVisibleFlow() {
        return noticeVisible;
    }

    @Override
    public void showNotice(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // addFlags(0) adds no flags, so the activity launches with default behaviour from the
        // caller.
        activity.startActivity(new Intent(activity.getApplicationContext(), TVNoticeDialogActivity.class).addFlags(0));

        NoticeDisplay.NoticeDisplayDefaults.onNoticeShown(this, activity);
    }

    @Override
    public void hideNotice() {
        NoticeDisplay.NoticeDisplayDefaults.onNoticeHidden(this);
    }

    @Override
    public MutableStateFlow<Boolean> getPreferencesVisibleFlow() {
        return preferencesVisible;
    }

    @Override
    public void hidePreferences() {
        NoticeDisplay.NoticeDisplayDefaults.onPreferencesHidden(this);
    }

    @Override
    public void showPreferences(FragmentActivity activity, boolean openVendors) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The vendor choice reaches the preferences activity as the boolean extra "OPEN_VENDORS",
        // which that activity must read under the same key.
        activity.startActivity(new Intent(activity.getApplicationContext(), TVPreferencesDialogActivity.class).addFlags(0).putExtra("OPEN_VENDORS", openVendors));

        NoticeDisplay.NoticeDisplayDefaults.onPreferencesShown(this, activity, openVendors);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
