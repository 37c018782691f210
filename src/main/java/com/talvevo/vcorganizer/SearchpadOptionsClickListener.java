/*
 * Opens the search options through setSearchOptions on the search pad, catching any exception
 * thrown by the call.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SearchpadOptionsClickListener implements View.OnClickListener {
	final VCSearchpad searchpad;
	SearchpadOptionsClickListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	public void onClick(View view) {
		try {
			searchpad.setSearchOptions();
		} catch (Exception e)
		{
			
		}
	}
}
