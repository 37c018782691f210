/*
 * Rebuilds the contact editor's action menu each time the refresh callback fires.
 */
package com.talvevo.vcorganizer;

class ContactEditShowListener implements OnRefreshListener {
	final ContactEdit edit;

	ContactEditShowListener(ContactEdit host) {
		edit = host;
	}

	@Override
	public void onRefresh() {
		Logger.log("onShow");
		edit.buildActionMenu();
	}
}
