/*
 * Opens dialog 2, the id whose result the flag date listener stores as the reminder date.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagReminderDialogListener implements
		View.OnClickListener {
	final ContactFlag flag;

	ContactFlagReminderDialogListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.showDialog(2);
	}
}
