/*
 * Redraws the paired list when a broadcast with V2vSyncHelper's refresh action arrives; any other
 * action is only logged.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncRefreshReceiver extends BroadcastReceiver {
	final VCDirectConnect connect;

	SyncRefreshReceiver(VCDirectConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		try {
			Logger.log("refresh_sync  action:" + action);
			// A null action throws here and is caught and logged instead of escaping.
			if (action.equals(V2vSyncHelper.refreshAction)) {
				connect.pairedAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.log("refresh_sync Error:" + e.getMessage());
		}
	}
}
