/*
 * On click, asks the search pad to schedule a search with the arguments true and false. Any
 * failure is logged rather than passed to the click dispatcher.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final VCSearchpad searchpad;
	SearchClickListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	public void onClick(View view) {
		try {
			searchpad.scheduleSearch(true, false);
		} catch (Exception e)
		{
			Log.e("SearchClickListener", "Search could not be scheduled", e);
			
		}
	}
}
