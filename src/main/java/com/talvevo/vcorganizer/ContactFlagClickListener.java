/*
 * Click handler that calls ContactFlag.cancel for any view it is attached to.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagClickListener implements View.OnClickListener {
	final ContactFlag flag;

	ContactFlagClickListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		flag.cancel();
	}
}
