package com.talvevo.vcorganizer;

import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
	final NoteListAdapter2 owner;

	ItemClickListener2(NoteListAdapter2 _owner) {
		this.owner = _owner;
	}

	public void onClick(View v) {
		owner.itemClick(v);
	}
}
