/*
 * Sets the category filter of notes, tasks, events and contacts to an empty string in the settings
 * store, then confirms with a short toast on the settings screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.Toast;

class ClearAllFiltersClickListener implements View.OnClickListener {
	final VCSettings settings;
	ClearAllFiltersClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		AppSettings.setCategoryFilter(settings.store, "notes", "");
	    AppSettings.setCategoryFilter(settings.store, "tasks", "");
	    AppSettings.setCategoryFilter(settings.store, "events", "");
	    AppSettings.setCategoryFilter(settings.store, "contacts", "");
	    // The toast is shown only after all four writes have returned.
	    Toast.makeText(settings, R.string.clear_all_filter_done, Toast.LENGTH_SHORT).show();
	}
}
