package com.talvevo.vcorganizer;

final class RefreshRunnable3 implements Runnable {
	final VCTaskpad taskpad;

	RefreshRunnable3(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void run() {
		// Its only effect is hiding the sync status. It holds no other state.
		taskpad.hideSyncStatus();
	}
}
