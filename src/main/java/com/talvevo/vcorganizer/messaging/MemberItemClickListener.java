/*
 * Item handler for the member selector dialog. It holds the adapter, but its onClick is empty, so
 * taps on list items do nothing here.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class MemberItemClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final GroupExpandableAdapter adapter;

MemberItemClickListener(GroupExpandableAdapter adapter)
{
        this.adapter = adapter;
}

@Override
public void onClick(DialogInterface dialog, int position)
{
}
}
