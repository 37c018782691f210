/*
 * Opens dialog 1, whose result the flag date listener stores as the due date.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagShowSecondDialogListener implements
		View.OnClickListener {
	final ContactFlag flag;

	ContactFlagShowSecondDialogListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.showDialog(1);
	}
}
