/*
 * Leaves search mode. Only when the search box holds text does it empty the box and refresh, so an
 * already empty box causes no reload.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadClearTextClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadClearTextClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v)
	{
		try
		{
			taskpad.setSearchMode(false);
			if ("".compareTo(taskpad.searchTextView.getText().toString())!=0)
			{
				taskpad.searchTextView.setText("");
				taskpad.refreshNow();
			}
		}
		catch (Exception e)
		{
		}
	}
}
