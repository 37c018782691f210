/*
 * Hour-list listener. A range selection stores its start position as the hour, updates the time
 * label and redraws the hour list; single selections do nothing.
 */
package com.talvevo.vcorganizer;

class TimeDialogValueListener implements OnItemActionListener {

	final TimeDialog dialog;

	TimeDialogValueListener(TimeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onItemSelected(int aPosition) {
	}

	@Override
	public void onItemRangeSelected(int aPosition, int aItemCount) {
		dialog.hour = aPosition;
		dialog.updateTimeLabel();
		dialog.hourAdapter.notifyDataSetChanged();
	}
}
