/*
 * Feeds a collection app widget with one row per entry for the date held in currentDate. The
 * constructor reads the widget id and an optional date from the launching intent, and onCreate
 * opens the task database. A reload step then reads the widget's saved config and the showTask
 * setting and fills the items list through CalendarEventHelper. getCount and getViewAt serve from
 * that list; getViewAt builds each row through buildEventRow and attaches a click fill-in intent
 * whose ACT value depends on the item type. Tablet screens reload in getCount and other screens in
 * onDataSetChanged, and onDestroy releases the shared database handle.
 */
package com.talvevo.vcorganizer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

class EventWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;

    //Database related
    TaskDatabase database;
    /**
     * Holds -1 only until the constructor runs, which sets it to the intent extra or to
     * INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int appWidgetId = -1;

    // Settings
    static int maxItems = 100000;
    String categoryFilter = "";
    /**
     * Compared against 8 in buildEventRow to choose between a category color strip and the plain
     * left marker; getViewAt passes it in, and the reload never changes it.
     */
    int themeIndex = AppUtils.getSdkVersion();
    boolean showTasks = true;

    /**
     * Shared by every instance. buildEventRow sets inSampleSize to 2 before each decode, so icons
     * load at half their width and height.
     */
    static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * reloadItems replaces the whole list, getCount and getViewAt index into it, and onDestroy
     * empties it.
     */
    ArrayList<EventWrapper> items = new ArrayList<>();
    /**
     * Set from the DATE extra in the constructor, then overwritten with the configured calendar on
     * every reload.
     */
    Calendar currentDate;

    public EventWidgetFactory(Context context, Intent intent) {
        Logger.log("StackRemoteViewsFactoryEvent Constructor");
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        try {
            // If parsing the DATE extra throws for any reason, the catch falls back to the current
            // date and time.
            currentDate = AppUtils.parseDate2(intent.getStringExtra("DATE"));
        } catch (Exception e) {
            currentDate = Calendar.getInstance();
            Logger.log("StackRemoteViewsFactoryEventToday Get Date Error:" + e.getMessage());
        }

    }

    /**
     * Builds one widget row for item under group key strGroup. The first line is the
     * recurrence-rule text, and the second line joins a time range with the attendees text. The
     * row also gets a left icon, right-side type and importance indicators, and either a category
     * color strip or a plain marker, depending on theme.
     */
    private RemoteViews buildEventRow(Context ctx, EventItem item, String strGroup, int theme) {

        String strTimeRange;
        String strTimeRange2;

        String itemColorName;

        SimpleDateFormat mPrintCurTimeFormat = new SimpleDateFormat(AppUtils.timeFormat);
        // These patterns add the day and month, and optionally a two-digit year, to the time for
        // entries whose endpoints fall outside the group.
        final String strPrintMonTimeFormat = (AppUtils.timeFormat + " " + AppUtils.dayMonthFormat);
        final String strPrintYearTimeFormat = (AppUtils.timeFormat + " " + AppUtils.dayMonthFormat + " yy");
        SimpleDateFormat mPrintMonTimeFormat;
        SimpleDateFormat mPrintYearTimeFormat;

        mPrintMonTimeFormat = new SimpleDateFormat(strPrintMonTimeFormat);
        mPrintYearTimeFormat = new SimpleDateFormat(strPrintYearTimeFormat);


        String strItem1 = item.getRecurrenceRule();
        String strItem2 = item.getAttendees();
        String strStart = item.getStartDateTime();
        String strEnd = item.getEndDateTime();

        // All-day entries and item types 1 and 2 keep the second line without a time range
        if (item.getAllDayText().compareTo("True") == 0
                || item.getItemType() == 1 || item.getItemType() == 2) {
            strTimeRange = "";
            strTimeRange2 = strItem2;
        } else {

            // When the first eight characters of both start and end equal the group key, only the
            // two times are shown. Otherwise each endpoint also gets its day and month.
            if (strGroup.compareTo(strStart.substring(0, 8)) == 0
                    && strGroup.compareTo(strEnd.substring(0, 8)) == 0) {
                strTimeRange = mPrintCurTimeFormat.format(AppUtils.parseDateKey(strStart).getTime())
                        + " - " + mPrintCurTimeFormat.format(AppUtils.parseDateKey(strEnd).getTime());
            } else if (strGroup.compareTo(strStart.substring(0, 8)) == 0
                    && strGroup.compareTo(strEnd.substring(0, 8)) == 0) {
                strTimeRange = "";
            } else {
                Calendar cd1, cd2;

                cd1 = AppUtils.parseDateKey(strStart);
                // Each endpoint is formatted separately. When its first four characters match the
                // group key's, it gets the day-month pattern; a different prefix adds the
                // two-digit year.
                if (strGroup.substring(0, 4).compareTo(strStart.substring(0, 4)) == 0) {
                    strTimeRange = mPrintMonTimeFormat.format(cd1.getTime());
                } else {
                    strTimeRange = mPrintYearTimeFormat.format(cd1.getTime());
                }

                cd2 = AppUtils.parseDateKey(strEnd);
                if (strGroup.substring(0, 4).compareTo(strEnd.substring(0, 4)) == 0) {
                    strTimeRange += " - " + mPrintMonTimeFormat.format(cd2.getTime());
                } else {
                    strTimeRange += " - " + mPrintYearTimeFormat.format(cd2.getTime());
                }
            }

            // Example: range "A - B" with attendees "X" gives "A - B, X". An empty range gives
            // just "X", and missing attendees leave the range alone.
            if (!AppUtils.isNullOrEmpty(strItem2)) {
                if (strTimeRange.length() == 0) {
                    strTimeRange2 = strItem2;
                } else {
                    strTimeRange2 = strTimeRange + ", " + strItem2;
                }
            } else {
                strTimeRange2 = strTimeRange;
            }
        }

        RemoteViews row = new RemoteViews(ctx.getPackageName(), R.layout.widget_event_row);
        row.setInt(R.id.widget_event_row_container, "setBackgroundResource", R.drawable.custom_bar_text_alpha_bg);

        try {
            // The icon index is resolved through IconManager. Any decode error is caught and
            // logged, so the row is still built without the icon.
            if (!AppUtils.isNullOrEmpty(item.icon)) {
                decodeOptions.inSampleSize = 2;
                row.setImageViewBitmap(R.id.widget_event_row_item_icon, BitmapFactory.decodeResource(ctx.getResources(), IconManager.iconIdForIndex(item.icon),
                        decodeOptions));
                row.setViewVisibility(R.id.widget_event_row_item_icon, View.VISIBLE);
            } else {
                row.setViewVisibility(R.id.widget_event_row_item_icon, View.GONE);
            }
        } catch (Exception e) {
            Logger.log("Draw Icon Error:" + e.getMessage());
        }


        try {
            // Row Right Images
            switch (item.getItemType()) {
                case 0: {

                    try {
                        row.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);

                        // A negative cachedTime picks the indicator by sortOrder: 1 shows eventr,
                        // 2 shows evente, and any other value shows the plain event image.
                        // Otherwise the plain event view is shown with the android16 drawable.
                        if (item.cachedTime < 0) {
                            if (item.sortOrder == 1)
                                row.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.VISIBLE);
                            else if (item.sortOrder == 2)
                                row.setViewVisibility(R.id.widget_event_row_item_image_evente, View.VISIBLE);
                            else
                                row.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);
                        } else {
                            row.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);
                            row.setImageViewResource(R.id.widget_event_row_item_image_event, R.drawable.android16);
                        }

                        row.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);

                        // Importance 1 hides the whole importance panel. 2 shows the high marker,
                        // and any other value shows the low marker, hiding the other one in each
                        // case.
                        if (item.getImportance() == 1) {
                            row.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
                        } else {
                            row.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);
                            if (item.getImportance() == 2) {
                                row.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);
                                row.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);
                            } else {
                                row.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);
                                row.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("setImageViewResource  Error:" + e.getMessage());
                    }

                }
                break;
                case 1: {

                    boolean isOverDue = false;
                    try {
                        // Overdue is a string comparison between the first eight characters of the
                        // start and today's date key, so both need one fixed-width ordering. If
                        // the check throws, the task counts as not overdue.
                        String todayDate = AppUtils.formatDateKey(Calendar.getInstance());
                        if (item.getStartDateTime().substring(0, 8).compareTo(todayDate) < 0) {
                            isOverDue = true;
                        }
                    } catch (Exception e) {
                        Logger.log("Check Overdue Error:" + e.getMessage());
                    }

                    try {
                        row.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);

                        row.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);

                        // A completed task shows taskc either way. An incomplete task shows tasko
                        // when overdue; otherwise it shows taskr for sortOrder 1 and the plain
                        // task image for anything else.
                        if (isOverDue) {
                            if (item.isComplete())
                                row.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
                            else
                                row.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.VISIBLE);
                        } else {
                            if (item.isComplete())
                                row.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
                            else if (item.sortOrder == 1)
                                row.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.VISIBLE);
                            else
                                row.setViewVisibility(R.id.widget_event_row_item_image_task, View.VISIBLE);
                        }

                        if (item.getImportance() == 1) {
                            row.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
                        } else {
                            row.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);
                            if (item.getImportance() == 2) {
                                row.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);
                                row.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);
                            } else {
                                row.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);
                                row.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("setImageViewResource  Error:" + e.getMessage());
                    }

                }
                break;
                case 2:
                    try {
                        // Type 2 reuses the blank image slot for its indicator and hides the
                        // importance panel entirely.
                        row.setViewVisibility(R.id.widget_event_row_item_image_blank, View.VISIBLE);

                        row.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);

                        row.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);

                        row.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        row.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);

                        row.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);


                        // busyStatus 101 picks the celebration image, 100 the birthday image, and
                        // any other value the contacts image.
                        if (item.getBusyStatus() == 101)
                            row.setImageViewResource(R.id.widget_event_row_item_image_blank, R.drawable.celebration16);
                        else if (item.getBusyStatus() == 100)
                            row.setImageViewResource(R.id.widget_event_row_item_image_blank, R.drawable.birthday16);
                        else
                            row.setImageViewResource(R.id.widget_event_row_item_image_blank, R.drawable.contacts16);


                    } catch (Exception e) {
                        Logger.log("setImageViewResource  Error:" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log("FetchRecord Set Row Edit setOnClickPendingIntent Error:" + e.getMessage());
        }

        try {
            // Themes 8 and above color the left strip by category and hide the plain marker; lower
            // themes hide the strip and show the marker.
            if (theme >= 8) {
                // Starts from item.position and is replaced by the category's default color only
                // when cachedTime is negative. The int cast keeps the low 32 bits, which
                // setBackgroundColor reads as the color.
                long nGroupNo = item.position;
                if (item.cachedTime < 0) {
                    itemColorName = CategoryColors.getItemCategoryNameByType(ctx, item.getItemType(), item.getEntryId());
                    nGroupNo = CategoryColors.getDefaultColorByName(itemColorName);
                }

                row.setInt(R.id.widget_event_row_ll_left, "setBackgroundColor", (int) nGroupNo);
                row.setViewVisibility(R.id.widget_event_row_ll_left_0, View.GONE);
            } else {
                row.setViewVisibility(R.id.widget_event_row_ll_left, View.GONE);
                row.setViewVisibility(R.id.widget_event_row_ll_left_0, View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log("category color setBackgroundResource  Error:" + e.getMessage());
        }

        row.setTextViewText(R.id.widget_event_row_line1, strItem1);
        // An empty second line is hidden rather than left blank, so the row shows a single line.
        if (AppUtils.isNullOrEmpty(strTimeRange2)) {
            row.setViewVisibility(R.id.widget_event_row_line2, View.GONE);
        } else {
            row.setTextViewText(R.id.widget_event_row_line2, strTimeRange2);
        }

        return row;

    }

    /**
     * Reads the widget's event config to set currentDate and categoryFilter, reads the showTask
     * setting, then requeries. It relies on onCreate having opened database.
     */
    private void reloadDataSet() {
        Logger.log("#################  reloadDataSet");

        //Events
        EventWidgetConfig eventConfig = new EventWidgetConfig();
        eventConfig.loadEventConfig(context, appWidgetId);

        // Settings
        currentDate = eventConfig.getCurrentCalendar();
        categoryFilter = eventConfig.getFilterBy(true);

        Logger.log("mAppWidgetId:" + appWidgetId);
        Logger.log("currentCalendar:" + AppUtils.formatDateKey(currentDate));
        Logger.log("strCatFilter:" + categoryFilter);

        // load setting
        try {
            // Boolean.parseBoolean ignores case, so the default "True" parses as true. Any
            // exception, including one from a database that failed to open, leaves tasks shown.
            showTasks = Boolean.parseBoolean(database.getSetting("showTask", "", "True"));
        } catch (Exception e) {
            showTasks = true;
        }

        reloadItems();
    }

    private void reloadItems() {
        // Replaces the list rather than appending, so a reload never keeps stale rows.
        items = CalendarEventHelper.executeDisplayQuery(database, currentDate, categoryFilter, showTasks);
    }

    @Override
    public int getCount() {
        Logger.log("StackRemoteViewsFactoryEvent getCount");
        // This check and the one in onDataSetChanged are complementary, so exactly one of the two
        // methods reloads on any screen.
        if (AppUtils.isTabletScreen(context)) {
            reloadDataSet();
        }

        if (Logger.isEnabled()) Logger.log("StackRemoteViewsFactoryEvent  eBuffer.size():" + items.size());
        return (items.size());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; hasStableIds reports it unstable.
        return (position);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // The row_holder built here is replaced by buildEventRow's result. row_holder2 is the
        // outer holder, emptied so it contains only the row added below.
        RemoteViews row_holder = new RemoteViews(context.getPackageName(), R.layout.widget_event_row);
        RemoteViews row_holder2 = new RemoteViews(context.getPackageName(), R.layout.widget_row_holder);
        row_holder2.removeAllViews(R.id.row_container);

        // entry
        if (position >= items.size()) {
            Logger.log("Invalid Position");
            return row_holder2;
        }

        EventItem entry = items.get(position).getItem();

        Logger.log("getViewAt position:" + position);
        Logger.log("Processing Item:" + entry.getRecurrenceRule()
                + " / " + items.get(position).getBody());

        String strGroup = items.get(position).getGroupKey();

        row_holder = buildEventRow(context, entry, strGroup, themeIndex);
        if (row_holder != null) {
            row_holder2.addView(R.id.row_container, row_holder);
        }

        // setOnClickFillInIntent only fills in the template pending intent of the host collection.
        // ROWID always carries the item's entry id.
        Intent fillInIntent = new Intent(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
        fillInIntent.putExtra("ROWID", entry.getEntryId());

        // Post action
        switch (entry.getItemType()) {
            case 0:
                fillInIntent.putExtra("calendar_id", items.get(position).getEntryId());
                fillInIntent.putExtra("startMillis", items.get(position).getLastModified());
                fillInIntent.putExtra("endMillis", items.get(position).getVersion());
                fillInIntent.putExtra("ORGDATE", items.get(position).getBody());
                fillInIntent.putExtra("ACT", 2);
                break;
            case 1:
                fillInIntent.putExtra("ACT", 3);
                break;
            case 2:
                fillInIntent.putExtra("ACT", 4);
                break;
        }

        row_holder2.setOnClickFillInIntent(R.id.widget_event_row_container, fillInIntent);
        return row_holder2;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change whenever the list is reloaded.
        return false;
    }

    @Override
    public void onCreate() {
        Logger.log("StackRemoteViewsFactoryEvent onCreate");

        try {
            // A failure here is only logged, leaving database unset or unopened for the later
            // reloads.
            database = new TaskDatabase(context);
            database.open();
        } catch (Exception e) {
            Logger.log("StackRemoteViewsFactoryEvent onCreate Error:" + e.getMessage());
        }
    }

    @Override
    public void onDataSetChanged() {
        Logger.log("StackRemoteViewsFactoryEvent onDataSetChanged");
        if (!AppUtils.isTabletScreen(context)) {
            reloadDataSet();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("StackRemoteViewsFactoryEvent onDestroy");
        try {
            // Clears the list and closes the database. Nulling the field makes a repeated call
            // skip the close, and any exception is swallowed.
            items.clear();
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
        }
    }

}
