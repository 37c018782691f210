/*
 * Keeps the main tab activity for a dialog whose button presses need no handling, so a press only
 * closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action for any button.
 */
class MainTabIgnoreDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  MainTabIgnoreDialogListener(MainTabActivity activity) {
	  this.activity =  activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
