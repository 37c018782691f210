/*
 * Passes a long press on a list row to the owning adapter and returns its result.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DiaryRowLongClickListener implements View.OnLongClickListener {

	final NoteListAdapter owner;

	DiaryRowLongClickListener(final NoteListAdapter owner) {

		this.owner = owner;

	}

	@Override
	public boolean onLongClick(View v) {
		return owner.onRowLongClick(v);
	}
}
