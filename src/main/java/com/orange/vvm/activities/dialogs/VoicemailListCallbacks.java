package com.orange.vvm.activities.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.vvm.contact.Contact;

/**
 * Implemented by the screen that hosts the voicemail list. The list calls back through it for item
 * actions, item clicks, data refresh and the empty state, and uses it to reach the RecyclerView.
 */
public interface VoicemailListCallbacks {
	/**
	 * Perform an action on a voicemail.
	 *
	 * @param v   The view triggering the action.
	 * @param msg The selected voicemail.
	 * @param c   The corresponding contact.
	 */
	void onVoicemailAction(View v, Voicemail msg, Contact c);

	/**
	 * Perform an action when a voicemail item is clicked on.
	 *
	 * @param v          The view of the clicked voicemail.
	 * @param voicemail The clicked voicemail.
	 */
	void onVoicemailClick(View v, Voicemail voicemail);

	/**
	 * Refresh the RecyclerView data.
	 */
	void refreshList();

	/**
	 * Show the empty state of the list.
	 */
	void showEmptyState();

	/**
	 * Get the RecyclerView instance.
	 */
	RecyclerView getRecyclerView();
}
