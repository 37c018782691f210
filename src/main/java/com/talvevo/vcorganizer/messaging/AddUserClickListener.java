/*
 * Click handler for the add-user icon on a group row; it keeps the adapter, group position and
 * group name it was created with and, on click, opens that group's options dialog through the
 * adapter.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class AddUserClickListener implements View.OnClickListener {

	final GroupExpandableAdapter adapter;
	
	AddUserClickListener(GroupExpandableAdapter adapter, int mPosition, String groupName){
	
		this.adapter = adapter;
		this.groupPosition = mPosition;
		this.groupName = groupName;
	}
	
	final int groupPosition;
	final String groupName;
	
	@Override
	public void onClick(View v) 
	{
		GroupExpandableAdapter.openGroupOptions(this.adapter, groupPosition, groupName);
	}			
}
