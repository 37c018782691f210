/*
 * Click handler that clears the taskpad's title text field; the tapped view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadClearTitleClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadClearTitleClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		taskpad.titleEditText.setText("");
	}
}
