package com.talvevo.vcorganizer;

import android.view.View;

class ItemLongClickListener22 implements View.OnLongClickListener {

	final NoteCategoryListAdapter owner;

	ItemLongClickListener22(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public boolean onLongClick(View view) {
		owner.itemLongClick(view);
		return true;
	}
}
