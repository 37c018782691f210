package com.talvevo.vcorganizer;

class ContactEditValueListener implements OnItemActionListener {
	final ContactEdit edit;

	ContactEditValueListener(ContactEdit host) {
		edit = host;
	}

	/**
	 * Only the end of a range carries the chosen menu action; single picks do nothing.
	 */
	@Override
	public void onItemRangeSelected(int start_pos, int end_pos) {
		edit.onMenuAction(end_pos);
	}

	@Override
	public void onItemSelected(int pos) {

	}
}
