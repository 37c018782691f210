package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpMultiChoiceListener2 implements
		DialogInterface.OnMultiChoiceClickListener {
	final VCSearchpad searchpad;
	NoOpMultiChoiceListener2(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	/**
	 * Empty; toggling a row records nothing until the dialog's button handler runs.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

}
