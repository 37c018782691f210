package com.talvevo.vcorganizer;

import android.view.View;

class ContactMoreClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactMoreClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			if (pad.selectLink) {
				// While picking a link, this finishes with row id -1 instead of opening the
				// action menu.
				pad.finishWithRowIds(-1L);
				return;
			}
			if (pad.isGroupedView()) {
				pad.treeAdapter.showActionMenu();
			}
			else {
				pad.listAdapter.showContextMenu();
			}
		}
		catch(Exception e) {
		}
	}
}
