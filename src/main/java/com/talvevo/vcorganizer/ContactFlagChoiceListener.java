/*
 * Copies the chosen list entry into the flag text field and closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactFlagChoiceListener implements
		DialogInterface.OnClickListener {
	final ContactFlag flag;
	final CharSequence[] choices;

	ContactFlagChoiceListener(ContactFlag host,
			CharSequence[] list) {
		flag = host;
		choices = list;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {
			// If setText throws, the exception is swallowed and dismiss is skipped, which leaves
			// the dialog open.
			flag.flagEdit.setText(choices[item]);
			dialog.dismiss();
		} catch (Exception e) {

		}
	}
}
