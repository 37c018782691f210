/*
 * Passes the client stored in the tapped view's tag, together with that view, to the adapter's
 * current listener; with no listener the tap is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsButtonClickListener implements OnClickListener {
	final ClientListAdapter adapter;

	SettingsButtonClickListener(ClientListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		try {
			SyncSettings settings = (SyncSettings) v.getTag();
			if (adapter.listener != null) {
				adapter.listener.onClientAction(settings, v);
			}
		} catch (Exception e) {
			Logger.log("setOnClickListener Error:" + e.getMessage());
		}
	}
}
