/*
 * On accepting a pairing, marks the client deleteOld and secure, sends the pairing result, accepts
 * the client, and then shows a paired reminder. Failures are logged with the exception.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

class PairAcceptDialogListener implements OnClickListener {
	final VCDirectConnect connect;
	final SyncSettings client;

	PairAcceptDialogListener(VCDirectConnect connect, SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			// Set before the result is sent; the cancel path sends the same result with deleteOld
			// false instead.
			client.deleteOld = true;
			client.secureConnection = true;
			connect.sendPairingResult(client);
			connect.acceptClient(client);

			AppUtils.showMessageDialog((Context) connect,
					connect.getString(R.string.lb_paired),
					connect.getString(R.string.paired_reminder));
		} catch (Exception e) {
			Log.e("PairAcceptDialogListener", "Pairing accept failed", e);
		}
	}
}
