/*
 * Sets the pad's tabType to 0, then adds the log button and shows the log tab, in that order.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetModeZeroClickListener implements View.OnClickListener {
	final VCContactpad pad;

	SetModeZeroClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		pad.tabType = 0;
		pad.addLogButton();
		pad.showLogTab();
	}
}
