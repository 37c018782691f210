/*
 * Opens dialog 3, the same dialog the date listener opens when a reminder lacks a time.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagShowFourthDialogListener implements
		View.OnClickListener {
	final ContactFlag flag;

	ContactFlagShowFourthDialogListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.showDialog(3);
	}
}
