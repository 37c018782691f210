package com.talvevo.vcorganizer;

/**
 * Hides the flag label when run. It holds no other state.
 */
final class ContactpadHideFlagLabelRunnable implements Runnable {
	final VCContactpad contactpad;

	ContactpadHideFlagLabelRunnable(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void run() {
		contactpad.hideFlagLabel();
	}
}
