/*
 * Handles the Yes and No buttons of the delete-group confirmation dialog, with one instance
 * serving both; only the positive button acts, by asking the adapter to delete the stored group
 * name.
 */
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
    // Any other button code matches no case and has no effect.
    switch(which)
    {
    // BUTTON_POSITIVE ("Yes") deletes the group. BUTTON_NEGATIVE ("No") does nothing.
    case DialogInterface.BUTTON_POSITIVE: 
        adapter.deleteGroup(groupName);
        break;

    case DialogInterface.BUTTON_NEGATIVE: 
        break;
	}
}
}
