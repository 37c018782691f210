/*
 * Confirmation handler that calls the owner's deleteRows only on the positive button; the negative
 * button, or any other button value, returns without touching any rows.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirConfirmRunListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirConfirmRunListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			owner.deleteRows();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
