/*
 * Opens folder selection for the tasks category by calling VCSettings.selectFolder("tasks").
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TasksFilterClickListener implements View.OnClickListener {
	final VCSettings settings;
	TasksFilterClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.selectFolder("tasks");
	}

}
