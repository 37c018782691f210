/*
 * Widget provider for large note widgets: each instance shows the body of the note bound to its
 * widget id, cut to 500 characters, on a category-coloured background. onUpdate and
 * refreshAllWidgets call updateNoteWidget, which builds RemoteViews with a tap broadcast back to
 * this provider and records the widget with size "L". onReceive stores the last intent and context
 * for replayLastIntent and hands the tap to handleEditClick, which opens the note editor once the
 * password prompt check returns true. Updates are skipped while AppUtils.isFirstRun is set.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetNoteLarge extends AppWidgetProvider {
	/**
	 * Overwritten on every broadcast; null before the first one.
	 */
	private static Intent lastIntent;
	private static Context lastContext;

	public static void replayLastIntent() {
		handleEditClick(lastContext, lastIntent);
	}

	/**
	 * Redraws every large note widget, then clears the notes-changed flag.
	 */
	static void refreshAllWidgets(Context context) {
		Logger.log("RefreshAllWidgets(Note Large) widgetId");
		// Get all ids
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				WidgetNoteLarge.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int i = 0; i < allWidgetIds.length; i++) {
			int widgetId = allWidgetIds[i];
			updateNoteWidget(context, appWidgetManager, widgetId);
		}
		AppUtils.notesChanged = false;
	}

	// Id of the widget last updated, used when a tap carries no widget id
	static int currentWidgetId = 0;

	/**
	 * Reads the note bound to appWidgetId and redraws it. API level 8 and up gets the coloured
	 * layout; older levels, or any error while building it, get the plain layout.
	 */
	static void updateNoteWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		// Set before the first-run check, so it changes even when the redraw is skipped.
		currentWidgetId = appWidgetId;
		if (AppUtils.isFirstRun) {
			Logger.log("WidgetNoteLarge updateAppWidget, Skip as sync in progress");
			return;
		}
		Log.d("MY-WIDGET", "updateAppWidget Large appWidgetId=" + appWidgetId);

		ContactDatabase db = null;
		try {
			db = new ContactDatabase(context);
			db.open();
			db.fetchNoteWidget(appWidgetId);
			String strNote = db.getValue("body");
			String strRowid = "";
			strRowid = db.getValue("_id");
			// No bound note: the widget is neither redrawn nor recorded.
			if (AppUtils.isNullOrEmpty(strRowid)) {
				db.close();
				return;
			}
			String strBody = "";
			// Long bodies are cut: a 620-character note shows its first 500 characters plus "...",
			// 503 in all.
			if (strNote.length() > 500) {
				strBody = strNote.substring(0, 500) + "...";
			} else {
				strBody = strNote;
			}

			Intent intent;
			long itemId;

			itemId = Long.parseLong(strRowid);
			intent = new Intent(context, WidgetNoteLarge.class);
			// Get Pending Intent
			intent.setAction(AppUtils.getPackageNameCached(context)
					+ ".WidgetNoteLarge.CLICK_EDIT");
			intent.putExtra("ROWID", itemId);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// A new request code per update keeps each widget's PendingIntent separate with its
			// own extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					AppUtils.nextNotificationId(context), intent, 0);
			int sdkVersion = AppUtils.getSdkVersion();
			// Get the layout for the App Widget and attach an on-click listener
			RemoteViews views;
			try {
				Log.d("MY-WIDGET",
						"setTextViewText strColor: "
								+ db.getItemColor(Long.parseLong(strRowid)));
				if (sdkVersion >= Build.VERSION_CODES.FROYO) {
					Logger.log("Note Widget Layout 8");
					views = new RemoteViews(context.getPackageName(),
							R.layout.note_widget_ll);
					views.setOnClickPendingIntent(R.id.note_rl, pendingIntent);
					views.setTextViewText(R.id.widget_textview, strBody);

					String categoryName = CategoryColors.getItemCategoryName(
							context, "notes", itemId);
					// Without a category a background resource from getCategoryColorLayout("") is
					// used; with one, a colour value is set instead.
					if (AppUtils.isNullOrEmpty(categoryName)) {
						int CategoryColor = AppUtils.getCategoryColorLayout("");
						views.setInt(R.id.widget_textview_ll,
								"setBackgroundResource", CategoryColor);
					} else {
						int CategoryColorValue = CategoryColors
								.getDefaultColorByName(categoryName);
						views.setInt(R.id.widget_textview_ll,
								"setBackgroundColor", CategoryColorValue);
					}
					// Text is drawn at size 18 in opaque white over the coloured background.
					views.setFloat(R.id.widget_textview, "setTextSize", 18);
					views.setTextColor(R.id.widget_textview, 0xFFFFFFFF);
				} else {
					views = new RemoteViews(context.getPackageName(),
							R.layout.note_widget_none_l);
					views.setOnClickPendingIntent(R.id.widget_textview_none_l,
							pendingIntent);
					views.setTextViewText(R.id.widget_textview_none_l, strBody);
				}
			} catch (Exception ex) {
				Log.d("MY-WIDGET", "setNoteColor Error:" + ex.getMessage());
				views = new RemoteViews(context.getPackageName(),
						R.layout.note_widget_none_l);
				views.setOnClickPendingIntent(R.id.widget_textview_none_l,
						pendingIntent);
				views.setTextViewText(R.id.widget_textview_none_l, strBody);
			}

			if (views != null) {
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
				// Records the widget under "notes" with size code "L".
				db.saveWidget("notes", Integer.toString(appWidgetId), "L", "", "", "");

			}
			Log.d("MY-WIDGET", "updateAppWidget complete");
			db.close();
		} catch (Exception ex) {
			if (db != null) {
				db.close();
			}
			Log.d("MY-WIDGET", "updateAppWidget Error: " + ex.getMessage());
		}
	}

	/**
	 * Acts only on this provider's CLICK_EDIT action; a missing ROWID is passed on as -1 and a
	 * missing widget id as currentWidgetId.
	 */
	public static void handleEditClick(Context context, Intent intent) {
		if (intent.getAction().equals(
				AppUtils.getPackageNameCached(context)
						+ ".WidgetNoteLarge.CLICK_EDIT")) {
			try {
				boolean bRequireVerification = AppUtils.showPasswordPrompt(context,
						5);
				// The editor opens only when showPasswordPrompt returns true.
				if (bRequireVerification) {
					AppUtils.openEditNote(context,
							intent.getLongExtra("ROWID", -1),
							intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
									currentWidgetId),
							"L");
				}
			} catch (Exception ex) {
				Logger.log("onReceive OpenEditPage Error:" + ex.getMessage());
			}
			return;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			ContactDatabase db = new ContactDatabase(context);
			db.open();
			// Each id's binding and widget record are removed on their own; one failure does not
			// stop the rest.
			for (int appWidgetId : appWidgetIds) {
				try {
					db.deleteNoteWidget(appWidgetId);
					db.deleteWidget("notes", Integer.toString(appWidgetId));
				} catch (Exception ex2) {
					Log.d("MY-WIDGET", "WidgetNoteLarge onDeleted Item Error:"
							+ ex2.getMessage());
				}
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d("MY-WIDGET",
					"WidgetNoteLarge onDeleted Error:" + ex.getMessage());
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// System widget broadcasts are dispatched by the base class before the tap check.
		super.onReceive(context, intent);
		lastIntent = intent;
		lastContext = context;
		handleEditClick(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Nothing is drawn during the first sync.
		if (AppUtils.isFirstRun) {
			Logger.log("WidgetNoteLarge onUpdate, Skip as sync in progress");
			return;
		}
		for (int appWidgetId : appWidgetIds) {
			Log.d("MY-WIDGET", "onUpdate Large appWidgetId=" + appWidgetId);
			updateNoteWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
