/*
 * Supplies a TaskWidgetFactory, built with the application context and the requesting intent, to
 * back a collection widget's rows.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTasksService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Logger.log("WidgetTasksService onGetViewFactory");
		return new TaskWidgetFactory(this.getApplicationContext(), intent);
	}
}
