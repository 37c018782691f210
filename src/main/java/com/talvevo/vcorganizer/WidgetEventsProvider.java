/*
 * Drives a home-screen app widget that shows an agenda of events, tasks and contacts as a day
 * list, a month grid with items in each cell, or, from API 11 on, a collection layout with an
 * optional day popup. Buttons, group headers, grid cells and rows built here carry PendingIntent
 * broadcasts back to this provider; onReceive passes them to handleIntent, which matches the
 * action suffix, writes the changed settings through EventWidgetConfig and redraws. Redraws go
 * through refreshWidget or refreshWidgetData, which pick fetchRecordCalendar, fetchRecord or
 * fetchRecordTab by SDK level and stored mode. Each fetch rebuilds the RemoteViews from the
 * per-widget config and the TaskDatabase. Static fields hold the last intent and context seen by
 * onReceive and the week-start choice that the month grid helpers share.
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
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.BitmapLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * Besides the broadcast callbacks, package code can call refreshAllWidgets, refreshWidget,
 * updateWidgetText and updateWidgetDate, and any code can call retryLastAction. The update methods
 * store their change and then call refreshWidget, which uses the same fetch methods as the
 * broadcasts.
 */
public class WidgetEventsProvider extends AppWidgetProvider {
    /**
     * Incremented once per run of fetchRecord and fetchRecordCalendar; the API 11+ path does not
     * change it.
     */
    static int fetchCount;
    static int defaultMode = 4;
    static int maxQueryMs = 200000;
    static int shortQueryMs = 20000;
    /**
     * Intent stored by the latest onReceive and replayed by retryLastAction; it stays null until
     * the first broadcast arrives.
     */
    private static Intent lastIntent;
    /**
     * Context from the latest onReceive call. Every click intent built in this class uses it as
     * the component context, and isCalendarModeAvailable opens its database with it.
     */
    private static Context appContext;
    /**
     * Week start used by dayOfWeekIndex, getGridStart and addWeekdayTitles. It is loaded from the
     * sundayfirst setting near the start of each fetchRecordCalendar run, so those helpers must
     * run after that load; before the first run it holds the Java default false.
     */
    private static boolean sundayFirst;
    /**
     * Nearly opaque red, used only for the day numbers of Sundays in normal cells of the shown
     * month.
     */
    static int sundayColor = Color.argb(250, 250, 50, 50);

    /**
     * Adds a single day cell to the month calendar grid.
     * Adds the day number in a colored title row, an optional week number and the items
     * of that day; once the per-day limit is reached a "..." row is added.
     *
     * @param context Android context
     * @param parentView cell RemoteViews to fill
     * @param data stored event list (pre-sorted by date)
     * @param showFillerDays true for days of the shown month; false renders the day grayed
     * @param iterDate current date being rendered in the loop
     * @param scanIndex current position in the event data list
     * @param isEndOfRow when true, shows the week number
     * @param isToday when true, renders the cell with the selected-day title style
     * @param selectedDay unused
     * @return next position to continue scanning event data from
     */
    private static int addDayCell(
            Context context,
            RemoteViews parentView,
            ArrayList<EventWrapper> data,
            boolean showFillerDays,
            Calendar iterDate,
            int scanIndex,
            boolean isEndOfRow,
            boolean isToday,
            int selectedDay) {
        // The scan below relies on data being ordered by group key, whose first eight characters
        // are compared with this cell's day key. The caller threads scanIndex from one cell to the
        // next, so the month is walked front to back in a single pass rather than searched per
        // cell.
        final int totalItems = data.size();
        // Row limits per cell. The tablet check further down chooses one; the limit counts drawn
        // item rows, and the ellipsis row comes on top of it.
        final int MAX_VISIBLE_EVENTS_PHONE = 5;
        final int MAX_VISIBLE_EVENTS_TABLET = 10;
        // Plain day-of-month number for the title, for example "7" for the seventh; no zero
        // padding.
        final String dayLabel = Integer.toString(iterDate.get(Calendar.DATE));

        // Render day number row
        final int sdkVersion = AppUtils.getSdkVersion();
        // Three title styles: the gray layout with gray text for days outside the shown month, the
        // selected layout for the widget's current date, and otherwise the plain layout with red
        // text on Sundays and white text on other days. Days outside the month never get the
        // selected style, even when they match the current date.
        RemoteViews dayNumberView;
        if (!showFillerDays) {
            dayNumberView = new RemoteViews(context.getPackageName(), R.layout.widget_cell_title_gray);
            WidgetHelper.setTextColor(dayNumberView, R.id.txt_title, Color.GRAY);
        } else if (isToday) {
            dayNumberView = new RemoteViews(context.getPackageName(), R.layout.widget_cell_title_selected);
        } else {
            dayNumberView = new RemoteViews(context.getPackageName(), R.layout.widget_cell_title);
            if (iterDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                WidgetHelper.setTextColor(dayNumberView, R.id.txt_title, sundayColor);
            } else {
                WidgetHelper.setTextColor(dayNumberView, R.id.txt_title, Color.WHITE);
            }
        }
        dayNumberView.setTextViewText(R.id.txt_title, dayLabel);

        // Callers pass true for the leftmost cell of each grid row, so every row shows its week
        // number once. WEEK_OF_YEAR is computed by the Calendar's own week rules from its locale,
        // not from the sundayFirst flag.
        if (isEndOfRow) {
            final int weekNum = iterDate.get(Calendar.WEEK_OF_YEAR);
            dayNumberView.setTextViewText(R.id.txt_weekofyear, "" + weekNum);
            dayNumberView.setViewVisibility(R.id.txt_weekofyear, View.VISIBLE);
        } else {
            dayNumberView.setViewVisibility(R.id.txt_weekofyear, View.GONE);
        }
        // The title is added first so it sits above the item rows inside the cell.
        WidgetHelper.addChildView(parentView, R.id.widget_cell, dayNumberView);

        // Render event items for this day
        final String dayKey = AppUtils.formatDateKey(iterDate);
        final boolean isTablet = AppUtils.isTabletScreen(context);
        final int maxEvents = isTablet ? MAX_VISIBLE_EVENTS_TABLET : MAX_VISIBLE_EVENTS_PHONE;
        // Counts down once per drawn item; reaching zero triggers the ellipsis row and ends the
        // cell.
        int eventsRemaining = maxEvents;

        // Worked case: items on days A, B, B, C, scanIndex 0 and a cell for day B. Item 0 is
        // earlier and skipped, items 1 and 2 are drawn, item 3 is later so the method returns 3,
        // and the next cell (day C) starts scanning there.
        for (; scanIndex < totalItems; scanIndex++) {
            final String itemDay = data.get(scanIndex).getGroupKey().substring(0, 8);
            // Items on earlier days are passed over; they belong to cells already drawn or to days
            // before the grid, and skipping them keeps an unsorted stray from blocking the scan.
            if (itemDay.compareTo(dayKey) < 0) continue;
            // A later day ends this cell without consuming that item, so the next call sees it
            // again as its first candidate.
            if (itemDay.compareTo(dayKey) != 0) return scanIndex;
            // Decremented before drawing, so the item that uses up the limit is still drawn and
            // the check after it adds the ellipsis.
            eventsRemaining--;

            final EventItem item = data.get(scanIndex).getItem();
            RemoteViews eventRow = new RemoteViews(context.getPackageName(), R.layout.widget_cell_item);
            eventRow.setTextViewText(R.id.txt_title, item.getSubject());

            // Items on days of the shown month get white text and, on API 8 and later, a strip
            // colored by the category resolved from item type and entry id; tablets also get a
            // 15-unit title size there. Below API 8 the strip is hidden.
            if (showFillerDays) {
                if (sdkVersion >= 8) {
                    eventRow.setInt(R.id.widget_item_cate, "setBackgroundColor",
                            CategoryColors.getDefaultColorByName(CategoryColors.getItemCategoryNameByType(context, item.getItemType(), item.getEntryId())));
                    if (isTablet) {
                        eventRow.setFloat(R.id.txt_title, "setTextSize", 15f);
                    }
                } else {
                    eventRow.setViewVisibility(R.id.widget_item_cate, View.GONE);
                }
                WidgetHelper.setTextColor(eventRow, R.id.txt_title, Color.WHITE);
            } else {
                // Days outside the shown month keep every item gray: gray text and one fixed strip
                // color from resolveColorName instead of the item's category color.
                if (sdkVersion >= 8) {
                    WidgetHelper.setTextColor(eventRow, R.id.txt_title, Color.GRAY);
                    eventRow.setInt(R.id.widget_item_cate, "setBackgroundColor",
                            CategoryColors.resolveColorName(""));
                } else {
                    eventRow.setViewVisibility(R.id.widget_item_cate, View.GONE);
                }
            }
            WidgetHelper.addChildView(parentView, R.id.widget_cell, eventRow);

            // With the phone limit of 5, the fifth item of the day brings eventsRemaining to 0; it
            // is drawn, an ellipsis row follows and the method returns. The returned index still
            // points at that fifth item, and the next cell skips it and any further items of this
            // day as earlier days.
            if (eventsRemaining <= 0) {
                // Add "..." placeholder when max visible events reached
                RemoteViews ellipsisRow = new RemoteViews(context.getPackageName(), R.layout.widget_cell_item);
                ellipsisRow.setTextViewText(R.id.txt_title, "...");
                if (sdkVersion >= 8) {
                    ellipsisRow.setInt(R.id.widget_item_cate, "setBackgroundColor",
                            CategoryColors.resolveColorName(""));
                } else {
                    ellipsisRow.setViewVisibility(R.id.widget_item_cate, View.GONE);
                }
                WidgetHelper.addChildView(parentView, R.id.widget_cell, ellipsisRow);
                return scanIndex;
            }
        }

        // Reached when the list runs out; the returned value equals the list size, so every later
        // cell draws only its title.
        return scanIndex;
    }

    /**
     * Builds a single event row for the agenda list view.
     * Renders the event/task/contact icon, time, title, and optional importance indicator.
     * Applies category color to the left color block and wires the click handler
     * to the appropriate edit screen (event/task/contact).
     *
     * @param context Android context
     * @param item item to render
     * @param dayKey date key of the group the row belongs to
     * @param sdkVersion Android SDK version
     * @param appWidgetId widget instance ID for click pending intent routing
     * @return configured RemoteViews for this event row
     */
    private static RemoteViews buildEventRow(
            Context context,
            EventItem item,
            String dayKey,
            int sdkVersion,
            int appWidgetId) {
        // Three formatters: plain time for items that start and end on the row's day, time plus
        // day and month for items that cross days, and the same with a two-digit year appended for
        // an end whose first four key characters differ from the row's day key.
        final SimpleDateFormat timeFormatter =
                new SimpleDateFormat(AppUtils.timeFormat);
        final String multiDayTimePattern = AppUtils.timeFormat + " " + AppUtils.dayMonthFormat;
        final String overnightTimePattern = AppUtils.timeFormat + " " + AppUtils.dayMonthFormat + " yy";
        final SimpleDateFormat multiDayFormatter = new SimpleDateFormat(multiDayTimePattern);
        final SimpleDateFormat overnightFormatter = new SimpleDateFormat(overnightTimePattern);

        final String rowTitle = item.getSubject();
        final String rowAttendees = item.getAttendees();
        final String rowStartDate = item.getStartDateTime();
        final String rowEndDate = item.getEndDateTime();
        final String rowAllDay = item.getAllDayText();

        Logger.log("EventTitle :" + rowTitle);
        String displayTime = "";
        // All-day items (text exactly "True") and item types 1 and 2 get no time text. For other
        // items, when both the start and the end fall on the row's day key only the two times are
        // shown, for example a start and end time joined by " - ".
        if (rowAllDay.compareTo("True") == 0 || item.getItemType() == 1 || item.getItemType() == 2) {
            displayTime = "";
        } else if (dayKey.compareTo(rowStartDate.substring(0, 8)) == 0
                && dayKey.compareTo(rowEndDate.substring(0, 8)) == 0) {
            Logger.log("MY-WIDGET Time 1");
            displayTime = timeFormatter.format(AppUtils.parseDateKey(rowStartDate).getTime())
                    + " - " + timeFormatter.format(AppUtils.parseDateKey(rowEndDate).getTime());
        } else if (dayKey.compareTo(rowStartDate.substring(0, 8)) == 0
                && dayKey.compareTo(rowEndDate.substring(0, 8)) == 0) {
            displayTime = "";
        } else {
            // Reached when the item starts or ends on another day than the row's. Each end gets
            // the year-bearing pattern only when its first four key characters differ from
            // dayKey's, so an item that crosses into a different key prefix shows the suffix on
            // that end alone.
            Logger.log("MY-WIDGET Time 2");
            Calendar startCal = AppUtils.parseDateKey(rowStartDate);
            final String startLabel = dayKey.substring(0, 4).compareTo(rowStartDate.substring(0, 4)) == 0
                    ? multiDayFormatter.format(startCal.getTime())
                    : overnightFormatter.format(startCal.getTime());
            Calendar endCal = AppUtils.parseDateKey(rowEndDate);
            final String endLabel = dayKey.substring(0, 4).compareTo(rowEndDate.substring(0, 4)) == 0
                    ? multiDayFormatter.format(endCal.getTime())
                    : overnightFormatter.format(endCal.getTime());
            displayTime = startLabel + " - " + endLabel;
        }

        // Combines time and attendees: both present gives the time, a comma and the attendees;
        // attendees alone gives just them; no attendees gives the time text, which may be empty
        // and then hides the second line.
        final String subtitle = !AppUtils.isNullOrEmpty(rowAttendees)
                ? ((displayTime.length() == 0) ? rowAttendees
                : displayTime + ", " + rowAttendees)
                : displayTime;

        // The row layout holds every icon variant for all item types; each case below hides the
        // ones that do not apply and shows one.
        RemoteViews eventRow = new RemoteViews(context.getPackageName(), R.layout.widget_event_row);
        eventRow.setViewVisibility(R.id.row_line, View.GONE);

        // A failure inside the icon block is logged by its own catch, so the click intent for that
        // row is still wired; the outer catch only covers failures while building the click
        // intent.
        try {
            // Set row icon based on item type
            switch (item.getItemType()) {
                case 0: // calendar item (event)
                    try {
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
                        // Event icon by sortOrder: 1 selects the eventr variant, 2 the evente
                        // variant, any other value the plain event icon.
                        if (item.sortOrder == 1) {
                            eventRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.VISIBLE);
                        } else if (item.sortOrder == 2) {
                            eventRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.VISIBLE);
                        } else {
                            eventRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);
                        }
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
                        // Importance 1 hides the importance block; 2 shows the high marker; any
                        // other value shows the low marker.
                        if (item.getImportance() == 1) {
                            eventRow.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
                        } else {
                            eventRow.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);
                            if (item.getImportance() == 2) {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);
                            } else {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);
                            }
                        }
                    } catch (Exception eIcon) {
                        Logger.log("setImageViewResource  Error:" + eIcon.getMessage());
                    }
                    //send an intent to click handler
                    Intent intentClick = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
                    intentClick.putExtra("ROWID", item.getEntryId());
                    intentClick.putExtra("ORGDATE", item.getOriginalDate());
                    intentClick.putExtra("calendar_id", item.folderRowId);
                    intentClick.putExtra("startMillis", item.startTime);
                    intentClick.putExtra("endMillis", item.endTime);
                    intentClick.putExtra("ACT", 2);
                    intentClick.putExtra("appWidgetId", appWidgetId);
                    Logger.log("clickintent  eBuff.calendar_id:" + item.folderRowId);
                    PendingIntent pendingIntClick = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick, 0);
                    // Center and left areas share one PendingIntent, so a tap on the text or the
                    // color strip opens the same item.
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_center, pendingIntClick);
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_left, pendingIntClick);
                    break;
                case 1: // task items
                    // A task counts as overdue when the first eight characters of its start key
                    // sort below today's key; if that check throws, the failure is logged and the
                    // task is treated as not overdue.
                    boolean isOverdue = false;
                    try {
                        if (item.getStartDateTime().substring(0, 8).compareTo(
                                AppUtils.formatDateKey(Calendar.getInstance())) < 0) {
                            isOverdue = true;
                        }
                    } catch (Exception eOverdue) {
                        Logger.log("Check Overdue Error:" + eOverdue.getMessage());
                    }
                    try {
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
                        // Completed tasks show the complete icon whether overdue or not, open
                        // overdue tasks show the overdue icon, and other open tasks show the taskr
                        // variant for sortOrder 1 and the plain task icon otherwise.
                        if (isOverdue) {
                            if (item.isComplete()) {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
                            } else {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.VISIBLE);
                            }
                        } else if (item.isComplete()) {
                            eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
                        } else {
                            if (item.sortOrder == 1) {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.VISIBLE);
                            } else {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.VISIBLE);
                            }
                        }
                        // Same importance rule as for events: 1 hides the block, 2 shows high,
                        // anything else shows low.
                        if (item.getImportance() == 1) {
                            eventRow.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
                        } else {
                            eventRow.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);
                            if (item.getImportance() == 2) {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);
                            } else {
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);
                                eventRow.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);
                            }
                        }
                    } catch (Exception eIcon) {
                        Logger.log("setImageViewResource  Error:" + eIcon.getMessage());
                    }
                    //send an intent to click handler
                    Intent intentClick2 = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
                    intentClick2.putExtra("ROWID", item.getEntryId());
                    intentClick2.putExtra("ACT", 3);
                    intentClick2.putExtra("appWidgetId", appWidgetId);
                    PendingIntent pendingIntClick2 = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick2, 0);
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_center, pendingIntClick2);
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_left, pendingIntClick2);
                    break;
                case 2: // contact item
                    try {
                        // Contacts show only the contact icon and never an importance marker.
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.VISIBLE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
                        eventRow.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
                    } catch (Exception eIcon) {
                        Logger.log("setImageViewResource  Error:" + eIcon.getMessage());
                    }
                    //send an intent to click handler
                    Intent intentClick3 = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
                    intentClick3.putExtra("ROWID", item.getEntryId());
                    intentClick3.putExtra("ACT", 4);
                    intentClick3.putExtra("appWidgetId", appWidgetId);

                    PendingIntent pendingIntClick3 = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick3, 0);
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_center, pendingIntClick3);
                    eventRow.setOnClickPendingIntent(R.id.widget_event_row_ll_left, pendingIntClick3);
                    break;
                // Unknown item types keep every icon view as the layout defines it and get no
                // click handler.
                default:
                    // no-op for unrecognized item types
                    break;
            }
        } catch (Exception eClick) {
            Logger.log("FetchRecord Set Row Edit setOnClickPendingIntent Error:" + eClick.getMessage());
        }

        // Category color block on API 8+, plain block otherwise
        try {
            // API 8 and later color the left block by the item's category and hide the plain
            // block; older versions hide the colored block and show the plain one. Failures are
            // logged and the row is still returned.
            if (sdkVersion >= 8) {
                eventRow.setInt(R.id.widget_event_row_ll_left, "setBackgroundColor",
                        CategoryColors.getDefaultColorByName(CategoryColors.getItemCategoryNameByType(context, item.getItemType(), item.getEntryId())));
                eventRow.setViewVisibility(R.id.widget_event_row_ll_left_0, View.GONE);
            } else {
                eventRow.setViewVisibility(R.id.widget_event_row_ll_left, View.GONE);
                eventRow.setViewVisibility(R.id.widget_event_row_ll_left_0, View.VISIBLE);
            }
        } catch (Exception eColor) {
            Logger.log("category color setBackgroundResource  Error:" + eColor.getMessage());
        }

        // Line one is always the subject; line two is hidden when the subtitle is empty so the row
        // collapses to one line.
        eventRow.setTextViewText(R.id.widget_event_row_line1, rowTitle);
        if (AppUtils.isNullOrEmpty(subtitle)) {
            eventRow.setViewVisibility(R.id.widget_event_row_line2, View.GONE);
        } else {
            eventRow.setTextViewText(R.id.widget_event_row_line2, subtitle);
        }

        return eventRow;
    }

    /**
     * Returns the first cell of the six-week month grid: the month's first day moved back to the
     * first column of its week. When the first already sits in column 1 a whole previous week is
     * shown instead, matching the full leading row that fetchRecordCalendar draws. Example with
     * Monday first: a month starting on a Wednesday has index 3, so daysBack is -2 and the grid
     * opens on the Monday before; a month starting on a Monday has index 1 and goes back 7 days.
     */
    private static String getGridStart(Calendar referenceDate) {
        final Calendar monthFirst = new GregorianCalendar(
                referenceDate.get(Calendar.YEAR),
                referenceDate.get(Calendar.MONTH),
                1);
        final int weekdayIndex = dayOfWeekIndex(monthFirst);
        final int daysBack = weekdayIndex == 1 ? -7 : -(weekdayIndex - 1);
        monthFirst.add(Calendar.DATE, daysBack);
        return AppUtils.formatDateTimeNoSeconds(monthFirst);
    }

    /**
     * Replays the intent stored by the last onReceive through handleIntent with the stored
     * context. Before any broadcast both are null and the call ends in an exception that the catch
     * logs.
     */
    public static void retryLastAction() {
        // Re-processes the last stored intent
        try {
            handleIntent(appContext, lastIntent);
        } catch (Exception e) {
            Logger.log("executeLastAction Error:" + e.getMessage());
        }
    }

    /**
     * Rebuilds every placed instance of this provider, then clears AppUtils.isDirty; with no
     * placed widgets the loop is empty and the flag is still cleared.
     */
    static void refreshAllWidgets(Context context) {
        Logger.log("RefreshAllWidgets(Event) widgetId");
        final ComponentName provider = new ComponentName(context, WidgetEventsProvider.class);
        final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            refreshWidget(context, appWidgetId);
        }
        AppUtils.isDirty = false;
    }

    /**
     * Full refresh: rebuilds the views and, on API 11 and later, also tells the list adapter to
     * reload its data.
     */
    static void refreshWidget(Context context, int appWidgetId) {
        refreshWidgetData(context, appWidgetId, true);
    }

    /**
     * Mode 1 below Honeycomb gives the month grid, any other mode below Honeycomb the day list,
     * and every mode from Honeycomb on the collection layout, where fetchRecordTab reads the mode
     * again. refreshScrollData only reaches fetchRecordTab; the two older paths always redraw
     * every row.
     */
    static void refreshWidgetData(Context context, int appWidgetId, boolean refreshScrollData) {
        Logger.log("RefreshWidget appWidgetId/refreshData:" + appWidgetId + "/" + refreshScrollData);

        final EventWidgetConfig config = new EventWidgetConfig();
        config.loadEventConfig(context, appWidgetId);
        final int isCalendarMode = config.getMode();
        Logger.log("RefreshWidget isCalendarMode:" + isCalendarMode);

        if (isCalendarMode == 1 && AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            fetchRecordCalendar(context, appWidgetId);
        } else {
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                fetchRecordTab(context, appWidgetId, refreshScrollData);
            } else {
                fetchRecord(context, appWidgetId);
            }
        }
    }

    /**
     * The config is loaded first to read the current sequence number; the text is stored in the
     * third position of saveEventConfig together with that number plus one, then the widget gets a
     * full refresh.
     */
    static void updateWidgetText(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String widgetText) {
        final EventWidgetConfig config = new EventWidgetConfig();
        config.loadEventConfig(context, appWidgetId);
        EventWidgetConfig.saveEventConfig(context, appWidgetId, widgetText, null, null, -1, config.getSeq() + 1, null);

        WidgetEventsProvider.refreshWidget(context, appWidgetId);
    }

    /**
     * Stores the new date with the sequence number plus one, leaving the other positions null or
     * -1, then does a full refresh so the widget redraws around that date.
     */
    static void updateWidgetDate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Calendar newDate) {
        Log.d("MY-WIDGET", "WidgetEventsProvider updateAppWidget appWidgetId=" + appWidgetId);

        final EventWidgetConfig config = new EventWidgetConfig();
        config.loadEventConfig(context, appWidgetId);
        EventWidgetConfig.saveEventConfig(context, appWidgetId, null, newDate, null, -1, config.getSeq() + 1, null);

        WidgetEventsProvider.refreshWidget(context, appWidgetId);
    }

    /**
     * Central event intent dispatcher. Routes all widget actions:
     * CLICK_OPEN_CALENDAR, CLICK_GOTO_DATE, CLICK_NEXT_DATE, CLICK_PREV_DATE,
     * CLICK_TODAY, CLICK_GOTO, CLICK_GOTO_LIST, CLICK_REFRESH, CLICK_SHOWHIDE,
     * CLICK_THEME, CLICK_CATEGORY, CLICK_CREATE_EVENT, CLICK_CREATE_TASK,
     * CLICK_EDIT, CLICK_POPUP_BACK.
     */
    public static void handleIntent(Context providerContext, Intent intent) {
        // The id is read under AppWidgetManager.EXTRA_APPWIDGET_ID, whose key is the same
        // "appWidgetId" string every click intent in this class writes; an intent without it
        // yields id 0.
        int appWidgetId;
        try {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        } catch (Exception eParse3) {
            Logger.log("myReceiveTab cannot Get WidgetID");
            appWidgetId = -1;
        }
        Calendar.getInstance();

        // All branches work from this one snapshot of the stored config. Actions that change state
        // write back through saveEventConfig and redraw; those that bump the sequence save the
        // snapshot value plus one.
        final EventWidgetConfig config = new EventWidgetConfig();
        config.loadEventConfig(providerContext, appWidgetId);
        Calendar currentCalendar = config.getCurrentCalendar();
        String tempWidgetcategory = config.getFilterBy(true);
        boolean bShowButton = AppUtils.parseBoolean(config.getShowButtons());
        int isCalendarMode = config.getMode();
        int seqNo = config.getSeq();

        if (Logger.isEnabled()) {
            Logger.log("WidgetEventsProvider myReceive:" + appWidgetId);
            Logger.log("WidgetEventsProvider intent.getAction():" + intent.getAction());
            Logger.log("WidgetEventsProvider bShowButton:" + bShowButton);
            Logger.log("WidgetEventsProvider currentCalendar:" + AppUtils.formatDateKey(currentCalendar));
        }
        // Each action is the package name, ".WidgetEventsProvider." and a suffix, so system widget
        // broadcasts and other apps' actions match no branch. The branches are separate ifs, but
        // the suffixes differ, so at most one runs. An intent without an action throws here;
        // onReceive and retryLastAction catch and log it.
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_CATEGORY")) {
            // Opens the category picker for this widget with the current filter string and mode 1;
            // nothing is saved or redrawn here.
            final long intentModifyId = appWidgetId;
            try {
                AppUtils.openSelectCategory(providerContext, intentModifyId, tempWidgetcategory, 1);
            } catch (Exception unused) {
                Logger.log("onReceive EditCategory Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_SHOWHIDE")) {
            // Flips the stored show-buttons text between "True" and "False". Only the toolbar
            // changes, so refreshWidgetData gets false and, on API 11 and later, the list adapter
            // is not asked to reload.
            try {
                if (bShowButton) {
                    EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, null,
                            "False", -1, -1, null);
                } else {
                    EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, null,
                            "True", -1, -1, null);
                }
                refreshWidgetData(providerContext, appWidgetId, false);
            } catch (Exception unused) {
                Logger.log("onReceive EditCategory Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_CREATE_TASK")) {
            try {
                // Opens the create screen only when AppUtils.showPasswordPrompt returns true. The
                // due date comes from the DATE extra when present; an empty extra or a parse
                // failure falls back to the widget's current date.
                if (AppUtils.showPasswordPrompt(providerContext, 1)) {
                    Calendar taskDueDate;
                    try {
                        final String dueDateKey = intent.getStringExtra("DATE");
                        if (!AppUtils.isNullOrEmpty(dueDateKey)) {
                            taskDueDate = AppUtils.parseDate2(dueDateKey);
                        } else {
                            taskDueDate = currentCalendar;
                        }
                    } catch (Exception ignored) {
                        taskDueDate = currentCalendar;
                    }
                    final long intentModifyId = appWidgetId;
                    AppUtils.openCreateTask(providerContext, intentModifyId, taskDueDate, tempWidgetcategory);
                }
            } catch (Exception unused) {
                Logger.log("onReceive OpenCreateTask Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_OPEN_CALENDAR")) {
            try {
                // The currentCalendar extra holds the group key written by fetchRecord's day
                // headers; it is passed on unparsed together with the filter.
                if (AppUtils.showPasswordPrompt(providerContext, 1)) {
                    final String dateKey = intent.getStringExtra("currentCalendar");
                    AppUtils.openCalendar(providerContext, appWidgetId, dateKey, tempWidgetcategory);
                }
            } catch (Exception unused) {
                Logger.log("onReceive OpenCreateTask Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_EDIT")) {
            try {
                // ACT values come from buildEventRow: 2 opens the event editor with the calendar
                // id, millis and original date, 3 the task editor, 4 the contact editor. Other
                // values, including the -1 default for a missing extra, open nothing.
                if (AppUtils.showPasswordPrompt(providerContext, 1)) {
                    long intentRowId = intent.getLongExtra("ROWID", -1L);
                    int intentAct = intent.getIntExtra("ACT", -1);
                    if (intentAct == 2) {
                        long intentCalendarId = intent.getLongExtra("calendar_id", -1L);
                        long intentStart = intent.getLongExtra("startMillis", -1L);
                        long intentEnd = intent.getLongExtra("endMillis", -1L);
                        String intentOrgDate = intent.getStringExtra("ORGDATE");
                        Logger.log("myReceive org_date:" + intentOrgDate);
                        Logger.log("myReceive calendar_id:" + intentCalendarId);
                        Logger.log("myReceive startMillis:" + intentStart);
                        final long intentModifyId = appWidgetId;
                        AppUtils.openEditEvent(providerContext, intentRowId, intentModifyId,
                                intentOrgDate, intentCalendarId, intentStart, intentEnd);
                    }
                    if (intentAct == 3) {
                        final long intentModifyId = appWidgetId;
                        AppUtils.openEditTask(providerContext, intentRowId, intentModifyId);
                    }
                    if (intentAct == 4) {
                        final long intentModifyId = appWidgetId;
                        AppUtils.openEditContactWidget(providerContext, intentRowId, intentModifyId);
                    }
                }
            } catch (Exception unused) {
                Logger.log("onReceive OpenEditPage Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_CREATE_EVENT")) {
            try {
                // Same gate and date fallback as CLICK_CREATE_TASK, but opens the create-event
                // screen.
                if (AppUtils.showPasswordPrompt(providerContext, 1)) {
                    Calendar eventDueDate;
                    try {
                        final String dueDateKey = intent.getStringExtra("DATE");
                        if (!AppUtils.isNullOrEmpty(dueDateKey)) {
                            eventDueDate = AppUtils.parseDate2(dueDateKey);
                        } else {
                            eventDueDate = currentCalendar;
                        }
                    } catch (Exception ignored) {
                        eventDueDate = currentCalendar;
                    }
                    final long intentModifyId = appWidgetId;
                    AppUtils.openCreateEventWidget(providerContext, intentModifyId, eventDueDate, tempWidgetcategory);
                }
            } catch (Exception unused) {
                Logger.log("onReceive OpenCreateTask Error:" + unused.getMessage());
            }
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_GOTO")) {
            // Opens the date dialog for this widget; the chosen date is stored elsewhere, so no
            // redraw happens here.
            AppUtils.openWidgetDateDialog(providerContext, appWidgetId, currentCalendar);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_GOTO_LIST")) {
            try {
                // Sent by day cells of the month grid. Below API 11 the mode flips between 1 and
                // 0, so a tap in the grid shows that day as a list and back; from API 11 on the
                // mode stays and the popup flag is saved as "True", which fetchRecordTab shows
                // when the mode is above 0. A DATE that fails to parse falls back to now and skips
                // the mode flip.
                currentCalendar = AppUtils.parseDate2(intent.getStringExtra("DATE"));
                if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    if (isCalendarMode != 1) {
                        isCalendarMode = 1;
                    } else {
                        isCalendarMode = 0;
                    }
                }
            } catch (Exception e2) {
                Logger.log("Convert Calendar Error:" + e2.getMessage());
                currentCalendar = Calendar.getInstance();
            }

            Logger.log("CLICK_GOTO_LIST is clicked");
            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, isCalendarMode, -1, "True");

            refreshWidget(providerContext, appWidgetId);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_POPUP_BACK")) {
            Logger
                    .log("CLICK_POPUP_BACK is clicked");
            // Clears the popup flag and keeps the stored date; the sequence number is not bumped.
            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, -1, -1, "False");

            refreshWidget(providerContext, appWidgetId);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_GOTO_DATE")) {
            try {
                // Sent by the grayed cells before and after the shown month. Saving mode 1 with
                // the tapped date moves the month grid to that adjacent month; a bad DATE falls
                // back to now.
                currentCalendar = AppUtils.parseDate2(intent.getStringExtra("DATE"));
            } catch (Exception e2) {
                Logger.log("Convert Calendar Error:" + e2.getMessage());
                currentCalendar = Calendar.getInstance();
            }

            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, 1, seqNo + 1, null);

            refreshWidget(providerContext, appWidgetId);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_TODAY")) {
            Logger.log("Goto Today");

            // Jumps to the current moment and bumps the sequence; the mode is left as stored.
            currentCalendar = Calendar.getInstance();
            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, -1, seqNo + 1, null);

            refreshWidget(providerContext, appWidgetId);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_REFRESH")) {
            // Mode switch. Below API 11 mode toggles between 1 and 0 and the popup flag is left
            // alone. From API 11 it steps 0, 1, 2, 0 through (mode + 1) % 3 while
            // isCalendarModeAvailable is true and is forced to 0 otherwise; landing on 0 also
            // stores popup "False" so no popup stays open in the list mode.
            String popupShow = null;
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                // below API 11: toggle between calendar and list
                if (isCalendarMode == 1) {
                    isCalendarMode = 0;
                    popupShow = null;
                } else {
                    isCalendarMode = 1;
                    popupShow = null;
                }
            } else {
                // API 11+: cycle through the three modes
                isCalendarMode = isCalendarModeAvailable() ? ((isCalendarMode + 1) % 3) : 0;
                if (isCalendarMode != 0) {
                    popupShow = null;
                } else {
                    popupShow = "False";
                }
            }

            Logger.log("CLICK_REFRESH Saving isCalendarMode::" + isCalendarMode);
            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, null, null, isCalendarMode, seqNo + 1, popupShow);

            refreshWidgetData(providerContext, appWidgetId, true);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_THEME")) {
            // Cycles the theme index with wrap-around: with three themes, 0 goes to 1, 1 to 2 and
            // 2 back to 0.
            int themeIndex = config.getTheme();
            themeIndex++;
            if (themeIndex >= ThemeStyles.getThemeCount()) {
                themeIndex = 0;
            }

            Logger.log("CLICK_REFRESH Saving theme::" + themeIndex);
            // The popup flag is saved as "False", so a theme change also closes an open popup.
            EventWidgetConfig.saveEventConfigWithTheme(providerContext, appWidgetId, null, null, null, isCalendarMode, seqNo + 1, "False", themeIndex);

            refreshWidgetData(providerContext, appWidgetId, true);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_PREV_DATE")) {
            // Step size depends on mode: 1 moves a month, 2 a week of 7 days (API 11 and later
            // only), any other mode one day. Calendar.add rolls over month and year ends, so a day
            // back from the first of a month lands on the last day of the month before. The
            // config's calendar is changed in place and then saved.
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                // below API 11: day or month
                if (isCalendarMode != 1) {
                    currentCalendar.add(Calendar.DATE, -1);
                } else {
                    currentCalendar.add(Calendar.MONTH, -1);
                }
            } else {
                // API 11+: day, week, or month
                if (isCalendarMode != 1) {
                    if (isCalendarMode == 2) {
                        currentCalendar.add(Calendar.DATE, -7);
                    } else {
                        currentCalendar.add(Calendar.DATE, -1);
                    }
                } else {
                    currentCalendar.add(Calendar.MONTH, -1);
                }
            }

            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, -1, seqNo + 1, null);

            refreshWidgetData(providerContext, appWidgetId, true);
        }
        if (intent.getAction().equals(
                AppUtils.getPackageNameCached(providerContext)
                        + ".WidgetEventsProvider.CLICK_NEXT_DATE")) {
            // Mirror of CLICK_PREV_DATE with forward steps of a month, a week or a day.
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                // below API 11: day or month
                if (isCalendarMode != 1) {
                    currentCalendar.add(Calendar.DATE, 1);
                } else {
                    currentCalendar.add(Calendar.MONTH, 1);
                }
            } else {
                // API 11+: day, week, or month
                if (isCalendarMode != 1) {
                    if (isCalendarMode == 2) {
                        currentCalendar.add(Calendar.DATE, 7);
                    } else {
                        currentCalendar.add(Calendar.DATE, 1);
                    }
                } else {
                    currentCalendar.add(Calendar.MONTH, 1);
                }
            }

            EventWidgetConfig.saveEventConfig(providerContext, appWidgetId, null, currentCalendar, null, -1, seqNo + 1, null);

            refreshWidgetData(providerContext, appWidgetId, true);
        }
    }
    /**
     * Adds the 7-column weekday header row (Sun-Sat or Mon-Sun depending on sundayFirst setting).
     *
     * @param context Android context
     * @param target parent RemoteViews
     * @param sdkVersion unused
     */
    private static void addWeekdayTitles(
            Context context,
            RemoteViews target,
            int sdkVersion) {
        // Each of the seven columns is a title cell wrapping a title row with white text, so the
        // header lines up with the day cells below it.
        final RemoteViews headerRow = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row_title);
        String dayName = "";
        // Column order follows sundayFirst, the same flag dayOfWeekIndex uses, so headers and day
        // columns agree.
        for (int i = 0; i < 7; i++) {
            if (sundayFirst) {
                switch (i) {
                    case 0: dayName = context.getString(R.string.sun); break;
                    case 1: dayName = context.getString(R.string.mon); break;
                    case 2: dayName = context.getString(R.string.tue); break;
                    case 3: dayName = context.getString(R.string.wed); break;
                    case 4: dayName = context.getString(R.string.thu); break;
                    case 5: dayName = context.getString(R.string.fri); break;
                    case 6: dayName = context.getString(R.string.sat); break;
                    default: break;
                }
            } else {
                switch (i) {
                    case 0: dayName = context.getString(R.string.mon); break;
                    case 1: dayName = context.getString(R.string.tue); break;
                    case 2: dayName = context.getString(R.string.wed); break;
                    case 3: dayName = context.getString(R.string.thu); break;
                    case 4: dayName = context.getString(R.string.fri); break;
                    case 5: dayName = context.getString(R.string.sat); break;
                    case 6: dayName = context.getString(R.string.sun); break;
                    default: break;
                }
            }

            final RemoteViews titleCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_title);
            final RemoteViews titleRow = new RemoteViews(context.getPackageName(), R.layout.widget_cell_title);
            titleRow.setTextViewText(R.id.txt_title, dayName);
            WidgetHelper.setTextColor(titleRow, R.id.txt_title, Color.WHITE);
            WidgetHelper.addChildView(titleCell, R.id.widget_cell, titleRow);
            WidgetHelper.addChildView(headerRow, R.id.widget_row, titleCell);
        }
        // The header is added to the container before any week row, so it must be called before
        // the grid rows are added.
        WidgetHelper.addChildView(target, R.id.widget_event_container, headerRow);
    }

    /**
     * Grid end is 42 days, six rows of seven, after the grid start, which is one day past the last
     * cell. The start string is parsed back into a Calendar, so both helpers must use matching
     * string formats.
     */
    private static String getGridEnd(Calendar referenceDate) {
        final Calendar gridStart = AppUtils.parseDateKey(getGridStart(referenceDate));
        gridStart.add(Calendar.DATE, 42);
        return AppUtils.formatDateTimeNoSeconds(gridStart);
    }

    /**
     * List-mode fetch below API 11: day group headers followed by the event,
     * task and contact rows, at most 25 rows.
     */
    static void fetchRecord(Context context, int appWidgetId) {
        // Returns without drawing while AppUtils.isFirstRun is set; the views stay as last pushed.
        if (AppUtils.isFirstRun) {
            Logger.log("WidgetEventsProvider FetchRecord, Skip as sync in progress");
            return;
        }
        final EventWidgetConfig config = new EventWidgetConfig();

        config.loadEventConfig(context, appWidgetId);
        Calendar currentCalendar = config.getCurrentCalendar();
        String tempWidgetcategory = config.getFilterBy(true);
        boolean bShowButton = AppUtils.parseBoolean(config.getShowButtons());

        ArrayList<EventWrapper> data = new ArrayList<EventWrapper>();
        final int sdkVersion = AppUtils.getSdkVersion();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.events_widget);

        // The container is cleared only above API 4, and the same guard wraps every addChildView
        // below, so on API 4 and older the list rows are never added.
        if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
            WidgetHelper.removeAllViews(rv, R.id.widget_event_container);
        // Progress shows and both mode containers hide until the final push at the end of this
        // method.
        rv.setViewVisibility(R.id.widget_progress_ll, View.VISIBLE);
        rv.setViewVisibility(R.id.widget_calendar_mode, View.GONE);
        rv.setViewVisibility(R.id.widget_list_mode, View.GONE);

        //send an intent to click handler
        Intent intentClick0 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick0.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_PREV_DATE");
        intentClick0.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick0 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick0, 0);
        rv
                .setOnClickPendingIntent(R.id.widget_event_prev_date_ll, pendingIntClick0);

        //send an intent to click handler
        Intent intentClick2 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_NEXT_DATE");
        intentClick2.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick2 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick2, 0);
        rv
                .setOnClickPendingIntent(R.id.widget_event_next_date_ll, pendingIntClick2);

        //send an intent to click handler
        Intent intentClick3 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO");
        intentClick3.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick3 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick3, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_title_ll, pendingIntClick3);

        fetchCount++;
        Log.d("MY-WIDGET", "COMM.getYYYYMMDDFromCalendar(currentCalendar):" + AppUtils.formatDateKey(currentCalendar));

        //send an intent to click handler
        Intent intentClickCate = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCate.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CATEGORY");
        intentClickCate.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClickCate = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCate, 0);
        rv.setOnClickPendingIntent(R.id.widget_category_ll, pendingIntClickCate);

        //send an intent to click handler
        Intent intentClickCrE = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCrE.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_EVENT");
        intentClickCrE.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntentItem5 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCrE, 0);
        rv.setOnClickPendingIntent(R.id.widget_new_event_ll, pendingIntentItem5);

        //send an intent to click handler
        Intent intentClickCrT = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCrT.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_TASK");
        intentClickCrT.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntentItem6 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCrT, 0);
        rv.setOnClickPendingIntent(R.id.widget_new_task_ll, pendingIntentItem6);

        //send an intent to click handler
        Intent intentClickRef = new Intent(appContext, WidgetEventsProvider.class);
        intentClickRef.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_REFRESH");
        intentClickRef.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntClickRef = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickRef, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_refresh_ll, pendingIntClickRef);

        //send an intent to click handler
        Intent intentClickToday = new Intent(appContext, WidgetEventsProvider.class);
        intentClickToday.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_TODAY");
        intentClickToday.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntClickToday = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickToday, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_today_ll, pendingIntClickToday);

        //send an intent to click handler
        Intent intentClickShowHide = new Intent(appContext, WidgetEventsProvider.class);
        intentClickShowHide.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_SHOWHIDE");
        intentClickShowHide.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntentClickShowHide = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickShowHide, 0);
        rv.setOnClickPendingIntent(R.id.widget_showhide_ll, pendingIntentClickShowHide);

        // Shows the filter label when the filter has a category or list part; the text and
        // visibility are set again below from the stored filter description.
        if (FilterStorage.hasCateFilter(tempWidgetcategory) || FilterStorage.hasListFilter(tempWidgetcategory))
            rv.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
        else
            rv.setViewVisibility(R.id.widget_group_category, View.GONE);

        // Opened in the try and closed in the finally, so a failure while loading or drawing still
        // releases the database.
        TaskDatabase aHelper1 = null;
        try {
            new SimpleDateFormat(AppUtils.timeFormat);

            aHelper1 = new TaskDatabase(context);
            aHelper1.open();

            // Items are loaded only above API 4; older versions get an empty list and just the
            // header.
            if (sdkVersion > 4) {
                // Determine list of calendar items and tasks that match both category and specified date range
                FilterCriteria criteria = new FilterCriteria();
                if (!AppUtils.isNullOrEmpty(tempWidgetcategory)) {
                    CalendarCache.buildEventFilter(aHelper1, criteria, tempWidgetcategory);
                }

                // With the cache on, items come from the cache and are cut down to the window from
                // the current date to seven days later by filterEventByDate. Without it,
                // loadDayEvents loads seven days for the category directly and the criteria filter
                // is applied afterwards when enabled.
                if (CalendarCache.isCacheOn(aHelper1)) {
                    ArrayList<EventWrapper> cachedItems = CalendarCache.getCalendarItems(context, currentCalendar, AppUtils.getShowTasks(aHelper1), -1, criteria);
                    Calendar endOfWeek = (Calendar) currentCalendar.clone();
                    endOfWeek.add(Calendar.DATE, 7);
                    data.clear();
                    CalendarCache.filterEventByDate(cachedItems, data, currentCalendar, endOfWeek);
                } else {
                    boolean showTasks = AppUtils.getShowTasks(aHelper1);
                    CalendarEventHelper.loadDayEvents(
                            context,
                            data,
                            currentCalendar,
                            7,
                            tempWidgetcategory,
                            showTasks,
                            -1);

                    if (criteria.filterEnabled)
                        data = CalendarCache.filterItems(data, criteria, AppUtils.getShowTasks(aHelper1));
                }

                // Order items based on SortBy option saved in settings.
                int sortBy = 13;
                try {
                    sortBy = Integer.parseInt(aHelper1.getSetting("SortBy", "events", Integer.toString(13)));
                } catch (Exception unused) {
                }
                if (sortBy == 3) {
                    try {
                        ArrayList<EventWrapper> sortedList = new ArrayList<EventWrapper>();
                        for (int ix = 0; ix < data.size(); ix++) {
                            sortedList.add(data.get(ix));
                        }
                        Collections.sort(sortedList, new ItemComparator());
                        data = sortedList;
                    } catch (Exception unused) {
                    }
                }

                // Reset only after both the load and the filter have used the criteria.
                criteria.reset();
            }

            // With buttons shown, the category and new-event buttons appear and the new-task
            // button only when tasks are enabled; with buttons hidden all three are gone.
            if (bShowButton) {
                rv.setViewVisibility(R.id.widget_category_ll, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_new_event_ll, View.VISIBLE);
                if (AppUtils.getShowTasks(aHelper1))
                    rv.setViewVisibility(R.id.widget_new_task_ll, View.VISIBLE);
                else
                    rv.setViewVisibility(R.id.widget_new_task_ll, View.GONE);

            } else {
                rv.setViewVisibility(R.id.widget_category_ll, View.GONE);
                rv.setViewVisibility(R.id.widget_new_event_ll, View.GONE);
                rv.setViewVisibility(R.id.widget_new_task_ll, View.GONE);

            }

            String todayDate = "";
            String yesterdayDate = "";
            String tomorrowDate = "";
            {
                // One Calendar yields three keys: today, then one day back for yesterday, then two
                // days forward for tomorrow.
                Calendar tempToday = Calendar.getInstance();
                todayDate = AppUtils.formatDateKey(tempToday);
                tempToday.add(Calendar.DATE, -1);
                yesterdayDate = AppUtils.formatDateKey(tempToday);
                tempToday.add(Calendar.DATE, 2);
                tomorrowDate = AppUtils.formatDateKey(tempToday);

            }
            final SimpleDateFormat dateFormatter = new SimpleDateFormat(AppUtils.longDateFormat);

            // The title shows the widget's current date in the long format, not the first day that
            // has items.
            rv.setTextViewText(R.id.widget_event_title, dateFormatter.format(currentCalendar.getTime()));
            String groupCategory = FilterStorage.getFilterDesc(aHelper1, tempWidgetcategory, AppUtils.getShowTasks(aHelper1));
            rv.setTextViewText(R.id.widget_group_category, groupCategory);
            if (AppUtils.isNullOrEmpty(groupCategory))
                rv.setViewVisibility(R.id.widget_group_category, View.GONE);
            else
                rv.setViewVisibility(R.id.widget_group_category, View.VISIBLE);

            // First push: header and toolbar with progress still visible, so the widget updates
            // before rows are built; the push after the loop replaces it.
            appWidgetManager.updateAppWidget(appWidgetId, rv);

            // loop through items
            final int itemCount = data.size();
            String lastDayStr = "";
            int STlastItem = -1;

            // Draws at most 25 items; day headers and separator lines do not count toward the
            // limit.
            for (int scraps = 0; ((scraps < itemCount) && scraps < 25); scraps++) {
                EventItem eBuff = data.get(scraps).getItem();
                eBuff.getStartDateTime().substring(0, 8);
                eBuff.getEndDateTime().substring(0, 8);

                if (scraps > 0)
                    lastDayStr = data.get(scraps - 1).getGroupKey();
                String thisDayStr = data.get(scraps).getGroupKey();

                // A header starts whenever the full group key changes; lastDayStr starts empty, so
                // the first item always opens one. The text is the long date of the key, prefixed
                // with the Today, Yesterday or Tomorrow string when the first eight characters
                // match, and today's header uses the highlight layout.
                if (lastDayStr.compareTo(thisDayStr) != 0) {
                    // Start new date
                    String lastDayPrint = "";
                    try {
                        Calendar lastDay3 = AppUtils.parseDate2(thisDayStr);
                        lastDayPrint = dateFormatter.format(lastDay3.getTime());
                    } catch (Exception eDateConvert) {
                    }
                    try {
                        String mDateString = "";
                        boolean day1Found = false;
                        String checkDayStr = thisDayStr.substring(0, 8);
                        if (checkDayStr.compareTo(todayDate) == 0) {
                            mDateString = context.getString(R.string.group_today);
                            day1Found = true;
                        } else if (checkDayStr.compareTo(yesterdayDate) == 0) {
                            mDateString = context.getString(R.string.yesterday);
                        } else if (checkDayStr.compareTo(tomorrowDate) == 0) {
                            mDateString = context.getString(R.string.tomorrow);
                        } else
                            mDateString = "";

                        if (AppUtils.isNullOrEmpty(mDateString) == false)
                            lastDayPrint = mDateString + ", " + lastDayPrint;

                        RemoteViews rv2 = null;
                        if (day1Found) {
                            rv2 = new RemoteViews(context.getPackageName(), R.layout.widget_group_highlight);
                        } else
                            rv2 = new RemoteViews(context.getPackageName(), R.layout.widget_group);
                        rv2.setTextViewText(R.id.widget_group_title, lastDayPrint);

                        //send an intent to click handler
                        Intent intentClickCal = new Intent(appContext, WidgetEventsProvider.class);
                        // A tap on the header sends CLICK_OPEN_CALENDAR with this group key, which
                        // handleIntent passes to openCalendar unparsed.
                        intentClickCal.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_OPEN_CALENDAR");
                        intentClickCal.putExtra("appWidgetId", appWidgetId);
                        intentClickCal.putExtra("currentCalendar", data.get(scraps).getGroupKey());
                        AppUtils.parseDate2(thisDayStr);
                        PendingIntent pendingIntClickCal = PendingIntent.getBroadcast(context,
                                AppUtils.nextNotificationId(context), intentClickCal, 0);
                        rv2.setOnClickPendingIntent(R.id.widget_group_title_ll, pendingIntClickCal);

                        if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
                            WidgetHelper.addChildView(rv, R.id.widget_event_container, rv2);
                    } catch (Exception eCalendarE) {
                        Logger.log("Set Calendar Pending Error:" + eCalendarE.getMessage());
                    }
                    // Reset so the first row under a new header never gets a separator line above
                    // it.
                    STlastItem = -1;
                }

                // separator line between item types within a day
                if ((STlastItem != eBuff.getItemType()) && (STlastItem >= 0)) {
                    RemoteViews rv3 = new RemoteViews(context.getPackageName(), R.layout.widget_line);
                    if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
                        WidgetHelper.addChildView(rv, R.id.widget_event_container, rv3);
                }
                STlastItem = eBuff.getItemType();

                // The group key serves as the row's day key, which decides between the time-only
                // and day-and-month time text.
                RemoteViews r_row = buildEventRow(context, eBuff, thisDayStr, sdkVersion, appWidgetId);

                if (r_row != null)
                    if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
                        WidgetHelper.addChildView(rv, R.id.widget_event_container, r_row);
            }
            // Records in the database that this widget was drawn; reached only when the loop
            // finished without an exception.
            aHelper1.updateWidget("events", Integer.toString(appWidgetId), null, null, null, null);
        } catch (Exception eMonth) {
            // Any failure is logged and the final push below still runs, showing whatever rows
            // were added so far.
            Logger.log("WidgetEventsProvider FetchRecord Error:" + eMonth.getMessage());
        } finally {
            if (aHelper1 != null)
                aHelper1.closeAll();
        }
        // Final push: progress hidden, the widget_calendar_mode container shown and
        // widget_list_mode hidden for this list layout.
        if (rv != null) {
            rv.setViewVisibility(R.id.widget_progress_ll, View.GONE);
            rv.setViewVisibility(R.id.widget_calendar_mode, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_list_mode, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
    /**
     * API 11+ fetch: builds the collection-based widget, the optional day popup
     * with its picture, and wires the toolbar buttons.
     *
     * @param context Android context
     * @param appWidgetId widget instance ID
     * @param refreshData when true, calls notifyWidgetDataChanged to refresh ListView adapter
     */
    static void fetchRecordTab(Context context, int appWidgetId, boolean refreshData) {
        // Unlike the two older fetches, this path does not check AppUtils.isFirstRun and draws in
        // every case.
        Logger.log("FetchRecordTab appWidgetId:" + appWidgetId);
        final EventWidgetConfig eventWidgetConfig = new EventWidgetConfig();

        eventWidgetConfig.loadEventConfig(context, appWidgetId);
        Calendar currentCalendar = eventWidgetConfig.getCurrentCalendar();
        String tempWidgetcategory = eventWidgetConfig.getFilterBy(true);
        boolean bShowButton = AppUtils.parseBoolean(eventWidgetConfig.getShowButtons());
        boolean bShowPupup = AppUtils.parseBoolean(eventWidgetConfig.getShowPopup());
        Logger.log("FetchRecordTab: bShowButtons " + bShowButton);
        Logger.log("FetchRecordTab: bShowPupup " + bShowPupup);

        final AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);
        // Opened here and closed just before the final push; cache state decides which toolbar
        // buttons show.
        final TaskDatabase db = new TaskDatabase(context);
        db.open();
        boolean isCacheOn = CalendarCache.isCacheOn(db);

        int currentTheme = eventWidgetConfig.getTheme();
        // The stored sequence number goes to createEventsWidget along with the cache state;
        // navigation actions bump it before each redraw.
        final RemoteViews rv = WidgetHelper.createEventsWidget(context, appWidgetId, appWidgetManager, isCacheOn, eventWidgetConfig.getSeq());

        // Container background comes from the current theme's background color resource.
        rv.setInt(R.id.widget_event_container, "setBackgroundColor",
                context.getResources().getColor(ThemeStyles.getTheme(currentTheme).backgroundColor));

        // if popup is to be shown
        if (bShowPupup && (eventWidgetConfig.getMode() > 0)) {
            Logger.log("FetchRecordTab: bShowPupup shown");
            // show the popup frame
            rv.setViewVisibility(R.id.events_popup_frame, View.VISIBLE);

            final SimpleDateFormat dateFormatter = new SimpleDateFormat(AppUtils.longDateFormat);
            rv.setTextViewText(R.id.widget_popup_title, dateFormatter.format(currentCalendar.getTime()));

            // back button clicked
            Intent intentClick0 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick0.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_POPUP_BACK");
            intentClick0.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick0 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick0, 0);
            rv.setOnClickPendingIntent(R.id.widget_popup_back, pendingIntClick0);
            // if popup frame is clicked
            Intent intentClick1 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick1.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_POPUP_BACK");
            intentClick1.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick1 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick1, 0);
            rv.setOnClickPendingIntent(R.id.events_popup_frame, pendingIntClick1);

            // if create event clicked
            Intent intentClick2 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_EVENT");
            intentClick2.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntentItem5 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick2, 0);
            rv.setOnClickPendingIntent(R.id.widget_popup_addevent, pendingIntentItem5);

            // if create task clicked
            Intent intentClick3 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_TASK");
            intentClick3.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntentItem6 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick3, 0);
            rv.setOnClickPendingIntent(R.id.widget_popup_addtask, pendingIntentItem6);

            // hide create task button if user does not want to see tasks
            if (AppUtils.getShowTasks(db) == false) {
                rv.setViewVisibility(R.id.widget_popup_addtask, View.GONE);
            }
            // add the adapter for current list view
            WidgetHelper.setEventsTodayAdapter(context, appWidgetId, rv, R.id.events_lv_popup, isCacheOn, AppUtils.formatDateKey(currentCalendar));
            if (eventWidgetConfig.getMode() == 1) {
                // Only mode 1 looks for a picture; the other modes hide the image view.
                ArrayList<EventWrapper> data = CalendarEventHelper.executeDisplayQuery(db, currentCalendar, tempWidgetcategory, AppUtils.getShowTasks(db));
                try {
                    // find the picture of an item starting on the current date
                    String currentDate = AppUtils.formatDateKey(currentCalendar);
                    int limit;
                    String imagePath = null;
                    // The search stops at the first item whose day sorts before the current date,
                    // and passes over items whose day sorts after it. On an item of the current
                    // date it keeps any non-null picture path and stops only when that item also
                    // starts on the current date and a path has been found. So with two items of
                    // the day, the first with a picture but started earlier and the second started
                    // today without one, the first item's picture is shown.
                    for (limit = 0; !(data.size() <= limit); limit++) {
                        int date = currentDate.compareTo(data.get(limit).getGroupKey().substring(0, 8));
                        if (date < 0) {
                            continue;
                        }
                        if (date == 0) {
                            imagePath = data.get(limit).getItem().picturePath != null ?
                                    data.get(limit).getItem().picturePath : imagePath;
                            if (data.get(limit).getItem().getStartDateTime().substring(0, 8).compareTo(currentDate) != 0
                                    || imagePath == null)
                                continue;
                        }
                        break;
                    }
                    if (imagePath == null) {
                        rv.setViewVisibility(R.id.events_lv_popup_img, View.GONE);
                    } else {
                        rv.setViewVisibility(R.id.events_lv_popup_img, View.VISIBLE);
                        // The bitmap is decoded scaled to half the screen width in pixels; a
                        // decode failure is logged and leaves the image view as set before.
                        rv.setImageViewBitmap(R.id.events_lv_popup_img, BitmapLoader.decodeScaledBitmap(
                                "wedget_month_today",
                                imagePath,
                                (context.getResources().getDisplayMetrics().widthPixels) / 2,
                                null
                        ));
                    }
                } catch (Exception e)
                {
                    Logger.log("Draw widght Today Image Error: " + e.getMessage());
                }
            } else
            {
                rv.setViewVisibility(R.id.events_lv_popup_img, View.GONE);
            }
        } else
        {
            // just hide the popup frame
            rv.setViewVisibility(R.id.events_popup_frame, View.INVISIBLE);
        }

        try {
            // hide the progress view
            rv.setViewVisibility(R.id.widget_progress_ll, View.GONE);
            rv.setViewVisibility(R.id.widget_calendar_mode, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_list_mode, View.GONE);

            // define all the intents
            Intent intentClick0 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick0.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_PREV_DATE");
            intentClick0.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick0 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick0, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_prev, pendingIntClick0);

            Intent intentClick2 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_NEXT_DATE");
            intentClick2.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick2 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick2, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_next, pendingIntClick2);

            //send an intent to click handler
            Intent intentClick0_5 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick0_5.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_THEME");
            intentClick0_5.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick0_5 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick0_5, 0);
            rv
                    .setOnClickPendingIntent(R.id.widget_s_theme, pendingIntClick0_5);

            //send an intent to click handler
            Intent intentClick3 = new Intent(appContext, WidgetEventsProvider.class);
            intentClick3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO");
            intentClick3.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClick3 = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClick3, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_goto, pendingIntClick3);

            //send an intent to click handler
            Intent intentClickCate = new Intent(appContext, WidgetEventsProvider.class);
            intentClickCate.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CATEGORY");
            intentClickCate.putExtra("appWidgetId", appWidgetId);

            PendingIntent pendingIntClickCate = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClickCate, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_category, pendingIntClickCate);

            //send an intent to click handler
            Intent intentClickToday = new Intent(appContext, WidgetEventsProvider.class);
            intentClickToday.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_TODAY");
            intentClickToday.putExtra("appWidgetId", appWidgetId);
            PendingIntent pendingIntClickToday = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClickToday, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_today, pendingIntClickToday);


            // send intent to the mode switch button
            Intent intentClickSwitch = new Intent(appContext, WidgetEventsProvider.class);
            intentClickSwitch.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_REFRESH");
            intentClickSwitch.putExtra("appWidgetId", appWidgetId);
            PendingIntent pendingIntClickSwitch = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClickSwitch, 0);
            rv.setOnClickPendingIntent(R.id.widget_s_switch, pendingIntClickSwitch);

            //send an intent to click handler
            Intent intentClickShowHide = new Intent(appContext, WidgetEventsProvider.class);
            intentClickShowHide.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_SHOWHIDE");
            intentClickShowHide.putExtra("appWidgetId", appWidgetId);
            PendingIntent pendingIntentClickShowHide = PendingIntent.getBroadcast(context,
                    AppUtils.nextNotificationId(context), intentClickShowHide, 0);
            rv.setOnClickPendingIntent(R.id.widget_showhide_ll, pendingIntentClickShowHide);

            // show the filter text if specified
            String groupCategory = FilterStorage.getFilterDesc(db, tempWidgetcategory, AppUtils.getShowTasks(db));
            rv.setTextViewText(R.id.widget_group_category, groupCategory);
            if (!AppUtils.isNullOrEmpty(groupCategory))
                rv.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
            else
                rv.setViewVisibility(R.id.widget_group_category, View.GONE);

            // consider if cache is on
            if (isCacheOn) {
                if (eventWidgetConfig.getMode() == 1) {
                    rv.setViewVisibility(R.id.widget_s_prev, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_s_next, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.widget_s_prev, View.GONE);
                    rv.setViewVisibility(R.id.widget_s_next, View.GONE);
                }
                rv.setViewVisibility(R.id.widget_s_switch, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.widget_s_prev, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_s_next, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_s_switch, View.GONE);
            }
        } catch (Exception eMonth) {
            Logger.log("FetchRecordTab Set Intent Error:" + eMonth.getMessage());
        }
        try {
            // A failure recording the update is logged and does not stop the final push.
            db.updateWidget("events", Integer.toString(appWidgetId), null, null, null, null);

        } catch (Exception eUpdate) {
            Logger.log("FetchRecordTab UpdateWidget Error:" + eUpdate.getMessage());
        }

        // The database is closed before the push; the list data itself is loaded later by the
        // adapters.
        db.closeAll();
        // final update
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        // Only a full refresh reloads list data; the reload targets the popup list when the popup
        // is shown and the main list otherwise.
        if (refreshData) {
            Logger.log("Calling NotifyAppWidgetViewDataChanged");

            int updateContext = R.id.events_lv;
            if (bShowPupup && (eventWidgetConfig.getMode() > 0)) {
                updateContext = R.id.events_lv_popup;
            }
            // and force notify the listview to change data
            WidgetHelper.notifyWidgetDataChanged(context, appWidgetId, updateContext);
        }
    }

    /**
     * A negative getCacheMode means no remembered answer, so the cache setting is read from the
     * database through appContext; otherwise isCacheEnabled answers. CLICK_REFRESH uses the result
     * to decide whether modes above 0 can be cycled.
     */
    static boolean isCalendarModeAvailable() {
        if (CalendarCache.getCacheMode() < 0) {
            TaskDatabase db = new TaskDatabase(appContext);
            db.open();
            boolean isCacheOn = CalendarCache.isCacheOn(db);
            db.close();
            return isCacheOn;
        } else {
            return CalendarCache.isCacheEnabled();
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a grid column from 1 to 7. With sundayFirst the Calendar value
     * is used as is (Sunday 1, Saturday 7); otherwise Sunday becomes 7 and Monday 1, for example
     * Wednesday (4) gives column 3.
     */
    private static int dayOfWeekIndex(Calendar date) {
        final int calDayIndex = date.get(Calendar.DAY_OF_WEEK);
        if (sundayFirst)
            return calDayIndex;
        else if (calDayIndex == 1)
            return 7;
        return calDayIndex - 1;
    }
    /**
     * Month grid fetch below API 11.
     * Fills the widget with the days of the current month plus the surrounding days
     * of the previous and next month, each cell listing its items.
     *
     * @param context Android context
     * @param appWidgetId widget instance ID
     */
    static void fetchRecordCalendar(Context context, int appWidgetId) {
        // Check if sync in progress
        if (AppUtils.isFirstRun) {
            // Returns without drawing while AppUtils.isFirstRun is set, like fetchRecord.
            Logger.log("WidgetEventsProvider FetchRecordCalendar, Skip as sync in progress");
            return;
        }
        Logger.log("FetchRecordCalendar");
        final EventWidgetConfig eventWidgetConfig = new EventWidgetConfig();

        eventWidgetConfig.loadEventConfig(context, appWidgetId);
        Calendar currentCalendar = eventWidgetConfig.getCurrentCalendar();
        String tempWidgetcategory = eventWidgetConfig.getFilterBy(true);
        boolean bShowButton = AppUtils.parseBoolean(eventWidgetConfig.getShowButtons());

        ArrayList<EventWrapper> data = new ArrayList<EventWrapper>();
        final AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);
        // Starts a fresh layout, so nothing drawn by an earlier run carries over; the container is
        // cleared only above API 4, as in fetchRecord.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.events_widget);

        if (AppUtils.getSdkVersion() > Build.VERSION_CODES.DONUT)
            WidgetHelper.removeAllViews(rv, R.id.widget_event_container);
        rv.setViewVisibility(R.id.widget_progress_ll, View.VISIBLE);
        rv.setViewVisibility(R.id.widget_calendar_mode, View.GONE);
        rv.setViewVisibility(R.id.widget_list_mode, View.GONE);

        //send an intent to click handler
        Intent intentClick0 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick0.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_PREV_DATE");
        intentClick0.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick0 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick0, 0);
        rv
                .setOnClickPendingIntent(R.id.widget_event_prev_date_ll, pendingIntClick0);

        //send an intent to click handler
        Intent intentClick2 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick2.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_NEXT_DATE");
        intentClick2.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick2 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick2, 0);
        rv
                .setOnClickPendingIntent(R.id.widget_event_next_date_ll, pendingIntClick2);

        //send an intent to click handler
        Intent intentClick3 = new Intent(appContext, WidgetEventsProvider.class);
        intentClick3.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO");
        intentClick3.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClick3 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClick3, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_title_ll, pendingIntClick3);

        fetchCount++;
        Log.d("MY-WIDGET", "COMM.getYYYYMMDDFromCalendar(currentCalendar):" + AppUtils.formatDateKey(currentCalendar));

        //send an intent to click handler
        Intent intentClickCate = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCate.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CATEGORY");
        intentClickCate.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntClickCate = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCate, 0);
        rv.setOnClickPendingIntent(R.id.widget_category_ll, pendingIntClickCate);

        //send an intent to click handler
        Intent intentClickCrE = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCrE.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_EVENT");
        intentClickCrE.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntentItem5 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCrE, 0);
        rv.setOnClickPendingIntent(R.id.widget_new_event_ll, pendingIntentItem5);

        //send an intent to click handler
        Intent intentClickCrT = new Intent(appContext, WidgetEventsProvider.class);
        intentClickCrT.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_CREATE_TASK");
        intentClickCrT.putExtra("appWidgetId", appWidgetId);

        PendingIntent pendingIntentItem6 = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickCrT, 0);
        rv.setOnClickPendingIntent(R.id.widget_new_task_ll, pendingIntentItem6);

        //send an intent to click handler
        Intent intentClickRef = new Intent(appContext, WidgetEventsProvider.class);
        intentClickRef.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_REFRESH");
        intentClickRef.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntClickRef = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickRef, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_refresh_ll, pendingIntClickRef);

        //send an intent to click handler
        Intent intentClickToday = new Intent(appContext, WidgetEventsProvider.class);
        intentClickToday.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_TODAY");
        intentClickToday.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntClickToday = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickToday, 0);
        rv.setOnClickPendingIntent(R.id.widget_event_today_ll, pendingIntClickToday);

        //send an intent to click handler
        Intent intentClickShowHide = new Intent(appContext, WidgetEventsProvider.class);
        intentClickShowHide.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_SHOWHIDE");
        intentClickShowHide.putExtra("appWidgetId", appWidgetId);
        PendingIntent pendingIntentClickShowHide = PendingIntent.getBroadcast(context,
                AppUtils.nextNotificationId(context), intentClickShowHide, 0);
        rv.setOnClickPendingIntent(R.id.widget_showhide_ll, pendingIntentClickShowHide);

        if (FilterStorage.hasCateFilter(tempWidgetcategory) || FilterStorage.hasListFilter(tempWidgetcategory))
            rv.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
        else
            rv.setViewVisibility(R.id.widget_group_category, View.GONE);

        TaskDatabase db = null;
        try {
            db = new TaskDatabase(context);

            db.open();
            // The week start is loaded before getGridStart and dayOfWeekIndex run, since both
            // depend on it. Boolean.parseBoolean ignores case, so the default "True" gives Sunday
            // first; a failure keeps the value from the last run.
            try {
                sundayFirst = Boolean.parseBoolean(db.getSetting("sundayfirst", "events", "True"));
            } catch (Exception ignored) {
            }


            // Key of the widget's current date; the cell with this key gets the selected title
            // style.
            final String displayName = AppUtils.formatDateKey(currentCalendar);

            // Grid bounds cover 42 days and are used only for the uncached load below.
            String startDate = getGridStart(currentCalendar);
            String endDate = getGridEnd(currentCalendar);

            FilterCriteria criteria = new FilterCriteria();
            if (!AppUtils.isNullOrEmpty(tempWidgetcategory))
                CalendarCache.buildEventFilter(db, criteria, tempWidgetcategory);

            // With the cache on, items come from the cache for the current date; otherwise
            // getCalendarItems loads the whole grid range, and the criteria filter runs afterwards
            // when enabled.
            if (CalendarCache.isCacheOn(db)) {
                data = CalendarCache.getCalendarItems(context, currentCalendar, AppUtils.getShowTasks(db), -1, criteria);
            } else {
                Calendar gridStart = AppUtils.parseDateKey(startDate);
                Calendar gridEnd = AppUtils.parseDateKey(endDate);
                boolean showTasks = AppUtils.getShowTasks(db);
                CalendarEventHelper.getCalendarItems(
                        context,
                        data,
                        gridStart,
                        gridEnd,
                        showTasks,
                        -1,
                        -1,
                        -1);
                if (criteria.filterEnabled)
                    data = CalendarCache.filterItems(data, criteria, AppUtils.getShowTasks(db));
            }
            // Order items based on SortBy option saved in settings.
            int sortBy = 13;
            // Same SortBy rule as fetchRecord: only value 3 re-sorts, on a copy, with
            // ItemComparator.
            try {
                sortBy = Integer.parseInt(db.getSetting("SortBy", "events", Integer.toString(13)));
            } catch (Exception unused) {
            }
            if (sortBy == 3) {
                try {
                    ArrayList<EventWrapper> sortedList = new ArrayList<EventWrapper>();
                    for (int ix = 0; ix < data.size(); ix++) {
                        sortedList.add(data.get(ix));
                    }
                    Collections.sort(sortedList, new ItemComparator());
                    data = sortedList;
                } catch (Exception unused) {
                }
            }

            criteria.reset();

            // Toolbar buttons follow the stored show-buttons flag; the new-task button also needs
            // tasks enabled.
            if (!bShowButton) {
                rv.setViewVisibility(R.id.widget_category_ll, View.GONE);
                rv.setViewVisibility(R.id.widget_new_event_ll, View.GONE);
                rv.setViewVisibility(R.id.widget_new_task_ll, View.GONE);
            } else {
                rv.setViewVisibility(R.id.widget_category_ll, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_new_event_ll, View.VISIBLE);
                if (AppUtils.getShowTasks(db))
                    rv.setViewVisibility(R.id.widget_new_task_ll, View.VISIBLE);
                else
                    rv.setViewVisibility(R.id.widget_new_task_ll, View.GONE);
            }

            // Set Month Text
            {
                // The title shows month and year of the current date.
                final SimpleDateFormat dateFormatter2 = new SimpleDateFormat(AppUtils.monthYearFormat);
                rv.setTextViewText(R.id.widget_event_title, dateFormatter2.format(currentCalendar.getTime()));

                String groupCategory = FilterStorage.getFilterDesc(db, tempWidgetcategory, AppUtils.getShowTasks(db));
                rv.setTextViewText(R.id.widget_group_category, groupCategory);
                if (AppUtils.isNullOrEmpty(groupCategory))
                    rv.setViewVisibility(R.id.widget_group_category, View.GONE);
                else
                    rv.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
            }

            // Calculate month range
            Calendar monthFirstDay = (Calendar) currentCalendar.clone();
            monthFirstDay.set(Calendar.DATE, 1);

            // Previous month's length gives the numbers of the leading cells. Calendar.add clamps
            // the day, so from the 31st of a month after a 30-day month it lands on the 30th, and
            // getActualMaximum still gives 30.
            Calendar previousMonth = (Calendar) currentCalendar.clone();
            previousMonth.add(Calendar.MONTH, -1);
            int previousMonthTotalDays = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            int monthFirstDayIdx = dayOfWeekIndex(monthFirstDay);

            // Real today, which selects the today cell layout; it differs from displayName, which
            // marks the widget's current date.
            String todayDate = AppUtils.formatDateKey(Calendar.getInstance());

            // Weekday header first, then a push so the header and toolbar show while the grid is
            // built.
            addWeekdayTitles(context, rv, 0);
            appWidgetManager.updateAppWidget(appWidgetId, rv);

            RemoteViews monthRow = null;
            int scanIndex = 0;
            // CALLOWALL is the grid's row count and rCount the number of the row being filled.
            int CALLOWALL = 6;
            int rCount = 1;

            Logger.log("Adding first Row");
            monthRow = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row);

            // leading days of the previous month
            if (monthFirstDayIdx == 1) {
                for (int i = 7; i >= 1; i--) {
                    final int prevDate = previousMonthTotalDays - 7 + (7 - i) + 1;
                    previousMonth.set(Calendar.DATE, prevDate);
                    RemoteViews rvCCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_light);
                    Intent intentClick20 = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick20.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO_DATE");
                    intentClick20.putExtra("DATE", AppUtils.formatDateKey(previousMonth));
                    intentClick20.putExtra("appWidgetId", appWidgetId);

                    PendingIntent pendingIntClick20 = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick20, 0);
                    rvCCell.setOnClickPendingIntent(R.id.widget_cell, pendingIntClick20);
                    scanIndex = addDayCell(context, rvCCell, data, false, previousMonth, scanIndex, (i == 7), false, 0);
                    WidgetHelper.addChildView(monthRow, R.id.widget_row, rvCCell);
                }
                WidgetHelper.addChildView(rv, R.id.widget_event_container, monthRow);
                monthRow = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row);
                rCount = 2;
            } else {
                // Otherwise only the columns before the first fill up, for example first in column
                // 3 of a 30-day previous month gives days 29 and 30.
                for (int i = (monthFirstDayIdx - 1); i >= 1; i--) {
                    final int prevDate = previousMonthTotalDays - i + 1;
                    previousMonth.set(Calendar.DATE, prevDate);
                    RemoteViews rvCCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_light);
                    Intent intentClick20 = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick20.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO_DATE");
                    intentClick20.putExtra("DATE", AppUtils.formatDateKey(previousMonth));
                    intentClick20.putExtra("appWidgetId", appWidgetId);

                    PendingIntent pendingIntClick20 = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick20, 0);
                    rvCCell.setOnClickPendingIntent(R.id.widget_cell, pendingIntClick20);
                    scanIndex = addDayCell(context, rvCCell, data, false, previousMonth, scanIndex, (i == (monthFirstDayIdx - 1)), false, 0);
                    WidgetHelper.addChildView(monthRow, R.id.widget_row, rvCCell);
                }
                rCount = 1;
            }

            // days of the shown month
            final int monthTotalDays = monthFirstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
            // True when a full leading row was drawn, so the first day of the month starts a new
            // row and shows the week number.
            boolean isFirstInRow = (rCount != 1);
            monthFirstDayIdx = 0;
            for (int i = 1; i <= monthTotalDays; i++) {
                final int dayNumber = monthFirstDay.get(Calendar.DATE);
                monthFirstDayIdx = dayOfWeekIndex(monthFirstDay);
                // Compared with the widget's current date for the selected title, while the cell
                // layout below is chosen by the real today.
                final boolean isWidgetToday = AppUtils.formatDateKey(monthFirstDay).compareTo(displayName) == 0;
                RemoteViews rvDayCell;
                if (todayDate.compareTo(AppUtils.formatDateKey(monthFirstDay)) == 0)
                    rvDayCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_today);
                else
                    rvDayCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell);
                // Days of the shown month send CLICK_GOTO_LIST, which opens that day; grayed days
                // send CLICK_GOTO_DATE instead.
                Intent intentClickD1 = new Intent(appContext, WidgetEventsProvider.class);
                intentClickD1.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO_LIST");
                intentClickD1.putExtra("DATE", AppUtils.formatDateKey(monthFirstDay));
                intentClickD1.putExtra("appWidgetId", appWidgetId);
                PendingIntent pendingIntClickD1 = PendingIntent.getBroadcast(context,
                        AppUtils.nextNotificationId(context), intentClickD1, 0);
                rvDayCell.setOnClickPendingIntent(R.id.widget_cell, pendingIntClickD1);
                scanIndex = addDayCell(context, rvDayCell, data, true, monthFirstDay, scanIndex, isFirstInRow, isWidgetToday, 0);
                WidgetHelper.addChildView(monthRow, R.id.widget_row, rvDayCell);
                monthFirstDay.add(Calendar.DATE, 1);
                // Column 7 closes the row: it is added, a new row starts, the next cell will show
                // the week number, and the column index resets to 0.
                if (monthFirstDayIdx == 7) {
                    WidgetHelper.addChildView(rv, R.id.widget_event_container, monthRow);
                    monthRow = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row);
                    rCount++;
                    isFirstInRow = true;
                    monthFirstDayIdx = 0;
                } else {
                    isFirstInRow = false;
                }
            }

            // trailing days of the next month
            if (!(monthFirstDayIdx >= 7 && rCount >= CALLOWALL)) {
                for (int i = monthFirstDayIdx + 1; i <= 7; i++) {
                    RemoteViews rvCCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_light);
                    Intent intentClick20 = new Intent(appContext, WidgetEventsProvider.class);
                    intentClick20.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO_DATE");
                    intentClick20.putExtra("DATE", AppUtils.formatDateKey(monthFirstDay));
                    intentClick20.putExtra("appWidgetId", appWidgetId);

                    PendingIntent pendingIntClick20 = PendingIntent.getBroadcast(context,
                            AppUtils.nextNotificationId(context), intentClick20, 0);
                    rvCCell.setOnClickPendingIntent(R.id.widget_cell, pendingIntClick20);
                    scanIndex = addDayCell(context, rvCCell, data, false, monthFirstDay, scanIndex, isFirstInRow, false, 0);
                    WidgetHelper.addChildView(monthRow, R.id.widget_row, rvCCell);
                    monthFirstDay.add(Calendar.DATE, 1);
                    isFirstInRow = false;
                }
                WidgetHelper.addChildView(rv, R.id.widget_event_container, monthRow);

                // One more full row of next-month days is added when the row just closed is below
                // row six. Example: a 31-day month starting in column 7 has six leading days and
                // ends on row six, so no extra row follows.
                if (rCount != CALLOWALL) {
                    monthRow = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row);
                    for (int i = 1; i <= 7; i++) {
                        RemoteViews rvCCell = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_cell_light);
                        Intent intentClick20 = new Intent(appContext, WidgetEventsProvider.class);
                        intentClick20.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_GOTO_DATE");
                        intentClick20.putExtra("DATE", AppUtils.formatDateKey(monthFirstDay));
                        intentClick20.putExtra("appWidgetId", appWidgetId);

                        PendingIntent pendingIntClick20 = PendingIntent.getBroadcast(context,
                                AppUtils.nextNotificationId(context), intentClick20, 0);
                        rvCCell.setOnClickPendingIntent(R.id.widget_cell, pendingIntClick20);
                        scanIndex = addDayCell(context, rvCCell, data, false, monthFirstDay, scanIndex, (i == 1), false, 0);
                        WidgetHelper.addChildView(monthRow, R.id.widget_row, rvCCell);
                        monthFirstDay.add(Calendar.DATE, 1);
                    }
                    WidgetHelper.addChildView(rv, R.id.widget_event_container, monthRow);
                }
            }

            // Records the widget update in the database; any earlier failure skips this and is
            // logged by the catch.
            db.updateWidget("events", Integer.toString(appWidgetId), null, null, null, null);
        } catch (Exception eMonth) {
            Logger.log("WidgetEventsProvider FetchRecord Error:" + eMonth.getMessage());
        } finally {
            if (db != null)
                db.closeAll();
        }

        // Final push: progress hidden, the widget_list_mode container shown and
        // widget_calendar_mode hidden for the grid.
        if (rv != null) {
            rv.setViewVisibility(R.id.widget_progress_ll, View.GONE);
            rv.setViewVisibility(R.id.widget_calendar_mode, View.GONE);
            rv.setViewVisibility(R.id.widget_list_mode, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Deletes the stored record of each removed widget; a failure on one id is logged and the
        // loop moves on to the next.
        try {
            final TaskDatabase aHelper = new TaskDatabase(context);
            aHelper.open();
            int iCount = appWidgetIds.length;
            for (int i = 0; i < iCount; i++) {
                try {
                    aHelper.deleteWidget("events", Integer.toString(appWidgetIds[i]));

                } catch (Exception eParse2) {
                    Log.d("MY-WIDGET", "WidgetEvents onDeleted Item Error:" + eParse2.getMessage());
                }
            }
            if (aHelper != null) {
                aHelper.closeAll();
            }
        } catch (Exception eParse) {
            Log.d("MY-WIDGET", "WidgetEvents onDeleted Error:" + eParse.getMessage());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate and onDeleted
        // first; then the intent and context are stored for retryLastAction and click intents.
        // Every broadcast, system ones included, then goes through handleIntent, where a system
        // action matches no branch and only the config is loaded.
        try {
            super.onReceive(context, intent);
            lastIntent = intent;
            appContext = context;

            handleIntent(context, intent);
        } catch (Exception e) {
            Logger.log("onReceive Error:" + e.getMessage());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        // Returns during the first run, leaving the widgets as they are.
        if (AppUtils.isFirstRun) {
            Logger.log("WidgetEventsProvider onUpdate, Skip as sync in progress");
            return;
        }

        // Below API 7 a toast is shown once, with AppUtils.isWeekView serving as the shown flag,
        // and no widget is drawn.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.ECLAIR_MR1) {
            if (AppUtils.isWeekView == false)
                Toast.makeText(context, "Events Widget doesn't Supported on sdk " + AppUtils.getSdkVersion(), Toast.LENGTH_SHORT).show();
            AppUtils.isWeekView = true;
            return;
        }

        // One timestamp for all widgets: each gets today's date saved, which drops any earlier
        // navigation, and then a full refresh.
        final Calendar newDate = Calendar.getInstance();
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Log.d("MY-WIDGET", "onUpdate Large appWidgetId=" + appWidgetId);
            Logger.log("WidgetEventsProvider onUpdate appWidgetId:" + appWidgetId);

            EventWidgetConfig.saveEventConfig(context, appWidgetId, null, newDate, null, -1, -1, null);

            refreshWidget(context, appWidgetId);
        }
    }
}
