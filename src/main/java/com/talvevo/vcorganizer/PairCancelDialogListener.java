/*
 * Declines a pairing by still sending a pairing result for the client, with deleteOld false and
 * secureConnection true, and then cancels the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PairCancelDialogListener implements OnClickListener {
	final VCDirectConnect connect;
	final SyncSettings client;

	PairCancelDialogListener(VCDirectConnect connect, SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int which) {
		client.deleteOld = false;
		client.secureConnection = true;
		connect.sendPairingResult(client);
		dialog.cancel();
	}
}
