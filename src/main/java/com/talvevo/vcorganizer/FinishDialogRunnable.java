package com.talvevo.vcorganizer;

class FinishDialogRunnable implements Runnable {
	final CalendarDialog dialog;

	FinishDialogRunnable(CalendarDialog calendar) {
		this.dialog = calendar;
	}

	/**
	 * Closes the dialog, fading it out over the screen beneath.
	 */
	public void run() {
		this.dialog.finish();
		this.dialog.overridePendingTransition(0, R.anim.fade_out);
	}
}
