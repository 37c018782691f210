/*
 * Dialog button handler for the groups tab; it keeps a fragment reference but does nothing on
 * click, leaving the dialog to close.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class GroupsCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final GroupsTabFragment fragment;
    GroupsCancelListener(GroupsTabFragment fragment)
	{	    	    	    		  
		this.fragment = fragment;
	}
    
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
