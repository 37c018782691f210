/*
 * Opens dialog 0, whose result the flag date listener stores as the task start date.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagShowFirstDialogListener implements
		View.OnClickListener {
	final ContactFlag flag;

	ContactFlagShowFirstDialogListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.showDialog(0);
	}
}
