/*
 * A click on the index button makes the contact pad show its index dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PadIndexClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadIndexClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		pad.showIndexDialog();
	}
}
