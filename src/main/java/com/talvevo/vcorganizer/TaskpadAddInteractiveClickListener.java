/*
 * Click handler that passes menu action 25 to the taskpad's handleMenuAction; the tapped view is
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadAddInteractiveClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadAddInteractiveClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{	
		taskpad.handleMenuAction(25);
	}
}
