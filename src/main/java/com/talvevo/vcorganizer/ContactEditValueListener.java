package com.talvevo.vcorganizer;

class ContactEditValueListener implements OnItemActionListener {
	final ContactEdit edit;

	ContactEditValueListener(ContactEdit host) {
		edit = host;
	}

	/**
	 * Only the end of a range opens the state dialog; single picks do nothing.
	 */
	@Override
	public void onItemRangeSelected(int start_pos, int end_pos) {
		edit.showStateDialog(end_pos);
	}

	@Override
	public void onItemSelected(int pos) {

	}
}
