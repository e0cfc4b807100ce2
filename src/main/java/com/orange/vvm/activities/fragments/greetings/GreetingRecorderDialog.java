/*
 * Presents the greeting recorder inherited from GreetingRecorderFragment as a dialog with no title
 * bar, a close button and a heading naming the greeting type. Closing by the button or the Back
 * key goes through the overridden dismiss. That method sets the exit animation, shows the
 * recording view and closes the dialog on the UI thread about 100 ms later.
 */
package com.orange.vvm.activities.fragments.greetings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.orange.vvm.R;
import com.orange.vvm.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class GreetingRecorderDialog extends GreetingRecorderFragment implements View.OnClickListener {
    private static final Logger2 LOG = Logger2.forClass(GreetingRecorderDialog.class);

    private boolean popBackStackOnDismiss = false;
    /**
     * Set by the first Back press so that further presses do not schedule more dismissals; the
     * shown code never clears it.
     */
    private boolean dismissing = false;
    /**
     * Lets onStart play the animated entry only once; later starts use the plain Dialog animation.
     */
    private boolean firstStart = true;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close button is handled here; every other click goes to the parent's recorder
        // handling.
        if (id == R.id.close_button) {
            dismiss();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (popBackStackOnDismiss) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void dismiss() {
        // The animation is set before the delay so that it is in place when the window closes.
        getDialog().getWindow().setWindowAnimations(R.style.AnimatedDialog);
        recordingView.setVisibility(View.VISIBLE);
        // Dismiss after a short delay, on the UI thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer ends its background thread after this single run.
                timer.cancel();
                FragmentActivity activity = getActivity();
                // The fragment may have been detached during the 100 ms delay; in that case
                // nothing is dismissed.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the parent's dismiss directly, because calling dismiss() here
                        // would re-enter this override and schedule another delay.
                        GreetingRecorderDialog.super.dismiss();
                    }
                });
            }
        };
        timer.schedule(task, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (firstStart) {
            firstStart = false;
            window.setWindowAnimations(R.style.AnimatedDialog);
        } else {
            window.setWindowAnimations(R.style.Dialog);
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back so the default cancel does not close the dialog
                // without the delayed dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK && !dismissing) {
                    dismissing = true;
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is created, so the no-title style takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_greetings_recorder, container, false);
        bindViews(view);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        TextView title = view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        // Any other type, NORMAL included, gets the own-greeting title.
        switch (greetingType) {
            case VOICE_SIGNATURE:
                title.setText(R.string.voice_signature_greeting);
                break;
            case BUSY:
                title.setText(R.string.busy_greeting);
                break;
            case EXTENDED_ABSENCE:
                title.setText(R.string.extended_absence_greeting);
                break;
            default:
                title.setText(R.string.own_greeting);
                break;
        }

        return view;
    }
}
