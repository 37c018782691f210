/*
 * Draws pictures into a DayWeekView off the UI thread, but only if, after a 300 ms wait, the view
 * still shows the month recorded in dateKey and its month grid is already drawn. It installs a
 * DrawAbortCallback as the view's item filter. Each matches call publishes progress, so
 * onProgressUpdate invalidates the view on the UI thread, and it returns false once cancelled is
 * set or the month has changed. view and dateKey must be set before the task is executed.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

public class DrawPictureTask extends AsyncTask<Void, Void, Void> {

	DayWeekView view;
	String dateKey ;
	final WeekAndDayAdapter adapter;
	
	public DrawPictureTask(WeekAndDayAdapter adapter){
		this.adapter = adapter;
	}
	/**
	 * Checked by DrawAbortCallback on every matches call; setting it stops drawing at the next
	 * check.
	 */
	public boolean cancelled = false;
	int counter = 0;
	
	@Override
	protected Void doInBackground(Void... params) {

		try {
			int tid = System.identityHashCode(this);
			// Waiting lets a quick scroll change the view's selectedDate first, so the key
			// comparison below drops the task.
			Thread.sleep(300);
			Logger.log(tid + ") DrawPictureTask Running ......:" + dateKey);

			String currentDateKey = AppUtils.getYearMonthKey(view.selectedDate);
			// A fast scroll aborts the task before drawing; it is invisible to user.
			if (AppUtils.isEqualNullSafe(dateKey, currentDateKey)) {
				if(!view.monthDrawn)
				{
					Logger.log(tid + ") DrawPictureTask drawMonth hasn't started yet, skip.");
					return null;	
				}
				
				view.setItemFilter(new DrawAbortCallback(this, tid));
				view.drawPictures();

				// Triggers a last invalidate on the UI thread once drawPictures has returned.
				publishProgress();

				Logger.log(tid + ")DrawPictureTask finishes drawing:" + dateKey);
			} else
				Logger.log(tid + ")DrawPictureTask aborted:" + dateKey);

		} catch (Exception e) {
			Logger.log("DrawPictureTask Error:" + e.getMessage());
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		try {
			int tid = System.identityHashCode(this);

			view.invalidate();

		} catch (Exception e) {
			Logger.log("onProgressUpdate Error:" + e.getMessage());
		}
	}

	// Refreshes the view while drawing and stops once the task is cancelled
	// or the view has moved to another month.
	static class DrawAbortCallback implements ItemFilter {
		final DrawPictureTask task;
		final int tid;
		DrawAbortCallback(DrawPictureTask task,int tid) {
			this.task = task;
			this.tid = tid;
		}

		@Override
		public boolean matches(int id) {
			try {

				this.task.publishProgress();

				String currentDateKey = AppUtils
						.getYearMonthKey(this.task.view.selectedDate);
				if (this.task.cancelled
						|| !AppUtils.isEqualNullSafe(this.task.dateKey, currentDateKey)) {
					Logger.log(tid + ")DrawPictureTask is abort while drawing.");
					
					return false;
				}

			} catch (Exception e) {
				Logger.log(tid + ")OnUserAction Error:" + e.getMessage());
			}

			return true;
		}
	}

}
