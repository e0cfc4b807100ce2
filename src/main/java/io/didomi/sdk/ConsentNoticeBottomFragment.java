package io.didomi.sdk;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

/**
 * The consent notice as a banner along the bottom of the screen (config notice.position
 * "bottom"); same content and buttons as the popup.
 */
public class ConsentNoticeBottomFragment extends ConsentNoticePopupFragment {
    private static final String TAG = "io.didomi.dialog.CONSENT_BOTTOM";

    public static ConsentNoticeBottomFragment show(FragmentManager fragmentManager) {
        ConsentNoticeBottomFragment fragment = new ConsentNoticeBottomFragment();
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
