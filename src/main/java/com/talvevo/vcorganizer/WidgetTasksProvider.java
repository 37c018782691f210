/*
 * Drives a home-screen widget that lists tasks from the task database, rendering each placed
 * instance separately. refreshWidget picks a renderer by platform level. From API 11,
 * buildTabWidget sets the header, buttons and theme colour and lets WidgetHelper refresh the list
 * view. Older devices get fetchRecordWidget, which reads up to 25 rows and builds every header and
 * row itself. Each button and row sends a broadcast back to this provider, tagged with an action
 * built from AppUtils.getActionPrefix and the widget id; onReceive stores it and
 * handleReceivedIntent dispatches it. Column mode, the last intent with its context, and the task
 * array are static and shared by all instances.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// Widget provider for the tasks list widget
// Extends AppWidgetProvider to handle widget lifecycle events (update, delete, receive)
public class WidgetTasksProvider extends AppWidgetProvider {

    // Task data shown in the simple list widget
    static EventItem[] tasks;
    static int refreshCounter = 0;

    static int defaultVisibleColumns = 4;

    // Context for the widget
    private static Context appContext;

    // Column display mode (1 or 2 columns)
    private static int columnMode=1;

    // Counter for built widget rows
    static int builtRowCount=0;

    static int requestCodeBase = 100000;

    static int secondaryRequestCodeBase =10000;

    // Last received intent, replayed by executePendingAction
    static Intent pendingIntent;

    // Classifies a due date: 0 overdue, 1 today, 2 tomorrow, 3 within the next 7 days, 4 later, 5 no date
    static int classifyDueDate(String strDuedate) {
        // Starts at 0, which is also the result when anything below throws, so a malformed date
        // string is grouped with overdue tasks.
        int nRet = 0;
        try {
            // Empty dates, as judged by AppUtils.isEmptyDate, are classed 5 before any comparison,
            // so nothing is formatted for them.
            if(AppUtils.isEmptyDate(strDuedate))
            {
                nRet=5;
            }
            else
            {
                Date dNow = new Date();
                // Today and the due date are compared as yyyyMMdd strings. With fixed-width,
                // zero-padded digits, string order matches calendar order, so compareTo stands in
                // for date arithmetic as long as the stored date uses the same form.
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
                String strToday=ft.format(dNow);

                // Any string ordering before today's is overdue (0); an exact match is today (1);
                // only later strings go on to the tomorrow and seven-day checks.
                if(strDuedate.compareTo(strToday)<0)
                {
                    nRet=0;
                }
                else if(strDuedate.compareTo(strToday)==0)
                {
                    nRet=1;
                }
                else
                {
                    //check tomorrow
                    Calendar dTmr = new GregorianCalendar(2009, 11, 31, 23, 30, 0);
                    // The fixed constructor values are discarded, because setTime(dNow) replaces
                    // them with the current instant before one day is added. Adding through
                    // Calendar rolls over month and year ends, so on the last day of a month
                    // tomorrow formats as the first of the next month.
                    dTmr.setTime(dNow);
                    dTmr.add(Calendar.DAY_OF_YEAR,1);//next day
                    String strTmr=ft.format(dTmr.getTime());
                    if(strDuedate.compareTo(strTmr)==0)
                    {
                        nRet=2;
                    }
                    else
                    {
                        //next 7 days
                        Calendar d7Days = new GregorianCalendar(2009, 11, 31, 23, 30, 0);
                        d7Days.setTime(dNow);
                        d7Days.add(Calendar.DAY_OF_YEAR,7);
                        String str7Days=ft.format(d7Days.getTime());
                        // Anything after tomorrow, up to and including today plus seven days, is
                        // class 3. For example, a due string six or seven days ahead returns 3,
                        // and one eight days ahead returns 4.
                        if(strDuedate.compareTo(str7Days)<=0)
                        {
                            nRet=3;
                        }
                        else
                        {
                            nRet=4;
                        }
                    }
                }
            }

        }
        catch (Exception ex) {
            nRet = 0;
        }
        return(nRet);
    }

    // Executes any pending action queued from a widget click
    public static void executePendingAction() {
        try {
            // Replays the intent stored by setPendingAction with the context stored alongside it,
            // then clears it so a second call does nothing until another broadcast arrives.
            // handleReceivedIntent catches its own errors, so the clear is reached after a replay.
            if(pendingIntent !=null)
            {
                handleReceivedIntent(appContext, pendingIntent);
            }
            pendingIntent =null;
        }
        catch (Exception ex) {
            Logger.log("executeLastAction Error:" + ex.getMessage());
        }
    }

    // Refreshes all tasks widget instances
    static void refreshAllWidgets(Context context)
    {
        Logger.log("RefreshAllWidgets(Task) widgetId");
        // All instances of this provider are looked up through the platform widget manager and
        // rebuilt one by one; with no placed widgets the loop is skipped.
        ComponentName thisWidget = new ComponentName(context, WidgetTasksProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        int nLoop;
        for (nLoop = 0; nLoop < appWidgetIds.length; nLoop++) {
            int appWidgetId = appWidgetIds[nLoop];
            refreshWidget(context,appWidgetId);
        }
        // The shared AppUtils.eventsChanged flag is reset only after every instance has been
        // refreshed, marking the change as consumed by this widget type.
        AppUtils.eventsChanged=false;
    }

    // Refreshes a widget using either tabbed or simple layout based on sdk version
    static void refreshWidget(Context context,int appWidgetId)
    {
        Logger.log("RefreshWidget appWidgetId:" + appWidgetId);
        // API 11 and later use the collection-backed list R.id.tasks_lv: the frame is rebuilt and
        // the list is told its data changed, so rows come from WidgetHelper's data path. Earlier
        // levels have no such list, so fetchRecordWidget queries the tasks and inflates every row
        // into the container directly.
        if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
        {
            buildTabWidget(context, appWidgetId);
            WidgetHelper.notifyWidgetDataChanged(context, appWidgetId, R.id.tasks_lv);
        }
        else
        {
            fetchRecordWidget(context,appWidgetId);
        }
    }

    // Marks a task as complete by its row ID
    private static void editTaskById(Context context, long rowid)
    {
        // Shared by the CLICK_CHECK branch and the completing case of CLICK_EDIT; the completion
        // itself is done by AppUtils.openWidgetCompleteTask.
        AppUtils.openWidgetCompleteTask(context, rowid);
    }

    // Updates the sort type displayed in the widget and refreshes
    @SuppressWarnings("deprecation")
    static void updateAppWidgetSort(Context context, AppWidgetManager appWidgetManager,int appWidgetId, int nSortBy)
    {
        Logger.log("updateAppWidgetSort appWidgetId:" + appWidgetId);
        Logger.log("updateAppWidgetSort SortBy:" + nSortBy);
        // Saves the new sort under this widget id with a null category argument, then rebuilds the
        // widget, which reloads the config from storage rather than using the argument directly.
        TaskWidgetConfig.saveWidgetConfig(context, appWidgetId, null, nSortBy);

        //update listview
        refreshWidget(context, appWidgetId);
    }

    // Updates the widget title bar with sort name and category filter description
    @SuppressWarnings("deprecation")
    public static void updateWidgetTitle(Context context, AppWidgetManager appWidgets,int appWidgetId,TaskWidgetConfig config) {

        Logger.log("WidgetTasks RefreshTitle");
        // Builds a fresh RemoteViews of the tab layout holding only the title and filter row, and
        // pushes it with updateAppWidget at the end. buildTabWidget calls this before it sends its
        // own full views.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.tasks_widget_tab);
        try {
            // A null manager is accepted; one is looked up from the context.
            if (appWidgets == null) {
                appWidgets = AppWidgetManager.getInstance(context);
            }
            Logger.log("Tab Ttitle");
            int nSortBy=config.getSortBy();
            String strCategory = config.getCategoryFilter(true);

            // The filter row is shown only when the stored filter has a category or list part. Its
            // text comes from FilterStorage.getFilterDesc, which takes an open database, hence the
            // open and close around it.
            if (FilterStorage.hasCateFilter(strCategory) || FilterStorage.hasListFilter(strCategory)) {
                //group title
                TaskDatabase ORG = new TaskDatabase(context);
                ORG.open();
                String strCategoryDesc = FilterStorage.getFilterDesc(ORG, strCategory, true);
                ORG.close();
                updateViews.setTextViewText(R.id.widget_group_category,
                        strCategoryDesc);
                updateViews.setViewVisibility(
                        R.id.widget_group_category, View.VISIBLE);
                updateViews.setViewVisibility(
                        R.id.widget_group_ll, View.VISIBLE);
            } else {
                updateViews.setViewVisibility(
                        R.id.widget_group_ll, View.GONE);
            }
            //Add sort hint
            String strSortDesc="";
            if (nSortBy == 1) {
                strSortDesc = context.getString(R.string.title);
            }
            if (nSortBy == 3) {
                strSortDesc = context.getString(R.string.menu_priority);
            }
            if (nSortBy == 11) {
                strSortDesc = context
                        .getString(R.string.sort_by_due_date_no_overdue);
            }
            if (nSortBy == 13) {
                strSortDesc = context.getString(R.string.start_date);
            }
            if(!AppUtils.isEmpty(strSortDesc))
            {
                strSortDesc = context.getString(R.string.task_name)+" (" + strSortDesc + ")";
            }
            else
            {
                strSortDesc=context.getString(R.string.task_name);
            }
            updateViews.setTextViewText(R.id.widget_title,strSortDesc);
        } catch (Exception ex) {
            // Errors are only logged; the views built so far are still pushed below.
            Logger.log("Set Task Widget Title Error:" + ex.getMessage());
        }
        // Instruct the widget manager to update the widget
        appWidgets.updateAppWidget(appWidgetId, updateViews);
    }

    // Updates the widget with a new category filter and refreshes
    @SuppressWarnings("deprecation")
    static void updateAppWidgetFilter(Context context, AppWidgetManager appWidgetManager,int appWidgetId,String strCategory)
    {
        Logger.log("updateAppWidgetFilter appWidgetId:" + appWidgetId);
        Logger.log("updateAppWidgetFilter strCategory:" + strCategory);
        // Stores the category with -1 passed as the sort argument, then rebuilds from whatever the
        // config stored.
        TaskWidgetConfig.saveWidgetConfig(context, appWidgetId, strCategory, -1);

        //update listview
        refreshWidget(context, appWidgetId);
    }

    // Stores the intent to be processed later
    static void setPendingAction(Context context, Intent intent) {
        // Called by onReceive for every broadcast, so pendingIntent always holds the latest one,
        // system update and delete broadcasts included. The click intents in buildTabWidget and
        // fetchRecordWidget are built against appContext, which is assigned only here.
        appContext=context;
        pendingIntent =intent;
    }

    // Builds the tabbed widget layout with list of tasks for API 11+
    static void buildTabWidget(Context context, int appWidgetId)
    {
        // Config is loaded first because the title and the background colour both depend on this
        // widget's stored sort, filter and theme.
        TaskWidgetConfig config=new TaskWidgetConfig();
        config.loadTaskConfig(context, appWidgetId);

        AppWidgetManager appWidgets = AppWidgetManager.getInstance(context);

        RemoteViews updateViews=null;
        try {
            // The title is pushed as its own update before the list views are created; the views
            // returned by createTasksWidget are the ones the final updateAppWidget sends.
            updateWidgetTitle(context, appWidgets, appWidgetId, config);
            updateViews = WidgetHelper.createTasksWidget(context, appWidgetId, appWidgets);
            // The config's theme index is resolved through ThemeStyles to a colour resource and
            // applied to the container background.
            updateViews.setInt(R.id.widget_task_container,
                    "setBackgroundColor", context.getResources()
                            .getColor(ThemeStyles.getTheme(config.getTheme()).backgroundColor));
        } catch (Exception ex) {
            Logger.log("FetchRecordTab Set Intent Error:" + ex.getMessage());
        }
        try {
            // set refresh icon
            Intent active = new Intent(appContext, WidgetTasksProvider.class);
            active.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_REFRESH");
            // Every click intent carries the widget id as EXTRA_APPWIDGET_ID so
            // handleReceivedIntent can load this instance's config.
            active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Every PendingIntent takes a fresh request code from AppUtils.nextRequestCode.
            // Intents that differ only in extras count as the same PendingIntent, and with flags 0
            // an existing one is returned unchanged. Without distinct codes, buttons of different
            // widgets would therefore share one PendingIntent with the first widget id.
            PendingIntent actionPendingIntent= PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context), active, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_task_refresh, actionPendingIntent);

            // ///////////////////Select category////////////////////////////////
            Intent refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CATEGORY");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);

            // button_refresh opens the category picker, since its broadcast is CLICK_CATEGORY; the
            // refresh action belongs to widget_task_refresh above.
            updateViews
                    .setOnClickPendingIntent(R.id.button_refresh, pendingIntent);
            // ///////////////////Select sort////////////////////////////////
            refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_SORT");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);

            updateViews.setOnClickPendingIntent(R.id.button_sort, pendingIntent);
            // ///////////////////Change one column or two columns////////////////////////////////
            refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_COLUMN");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_one_column_ll,
                    pendingIntent);
            // ///////////////////Create new Task////////////////////////////////
            refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CREATE");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);
            updateViews.setOnClickPendingIntent(R.id.button_add,
                    pendingIntent);
            // ///////////////////Start Task Activity////////////////////////////////
            refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_HOME");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);
            updateViews.setOnClickPendingIntent(
                    R.id.widget_task_opentask, pendingIntent);
            // ///////////////////RotateTheme ////////////////////////////////
            refreshIntent = new Intent(appContext, WidgetTasksProvider.class);
            // The theme button is wired only in this layout; fetchRecordWidget sets no
            // CLICK_THEME.
            refreshIntent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_THEME");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), refreshIntent, 0);
            updateViews.setOnClickPendingIntent(
                    R.id.widget_task_theme, pendingIntent);
        } catch (Exception ex) {
            Logger.log("FetchRecordTab Set Intent Error:" + ex.getMessage());
        }
        try {
            // Calls updateWidgetRecord for this widget id under the "tasks" type with every other
            // field null. A failure here is logged and does not stop the update below.
            TaskDatabase ORG = new TaskDatabase(context);
            ORG.open();
            ORG.updateWidgetRecord("tasks", Integer.toString(appWidgetId), null, null, null, null);
            ORG.close();
        } catch (Exception ex) {
            Logger.log("FetchRecordTab UpdateWidget Error:" + ex.getMessage());
        }
        //Instruct the widget manager to update the widget
        appWidgets.updateAppWidget(appWidgetId, updateViews);
    }

    // Handles clicks from the widget and asks the app to execute the action
    static void handleReceivedIntent(Context context, Intent intent) {
        try {
            // A missing extra yields AppWidgetManager.INVALID_APPWIDGET_ID; -1 remains only if
            // reading the extra throws.
            int appWidgetId = -1;//INVALID
            try {
                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            } catch (Exception ex1) {
                Logger.log("myReceiveTab cannot Get WidgetID");
                appWidgetId = -1;
            }

            // The config is loaded before dispatch because several actions pass its sort or
            // category on, and the theme action writes them back.
            TaskWidgetConfig config=new TaskWidgetConfig();
            config.loadTaskConfig(context, appWidgetId);
            int nSortBy=config.getSortBy();
            String strCategory = config.getCategoryFilter(true);

            Logger.log("myReceiveTab appWidgetId:" + appWidgetId);

            Log.d("MY-WIDGET", "WidgetTasksProvider onReceive");
            Log.d("MY-WIDGET", "intent.getAction():" + intent.getAction());

            // Each branch compares the action with the prefix plus a fixed suffix. The suffixes
            // are distinct, so at most one branch runs; a broadcast matching none, such as a
            // system widget update, has no effect here.
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_HOME")) {
                // Home, check, edit, create and action are gated by
                // AppUtils.isActionAllowed(context, 2); category, column, add, sort, refresh and
                // theme run without that check.
                if (AppUtils.isActionAllowed(context, 2)) {
                    AppUtils.openTaskList(context, appWidgetId, strCategory, nSortBy);
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CHECK")) {
                if (AppUtils.isActionAllowed(context, 2)) {
                    try {
                        // ROWID defaults to -1 when the extra is absent, and that value is passed
                        // on unchanged.
                        long nRowId = intent.getLongExtra("ROWID", -1);
                        Logger.log("myReceiveTab CLICK_CHECK rowid:" + nRowId);
                        editTaskById(context, nRowId);
                    } catch (Exception ex1) {
                        Logger.log("onReceive get RowID Error:" + ex1.getMessage());
                    }
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_EDIT")) {
                try {
                    // On API 11+ an ACT of 1 opens the editor and 2 completes the task, while any
                    // other value, including the -1 default, does nothing. Below API 11 the editor
                    // always opens, whatever ACT holds.
                    int nAction = intent.getIntExtra("ACT", -1);
                    long nRowId = intent.getLongExtra("ROWID", -1);
                    if (AppUtils.isActionAllowed(context, 2)) {
                        // on API 11+ the action chooses between editing and completing
                        if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
                        {
                            if (nAction == 1) {
                                AppUtils.openEditTask(context, nRowId, appWidgetId);
                            }
                            if (nAction == 2) {
                                editTaskById(context, nRowId);
                            }
                        }
                        else
                        {
                            AppUtils.openEditTask(context, nRowId, appWidgetId);
                        }
                    }
                } catch (Exception ex1) {
                    Logger.log("onReceive OpenEditPage Error:" + ex1.getMessage());
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CATEGORY")) {
                // The widget id is widened to long and passed as the id for the category selector,
                // with 2 as the last argument.
                long nAction = appWidgetId;
                try {
                    AppUtils.openCategorySelect(context, nAction, strCategory,
                            2);
                } catch (Exception ex1) {
                    Logger.log("onReceive EditCategory Error:" + ex1.getMessage());
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CREATE")) {
                try {
                    if (AppUtils.isActionAllowed(context, 2)) {
                        AppUtils.openCreateTask(context, appWidgetId, Calendar.getInstance(),
                                strCategory);
                    }
                } catch (Exception ex1) {
                    Logger.log("onReceive OpenCreateTask Error:" + ex1.getMessage());
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_ACTION")) {
                if (AppUtils.isActionAllowed(context, 2)) {
                    AppUtils.openWidgetAction(context, strCategory, (long) appWidgetId);
                }
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_COLUMN")) {
                // columnMode is static, so the toggle flips 1 to 2 or 2 back to 1 for every
                // instance at once. It is not stored, so a new process starts at 1 again.
                if (columnMode == 1) {
                    columnMode = 2;
                } else {
                    columnMode = 1;// default is 1
                }
                refreshWidget(context,appWidgetId);
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_ADD")) {
                refreshWidget(context,appWidgetId);
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_SORT")) {
                AppUtils.openSortSelect(context, appWidgetId, nSortBy, "tasks");
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_REFRESH")) {
                refreshWidget(context, appWidgetId);
            }
            if (intent.getAction().equals(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_THEME")) {
                // rotate to next theme
                int nTheme=config.getTheme()+1;
                if(nTheme>=ThemeStyles.getThemeCount())nTheme=0;
                Logger.log("CLICK_REFRESH Saving theme::" + nTheme);
                TaskWidgetConfig.saveWidgetConfig(context, appWidgetId, strCategory, nSortBy, nTheme);

                refreshWidget(context, appWidgetId);
            }
        } catch (Exception ex) {
            Logger.log("myReceive Error:" + ex.getMessage());
        }
    }

    // Loads tasks data and builds the simple list widget for pre-API 11 devices
    static void fetchRecordWidget(Context context,int appWidgetId)
    {
        // While AppUtils.isFirstRun is set the widget is left untouched, with no database read and
        // no update.
        if(AppUtils.isFirstRun)
        {
            Logger.log("WidgetTasksProvider FetchRecord, Skip as sync in progress");
            return;
        }
        Logger.log("FetchRecord appWidgetId:" + appWidgetId);
        TaskDatabase ORG;
        AppWidgetManager appWidgetManager = null;
        RemoteViews updateViews = null;

        TaskWidgetConfig config=new TaskWidgetConfig();
        config.loadTaskConfig(context, appWidgetId);
        int nSortBy=config.getSortBy();
        String strCategory = config.getCategoryFilter(true);


        try {
            appWidgetManager = AppWidgetManager.getInstance(context);

            Log.d("MY-WIDGET", "TaskWidgetProvider FetchRecord");

            updateViews = null;

            updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.tasks_widget);
            // Container children are cleared only above DONUT, and every addChildView below has
            // the same gate, so on DONUT and lower rows are neither removed nor added.
            if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
            {
                WidgetHelper.removeAllViews(updateViews, R.id.widget_task_container);
            }
            // builtRowCount gains one for each build here and one per task row in the checkbox
            // block below.
            WidgetTasksProvider.builtRowCount++;
        } catch (Exception ex) {
            Logger.log("FetchRecord init view Error:" + ex.getMessage());
        }

        try {
            // set refresh icon
            Intent active = new Intent(appContext, WidgetTasksProvider.class);
            active.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_REFRESH");
            active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            PendingIntent actionPendingIntent= PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context), active, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_task_refresh, actionPendingIntent);


            // ///////////////////Select category////////////////////////////////
            Intent intent = new Intent(appContext, WidgetTasksProvider.class);
            intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CATEGORY");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    AppUtils.nextRequestCode(context), intent, 0);

            updateViews
                    .setOnClickPendingIntent(R.id.button_refresh, pendingIntent);
            // ///////////////////Select sort////////////////////////////////
            intent = new Intent(appContext, WidgetTasksProvider.class);
            intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_SORT");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context),
                    intent, 0);

            updateViews.setOnClickPendingIntent(R.id.button_sort, pendingIntent);
            // ///////////////////Change one column or two columns////////////////////////////////
            intent = new Intent(appContext, WidgetTasksProvider.class);
            intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_COLUMN");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context),
                    intent, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_one_column_ll,pendingIntent);
            // ///////////////////Create new Task////////////////////////////////
            intent = new Intent(appContext, WidgetTasksProvider.class);
            intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CREATE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context),
                    intent, 0);
            updateViews.setOnClickPendingIntent(R.id.button_add, pendingIntent);
            // ///////////////////Start Task Activity////////////////////////////////
            intent = new Intent(appContext, WidgetTasksProvider.class);
            intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_HOME");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context),
                    intent, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_task_opentask, pendingIntent);
            // The actions bar is hidden in this layout.
            updateViews.setViewVisibility(R.id.widget_actions_ll, View.GONE);
        } catch (Exception ex) {
            Logger.log("FetchRecord Set Intent Error:" + ex.getMessage());
        }

        try {
            ORG = new TaskDatabase(context);
            ORG.open();
            // executeDisplayQuery leaves the result on ORG's own cursor, which is then read
            // through isEof, getString and moveNext. Sort and category come from this widget's
            // config.
            TaskDisplayHelper.executeDisplayQuery(ORG, nSortBy, null,
                    strCategory, true);
            // Caps the array at 25 entries. A query with 40 rows yields 25 slots and one with 7
            // rows yields 7, while an empty result gives a zero-length array so the row loop never
            // runs.
            int maxSize=25;
            if(ORG.getCount()<25)maxSize=ORG.getCount();
            // tasks is static, so the array built here replaces the one from any earlier build,
            // including a build for another widget instance.
            tasks = new EventItem[maxSize];

            // now we have the record cursor
            int nLoop = 0;

            // Stops at the cursor end or when the array is full, whichever comes first.
            while (!ORG.isEof() && (nLoop < tasks.length)) {

                try {
                    String strRow;

                    long nRowId = ORG.getLong("_id");

                    strRow = ORG.getString("title");
                    // Carriage returns and newlines become spaces so the title stays on one row
                    // line; a null title stays null.
                    if(strRow!=null)strRow=strRow.replace("\r", " ").replace("\n", " ");
                    String strTaskName = strRow;

                    strRow = ORG.getString("duedate");
                    String strDuedate = strRow;

                    strRow = ORG.getString("status");
                    String strStatus = strRow;

                    strRow = ORG.getString("importance");
                    String strImportance = strRow;

                    strRow = ORG.getString("start_task");
                    String strStartDate = strRow;

                    String key = "";

                    tasks[nLoop] = new EventItem(nRowId, strStartDate, strDuedate, strTaskName,
                            "True", 1, strImportance, key,
                            strStatus, "", "");

                    try
                    {
                        // flag recurring tasks
                        String strIsRecurring = ORG.getString("IsRecurring");
                        // sortOrder carries the recurring flag as 1 or 0, and the checkbox code
                        // below shows the image variants ending in r when it is 1.
                        if (AppUtils.isTrue(strIsRecurring)) {
                            tasks[nLoop].sortOrder = 1;
                        } else {
                            tasks[nLoop].sortOrder = 0;
                        }
                    }
                    catch (Exception ex1)
                    {
                        Logger.log("WidgetTask Get Recurrence Type Error:" + ex1.getMessage());
                    }


                } catch (Exception ex) {
                    // A failing row leaves its slot null, but the index and cursor still advance.
                    Logger.log("WidgetTask Get Task Error:" + ex.getMessage());
                }
                nLoop++;
                ORG.moveNext();
            }

            int i = 0;
            // apilevel is read once and decides how the category colour strip is drawn below.
            int apilevel = AppUtils.getSdkVersion();

            Logger.log("FetchRecord apiLevel:" + apilevel);
            // ///////////////////////////////////////
            // add the current group
            // ////////////////////////////////////////
            if (nSortBy == 1) {
                //add title
                RemoteViews tabRV = new RemoteViews(context.getPackageName(), R.layout.widget_group_small);
                // For title sorting a single header names the sort, and the filter description is
                // made visible only when it is non-empty; no date groups follow.
                tabRV.setTextViewText(R.id.widget_group_title, context.getString(R.string.title));

                String strCategoryDesc = FilterStorage.getFilterDesc(ORG, strCategory, true);
                tabRV.setTextViewText(R.id.widget_group_category, strCategoryDesc);
                if(!AppUtils.isEmpty(strCategoryDesc))
                    tabRV.setViewVisibility(R.id.widget_group_category, View.VISIBLE);

                if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                {
                    WidgetHelper.addChildView(updateViews, R.id.widget_task_container, tabRV);
                }
            }
            // Priority sorting gets the same single header, labelled with the priority string.
            if (nSortBy == 3) {
                //add title
                RemoteViews tabRV = new RemoteViews(context.getPackageName(), R.layout.widget_group_small);
                tabRV.setTextViewText(R.id.widget_group_title, context.getString(R.string.menu_priority));


                String strCategoryDesc = FilterStorage.getFilterDesc(ORG, strCategory, true);
                tabRV.setTextViewText(R.id.widget_group_category, strCategoryDesc);
                if(!AppUtils.isEmpty(strCategoryDesc))
                    tabRV.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
                if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                {
                    WidgetHelper.addChildView(updateViews, R.id.widget_task_container, tabRV);
                }
            }
            // For date sorts an empty list still gets one header carrying only the filter
            // description. With tasks present, headers come from the grouping loop instead.
            if (tasks.length <= 0 && nSortBy != 1 && nSortBy != 3) {
                // no task: show only the category header
                RemoteViews tabRV = new RemoteViews(context.getPackageName(), R.layout.widget_group_small);

                String strCategoryDesc = FilterStorage.getFilterDesc(ORG, strCategory, true);
                tabRV.setTextViewText(R.id.widget_group_category, strCategoryDesc);
                if(!AppUtils.isEmpty(strCategoryDesc))
                    tabRV.setViewVisibility(R.id.widget_group_category, View.VISIBLE);
                if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                {
                    WidgetHelper.addChildView(updateViews, R.id.widget_task_container, tabRV);
                }
            }
            // nCurrentGroup remembers the last date class so a header is added only when the class
            // changes. bIdentHeader shifts the two-column pairing after a header that lands on an
            // odd index.
            int nCurrentGroup = -1;
            boolean bIdentHeader = false;
            // in two-column mode a row is reused for the next task
            RemoteViews taskRV = null;
            for (i = 0; i < tasks.length; i++) {
                // Sort 13 groups by start date and every other date sort groups by due date. Rows
                // arrive in query order, so a header appears wherever the class changes: classes
                // 0,0,1,5 give an overdue header before index 0, today before 2 and no date before
                // 3.
                if ((nSortBy != 1) && (nSortBy != 3)) {
                    // use function to classify the due date type
                    int nDateType=0;
                    if(nSortBy==13)
                    {
                        nDateType = classifyDueDate(tasks[i].getStartDateTime());
                    }
                    else
                    {
                        nDateType = classifyDueDate(tasks[i].getEndDateTime());
                    }
                    String strGroupHeader = "";
                    if ((nDateType == 0) && (nDateType != nCurrentGroup)) {
                        if(nSortBy==13)
                        {
                            strGroupHeader = context.getString(R.string.task_start_in_past);
                        }
                        else
                        {
                            strGroupHeader = context.getString(R.string.group_overdue);
                        }
                        nCurrentGroup = 0;
                    }
                    if ((nDateType == 1) && (nDateType != nCurrentGroup)) {
                        strGroupHeader = context
                                .getString(R.string.group_today);
                        nCurrentGroup = 1;
                    }
                    if ((nDateType == 2) && (nDateType != nCurrentGroup)) {
                        strGroupHeader = context
                                .getString(R.string.group_tomorrow);
                        nCurrentGroup = 2;
                    }
                    if ((nDateType == 3) && (nDateType != nCurrentGroup)) {
                        strGroupHeader = context
                                .getString(R.string.group_next7days);
                        nCurrentGroup = 3;
                    }
                    if ((nDateType == 4) && (nDateType != nCurrentGroup)) {
                        strGroupHeader = context.getString(R.string.group_later);
                        nCurrentGroup = 4;
                    }
                    if ((nDateType == 5) && (nDateType != nCurrentGroup)) {
                        if(nSortBy==13)
                        {
                            strGroupHeader = context.getString(R.string.no_start_date);
                        }
                        else
                        {
                            strGroupHeader = context.getString(R.string.group_noduedate);
                        }

                        nCurrentGroup = 5;
                    }
                    if ((nDateType == 6) && (nDateType != nCurrentGroup)) {
                        strGroupHeader = context
                                .getString(R.string.group_completed);
                        nCurrentGroup = 6;
                    }
                    // if a new header created, add it
                    if (strGroupHeader.compareTo("") != 0) {
                        RemoteViews tabRV;

                        // Overdue uses the alert layout only when grouping by due date; for
                        // start-date sorting, past dates use the ordinary header.
                        if ((nCurrentGroup == 0)&&(nSortBy!=13)) {
                            tabRV = new RemoteViews(context.getPackageName(), R.layout.widget_group_alert);
                        }
                        else
                        {
                            tabRV = new RemoteViews(context.getPackageName(), R.layout.widget_group_small);
                        }
                        // Only a header at index 0 carries the filter description and is prefixed
                        // with the sort basis; for sort 13 that is the start-date label in
                        // parentheses before the group name.
                        if(i==0)
                        {
                            String strCategoryDesc = FilterStorage.getFilterDesc(ORG, strCategory, true);
                            tabRV.setTextViewText(R.id.widget_group_category, strCategoryDesc);
                            if(!AppUtils.isEmpty(strCategoryDesc))
                                tabRV.setViewVisibility(R.id.widget_group_category, View.VISIBLE);

                            //add sort type
                            if(nSortBy==13)
                            {
                                strGroupHeader="("+context.getString(R.string.start_date)+") "+strGroupHeader;
                            }
                            else
                            {
                                strGroupHeader="("+context.getString(R.string.title_duedate)+") "+strGroupHeader;
                            }
                        }
                        tabRV.setTextViewText(R.id.widget_group_title, strGroupHeader);

                        if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                        {
                            WidgetHelper.addChildView(updateViews, R.id.widget_task_container, tabRV);
                        }
                        // the task after a header starts a new row
                        if ((i % 2) == 1)
                            bIdentHeader = true;
                        else
                            bIdentHeader = false;
                    }
                } else {
                    // Title and priority sorts add no headers but still classify the due date, so
                    // overdue tasks get the red checkbox in every sort.
                    nCurrentGroup = classifyDueDate(tasks[i].getEndDateTime());
                }
                // /////////////////////////
                // add each records
                // /////////////////////////
                if (columnMode == 1) {
                    // One-column mode builds a new row for every task.
                    taskRV = new RemoteViews(context.getPackageName(),
                            R.layout.widget_task_row);
                }
                else {
                    // Two-column mode pairs tasks by effective index, i plus 1 when bIdentHeader
                    // is set: even starts a new two-column row, odd fills and reveals the second
                    // column of the current row. Example: with a header at index 0, tasks 0 and 1
                    // share a row; a header at index 3 sets bIdentHeader, so task 3 starts a row
                    // (effective 4) and task 4 joins it (effective 5).
                    if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                        taskRV.setViewVisibility(R.id.widget_row_col1,
                                View.VISIBLE);
                    } else {
                        taskRV = new RemoteViews(
                                context.getPackageName(),
                                R.layout.widget_task_row2c);
                    }
                }

                // The same parity test picks the _c1 views for the second column and the
                // unsuffixed ones for the first, here and in every block below.
                if (columnMode != 1) {
                    if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                        taskRV.setTextViewText(R.id.widget_row_line1_c1,tasks[i].getSubject());
                    } else {
                        taskRV.setTextViewText(R.id.widget_row_line1,
                                tasks[i].getSubject());
                    }
                } else {
                    taskRV.setTextViewText(R.id.widget_row_line1,
                            tasks[i].getSubject());
                }

                // ///////////////////Open Task////////////////////////////////
                try {
                    // A tap on the row body sends CLICK_EDIT with the task's row id and no ACT
                    // extra. Below API 11, where this builder runs, handleReceivedIntent opens the
                    // editor regardless of ACT.
                    Intent intent = new Intent(appContext, WidgetTasksProvider.class);
                    intent.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_EDIT");
                    intent.putExtra("ROWID", tasks[i].getEntryId());
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                    // Each row takes its own request code, so the row ids in the extras stay
                    // apart.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context),
                            intent, 0);
                    if (columnMode != 1) {
                        if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                            taskRV.setOnClickPendingIntent(R.id.widget_row_ll_center_c1,
                                    pendingIntent);
                        } else {
                            taskRV.setOnClickPendingIntent(R.id.widget_row_ll_center,
                                    pendingIntent);
                        }
                    } else {
                        taskRV.setOnClickPendingIntent(R.id.widget_row_ll_center,
                                pendingIntent);
                    }
                } catch (Exception ex) {
                    Logger.log("Set setOnClickPendingIntent Error:" + ex.getMessage());
                }
                // From API 8 the left strip is coloured from the task's category name through
                // CategoryInfo and the alternate left view is hidden. Below API 8 the strip is
                // hidden and the alternate is shown instead.
                try {
                    // //////////////////////////////////////////////////
                    // Category color
                    // ///////////////////////////////////////////////////
                    if (columnMode != 1) {
                        if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                            if (apilevel >= 8) {
                                taskRV.setInt(R.id.widget_row_ll_left_c1,
                                        "setBackgroundColor", CategoryInfo.getDefaultColorByName(
                                                CategoryInfo.getItemCategoryName(context, "tasks", tasks[i].getEntryId())));
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left_0_c1, View.GONE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left_c1, View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left_0_c1,
                                        View.VISIBLE);
                            }
                        } else {
                            if (apilevel >= 8) {
                                taskRV.setInt(R.id.widget_row_ll_left,
                                        "setBackgroundColor", CategoryInfo.getDefaultColorByName(
                                                CategoryInfo.getItemCategoryName(context, "tasks", tasks[i].getEntryId())));
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left_0,
                                        View.GONE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left, View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_left_0,
                                        View.VISIBLE);
                            }
                        }
                    } else {
                        if (apilevel >= 8) {
                            taskRV.setInt(R.id.widget_row_ll_left,
                                    "setBackgroundColor", CategoryInfo.getDefaultColorByName(
                                            CategoryInfo.getItemCategoryName(context, "tasks", tasks[i].getEntryId())));
                            taskRV.setViewVisibility(R.id.widget_row_ll_left_0,
                                    View.GONE);
                        } else {
                            taskRV.setViewVisibility(R.id.widget_row_ll_left,
                                    View.GONE);
                            taskRV.setViewVisibility(R.id.widget_row_ll_left_0,
                                    View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("category color setBackgroundResource  Error:" + ex.getMessage());
                }
                try {
                    // ///TASK CHECKBOX ///////////////////////////
                    Intent active = new Intent(appContext, WidgetTasksProvider.class);
                    Logger.log(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CHECK appWidgetId:" + appWidgetId);
                    Logger.log(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CHECK ROWID:" + tasks[i].getEntryId());

                    builtRowCount++;

                    // The checkbox sends CLICK_CHECK with the widget id and row id, which
                    // handleReceivedIntent turns into a completion.
                    active.setAction(AppUtils.getActionPrefix(context)+".WidgetTasksProvider.CLICK_CHECK");
                    active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            appWidgetId);
                    active.putExtra("ROWID", tasks[i].getEntryId());

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            AppUtils.nextRequestCode(context), active, 0);
                    // All four checkbox images are hidden first and then exactly one is shown: red
                    // when the task is in overdue class 0, the r variant when sortOrder marks it
                    // recurring. For example, an overdue recurring task in the first column shows
                    // widget_row_img_chkredr.
                    if (columnMode != 1 && (i + (bIdentHeader?1:0)) % 2 != 0) {
                        taskRV.setOnClickPendingIntent(
                                R.id.widget_row_ll_checkbox_c1,
                                pendingIntent);
                        taskRV.setViewVisibility(R.id.widget_row_img_chk_c1,
                                View.GONE);
                        taskRV.setViewVisibility(
                                R.id.widget_row_img_chkred_c1,
                                View.GONE);
                        taskRV.setViewVisibility(
                                R.id.widget_row_img_chk_c1r,
                                View.GONE);
                        taskRV.setViewVisibility(
                                R.id.widget_row_img_chkred_c1r,
                                View.GONE);
                        if (nCurrentGroup == 0) {
                            if (tasks[i].sortOrder == 1) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chkred_c1r,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chkred_c1,
                                        View.VISIBLE);
                            }
                        } else {
                            if (tasks[i].sortOrder == 1) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chk_c1r,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chk_c1,
                                        View.VISIBLE);
                            }
                        }
                    } else {
                        taskRV.setOnClickPendingIntent(
                                R.id.widget_row_ll_checkbox, pendingIntent);
                        taskRV.setViewVisibility(R.id.widget_row_img_chk,
                                View.GONE);
                        taskRV.setViewVisibility(R.id.widget_row_img_chkr,
                                View.GONE);
                        taskRV.setViewVisibility(R.id.widget_row_img_chkred,
                                View.GONE);
                        taskRV.setViewVisibility(R.id.widget_row_img_chkredr,
                                View.GONE);
                        if (nCurrentGroup == 0) {
                            if (tasks[i].sortOrder == 1) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chkredr,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chkred,
                                        View.VISIBLE);
                            }
                        } else {
                            if (tasks[i].sortOrder == 1) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chkr,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_img_chk,
                                        View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("Set Task checkbox  Error:" + ex.getMessage());
                }
                // ////////////////SHOW DUE DATE//////////////
                try {
                    // A date is shown only for date sorts and only when the chosen date (start for
                    // 13, due otherwise) is non-empty; otherwise the row's date texts stay as the
                    // layout defines them.
                    String strDuedate="";
                    if(nSortBy==13)
                    {
                        strDuedate=tasks[i].getStartDateTime();
                    }
                    else
                    {
                        strDuedate=tasks[i].getEndDateTime();
                    }

                    if (!AppUtils.isEmptyDate(strDuedate) &&
                            (nSortBy != 1) && (nSortBy != 3)) {
                        // EEE - Day name
                        SimpleDateFormat dayFormat2 = new SimpleDateFormat(
                                "yyyyMMdd");

                        // Parsed with yyyyMMdd; a string that does not parse throws, is logged,
                        // and leaves the date texts unset.
                        Date d = dayFormat2.parse(strDuedate);
                        Date dToday = new Date();

                        // Year, month and day are compared through the Date getters against the
                        // current time, so only a date on the same calendar day is relabelled.
                        int nYear = d.getYear();
                        int nMonth = d.getMonth();
                        int nDate = d.getDate();
                        int nTYear = dToday.getYear();
                        int nTMonth = dToday.getMonth();
                        int nTDate = dToday.getDate();

                        String strDate="";
                        String strDay="";
                        // A same-day date shows the day name over the today string. Any other date
                        // shows the day name over an abbreviated month and day number, both
                        // formatted in the default locale.
                        if (nYear == nTYear && nMonth == nTMonth
                                && nDate == nTDate) {

                            SimpleDateFormat dayFormat = new SimpleDateFormat(
                                    "EEE");
                            strDay = dayFormat.format(d);
                            strDate=context.getString(R.string.group_today);
                        } else {
                            SimpleDateFormat dayFormat = new SimpleDateFormat(
                                    "EEE");
                            SimpleDateFormat dayFormat2b = new SimpleDateFormat(
                                    "MMM d");
                            strDay = dayFormat.format(d);
                            strDate = dayFormat2b.format(d);
                        }
                        if (columnMode != 1) {
                            if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                                taskRV.setTextViewText(
                                        R.id.widget_row_date_line1_c1,
                                        strDay);
                                taskRV.setTextViewText(
                                        R.id.widget_row_date_line2_c1,
                                        strDate);

                            } else {
                                taskRV.setTextViewText(
                                        R.id.widget_row_date_line1,
                                        strDay);
                                taskRV.setTextViewText(
                                        R.id.widget_row_date_line2,
                                        strDate);
                            }
                        } else {
                            taskRV.setTextViewText(R.id.widget_row_date_line1,
                                    strDay);
                            taskRV.setTextViewText(R.id.widget_row_date_line2,
                                    strDate);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("set duedate Error:" + ex.getMessage());
                }

                // Importance 2 shows the high flag, 0 shows the low flag, and any other value
                // hides both.
                try {
                    // POPULATE THE PRIORITY FLAG//
                    if (columnMode != 1) {
                        if ((i + (bIdentHeader?1:0)) % 2 != 0) {
                            if (tasks[i].getImportance() == 2) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_c1,
                                        View.VISIBLE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low_c1,
                                        View.GONE);
                            } else if (tasks[i].getImportance() == 0) {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_c1,
                                        View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low_c1,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_c1,
                                        View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low_c1,
                                        View.GONE);
                            }
                        } else {
                            if (tasks[i].getImportance() == 2) {
                                taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                        View.VISIBLE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low,
                                        View.GONE);
                            } else if (tasks[i].getImportance() == 0) {
                                taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                        View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low,
                                        View.VISIBLE);
                            } else {
                                taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                        View.GONE);
                                taskRV.setViewVisibility(
                                        R.id.widget_row_ll_imp_low,
                                        View.GONE);
                            }
                        }
                    } else {
                        if (tasks[i].getImportance() == 2) {
                            taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                    View.VISIBLE);
                            taskRV.setViewVisibility(R.id.widget_row_ll_imp_low,
                                    View.GONE);
                        } else if (tasks[i].getImportance() == 0) {
                            taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                    View.GONE);
                            taskRV.setViewVisibility(
                                    R.id.widget_row_ll_imp_low, View.VISIBLE);
                        } else {
                            taskRV.setViewVisibility(R.id.widget_row_ll_imp,
                                    View.GONE);
                            taskRV.setViewVisibility(R.id.widget_row_ll_imp_low,
                                    View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("set priority Error:" + ex.getMessage());
                }
                // a two-column row is added when it is created; its second column fills it later
                if (columnMode != 1) {
                    if ((i + (bIdentHeader?1:0)) % 2 == 0) {
                        if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                        {
                            WidgetHelper.addChildView(updateViews, R.id.widget_task_container, taskRV);
                        }
                    }
                } else {
                    // In one-column mode every row is attached as soon as it is filled.
                    if(AppUtils.getSdkVersion()>Build.VERSION_CODES.DONUT)
                    {
                        WidgetHelper.addChildView(updateViews, R.id.widget_task_container, taskRV);
                    }
                }
            }
            // After all rows, updateWidgetRecord is called for this widget id as in
            // buildTabWidget, and then the database closes.
            ORG.updateWidgetRecord("tasks",Integer.toString(appWidgetId), null, null, null, null);
            ORG.close();

        } catch (Exception ex) {
            Log.d("MY-WIDGET", "FetchRecord Error:" + ex.getMessage());
        }
        // Views are pushed even if the data block failed, so the buttons and any headers or rows
        // added so far still reach the widget; updateViews is null only if creating it threw.
        if (updateViews != null) {
            try {
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            } catch (Exception ex) {
                Logger.log("FetchRecord updateAppWidget Error:" + ex.getMessage());
            }
        }
    }

    // Called on update of an instance (for every update period or forced refresh)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;
        Logger.log("WidgetTasksProvider onUpdate");
        // Below API 7 (ECLAIR_MR1) the widget is not built. The toast appears only while
        // AppUtils.isMonthView is false, and the flag is then set, so later updates in the same
        // process stay silent.
        if(AppUtils.getSdkVersion()<Build.VERSION_CODES.ECLAIR_MR1)
        {
            if(!AppUtils.isMonthView)
            {
                Toast.makeText(context,"Tasks Widget doesn't Supported on sdk "+AppUtils.getSdkVersion(),Toast.LENGTH_SHORT).show();
            }
            AppUtils.isMonthView=true;

            return;
        }

        // While AppUtils.isFirstRun is set no instance is refreshed, matching the check in
        // fetchRecordWidget.
        if(!AppUtils.isFirstRun)
        {
            // Perform this loop procedure for each App Widget that belongs to this
            // provider
            for (int i = 0; i < N; i++) {
                int appWidgetId = appWidgetIds[i];
                Logger.log("WidgetTasksProvider onUpdate appWidgetId:" + appWidgetId);
                refreshWidget(context,appWidgetId);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    // Called on receipt of any relevant broadcast intents
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The intent is stored before dispatch so executePendingAction can replay it later
            // with the same context.
            setPendingAction(context, intent);
            handleReceivedIntent(context, intent);
        }
        catch (Exception ex)
        {
            Logger.log("onReceive Error:" + ex.getMessage());
        }
        // AppWidgetProvider.onReceive then routes standard widget broadcasts to onUpdate,
        // onDeleted and the other callbacks. An update broadcast therefore passes through
        // handleReceivedIntent first, where no click action matches.
        super.onReceive(context, intent);
    }

    // Called when the user removes a widget instance
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        try {

            // One database connection serves all deleted ids; a failure on one id is logged and
            // the loop moves on to the next.
            TaskDatabase ORG = new TaskDatabase(context);
            ORG.open();
            for (int i = 0, N = appWidgetIds.length; i < N; i++) {
                int appWidgetId = appWidgetIds[i];
                try {
                    Logger.log("Widget onDeleted(" + i + "):" + appWidgetId);
                    ORG.deleteWidget("tasks", Integer.toString(appWidgetId));

                } catch (Exception ex) {

                    Log.d("MY-WIDGET",
                            "WidgetTasks onDeleted Item Error:" + ex.getMessage());
                }
            }
            // With logging enabled, the widgets table is dumped after the deletions so the
            // remaining records can be inspected.
            if(Logger.isEnabled())
            {
                ORG.dumpTable("widgets");
            }
            if (ORG != null)
                ORG.close();
        } catch (Exception ex) {
            Log.d("MY-WIDGET", "WidgetTasks onDeleted Error:" + ex.getMessage());
        }

        super.onDeleted(context, appWidgetIds);
    }

}
