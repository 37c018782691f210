/*
 * Opens the category chooser of the adapter that backs the current view: the tree adapter when
 * grouped, the list adapter otherwise. Any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactpadCategorizeClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactpadCategorizeClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			if (pad.isGroupedView()) {
				pad.treeAdapter.showSelectCategoriesDialog();
			} else {
				pad.listAdapter.showCategorySelector();
			}
		}
		catch(Exception e) {
		}
	}
}
