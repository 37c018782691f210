/*
 * On confirmation, removes the device keyed by the client's server URL from the database and
 * reloads the paired list from it, so the row goes away only after the database change.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class UnpairDialogListener implements OnClickListener {
	final VCDirectConnect connect;
	final SyncSettings client;

	UnpairDialogListener(VCDirectConnect connect, SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			connect.deviceDatabase.removeDevice(client.serverUrl);
			connect.pairedAdapter.setClients(V2vSyncHelper
					.reloadPairedClients(connect.deviceDatabase));
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
