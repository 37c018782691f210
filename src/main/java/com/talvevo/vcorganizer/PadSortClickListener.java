/*
 * A click on the sort button asks the contact pad to open its sort screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PadSortClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadSortClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		pad.openSortScreen();
	}
}
