/*
 * Dialog button handler that dismisses the dialog and then starts the VCCategory activity from the
 * owner's context, whichever button was pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class AirOpenCategoryListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirOpenCategoryListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		Intent intent = new Intent(owner.context, VCCategory.class);
		owner.context.startActivity(intent);
	}
}
