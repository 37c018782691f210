/*
 * Handles a sync confirmation dialog for one client: the positive button starts a sync right away,
 * and the negative button or any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConnectDialogListener implements OnClickListener {
	final VCDirectConnect connect;
	final SyncSettings client;

	ConnectDialogListener(VCDirectConnect connect, SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			connect.syncNow(client);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
