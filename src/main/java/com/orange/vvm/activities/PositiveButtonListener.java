package com.orange.vvm.activities;

import android.view.View;

/**
 * Save button of the save-voicemail dialog: saves the voicemail when the app was started to share
 * one, then closes the dialog.
 */
class PositiveButtonListener implements View.OnClickListener {

    private final SaveVoicemailActivity activity;

    PositiveButtonListener(SaveVoicemailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isSharedAudio) {
            activity.saveSharedVoicemail(activity.launchIntent);
        }
        activity.finish();
    }
}
