/*
 * Shows the consent notice as a dialog. A button press first dispatches its click event to
 * listeners and then stores the choice or opens the preferences screen. The dialog closes itself
 * when the SDK's notice-visible state flow turns false.
 */
package io.didomi.sdk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.orange.vvm.R;

import io.didomi.sdk.event.NoticeClickAgreeEvent;
import io.didomi.sdk.event.NoticeClickDisagreeEvent;
import io.didomi.sdk.event.NoticeClickMoreInfoEvent;
import io.didomi.sdk.notice.BaseViewModel;
import io.didomi.sdk.ui.ViewModelFactory;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.utils.extension.FragmentKt;

import kotlin.Unit;

/**
 * The consent notice in a dialog in the middle of the screen: the notice text and the agree,
 * disagree and learn-more buttons. Agree and disagree store the choice for every purpose and
 * vendor; learn more opens the preferences screen over it. It cannot be dismissed otherwise, and
 * it closes itself when the SDK hides the notice.
 */
public class ConsentNoticePopupFragment extends AppCompatDialogFragment {
    private static final String TAG = "io.didomi.dialog.CONSENT_NOTICE";

    protected BaseViewModel model;

    /**
     * Subclasses add their own static show method, because a static method is not inherited for
     * the subclass type and this one would create the popup under its own tag.
     */
    public static ConsentNoticePopupFragment show(FragmentManager fragmentManager) {
        ConsentNoticePopupFragment fragment = new ConsentNoticePopupFragment();
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setCancelable(false) and the outside-touch setting in onCreateDialog, neither the
        // back key nor a tap outside closes the dialog. Only the visibility flow below dismisses
        // it.
        setCancelable(false);
        Didomi didomi = Didomi.getInstance();
        // The model comes from getModelForFragment, so it is scoped to this fragment rather than
        // shared with the activity.
        model = ViewModelFactory.createDialogStateFactory(didomi.getConfigurationRepository(), didomi.getEventsRepository(),
                didomi.getLanguagesHelper()).getModelForFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.didomi_fragment_notice, container, false);
        Didomi didomi = Didomi.getInstance();
        AppNameViewHelper.applyLogoOrName(view, didomi.getConfigurationRepository().getCachedConfig().getApp().getName());
        ((TextView) view.findViewById(R.id.notice_text)).setText(model.getNoticeText());

        Button agree = view.findViewById(R.id.notice_agree_button);
        agree.setText(model.getAgreeButtonLabel());
        // The click event is dispatched before the choice is stored. hideNotice then sets the
        // visible flow to false, which dismisses this dialog through the observer below.
        agree.setOnClickListener(v -> {
            model.dispatchEvent(new NoticeClickAgreeEvent());
            didomi.setUserAgreeToAll();
            didomi.hideNotice();
        });

        Button disagree = view.findViewById(R.id.notice_disagree_button);
        disagree.setText(model.getDisagreeButtonLabel());
        disagree.setOnClickListener(v -> {
            model.dispatchEvent(new NoticeClickDisagreeEvent());
            didomi.setUserDisagreeToAll();
            didomi.hideNotice();
        });

        Button learnMore = view.findViewById(R.id.notice_learn_more_button);
        learnMore.setText(model.getLearnMoreButtonLabel());
        // Learn more leaves the notice visible, so the dialog stays open under the preferences
        // screen.
        learnMore.setOnClickListener(v -> {
            model.dispatchEvent(new NoticeClickMoreInfoEvent());
            didomi.showPreferences(requireActivity(), false);
        });

        // dismissAllowingStateLoss does not throw when the flow emits after the activity has saved
        // its state. An emission of true does nothing.
        FragmentKt.registerStateFlow(this, didomi.getNoticeDisplay().observeNoticeVisible(), visible -> {
            if (!visible) {
                dismissAllowingStateLoss();
            }
            // The callback is a Kotlin function type, so from Java it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
