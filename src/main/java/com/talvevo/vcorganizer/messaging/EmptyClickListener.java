/*
 * Dialog click handler that does nothing; the stored fragment is never read.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener
{
	final BuddiesTabFragment fragment;

	EmptyClickListener(BuddiesTabFragment owner)
	{
		this.fragment= owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
