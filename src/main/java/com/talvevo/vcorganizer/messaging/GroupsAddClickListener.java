/*
 * Click handler that asks the groups tab fragment to start creating a new group.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class GroupsAddClickListener implements View.OnClickListener {

	final GroupsTabFragment fragment;
	
	GroupsAddClickListener(GroupsTabFragment fragment)
	{		
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
   	    this.fragment.createGroup();
	}			
}
