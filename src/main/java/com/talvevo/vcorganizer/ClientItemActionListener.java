/*
 * Routes a client action by whether a view came with it: a null view, as the sync button sends,
 * asks to confirm a sync, and any other view shows settings for that view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClientItemActionListener implements ClientActionCallback {
	final VCDirectConnect connect;

	ClientItemActionListener(VCDirectConnect connect) {
		this.connect = connect;
	}

	public void onClientAction(SyncSettings client, View view) {
		if (view == null) {
			connect.confirmSync(client);
		} else {
			connect.showSettings(client, view);
		}
	}
}
