/*
 * On any dialog button, dismisses the dialog and then starts the VCCategory activity from the
 * owning adapter's context.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class ContactOpenCategoryListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;

	ContactOpenCategoryListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(owner.context, VCCategory.class);
		owner.context.startActivity(intent);
	}

}
