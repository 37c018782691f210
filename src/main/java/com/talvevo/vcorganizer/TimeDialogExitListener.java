/*
 * Click handler that finishes the time dialog with no enter animation and a fade-out as the exit
 * animation.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TimeDialogExitListener implements View.OnClickListener {
	final TimeDialog dialog;

	TimeDialogExitListener(TimeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.finish();
		dialog.overridePendingTransition(0, R.anim.fade_out);

	}
}
