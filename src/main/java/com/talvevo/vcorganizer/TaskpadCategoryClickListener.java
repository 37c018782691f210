/*
 * Category button handler: the grouped view opens the group adapter's category picker, otherwise
 * the list adapter's category selection runs; any exception is caught and ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadCategoryClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadCategoryClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		try
		{
			if (taskpad.isGroupedView())
				taskpad.groupAdapter.showCategoryPicker();
			else
				taskpad.listAdapter.selectCategories();
		}
		catch (Exception e)
		{
		}
	}
}
