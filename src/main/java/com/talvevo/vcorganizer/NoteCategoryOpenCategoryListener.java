/*
 * Any button on this dialog closes it and opens the VCCategory screen, using the owning adapter's
 * appContext to build and start the intent.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class NoteCategoryOpenCategoryListener implements DialogInterface.OnClickListener {

	final NoteCategoryListAdapter owner;

	NoteCategoryOpenCategoryListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	/**
	 * whichButton is not checked, so every button acts the same.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();

		Intent myIntent = new Intent(owner.appContext,
				VCCategory.class);
		owner.appContext.startActivity(myIntent);
	}

}
