/*
 * Contract for showing and hiding the consent notice and the preferences screen, with each
 * screen's visibility kept in a mutable state flow owned by the implementation.
 * NoticeDisplayDefaults holds the shared behaviour as static helpers. These helpers read the flows
 * for the is and observe queries, set true after a show and set false on hide. Implementations
 * call the matching onShown helper at the end of each show method, as the @CallSuper markers
 * require.
 */
package io.didomi.sdk.notice;

import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

public interface NoticeDisplay {
    void hideNotice();

    void hidePreferences();

    StateFlow<Boolean> observeNoticeVisible();

    StateFlow<Boolean> observePreferencesVisible();

    @CallSuper
    void showNotice(FragmentActivity activity);

    @CallSuper
    void showPreferences(FragmentActivity activity, boolean openVendors);

    MutableStateFlow<Boolean> getNoticeVisibleFlow();

    MutableStateFlow<Boolean> getPreferencesVisibleFlow();

    /**
     * Each static helper takes the display whose flows it reads or writes, so it only touches that
     * instance's state.
     */
    final class NoticeDisplayDefaults {
        @CallSuper
        public static void onNoticeShown(NoticeDisplay noticeDisplay, FragmentActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            noticeDisplay.getNoticeVisibleFlow().setValue(true);
        }

        @CallSuper
        public static void onPreferencesShown(NoticeDisplay noticeDisplay,
                                              FragmentActivity activity,
                                              boolean openVendors) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            noticeDisplay.getPreferencesVisibleFlow().setValue(true);
        }

        public static StateFlow<Boolean> observeNoticeVisible(NoticeDisplay noticeDisplay) {
            // Returns the implementation's mutable flow under its read-only type, so observers
            // receive every later update.
            return noticeDisplay.getNoticeVisibleFlow();
        }

        public static StateFlow<Boolean> observePreferencesVisible(NoticeDisplay noticeDisplay) {
            return noticeDisplay.getPreferencesVisibleFlow();
        }

        public static boolean isNoticeVisible(NoticeDisplay noticeDisplay) {
            // Unboxes the Boolean in the flow; the shown implementations start it at false and
            // only ever write true or false.
            return noticeDisplay.getNoticeVisibleFlow().getValue();
        }

        public static boolean isPreferencesVisible(NoticeDisplay noticeDisplay) {
            return noticeDisplay.getPreferencesVisibleFlow().getValue();
        }

        public static void onNoticeHidden(NoticeDisplay noticeDisplay) {
            noticeDisplay.getNoticeVisibleFlow().setValue(false);
        }

        public static void onPreferencesHidden(NoticeDisplay noticeDisplay) {
            noticeDisplay.getPreferencesVisibleFlow().setValue(false);
        }
    }
}
