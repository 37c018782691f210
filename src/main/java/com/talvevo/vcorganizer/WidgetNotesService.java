/*
 * Gives the launcher a NoteWidgetFactory built from the application context and the binding
 * intent, to supply list rows.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetNotesService extends RemoteViewsService {
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	  Logger.log("WidgetNotesService Constructor");
    return(new NoteWidgetFactory(getApplicationContext(), intent));
  }
}
