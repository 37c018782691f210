/*
 * A cancel listener that stores the taskpad handler it was built with; its onCancel body is empty,
 * so cancelling the dialog runs no extra code.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadProgressCancelListener implements DialogInterface.OnCancelListener {

	final TaskpadHandler handler;

	TaskpadProgressCancelListener(TaskpadHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
