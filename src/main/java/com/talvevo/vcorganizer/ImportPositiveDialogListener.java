/*
 * Handles the positive button by always marking the first option as chosen on the activity,
 * applying it and dismissing the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ImportPositiveDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  ImportPositiveDialogListener(MainTabActivity activity) {
	  this.activity =  activity;
  }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.firstOptionChosen = true;
		activity.applyChosenOption();
		dialog.dismiss();
	}
}
