/*
 * Dialog button handler for the groups tab whose onClick is empty, so pressing the button only
 * closes the dialog.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class GroupsDismissListener implements DialogInterface.OnClickListener
{
 
    final GroupsTabFragment fragment;
    GroupsDismissListener(GroupsTabFragment fragment)
	{	    		    			    		   		    	
		this.fragment = fragment;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which)
    {        	
    }
}
