/*
 * Confirmation handler: the positive button calls the owner's setItemCategories with an empty
 * string and true, while the negative button, or any other, does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirClearConfirmListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirClearConfirmListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			owner.setItemCategories("", true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
