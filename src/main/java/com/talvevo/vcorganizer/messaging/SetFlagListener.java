/*
 * Records a positive confirmation for the given id in ConfirmResults on click; ClearFlagListener
 * records the negative one.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class SetFlagListener implements View.OnClickListener
{
	final MessageAdapter fragment;
	final long id;
	
	SetFlagListener(MessageAdapter fragment, long id)
	{
		this.fragment = fragment;
		this.id = id;
	}
	
	@Override
	public void onClick(View view)
	{
		ConfirmResults.setConfirmResult(id, true);
	}
}
