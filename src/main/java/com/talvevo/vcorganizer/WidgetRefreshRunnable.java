package com.talvevo.vcorganizer;

/**
 * Sets isDirty before starting the widget update service, so the service starts with the flag
 * already set.
 */
final class WidgetRefreshRunnable implements Runnable {
	final VCContentObserver observer;

	WidgetRefreshRunnable(VCContentObserver observer) {
		this.observer = observer;
	}

	public void run() {
		try {
			sv.a("RefreshWidget is running");
			ax.isDirty = true;
			ax.startUpdateWidgetsService(observer.context);
		} catch (Exception e) {
		}
	}

}
