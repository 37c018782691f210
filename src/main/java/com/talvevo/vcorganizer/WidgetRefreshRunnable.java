/*
 * Runnable that sets AppUtils.isDirty and starts the widget update service with the observer's
 * context, logging any failure.
 */
package com.talvevo.vcorganizer;

final class WidgetRefreshRunnable implements Runnable {
	final VCContentObserver observer;

	WidgetRefreshRunnable(VCContentObserver observer) {
		this.observer = observer;
	}

	public void run() {
		try {
			Logger.log("RefreshWidget is running");
			AppUtils.isDirty = true;
			AppUtils.startUpdateWidgetsService(observer.context);
		} catch (Exception e) {
			Logger.log("RefreshWidget failed to start update service: " + e);
		}
	}

}
