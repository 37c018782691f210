package com.talvevo.vcorganizer;

import android.view.View;

class ItemLongClickListener22 implements View.OnLongClickListener {

	final NoteListAdapter2 owner;

	ItemLongClickListener22(NoteListAdapter2 _owner) {
		this.owner = _owner;
	}

	public boolean onLongClick(View view) {
		owner.itemLongClick(view);
		return true;
	}
}
