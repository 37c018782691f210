/*
 * Cancel listener that action 11 installs on the contactpad progress dialog; its onCancel does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactpadCancelListener implements DialogInterface.OnCancelListener {
	final ContactpadHandler handler;

	ContactpadCancelListener(ContactpadHandler handler) {
		this.handler = handler;
	}

	public void onCancel(DialogInterface dialog) {
	}
}
