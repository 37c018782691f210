/*
 * Passes a click on a category row's delete area to the adapter's listener as onItemSelected,
 * using the row position kept as the view's Integer tag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/*
 * Category list delete clicked
 */
class DeleteClickListener implements View.OnClickListener {
	
	final FilterListAdapter adapter;

	DeleteClickListener(FilterListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer)v.getTag();
		if (adapter.listener != null) {
			adapter.listener.onItemSelected(index);
		}
	}
}
