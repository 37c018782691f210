/*
 * Cancel button handler for the member selector dialog. It does nothing on click, so no membership
 * changes are applied.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class MemberSelectCancelListener
    implements android.content.DialogInterface.OnClickListener
{
    final GroupExpandableAdapter adapter;
    MemberSelectCancelListener(GroupExpandableAdapter adapter)
{
	this.adapter = adapter;
}
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
