/*
 * Click handler that makes the time dialog return its chosen result.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TimeDialogApplyListener implements View.OnClickListener {
	final TimeDialog dialog;

	TimeDialogApplyListener(TimeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.returnResult();
	}
}
