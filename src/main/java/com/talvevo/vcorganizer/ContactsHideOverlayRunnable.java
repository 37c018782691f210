/*
 * Runnable that hides the contacts fragment's overlay when it is posted to a handler and run.
 */
package com.talvevo.vcorganizer;

final class ContactsHideOverlayRunnable implements Runnable {
	final TitlesFragmentContacts contacts;

	ContactsHideOverlayRunnable(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void run() {
		contacts.hideOverlay();
	}
}
