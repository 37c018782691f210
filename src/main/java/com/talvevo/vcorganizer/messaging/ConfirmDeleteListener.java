package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class ConfirmDeleteListener
    implements android.content.DialogInterface.OnClickListener
{
    final GroupExpandableAdapter adapter;
    final String groupName;

ConfirmDeleteListener(GroupExpandableAdapter adapter, String groupName)
{
    this.adapter = adapter;
        this.groupName = groupName;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
    switch(which)
    {
    // -1 is DialogInterface.BUTTON_POSITIVE ("Yes") and deletes the group. -2, BUTTON_NEGATIVE
    // ("No"), does nothing.
    case -1: 
        adapter.deleteGroup(groupName);
        break;

    case -2: 
        break;
	}
}
}
