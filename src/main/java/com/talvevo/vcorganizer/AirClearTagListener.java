/*
 * Dialog button handler that dismisses the dialog first and then calls the owner's setIcon with an
 * empty string, whichever button was pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirClearTagListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirClearTagListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		owner.setIcon("");
	}
}
