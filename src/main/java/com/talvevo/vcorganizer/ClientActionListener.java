/*
 * Maps popup menu codes to actions on one client: 4 asks to confirm a sync, 1 asks to confirm
 * unpairing, and 5 shows a dialog titled with the client's password field and holding its summary
 * text. Any other code does nothing, and the menu index is ignored.
 */
package com.talvevo.vcorganizer;

class ClientActionListener implements PopupMenuItemCallback {
	final VCDirectConnect connect;
	final SyncSettings client;

	ClientActionListener(VCDirectConnect connect, SyncSettings client) {
		this.connect = connect;
		this.client = client;
	}

	public void onItemAction(PopupMenu menu, int index, int code) {
		try {
			if (code == 4) {
				connect.confirmSync(client);
			}
			if (code == 1) {
				connect.confirmUnpair(client);
			}
			if (code == 5) {
				AppUtils.showMessageDialog2(connect, client.password,
						client.buildSummaryText());
			}
		} catch (Exception e) {

		}
	}
}
