/*
 * Dialog button handler kept for the main tab activity, which it stores as its only state.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action for any button.
 */
class ClearDoneDismissDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  ClearDoneDismissDialogListener(MainTabActivity activity) {
	  this.activity =  activity;
  }
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
