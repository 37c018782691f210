package com.talvevo.vcorganizer;

import android.view.View;

class ItemClickListener22 implements View.OnClickListener {
	final NoteListAdapter2 owner;

	ItemClickListener22(NoteListAdapter2 _owner) {
		this.owner = _owner;
	}

	public void onClick(View v) {
		owner.itemClick(v);

	}
}
