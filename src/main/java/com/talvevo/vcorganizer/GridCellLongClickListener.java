package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Grid cells share the list row handler because each cell is a LinearLayout with a txtRowID child.
 */
class GridCellLongClickListener implements View.OnLongClickListener {
	

	final NoteListAdapter owner;

	GridCellLongClickListener(final NoteListAdapter owner) {
		this.owner=owner;
	}


	@Override
	public boolean onLongClick(View v) {
		return owner.onRowLongClick(v);
	}
}
