package com.talvevo.vcorganizer;

/**
 * Posted task that hides the contacts overlay.
 */
final class ContactsUpdateRunnable implements Runnable {
	final TitlesFragmentContacts contacts;

	ContactsUpdateRunnable(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void run() {
		contacts.hideOverlay();
	}
}
