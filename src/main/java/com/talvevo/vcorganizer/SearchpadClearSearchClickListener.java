/*
 * Empties the search field and the search item list, then schedules a search. An exception at any
 * step skips the remaining steps.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SearchpadClearSearchClickListener implements View.OnClickListener {
	final VCSearchpad searchpad;
	SearchpadClearSearchClickListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	public void onClick(View view) {
		try {
			searchpad.searchText.setText("");
			searchpad.searchItems.clear();
			searchpad.scheduleSearch(true, false);
		} catch (Exception e)
		{
			
		}
	}
}
