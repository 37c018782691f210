package com.talvevo.vcorganizer;

import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
	final NoteCategoryListAdapter owner;

	ItemClickListener2(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(View v) {
		owner.itemClick(v);
	}
}
