/*
 * OK handler of the member selector. It compares the selected ids in buddyMap with the group's
 * current members and edits the XMPP roster group to match, then marks the group store dirty and
 * refreshes the adapter. An empty selection is refused with a toast, and nothing changes.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.util.Map;

class SaveMembersListener
    implements android.content.DialogInterface.OnClickListener
{
    final GroupExpandableAdapter adapter;
    final BuddySelectAdapter members;
    final int groupPosition;
    final String groupName;

 SaveMembersListener(GroupExpandableAdapter adapter, BuddySelectAdapter members, int groupPosition, String groupName)
{
    this.adapter = adapter;
    this.members = members;
    this.groupPosition = groupPosition;
        this.groupName = groupName;
}

@Override
public void onClick(DialogInterface dialog, int position)
{
    try{
    if(members.buddyMap.size() <= 0)
    {
        Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.at_least_one_member), Toast.LENGTH_SHORT).show();
        return;
    }

    // Counted once; both loops below use this bound over the adapter's current members.
    int childCount = this.adapter.getChildrenCount(groupPosition);

    org.jivesoftware.smack.Roster connection = XmppConnectionHolder.getInstance(adapter.activity).getRoster();
    
    org.jivesoftware.smack.RosterGroup rosterGroup = connection.getGroup(this.groupName);

    // First pass removes members that are no longer selected. Example: with members a and b and
    // selection b and c, only a is removed here.
    for(int i = 0; i < childCount; i++)

    {
        Buddy buddy = members.buddyMap.get(this.adapter.childAt(groupPosition, i).getUserId());
        if(buddy == null)
        {
            org.jivesoftware.smack.RosterEntry entry = rosterGroup.getEntry(this.adapter.childAt(groupPosition, i).getUserId());
            // Ids with no entry in this roster group are skipped.
            if(entry != null)
            {
                rosterGroup.removeEntry(entry);
                Logger.log((new StringBuilder("Memeber is deleted:")).append(this.adapter.childAt(groupPosition, i).getUserId()).toString());
            }
        }
    }

    // Second pass adds selected ids that are not yet members; in the same example c is added and b
    // is left alone.
    for(Map.Entry<String, Buddy> item : members.buddyMap.entrySet())
    	{
            boolean match = false;
            for(int i = 0; i < childCount; i++)
            {
                if(!AppUtils.isEqualNullSafe(item.getKey(), this.adapter.childAt(groupPosition, i).getUserId()))
                	{
                	continue;
                	}
                match = true;
                break;
            }

            if(!match)
            {
                org.jivesoftware.smack.RosterEntry rosterEntry = connection.getEntry(item.getKey());
                // Only buddies that already have a roster entry can be added; any other id is
                // skipped without notice.
                if(rosterEntry != null){
                    rosterGroup.addEntry(rosterEntry);
        	}
        }
    }		    

// Marked dirty before refresh, in the same order DeleteGroupTask uses.
adapter.groupStore.markDirty();
    adapter.refresh();
    
    }
    catch (Exception ex)
    {
        Logger.log((new StringBuilder("Add/Delete Friends Error:")).append(ex.getMessage()).toString());
        // Show the roster as it now stands, including any changes applied before the error.
        adapter.groupStore.markDirty();
        adapter.refresh();
        // The failure toast is shown after the refresh.
        Toast.makeText(this.adapter.activity, R.string.failed, Toast.LENGTH_SHORT).show();
	} 
			
	}
}
