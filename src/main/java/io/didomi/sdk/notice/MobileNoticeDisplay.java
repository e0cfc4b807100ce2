/*
 * Non-TV notice display that shows the consent notice and the preferences screen as fragments in
 * the given activity. It tracks each screen's visibility in its own state flow, and both flows
 * start false. The show methods return early while the matching flow is true, so repeated calls
 * add no second fragment; after showing they set the flow to true through the shared defaults. The
 * hide methods only set the flow back to false and remove no fragment, so whoever closes a screen
 * must call them before a later show can work.
 */
package io.didomi.sdk.notice;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.ConsentNoticeBottomFragment;
import io.didomi.sdk.ConsentNoticePopupFragment;
import io.didomi.sdk.PreferencesFragment;
import io.didomi.sdk.config.DidomiConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class MobileNoticeDisplay implements NoticeDisplay {
    public static final Companion Companion = new Companion(null);
    private final DidomiConfig appConfiguration;
    private final MutableStateFlow<Boolean> noticeVisible;

    private final MutableStateFlow<Boolean> preferencesVisible;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public MobileNoticeDisplay(DidomiConfig appConfiguration) {
        this.appConfiguration = appConfiguration ;
        this.noticeVisible = StateFlowKt.MutableStateFlow(false);
        this.preferencesVisible = StateFlowKt.MutableStateFlow(false);
    }

    /**
     * Observers get the same flow that getNoticeVisibleFlow returns, under its read-only type, so
     * they see every change made by show and hide.
     */
    @Override
    public StateFlow<Boolean> observeNoticeVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.observeNoticeVisible(this);
    }

    @Override
    public StateFlow<Boolean> observePreferencesVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.observePreferencesVisible(this);
    }

    public boolean isNoticeVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.isNoticeVisible(this);
    }

    public boolean isPreferencesVisible() {
        return NoticeDisplay.NoticeDisplayDefaults.isPreferencesVisible(this);
    }

    @Override
    public MutableStateFlow<Boolean> getNoticeVisibleFlow(){
        return noticeVisible;
    }

    @Override
    public void showNotice(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (isNoticeVisible()) {
            return;
        }
        DidomiConfig.NoticeConfig noticeConfig = appConfiguration.getNotice();
        Intrinsics.checkNotNullExpressionValue(noticeConfig, "appConfiguration.notice");
        // Only the position "bottom" picks the bottom fragment; any other value, including null,
        // falls through to the popup fragment.
        if (Intrinsics.areEqual(noticeConfig.getPosition(), "bottom")) {
            ConsentNoticeBottomFragment.show(activity.getSupportFragmentManager());
        } else {
            Intrinsics.checkNotNullExpressionValue(ConsentNoticePopupFragment.show(activity.getSupportFragmentManager()), "ConsentNoticePopupFragme…y.supportFragmentManager)");
        }

        // The flag is set only after the fragment call returns, so an exception while showing
        // leaves the notice marked as not visible.
        NoticeDisplay.NoticeDisplayDefaults.onNoticeShown(this, activity);
    }

    @Override
    public void hideNotice() {
        NoticeDisplay.NoticeDisplayDefaults.onNoticeHidden(this);
    }

    @Override
    public MutableStateFlow<Boolean> getPreferencesVisibleFlow(){
        return preferencesVisible;
    }

    @Override
    public void hidePreferences() {
        NoticeDisplay.NoticeDisplayDefaults.onPreferencesHidden(this);
    }

    @Override
    public void showPreferences(FragmentActivity activity, boolean openVendors) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // This guard is why hidePreferences must run when the screen closes; until then every
        // later call returns here.
        if (isPreferencesVisible()) {
            return;
        }
        PreferencesFragment.show(activity.getSupportFragmentManager(), openVendors);

        NoticeDisplay.NoticeDisplayDefaults.onPreferencesShown(this, activity, openVendors);
    }

}
