/*
 * When run, reloads the detail's friends with false, then shows its attachment list.
 */
package com.talvevo.vcorganizer;

class ReloadContactRunnable implements Runnable {
	final VCContactdetail detail;

	ReloadContactRunnable(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void run() {
		detail.refreshFriends(false);
		detail.showAttachList();
	}
}
