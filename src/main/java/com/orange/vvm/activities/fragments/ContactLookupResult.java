/*
 * Second half of ContactLookup: run on the UI thread, it shows the looked-up voicemail's details
 * with the resolved contact.
 */
package com.orange.vvm.activities.fragments;

import com.orange.vvm.contact.Contact;

class ContactLookupResult implements Runnable {

	final ContactLookup lookup;
	final Contact contact;

	ContactLookupResult(ContactLookup lookup, Contact contact) {
		this.lookup = lookup;
		this.contact = contact;
	}

	public void run() {
		lookup.fragment.showVoicemailDetails(lookup.voicemail, contact, true, false);
	}
}
