/*
 * Forwards a tap on a list row to the adapter's shared row click handler.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteRowClickListener implements View.OnClickListener {
	

	final NoteListAdapter owner;

	NoteRowClickListener(final NoteListAdapter owner) {
		this.owner=owner;
	}


	@Override
	public void onClick(View v) {
		owner.onRowClick(v);
	}
}
