package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Forwards a list row tap to the adapter.
 */
class RowClickListener5 implements View.OnClickListener {
	

	final NoteListAdapter owner;

	RowClickListener5(final NoteListAdapter owner) {
		this.owner=owner;
	}


	@Override
	public void onClick(View v) {
		owner.onRowClick(v);
	}
}
