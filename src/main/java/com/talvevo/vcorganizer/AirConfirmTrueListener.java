/*
 * Confirmation handler that calls the owner's updateStatus with true only for the positive button;
 * pressing negative, or any other button, leaves every status unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirConfirmTrueListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirConfirmTrueListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			owner.updateStatus(true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
