package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadSortClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadSortClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View arg0) {
		// Opens the filter screen when the view is clicked.
		taskpad.openFilter();
	}
}
