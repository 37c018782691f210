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
			// While picking a link, this button closes the pad instead of leaving multi-select.
			if (pad.selectLink) {
				pad.finish();
				return;
			}
			if (pad.isGroupedView()) {
				pad.treeAdapter.exitMultiSelect(true);
			} else {
				pad.listAdapter.exitMultiSelect(true);
			}
		}
		catch(Exception e) {
		}
	}
}
