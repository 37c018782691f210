/*
 * Dialog button handler with an empty onClick, so a button wired to it triggers no action of its
 * own.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AirNoOpClickListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter		owner;

	AirNoOpClickListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
