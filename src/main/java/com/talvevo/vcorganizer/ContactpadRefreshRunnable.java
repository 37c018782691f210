package com.talvevo.vcorganizer;

/**
 * Hides the flag label when run. It holds no other state.
 */
final class ContactpadRefreshRunnable implements Runnable {
	final VCContactpad contactpad;

	ContactpadRefreshRunnable(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void run() {
		contactpad.hideFlagLabel();
	}
}
