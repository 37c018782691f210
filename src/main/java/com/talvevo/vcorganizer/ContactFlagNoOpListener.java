/*
 * Dialog click listener for the flag screen that ignores every click it receives.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactFlagNoOpListener implements
		DialogInterface.OnClickListener {
	final ContactFlag flag;

	ContactFlagNoOpListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
