/*
 * Callback contract for consent-notice and preference events: each event type has its own method
 * and its own event object, grouped into notice visibility, notice button clicks,
 * preference-screen clicks, and the consent-changed, sync-done, ready and error events. Every
 * method is abstract, so an implementation has to provide all 28, even the ones it ignores. The
 * AndroidX @UiThread annotation on each method tells callers to dispatch on the main thread.
 * Implementations can therefore update views directly, but anything slow they do blocks the UI.
 */
package io.didomi.sdk.callback;

import androidx.annotation.UiThread;

import io.didomi.sdk.event.ConsentChangedEvent;
import io.didomi.sdk.event.ErrorEvent;
import io.didomi.sdk.event.HideNoticeEvent;
import io.didomi.sdk.event.NoticeClickAgreeEvent;
import io.didomi.sdk.event.NoticeClickDisagreeEvent;
import io.didomi.sdk.event.NoticeClickMoreInfoEvent;
import io.didomi.sdk.event.NoticeClickPrivacyPolicyEvent;
import io.didomi.sdk.event.NoticeClickViewVendorsEvent;
import io.didomi.sdk.event.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.event.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.event.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.event.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.event.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.event.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.event.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.event.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.event.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.event.PreferencesClickVendorSaveChoicesEvent;
import io.didomi.sdk.event.PreferencesClickViewPurposesEvent;
import io.didomi.sdk.event.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.event.ReadyEvent;
import io.didomi.sdk.event.ShowNoticeEvent;
import io.didomi.sdk.event.SyncDoneEvent;

/**
 * Adding a method here breaks every implementing class, because there are no default bodies to
 * fall back on.
 */
public interface ConsentEventListener {

    // region Notice
    @UiThread
    void showNotice(ShowNoticeEvent event);

    /**
     * Pairs with showNotice: a listener that tracks whether the notice is on screen should reset
     * that state here.
     */
    @UiThread
    void hideNotice(HideNoticeEvent event);

    // endregion

    // region Notice events

    @UiThread
    void noticeClickAgree(NoticeClickAgreeEvent event);

    @UiThread
    void noticeClickDisagree(NoticeClickDisagreeEvent event);

    @UiThread
    void noticeClickMoreInfo(NoticeClickMoreInfoEvent event);

    @UiThread
    void noticeClickViewVendors(NoticeClickViewVendorsEvent event);

    /**
     * The notice clicks have their own event types, so a listener can tell one notice button from
     * another without inspecting a payload.
     */
    @UiThread
    void noticeClickPrivacyPolicy(NoticeClickPrivacyPolicyEvent event);

    // endregion

    // region Preferences events

    @UiThread
    void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event);

    /**
     * The preference events come in whole-screen, vendor-list and purpose-list variants, such as
     * agree to all, agree to all vendors and agree to all purposes, and each variant has a
     * distinct method and event class.
     */
    @UiThread
    void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event);

    @UiThread
    void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event);

    @UiThread
    void preferencesClickViewVendors(PreferencesClickViewVendorsEvent event);

    @UiThread
    void preferencesClickAgreeToAllVendors(PreferencesClickAgreeToAllVendorsEvent event);

    @UiThread
    void preferencesClickDisagreeToAllVendors(PreferencesClickDisagreeToAllVendorsEvent event);

    @UiThread
    void preferencesClickVendorAgree(PreferencesClickVendorAgreeEvent event);

    @UiThread
    void preferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent event);

    @UiThread
    void preferencesClickCategoryAgree(PreferencesClickCategoryAgreeEvent event);

    @UiThread
    void preferencesClickCategoryDisagree(PreferencesClickCategoryDisagreeEvent event);

    @UiThread
    void preferencesClickViewPurposes(PreferencesClickViewPurposesEvent event);

    @UiThread
    void preferencesClickResetAllPurposes(PreferencesClickResetAllPurposesEvent event);

    @UiThread
    void preferencesClickAgreeToAllPurposes(PreferencesClickAgreeToAllPurposesEvent event);

    @UiThread
    void preferencesClickDisagreeToAllPurposes(PreferencesClickDisagreeToAllPurposesEvent event);

    @UiThread
    void preferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent event);

    @UiThread
    void preferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent event);

    @UiThread
    void preferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent event);

    // endregion

    // region Complex Events

    @UiThread
    void consentChanged(ConsentChangedEvent event);

    /**
     * Dispatched separately from consentChanged, so a listener that only cares about local consent
     * edits can leave this one empty.
     */
    @UiThread
    void syncDone(SyncDoneEvent event);

    @UiThread
    void ready(ReadyEvent event);

    /**
     * Receives failures as an ErrorEvent through this callback rather than as a thrown exception,
     * so an empty body silently drops them.
     */
    @UiThread
    void error(ErrorEvent event);

    // endregion
}
