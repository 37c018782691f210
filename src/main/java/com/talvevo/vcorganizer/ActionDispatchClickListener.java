package com.talvevo.vcorganizer;

import android.view.View;

class ActionDispatchClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ActionDispatchClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		// Any exception, including a null adapter, is swallowed.
		try {
			// When picking a link, the selection is cleared and redrawn; otherwise deleting the
			// selection is confirmed.
			if (pad.selectLink) {
				if (pad.isGroupedView()) {
					pad.treeAdapter.clearSelection();
					pad.treeAdapter.notifyDataSetChanged();
				} else {
					pad.listAdapter.clearSelection();
					pad.listAdapter.notifyDataSetChanged();
				}
			} else {
				if (pad.isGroupedView()) {
					pad.treeAdapter.confirmDelete();
				} else {
					pad.listAdapter.confirmDeleteSelected();
				}
			}
		}
		catch(Exception e) {
		}
	}
}
