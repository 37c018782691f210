package com.talvevo.vcorganizer;

import android.view.View;

class FinishSearchClickListener implements View.OnClickListener {
	final VCSearchpad searchpad;
FinishSearchClickListener(VCSearchpad searchpad)
{
	this.searchpad = searchpad;
}
/**
 * finish() only schedules closing, so applySlideTransition still runs after it.
 */
public void onClick(View v) {
	searchpad.finish();
	searchpad.applySlideTransition();
}
}
