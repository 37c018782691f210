/*
 * Click handler that opens the taskpad's sort dialog through openSortDialog2; the view is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadSortDialogClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadSortDialogClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{	
		taskpad.openSortDialog2();
	}
}
