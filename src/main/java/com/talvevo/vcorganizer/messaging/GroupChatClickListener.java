/*
 * Click handler for the chat area of a group row; it keeps the group name and opens the group chat
 * screen for it through the adapter.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class GroupChatClickListener implements View.OnClickListener {

	final GroupExpandableAdapter adapter;
	
	GroupChatClickListener(GroupExpandableAdapter adapter, String groupName)
	{
	
		this.adapter = adapter;
		this.groupName = groupName;
	}
	
	final String groupName;
	@Override
	public void onClick(View v) 
	{
		GroupExpandableAdapter.startGroupChat(this.adapter, groupName);
	}			
}
