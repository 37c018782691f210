/*
 * Broadcast receiver that switches NoteSync to USB-only mode and starts a sync when it fires.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbSyncReceiver extends BroadcastReceiver {
    final NoteSync sync;
	UsbSyncReceiver(NoteSync noteSync) {
		sync=noteSync;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("SyncReceiver (USB) onReceive");
		// Broadcasts arriving while isFirstRun is true are ignored.
		if(AppUtils.isFirstRun==false)
		{
			sync.usbOnly=true;
			sync.usbMode=true;
			sync.startSync();
		}

	}
};
