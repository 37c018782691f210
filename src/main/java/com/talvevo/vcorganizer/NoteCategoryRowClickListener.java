/*
 * A row tap is handed to the owning adapter's itemClick, together with the tapped view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteCategoryRowClickListener implements View.OnClickListener {
	final NoteCategoryListAdapter owner;

	NoteCategoryRowClickListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(View v) {
		owner.itemClick(v);

	}
}
