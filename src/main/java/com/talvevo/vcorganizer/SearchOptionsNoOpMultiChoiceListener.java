package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Multi-choice listener with an empty body, so toggling a row runs no code beyond the list's own
 * checked-state tracking.
 */
class SearchOptionsNoOpMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	final VCSearchpad searchpad;
	SearchOptionsNoOpMultiChoiceListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

}
