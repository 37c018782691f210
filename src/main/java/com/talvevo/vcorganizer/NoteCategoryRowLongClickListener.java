/*
 * A long press on a row is passed to the adapter's itemLongClick.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteCategoryRowLongClickListener implements View.OnLongClickListener {

	final NoteCategoryListAdapter owner;

	NoteCategoryRowLongClickListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public boolean onLongClick(View view) {
		owner.itemLongClick(view);
		// Returning true consumes the event, so no plain click follows.
		return true;
	}
}
