package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ProgressCancelListener7 implements DialogInterface.OnCancelListener {

	final TaskpadHandler handler;

	ProgressCancelListener7(TaskpadHandler handler) {
		this.handler = handler;
	}

	/**
	 * Cancelling only closes the dialog. This listener stops no thread.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
