/*
 * Runs the adapter's online-status check off the UI thread after a half-second delay, and logs any
 * failure instead of letting it escape.
 */
package com.talvevo.vcorganizer;

class CheckStatusThread extends Thread {
	final VCDirectConnect connect;
	ClientListAdapter adapter;

	public CheckStatusThread(VCDirectConnect connect, ClientListAdapter adapter) {
		this.connect = connect;
		this.adapter = adapter;
	}

	public void run() {
		try {
			Logger.log("CheckStatusThread Run");
			Thread.sleep(500);

			adapter.checkOnlineStatus();
		} catch (Exception e) {
			Logger.log("CheckStatusThread Error:" + e.getMessage());
		}
	}
}
