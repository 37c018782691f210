/*
 * Runs a notes-list widget whose header buttons, theme and note rows all send broadcasts back to
 * this provider. From HONEYCOMB up, refreshWidget calls buildWidgetViews to draw the frame and
 * then tells the list view its data changed. On older versions, fetchRecords builds up to 15 note
 * rows directly into the layout. onReceive saves the intent and then sends it to
 * handleIntentAction. That method loads the widget's stored sort, filter and theme, and then acts
 * on the click action. Shared static state includes the last intent, a fetch counter and flags in
 * AppUtils.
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
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

public class WidgetNotesProvider extends AppWidgetProvider
{
	static int defaultColumns = 4;
	static int unusedCounter = 0;
	static int requestCodeBase = 100000;
	static int requestCodeStep = 10000;
	static int fetchCount = 0;
	/**
	 * Set only through rememberIntent, with every broadcast that onReceive gets.
	 */
	static Intent lastIntent;
	private static Context lastContext;

	/** {@inheritDoc} */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final int N = appWidgetIds.length;

		Logger.log("WidgetNotesProvider onUpdate");
		// Below ECLAIR_MR1 nothing is drawn. The toast shows only while AppUtils.isMonthView is
		// false, and setting it true afterwards stops the toast from repeating.
		if (AppUtils.getSdkVersion() < Build.VERSION_CODES.ECLAIR_MR1)
		{
			if ( AppUtils.isMonthView == false)
				Toast.makeText(context, "Tasks Widget doesn't Supported on sdk " + AppUtils.getSdkVersion(), Toast.LENGTH_SHORT).show();
			AppUtils.isMonthView = true;
			return;
		}
		// While the first-run sync is active, no widget is redrawn, but super.onUpdate still runs.
		if (AppUtils.isFirstRun == false)
		{
			// Perform this loop procedure for each App Widget that belongs to this provider
			for (int i=0; i<N; i++) {
				int appWidgetId = appWidgetIds[i];
				Logger.log("WidgetNotesProvider onUpdate appWidgetId:" + appWidgetId);
				refreshWidget(context,appWidgetId);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	static void rememberIntent(Context context, Intent intent){
		lastContext = context;
		lastIntent  = intent;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		try{
			ContactDatabase db = new ContactDatabase( context);
			db.open();
			int len = appWidgetIds.length;
			for (int i=0; i<len; i++ )
			{
				int widgetId = appWidgetIds[i];
				try
				{
					Logger.log("Widget onDeleted(" + i + "):" + widgetId);
					// Only each widget's row in notes is deleted here; errors on one id do not
					// stop the others.
					db.deleteRecord( "notes",Integer.toString(widgetId));
				}
				catch (Exception ex)
				{
					Log.d("MY-WIDGET","WidgetNotes onDeleted Item Error:" + ex.getMessage() );
				}
			}
			// When logging is enabled, the whole widgets table is cleared, not just the rows for
			// the deleted ids.
			if( Logger.isEnabled()){
				db.clearTable("widgets");
			}
			if (db != null)
				db.close();
		}
		catch(Exception ex)
		{
			Log.d("MY-WIDGET","WidgetNotes onDeleted Error:" + ex.getMessage() );
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Custom actions are handled before super.onReceive. For system broadcasts such as an
			// update, no CLICK_ branch matches, and super then sends them to onUpdate or
			// onDeleted.
			rememberIntent(context,intent);
			handleIntentAction(context,intent);

		}
		catch(Exception ex){
			Logger.log("onReceive Error:" + ex.getMessage());
		}

		super.onReceive(context, intent);
	}
	static void handleIntentAction(Context context, Intent intent){
		int appWidgetId =0;
		try{
			// The buttons store the id under the key "appWidgetId", which is the value of
			// EXTRA_APPWIDGET_ID, so it is read back here. A broadcast with no id gives 0.
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		catch(Exception ex1) {
			Logger.log("myReceiveTab cannot Get WidgetID");
			appWidgetId = -1;
		}
		try
		{
			// Config is loaded before the action is checked, so every broadcast, including system
			// ones, reads the widget's sort, filter and theme.
			WidgetConfig widgetConfig = new WidgetConfig();
			widgetConfig.loadConfig(context,appWidgetId);
			int nSortBy = widgetConfig.getSortBy();
			String strCategory = widgetConfig.getFilter(true);

			Logger.log("myReceiveTab appWidgetId:" + appWidgetId);
			// Each action is tested in its own if, and an intent has one action, so at most one
			// branch runs. A broadcast with no action throws inside the try and is only logged.
			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_HOME"))
			{
				if (AppUtils.showPasswordPrompt(context,7) == true)
				{
					AppUtils.openTaskWidget2(context, appWidgetId, strCategory, nSortBy);
				}
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_EDIT"))
			{
				try
				{
					long rowid = intent.getLongExtra("ROWID", -1L);
					// Opening a note is gated by the password prompt (level 7), like the home,
					// create and action branches. The category branch opens without it.
					if (AppUtils.showPasswordPrompt(context,7) == true)
					{
						AppUtils.openEditNote(context, rowid ,appWidgetId,"");
					}
				}
				catch(Exception ex)
				{
					Logger.log("onReceive OpenEditPage Error:" + ex.getMessage());
				}
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CATEGORY"))
			{
				try
				{
					AppUtils.openSelectCategory( context, appWidgetId, strCategory, 7);
				}
				catch(Exception ex)
				{
					Logger.log("onReceive EditCategory Error:" + ex.getMessage());
				}
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CREATE"))
			{
				try
				{
					if (AppUtils.showPasswordPrompt(context,7) == true)
					{
						AppUtils.openCreateNote(context, appWidgetId,strCategory);
					}
				}
				catch(Exception ex)
				{
					Logger.log("onReceive OpenCreateTask Error:" + ex.getMessage());
				}
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_ACTION"))
			{
				if (AppUtils.showPasswordPrompt(context,7) == true)
				{
					AppUtils.openTaskAction(context, strCategory ,appWidgetId);
				}
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_THEME"))
			{
				// cycle to the next theme, wrapping around after the last one
				int themeIndex = widgetConfig.getTheme();
				themeIndex++;
				if (themeIndex >= ThemeStyles.getThemeCount()) {
					themeIndex = 0;
				}
				WidgetConfig.saveWidgetConfig(context, appWidgetId ,strCategory, nSortBy, themeIndex);
				refreshWidget(context,appWidgetId);
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_SORT"))
			{
				AppUtils.openItem(context,appWidgetId, nSortBy,"notes");

			}
			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_ADD"))
			{
				// CLICK_ADD and CLICK_REFRESH both just redraw this widget.
				refreshWidget(context,appWidgetId);
			}

			if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_REFRESH"))
			{
				refreshWidget(context, appWidgetId);
			}

		}
		catch(Exception ex)
		{
			Logger.log("myReceive Error:" + ex.getMessage());
		}
	}

	static void refreshAllWidgets(Context context){

		Logger.log("RefreshAllWidgets(Task) widgetId");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, WidgetNotesProvider.class);
		int [] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		for(int i=0; i<appWidgetIds.length; i++){
			refreshWidget(context,appWidgetIds[i]);
		}
		// Cleared after all instances are redrawn. The same shared flag is also cleared by
		// WidgetNoteSmall.
		AppUtils.refreshPending=false;
	}

	static void fetchRecords(Context context, int appWidgetId){

		// Skipped entirely during the first-run sync, so a pre-HONEYCOMB widget keeps its old
		// content.
		if (AppUtils.isFirstRun == true)
		{
			Logger.log("WidgetNotesProvider FetchRecord, Skip as sync in progress");
			return;
		}

		Logger.log("FetchRecord appWidgetId:" + appWidgetId);
		WidgetConfig widgetConfig = new WidgetConfig();
		widgetConfig.loadConfig(context,appWidgetId);
		int nSortBy = widgetConfig.getSortBy();
		String strCategory = widgetConfig.getFilter(true);

		AppWidgetManager appWidgetManager = null;
		RemoteViews views = null;
		try
		{
			appWidgetManager = AppWidgetManager.getInstance(context);

			Log.d("MY-WIDGET","NoteWidgetProvider FetchRecord");
			// A new RemoteViews is built on every fetch, so no old click intents or rows carry
			// over.
			views = new RemoteViews(context.getPackageName(), R.layout.notes_widget);
			if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
			{
				// Existing rows in the container are removed before new ones are added. Child
				// views are only changed above DONUT.
				WidgetHelper.removeAllViews(views,R.id.widget_task_container);
				Logger.log("Remove all view in the container");
			}
			// Counts fetches that got this far; nothing in this class reads it back.
			fetchCount ++;
		}
		catch(Exception ex)
		{
			Logger.log("FetchRecord init view Error:" + ex.getMessage());
		}

		try
		{
			// The button_refresh view is wired to the category picker, not to the CLICK_REFRESH
			// action.
			Intent intent = new Intent(context, WidgetNotesProvider.class);
			intent.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CATEGORY");
			intent.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent, 0);
			views.setOnClickPendingIntent(R.id.button_refresh, pendingIntent);


			Intent intent2 = new Intent(context, WidgetNotesProvider.class);
			intent2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CREATE");
			intent2.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent2, 0);
			views.setOnClickPendingIntent(R.id.button_add, pendingIntent2);

			Intent intent3 = new Intent(context, WidgetNotesProvider.class);
			intent3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_HOME");
			intent3.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent3, 0);
			views.setOnClickPendingIntent(R.id.widget_task_opentask, pendingIntent3);

			Intent intent4 = new Intent(context, WidgetNotesProvider.class);
			intent4.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_SORT");
			intent4.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), intent4, 0);
			views.setOnClickPendingIntent(R.id.button_sort, pendingIntent4);

		}
		catch(Exception ex)
		{
			Logger.log("FetchRecord Set Intent Error:" + ex.getMessage());
		}

		try
		{
			// The title comes from the filter's filter_desc tag; if that is empty, the default
			// note name is shown.
			String strOtherTags = AppUtils.extractVcTagValue(strCategory,"filter_desc");
			views.setTextViewText(R.id.widget_title,(AppUtils.isNullOrEmpty(strOtherTags) ?  context.getString(R.string.note_name):strOtherTags));
			ContactDatabase db = new ContactDatabase( context);
			db.open();
			// Runs the note query for this widget's sort and category filter, leaving db as the
			// result cursor that the loop below reads.
			NoteListRenderer.executeDisplayQuery( db,nSortBy,null,strCategory);
			int count = 0;
			// At most 15 rows are drawn. For example, 40 matches give 15 rows, and 6 matches give
			// 6 rows. The loop also stops at the end of the cursor.
			int maxCount = 15;
			if (db.getCount() < maxCount)
				maxCount = db.getCount();

			int sdkVersion =   AppUtils.getSdkVersion();
			while (db.isAtEnd() == false && count < maxCount)
			{
				long rowid = db.getLong("_id");
				String title = db.getString("title");
				RemoteViews rowView = new RemoteViews(context.getPackageName(),
				        R.layout.widget_note_row);
				rowView.setTextViewText(R.id.widget_row_line1, title);

				try
				{
					Intent intent5 = new Intent(context, WidgetNotesProvider.class);
					intent5.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_EDIT");
					intent5.putExtra("ROWID", rowid);
					intent5.putExtra("appWidgetId",appWidgetId);
					// Each row gets its own request code, so each PendingIntent keeps its own
					// ROWID. With a shared code, rows would share one intent.
					PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), intent5, 0);
					rowView.setOnClickPendingIntent(R.id.widget_row_ll_center, pendingIntent5);
				}
				catch(Exception ex)
				{
					Logger.log("Set setOnClickPendingIntent Error:" + ex.getMessage());
				}


				try
				{
					// From FROYO up, the left strip takes the note's category colour and the
					// fallback strip is hidden. Older versions show the fallback strip instead.
					if ( sdkVersion >= Build.VERSION_CODES.FROYO)
					{
						rowView.setInt(R.id.widget_row_ll_left,"setBackgroundColor",  CategoryColors.getDefaultColorByName(CategoryColors.getItemCategoryName( context, "notes", rowid )));
						rowView.setViewVisibility(R.id.widget_row_ll_left_0,View.GONE);
					}
					else
					{
						// set invisible for pre sdk 8
						rowView.setViewVisibility(R.id.widget_row_ll_left,View.GONE);
						rowView.setViewVisibility(R.id.widget_row_ll_left_0,View.VISIBLE);
					}
				}
				catch(Exception ex)
				{
					Logger.log("category color setBackgroundResource  Error:" + ex.getMessage());
				}
				// Below this version, rows are still walked but not added, so the list stays
				// empty.
				if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
				{
					 WidgetHelper.addChildView(views, R.id.widget_task_container,rowView);
					 Logger.log("Lines Added:" + title);
				}

				count++;
				db.moveNext();
			}
			// The widget's notes row is updated after the rows are read, and before the views are
			// pushed.
			db.updateRecord("notes",Integer.toString(appWidgetId), null, null, null, null);
			db.close();
		}
		catch (Exception ex)
		{
			Logger.log("FetchRecord Error:" + ex.getMessage());
		}

		// The views are pushed even if reading the notes failed, so the header and buttons are
		// still refreshed.
		if (views != null)
		{
			try
			{
				appWidgetManager.updateAppWidget(appWidgetId, views);
				Logger.log("View update Completed.");
			}
			catch (Exception ex)
			{
				Logger.log("FetchRecord updateAppWidget Error:" + ex.getMessage());
			}
		}

	}

	static void refreshWidget(Context context, int appWidgetId){
		Logger.log("RefreshWidget appWidgetId:" + appWidgetId);
		// From HONEYCOMB up, the widget uses a list view whose rows are loaded through
		// notifyWidgetDataChanged. Below that, fetchRecords builds the rows inline.
		if ( AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
		{
			Logger.log("FetchRecord listview");
			buildWidgetViews(context,appWidgetId);
			Logger.log("FetchRecord listview done");
			// Runs after the frame is pushed, so the list view on R.id.notes_lv reloads its rows
			// for the new sort, filter or theme.
			WidgetHelper.notifyWidgetDataChanged(context, appWidgetId, R.id.notes_lv);
		}else{
			fetchRecords(context,appWidgetId);
		}
	}

	static void updateWidgetSort(Context context,AppWidgetManager appWidgetManager,int appWidgetId, int sortBy){
		Logger.log("updateAppWidgetSort appWidgetId:" + appWidgetId);
		Logger.log("updateAppWidgetSort SortBy:" + sortBy);
		// Saves the sort with a null category, then redraws so the new order shows at once.
		WidgetConfig.saveWidgetConfig(context,appWidgetId,null, sortBy);
		refreshWidget(context,appWidgetId);
	}

	static void updateWidgetFilter(Context context,AppWidgetManager appWidgetManager,int appWidgetId, String strCategory){
		Logger.log("updateAppWidgetFilter appWidgetId:" + appWidgetId);
		Logger.log("updateAppWidgetFilter strCategory:" + strCategory);
		// Saves the category filter with -1 as the sort, then redraws.
		WidgetConfig.saveWidgetConfig(context,appWidgetId,strCategory,-1);
		refreshWidget(context,appWidgetId);
	}

	/**
	 * Draws only the widget frame: the theme background, the title and the header buttons. The
	 * note rows come from the list view's data source, which notifyWidgetDataChanged triggers.
	 */
	static void buildWidgetViews(Context context,int appWidgetId){
		WidgetConfig widgetConfig = new WidgetConfig();
		widgetConfig.loadConfig(context,appWidgetId);
		int sortBy = widgetConfig.getSortBy();
		String strCategory = widgetConfig.getFilter(true);
		RemoteViews views  = null;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		try{
			views = WidgetHelper.createNotesWidget(context,appWidgetId,appWidgetManager);
			int theme= widgetConfig.getTheme();
			// The theme index is resolved to a colour resource, and that colour is set on the
			// container background.
			views.setInt(R.id.widget_task_container, "setBackgroundColor",
			             context.getResources().getColor(ThemeStyles.getTheme(theme).backgroundColor));
		}
		catch (Exception ex)
		{
			Logger.log("FetchRecordTab Set Intent Error:" + ex.getMessage());
		}
		String strOtherTags = AppUtils.extractVcTagValue(strCategory,"filter_desc");
		views.setTextViewText(R.id.widget_title, (AppUtils.isNullOrEmpty(strOtherTags) ?  context.getString(R.string.note_name):strOtherTags));

		try{
			Intent intent = new Intent(context, WidgetNotesProvider.class);
			intent.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CATEGORY");
			intent.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent, 0);
			// As in fetchRecords, button_refresh opens the category picker. button_theme, wired
			// next, sends CLICK_THEME to cycle the theme.
			views.setOnClickPendingIntent(R.id.button_refresh, pendingIntent);

			Intent intent0 = new Intent(context, WidgetNotesProvider.class);
			intent0.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_THEME");
			intent0.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent0 = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent0, 0);
			views.setOnClickPendingIntent(R.id.button_theme, pendingIntent0);

			Intent intent2 = new Intent(context, WidgetNotesProvider.class);
			intent2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_CREATE");
			intent2.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,AppUtils.nextNotificationId(context), intent2, 0);
			views.setOnClickPendingIntent(R.id.button_add, pendingIntent2);

			Intent intent3 = new Intent(context, WidgetNotesProvider.class);
			intent3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_HOME");
			intent3.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), intent3, 0);
			views.setOnClickPendingIntent(R.id.widget_task_opentask, pendingIntent3);

			Intent intent4 = new Intent(context, WidgetNotesProvider.class);
			intent4.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_SORT");
			intent4.putExtra("appWidgetId",appWidgetId);
			PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), intent4, 0);
			views.setOnClickPendingIntent(R.id.button_sort, pendingIntent4);
		}
		catch(Exception ex)
		{
			Logger.log("FetchRecordTab Set Intent Error:" + ex.getMessage());
		}

		try
		{
			ContactDatabase db = new ContactDatabase( context);
			db.open();
			// Updates the widget's notes row, as fetchRecords does, before the frame is pushed.
			db.updateRecord("notes",Integer.toString(appWidgetId), null, null, null, null);
			db.close();
		}
		catch(Exception ex)
		{
			Logger.log("FetchRecordTab UpdateWidget Error:" + ex.getMessage());
		}

		// Replaces the whole widget layout with these views.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
