/*
 * Click handler that opens the flag type dialog through ContactFlag.showFlagTypeDialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagToggleListener implements View.OnClickListener {
	final ContactFlag flag;

	ContactFlagToggleListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.showFlagTypeDialog();
	}
}
