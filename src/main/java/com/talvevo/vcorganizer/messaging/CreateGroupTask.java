/*
 * Creates a roster group from a background task: doInBackground trims and checks the name, creates
 * the group on the shared XMPP roster, adds the selected members that are already roster entries,
 * and marks the group store dirty. It returns null on success or error text on failure, and
 * onPostExecute hands that to showResult on the UI thread, which clears the input and refreshes
 * the list or shows an error dialog.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

class CreateGroupTask extends AsyncTask<String, Void, String>
{
	final GroupsTabFragment fragment;
	CreateGroupTask(GroupsTabFragment fragment)
	{
		this.fragment = fragment;
	}
	
	/**
	 * Written in the background step and read by showResult afterwards for the success message.
	 */
	String groupName;
	protected String createGroup(String... params)
	{
		// Only the first parameter is used as the group name.
		this.groupName = params[0];
		
		try
		{
			this.groupName = this.groupName.trim();
			Logger.log("CreateGroup:" + this.groupName);
			
			// A name of only whitespace is rejected here with an error message, before any roster
			// call.
			if(MessageHelper.isBlank(this.groupName))
				return "Group name is empty.";
			
			Logger.log("CreateGroup 1");
			XmppConnectionHolder connectionHolder = XmppConnectionHolder.getInstance(fragment.getActivity());
			Logger.log("CreateGroup 2");
			ChatSettings am2 = ChatSettings.getInstance(fragment.getActivity());
				
			Logger.log("CreateGroup 3");
			org.jivesoftware.smack.Roster connection = connectionHolder.getRoster();
			Logger.log("CreateGroup 4");
			org.jivesoftware.smack.RosterGroup group = connection.createGroup(groupName);		
			if(group == null)
				Logger.log("CreateGroup, group is null.");
			
			Logger.log("CreateGroup 5");
			Logger.log("CreateGroup:" + am2.getLogin().trim());
			for(int mi = 0; mi < fragment.selectedMembers.size(); mi++)
			{
				org.jivesoftware.smack.RosterEntry member;
				// Selected members not found in the roster are skipped silently.
				member = connection.getEntry(fragment.selectedMembers.get(mi));
				if(member != null)
				{			
					group.addEntry(member);
					Logger.log("CreateGroup add user:" + fragment.selectedMembers.get(mi));
				}
			}
			
			Logger.log("CreateGroup 7");
	
			Logger.log("CreateGroup is created");
			// The store is marked dirty only after all members have been added.
			GroupStore.getInstance(fragment.getActivity()).markDirty();
			
			return null;
		}
		catch(Exception ex)
		{
			// Any exception ends the step early and its message becomes the error text; members
			// added before it stay in the group.
			return ex.getMessage();
		}
	}
	
	protected void showResult(String errorText)
	{
		// Null or empty text means success.
		if(AppUtils.isNullOrEmpty(errorText))
		{
			String message = String.format(fragment.getResources().getString(R.string.group_is_created), groupName);
			fragment.commandText.setText("");
			
			AppUtils.hideKeyboard(fragment.getActivity(), fragment.commandText);
			
			Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
			fragment.refreshList();
		}
		else
		{
			// The keyboard is hidden on both paths, but the input text is cleared only on success.
			AppUtils.hideKeyboard(fragment.getActivity(), fragment.commandText);
			AppUtils.showMessageDialog(fragment.getActivity(), "Create Group Error:", errorText);
		}
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		return createGroup(params);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		showResult(result);
	}
}
