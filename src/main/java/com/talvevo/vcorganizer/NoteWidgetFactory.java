/*
 * Feeds a collection app widget with one row per note. onDataSetChanged loads the widget's saved
 * sort order, category filter and theme, then runs NoteListRenderer's query against the open
 * ContactDatabase. getCount and getViewAt read the count and each row straight from that database
 * object by position, rather than from a list held here. Each row shows the note title in the
 * theme's background and text color, colors its left strip by the note's category, and carries a
 * click fill-in with the row id and ACT 1.
 */
package com.talvevo.vcorganizer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

class NoteWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private int appWidgetId;

    // Settings
    int sortBy = 12;
    boolean showAll = true;
    String categoryFilter = "";
    int themeIndex = 0;
    static int maxItems = 100000;

    //Database related
    ContactDatabase database;

    public NoteWidgetFactory(Context context, Intent intent) {
        Logger.log("StackRemoteViewsFactoryNote Constructor");
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    private void executeDisplayQuery() {
        try {
            Logger.log("WidgetNoteService ExecuteDisplayQuery");
            // Failures are only logged, so getCount and getViewAt still read whatever state
            // database holds.
            NoteListRenderer.executeDisplayQuery(database, sortBy, null, categoryFilter);
        } catch (Exception e) {
            Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
        }
    }

    @Override
    public int getCount() {
        // Return number of items on this app widget
        if (Logger.isEnabled()) Logger.log("StackRemoteViewsFactoryNote getCount:" + database.getCount());
        // Rebuilds the widget's outer views through WidgetNotesProvider on every count request,
        // then returns the database row count.
        WidgetNotesProvider.buildWidgetViews(context, appWidgetId);
        return database.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        long entryId = -1;
        String itemName = "";

        try {
            // If moving or reading fails, entryId stays -1 and the title stays empty, and a row is
            // still returned.
            database.moveToPosition(position);
            entryId = database.getLong("_id");
            itemName = database.getString("title");
        } catch (Exception e) {
            Logger.log("getViewAt get db value error:" + e.getMessage());
        }

        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_note_row);
        // Background drawable and text color both come from the theme loaded in onDataSetChanged.
        row.setInt(R.id.widget_row_container, "setBackgroundResource", com.talvevo.vcorganizer.ThemeStyles.getTheme(themeIndex).backgroundDrawable);
        row.setInt(R.id.widget_row_line1, "setTextColor", com.talvevo.vcorganizer.ThemeStyles.getTheme(themeIndex).textColor);

        RemoteViews row_holder = new RemoteViews(context.getPackageName(), R.layout.widget_row_holder);
        row_holder.removeAllViews(R.id.row_container);
        row_holder.addView(R.id.row_container, row);

        row.setTextViewText(R.id.widget_row_line1, itemName);

        // Set edit row
        try {
            // ACT 1 with the note's row id; the fill-in merges into the host collection's template
            // intent.
            Intent fillInIntent = new Intent(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_EDIT");
            fillInIntent.putExtra("ROWID", entryId);
            fillInIntent.putExtra("ACT", 1);
            row_holder.setInt(R.id.widget_row_ll_center, "setBackgroundResource", R.drawable.select_tran);
            row_holder.setOnClickFillInIntent(R.id.widget_row_ll_center, fillInIntent);
        } catch (Exception e) {
            Logger.log("Set setOnClickPendingIntent Error:" + e.getMessage());
        }


        try {
            // The strip color is the default color for the "notes" category name of this entry id;
            // errors are logged and leave the strip uncolored.
            row.setInt(R.id.widget_row_ll_left, "setBackgroundColor", CategoryColors.getDefaultColorByName(
                    CategoryColors.getItemCategoryName(context, "notes", entryId)));
            row.setViewVisibility(R.id.widget_row_ll_left_0, View.GONE);
        } catch (Exception e) {
            Logger.log("category color setBackgroundResource  Error:" + e.getMessage());
        }
        return row_holder;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        Logger.log("StackRemoteViewsFactoryNote onCreate");
        try {
            database = new ContactDatabase(context);
            database.open();
        } catch (Exception e) {
            Logger.log("StackRemoteViewsFactoryNote onCreate Error:" + e.getMessage());
        }
    }

    @Override
    public void onDataSetChanged() {
        Logger.log("StackRemoteViewsFactoryNote onDataSetChanged");
        // load config
        WidgetConfig widgetConfig = new WidgetConfig();
        // The config fields loaded here drive both the query below and the theme used by
        // getViewAt.
        widgetConfig.loadConfig(context, appWidgetId);
        sortBy = widgetConfig.getSortBy();
        categoryFilter = widgetConfig.getFilter(true);
        themeIndex = widgetConfig.getTheme();

        Logger.log("mAppWidgetId:" + appWidgetId);
        Logger.log("currentSortBy:" + sortBy);
        Logger.log("strCatFilter:" + categoryFilter);
        Logger.log("themeIndex:" + themeIndex);

        executeDisplayQuery();
    }

    @Override
    public void onDestroy() {
        Logger.log("StackRemoteViewsFactoryNote onDestroy");
        try {
            // The null check and reset make a repeated call skip the close, and any exception is
            // swallowed.
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
        }
    }

}
