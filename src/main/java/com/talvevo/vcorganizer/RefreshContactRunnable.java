/*
 * When run, reloads the detail screen's friends with false, then shows its attachment list.
 */
package com.talvevo.vcorganizer;

class RefreshContactRunnable implements Runnable {
	final VCContactdetail detail;

	RefreshContactRunnable(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void run() {
		detail.refreshFriends(false);
		detail.showAttachList();
	}
}
