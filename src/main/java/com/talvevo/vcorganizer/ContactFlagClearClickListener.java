/*
 * Click handler that hands the click to ContactFlag.delete without passing the view along.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagClearClickListener implements View.OnClickListener {
	final ContactFlag flag;

	ContactFlagClearClickListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.delete();
	}
}
