/*
 * Turns a tap on an available-device row into a pair request. It looks up the client at that
 * position in the available adapter and sends it a V2V_SYNC_PAIR_REQUEST carrying this device's
 * unique id, logging any failure.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class ClientPairRequestListener implements OnItemClickListener {
	final VCDirectConnect connect;

	ClientPairRequestListener(VCDirectConnect connect) {
		this.connect = connect;
	}

	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		try {
			SyncSettings client = connect.availableAdapter.getClient(position);
			ReceivedMessage message = new ReceivedMessage();
			message.actionCode = "V2V_SYNC_PAIR_REQUEST";
			message.machineUniqueId = NetworkUtils
					.getDeviceUniqueId(connect.deviceDatabase);
			connect.sendMessage(client.userName, message);
		} catch (Exception e) {
			Logger.log("onItemClick Error:" + e.getMessage());
		}
	}
}
