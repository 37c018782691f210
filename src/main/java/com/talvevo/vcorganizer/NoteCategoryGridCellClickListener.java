/*
 * Tap listener on each grid cell. itemClick reads the cell's row id and then opens the note or
 * toggles its selection.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteCategoryGridCellClickListener implements View.OnClickListener {
	final NoteCategoryListAdapter owner;

	NoteCategoryGridCellClickListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(View v) {
		owner.itemClick(v);
	}
}
