package com.talvevo.vcorganizer;

class FinishDialogRunnable implements Runnable {
	final CalendarDialog dialog;

	FinishDialogRunnable(CalendarDialog calendar) {
		this.dialog = calendar;
	}

	/**
	 * Closes the dialog, using fade_out for both transition animations.
	 */
	public void run() {
		this.dialog.finish();
		this.dialog.overridePendingTransition(R.anim.fade_out, R.anim.fade_out);
	}
}
