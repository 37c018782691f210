/*
 * Forwards a tap on a grid cell to the adapter's shared row click handler.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class GridCellClickListener implements View.OnClickListener {
	

	final NoteListAdapter owner;

	GridCellClickListener(final NoteListAdapter owner) {
		this.owner=owner;
	}


	@Override
	public void onClick(View v) {
		owner.onRowClick(v);
	}
}
