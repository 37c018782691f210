/*
 * Click handler that closes the time dialog by finishing it, without calling returnResult.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TimeDialogCloseListener implements View.OnClickListener {
	final TimeDialog dialog;

	TimeDialogCloseListener(TimeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.finish();
	}
}
