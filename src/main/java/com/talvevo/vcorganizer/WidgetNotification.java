/*
 * Home-screen widget provider that lists today's upcoming notifications. updateWidget opens the
 * task database, gathers loaded and appended notification records, and sorts them with
 * NotificationComparator. It then skips entries whose reminder time has passed and adds one row
 * per later entry dated today, stopping at the first entry not dated today. Each row shows the
 * trimmed title, the formatted time and an icon chosen by item type, and an empty result shows a
 * single placeholder row. A tap broadcasts CLICK_EDIT back to this provider, which checks a
 * password prompt and then opens the notification widget screen.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class WidgetNotification extends AppWidgetProvider {
	/**
	 * The last intent and context seen by onReceive, kept so handleStoredIntent can replay that
	 * broadcast later.
	 */
	private static Intent receivedIntent;
	private static Context receivedContext;
	/**
	 * Id of the widget most recently passed to updateWidget; handleEditClick opens this id rather
	 * than one read from the intent.
	 */
	static int lastWidgetId;
	
	/**
	 * Re-runs the click handling with the intent and context stored by the most recent onReceive.
	 */
	public static void handleStoredIntent() {
		handleEditClick(receivedContext, receivedIntent);
	}

	static void refreshAllWidgets(Context context) {
		Logger.log("RefreshAllWidgets(Contact) widgetId");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only instances of this provider class are refreshed.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds( new ComponentName(context,    WidgetNotification.class));
        for (int i = 0; i < allWidgetIds.length; i++) {
			updateWidget(context, appWidgetManager, allWidgetIds[i]);
		}
        // Reset only after every instance has been redrawn.
        AppUtils.contactsChanged = false;
	}
	
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		Intent svcIntent;
		PendingIntent pendingIntent = null;
		ArrayList<NotificationRecord> notificationBuffer;
		int iSize, iCnt;
		TaskDatabase tdb = null;

		// Recorded before the isFirstRun check, so it changes even when the update is skipped.
		lastWidgetId = appWidgetId;
		// While isFirstRun is set the widget is left as it is.
		if (AppUtils.isFirstRun) {
			Logger.log("WidgetNotification updateAppWidget, Skip as sync in progress");
			return;
		}

		Log.d("MY-WIDGET", "Contact updateAppWidget  appWidgetId=" + appWidgetId);
		
		try {
			notificationBuffer = new ArrayList<NotificationRecord>();
			tdb = new TaskDatabase(context);
			tdb.openDatabase();
			tdb.loadNotifications(notificationBuffer, false);
			// Both sources go into one buffer before sorting, so the sort orders the combined
			// list.
			tdb.appendNotifications(notificationBuffer);
			Collections.sort(notificationBuffer, new NotificationComparator());
			iSize = notificationBuffer.size();
			Logger.log("Outstanding Notification count:" + iSize);
			
			try {
				Logger.log("Settings CLICK_EDIT");
				svcIntent = new Intent(context, WidgetNotification.class);
				svcIntent.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotification.CLICK_EDIT");
				// nextNotificationId supplies a new request code, which keeps this PendingIntent
				// separate from others built for the same intent; if this block fails,
				// pendingIntent stays null.
				pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), svcIntent, 0);
			} 
			
			catch(Exception ex) { Logger.log("Settings CLICK_EDIT Error:" + ex.getMessage()); }

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.notification_widget);
			views.setOnClickPendingIntent(R.id.contact_widget_frame, pendingIntent);
			
			int iIndex = 0;
			try {
				String tmpDate, ttype;
				java.util.Calendar alarmDate, rightNow;
				String realDateTime, timeDisplay;
				SimpleDateFormat spdf = new SimpleDateFormat(AppUtils.timeFormat);
				Logger.log("notificationBuffer size:" + notificationBuffer.size());
				
				views.removeAllViews(R.id.widget_ll_container);
				
				rightNow = java.util.Calendar.getInstance();
				// Compared below with the first 8 characters of each converted reminder time to
				// decide whether an entry is dated today.
				tmpDate = AppUtils.formatDateKey(rightNow);
				int iProcessed = 0;
				
				// Skip entries whose reminder time has already passed
				for(iIndex = 0; iIndex < iSize; iIndex++) {
					Logger.log("Skipping:" + notificationBuffer.get(iIndex).title);
					realDateTime = notificationBuffer.get(iIndex).reminderTime;
					// Each time passes through convertFromUtc before parsing, and both the
					// comparison with now and the displayed time use the converted value.
					realDateTime = AppUtils.convertFromUtc(realDateTime);
					alarmDate = AppUtils.parseDateKey(realDateTime);
					if(rightNow.getTimeInMillis() <= alarmDate.getTimeInMillis()) {
						break;
					}
				}

				for(iCnt = iIndex; iCnt < iSize; iCnt++) {
					Logger.log("Adding:" + notificationBuffer.get(iCnt).title);
					realDateTime = notificationBuffer.get(iCnt).reminderTime;
					realDateTime = AppUtils.convertFromUtc(realDateTime);
					alarmDate = AppUtils.parseDateKey(realDateTime);
					ttype = realDateTime.substring(0, 8);
					timeDisplay = spdf.format(alarmDate.getTime());
					Boolean itemIsToday = ((ttype.compareTo(tmpDate) == 0));

					// A row is added only if the entry is due now or later and is dated today.
					if(rightNow.getTimeInMillis() <= alarmDate.getTimeInMillis() && itemIsToday) {
						RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_notification_row);
						String title = notificationBuffer.get(iCnt).title;
						if(title != null) title = title.trim(); 
						row.setTextViewText(R.id.widget_row_col1, title);
						row.setTextViewText(R.id.widget_row_col2, timeDisplay);
						// Type 0 shows the event icon, 1 the task icon and 2 the contact icon; any
						// other value leaves the layout's default visibility.
						switch(notificationBuffer.get(iCnt).itemType)
						{
							case 0:
								row.setViewVisibility(R.id.widget_row_img_event, View.VISIBLE);
								row.setViewVisibility(R.id.widget_row_img_task, View.GONE);
								row.setViewVisibility(R.id.widget_row_img_contact, View.GONE);
								break;
							case 1:
								row.setViewVisibility(R.id.widget_row_img_event, View.GONE);
								row.setViewVisibility(R.id.widget_row_img_task, View.VISIBLE);
								row.setViewVisibility(R.id.widget_row_img_contact, View.GONE);
								break;
							case 2:
								row.setViewVisibility(R.id.widget_row_img_event, View.GONE);
								row.setViewVisibility(R.id.widget_row_img_task, View.GONE);
								row.setViewVisibility(R.id.widget_row_img_contact, View.VISIBLE);
								break;
						}
						views.addView(R.id.widget_ll_container, row);
						iProcessed++;						
					}
					// The scan stops at the first entry not dated today: with entries in the order
					// today 14:00, tomorrow 09:00, today 18:00, only the 14:00 row is shown.
					if(itemIsToday == false) break;
				}
				notificationBuffer.clear();
				// The count label shows the number of rows added, not the number of notifications
				// loaded.
				views.setTextViewText(R.id.widget_txt_count, Integer.toString(iProcessed));
				// With no rows, a placeholder with the no_notification text and no icons is shown
				// instead.
				if(iProcessed == 0) {
					RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_notification_row);
					row.setTextViewText(R.id.widget_row_col1, context.getString(R.string.no_notification));
					row.setTextViewText(R.id.widget_row_col2, "");
					row.setViewVisibility(R.id.widget_row_img_event, View.GONE);
					row.setViewVisibility(R.id.widget_row_img_task, View.GONE);
					row.setViewVisibility(R.id.widget_row_img_contact, View.GONE);
					
					views.addView(R.id.widget_ll_container, row);
				}
			} catch (Exception ex) { Logger.log("Get Row Error:" + ex.getMessage()); }
			if(views != null)
			try {
				Log.d("MY-WIDGET", "Updating Widget");
				if(appWidgetManager == null) Log.d("MY-WIDGET", "appWidgetManager is null");

				// Tell the AppWidgetManager to perform an update on the current app widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} catch(Exception ex){ Log.d("MY-WIDGET","Update View Error:" + ex.getMessage()); }
			Log.d("MY-WIDGET", "Contact updateAppWidget complete");
			// Closed here on the normal path; the outer catch closes it if an earlier step threw.
			tdb.closeDatabase();
		}
		catch(Exception err) { 
			if(tdb != null) tdb.closeDatabase();
			Log.d("MY-WIDGET", "Contact updateAppWidget Error: " + err.getMessage());
		}
	}

	public static void handleEditClick(Context context, Intent intent)  {
		long rowId = -1;
		Logger.log("WidgetNotification onReceive");
		// Only the package-qualified CLICK_EDIT action is handled; other broadcasts fall through
		// without effect.
		if(intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotification.CLICK_EDIT")) {
			try {
				Logger.log("onReceive Edit Contact");
				// Nothing opens when showPasswordPrompt returns false.
				if(AppUtils.showPasswordPrompt(context, 6) == false) return;
				rowId = intent.getLongExtra("ROWID", -1);
				AppUtils.openNotificationWidget(context, lastWidgetId);
			}
			catch(Exception ex) { Logger.log("onReceive OpenEditPage Error:" + ex.getMessage()); }
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("WidgetNotification onReceive");
		// super.onReceive runs first, passing standard widget broadcasts such as update requests
		// on to onUpdate before the click check.
		super.onReceive(context, intent);
		receivedIntent = intent;
		receivedContext = context;
		handleEditClick(context, intent);
	}
	
	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    final int N = appWidgetIds.length;
	    // While isFirstRun is set, no instance is updated.
	    if(AppUtils.isFirstRun) {
			Logger.log("WidgetNotification onUpdate, Skip as sync in progress");
			return;
		}
	    for (int i = 0; i < N; i++) 
	    {
	    	int appWidgetId = appWidgetIds[i];
	        Log.d("MY-WIDGET","onUpdate Small appWidgetId=" + appWidgetId);
	        updateWidget(context, appWidgetManager, appWidgetId);
	    }
	}
} // Class
