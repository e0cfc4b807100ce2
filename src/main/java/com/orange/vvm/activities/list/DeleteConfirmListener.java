/*
 * Runs when the user confirms a delete: it pauses playback if the confirmed voicemail is the one
 * playing, removes its row through the adapter, then deletes it from the preference store.
 */
package com.orange.vvm.activities.list;

import android.view.View;

import com.orange.vvm.dependency.DependencyResolver;

import java.io.IOException;

class DeleteConfirmListener implements View.OnClickListener {
    final DeleteClickListener owner;

    DeleteConfirmListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // If deleting the voicemail that is playing, stop playing the
        // voicemail.
        if (owner.adapter.playingId == owner.voicemail.getId()
                && owner.adapter.player != null && owner.adapter.player.isPlaying()) {
            owner.adapter.player.pause();
        }

        // The row leaves the list before the store delete, so it stays gone even when the store
        // throws and only the stack trace is printed.
        owner.adapter.removeById(owner.voicemail.getId());

        // Remove from the store
        try {
            DependencyResolver.getInstance().getPreferenceStore().deleteVoicemail(owner.voicemail);
        } catch (IOException e) { e.printStackTrace(); }
    }
}
