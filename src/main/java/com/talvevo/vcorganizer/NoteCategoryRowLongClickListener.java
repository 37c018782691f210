package com.talvevo.vcorganizer;

import android.view.View;

class NoteTreeRowLongClickListener implements View.OnLongClickListener {

	final NoteCategoryListAdapter owner;

	NoteTreeRowLongClickListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public boolean onLongClick(View view) {
		owner.itemLongClick(view);
		return true;
	}
}
