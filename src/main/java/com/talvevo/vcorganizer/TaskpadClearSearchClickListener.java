package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadClearSearchClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadClearSearchClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		// Empties titleEditText, not the search text view.
		taskpad.titleEditText.setText("");
	}
}
