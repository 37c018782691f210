/*
 * Checking the other-address box clears the home and business boxes and records "olOther" as the
 * mailing address; unchecking it records "olNone". Both paths mark the contact modified.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class ContactEditOtherClickListener implements View.OnClickListener {
	final ContactEdit edit;

	ContactEditOtherClickListener(ContactEdit host) {
		edit = host;
	}

	@Override
	public void onClick(View v) {
		String mail_add;
		if (((CheckBox) v).isChecked()) {
			edit.homeAddressCheck.setChecked(false);
			edit.businessAddressCheck.setChecked(false);
			mail_add = "olOther";
		} else
			mail_add = "olNone";
		edit.contactData.selectedMailingAddress = mail_add;
		edit.modified = true;
	}
}
