/*
 * For any button clicked, dismisses the dialog and then starts the VCCategory activity from the
 * adapter's host context.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class ContactListCategoryListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListCategoryListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(adapter.hostContext,
				VCCategory.class);
		adapter.hostContext.startActivity(intent);
	}

}
