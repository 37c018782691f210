/*
 * Handles a dialog click by recording on the activity whether the first option (index 0) was
 * picked, applying it and dismissing the dialog; exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  ChoiceDialogListener(MainTabActivity activity) {
	  this.activity =  activity;
  }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {	
			if (which == 0) {
				activity.firstOptionChosen = true;
			} else {
				activity.firstOptionChosen = false;
			}
			activity.applyChosenOption();
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
