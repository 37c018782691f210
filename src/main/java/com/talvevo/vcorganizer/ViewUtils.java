/*
 * Helpers for reading display size, launching tasks and setting text selection.
 */
package com.talvevo.vcorganizer;

import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.widget.TextView;

public class ViewUtils {
  public static Point getDisplaySize(Display display) {
    Point out = new Point();
    display.getSize(out);
    return(out);
  }
  public static void executeTask(AsyncTask task) {
    if(task != null) {
      // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another on the
      // default serial executor. A null task is ignored.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
  }  
  public static void setTextSelectable(TextView view, boolean isSelectable) {
    if(view != null) {
      view.setTextIsSelectable(isSelectable);
    }
  }
}
