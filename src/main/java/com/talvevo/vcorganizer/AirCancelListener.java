package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Button handler that only closes the dialog.
 */
class AirCancelListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskListAdapter		owner;

	AirCancelListener( final TaskListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}
}
