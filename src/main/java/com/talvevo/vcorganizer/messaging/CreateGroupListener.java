/*
 * Positive-button handler of the create-group dialog. It copies the selected buddy ids (the map
 * keys) from the select adapter into the fragment's shared selection list, then starts a
 * CreateGroupTask with the group name if that list is not empty, or shows an error dialog if it
 * is. Exceptions are only logged.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.util.Map;

class CreateGroupListener
    implements android.content.DialogInterface.OnClickListener
{
 
    final GroupsTabFragment fragment;
    final BuddySelectAdapter members;
    final String groupName;

    CreateGroupListener(GroupsTabFragment fragment, BuddySelectAdapter members,
			String groupName) {
		this.fragment = fragment;
		this.members = members;
		this.groupName = groupName;
	}
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try{
            
            // Selected ids are appended to fragment.selectedMembers. Nothing
            // here clears ids added by an earlier call.
            for(Map.Entry<String, Buddy> friend : members.buddyMap.entrySet())
                fragment.selectedMembers.add(friend.getKey());

            Logger.log((new StringBuilder("Selected Users Count:")).append(this.fragment.selectedMembers.size()).toString());
            // Tests the fragment's whole list, which may still hold ids from earlier calls, not
            // only the ids just added.
            if(fragment.selectedMembers.size() > 0)
            {
            	CreateGroupTask createGroupTask = new CreateGroupTask(fragment);
                createGroupTask.execute(groupName);
            }else
            {
                AppUtils.showMessageDialog((Context) fragment.getActivity(), "Create Group Error", fragment.getString(R.string.at_least_one_member));
           }
        }
        catch(Exception ex)
        {
            Logger.log((new StringBuilder("Send to Friend Error:")).append(ex.getMessage()).toString());
        }
    }
}
