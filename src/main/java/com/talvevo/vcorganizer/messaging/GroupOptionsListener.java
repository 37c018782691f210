/*
 * Item handler for the group options dialog: index 0 opens the member selector for the stored
 * position, index 1 opens delete confirmation for the stored name, and any other index is ignored.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class GroupOptionsListener
    implements android.content.DialogInterface.OnClickListener
{
    final GroupExpandableAdapter adapter;
    final int groupPosition;
    final String groupName;

GroupOptionsListener(GroupExpandableAdapter adapter, int groupPosition, String groupName)
{
    this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.groupName = groupName;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
    if(which == 0)
        GroupExpandableAdapter.openMemberSelector(adapter, groupPosition);
    if(which == 1)
        GroupExpandableAdapter.openDeleteConfirmation(adapter, groupName);
}
}
