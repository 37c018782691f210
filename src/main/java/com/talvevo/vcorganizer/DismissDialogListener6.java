package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action for any button.
 */
class DismissDialogListener6 implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  DismissDialogListener6(MainTabActivity activity) {
	  this.activity =  activity;
  }
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
