/*
 * Acts on the positive button only, starting the taskpad's task worker with the id given at
 * construction; other buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadMoveTasksListener implements DialogInterface.OnClickListener {

	final VCTaskpad taskpad;
	final long taskId;

	TaskpadMoveTasksListener(VCTaskpad taskpad, long taskId) {
		this.taskpad = taskpad;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		taskpad.startTaskWorker(taskId);
	}
}
