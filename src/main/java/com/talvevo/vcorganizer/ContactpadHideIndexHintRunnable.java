package com.talvevo.vcorganizer;

/**
 * Hides the index hint when run. It holds no other state.
 */
final class ContactpadHideIndexHintRunnable implements Runnable {
	final VCContactpad contactpad;

	ContactpadHideIndexHintRunnable(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void run() {
		contactpad.hideIndexHint();
	}
}
