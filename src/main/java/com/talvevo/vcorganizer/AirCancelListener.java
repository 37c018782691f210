/*
 * Dialog button handler whose click only dismisses the dialog, leaving the owner adapter and its
 * data untouched.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirCancelListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirCancelListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}
}
