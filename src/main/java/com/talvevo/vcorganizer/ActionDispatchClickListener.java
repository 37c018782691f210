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
			// When picking a link, the adapter dispatches and redraws; otherwise only the default
			// runs.
			if (pad.selectLink) {
				if (pad.isGroupedView()) {
					pad.treeAdapter.dispatchAction();
					pad.treeAdapter.notifyDataSetChanged();
				} else {
					pad.listAdapter.dispatchAction();
					pad.listAdapter.notifyDataSetChanged();
				}
			} else {
				if (pad.isGroupedView()) {
					pad.treeAdapter.dispatchDefault();
				} else {
					pad.listAdapter.dispatchDefault();
				}
			}
		}
		catch(Exception e) {
		}
	}
}
