package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Grid cells share the list row handler because each cell is a LinearLayout with a txtRowID child.
 * Always returns false.
 */
class GridCellLongClickListener implements View.OnLongClickListener {
	

	final NoteListAdapter owner;

	GridCellLongClickListener(final NoteListAdapter owner) {
		this.owner=owner;
	}


	@Override
	public boolean onLongClick(View v) {
		owner.onRowLongClick(v);
		return false;
	}
}
