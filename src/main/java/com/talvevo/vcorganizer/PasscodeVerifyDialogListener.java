/*
 * On the positive button, sends the client a V2V_SYNC_PASSCODE_VERIFY message from this device,
 * with the client's lastSyncKey wrapped as the v2v_passcode field. It then marks the client
 * fullSync and redraws the available list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PasscodeVerifyDialogListener implements OnClickListener {
	final VCDirectConnect connect;
	final SyncSettings client;

	PasscodeVerifyDialogListener(VCDirectConnect connect,
			SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			try {
				ReceivedMessage message = new ReceivedMessage();
				message.actionCode = "V2V_SYNC_PASSCODE_VERIFY";
				message.machineUniqueId = NetworkUtils
						.getDeviceUniqueId(connect.deviceDatabase);
				message.content = AppUtils.wrapXMLField(
						"v2v_passcode", client.lastSyncKey);
				connect.sendMessage(client.userName, message);

				// fullSync shows the pairing label on the row until the result message, handler
				// case 6, clears it. It is set only if the send did not throw.
				client.fullSync = true;
				connect.availableAdapter.setClients(V2vSyncHelper
						.getAvailableClients());
			} catch (Exception e) {
				Logger.log("Verify Error::" + e.getMessage());
			}
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
