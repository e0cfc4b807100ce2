/*
 * Looks up the contact for a voicemail's number, passing the localized hidden-number label along,
 * then posts a ContactLookupResult onto the activity's UI thread so the details are shown there.
 */
package com.orange.vvm.activities.fragments;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.vvm.R;
import com.orange.vvm.contact.Contact;

class ContactLookup implements Runnable {

	final VoicemailsListFragment fragment;
	final Voicemail voicemail;

	ContactLookup(VoicemailsListFragment fragment, Voicemail voicemail) {
		this.fragment = fragment;
		this.voicemail = voicemail;
	}

	public void run() {
		final String hiddenNumberText = fragment.activity.getString(R.string.name_hidden_number);
		Contact c = Contact.lookup(fragment.getActivity(), voicemail.getNumber(), hiddenNumberText);
		fragment.activity.runOnUiThread(new ContactLookupResult(this, c));
	}
}
