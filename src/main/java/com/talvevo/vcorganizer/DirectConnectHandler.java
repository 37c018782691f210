/*
 * Dispatches messages by the int "action" key in their Bundle to the direct-connect activity:
 * pairing prompts, passkey confirmation, toasts, a scan reset, and adapter refreshes. Cases 1, 2,
 * 6 and 7 look up the client by machine_unique_id among V2vSyncHelper's available clients and do
 * nothing if it is absent. An unknown action does nothing, and a missing key reads as 0, which no
 * case handles. Any exception is logged.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class DirectConnectHandler extends Handler {
	final VCDirectConnect connect;

	DirectConnectHandler(VCDirectConnect connect) {
		this.connect = connect;
	}

	public void handleMessage(Message msg) {
		try {
			int action = msg.getData().getInt("action");
			switch (action) {
			case 1:
				String machineUniqueId = msg.getData().getString(
						"machine_unique_id");
				SyncSettings client = V2vSyncHelper.getAvailableClients().get(
						machineUniqueId);
				if (client != null) {
					connect.showPairingPrompt(client);
				}
				break;

			case 2:
				machineUniqueId = msg.getData()
						.getString("machine_unique_id");
				client = V2vSyncHelper.getAvailableClients().get(machineUniqueId);
				if (client != null) {
					connect.confirmPasskey(client);
				}
				break;

			case 3:
				String displayMessage = msg.getData().getString("message");
				Toast.makeText(connect.context, displayMessage,
						Toast.LENGTH_LONG).show();
				break;

			case 4:
				if (connect.scanButton != null) {
					connect.scanButton.setText(R.string.lb_scan);
				}
				connect.progressBar.setVisibility(View.GONE);
				break;

			case 5:
				Logger.log("handleMessage HANDLE_REFRESH_AVAILABLE_ADAPTER");
				Logger.log("handleMessage COMM_V2V.availableClients() size:"
						+ V2vSyncHelper.getAvailableClients().size());

				connect.availableAdapter.setClients(V2vSyncHelper
						.getAvailableClients());

				break;

			case 6:
				machineUniqueId = msg.getData().getString(
						"machine_unique_id");
				// A result code of "1" adds the machine; any other non-empty code shows the
				// unable-to-pair dialog naming the client.
				String intStatus = msg.getData().getString("KEY_ERROR_CODE");
				client = V2vSyncHelper.getAvailableClients().get(machineUniqueId);
				if (client != null && !AppUtils.isNullOrEmpty(intStatus)) {
					// Clears the fullSync flag that PasscodeVerifyDialogListener sets, and redraws
					// the available list, before acting on the code.
					client.fullSync = false;
					connect.availableAdapter.setClients(V2vSyncHelper
							.getAvailableClients());
					if (intStatus.compareTo("1") == 0) {
						connect.addMachine(client);
					} else {
						String msgText = String.format(
								connect.getString(R.string.lb_unable_pair),
								client.password);
						AppUtils.showMessageDialog((Context) connect,
								connect.getString(R.string.lb_pair_request),
								msgText);
					}
				}
				break;
			case 7:
				machineUniqueId = msg.getData().getString(
						"machine_unique_id");
				client = V2vSyncHelper.getAvailableClients().get(machineUniqueId);
				if (client != null) {
					connect.acceptClient(client);
				}
				break;
			// Posted by ClientListAdapter.checkOnlineStatus after each probe pass.
			case 8:
				Logger.log("handleMessage HANDLE_REFRESH_PARIED_ADAPTER");
				connect.pairedAdapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			Logger.log("handleMessage Error:" + e.getMessage());
		}
	}
}
