/*
 * Gives every ConsentEventListener callback an empty body, so a subclass overrides only the events
 * it needs and ignores the rest. EventBus.dispatch calls these methods on the main looper, one
 * callback per event type. OneShotEventListener builds on this class and is dropped from the bus
 * after a ready or error event. Adding an abstract callback to the listener interface needs an
 * empty override here too, or this class no longer compiles.
 */
package io.didomi.sdk.event;

import androidx.annotation.UiThread;

import io.didomi.sdk.callback.ConsentEventListener;

/**
 * Not abstract, so it can be registered as is; a plain instance receives every event and does
 * nothing with it.
 */
public class DefaultEventListener implements ConsentEventListener {
    @UiThread
    @Override
    public void consentChanged(ConsentChangedEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void hideNotice(HideNoticeEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void noticeClickAgree(NoticeClickAgreeEvent event) {
        // Do nothing
    }

    @Override
    public void noticeClickDisagree(NoticeClickDisagreeEvent event) {
        // Do nothing
    }

    @Override
    public void noticeClickPrivacyPolicy(NoticeClickPrivacyPolicyEvent event) {
        // Do nothing
    }

    @Override
    public void noticeClickViewVendors(NoticeClickViewVendorsEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void noticeClickMoreInfo(NoticeClickMoreInfoEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickAgreeToAllPurposes(PreferencesClickAgreeToAllPurposesEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickAgreeToAllVendors(PreferencesClickAgreeToAllVendorsEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickCategoryAgree(PreferencesClickCategoryAgreeEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickCategoryDisagree(PreferencesClickCategoryDisagreeEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickDisagreeToAllPurposes(PreferencesClickDisagreeToAllPurposesEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickDisagreeToAllVendors(PreferencesClickDisagreeToAllVendorsEvent event) {
        // Do nothing
    }

    /**
     * The event carries a string from getValue; it is ignored here, as in the category and vendor
     * agree and disagree callbacks.
     */
    @UiThread
    @Override
    public void preferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickResetAllPurposes(PreferencesClickResetAllPurposesEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickVendorAgree(PreferencesClickVendorAgreeEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event) {
        // Do nothing
    }

    @UiThread
    @Override
    public void preferencesClickViewVendors(PreferencesClickViewVendorsEvent event) {
        // Do nothing
    }

    @Override
    public void preferencesClickViewPurposes(PreferencesClickViewPurposesEvent event) {
        // Do nothing
    }

    /**
     * On a OneShotEventListener, EventBus removes the listener right after this returns, and
     * likewise after error.
     */
    @Override
    public void ready(ReadyEvent event) {
        // Do nothing
    }

    /**
     * The message given to ErrorEvent is available through getMessage but is ignored here.
     */
    @Override
    public void error(ErrorEvent event) {
        //Do nothing
    }

    @UiThread
    @Override
    public void showNotice(ShowNoticeEvent event) {
        // Do nothing
    }

    /**
     * SyncDoneEvent carries a string from getValue, which this default leaves unused.
     */
    @Override
    public void syncDone(SyncDoneEvent event) {
        // Do nothing
    }
}
