/*
 * Records a negative confirmation for the given id in ConfirmResults on click; SetFlagListener
 * records the positive one.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ClearFlagListener implements View.OnClickListener
{
	final MessageAdapter fragment;
	final long id;
	
	ClearFlagListener(MessageAdapter fragment, long id)
	{
		this.fragment = fragment;
		this.id = id;
	}
	
	@Override
	public void onClick(View view)
	{
		ConfirmResults.setConfirmResult(id, false);
	}
}
