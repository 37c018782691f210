package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action for any button.
 */
class IgnoreDialogListener2 implements DialogInterface.OnClickListener {
	final MainTabActivity activity;

  IgnoreDialogListener2(MainTabActivity activity) {
	  this.activity =  activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
