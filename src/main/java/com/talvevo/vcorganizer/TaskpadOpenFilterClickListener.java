/*
 * Click handler that calls openFilter on the VCTaskpad screen; the clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadOpenFilterClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadOpenFilterClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View arg0) {
		taskpad.openFilter();
	}
}
