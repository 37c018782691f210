/*
 * Click handler that calls ContactFlag.save, whichever view was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagSecondClickListener implements View.OnClickListener {
	final ContactFlag flag;

	ContactFlagSecondClickListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.save();
	}
}
