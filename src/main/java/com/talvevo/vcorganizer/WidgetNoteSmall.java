/*
 * Draws a home-screen widget that shows the body of the single note bound to each widget id, and
 * opens that note for editing when tapped. Redraws come from the system's onUpdate or from
 * refreshAllWidgets; both call updateWidget once per id. updateWidget reads the note from
 * ContactDatabase, builds the RemoteViews and attaches an edit broadcast. That broadcast comes
 * back through onReceive to handleEditClick. The static fields carry state between calls: the last
 * widget id drawn and the last broadcast received.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetNoteSmall extends AppWidgetProvider {
	/**
	 * Only onReceive sets these. resendLastIntent replays them, so it relies on at least one
	 * broadcast having arrived in this process.
	 */
	private static Intent lastIntent;
	private static Context lastContext;
	/**
	 * Set by every updateWidget call, so after refreshing several widgets it holds the last id
	 * drawn. handleEditClick uses it only when the tap carries no widget id.
	 */
	static int currentWidgetId;
	public WidgetNoteSmall() {
		super();
	}

	/**
	 * Runs the stored broadcast through the edit-click handling again, including the password
	 * prompt.
	 */
	public static void resendLastIntent(){
		handleEditClick( lastContext, lastIntent);
	}

	/**
	 * Redraws every instance of this provider that the launcher currently hosts, then clears the
	 * shared AppUtils.refreshPending flag.
	 */
	static void refreshAllWidgets(Context context){
		Logger.log("RefreshAllWidgets(Note Small) widgetId");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, WidgetNoteSmall.class);
		int [] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		for(int i=0; i<appWidgetIds.length; i++){
			updateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
		AppUtils.refreshPending = false;
	}
	
	static void updateWidget(Context context,	AppWidgetManager appWidgetManager,
			int appWidgetId) {
		// This is set before the first-run check, so even a skipped redraw moves the fallback id
		// that handleEditClick uses.
		WidgetNoteSmall.currentWidgetId = appWidgetId;
		if (AppUtils.isFirstRun == true)
		{
			Logger.log("WidgetNoteSmall updateAppWidget, Skip as sync in progress");
			return;
		}

		int sdkVersion = AppUtils.getSdkVersion();
		Log.d("MY-WIDGET", "updateAppWidget Small appWidgetId=" + appWidgetId);

		ContactDatabase db = null;
		try
		{
			db= new ContactDatabase(context);
			db.open();
			db.selectByWidgetId(appWidgetId);
			String strText = db.getString("body");
			String strId = db.getString("_id");
			// If no note is bound to this widget, it returns without pushing any views, so the
			// widget keeps what it last showed.
			if (AppUtils.isNullOrEmpty(strId))
			{
				db.close();
				return;
			}
			// Long bodies are cut to keep the RemoteViews small. For example, a 620-character body
			// becomes its first 500 characters plus "...", which is 503 in all.
			if (strText.length() > 500)
				strText = strText.substring(0, 500) + "...";
			long rowid = Long.parseLong(strId);

			Intent intent1 = new Intent(context, WidgetNoteSmall.class);
			intent1.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNoteSmall.CLICK_EDIT");
			intent1.putExtra("ROWID", rowid);
			intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// All edit intents share one action and component, and extras are not part of
			// PendingIntent identity. A fresh request code for each widget keeps one widget's
			// ROWID from replacing another's.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextNotificationId(context), intent1, 0);

			RemoteViews views = null;
			try
			{
				// From FROYO up, the styled layout is used, with a category-coloured background.
				// Older versions get the plain layout with text only.
				if (sdkVersion  >= Build.VERSION_CODES.FROYO)
				{
					Logger.log("Note Widget Layout 8");
					views = new RemoteViews(context.getPackageName(), R.layout.note_widget_ll);
					views.setOnClickPendingIntent(R.id.note_rl, pendingIntent);
					views.setTextViewText(R.id.widget_textview, strText);

					String sCategory = CategoryColors.getItemCategoryName( context, "notes", rowid );
					if (AppUtils.isNullOrEmpty(sCategory))
						views.setInt(R.id.widget_textview_ll,"setBackgroundResource", AppUtils.getCategoryColorLayout(""));
					else
						views.setInt(R.id.widget_textview_ll,"setBackgroundColor",  CategoryColors.getDefaultColorByName(sCategory));

					int newColor = Color.WHITE;

					views.setFloat(R.id.widget_textview, "setTextSize", 14 );
					views.setTextColor(R.id.widget_textview, newColor);
				}
				else
				{
					Log.d("MY-WIDGET","setTextViewText strColor: " + db.getNoteColor(Long.parseLong(strId)) );
					views = new RemoteViews(context.getPackageName(), R.layout.note_widget_none);
					views.setOnClickPendingIntent(R.id.widget_textview_none, pendingIntent);
					views.setTextViewText(R.id.widget_textview_none, strText);

				}
			}
			catch(Exception ex)
			{
				// If any styling step throws, the plain layout is built instead, so the widget
				// still shows text and still responds to taps.
				Log.d("MY-WIDGET","setNoteColor Error:" + ex.getMessage() );
				views = new RemoteViews(context.getPackageName(), R.layout.note_widget_none);
				views.setOnClickPendingIntent(R.id.widget_textview_none, pendingIntent);
				views.setTextViewText(R.id.widget_textview_none, strText);

			}
			if (views != null )
			{
 				appWidgetManager.updateAppWidget(appWidgetId, views);
 				// The widget's row in notes is tagged "S" only after the views were pushed. "S" is
 				// also what handleEditClick passes to openEditNote.
 				db.updateRecord("notes",Integer.toString(appWidgetId), "S", "", "","");
			}
			Log.d("MY-WIDGET","updateAppWidget complete");
			db.close();
		}
        catch(Exception ex)
        {
			if (db != null)
				db.close();
			Log.d("MY-WIDGET","updateAppWidget Error: " + ex.getMessage()  );
		}

	}
	public static void handleEditClick(Context context, Intent intent) {
		if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".WidgetNoteSmall.CLICK_EDIT")) {
            try
            {
            	if (AppUtils.showPasswordPrompt(context,4) == true)
            	{
            		long rowid = intent.getLongExtra("ROWID", -1L);
            		// Falls back to the last id that updateWidget drew when the tap carries no
            		// widget id.
            		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, currentWidgetId);
            		AppUtils.openEditNote(context, rowid , widgetId,"S");
            	}
            }
            catch(Exception ex)
            {
            	Logger.log("onReceive OpenEditPage Error:" + ex.getMessage());
            }
		}
		
	} 
	 
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
        try
        {
			ContactDatabase db = new ContactDatabase( context);
			db.open();
			for( int widgetId : appWidgetIds)
			{
				try
				{
					// Each id is removed on its own; a failure is logged and the loop moves on to
					// the next id.
					db.deleteWidget( widgetId);
					db.deleteRecord( "notes",Integer.toString(widgetId));
				}
				catch (Exception ex)
				{
					Log.d("MY-WIDGET","WidgetNoteSmall onDeleted Item Error:" + ex.getMessage() );
				}
			}
			if (db != null)
				db.close();
        }
        catch(Exception ex)
        {
        	Log.d("MY-WIDGET","WidgetNoteSmall  onDeleted Error:" + ex.getMessage() );
        }
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Saved before handling so that resendLastIntent can replay this broadcast later.
		lastIntent = intent;
		lastContext = context;
		handleEditClick(context,intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
        final int N = appWidgetIds.length;
		
		// Same first-run skip as updateWidget, checked once for the whole batch.
		if (AppUtils.isFirstRun == true)
		{
			Logger.log("WidgetNoteSmall onUpdate, Skip as sync in progress");
			return;
		}
		
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d("MY-WIDGET","onUpdate Small appWidgetId=" + appWidgetId  );
            updateWidget(context, appWidgetManager, appWidgetId);
         }
	}
}
