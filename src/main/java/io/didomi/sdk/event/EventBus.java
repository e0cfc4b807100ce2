/*
 * Delivers consent events to registered listeners on the Android main thread. Callers register
 * with addListener and unregister with removeListener. Each dispatch posts one task to the main
 * looper; that task checks the event against the known types, then calls the matching listener
 * method on each registered listener in turn. Delivery is always asynchronous, even when dispatch
 * is called on the main thread, so no listener runs inside the dispatch call itself. The listener
 * set is the only shared state: it is read on the main thread and changed by callers and by the
 * posted task when it drops one-shot listeners.
 */
package io.didomi.sdk.event;

import android.os.Handler;
import android.os.Looper;

import io.didomi.sdk.Log;
import io.didomi.sdk.callback.ConsentEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventBus {

    /**
     * Copy-on-write set: each loop in dispatch iterates a snapshot, so removing a one-shot
     * listener mid-loop, or adding a listener from another thread, neither throws nor alters the
     * round in progress. Registering the same listener twice keeps one entry, so it gets each
     * event once, and iteration follows registration order.
     */
    private Set<ConsentEventListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * True only for the two event types after which a OneShotEventListener is unregistered; any
     * other event, including null, gives false.
     */
    private boolean isReadyOrError(final Event event) {
        return event instanceof ReadyEvent || event instanceof ErrorEvent;
    }

    /**
     * Gate for dispatch: an event whose class matches none of these checks reaches no listener and
     * is only logged. A new event type must be listed here and also given a branch in dispatch.
     * Subclasses of a listed type pass too, since instanceof matches them.
     */
    private Boolean isKnownEvent(final Event event) {
        return event instanceof ConsentChangedEvent
                || event instanceof HideNoticeEvent
                || event instanceof ReadyEvent
                || event instanceof ShowNoticeEvent
                || event instanceof NoticeClickAgreeEvent
                || event instanceof NoticeClickDisagreeEvent
                || event instanceof NoticeClickMoreInfoEvent
                || event instanceof NoticeClickViewVendorsEvent
                || event instanceof NoticeClickPrivacyPolicyEvent
                || event instanceof PreferencesClickAgreeToAllEvent
                || event instanceof PreferencesClickDisagreeToAllEvent
                || event instanceof PreferencesClickPurposeAgreeEvent
                || event instanceof PreferencesClickPurposeDisagreeEvent
                || event instanceof PreferencesClickViewVendorsEvent
                || event instanceof PreferencesClickSaveChoicesEvent
                || event instanceof PreferencesClickVendorAgreeEvent
                || event instanceof PreferencesClickVendorDisagreeEvent
                || event instanceof PreferencesClickVendorSaveChoicesEvent
                || event instanceof PreferencesClickViewPurposesEvent
                || event instanceof PreferencesClickAgreeToAllPurposesEvent
                || event instanceof PreferencesClickDisagreeToAllPurposesEvent
                || event instanceof PreferencesClickResetAllPurposesEvent
                || event instanceof PreferencesClickAgreeToAllVendorsEvent
                || event instanceof PreferencesClickDisagreeToAllVendorsEvent
                || event instanceof PreferencesClickCategoryDisagreeEvent
                || event instanceof PreferencesClickCategoryAgreeEvent
                || event instanceof ErrorEvent
                || event instanceof SyncDoneEvent;
    }

    /**
     * Callable from any thread. A listener added after dispatch but before the posted task runs
     * still receives that event, because the snapshot is taken when the task runs.
     */
    public void addListener(ConsentEventListener consentEventListener) {
        listeners.add(consentEventListener);
    }

    /**
     * Returns true only if the listener was registered; removing an absent listener, or removing
     * one twice, returns false and changes nothing.
     */
    public boolean removeListener(ConsentEventListener consentEventListener) {
        return listeners.remove(consentEventListener);
    }

    /**
     * Computed once, before posting, and reused for every listener in the loop below.
     */
    public void dispatch(final Event event) {
        final boolean readyOrError = isReadyOrError(event);

        // Listeners are notified on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // The main looper runs posts in the order they were posted, so two events dispatched
            // one after another from the same thread reach listeners in that order.
            @Override
            public void run() {
                // Checked inside the task, on the main thread; an unknown type skips the loop
                // entirely and goes to the else branch.
                if (isKnownEvent(event)) {
                    // An exception thrown by a listener leaves this loop, so listeners after it do
                    // not receive this event.
                    for (ConsentEventListener consentEventListener : listeners) {
                        // The shown event types all extend Event directly, so exactly one branch
                        // of this chain matches and each listener gets one callback per event.
                        if (event instanceof ConsentChangedEvent) {
                            consentEventListener.consentChanged((ConsentChangedEvent) event);
                        } else if (event instanceof HideNoticeEvent) {
                            consentEventListener.hideNotice((HideNoticeEvent) event);
                        } else if (event instanceof ReadyEvent) {
                            consentEventListener.ready((ReadyEvent) event);
                        } else if (event instanceof ShowNoticeEvent) {
                            consentEventListener.showNotice((ShowNoticeEvent) event);
                        } else if (event instanceof NoticeClickAgreeEvent) {
                            consentEventListener.noticeClickAgree((NoticeClickAgreeEvent) event);
                        } else if (event instanceof NoticeClickDisagreeEvent) {
                            consentEventListener.noticeClickDisagree((NoticeClickDisagreeEvent) event);
                        } else if (event instanceof NoticeClickViewVendorsEvent) {
                            consentEventListener.noticeClickViewVendors((NoticeClickViewVendorsEvent) event);
                        } else if (event instanceof NoticeClickMoreInfoEvent) {
                            consentEventListener.noticeClickMoreInfo((NoticeClickMoreInfoEvent) event);
                        } else if (event instanceof NoticeClickPrivacyPolicyEvent) {
                            consentEventListener.noticeClickPrivacyPolicy((NoticeClickPrivacyPolicyEvent) event);
                        } else if (event instanceof PreferencesClickAgreeToAllEvent) {
                            consentEventListener.preferencesClickAgreeToAll((PreferencesClickAgreeToAllEvent) event);
                        } else if (event instanceof PreferencesClickDisagreeToAllEvent) {
                            consentEventListener.preferencesClickDisagreeToAll((PreferencesClickDisagreeToAllEvent) event);
                        } else if (event instanceof PreferencesClickPurposeAgreeEvent) {
                            consentEventListener.preferencesClickPurposeAgree((PreferencesClickPurposeAgreeEvent) event);
                        } else if (event instanceof PreferencesClickPurposeDisagreeEvent) {
                            consentEventListener.preferencesClickPurposeDisagree((PreferencesClickPurposeDisagreeEvent) event);
                        } else if (event instanceof PreferencesClickCategoryAgreeEvent) {
                            consentEventListener.preferencesClickCategoryAgree((PreferencesClickCategoryAgreeEvent) event);
                        } else if (event instanceof PreferencesClickCategoryDisagreeEvent) {
                            consentEventListener.preferencesClickCategoryDisagree((PreferencesClickCategoryDisagreeEvent) event);
                        } else if (event instanceof PreferencesClickViewVendorsEvent) {
                            consentEventListener.preferencesClickViewVendors((PreferencesClickViewVendorsEvent) event);
                        } else if (event instanceof PreferencesClickViewPurposesEvent) {
                            consentEventListener.preferencesClickViewPurposes((PreferencesClickViewPurposesEvent) event);
                        } else if (event instanceof PreferencesClickSaveChoicesEvent) {
                            consentEventListener.preferencesClickSaveChoices((PreferencesClickSaveChoicesEvent) event);
                        } else if (event instanceof PreferencesClickVendorAgreeEvent) {
                            consentEventListener.preferencesClickVendorAgree((PreferencesClickVendorAgreeEvent) event);
                        } else if (event instanceof PreferencesClickVendorDisagreeEvent) {
                            consentEventListener.preferencesClickVendorDisagree((PreferencesClickVendorDisagreeEvent) event);
                        } else if (event instanceof PreferencesClickVendorSaveChoicesEvent) {
                            consentEventListener.preferencesClickVendorSaveChoices((PreferencesClickVendorSaveChoicesEvent) event);
                        } else if (event instanceof PreferencesClickAgreeToAllPurposesEvent) {
                            consentEventListener.preferencesClickAgreeToAllPurposes((PreferencesClickAgreeToAllPurposesEvent) event);
                        } else if (event instanceof PreferencesClickDisagreeToAllPurposesEvent) {
                            consentEventListener.preferencesClickDisagreeToAllPurposes((PreferencesClickDisagreeToAllPurposesEvent) event);
                        } else if (event instanceof PreferencesClickResetAllPurposesEvent) {
                            consentEventListener.preferencesClickResetAllPurposes((PreferencesClickResetAllPurposesEvent) event);
                        } else if (event instanceof PreferencesClickAgreeToAllVendorsEvent) {
                            consentEventListener.preferencesClickAgreeToAllVendors((PreferencesClickAgreeToAllVendorsEvent) event);
                        } else if (event instanceof PreferencesClickDisagreeToAllVendorsEvent) {
                            consentEventListener.preferencesClickDisagreeToAllVendors((PreferencesClickDisagreeToAllVendorsEvent) event);
                        } else if (event instanceof ErrorEvent) {
                            // As with ready, a one-shot listener is removed just after this
                            // callback.
                            consentEventListener.error((ErrorEvent) event);
                        } else if (event instanceof SyncDoneEvent) {
                            consentEventListener.syncDone((SyncDoneEvent) event);
                        }

                        // Runs after the callback, so a one-shot listener still sees its ready or
                        // error event before it is dropped. Example: a OneShotEventListener
                        // registered early gets ready, is removed, and a later error no longer
                        // reaches it; any other event type leaves it registered.
                        if (readyOrError && consentEventListener instanceof OneShotEventListener) {
                            removeListener(consentEventListener);
                        }
                    }
                } else {
                    // Logs the concrete class name so the unlisted type can be found; such an
                    // event also removes no one-shot listener, since removal happens only inside
                    // the loop.
                    Log.d("Unable to trigger event of unknown type " + event.getClass().getName());
                }
            }
        });
    }

    /**
     * A purpose switched on the preferences screen. The consent server collects these UI events;
     * the SDK here runs on its bundled configuration without a server, so the event is only logged.
     */
    public void triggerUIActionPurposeChangedEvent() {
        Log.d("UI action: purpose changed");
    }

    /**
     * A vendor switched on the preferences screen; only logged, as above.
     */
    public void triggerUIActionVendorChangedEvent() {
        Log.d("UI action: vendor changed");
    }
}
