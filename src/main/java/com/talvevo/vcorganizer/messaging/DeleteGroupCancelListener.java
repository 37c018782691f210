/*
 * Negative-button handler for the group options dialog; it keeps the adapter but does nothing on
 * click, so the dialog just closes.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class DeleteGroupCancelListener implements DialogInterface.OnClickListener
{
	final GroupExpandableAdapter adapter;
    DeleteGroupCancelListener(GroupExpandableAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}        		
}
