/*
 * Passes a click on the AND/OR label between two category rows to the adapter's listener as
 * onItemRangeSelected(position, 1), taking the position from the view's Integer tag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

// AND/OR toggle clicked
class FilterAndOrToggleClickListener implements View.OnClickListener {
	
	final FilterListAdapter adapter;

	FilterAndOrToggleClickListener(FilterListAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer)v.getTag();
		if (adapter.listener != null) {
			adapter.listener.onItemRangeSelected(index, 1);
		}
	}
}
