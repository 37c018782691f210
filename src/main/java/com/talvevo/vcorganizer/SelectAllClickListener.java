package com.talvevo.vcorganizer;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final VCContactpad pad;

	SelectAllClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			// While picking a link, this button closes the pad instead of selecting everything.
			if (pad.selectLink) {
				pad.finish();
				return;
			}
			if (pad.isGroupedView()) {
				pad.treeAdapter.selectAll(true);
			} else {
				pad.listAdapter.selectAll(true);
			}
		}
		catch(Exception e) {
		}
	}
}
