package com.orange.vvm.activities;

import android.view.View;

/**
 * Cancel button of the save-voicemail dialog: closes it without saving.
 */
class NegativeButtonListener implements View.OnClickListener {

    private final SaveVoicemailActivity activity;

    NegativeButtonListener(SaveVoicemailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
