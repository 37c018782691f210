/*
 * A Runnable whose run only calls hideSyncStatus on the taskpad it was built with.
 */
package com.talvevo.vcorganizer;

final class HideTaskpadSyncStatusRunnable implements Runnable {
	final VCTaskpad taskpad;

	HideTaskpadSyncStatusRunnable(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void run() {
		taskpad.hideSyncStatus();
	}
}
