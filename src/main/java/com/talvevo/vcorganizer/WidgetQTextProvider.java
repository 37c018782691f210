/*
 * Home-screen widget provider that shows a per-instance note and icon taken from
 * QTextWidgetConfig, and opens the QTextAction screen when tapped. onUpdate and refreshWidget both
 * lead to fetchRecordAndRender. That method builds the qtext_widget_ll layout, attaches a
 * CLICK_HOME broadcast carrying the widget id, fills in the text and icon, and pushes the views to
 * AppWidgetManager. onReceive stores the incoming context and intent, and handleHomeClick turns a
 * CLICK_HOME broadcast into an activity launch. Deleting instances removes their "qtext" records
 * from the task database.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class WidgetQTextProvider extends AppWidgetProvider {

	static Intent lastIntent;
	/**
	 * Set by storeReceivedIntent and used as the context of the click intent built in
	 * fetchRecordAndRender.
	 */
	private static Context appContext;
	static int lineLimit = 4;
	static int tickSize = 10000;
	static int tickLimit = 100000;
	/**
	 * Incremented each time fetchRecordAndRender creates a RemoteViews.
	 */
	static int createdViewCount = 0;
	static int pendingCount = 0;

	static void refreshWidget(Context context, int appWidgetId) {
		Logger.log("RefreshWidget appWidgetId:" + appWidgetId);
		fetchRecordAndRender(context, appWidgetId);
	}
	
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d("MY-WIDGET","WidgetQTextProvider updateAppWidget appWidgetId=" + appWidgetId);
        refreshWidget(context, appWidgetId);
	}

	static void storeReceivedIntent(Context context, Intent intent) {
		appContext = context;
		lastIntent = intent;
	}
	
	static void fetchRecordAndRender(Context context, int appWidgetId) {
		String msg = "";
		int imgResource = R.drawable.qtext;
		
		// While isFirstRun is set, nothing is rendered and the widget keeps its old content.
		if(AppUtils.isFirstRun) {
			Logger.log("WidgetQTextProvider FetchRecord, Skip as sync in progress");
			return;
		}
		Logger.log("FetchRecord appWidgetId:" + appWidgetId);
		
		QTextWidgetConfig config = new QTextWidgetConfig();
		// Settings are loaded for this instance's id, so each placed widget can show its own note
		// and icon.
		config.loadConfig(context, appWidgetId);
		AppWidgetManager appWidgetManager = null;
        Intent svcIntent;
        RemoteViews views = null;
		
        // Each stage has its own catch, so a failure is logged and the later stages still run; the
        // null check before the update skips pushing when no views were built.
        try {
            appWidgetManager = AppWidgetManager.getInstance(context);
            Log.d("MY-WIDGET", "WidgetQTextProvider FetchRecord");
            views = new RemoteViews(context.getPackageName(), R.layout.qtext_widget_ll);
            createdViewCount++;
        }
        catch(Exception ex) {
        	Logger.log("FetchRecord init view Error:" + ex.getMessage());
        }
        
        try {
			svcIntent = new Intent(appContext, WidgetQTextProvider.class);
			svcIntent.setAction(AppUtils.getPackageNameCached(context) + ".WidgetQTextProvider.CLICK_HOME");
			// handleHomeClick reads this extra back to find which instance was tapped.
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// A new request code from nextNotificationId keeps each instance's PendingIntent, and
			// its id extra, separate.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), svcIntent, 0);
			views.setOnClickPendingIntent(R.id.main_rl, pendingIntent);
        } catch(Exception ex) {
        	Logger.log("FetchRecord Set Intent Error:" + ex.getMessage());
        }

        try {
			// An empty or null note shows the tap_to_edit string instead.
			msg = AppUtils.isNullOrEmpty(config.getNote()) ? context.getString(R.string.tap_to_edit) : config.getNote();
			views.setTextViewText(R.id.tv_message, msg);
			// With no icon setting the default qtext drawable is shown; otherwise IconManager maps
			// the stored value to a drawable resource.
			if(AppUtils.isNullOrEmpty(config.getIcon())) {
				imgResource = R.drawable.qtext;
				views.setImageViewResource(R.id.img_main, imgResource);
			} else {
				imgResource = IconManager.iconIdForIndex(config.getIcon());
				views.setImageViewResource(R.id.img_main, imgResource);
			}
        } catch(Exception ex) {
        	Logger.log("FetchRecord Error:" + ex.getMessage());
        }

		if(views != null)
		try {
			appWidgetManager.updateAppWidget(appWidgetId, views);
			Logger.log("View update Completed.");
		} catch(Exception ex) {
			Logger.log("FetchRecord updateAppWidget Error:" + ex.getMessage());
		}
	}
	
	
	
	static void handleHomeClick(Context context, Intent intent) {
		int appWidgetId = -1;
		try {
			try {
				// A missing extra gives INVALID_APPWIDGET_ID.
				appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			} catch(Exception ex) {
				Logger.log("myReceiveTab cannot Get WidgetID");
			}

			Logger.log("myReceiveTab appWidgetId:" + appWidgetId);
			// Broadcasts other than this package's CLICK_HOME return here, after the id has been
			// read and logged.
			if(!intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetQTextProvider.CLICK_HOME")) return;
			try {
				Logger.log("WidgetQTextProvider intent.getAction();" + intent.getAction());
				Intent intent2 = new Intent(context, QTextAction.class);
				// The id is passed as a decimal string, so widget 42 arrives as "42".
				intent2.putExtra("WIDGETID", Long.toString(appWidgetId));
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than from an activity.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}
			 catch(Exception ex) { Logger.log("Open QTextAction Error:" + ex.getMessage()); }
		} catch(Exception ex) { Logger.log("myReceive Error:" + ex.getMessage()); }
	}

	/**
	 * Removes each deleted instance's "qtext" widget record. The per-item catch lets the remaining ids
	 * still be processed.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		TaskDatabase tdb;
		int iSize, iIndex;

		try {
			tdb = new TaskDatabase(context);
			tdb.openDatabase();
			iSize = appWidgetIds.length;
			for (iIndex = 0; iIndex < iSize; iIndex++) {
				int appWidgetId = appWidgetIds[iIndex];
				try
				{
					Logger.log("Widget onDeleted(" + iIndex + "):" + appWidgetId);
					// Records are keyed by the type "qtext" and the widget id as a string.
					tdb.deleteWidget("qtext", Integer.toString(appWidgetId));
				} catch(Exception ex) { Log.d("MY-WIDGET", "WidgetQText onDeleted Item Error:" + ex.getMessage()); }
			}
			if(tdb != null) tdb.closeDatabase();
		} catch(Exception ex) { Log.d("MY-WIDGET", "WidgetQText onDeleted Error:" + ex.getMessage()); }
		// Called even if the database work failed, so the base class still sees the deletion.
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
        	// The context is stored before super.onReceive dispatches updates, so onUpdate renders
        	// with a context already set.
        	storeReceivedIntent(context, intent);
			handleHomeClick(context, intent);
		} catch(Exception ex) {
			Logger.log("onReceive Error:" + ex.getMessage());
		}
		super.onReceive(context, intent);
	}
	
	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    final int N = appWidgetIds.length;
		int appWidgetId;
		Logger.log("WidgetQTextProvider onUpdate");
		//Check for API Level 7 (Eclair 2.1)
		if(AppUtils.getSdkVersion() < Build.VERSION_CODES.ECLAIR_MR1) {
			// The toast appears only while isMonthView is false; setting it true stops the toast
			// on later updates.
			if(AppUtils.isMonthView == false) Toast.makeText(context, "Tasks Widget doesn't Supported on sdk " + AppUtils.getSdkVersion(), Toast.LENGTH_SHORT).show();;
			AppUtils.isMonthView = true;
			return;
		}
        // During isFirstRun no instance is refreshed, but super.onUpdate still runs.
        if(AppUtils.isFirstRun == false) {
    	    for (int i = 0; i < N; i++) {
    	    	appWidgetId = appWidgetIds[i];
    	    	Logger.log("WidgetQTextProvider onUpdate appWidgetId:" + appWidgetId);
    	    	refreshWidget(context, appWidgetId);
    	    }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
} // Class
