/*
 * Sets the pad's tabType to 1, then adds the log button and shows the log tab, in that order.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetModeOneClickListener implements View.OnClickListener {
	final VCContactpad pad;

	SetModeOneClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		pad.tabType = 1;
		pad.addLogButton();
		pad.showLogTab();
	}
}
