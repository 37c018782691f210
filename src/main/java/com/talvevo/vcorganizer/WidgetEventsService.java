package com.talvevo.vcorganizer;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service which provides the factory to be bound to the collection service.
 */
public class WidgetEventsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Logger.log("WidgetEventsService onGetViewFactory");
        // Each bind builds a new factory from the application context and the binding intent.
        return new WidgetEventsFactory(this.getApplicationContext(), intent);
    }
}
