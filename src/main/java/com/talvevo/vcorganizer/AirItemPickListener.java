/*
 * List-dialog item handler that dismisses the dialog and passes the picked entry of selItems to
 * the owner's updatePriority.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirItemPickListener implements DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;
	final String[]	selItems;

	AirItemPickListener( final TaskExpandableListAdapter owner, final String[] selItems )
	{
		this.owner = owner;
		this.selItems = selItems;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) 
	{
		try
		{
			dialog.dismiss();
			// An index outside selItems throws here and is silently swallowed, after the dismiss
			// has already run.
			owner.updatePriority( selItems[item]);
		}
		catch(Exception e){}
	}
}
