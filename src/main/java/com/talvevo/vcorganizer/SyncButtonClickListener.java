/*
 * Passes the tapped view's tagged client to the adapter's listener with a null view, which
 * ClientItemActionListener treats as a sync request.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class SyncButtonClickListener implements OnClickListener {
	final ClientListAdapter adapter;

	SyncButtonClickListener(ClientListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		try {
			SyncSettings settings = (SyncSettings) v.getTag();
			if (adapter.listener != null) {
				adapter.listener.onClientAction(settings, null);
			}
		} catch (Exception e) {
			Logger.log("setOnClickListener Error:" + e.getMessage());
		}
	}
}
