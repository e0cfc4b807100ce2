/*
 * Handles a row's delete button by logging the click and showing a No/Yes confirmation dialog
 * whose confirm callback gets this listener, so it can reach the same adapter and voicemail.
 */
package com.orange.vvm.activities.list;

import android.app.Activity;
import android.view.View;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.util.VoicemailUtils;

class DeleteClickListener implements View.OnClickListener {
    final Voicemail voicemail;
    final VoicemailAdapter adapter;

    DeleteClickListener(VoicemailAdapter adapter, Voicemail voicemail) {
        this.adapter = adapter;
        this.voicemail = voicemail;
    }

    @Override
    public void onClick(View v) {
        OrangeVoicemailApplication.getEventBus().logEvent(adapter.context, "click_delete_list", null);
        // The adapter's context is cast to Activity, so the adapter must be built with an activity
        // context or this click throws.
        VoicemailUtils.showSimpleDialogWithResIds((Activity) adapter.context,
                R.string.greeting_confirm_delete_title,
                R.string.greeting_confirm_delete_voicemail,
                R.string.no, R.string.yes, new DeleteConfirmListener(this),
                null);
    }
}
