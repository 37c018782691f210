/*
 * Calendar screen with month, week and day views in a swiping gallery, a scrolling list view and a
 * search view, chosen by calendarMode. Loads run on a CalendarLoadTask thread that is given the
 * handler; executeDisplayQuery fills calBuffer from the cache or the provider, and
 * setGalleryAdapterBuffer and printDiaryList give that buffer to the adapters. Copy, cut and paste
 * work through shared fields: saveCopyInfo fills the selection and the clipboard, and copyRow,
 * pasteNow and copyRowTask use them. Child screens are started with request codes, and
 * onActivityResult reloads, applies filters and sorts, or finishes according to their results.
 * onCreate reads extras, settings and saved state, builds the layout and starts the first view,
 * unless promptPassword returned true; in that case an OK result for request 109 starts it.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.WorkManager.BackupWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TreeMap;

/**
 * Most state sits in package-private fields, and the listener, task and handler classes are each
 * built with this activity. calendarMode picks the view: 0 month, 1 week, 2 day, 3 list, 4 search.
 * The tabs in setTabBar and the entries of showCalendarViewMenu follow the same order.
 */
public class VCCalendar extends VCOBaseActivity {
    /**
     * Static, so every instance shares it. onCreate sets it true after registering
     * eventsChangedReceiver, and onDestroy sets it false before unregistering.
     */
    public static boolean eventReceiverActive;
    LinearLayout expandButtonBar;
    TextView zoomLabel;
    /**
     * Start of the last chosen item. saveCopyInfo sets it, and clearCopyState, resetClipboard and
     * a refused copy put it back to -1. onContextItemSelected feeds it back into saveCopyInfo.
     */
    long selectedBeginTime;
    /**
     * End of the same item; it is kept and cleared together with selectedBeginTime.
     */
    long selectedEndTime;
    /**
     * Title of the last chosen item. askDeleteNow shows it when no EventEntity is loaded, and
     * turns null into an empty string first.
     */
    String selectedTitle;
    LinearLayout categoryTitleBar;
    CalendarsAdapter calendarListAdapter;
    LinearLayout galleryContainer;
    MenuItem weekStartMenuItem;
    MenuItem fontSizeMenuItem;
    MenuItem changeModeMenuItem;
    int screenWidth;
    int screenHeight;
    /**
     * Id of the last dialog built or prepared through onCreateDialog or onPrepareDialog. Only id
     * 0, the date picker, yields a dialog.
     */
    int dialogId;
    LayoutAnimationController listLayoutAnimation;
    ListView diaryListView;
    CalendarDiaryAdapter diaryAdapter;
    AutoCompleteTextView searchText;
    LinearLayout eventListContainer;
    LinearLayout taskListBar;
    TextView accountNameView;
    TextView taskListNameView;
    /**
     * Created on the first initCalendarLayout in month, week or day view and reused across those
     * views; onDestroy detaches its adapter and drops it.
     */
    ExtendedGallery weekGallery;
    LinearLayout navRow;
    LinearLayout weekNavRow;
    LinearLayout dayNavRow;
    LinearLayout monthNavRow;
    /**
     * Replaced on every scheduleSearch after the old one is cancelled, so at most one search task
     * is pending.
     */
    Timer searchTimer;
    /**
     * The date the views are built around. switchCalendar moves it, gotoToday resets it, and
     * onSaveInstanceState stores its year, month and day.
     */
    Calendar currentDate;
    LinearLayout backButton;
    LinearLayout expandButton;
    LinearLayout popupAnchor;
    LinearLayout calendarHeader;
    ListView monthEventList;
    DayEventsAdapter monthEventAdapter;
    /**
     * Latest pending double-tap action; delayHandler runs it 400 ms after it is posted.
     */
    DoubleTapRunnable doubleTapTask;
    /**
     * Restarted by showNavigationBars and cancelled by hideNavigationBars. When it fires after 2
     * seconds, HideBarsTimerTask runs.
     */
    private Timer hideBarsTimer;
    /**
     * Opened in onCreate and closed at the end of onDestroy; settings, rows and filters are all
     * read through it.
     */
    TaskDatabase db;
    BroadcastReceiver screenReceiver;
    ImageView sortIcon;
    SeekBar zoomSeekBar;
    LinearLayout zoomBar;
    TextView titleText;
    LinearLayout contextMenuBar;
    LinearLayout moreButton;
    LinearLayout categoryButton;
    ActivityHeader header;
    ProgressDialog progressDialog;
    /**
     * Set to null whenever the view type changes, the week start changes or switchCalendar runs,
     * so the next setGalleryAdapterBuffer builds a fresh adapter; while it is non-null,
     * setGalleryAdapterBuffer updates its fields instead. refreshLastTouchView is called on it
     * before each drop.
     */
    WeekAndDayAdapter weekAdapter;
    LinearLayout columnsButton;
    LinearLayout timeGridButton;
    ImageView columnsIcon;
    ImageView timeGridIcon;
    int dayRowTextSize = 14;
    /**
     * Defaults only; computeRowLayout replaces largeTextSize and smallTextSize with dimension
     * resources for the current font step.
     */
    int largeTextSize = 20;
    int smallTextSize = 16;
    /**
     * Row size for list rows, rebuilt by computeRowLayout from the current text sizes; it stays
     * null until the first quick-action popup.
     */
    AbsListView.LayoutParams listLayoutParams = null;
    /**
     * Empty unless the intent carries WIDGETID. It is forwarded to the event pad. A non-empty
     * value makes onCreate take the date from the currentCalendar extra, skip the password and
     * start in month view when no mode was saved.
     */
    private String widgetId = "";
    DayWeekView dayWeekView = null;
    /**
     * Decides which question askDeleteNow asks for a recurring event: true for the single
     * occurrence, false for the whole series.
     */
    boolean deleteSingleOccurrence = true;
    /**
     * When true, week and day views show only the core hours from settings for the current
     * orientation; when false, hours 0 to 24.
     */
    boolean limitHours = true;
    /**
     * Multi-select picks in the list view. printDiaryList hands this same map to each new diary
     * adapter, so picks survive a reload; hideContextMenu clears it.
     */
    TreeMap<String, SyncRecord> selectedItems = new TreeMap<>();
    /**
     * The current background load. Each new load sets aborted on the previous task before it
     * starts its own.
     */
    CalendarLoadTask loadThread = null;
    /**
     * Date of the last day listed by printEventToList. When the next date differs, the list
     * scrolls back to its top.
     */
    String lastSelectedDate = "";
    /**
     * Cached result of isLandscapeOnly: -1 not yet checked, 0 no, 1 yes.
     */
    int landscapeOnlyState = -1;
    /**
     * Sort id read from the SortBy setting, with 13 as the fallback; sortEventsByDate reorders
     * calBuffer only when it is 3.
     */
    private int sortBy = 13;
    /**
     * Time at which a provider event was last opened in the system event viewer.
     */
    Calendar lastOpenedCalendar = null;
    /**
     * Results of the last search. searchEvents fills it and showSearchResults shows it;
     * executeDisplayQuery empties it at the start of every load.
     */
    ArrayList<EventItem> searchResults = new ArrayList<>();
    /**
     * Filter built from categoryFilter by buildFilter. executeDisplayQuery builds it on first use
     * and again when its range needs reloading.
     */
    FilterCriteria filterState = new FilterCriteria();
    SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.monthYearFormat);
    /**
     * True while the event list covers the calendar instead of sitting beside it. The back button
     * is then visible, printTitleMonth writes a week title, and the back key hides the list first.
     */
    boolean eventListOverlay = false;
    /**
     * first is the multi-select flag; the same object goes to every diary adapter.
     */
    BooleanPair multiSelect = new BooleanPair();
    /**
     * Set from the SELECT_LINK extra. In this mode, opening an event, task or contact returns its
     * row through returnLink and finishes. The list's context bar then offers clear, cancel and
     * save.
     */
    boolean selectLinkMode = false;
    /**
     * All items loaded for the visible range. executeDisplayQuery and sortEventsByDate may replace
     * the list object. Hit lists, sortIndex and selectEventFromList use positions in it, so a
     * position is only valid for the list that produced it.
     */
    ArrayList<EventWrapper> calBuffer = new ArrayList<>();
    /**
     * Items of one day. It is cleared and refilled in place because the month list adapter keeps
     * this exact list object.
     */
    ArrayList<EventWrapper> dayEvents = new ArrayList<>();
    /**
     * Bounds of the loaded range. On the cache path they are the day bounds of the cache blocks;
     * otherwise they are the display range given to the query. printDiaryList hands both to the
     * diary adapter.
     */
    String calStart = null;
    String calEnd = null;
    boolean pendingRedraw = false;
    /**
     * Set when events changed outside this screen; the next load refreshes the widgets and clears it.
     */
    boolean isPendingAction = false;
    /**
     * -99 matches no real value, so the first drawTabBars always sees a changed mode and builds
     * the tab bar.
     */
    int lastWeekStartSetting = -99;
    int lastCalendarMode = -99;
    int accentColor = -7876870;
    /**
     * Task row last opened by openTask; a result of 2 from the task screen updates this row.
     */
    long editedTaskRowId = -1L;
    /**
     * Provider event id of the last chosen item; -1 means the item does not come from the
     * provider.
     */
    long selectedAndroidId = -1L;
    boolean selectedFlag = false;
    /**
     * Row of the last chosen item. Unlike copyRowId, it is kept when saveCopyInfo refuses a copy;
     * clearCopyState resets it.
     */
    long selectedRowId = -1L;
    /**
     * Item type of the last chosen item, 0 for events and 1 for tasks as copyRow treats them.
     * askDelete offers the occurrence-or-series choice only for type 0.
     */
    int selectedType = -1;
    /**
     * Original date of the chosen occurrence. It is sent to the event pad as ORG_DATE and passed
     * to db.pasteEvent.
     */
    String selectedOrgTime = null;
    /**
     * saveCopyInfo loads it for events only and sets it to null first on every call, so a task
     * selection never carries an older event. Event paste code reads its time zone and recurrence.
     */
    EventEntity selectedEvent = null;
    /**
     * true for a copy, false for a cut. A cut is forgotten after a successful paste, while a copy
     * stays for further pastes.
     */
    boolean selectCopy = true;
    /**
     * Row on the clipboard; -1 means empty. Any value of 0 or more makes the menus offer paste and
     * paste-and-edit.
     */
    long copyRowId = -1L;
    /**
     * Item type on the clipboard; copyRow acts only on 0 and 1.
     */
    int copyType = -1;
    /**
     * True while an edit screen opened by paste-and-edit is showing.
     */
    boolean pasteEditOpen = false;
    String clipboardText = null;
    /**
     * True only when the CallFromWidget extra is exactly True. Saved state and the stored filter
     * are then skipped, and calendarMode comes from the extras.
     */
    boolean callFromWidget = false;
    /**
     * Set by both hit menus before they are shown, to the item set they offer.
     */
    int selectActionMenuMode = 0;
    int textColor = Color.BLACK;
    int backgroundColor = -1;
    int secondaryColor = -2236963;
    /**
     * Row size step from 1 to 4. cycleFontSize wraps 4 back to 1 and stores it as the event row
     * height.
     */
    int fontSize = 1;
    int listLimit = 50;
    boolean callFromMain = false;
    /**
     * Current item, shared with each diary adapter as its currentItem.
     */
    SyncRecord selectedItem = new SyncRecord();
    /**
     * Tagged filter string. getTagValue reads filter_desc from it for the title bar and
     * list_row_id for the task list. It is stored as the events table's filter.
     */
    String categoryFilter = "";
    LinearLayout leftFrame = null;
    LinearLayout rightFrame = null;
    /**
     * Together with eventListMode this gives three month layouts: no list, list mode 1 and list
     * mode 2. changeEventListMode cycles them and saves both values.
     */
    boolean eventListVisible = true;
    int eventListMode = 1;
    /**
     * -1 until onCreate picks a view, then 0 month, 1 week, 2 day, 3 list or 4 search; onCreate
     * clamps it into 0 to 4.
     */
    int calendarMode = -1;
    /**
     * Search text restored from saved state in search view; startCalendarStartUp puts it back into
     * the box and searches.
     */
    String savedSearchText = "";
    /**
     * Set to false early in onCreate and loaded from AppUtils.isSundayFirst once the layout is
     * built. The week-start menu entries take their label from it.
     */
    boolean mondayFirst = true;
    int dayEventCount = 0;
    /**
     * List id parsed from list_row_id: 0 for all tasks or for an unreadable value, -1 for local
     * tasks, a positive row for a stored list.
     */
    long taskListId = 0L;
    String taskListName = null;
    /**
     * Cached together with taskListName for a positive list id. A null value makes displayListName
     * reload both, and selectTaskList sets it to null.
     */
    String taskAccountName = null;
    /**
     * True when the MODE extra is vcDiary. It turns off tasks and the filter, sort, size, display
     * option, sync, export, settings and help menu entries, hides the header's search button, and
     * marks new or edited events with MODE vcDiary.
     */
    boolean diaryMode = false;
    /**
     * Day columns in week and day views: 7 for week and 1 for day. switchCalendarType sets the
     * seek bar to visibleDays - 1, and the zoom label shows progress + 1 days, so the bar's range
     * of 0 to 13 stands for 1 to 14 days.
     */
    int visibleDays = 7;
    boolean initialized = false;
    /**
     * Registered for onAndroidEventChange broadcasts in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver eventsChangedReceiver = new CalendarEventReceiver(this);
    private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
    private Runnable hideBarsRunnable = new VCCalendarHideViewsTask(this);
    /**
     * Receives messages from load and delete tasks and from sendHandlerMessage and requestRefresh,
     * each carrying an action code in its data.
     */
    final Handler handler = new VCCalendarMessageHandler(this);
    /**
     * Runs the delayed double-tap action on the thread that created the activity.
     */
    Handler delayHandler = new Handler();

    /**
     * Offers two export choices; ExportModeListener receives the chosen position, 0 for plain
     * export and 1 for export with delete.
     */
    private void showExportModeDialog() {
        String[] items = {getString(R.string.export_event), getString(R.string.export_event_with_delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.export_mode);
        builder.setItems(items, new ExportModeListener(this));
        builder.setNegativeButton(R.string.cancel, new IgnoreClickListener(this));
        builder.create().show();
    }

    /**
     * Dropping both adapters makes the next load build new ones for today, without the old date's
     * scroll position or top row. switchCalendar(0) keeps the new date and reloads.
     */
    final void gotoToday() {
        if (weekAdapter != null) {
            weekAdapter.refreshLastTouchView();
        }
        weekAdapter = null;
        diaryAdapter = null;
        currentDate = Calendar.getInstance();
        if (weekGallery != null) {
            weekGallery.unlock();
        }
        switchCalendar(0);
    }

    /**
     * Request 1. onActivityResult reads the FILTER extra from an OK result, rebuilds filterState,
     * reloads and saves the filter.
     */
    private void openFilter() {
        Intent intent = new Intent(this, FilterAction.class);
        intent.putExtra("ACTION", 0);
        intent.putExtra("FILTER", categoryFilter);
        intent.putExtra("TABLENAME", "events");
        startActivityForResult(intent, 1);
    }

    private void clearCopyState() {
        selectedAndroidId = -1L;
        selectedFlag = false;
        selectedEndTime = -1L;
        selectedBeginTime = -1L;
        selectedRowId = -1L;
        selectedType = -1;
        selectCopy = true;
        copyRowId = -1L;
        copyType = -1;
    }

    /**
     * Request 0. The event pad gets currentDate as yyyyMMdd, the widget id and the category filter
     * as defaults.
     */
    final void createEvent() {
        Intent intent = new Intent(this, VCEventpad.class);
        intent.putExtra("ACTION", "CREATE");
        intent.putExtra("DATE", getCurrentDateString());
        intent.putExtra("WIDGETID", widgetId);
        intent.putExtra("CATEGORY", categoryFilter);
        if (diaryMode) {
            intent.putExtra("MODE", "vcDiary");
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Request 2, the same code that task editing uses, so the task reload rules in
     * onActivityResult apply here too.
     */
    final void createTask() {
        Intent intent = new Intent(this, VCTaskdetail.class);
        intent.putExtra("ACTION", "CREATE");
        intent.putExtra("DATE", getCurrentDateString());
        intent.putExtra("CATEGORY", categoryFilter);
        startActivityForResult(intent, 2);
    }

    /**
     * Month, week and day go through switchCalendar, which also re-lays out the gallery and drops
     * the adapter; list and search only start a new load.
     */
    final void refresh() {
        if (calendarMode < 3) {
            switchCalendar(0);
            return;
        }
        redraw();
    }

    /**
     * Each item's check icon shows the current setting, and OptionChangeListener acts on ids 0 to
     * 6. stayOpen keeps the popup up so several options can be toggled in one visit. The watermark
     * item exists only while photos are shown in the calendar.
     */
    private void showDisplayOptions() {
        try {
            QuickActionPopup popup = new QuickActionPopup(this, 1);
            boolean overdueToday = AppUtils.getShowOverDue(db);
            int checkOff = R.drawable.btn_check_off;
            int icon = overdueToday ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(0, getString(R.string.menu_overdue_today), getResources().getDrawable(icon)));
            icon = AppSettings.isDisplayCompletedTasks(db) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(1, getString(R.string.menu_show_completed), getResources().getDrawable(icon)));
            icon = AppSettings.isDisplayTasksByCompleted(db) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(2, getString(R.string.menu_date_completed), getResources().getDrawable(icon)));
            icon = AppSettings.isDisplayEventBgColor(this) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(3, getString(R.string.show_text_bg_color), getResources().getDrawable(icon)));
            icon = AppSettings.isDisplayCalendarEventBar(this) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(4, getString(R.string.show_time_bar), getResources().getDrawable(icon)));
            icon = AppSettings.isShowPhotoInCalendar(this) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
            popup.addItem(new ActionItem(5, getString(R.string.show_photo_in_calendar), getResources().getDrawable(icon)));
            if (AppSettings.isShowPhotoInCalendar(this)) {
                icon = AppSettings.isShowPhotoWatermarkCalendar(this) ? R.drawable.btn_check_on : checkOff;
                popup.addItem(new ActionItem(6, getString(R.string.show_photo_watermark), getResources().getDrawable(icon)));
            }
            popup.setOnActionItemClickListener(new OptionChangeListener(this));
            popup.stayOpen = true;
            popup.show(header.getAnchor());
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showListMenu Error:" + e.getMessage());
        }
    }

    /**
     * Entries are all tasks (0), local tasks (-1) and each stored list at its position + 1, so
     * list ids never clash with 0 or -1; TaskListSelectListener is given the list to map ids back.
     * A header is inserted whenever the account name differs from the previous entry, so accounts
     * A, A, B give two headers, A and B.
     */
    final void showTaskListMenu() {
        try {
            String lastAccount = "";
            QuickActionPopup popup = new QuickActionPopup(this, 1, true);
            popup.addItem(new ActionItem(0, getString(R.string.all_tasks)));
            popup.addItem(new ActionItem(-1, getString(R.string.local_tasks)));
            ArrayList<SyncKey> list = new ArrayList<>();
            db.loadTaskLists(list, null, false);
            for (int i = 0; i < list.size(); i++) {
                if (lastAccount.compareTo(list.get(i).name) != 0) {
                    popup.addHeader(list.get(i).name);
                }
                popup.addItem(new ActionItem(i + 1, list.get(i).id));
                lastAccount = list.get(i).name;
            }
            popup.setOnActionItemClickListener(new TaskListSelectListener(this, list));
            popup.show(taskListBar);
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showListMenu Error:" + e.getMessage());
        }
    }

    /**
     * The task list menu's choice goes into the filter as list_row_id, applied and saved as the
     * filter screen's result is.
     */
    void selectTaskList(long listRowId) {
        // updateListId writes the chosen id into the tagged filter string.
        categoryFilter = FilterStorage.updateListId(categoryFilter, listRowId);
        // Clearing the cached account name makes displayListName load the new list's names.
        taskAccountName = null;
        buildFilter(categoryFilter);
        refresh();
        showCategoryFilter();
        AppSettings.setCategoryFilter(db, "events", categoryFilter);
    }

    /**
     * Shows the task list bar only when isSyncGoogleTask and isTaskEnabled are both true and
     * list_row_id is non-zero; a missing or unreadable id becomes 0 and hides the bar.
     */
    final void displayListName() {
        try {
            Logger.log("DisplayListName:" + calendarMode);
            if (AppSettings.isSyncGoogleTask(db) && isTaskEnabled()) {
                try {
                    String listRowId = AppUtils.getTagValue(categoryFilter, "list_row_id");
                    if (AppUtils.isEmpty(listRowId)) {
                        taskListId = 0L;
                    } else {
                        taskListId = Long.parseLong(listRowId);
                    }
                } catch (Exception e) {
                    taskListId = 0L;
                }
                if (taskListId != 0L) {
                    Logger.log("DisplayListName: VISIBLE");
                    taskListBar.setVisibility(View.VISIBLE);
                    // Negative ids have no stored list, so only the account line is shown, with
                    // the local-tasks text for -1.
                    if (taskListId <= 0L) {
                        if (taskListId == -1L) {
                            accountNameView.setText(R.string.local_tasks);
                        }
                        if (taskListId == 0L) {
                            accountNameView.setText(R.string.all_tasks);
                        }
                        accountNameView.setVisibility(View.VISIBLE);
                        taskListNameView.setVisibility(View.GONE);
                        return;
                    }
                    // A positive id loads the list and account name once and keeps them in the
                    // fields until selectTaskList clears them.
                    if (taskAccountName == null) {
                        TaskListInfo info = new TaskListInfo();
                        db.loadTaskList(taskListId, info);
                        taskListName = info.name;
                        taskAccountName = info.accountName;
                    }
                    Logger.log("DisplayListName taskListName:" + taskListName);
                    taskListNameView.setText(taskListName);
                    accountNameView.setText(taskAccountName);
                    accountNameView.setVisibility(View.VISIBLE);
                    taskListNameView.setVisibility(View.VISIBLE);
                    return;
                }
                Logger.log("DisplayListName: GONE 2");
            } else {
                Logger.log("DisplayListName: GONE 1");
            }
            taskListBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.log("DisplayListName Error:" + e.getMessage());
        }
    }

    /**
     * Refreshes the task list bar first. The title text view is the bar's first child; if there is
     * no child, or it is not a TextView, the cast gives null or throws, and a new TextView
     * replaces the bar's contents. prepareDayHeader and prepareWeekHeader empty the bar, so the
     * next call rebuilds it.
     */
    final void showCategoryFilter() {
        try {
            displayListName();
            Logger.log("showCategoryFilter");
            if (categoryTitleBar == null) {
                categoryTitleBar = (LinearLayout) findViewById(R.id.cal_main_title);
            }
            TextView titleView;
            try {
                titleView = (TextView) categoryTitleBar.getChildAt(0);
            } catch (Exception e) {
                titleView = null;
            }
            if (titleView == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 2, 10, 2);
                categoryTitleBar.removeAllViews();
                TextView view = new TextView(this);
                view.setMaxLines(2);
                view.setEllipsize(TextUtils.TruncateAt.END);
                categoryTitleBar.addView(view, params);
                titleView = view;
            }
            // Without a category part in the filter the bar is hidden; otherwise it shows
            // filter_desc and keeps the whole filter string as its tag.
            if (!FilterStorage.hasCateFilter(categoryFilter)) {
                categoryTitleBar.setVisibility(View.GONE);
                return;
            }
            titleView.setText(AppUtils.getTagValue(categoryFilter, "filter_desc"));
            titleView.setTextColor(Color.WHITE);
            categoryTitleBar.setTag(categoryFilter);
            categoryTitleBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.log("showCategoryFilter Error:" + e.getMessage());
        }
    }

    /**
     * Lays out the swipe gallery for month, week and day; list and search need nothing here.
     * drawTabBars runs first in every view.
     */
    private void initCalendarLayout() {
        Logger.log("InitCalendarLayout ++++++++++++++++++++++++++++++++ ");
        drawTabBars();
        if (calendarMode == 0 || calendarMode == 1 || calendarMode == 2) {
            // The gallery is built and wired once and then kept across the three gallery views.
            if (weekGallery == null) {
                weekGallery = new ExtendedGallery(this);
                weekGallery.setSpacing(0);
                weekGallery.setFadingEdgeLength(0);
                setupGalleryListeners();
                galleryContainer.addView(weekGallery);
            }
            int height;
            if (eventListVisible && !isLandscapeOnly()) {
                // share of the screen height left for the calendar when the event list is shown
                double ratio = 0.45;
                if (isPortrait()) {
                    if (eventListMode == 1) {
                        ratio = 0.35;
                    }
                } else if (eventListMode != 1) {
                    ratio = 0.5;
                }
                // Example: a portrait screen 2000 px high with eventListMode 1 gives 700 px, and
                // landscape with mode 2 gives half the height; the other two cases use 0.45.
                // Without a visible list, or on the landscape-only layout, -1 is the value of
                // MATCH_PARENT.
                height = (int) (screenHeight * ratio);
            } else {
                height = -1;
            }
            LinearLayout.LayoutParams params;
            // A computed height that truncates to 0 falls back to filling the parent.
            if (height == 0) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            }
            params.weight = 1.0F;
            // Only month view on the split layout keeps the computed height; week, day and the
            // landscape-only layout fill the container.
            if (!isLandscapeOnly() && calendarMode == 0) {
                weekGallery.setLayoutParams(params);
                return;
            }
            weekGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        }
    }

    /**
     * Selection, click, long click, double tap and gallery long press each go to their own
     * listener class, built with this activity.
     */
    private void setupGalleryListeners() {
        weekGallery.setOnItemSelectedListener(new DaySelectListener(this));
        weekGallery.setOnItemClickListener(new DayItemClickListener(this));
        weekGallery.setOnItemLongClickListener(new DayItemLongClickListener(this));
        weekGallery.setGestureListener(new DoubleTapListener(this));
        weekGallery.setOnLongClickListener(new GalleryLongPressListener(this));
    }

    /**
     * Aborts any running load and starts a new one for the default display range, the same work as
     * redraw; errors are dropped.
     */
    final void fillWeekDayEventsToGallery() {
        try {
            Logger.log("FillWeekDayEventsToGallery");
            if (loadThread != null) {
                loadThread.aborted = true;
            }
            loadThread = new CalendarLoadTask(this, handler, false, null, null);
            loadThread.start();
        } catch (Exception e) {}
    }

    /**
     * True when week or day view draws a time axis. Each of the two views has its own grid
     * setting, and time mode is the case where that setting is off. Month, list and search always
     * give false.
     */
    final boolean isTimeMode() {
        if (calendarMode == 1) {
            return !AppSettings.isGridMode(this);
        }
        if (calendarMode == 2) {
            return !AppSettings.isGridModeDay(this);
        }
        return false;
    }

    final void updateGalleryAdapter() {
        setGalleryAdapterBuffer(false);
    }

    private void redraw() {
        redrawCalendar(null, null);
    }

    private void switchToMonth() {
        switchCalendarType(0, false);
    }

    final void showGotoDialog() {
        showDialog(0);
    }

    /**
     * The result is cached on the first call, so the first call must come after setContentView;
     * before that the marker view is missing and 0 would be cached.
     */
    private boolean isLandscapeOnly() {
        if (landscapeOnlyState == -1) {
            // only the landscape layout contains txt_land_only
            if (findViewById(R.id.txt_land_only) == null) {
                landscapeOnlyState = 0;
            } else {
                landscapeOnlyState = 1;
            }
        }
        return landscapeOnlyState == 1;
    }

    /**
     * Square screens count as landscape.
     */
    private boolean isPortrait() {
        return screenWidth < screenHeight;
    }

    /**
     * Rebuilds the tab bar only when calendarMode differs from the last mode seen, then records
     * that mode and the current week-start setting.
     */
    private void drawTabBars() {
        Logger.log("drawTabBars");
        if (lastCalendarMode != calendarMode) {
            setTabBar((LinearLayout) null);
        }
        lastWeekStartSetting = AppUtils.getWeekStart(db);
        lastCalendarMode = calendarMode;
    }

    /**
     * The slide transition is applied only above API level ECLAIR.
     */
    final void applySlideTransition() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            WidgetHelper.applySlideRightTransition(this);
        }
    }

    /**
     * Ids match handleMenuAction. Paste entries appear only in month view with a full clipboard,
     * change mode only in month view, week start only in month and week, and export only while the
     * database reports rows to export. The size entry shows the current step in brackets.
     */
    final void buildActionMenu() {
        try {
            header.clearMenu();
            header.addMenuItem(4, R.string.menu_today, R.drawable.today32);
            header.addMenuItem(5, R.string.menu_goto, R.drawable.goto32);
            header.addMenuItem(1, R.string.menu_create_event, R.drawable.addevent32);
            if (isTaskEnabled()) {
                header.addMenuItem(3, R.string.menu_create_task, R.drawable.addtask32);
            }
            if (calendarMode == 0) {
                header.addMenuItem(37, R.string.change_mode, R.drawable.expandall32);
            }
            header.addMenuItem(31, R.string.switch_calendar_view, R.drawable.switch32);
            header.addMenuItem(32, R.string.refresh, R.drawable.refresh32);
            if (copyRowId >= 0L && calendarMode == 0) {
                header.addMenuItem(21, R.string.paste, R.drawable.paste32);
                header.addMenuItem(24, R.string.paste_and_edit, R.drawable.pasteedit32);
            }
            if (!diaryMode) {
                header.addMenuItem(2, R.string.filter, R.drawable.btncats);
                header.addMenuItem(35, R.string.menu_sort, R.drawable.sort32);
                header.addMenuItemText(18, getString(R.string.menu_size) + "(" + fontSize + ")", R.drawable.fontsize32);
            }
            if (calendarMode < 2) {
                if (mondayFirst) {
                    header.addMenuItem(7, R.string.menu_mon1, R.drawable.calendar32);
                } else {
                    header.addMenuItem(7, R.string.menu_sun1, R.drawable.sundayfirst32);
                }
            }
            if (!diaryMode) {
                header.addMenuItem(38, R.string.display_option, R.drawable.check);
            }
            if (!diaryMode) {
                header.addMenuItem(6, R.string.menu_syncmobile, R.drawable.import32);
                if (db.getExportCount() > 0) {
                    header.addMenuItem(27, R.string.menu_export, R.drawable.export32);
                }
                header.addMenuItem(28, R.string.settings_name, R.drawable.set32);
                header.addMenuItem(42, R.string.help, R.drawable.help32);
            }
        } catch (Exception e) {
            Logger.log("BuildActionMenu Error:" + e.getMessage());
        }
    }

    /**
     * Builds the header from the display size, with the diary icon and title in diary mode. The
     * title opens the date picker and the back area has its own listener. Portrait stops after the
     * search button; landscape adds four view buttons, and tablets or the landscape-only layout
     * also get add-task and add-event buttons after a separator. Each button is added in its own
     * try, so one failure leaves the others in place.
     */
    private void setActivityHeader() {
        header = new ActivityHeader();
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_activity_header);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        layout.addView(diaryMode
                ? header.createView(this, R.drawable.diary, getString(R.string.diary_name), defaultDisplay.getWidth(),
                defaultDisplay.getHeight(), true)
                : header.createView(this, R.drawable.calendar, getString(R.string.calendar_name),
                defaultDisplay.getWidth(), defaultDisplay.getHeight(), true));
        header.setOnActionListener(new CalendarHeaderActionListener(this));
        header.setOnMenuListener(new HeaderMenuListener(this));
        try {
            LinearLayout titleLayout = header.getTitleLayout();
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.spinner_light);
            titleLayout.addView(view);
            titleLayout.setBackgroundResource(R.drawable.custom_bar_dark);
            titleLayout.setOnClickListener(new ShowDatePickerClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader Title Error:" + e.getMessage());
        }
        try {
            header.getBackLayout().setOnClickListener(new BackClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
        }
        if (!diaryMode) {
            try {
                header.addButton(R.drawable.ic_menu_search_holo_dark, -1).setOnClickListener(new CalendarSearchButtonClickListener(this));
            } catch (Exception e) {
                Logger.log("setActivityHeader Error:" + e.getMessage());
            }
        }
        if (screenHeight > screenWidth) {
            return;
        }
        try {
            header.addButton(R.drawable.caltab24l, -1).setOnClickListener(new MonthButtonClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader Error:" + e.getMessage());
        }
        try {
            LinearLayout button = header.addButton(R.drawable.caltab24d, -1);
            button.setOnClickListener(new DayViewButtonClickListener(this));
            button.setOnLongClickListener(new CalendarLongClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader Error:" + e.getMessage());
        }
        try {
            LinearLayout button = header.addButton(R.drawable.caltab24w, -1);
            button.setOnClickListener(new WeekViewButtonClickListener(this));
            button.setOnLongClickListener(new ModeButtonLongClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader Error:" + e.getMessage());
        }
        try {
            LinearLayout button = header.addButton(R.drawable.caltab24m, -1);
            button.setOnClickListener(new ModeButtonClickListener(this));
            button.setOnLongClickListener(new NoOpLongClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader Error:" + e.getMessage());
        }
        if (AppUtils.isTablet(this) || isLandscapeOnly()) {
            header.addSeparator();
            try {
                header.addButton(R.drawable.addtask24, -1).setOnClickListener(new AddTaskHeaderClickListener(this));
            } catch (Exception e) {
                Logger.log("setActivityHeader Error:" + e.getMessage());
            }
            try {
                header.addButton(R.drawable.addevent24, -1).setOnClickListener(new CreateEventButtonClickListener(this));
            } catch (Exception e) {
                Logger.log("setActivityHeader Error:" + e.getMessage());
            }
        }
    }

    /**
     * Adds the floating controls over the calendar area: a hidden popup anchor, a back button and
     * an expand bar that share the bottom-right spot, and a zoom bar at the bottom left. Rules 12,
     * 11 and 9 are RelativeLayout's ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT.
     * The calendar itself goes into galleryContainer inside cal_frame.
     */
    private void initLayout() {
        setActivityHeader();
        leftFrame = (LinearLayout) findViewById(R.id.frame_left);
        rightFrame = (LinearLayout) findViewById(R.id.frame_right);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.cal_rel);
        RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Kept out of sight; scheduleDoubleTap moves it under a tap so popups can open at that
        // spot.
        popupAnchor = new LinearLayout(this);
        popupAnchor.setVisibility(View.GONE);
        layout.addView(popupAnchor);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 9);
        expandButtonBar = new LinearLayout(this);
        bottomRightParams.addRule(12);
        bottomRightParams.addRule(11);
        backButton = new LinearLayout(this);
        backButton.setBackgroundResource(R.drawable.custom_bar_dark);
        ImageView backIcon = new ImageView(this);
        backIcon.setImageResource(R.drawable.back48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(10, 10, 10, 10);
        backButton.addView(backIcon, iconParams);
        layout.addView(backButton, bottomRightParams);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new HideEventListClickListener(this));
        expandButton = new LinearLayout(this);
        expandButton.setBackgroundResource(R.drawable.round_border_semi_tran);
        ImageView expandIcon = new ImageView(this);
        expandIcon.setImageResource(R.drawable.cal_exp24b);
        iconParams.setMargins(20, 20, 20, 20);
        expandButton.addView(expandIcon, iconParams);
        expandButton.setOnClickListener(new ExpandClickListener(this));
        LinearLayout.LayoutParams expandParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expandParams.setMargins(10, 15, 10, 15);
        expandButtonBar.setVisibility(View.GONE);
        expandButtonBar.addView(expandButton, expandParams);
        layout.addView(expandButtonBar, bottomRightParams);
        RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLeftParams.addRule(12);
        bottomLeftParams.addRule(9);
        LinearLayout zoomRow = new LinearLayout(this);
        zoomBar = new LinearLayout(this);
        zoomBar.setGravity(Gravity.CENTER);
        zoomBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        seekParams.setMargins(5, 5, 5, 5);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(15, 5, 0, 5);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 5, 15, 5);
        zoomLabel = new TextView(this);
        zoomLabel.setMinimumWidth(30);
        zoomLabel.setGravity(Gravity.CENTER);
        zoomSeekBar = new SeekBar(this);
        // Progress 0 to 13 is shown as 1 to 14 days, so the starting progress of 6 means 7 days.
        zoomSeekBar.setMax(13);
        zoomSeekBar.setProgress(6);
        columnsButton = new LinearLayout(this);
        columnsIcon = new ImageView(this);
        columnsIcon.setImageResource(R.drawable.cal_col24b);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.setMargins(15, 15, 15, 15);
        columnsButton.addView(columnsIcon, imageParams);
        columnsButton.setOnClickListener(new CollapseClickListener(this));
        timeGridButton = new LinearLayout(this);
        timeGridIcon = new ImageView(this);
        // This runs before onCreate has chosen calendarMode, while isTimeMode is still false, so
        // the grid icon shows first and showNavigationBars sets the right one later.
        if (isTimeMode()) {
            timeGridIcon.setImageResource(R.drawable.caltime);
        } else {
            timeGridIcon.setImageResource(R.drawable.calgrid);
        }
        timeGridButton.addView(timeGridIcon, imageParams);
        timeGridButton.setOnClickListener(new GridModeClickListener(this));
        zoomRow.setBackgroundColor(-1436129690);
        zoomRow.setGravity(Gravity.CENTER);
        zoomRow.addView(zoomLabel, labelParams);
        zoomRow.addView(zoomSeekBar, seekParams);
        zoomRow.addView(columnsButton, buttonParams);
        zoomRow.addView(timeGridButton, buttonParams);
        zoomRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        zoomBar.addView(zoomRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        zoomBar.setVisibility(View.GONE);
        layout.addView(zoomBar, bottomLeftParams);
        zoomSeekBar.setOnSeekBarChangeListener(new VCCalendarSeekBarListener(this));
        LinearLayout frame = (LinearLayout) findViewById(R.id.cal_frame);
        if (AppUtils.isLightTheme()) {
            frame.setBackgroundColor(-3355444);
        }
        galleryContainer = new LinearLayout(this);
        frame.addView(galleryContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        taskListBar = (LinearLayout) findViewById(R.id.ll_tasklist);
        accountNameView = (TextView) findViewById(R.id.tv_accountname);
        taskListNameView = (TextView) findViewById(R.id.tv_listname);
        taskListBar.setBackgroundResource(R.drawable.custom_contact_row);
        taskListBar.setOnClickListener(new VCCalendarClickListener(this));
    }

    /**
     * Column index, 1 to 7, of a day within a week row. When mondayFirst is true, Calendar's
     * DAY_OF_WEEK is used as is, so Sunday is 1; otherwise Monday becomes 1 and Sunday 7. Example:
     * a Wednesday is 4 in the first case and 3 in the second.
     */
    private int getDayOfWeekIndex(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (mondayFirst) {
            return dayOfWeek;
        }
        if (dayOfWeek == 1) {
            return 7;
        }
        return dayOfWeek - 1;
    }

    private LinearLayout createButton(String label, int iconId) {
        return AppUtils.createIconButton(this, label, iconId);
    }

    /**
     * Leaves any gallery zoom and reapplies the hour range before switching. A new mode sets its
     * day count, switches with animation and shows the bars; picking the current mode jumps to
     * today instead, from API level 8 on.
     */
    void switchToMode(int mode) {
        try {
            Logger.log("clickDayWeekButton switchToMode (" + mode + ")");
            try {
                if (weekGallery != null) {
                    weekGallery.isZooming();
                    weekGallery.unlock();
                }
                applyHourRange();
            } catch (Exception e) {}
            if (calendarMode != mode) {
                if (mode == 1) {
                    visibleDays = 7;
                }
                if (mode == 2) {
                    visibleDays = 1;
                }
                changeCalendarType(mode);
                showNavigationBars(true);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                gotoToday();
            }
        } catch (Exception e) {
            Logger.log("clickDayWeekButton switchToMode (" + mode + ") Error:" + e.getMessage());
        }
    }

    /**
     * Places the 200 x 20 anchor centred on x and ending at y: a tap at (300, 500) gives left 200
     * and top 480. INVISIBLE keeps it in the layout, so it has a position without being drawn.
     */
    void scheduleDoubleTap(int x, int y, String date, boolean allDay) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 20);
        params.leftMargin = x - 100;
        params.topMargin = y - 20;
        popupAnchor.setLayoutParams(params);
        popupAnchor.setVisibility(View.INVISIBLE);
        // Removing the older runnable first means only one DoubleTapRunnable is queued, so only
        // the last tap within 400 ms shows its popup.
        if (doubleTapTask != null) {
            delayHandler.removeCallbacks(doubleTapTask);
        }
        doubleTapTask = new DoubleTapRunnable(this, date, allDay);
        Logger.log("gDayWeek.justDoubleTap 1 :" + weekGallery.pending);
        delayHandler.postDelayed(doubleTapTask, 400L);
    }

    /**
     * Action 1 stores the item as a copy and 2 as a cut. Action 3 stores it as a cut and then asks
     * to delete, because askDelete reads the selection fields that saveCopyInfo fills. Action 40
     * opens the icon picker; other codes do nothing.
     */
    void copyPasteEventsWithEventItemView(int action, EventItem item) {
        try {
            Logger.log("copyPasteEventsWithEventItemView action" + action);
            Logger.log("copyPasteEventsWithEventItemView itemtype" + item.getItemType());
            Logger.log("copyPasteEventsWithEventItemView rowid" + item.rowId);
            Logger.log("copyPasteEventsWithEventItemView title" + item.getSubject());
            if (action == 1) {
                saveCopyInfo(item.rowId, item.getItemType(), item.androidEventId, item.flagged, item.startTime,
                        item.endTime, item.getOriginalDate(), true, item.getSubject());
            }
            if (action == 2) {
                saveCopyInfo(item.rowId, item.getItemType(), item.androidEventId, item.flagged, item.startTime,
                        item.endTime, item.getOriginalDate(), false, item.getSubject());
            }
            if (action == 3) {
                saveCopyInfo(item.rowId, item.getItemType(), item.androidEventId, item.flagged, item.startTime,
                        item.endTime, item.getOriginalDate(), false, item.getSubject());
                askDelete();
            }
            if (action == 40) {
                selectIcon(item);
            }
        } catch (Exception e) {
            Logger.log("copyPasteEventsWithEventItemView Error:" + e.getMessage());
        }
    }

    /**
     * ids are positions in calBuffer. The dialog lists their subjects in the same order, and the
     * listener gets ids and action to act on the chosen one. An empty list shows nothing.
     */
    void selectEventFromList(int action, ArrayList<Integer> ids) {
        try {
            if (ids.size() == 0) {
                return;
            }
            String[] titles = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                titles[i] = calBuffer.get(ids.get(i).intValue()).getSubject();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.select_event));
            builder.setItems(titles, new VCCalendarItemActionListener(this, ids, action));
            builder.setOnCancelListener(new VCCalendarDialogCancelLogListener(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectEventFromList Error:" + e.getMessage());
        }
    }

    /**
     * Main view switch. It hides the event list, drops the week adapter when the type changes,
     * stores the new type (search excepted), redraws the tabs and clears the diary adapter. Each
     * case then sets which rows, frames and containers are visible. Month, week and day finish
     * through switchCalendar(0), list builds and loads its own list, and search only builds its
     * search row. Focus is requested at the end.
     */
    private void switchCalendarType(int type, boolean animate) {
        Logger.log("SwitchCalendarType type:" + type);
        Logger.log("SwitchCalendarType calendarMode:" + calendarMode);
        showEventList(false);
        if (eventListContainer != null) {
            eventListContainer.removeAllViews();
        }
        if (calendarMode != type) {
            if (weekAdapter != null) {
                weekAdapter.refreshLastTouchView();
            }
            weekAdapter = null;
        }
        try {
            if (type != calendarMode && weekAdapter != null) {
                Logger.log("SwitchCalendarType setLastTouchView");
                weekAdapter.setLastTouchView((DayWeekView) null);
                weekAdapter.setWeekState((DayWeekState) null);
            }
        } catch (Exception e) {}
        // calendarMode must hold the new type before drawTabBars so the highlighted tab matches
        // it.
        calendarMode = type;
        // Search is never saved as the start view.
        if (calendarMode != 4) {
            AppSettings.setCalendarMode(db, calendarMode);
        }
        drawTabBars();
        // Without an adapter, the next printDiaryList starts at currentDate instead of the old top
        // row.
        diaryAdapter = null;
        switch (type) {
            case 0:
                try {
                    if (weekNavRow != null) {
                        weekNavRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (dayNavRow != null) {
                        dayNavRow.setVisibility(View.VISIBLE);
                    }
                    if (calendarHeader != null) {
                        calendarHeader.setVisibility(View.GONE);
                    }
                    if (categoryTitleBar != null) {
                        if (AppUtils.isEmpty(categoryFilter)) {
                            categoryTitleBar.setVisibility(View.GONE);
                        } else {
                            categoryTitleBar.setVisibility(View.VISIBLE);
                        }
                    }
                    if (galleryContainer != null) {
                        galleryContainer.setVisibility(View.VISIBLE);
                    }
                    if (eventListContainer != null) {
                        // Month keeps the list container only when the list is on; week and day
                        // always hide it.
                        if (eventListVisible) {
                            Logger.log("switch calendartype ll_EventList.setVisibility(View.VISIBLE)");
                            eventListContainer.setVisibility(View.VISIBLE);
                        } else {
                            eventListContainer.setVisibility(View.GONE);
                        }
                    }
                    if (weekGallery != null) {
                        Logger.log("VCCalendar SwitchCalendar Unlock");
                        weekGallery.unlock();
                        weekGallery.setVisibility(View.VISIBLE);
                    }
                    // The landscape-only layout has two frames, with the list in the right one, so
                    // the right frame is hidden when the list is off.
                    if (isLandscapeOnly()) {
                        if (eventListVisible) {
                            if (leftFrame != null) {
                                leftFrame.setVisibility(View.VISIBLE);
                            }
                            if (rightFrame != null) {
                                rightFrame.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (leftFrame != null) {
                                leftFrame.setVisibility(View.VISIBLE);
                            }
                            if (rightFrame != null) {
                                rightFrame.setVisibility(View.GONE);
                            }
                        }
                    }
                    showNavigationBars(animate);
                } catch (Exception e) {
                    Logger.log("SwitchCalenarType Error 1:" + e.getMessage());
                }
                break;
            case 1:
                try {
                    visibleDays = 7;
                    // Seek progress is days - 1, so 7 days is progress 6.
                    zoomSeekBar.setProgress(visibleDays - 1);
                    if (weekNavRow != null) {
                        weekNavRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (dayNavRow != null) {
                        dayNavRow.setVisibility(View.VISIBLE);
                    }
                    if (calendarHeader != null) {
                        calendarHeader.setVisibility(View.GONE);
                    }
                    if (categoryTitleBar != null) {
                        if (AppUtils.isEmpty(categoryFilter)) {
                            categoryTitleBar.setVisibility(View.GONE);
                        } else {
                            categoryTitleBar.setVisibility(View.VISIBLE);
                        }
                    }
                    if (galleryContainer != null) {
                        galleryContainer.setVisibility(View.VISIBLE);
                    }
                    if (eventListContainer != null) {
                        eventListContainer.setVisibility(View.GONE);
                    }
                    if (weekGallery != null) {
                        Logger.log("VCCalendar SwitchCalendar Unlock");
                        weekGallery.unlock();
                        weekGallery.setVisibility(View.VISIBLE);
                    }
                    if (isLandscapeOnly()) {
                        if (leftFrame != null) {
                            leftFrame.setVisibility(View.VISIBLE);
                        }
                        if (rightFrame != null) {
                            rightFrame.setVisibility(View.GONE);
                        }
                    }
                    showNavigationBars(animate);
                } catch (Exception e) {
                    Logger.log("SwitchCalenarType Error 1:" + e.getMessage());
                }
                // Empties and hides the title and header rows; showCategoryFilter rebuilds its
                // text view afterwards.
                prepareWeekHeader(currentDate);
                break;
            case 2:
                try {
                    visibleDays = 1;
                    zoomSeekBar.setProgress(visibleDays - 1);
                    if (weekNavRow != null) {
                        weekNavRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (monthNavRow != null) {
                        monthNavRow.setVisibility(View.VISIBLE);
                    }
                    if (dayNavRow != null) {
                        dayNavRow.setVisibility(View.VISIBLE);
                    }
                    if (calendarHeader != null) {
                        calendarHeader.setVisibility(View.GONE);
                    }
                    if (categoryTitleBar != null) {
                        if (AppUtils.isEmpty(categoryFilter)) {
                            categoryTitleBar.setVisibility(View.GONE);
                        } else {
                            categoryTitleBar.setVisibility(View.VISIBLE);
                        }
                    }
                    if (galleryContainer != null) {
                        galleryContainer.setVisibility(View.VISIBLE);
                    }
                    if (eventListContainer != null) {
                        eventListContainer.setVisibility(View.GONE);
                    }
                    if (weekGallery != null) {
                        Logger.log("VCCalendar SwitchCalendar Unlock");
                        weekGallery.unlock();
                        weekGallery.setVisibility(View.VISIBLE);
                    }
                    if (isLandscapeOnly()) {
                        if (leftFrame != null) {
                            leftFrame.setVisibility(View.VISIBLE);
                        }
                        if (rightFrame != null) {
                            rightFrame.setVisibility(View.GONE);
                        }
                    }
                    showNavigationBars(animate);
                } catch (Exception e) {
                    Logger.log("SwitchCalenarType Error 2:" + e.getMessage());
                }
                prepareDayHeader(currentDate);
                break;
            case 3:
                if (weekAdapter != null) {
                    weekAdapter.refreshLastTouchView();
                }
                // List and search never use the week adapter, so it is released here too.
                weekAdapter = null;
                try {
                    if (weekNavRow != null) {
                        weekNavRow.setVisibility(View.VISIBLE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.VISIBLE);
                    }
                    if (monthNavRow != null) {
                        monthNavRow.setVisibility(View.VISIBLE);
                    }
                    if (dayNavRow != null) {
                        dayNavRow.setVisibility(View.VISIBLE);
                    }
                    if (calendarHeader != null) {
                        calendarHeader.setVisibility(View.GONE);
                    }
                    if (categoryTitleBar != null) {
                        categoryTitleBar.setVisibility(View.GONE);
                    }
                    if (galleryContainer != null) {
                        galleryContainer.setVisibility(View.GONE);
                    }
                    if (eventListContainer != null) {
                        Logger.log("ll_EventList.setVisibility(View.VISIBLE)");
                        eventListContainer.setVisibility(View.VISIBLE);
                    }
                    if (isLandscapeOnly()) {
                        if (leftFrame != null) {
                            leftFrame.setVisibility(View.GONE);
                        }
                        if (rightFrame != null) {
                            rightFrame.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log("SwitchCalenarType Error 3:" + e.getMessage());
                }
                // A new ListView and context bar are built each time list view is entered, then
                // the data loads through redraw. An active multi-select gets its context bar shown
                // again.
                setupDiaryList();
                redraw();
                if (multiSelect.first) {
                    showContextMenu();
                }
                break;
            case 4:
                if (weekAdapter != null) {
                    weekAdapter.refreshLastTouchView();
                }
                weekAdapter = null;
                try {
                    if (weekNavRow != null) {
                        weekNavRow.setVisibility(View.GONE);
                    }
                    if (navRow != null) {
                        navRow.setVisibility(View.GONE);
                    }
                    if (monthNavRow != null) {
                        monthNavRow.setVisibility(View.GONE);
                    }
                    if (dayNavRow != null) {
                        dayNavRow.setVisibility(View.GONE);
                    }
                    // Search shows the header row, which setupSearchView fills, and hides every
                    // navigation row.
                    if (calendarHeader != null) {
                        calendarHeader.setVisibility(View.VISIBLE);
                    }
                    if (categoryTitleBar != null) {
                        categoryTitleBar.setVisibility(View.GONE);
                    }
                    if (galleryContainer != null) {
                        galleryContainer.setVisibility(View.GONE);
                    }
                    if (eventListContainer != null) {
                        Logger.log("ll_EventList.setVisibility(View.VISIBLE)");
                        eventListContainer.setVisibility(View.VISIBLE);
                    }
                    if (isLandscapeOnly()) {
                        if (leftFrame != null) {
                            leftFrame.setVisibility(View.GONE);
                        }
                        if (rightFrame != null) {
                            rightFrame.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log("SwitchCalenarType Error 4:" + e.getMessage());
                }
                setupSearchView();
                break;
            default:
                break;
        }
        // Only the gallery views reload here; list has already started its load and search waits
        // for a query.
        if (type < 3) {
            switchCalendar(0);
        }
        requestFocusLater();
    }

    /**
     * In link mode the contact is returned as item type 2 and the screen closes. Otherwise request
     * 3 opens it, passing the search text when in search view.
     */
    void openContact(long rowId) {
        if (selectLinkMode) {
            returnLink(rowId, 2);
            return;
        }
        Intent intent = new Intent(this, VCContactdetail.class);
        intent.putExtra("ACTION", "EDIT");
        intent.putExtra("ROWID", Long.toString(rowId));
        if (calendarMode == 4) {
            intent.putExtra("SEARCH", searchText.getText().toString());
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Stores the chosen item as both the selection and the clipboard; copy true means copy, false
     * means cut. Type 2 is refused with a message: the clipboard is emptied, only the title is
     * kept, and selectedRowId and selectedType stay as they were. For events the row is also
     * loaded into selectedEvent, which paste and delete need.
     */
    final void saveCopyInfo(long rowId, int type, long androidId, boolean flag, long beginTime, long endTime,
                            String orgTime, boolean copy, String title) {
        selectedEvent = null;
        if (type == 2) {
            Toast.makeText(this, R.string.cannot_copy_cut, Toast.LENGTH_LONG).show();
            copyRowId = -1L;
            copyType = -1;
            selectedAndroidId = -1L;
            selectedFlag = false;
            selectedBeginTime = -1L;
            selectedEndTime = -1L;
            selectedOrgTime = "";
            selectedTitle = title;
            return;
        }
        Logger.log("SaveCopyInfo rid:" + rowId);
        Logger.log("SaveCopyInfo type:" + type);
        Logger.log("SaveCopyInfo selectcopy:" + copy);
        copyRowId = rowId;
        copyType = type;
        selectedRowId = rowId;
        selectedAndroidId = androidId;
        selectedFlag = flag;
        selectedBeginTime = beginTime;
        selectedEndTime = endTime;
        selectCopy = copy;
        selectedType = type;
        selectedTitle = title;
        // Tasks keep selectedEvent null and leave selectedOrgTime unchanged.
        if (copyType == 0) {
            Logger.log("SaveCopyInfo Selected item is Event");
            selectedOrgTime = orgTime;
            selectedEvent = loadEntity(copyRowId);
        }
    }

    /**
     * A provider item (androidId >= 0) opens in the system event viewer under request 23, with
     * rowId appended to the provider's events Uri and the occurrence times as extras. This check
     * comes before the link-mode check, so such items are never returned as links. The app's own
     * events open in the event pad under request 0.
     */
    final void openEditEventPage(long androidId, long rowId, String orgDate, String title, String description,
                                 long beginTime, long endTime) {
        Logger.log("OpenEditEventPage:" + rowId);
        if (androidId >= 0L) {
            lastOpenedCalendar = Calendar.getInstance();
            Uri uri = ContentUris.withAppendedId(CalendarEventHelper.getEventsUri(), rowId);
            Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
            intent.putExtra("beginTime", beginTime);
            intent.putExtra("endTime", endTime);
            startActivityForResult(intent, 23);
            return;
        }
        // In link mode, own events are returned as item type 0 and the screen closes.
        if (selectLinkMode) {
            returnLink(rowId, 0);
            return;
        }
        Intent intent = new Intent(this, VCEventpad.class);
        intent.putExtra("ORG_DATE", orgDate);
        intent.putExtra("ACTION", "EDIT");
        intent.putExtra("ROWID", Long.toString(rowId));
        if (calendarMode == 4) {
            intent.putExtra("SEARCH", searchText.getText().toString());
        }
        intent.putExtra("WIDGETID", widgetId);
        if (diaryMode) {
            intent.putExtra("MODE", "vcDiary");
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Request 5. An OK result brings selected_id and selected_name, and onActivityResult then asks
     * whether to import that entry.
     */
    void showImportPreview(long id, String name) {
        Intent intent = new Intent(this, ReportShow.class);
        intent.putExtra("ID", id);
        intent.putExtra("NAME", name);
        intent.putExtra("SHOW_IMPORT", true);
        intent.putExtra("TYPE", 0);
        startActivityForResult(intent, 5);
    }

    /**
     * Reads the keys written by onSaveInstanceState. A null bundle on first start makes each read
     * throw, so each falls back: today, an empty filter, mode -1 and no search text. A date
     * already set, as from a widget, is kept.
     */
    private void restoreCalendarState(Bundle bundle) {
        if (currentDate == null) {
            try {
                currentDate = AppUtils.getCalendar(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("date"), 0, 0);
            } catch (Exception e) {
                currentDate = Calendar.getInstance();
            }
        }
        try {
            categoryFilter = bundle.getString("strCatFilter");
        } catch (Exception e) {
            categoryFilter = "";
        }
        try {
            calendarMode = bundle.getInt("calendarMode");
        } catch (Exception e) {
            calendarMode = -1;
        }
        try {
            // Search text is restored only for search view, and a missing value becomes empty.
            if (calendarMode == 4) {
                savedSearchText = bundle.getString("etSearch");
            }
            if (savedSearchText == null) {
                savedSearchText = "";
            }
        } catch (Exception e) {
            savedSearchText = "";
        }
        if (Logger.isEnabled()) {
            Logger.log("RestoreCalendarState: " + AppUtils.formatDate(currentDate));
        }
    }

    /**
     * Rebuilds the tab row of the portrait and split layouts; the landscape-only layout has no tab
     * row. Each tab gets equal width through weight 1.
     */
    private void setTabBar(LinearLayout unused) {
        if (isLandscapeOnly()) {
            return;
        }
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        tabBar.removeAllViews();
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        Logger.log("setTabBar sHeight:" + screenHeight);
        // Icon margins grow with screen height: up to 720 px gives 5 px on every side, up to 1000
        // px gives 20 px sideways and 5 px vertically, and a 1280 px screen gives 20 px sideways
        // and 25 px vertically.
        if (screenHeight <= 720) {
            iconParams.setMargins(5, 5, 5, 5);
        } else if (screenHeight <= 1000) {
            iconParams.setMargins(20, 5, 20, 5);
        } else {
            iconParams.setMargins(20, 25, 20, 25);
        }
        LinearLayout monthTab = new LinearLayout(this);
        // Month counts as selected for any mode up to 0, including -1 before the first switch. The
        // selected tab gets the pressed background and the icon variant ending in s.
        if (calendarMode <= 0) {
            monthTab.setBackgroundResource(R.drawable.tab_indicator_p);
        } else {
            monthTab.setBackgroundResource(R.drawable.tab_indicator_n);
        }
        monthTab.setOnLongClickListener(new CalendarMonthTabLongClickListener(this));
        monthTab.setOnClickListener(new CalendarMonthTabClickListener(this));
        ImageView monthIcon = new ImageView(this);
        monthIcon.setImageResource(calendarMode <= 0 ? R.drawable.caltab24ms : R.drawable.caltab24m);
        monthTab.addView(monthIcon, iconParams);
        tabBar.addView(monthTab, tabParams);
        LinearLayout weekTab = new LinearLayout(this);
        if (calendarMode == 1) {
            weekTab.setBackgroundResource(R.drawable.tab_indicator_p);
        } else {
            weekTab.setBackgroundResource(R.drawable.tab_indicator_n);
        }
        weekTab.setOnLongClickListener(new CalendarWeekTabLongClickListener(this));
        weekTab.setOnClickListener(new CalendarWeekTabClickListener(this));
        ImageView weekIcon = new ImageView(this);
        weekIcon.setImageResource(calendarMode == 1 ? R.drawable.caltab24ws : R.drawable.caltab24w);
        weekTab.addView(weekIcon, iconParams);
        tabBar.addView(weekTab, tabParams);
        LinearLayout dayTab = new LinearLayout(this);
        if (calendarMode == 2) {
            dayTab.setBackgroundResource(R.drawable.tab_indicator_p);
        } else {
            dayTab.setBackgroundResource(R.drawable.tab_indicator_n);
        }
        dayTab.setOnLongClickListener(new DayViewButtonLongClickListener(this));
        dayTab.setOnClickListener(new CalendarDayTabClickListener(this));
        ImageView dayIcon = new ImageView(this);
        dayIcon.setImageResource(calendarMode == 2 ? R.drawable.caltab24ds : R.drawable.caltab24d);
        dayTab.addView(dayIcon, iconParams);
        tabBar.addView(dayTab, tabParams);
        LinearLayout listTab = new LinearLayout(this);
        if (calendarMode == 3) {
            listTab.setBackgroundResource(R.drawable.tab_indicator_p);
        } else {
            listTab.setBackgroundResource(R.drawable.tab_indicator_n);
        }
        listTab.setOnLongClickListener(new CalendarListTabLongClickListener(this));
        listTab.setOnClickListener(new CalendarListTabClickListener(this));
        ImageView listIcon = new ImageView(this);
        listIcon.setImageResource(calendarMode == 3 ? R.drawable.caltab24ls : R.drawable.caltab24l);
        listTab.addView(listIcon, iconParams);
        tabBar.addView(listTab, tabParams);
        // The add-event tab is always added; add-task follows only when tasks are enabled.
        LinearLayout addEventTab = new LinearLayout(this);
        addEventTab.setBackgroundResource(R.drawable.tab_indicator_n);
        addEventTab.setOnClickListener(new CreateClickListener(this));
        ImageView addEventIcon = new ImageView(this);
        addEventIcon.setImageResource(R.drawable.addevent24);
        addEventTab.addView(addEventIcon, iconParams);
        tabBar.addView(addEventTab, tabParams);
        if (isTaskEnabled()) {
            LinearLayout addTaskTab = new LinearLayout(this);
            addTaskTab.setBackgroundResource(R.drawable.tab_indicator_n);
            addTaskTab.setOnClickListener(new AddTaskTabClickListener(this));
            ImageView addTaskIcon = new ImageView(this);
            addTaskIcon.setImageResource(R.drawable.addtask24);
            addTaskTab.addView(addTaskIcon, iconParams);
            tabBar.addView(addTaskTab, tabParams);
        }
    }

    /**
     * One listener handles both buttons. The question reads uncheck for a completed task and check
     * otherwise, followed by the task's subject.
     */
    void confirmCheckTask(EventItem item, ImageView view, RecordingQuickAction popup) {
        CalendarCheckTaskConfirmListener listener = new CalendarCheckTaskConfirmListener(this, item, view, (QuickActionPopup) popup);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int messageId;
        if (item.isComplete()) {
            messageId = R.string.uncheck_task;
        } else {
            messageId = R.string.check_task;
        }
        builder.setMessage(getString(messageId) + "?\n" + item.getSubject())
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    /**
     * Maps the item type to its table, stores the icon file on that row and reloads the view.
     */
    void setIconForItem(EventItem item, String file) {
        try {
            Logger.log("setIconForAItem strFile:" + file);
            String table = AppUtils.getTableName(AppUtils.getItemTypeKey(item.getItemType()));
            db.setIcon(table, item.rowId, file);
            refresh();
        } catch (Exception e) {
            Logger.log("setIconForAItem Error: " + e.getMessage());
        }
    }

    /**
     * labels and actions are parallel lists, and VCCalendarMenuActionListener picks the code by the
     * chosen index. Provider items (androidId >= 0) get only delete, plus multi-select when asked.
     * Icons are offered only for events and tasks.
     */
    void eventCopyCutMenu(EventItem item, boolean withMultiSelect) {
        try {
            Logger.log("EventCopyCutMenu title:" + item.getSubject());
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Integer> actions = new ArrayList<>();
            // Codes 19 copy, 22 cut and 20 delete are the same ids onContextItemSelected handles;
            // 39, 40 and 41 are multi-select, icon and categorize.
            if (withMultiSelect) {
                labels.add(getString(R.string.multi_select_mode));
                actions.add(Integer.valueOf(39));
            }
            if (item.androidEventId < 0L) {
                labels.add(getString(R.string.copy));
                actions.add(Integer.valueOf(19));
                labels.add(getString(R.string.cut));
                actions.add(Integer.valueOf(22));
            }
            labels.add(getString(R.string.menu_delete));
            actions.add(Integer.valueOf(20));
            if (item.androidEventId < 0L) {
                if (item.getItemType() == 0 || item.getItemType() == 1) {
                    labels.add(getString(R.string.select_icon));
                    actions.add(Integer.valueOf(40));
                }
                labels.add(getString(R.string.categorize));
                actions.add(Integer.valueOf(41));
            }
            String[] items = labels.toArray(new String[labels.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new VCCalendarMenuActionListener(this, actions, item));
            builder.setOnCancelListener(new VCCalendarSilentCancelListenerTwo(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectActionMenuFromHits Error:" + e.getMessage());
        }
    }

    /**
     * The header shows the tapped date in long form. Ids 1, 3, 21 and 24 are the create and paste
     * codes of handleMenuAction, and the listener also receives the date. Paste entries appear
     * only with a full clipboard.
     */
    void eventCreatePasteMenu(String date, View view) {
        try {
            QuickActionPopup popup = new QuickActionPopup(this, 1);
            popup.showTitle = true;
            Calendar calendar = AppUtils.parseDate(date);
            popup.addHeader(new SimpleDateFormat(AppUtils.longDateFormat).format(calendar.getTime()));
            popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                    getResources().getDrawable(R.drawable.addevent32)));
            if (isTaskEnabled()) {
                popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                        getResources().getDrawable(R.drawable.addtask32)));
            }
            if (copyRowId >= 0L) {
                popup.addItem(new ActionItem(21, getString(R.string.paste),
                        getResources().getDrawable(R.drawable.paste32)));
                popup.addItem(new ActionItem(24, getString(R.string.paste_and_edit),
                        getResources().getDrawable(R.drawable.pasteedit32)));
            }
            popup.setOnActionItemClickListener(new VCCalendarOptionListener(this, date));
            popup.show(view);
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("EventCreatePasteMenu Error:" + e.getMessage());
        }
    }

    /**
     * Request 0 with the given date and start time plus the widget id and filter; diary mode marks
     * the new event with MODE vcDiary.
     */
    void openCreateEventPage(String date, String startTime, String endTime) {
        Logger.log("OpenCreateEventPage");
        Logger.log("strDate:" + date);
        Logger.log("StartTime" + startTime);
        Logger.log("EndTime" + endTime);
        Intent intent = new Intent(this, VCEventpad.class);
        intent.putExtra("ACTION", "CREATE");
        intent.putExtra("DATE", date);
        intent.putExtra("STARTTIME", startTime);
        intent.putExtra("WIDGETID", widgetId);
        intent.putExtra("CATEGORY", categoryFilter);
        if (diaryMode) {
            intent.putExtra("MODE", "vcDiary");
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Dialog form of the hit menu. ids are calBuffer positions of the items under the touch, and
     * the first one decides whether anything was hit. Example: ids [4, 7] with no provider item
     * and a full clipboard give mode 2 and six entries.
     */
    void selectActionMenuFromHits(ArrayList<Integer> ids, Calendar calendar) {
        try {
            Logger.log("SelectActionMenuFromHits cal:" + AppUtils.formatDateTime(calendar));
            if (ids != null) {
                Logger.log("SelectActionMenuFromHits ids.size():" + ids.size());
            }
            Logger.log("SelectActionMenuFromHits 2 ");
            long rowId;
            if (ids.size() > 0) {
                // This holds a calBuffer position, not a database row; -1 means the touch hit
                // nothing.
                rowId = ids.get(0).intValue();
            } else {
                rowId = -1L;
            }
            boolean hasAndroidEvents = false;
            // One provider item among the hits is enough to reduce the menu to create and delete.
            for (int i = 0; i < ids.size(); i++) {
                if (calBuffer.get(ids.get(i).intValue()).getAndroidId() >= 0L) {
                    hasAndroidEvents = true;
                    break;
                }
            }
            Logger.log("SelectActionMenuFromHits rid:" + rowId);
            Logger.log("SelectActionMenuFromHits hasAndriodEvents:" + hasAndroidEvents);
            selectActionMenuMode = 0;
            int count;
            // Each mode's count must equal the number of labels set below, and the order must
            // match what VCCalendarDateChoiceListener expects for selectActionMenuMode. Mode 1: empty spot
            // with clipboard. Mode 2: hit with clipboard. Mode 3: hit without clipboard. Mode 0:
            // create only.
            if (hasAndroidEvents) {
                selectActionMenuMode = 5;
                count = 2;
            } else if (rowId < 0L && copyRowId >= 0L) {
                selectActionMenuMode = 1;
                count = 3;
            } else if (rowId >= 0L && copyRowId >= 0L) {
                selectActionMenuMode = 2;
                count = 6;
            } else if (rowId >= 0L && copyRowId < 0L) {
                selectActionMenuMode = 3;
                count = 4;
            } else {
                count = 1;
            }
            String[] items = new String[count];
            if (selectActionMenuMode == 1) {
                items[0] = getString(R.string.create);
                items[1] = getString(R.string.paste);
                items[2] = getString(R.string.paste_and_edit);
            } else if (selectActionMenuMode == 2) {
                items[0] = getString(R.string.create);
                items[1] = getString(R.string.paste);
                items[2] = getString(R.string.paste_and_edit);
                items[3] = getString(R.string.copy);
                items[4] = getString(R.string.cut);
                items[5] = getString(R.string.menu_delete);
            } else if (selectActionMenuMode == 3) {
                items[0] = getString(R.string.create);
                items[1] = getString(R.string.copy);
                items[2] = getString(R.string.cut);
                items[3] = getString(R.string.menu_delete);
            } else if (selectActionMenuMode == 4) {
                items[0] = getString(R.string.create);
                items[1] = getString(R.string.copy);
                items[2] = getString(R.string.menu_delete);
            } else if (selectActionMenuMode == 5) {
                items[0] = getString(R.string.create);
                items[1] = getString(R.string.menu_delete);
            } else {
                items[0] = getString(R.string.create);
            }
            Logger.log("SelectActionMenuFromHits selectActionMenuMode:" + selectActionMenuMode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new VCCalendarDateChoiceListener(this, calendar, ids));
            builder.setOnCancelListener(new VCCalendarDialogCancelListener(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectActionMenuFromHits Error:" + e.getMessage());
        }
    }

    /**
     * Popup form of the hit menu, with icons and a header row. It has no provider check, so it
     * uses only modes 0 to 3. Ids follow handleMenuAction and onContextItemSelected: 1 and 3
     * create, 21 and 24 paste, 19 copy, 22 cut and 20 delete.
     */
    void selectActionPopupFromHits(ArrayList<Integer> ids, Calendar calendar, View view) {
        try {
            Logger.log("SelectActionMenuFromHits cal:" + AppUtils.formatDateTime(calendar));
            if (ids != null) {
                Logger.log("SelectActionMenuFromHits ids.size():" + ids.size());
            }
            Logger.log("SelectActionMenuFromHits 2 ");
            long rowId;
            if (ids.size() > 0) {
                rowId = ids.get(0).intValue();
            } else {
                rowId = -1L;
            }
            Logger.log("SelectActionMenuFromHits rid:" + rowId);
            if (rowId < 0L && copyRowId >= 0L) {
                selectActionMenuMode = 1;
            } else if (rowId >= 0L && copyRowId >= 0L) {
                selectActionMenuMode = 2;
            } else if (rowId >= 0L && copyRowId < 0L) {
                selectActionMenuMode = 3;
            } else {
                selectActionMenuMode = 0;
            }
            QuickActionPopup popup = new QuickActionPopup(this, 1);
            SimpleDateFormat dayFormat = new SimpleDateFormat(AppUtils.HEADER_DATE_FORMAT);
            SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
            // A clone, so zeroing the minutes leaves the caller's calendar unchanged; 14:37
            // becomes 14:00 in the header. In time mode the header shows only the date, otherwise
            // the date and that hour.
            Calendar hourStart = (Calendar) calendar.clone();
            hourStart.set(Calendar.MINUTE, 0);
            String title = isTimeMode() ? dayFormat.format(hourStart.getTime())
                    : dayFormat.format(hourStart.getTime()) + " " + timeFormat.format(hourStart.getTime());
            ActionItem titleItem = new ActionItem(-1, title);
            titleItem.setHeader(true);
            popup.insertItem(titleItem, false, false);
            if (selectActionMenuMode == 1) {
                popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                        getResources().getDrawable(R.drawable.addevent32)));
                if (isTaskEnabled()) {
                    popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                            getResources().getDrawable(R.drawable.addtask32)));
                }
                popup.addItem(new ActionItem(21, getString(R.string.paste),
                        getResources().getDrawable(R.drawable.paste32)));
                popup.addItem(new ActionItem(24, getString(R.string.paste_and_edit),
                        getResources().getDrawable(R.drawable.pasteedit32)));
            } else if (selectActionMenuMode == 2) {
                popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                        getResources().getDrawable(R.drawable.addevent32)));
                if (isTaskEnabled()) {
                    popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                            getResources().getDrawable(R.drawable.addtask32)));
                }
                popup.addItem(new ActionItem(21, getString(R.string.paste),
                        getResources().getDrawable(R.drawable.paste32)));
                popup.addItem(new ActionItem(24, getString(R.string.paste_and_edit),
                        getResources().getDrawable(R.drawable.pasteedit32)));
                popup.addItem(new ActionItem(19, getString(R.string.copy)));
                popup.addItem(new ActionItem(22, getString(R.string.cut)));
                popup.addItem(new ActionItem(20, getString(R.string.menu_delete),
                        getResources().getDrawable(R.drawable.ic_delete32)));
            } else if (selectActionMenuMode == 3) {
                popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                        getResources().getDrawable(R.drawable.addevent32)));
                if (isTaskEnabled()) {
                    popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                            getResources().getDrawable(R.drawable.addtask32)));
                }
                popup.addItem(new ActionItem(19, getString(R.string.copy)));
                popup.addItem(new ActionItem(22, getString(R.string.cut)));
                popup.addItem(new ActionItem(20, getString(R.string.menu_delete),
                        getResources().getDrawable(R.drawable.ic_delete32)));
            } else if (selectActionMenuMode == 4) {
                popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                        getResources().getDrawable(R.drawable.addevent32)));
                if (isTaskEnabled()) {
                    popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                            getResources().getDrawable(R.drawable.addtask32)));
                }
                popup.addItem(new ActionItem(19, getString(R.string.copy)));
                popup.addItem(new ActionItem(20, getString(R.string.menu_delete),
                        getResources().getDrawable(R.drawable.ic_delete32)));
            } else {
                popup.addItem(new ActionItem(1, getString(R.string.menu_create_event),
                        getResources().getDrawable(R.drawable.addevent32)));
                if (isTaskEnabled()) {
                    popup.addItem(new ActionItem(3, getString(R.string.menu_create_task),
                            getResources().getDrawable(R.drawable.addtask32)));
                }
            }
            popup.setOnActionItemClickListener(new VCCalendarDateOptionListener(this, calendar, ids));
            popup.show(view);
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("SelectActionMenuFromHits Error:" + e.getMessage());
        }
    }

    private void selectPasteTime(boolean copy, String startTime) {
        try {
            // An 8-char start is a date without a time and is pasted straight away; a start with a
            // time opens the chooser below.
            if (startTime.length() == 8) {
                pasteNow(copy, startTime);
                return;
            }
            String[] labels = new String[4];
            String[] times = new String[4];
            SimpleDateFormat format = new SimpleDateFormat("(EEE) d MMM, " + AppUtils.timeFormat);
            Calendar calendar = AppUtils.parseDateTime(startTime);
            // Offers four starts in the target hour, each 15 minutes apart. Example: a target of
            // 14:37 gives 14:00, 14:15, 14:30 and 14:45. labels and times share indexes, and
            // VCCalendarStringChoiceListener picks from times by the chosen row.
            calendar.set(Calendar.MINUTE, 0);
            labels[0] = format.format(calendar.getTime());
            times[0] = AppUtils.formatDateTime(calendar);
            calendar.add(Calendar.MINUTE, 15);
            labels[1] = format.format(calendar.getTime());
            times[1] = AppUtils.formatDateTime(calendar);
            calendar.add(Calendar.MINUTE, 15);
            labels[2] = format.format(calendar.getTime());
            times[2] = AppUtils.formatDateTime(calendar);
            calendar.add(Calendar.MINUTE, 15);
            labels[3] = format.format(calendar.getTime());
            times[3] = AppUtils.formatDateTime(calendar);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.paste));
            builder.setItems(labels, new VCCalendarStringChoiceListener(this, times, copy));
            builder.setOnCancelListener(new VCCalendarSilentCancelListenerThree(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectEventFromList Error:" + e.getMessage());
        }
    }

    /**
     * Pastes the clipboard at the given spot, with or without the edit screen. In time mode only
     * the yyyyMMdd date is passed. In grid mode the date plus the zero-padded hour and 00 are
     * passed, so hour 9 gives the date followed by 0900, which sends a paste without edit through
     * the quarter-hour chooser.
     */
    void pasteItem(boolean openEdit, Calendar calendar) {
        try {
            if (isTimeMode()) {
                String date = AppUtils.formatDate(calendar);
                copyRow(copyRowId, copyType, date, selectCopy, openEdit);
                return;
            }
            String date = AppUtils.formatDate(calendar);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String startHour = Integer.toString(hour);
            String endHour = Integer.toString(hour + 1);
            if (startHour.length() == 1) {
                startHour = "0" + startHour;
            }
            if (endHour.length() == 1) {
                String paddedEndHour = "0" + endHour;
            }
            copyRow(copyRowId, copyType, date + startHour + "00", selectCopy, openEdit);
        } catch (Exception e) {
            Logger.log("PasteItem Error:" + e.getMessage());
        }
    }

    final void showNavigationBarsNow() {
        showNavigationBars(false);
    }

    /**
     * Stops the pending timer and hides the bars at once on the UI thread.
     */
    final void hideNavigationBars() {
        if (hideBarsTimer != null) {
            hideBarsTimer.cancel();
        }
        runOnUiThread(hideBarsRunnable);
    }

    /**
     * Entries run month, week, day, list and search, the same order as the calendarMode values;
     * errors are dropped.
     */
    private void showCalendarViewMenu() {
        try {
            CharSequence[] items = {getString(R.string.month), getString(R.string.week), getString(R.string.day),
                    getString(R.string.list), getString(R.string.search)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new VCCalendarChoiceListener(this));
            builder.create().show();
        } catch (Exception e) {}
    }

    /**
     * Posts VCCalendarFocusTask 100 ms later on the calling thread's looper.
     */
    private void requestFocusLater() {
        try {
            new Handler().postDelayed(new VCCalendarFocusTask(this), 100L);
        } catch (Exception e) {
            Logger.log("Failed to request focus");
        }
    }

    /**
     * In overlay mode the title is the week date with its week of the year; otherwise it is month
     * and year.
     */
    final void printTitleMonth() {
        try {
            setTitleText(eventListOverlay ? new SimpleDateFormat(AppUtils.WEEK_DATE_FORMAT).format(currentDate.getTime()) + " ("
                    + getString(R.string.weekofyear) + " " + currentDate.get(Calendar.WEEK_OF_YEAR) + ")"
                    : new SimpleDateFormat(AppUtils.monthYearFormat).format(currentDate.getTime()));
        } catch (Exception e) {
            Logger.log("printTitleMonth Error:" + e.getMessage());
        }
    }

    /**
     * Titles longer than 30 characters are cut to 30 plus three dots; a null title throws, and
     * This is used instead. The occurrence choice starts preselected.
     */
    private void askDeleteRecurring() {
        CharSequence[] items = {getString(R.string.del_recurring_occur), getString(R.string.del_recurring_series)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = selectedEvent.title;
        try {
            if (title.length() > 30) {
                title = title.substring(0, 30) + "...";
            }
        } catch (Exception e) {
            title = "This";
        }
        builder.setTitle(String.format(getString(R.string.open_recurring_desc), title));
        builder.setSingleChoiceItems(items, 0, new VCCalendarRecurringChoiceListener(this));
        builder.setPositiveButton(R.string.ok, new VCCalendarConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new VCCalendarRecurringCancelListener(this));
        builder.setOnCancelListener(new VCCalendarSilentCancelListenerFive(this));
        builder.create().show();
    }

    /**
     * Recurring events first ask whether to delete the occurrence or the series; everything else
     * goes straight to the confirmation. Exceptions are dropped.
     */
    final void askDelete() {
        try {
            Logger.log("askDelete selectedType:" + selectedType);
            Logger.log("askDelete selectedRowID:" + selectedRowId);
            if (selectedEvent == null) {
                Logger.log("askDelete selectedEE is null");
            }
            if (selectedType == 0 && selectedEvent != null && selectedEvent.isRecurring()) {
                askDeleteRecurring();
                return;
            }
            askDeleteNow();
        } catch (Exception e) {}
    }

    /**
     * Builds the yes/no question with one listener for both buttons. A recurring event is asked
     * about the occurrence or the series according to deleteSingleOccurrence, and the series
     * question has no cancel listener. Other items show the event title, or selectedTitle when no
     * event is loaded.
     */
    final void askDeleteNow() {
        VCCalendarButtonListener confirmListener = new VCCalendarButtonListener(this);
        DeleteCancelListener cancelListener = new DeleteCancelListener(this);
        try {
            AlertDialog.Builder builder;
            if (selectedEvent != null && selectedEvent.isRecurring()) {
                builder = deleteSingleOccurrence
                        ? new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.del_recurring_occur) + " ?")
                        .setPositiveButton(R.string.yes, confirmListener)
                        .setNegativeButton(R.string.no, confirmListener).setOnCancelListener(cancelListener)
                        : new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.del_recurring_series) + " ?")
                        .setPositiveButton(R.string.yes, confirmListener)
                        .setNegativeButton(R.string.no, confirmListener);
            } else {
                AlertDialog.Builder newBuilder = new AlertDialog.Builder(this);
                if (selectedEvent != null) {
                    builder = newBuilder.setMessage(getString(R.string.menu_delete) + " ?\n" + selectedEvent.title)
                            .setPositiveButton(R.string.yes, confirmListener)
                            .setNegativeButton(R.string.no, confirmListener).setOnCancelListener(cancelListener);
                } else {
                    if (selectedTitle == null) {
                        selectedTitle = "";
                    }
                    builder = newBuilder.setMessage(getString(R.string.menu_delete) + " ?\n" + selectedTitle)
                            .setPositiveButton(R.string.yes, confirmListener)
                            .setNegativeButton(R.string.no, confirmListener).setOnCancelListener(cancelListener);
                }
            }
            builder.show();
        } catch (Exception e) {
            Logger.log("askDeleteNow Error:" + e.getMessage());
        }
    }

    /**
     * Copies the hour range into the last touched view and into the adapter, so the shown view and
     * any view built later agree. Core hours are read for portrait when the screen is taller than
     * wide. Without an adapter the call throws and is ignored.
     */
    final void applyHourRange() {
        try {
            if (limitHours) {
                if (weekAdapter.getLastTouchView() != null) {
                    weekAdapter.getLastTouchView().setHourRange(AppSettings.getCoreHourStart(db, screenHeight > screenWidth),
                            AppSettings.getCoreHourEnd(db, screenHeight > screenWidth));
                }
                weekAdapter.startHour = AppSettings.getCoreHourStart(db, screenHeight > screenWidth);
                weekAdapter.endHour = AppSettings.getCoreHourEnd(db, screenHeight > screenWidth);
                return;
            }
            if (weekAdapter.getLastTouchView() != null) {
                weekAdapter.getLastTouchView().setHourRange(0, 24);
            }
            weekAdapter.startHour = 0;
            weekAdapter.endHour = 24;
        } catch (Exception e) {}
    }

    /**
     * Formats currentDate as yyyyMMdd with zero padding. Calendar months start at 0, so month
     * field 2 and day 5 give yyyy0305. Any failure returns an empty string.
     */
    private String getCurrentDateString() {
        try {
            String year = Integer.toString(currentDate.get(Calendar.YEAR));
            String month = Integer.toString(currentDate.get(Calendar.MONTH) + 1);
            String day = Integer.toString(currentDate.get(Calendar.DATE));
            String paddedDay = day.length() == 1 ? "0" + day : day;
            return year + (month.length() == 1 ? "0" + month : month) + paddedDay;
        } catch (Exception e) {
            return "";
        }
    }

    private boolean isTaskEnabled() {
        // Tasks are off in diary mode whatever the setting says.
        return AppUtils.getShowTasks(db) & !diaryMode;
    }

    /**
     * Also hides the keyboard; before the search box exists that part throws and is ignored, and
     * the progress stays visible.
     */
    final void showProgress() {
        try {
            header.setProgressVisible(true);
            AppUtils.hideKeyboard(this, searchText);
        } catch (Exception e) {}
    }

    final void hideProgress() {
        try {
            header.setProgressVisible(false);
        } catch (Exception e) {}
    }

    final void startSearch() {
        scheduleSearch(false);
    }

    /**
     * Returns what AppUtils.startPasswordLogin returns; when it is true, onCreate skips
     * startCalendarStartUp and leaves the start to an OK result for request 109.
     */
    private boolean promptPassword() {
        return AppUtils.startPasswordLogin(this, db);
    }

    /**
     * Request 20. An OK result carries SortBy, which onActivityResult saves and applies.
     */
    private void selectSortBy() {
        try {
            Intent intent = new Intent(this, SortAction.class);
            intent.putExtra("TableName", "events");
            intent.putExtra("SortBy", sortBy);
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            Logger.log("SelectSortBy Error:" + e.getMessage());
        }
    }

    /**
     * Picks large and small text sizes for fontSize and sizes list rows to fit one line of each.
     * Tablets use one size step above phones: step 1 is fontlarge2 on a tablet and fontlarge1 on a
     * phone, step 4 is fontlarge5 and fontlarge4. A step outside 1 to 4 keeps size 3 on tablets
     * and size 2 on phones.
     */
    private void computeRowLayout() {
        if (AppUtils.isTablet(this)) {
            largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge3);
            smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall3);
            if (fontSize == 1) {
                largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge2);
                smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall2);
            } else if (fontSize == 2) {
                largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge3);
                smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall3);
            } else if (fontSize == 3) {
                largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge4);
                smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall4);
            } else if (fontSize == 4) {
                largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge5);
                smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall5);
            }
        } else {
            largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge2);
            smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall2);
            if (fontSize != 1) {
                if (fontSize == 2) {
                    largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge2);
                    smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall2);
                } else if (fontSize == 3) {
                    largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge3);
                    smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall3);
                } else if (fontSize == 4) {
                    largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge4);
                    smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall4);
                }
            } else {
                largeTextSize = getResources().getDimensionPixelSize(R.dimen.fontlarge1);
                smallTextSize = getResources().getDimensionPixelSize(R.dimen.fontSmall1);
            }
        }
        // row height is one large line plus one small line plus a small gap
        Paint paint = new Paint();
        paint.setTextSize(largeTextSize);
        Paint.FontMetrics largeMetrics = paint.getFontMetrics();
        float largeHeight = largeMetrics.bottom - largeMetrics.top;
        paint.setTextSize(smallTextSize);
        Paint.FontMetrics smallMetrics = paint.getFontMetrics();
        // The gap is 2 dp. Example: lines of 30 px and 24 px at density 2 give 30 + 24 + 4 = 58
        // px.
        float rowHeight = largeHeight + (smallMetrics.bottom - smallMetrics.top)
                + getResources().getDisplayMetrics().density * 2.0F;
        int height = (int) rowHeight;
        listLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height);
        listLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Runs DeleteRowsTask in the background with the header progress shown; if the start fails,
     * the progress is hidden again.
     */
    final void deleteRows() {
        try {
            showProgress();
            new DeleteRowsTask(this).execute(new String[0]);
        } catch (Exception e) {
            hideProgress();
            Logger.log("DeleteRows Error: " + e.getMessage());
        }
    }

    /**
     * One listener handles both buttons.
     */
    final void askClearCategories() {
        ClearCategoriesListener listener = new ClearCategoriesListener(this);
        new AlertDialog.Builder(this).setMessage(getString(R.string.clear_all_categories) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    /**
     * The calendars adapter is built once and kept; onDestroy closes its cursor.
     */
    private void showCalendarsList() {
        try {
            Logger.log("ShowCalendarsList");
            if (calendarListAdapter == null) {
                calendarListAdapter = new CalendarsAdapter(this);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.calendar_name)
                    .setNegativeButton(R.string.cancel, new CalendarsListEmptyDialogListener(this));
            builder.setAdapter(calendarListAdapter, new CalendarSelectListener(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("ShowCalendarsList Error:" + e.getMessage());
        }
    }

    /**
     * ids are calBuffer positions under the touch. A single hit acts at once, with the same action
     * codes as copyPasteEventsWithEventItemView; several hits first ask which item; none does
     * nothing.
     */
    void copyPasteEventsWithHits(int action, ArrayList<Integer> ids) {
        try {
            Logger.log("copyPasteEventsWithHits action" + action);
            if (ids.size() == 1) {
                int index = ids.get(0).intValue();
                if (action == 1) {
                    saveCopyInfo(calBuffer.get(index).getItem().rowId, calBuffer.get(index).getItem().getItemType(),
                            calBuffer.get(index).getAndroidId(), calBuffer.get(index).getItem().flagged,
                            calBuffer.get(index).getStartTime(), calBuffer.get(index).getEndTime(),
                            calBuffer.get(index).getItem().getOriginalDate(), true, calBuffer.get(index).getTitle());
                }
                if (action == 2) {
                    saveCopyInfo(calBuffer.get(index).getItem().rowId, calBuffer.get(index).getItem().getItemType(),
                            calBuffer.get(index).getAndroidId(), calBuffer.get(index).getItem().flagged,
                            calBuffer.get(index).getStartTime(), calBuffer.get(index).getEndTime(),
                            calBuffer.get(index).getItem().getOriginalDate(), false, calBuffer.get(index).getTitle());
                }
                if (action == 3) {
                    saveCopyInfo(calBuffer.get(index).getItem().rowId, calBuffer.get(index).getItem().getItemType(),
                            calBuffer.get(index).getAndroidId(), calBuffer.get(index).getItem().flagged,
                            calBuffer.get(index).getStartTime(), calBuffer.get(index).getEndTime(),
                            calBuffer.get(index).getItem().getOriginalDate(), false, calBuffer.get(index).getTitle());
                    askDelete();
                }
                return;
            }
            if (ids.size() > 1) {
                selectEventFromList(action, ids);
            }
        } catch (Exception e) {
            Logger.log("copyPasteEvents Error:" + e.getMessage());
        }
    }

    /**
     * In link mode the task is returned as item type 1. Otherwise the row is remembered for a
     * later result of 2, and request 2 opens it, with the search text in search view.
     */
    void openTask(long rowId) {
        if (selectLinkMode) {
            returnLink(rowId, 1);
            return;
        }
        editedTaskRowId = rowId;
        Intent intent = new Intent(this, VCTaskdetail.class);
        intent.putExtra("ACTION", "EDIT");
        if (calendarMode == 4) {
            intent.putExtra("SEARCH", searchText.getText().toString());
        }
        intent.putExtra("ROWID", Long.toString(rowId));
        startActivityForResult(intent, 2);
    }

    /**
     * Hands the item to DeleteEventTask together with the handler for its reply. From HONEYCOMB
     * on, AsyncTask.execute runs tasks one after another, so the thread pool executor is named
     * explicitly.
     */
    void deleteEvent(long rowId, int itemType) {
        try {
            DeleteEventTask task = new DeleteEventTask(this);
            task.target = itemType;
            task.itemId = rowId;
            task.handler = handler;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            task.execute(new Void[0]);
        } catch (Exception e) {
            Logger.log("DeleteEvent Error: " + e.getMessage());
        }
    }

    /**
     * The listener gets the entry id and handles both buttons.
     */
    private void askImportEvent(long id, String name) {
        LoadConfirmListener listener = new LoadConfirmListener(this, id);
        new AlertDialog.Builder(this).setMessage(getString(R.string.lb_import_event) + "?")
                .setTitle(name).setPositiveButton("    Yes    ", listener).setNegativeButton("    No    ", listener).show();
    }

    /**
     * Pastes or moves an event. With edit, the event pad opens under request 0 with COPY or MOVE,
     * and pasteEditOpen lets onActivityResult clear a cut after an OK result. Without edit, it
     * goes on to selectPasteTime. selectedEvent must be loaded, because its time zone is read.
     */
    private void copyRowEvent(long rowId, String startTime, boolean isPaste, boolean openEdit) {
        Logger.log("CopyRowEvent pRowID:" + rowId);
        Logger.log("CopyRowEvent startTime:" + startTime);
        Logger.log("CopyRowEvent isPaste:" + isPaste);
        Logger.log("CopyRowEvent openEdit:" + openEdit);
        if (openEdit) {
            Intent intent = new Intent(this, VCEventpad.class);
            if (diaryMode) {
                intent.putExtra("MODE", "vcDiary");
            }
            intent.putExtra("ACTION", isPaste ? "COPY" : "MOVE");
            // No target: the date of currentDate is used, converted into the event's own time zone
            // when it has one and cut back to its 8-digit date.
            if (AppUtils.isEmpty(startTime)) {
                if (AppUtils.isEmpty(selectedEvent.androidTimeTzStart)) {
                    intent.putExtra("STARTTIME", AppUtils.formatDate(currentDate));
                } else {
                    startTime = AppUtils.toEventTimeZone(AppUtils.formatDateTime(currentDate), selectedEvent.androidTimeTzStart)
                            .substring(0, 8);
                    intent.putExtra("STARTTIME", startTime);
                }
            } else {
                // An event with its own time zone gets the target converted from the calendar's
                // zone, or the local zone when none is set, into the event's zone. A date-only
                // target first gains the original start's HHmm, taken from characters 8 to 12 of
                // that start converted into the same source zone.
                if (!AppUtils.isEmpty(selectedEvent.androidTimeTzStart)) {
                    String calendarTimeZone = AppSettings.getCalendarTimeZone(db);
                    Logger.log("CopyRowEvent selectedEE.android_time_tz_start:" + selectedEvent.androidTimeTzStart);
                    Logger.log("CopyRowEvent calendarTimeZone:" + calendarTimeZone);
                    String label;
                    if (AppUtils.isEmpty(calendarTimeZone)) {
                        if (startTime.length() == 8) {
                            startTime = startTime + AppUtils.toLocalTime(selectedEvent.startTime,
                                    selectedEvent.androidTimeTzStart).substring(8, 12);
                        }
                        Logger.log("CopyRowEvent 1 converted startTime:" + startTime);
                        startTime = AppUtils.toEventTimeZone(startTime, selectedEvent.androidTimeTzStart);
                        label = "CopyRowEvent 1 startTime:";
                    } else {
                        if (startTime.length() == 8) {
                            startTime = startTime + AppUtils.convertTimeZone(selectedEvent.startTime,
                                    selectedEvent.androidTimeTzStart, calendarTimeZone).substring(8, 12);
                        }
                        Logger.log("CopyRowEvent 2 converted startTime:" + startTime);
                        startTime = AppUtils.convertTimeZone(startTime, calendarTimeZone, selectedEvent.androidTimeTzStart);
                        label = "CopyRowEvent 2 startTime:";
                    }
                    Logger.log(label + startTime);
                }
                intent.putExtra("STARTTIME", startTime);
            }
            intent.putExtra("ORG_DATE", selectedOrgTime);
            intent.putExtra("ROWID", Long.toString(rowId));
            pasteEditOpen = true;
            startActivityForResult(intent, 0);
            return;
        }
        // Without edit, a date is pasted at once and a start with a time goes through the time
        // chooser. A missing target becomes currentDate's date.
        selectPasteTime(isPaste, AppUtils.isEmpty(startTime) ? AppUtils.formatDate(currentDate) : startTime);
    }

    /**
     * Writes the title to the header and to the title text view; exceptions, such as a header not
     * built yet, are ignored.
     */
    void setTitleText(String title) {
        try {
            setHeaderTitle(title);
            titleText.setText(title);
        } catch (Exception e) {}
    }

    /**
     * Loads calBuffer for the given range, or for the default range when either end is null. The
     * filter is built on first use and rebuilt when its range asks for it.
     */
    void executeDisplayQuery(String includeStart, String includeEnd) {
        try {
            searchResults.clear();
            Logger.log("ExecuteDisplayQuery includeStart/includeEnd:" + includeStart + "/" + includeEnd);
            if (!filterState.inited) {
                Logger.log("Filter is not inited, building filter.");
                buildFilter(categoryFilter);
            }
            if (filterState.rangeEnabled && filterState.needsReload()) {
                Logger.log("Category Filter need to be reloaded");
                buildFilter(categoryFilter);
            }
            // In link-select mode with link filtering on, the filter is forced on and marked
            // modified.
            if (AppSettings.isLinkFilter(this) && selectLinkMode) {
                filterState.modified = selectLinkMode;
                filterState.filterEnabled = true;
            }
            // The cache keeps items in blocks. Both ends are looked up, and getting the same list
            // object back for both means one block covers the whole range.
            if (CalendarCache.isCacheOn(db)) {
                if (includeStart != null && includeEnd != null) {
                    Calendar startCal = AppUtils.parseDate(includeStart);
                    Calendar endCal = AppUtils.parseDate(includeEnd);
                    calBuffer = CalendarCache.getCalendarItems(this, startCal, isTaskEnabled(), -1L, filterState);
                    ArrayList endBuffer = CalendarCache.getCalendarItems(this, endCal, isTaskEnabled(), -1L, filterState);
                    if (endBuffer == calBuffer) {
                        Logger.log("Same buffer for start/end time");
                    } else if (calBuffer.size() == 0) {
                        Logger.log("First buffer is empty");
                        calBuffer = endBuffer;
                    } else {
                        Logger.log("Combine two buffers +++++++++++++++++++++++++++++++++++");
                        ArrayList combined = new ArrayList<>();
                        String lastDate = calBuffer.get(calBuffer.size() - 1).getGroupKey();
                        for (int i = 0; i < calBuffer.size(); i++) {
                            combined.add(calBuffer.get(i));
                        }
                        for (int i = 0; i < endBuffer.size(); i++) {
                            if (((EventWrapper) endBuffer.get(i)).getGroupKey().compareTo(lastDate) > 0) {
                                combined.add(endBuffer.get(i));
                            }
                        }
                        calBuffer = combined;
                    }
                    // The loaded range becomes the bounds of the blocks, which may be wider than
                    // the range asked for.
                    calStart = AppUtils.formatDate(CalendarCache.getBufferStart(startCal));
                    calEnd = AppUtils.formatDate(CalendarCache.getBufferEnd(endCal));
                    Logger.log("combined strCalStart/strCalEnd:" + calStart + "/" + calEnd);
                } else {
                    calBuffer = CalendarCache.getCalendarItems(this, currentDate, isTaskEnabled(), -1L, filterState);
                    calStart = AppUtils.formatDate(CalendarCache.getBufferStart(currentDate));
                    calEnd = AppUtils.formatDate(CalendarCache.getBufferEnd(currentDate));
                }
            } else {
                // Without the cache, null bounds fall back to the month grid range or the list
                // view's month for the current view.
                if (includeStart == null || includeEnd == null) {
                    includeStart = getDisplayStart();
                    includeEnd = getDisplayEnd();
                }
                calStart = includeStart;
                calEnd = includeEnd;
                Logger.log("ExecuteDisplayQuery strStart/strEnd:" + includeStart + "/" + includeEnd);
                Calendar startCal = AppUtils.parseDateTime(includeStart);
                Calendar endCal = AppUtils.parseDateTime(includeEnd);
                CalendarEventHelper.getCalendarItems(this, calBuffer, startCal, endCal, isTaskEnabled(), -1L, -1L, -1);
                if (filterState.filterEnabled) {
                    calBuffer = CalendarCache.filterItems(calBuffer, filterState, isTaskEnabled());
                }
            }
            // sortEventsByDate may replace calBuffer with a new list. Anything that kept the old
            // reference, such as weekAdapter.eventList, sees the old order until
            // setGalleryAdapterBuffer hands it the new list.
            sortEventsByDate();
            if (Logger.isEnabled()) {
                Logger.log("ExecuteDisplayQuery  calBuffer.size():" + calBuffer.size());
                for (int i = 0; i < calBuffer.size(); i++) {
                    Logger.log("getItemDateStr dateIdx/title:" + calBuffer.get(i).getGroupKey() + " ==>  "
                            + calBuffer.get(i).getTitle());
                }
            }
        } catch (Exception e) {
            Logger.log("ExecuteDisplayQuery Error: " + e.getMessage());
        }
    }

    /**
     * Shows a popup of one day's items under the anchor placed by scheduleDoubleTap. The first 8
     * characters of dateTime are the day, and a longer value adds the time to the title. At most
     * 100 rows are added.
     */
    void showQuickAction(String dateTime, boolean allDayOnly) {
        try {
            Logger.log("showQuickAction allDayOnly:" + allDayOnly);
            String date = dateTime.substring(0, 8);
            dayEvents.clear();
            dayEventCount = 0;
            int size = calBuffer.size();
            for (int i = 0; i < size; i++) {
                try {
                    // allDayOnly drops timed events, meaning type 0 and not all day; tasks and
                    // other types stay. sortIndex keeps each item's calBuffer position for the row
                    // listeners.
                    if (date.compareTo(calBuffer.get(i).getGroupKey()) == 0
                            && !(allDayOnly && calBuffer.get(i).getItem().getItemType() == 0 && !calBuffer.get(i).getItem().isAllDay())) {
                        calBuffer.get(i).sortIndex = i;
                        dayEvents.add(calBuffer.get(i));
                        dayEventCount++;
                    }
                } catch (Exception e) {
                    Logger.log("printToCalendar:" + e.getMessage());
                }
            }
            // Text and row sizes are recomputed from fontSize on every popup.
            computeRowLayout();
            // The bitmap cache class depends on the API level, with HONEYCOMB_MR1 as the dividing
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                com.talvevo.vcorganizer.messaging.BitmapCache.init();
            } else {
                com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
            }
            QuickActionPopup popup = new QuickActionPopup(this, 1);
            LinearLayout titleRow = new LinearLayout(this);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            titleRow.setBackgroundColor(-13421773);
            TextView titleView = new TextView(this);
            float density = getResources().getDisplayMetrics().density;
            int margin = (int) (10.0F * density);
            if (AppUtils.isTablet(this)) {
                margin = (int) (density * 14.0F);
            }
            SimpleDateFormat dayFormat = new SimpleDateFormat(AppUtils.longDateFormat);
            SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.HOUR_MINUTE_FORMAT);
            String title;
            if (dateTime.length() > 8) {
                Calendar calendar = AppUtils.parseDateTime(dateTime);
                title = dayFormat.format(calendar.getTime()) + ", " + timeFormat.format(calendar.getTime());
            } else {
                title = dayFormat.format(AppUtils.parseDate(date).getTime());
            }
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            titleParams.setMargins(margin, 0, margin * 3, 0);
            titleRow.addView(titleView, titleParams);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconParams.setMargins(margin * 2, margin, margin, margin);
            LinearLayout addEventButton = new LinearLayout(this);
            addEventButton.setBackgroundResource(R.drawable.button_bg);
            addEventButton.setGravity(Gravity.CENTER_VERTICAL);
            ImageView addEventIcon = new ImageView(this);
            addEventIcon.setImageResource(R.drawable.addevent24);
            addEventButton.addView(addEventIcon, iconParams);
            titleRow.addView(addEventButton);
            addEventButton.setOnClickListener(new DateClickListener(this, popup, dateTime));
            if (isTaskEnabled()) {
                LinearLayout addTaskButton = new LinearLayout(this);
                addTaskButton.setBackgroundResource(R.drawable.button_bg);
                addTaskButton.setGravity(Gravity.CENTER_VERTICAL);
                ImageView addTaskIcon = new ImageView(this);
                addTaskIcon.setImageResource(R.drawable.addtask24);
                addTaskButton.addView(addTaskIcon, iconParams);
                titleRow.addView(addTaskButton);
                addTaskButton.setOnClickListener(new CalendarAddTaskClickListener(this, popup));
            }
            titleRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            popup.addView(-1, (View) titleRow);
            if (dayEvents.size() > 0) {
                for (int i = 0; i < dayEvents.size() && i < 100; i++) {
                    LinearLayout row = CalendarEventHelper.fillEventRow(this, dayEvents.get(i), null, fontSize, true);
                    popup.addView(i, row);
                    try {
                        // Only tasks, type 1, get a tap target on their check area; events and
                        // tasks both get a long-press menu, and every row gets a click listener.
                        if (dayEvents.get(i).getItem().getItemType() == 1) {
                            ((LinearLayout) row.findViewById(R.id.ll_check))
                                    .setOnClickListener(new ItemIconClickListener(this, popup));
                        }
                    } catch (Exception e) {
                        Logger.log("Add Check Listener ERror:" + e.getMessage());
                    }
                    if (dayEvents.get(i).getItem().getItemType() == 0 || dayEvents.get(i).getItem().getItemType() == 1) {
                        row.setOnLongClickListener(new CalendarPopupItemLongClickListener(this, popup));
                    }
                    row.setOnClickListener(new DelayedItemClickListener(this, popup));
                }
            }
            popup.show(popupAnchor);
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showQuickAction Error:" + e.getMessage());
        }
    }

    /**
     * Builds a title from an ordinal, the opt_week text, month and year, and the week of year in
     * brackets. weekStart moves back to the row's first column: a day with index 4 moves back 3
     * days. German locales write the number with a period; others use 1st, 2nd, 3rd, or the number
     * with th, so week 5 gives 5th. The week of year comes from the given day, not from weekStart.
     */
    void printTitleWeek(Calendar calendar) {
        Calendar weekStart = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        for (int day = getDayOfWeekIndex(weekStart); day > 1; day--) {
            weekStart.add(Calendar.DAY_OF_YEAR, -1);
        }
        Logger.log("Locale.getDefault():" + Locale.getDefault().toString());
        Logger.log("Locale.GERMANY:" + Locale.GERMANY.toString());
        StringBuilder builder = new StringBuilder();
        String suffix;
        if (AppUtils.isLocale(Locale.GERMANY)) {
            builder.append(weekStart.get(Calendar.WEEK_OF_MONTH));
            suffix = ". ";
        } else {
            switch (weekStart.get(Calendar.WEEK_OF_MONTH)) {
                case 1:
                    suffix = "1st ";
                    break;
                case 2:
                    suffix = "2nd ";
                    break;
                case 3:
                    suffix = "3rd ";
                    break;
                default:
                    builder.append(weekStart.get(Calendar.WEEK_OF_MONTH));
                    suffix = "th ";
                    break;
            }
        }
        String week = builder.append(suffix).append(getString(R.string.opt_week)).append(", ").toString();
        Logger.log("strWeek:" + week);
        String title = week + new SimpleDateFormat(AppUtils.monthYearFormat).format(weekStart.getTime()) + " ("
                + getString(R.string.weekofyear) + " " + calendar.get(Calendar.WEEK_OF_YEAR) + ")";
        SimpleDateFormat.getDateInstance(1, Locale.CHINA);
        setTitleText(title);
    }

    /**
     * Shows dayEvents in the month event list, building the list view once and keeping it.
     * scrollToTop moves to the first row, which printEventToList asks for only when the date
     * changed. In month view the gallery is shown again after showEventList hid it.
     */
    private void showMonthEventList(boolean scrollToTop) {
        if (eventListContainer == null) {
            eventListContainer = (LinearLayout) findViewById(R.id.cal_eventlist);
            eventListContainer.setBackgroundColor(backgroundColor);
        }
        eventListContainer.removeAllViews();
        showEventList(true);
        if (calendarMode == 0 && galleryContainer != null) {
            galleryContainer.setVisibility(View.VISIBLE);
        }
        if (monthEventList == null) {
            monthEventList = new ListView(this);
            monthEventList.setSelector(new ColorDrawable(Color.TRANSPARENT));
            monthEventList.setDividerHeight(0);
            monthEventList.setCacheColorHint(Color.TRANSPARENT);
            monthEventList.setFadingEdgeLength(0);
            if (AppUtils.isLightTheme()) {
                monthEventList.setBackgroundColor(Color.WHITE);
            } else {
                monthEventList.setBackgroundColor(Color.BLACK);
            }
            monthEventList.setLayoutAnimation(listLayoutAnimation);
            monthEventList.setOnItemClickListener(new CalendarMonthEventItemClickListener(this));
            monthEventList.setOnItemLongClickListener(new EventLongClickListener(this));
        }
        eventListContainer.removeAllViews();
        eventListContainer.addView(monthEventList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The adapter keeps a reference to dayEvents and is rebuilt only when the font size
        // setting changed or clearEventList detached it; otherwise it is just notified. A rebuilt
        // adapter gets a check listener of a different class than the first one.
        if (monthEventAdapter == null) {
            monthEventAdapter = new DayEventsAdapter(this, dayEvents, AppSettings.getEventRowHeight(db));
            monthEventList.setAdapter(monthEventAdapter);
            monthEventAdapter.setOnCheckListener(new MonthEventCheckCallback(this));
        } else if (monthEventAdapter.fontSize == AppSettings.getEventRowHeight(db) && monthEventList.getAdapter() != null) {
            monthEventAdapter.notifyDataSetChanged();
        } else {
            monthEventAdapter = new DayEventsAdapter(this, dayEvents, AppSettings.getEventRowHeight(db));
            monthEventList.setAdapter(monthEventAdapter);
            monthEventAdapter.setOnCheckListener(new RebuiltMonthEventCheckCallback(this));
        }
        try {
            if (monthEventList != null && scrollToTop) {
                monthEventList.setSelection(0);
            }
        } catch (Exception e) {}
    }

    /**
     * Pastes the clipboard event at startTime, converted into the event's own time zone as in
     * copyRowEvent. A cut of a recurring event is refused when canMoveTo rejects the move from its
     * original date. After a successful paste the view reloads and a cut is cleared, while a copy
     * stays for further pastes. selectedEvent must be loaded.
     */
    void pasteNow(boolean copy, String startTime) {
        String orgTime = selectedOrgTime;
        Logger.log("pasteNow strSelectedOrgTime 1:" + orgTime);
        if (!AppUtils.isEmpty(selectedEvent.androidTimeTzStart)) {
            String calendarTimeZone = AppSettings.getCalendarTimeZone(db);
            String label;
            if (AppUtils.isEmpty(calendarTimeZone)) {
                if (startTime.length() == 8) {
                    startTime = startTime + AppUtils.toLocalTime(selectedEvent.startTime, selectedEvent.androidTimeTzStart)
                            .substring(8, 12);
                }
                Logger.log("pasteNow 1 converted startTime:" + startTime);
                startTime = AppUtils.toEventTimeZone(startTime, selectedEvent.androidTimeTzStart);
                label = "pasteNow 1 startTime:";
            } else {
                if (startTime.length() == 8) {
                    startTime = startTime + AppUtils.convertTimeZone(selectedEvent.startTime,
                            selectedEvent.androidTimeTzStart, calendarTimeZone).substring(8, 12);
                }
                Logger.log("pasteNow 2 converted startTime:" + startTime);
                startTime = AppUtils.convertTimeZone(startTime, calendarTimeZone, selectedEvent.androidTimeTzStart);
                label = "pasteNow 2 startTime:";
            }
            Logger.log(label + startTime);
        }
        if (selectedEvent.isRecurring() && !copy && !selectedEvent.canMoveTo(this, orgTime, startTime)) {
            showMessage(getString(R.string.recurrence), getString(R.string.cannot_skip_over));
            return;
        }
        // When pasteEvent reports failure nothing reloads and the clipboard stays as it was.
        if (db.pasteEvent(selectedEvent, orgTime, startTime, copy)) {
            AppUtils.startAddNotificationService(this, 0); // its reminder is armed at its new time
            redraw();
            Toast.makeText(getApplicationContext(), getString(R.string.event_pasted), Toast.LENGTH_SHORT).show();
            if (!copy) {
                clearCopyState();
            }
        }
    }

    /**
     * Runs a menu id from the header menu, the options menu or a popup. Returns true when handled;
     * ids that break out of the switch return false, so onMenuItemSelected also passes them to the
     * superclass.
     */
    boolean handleMenuAction(int action) {
        switch (action) {
            case 1:
                createEvent();
                return true;
            case 2:
                openFilter();
                return true;
            case 3:
                createTask();
                return true;
            case 4:
                gotoToday();
                return true;
            case 5:
                showGotoDialog();
                return true;
            case 6:
                showCalendarsList();
                return true;
            case 7: {
                // Setting calendarMode to -1 makes changeCalendarType see a change, so the same
                // view is rebuilt in full: adapter dropped, tabs redrawn and data reloaded with
                // the new week start. The real mode is then put back.
                mondayFirst ^= true;
                int mode = calendarMode;
                calendarMode = -1;
                changeCalendarType(mode);
                calendarMode = mode;
                AppUtils.setMondayFirst(db, !mondayFirst); // mondayFirst is the views' flag: true when weeks start on Sunday
                break;
            }
            case 18:
                cycleFontSize();
                break;
            case 21:
                copyRow(copyRowId, copyType, null, selectCopy, false);
                return true;
            case 24:
                copyRow(copyRowId, copyType, null, selectCopy, true);
                return true;
            case 27:
                showExportModeDialog();
                return true;
            case 28:
                openSyncSettings();
                return true;
            case 31:
                showCalendarViewMenu();
                break;
            // With no provider calendars a plain reload is enough; otherwise the load runs with a
            // progress dialog.
            case 32:
                if (CalendarEventHelper.getCalendarCount(this) == 0) {
                    refresh();
                    return true;
                }
                refreshWithProgress();
                return true;
            case 34: {
                AppSettings.setDisplayCompletedTasks(db, !AppSettings.isDisplayCompletedTasks(db));
                // The same forced rebuild as for the week start, after flipping the
                // completed-tasks setting.
                int mode = calendarMode;
                calendarMode = -1;
                changeCalendarType(mode);
                calendarMode = mode;
                break;
            }
            case 35:
                selectSortBy();
                return true;
            case 36:
                changeCalendarType(4);
                return true;
            case 37:
                changeEventListMode(true);
                break;
            case 38:
                showDisplayOptions();
                return true;
            // Opens the help page in a browser.
            case 42:
                AppUtils.openWebPage(this, "http://help.example/calendar-build-240.html");
                return true;
            case 43:
                // Gallery views reload only their events; list and search reload fully.
                AppSettings.setShowPhotoInCalendar(this, !AppSettings.isShowPhotoInCalendar(this));
                if (calendarMode < 3) {
                    fillWeekDayEventsToGallery();
                    return true;
                }
                refresh();
                return true;
            case 44:
                AppSettings.setShowPhotoWatermarkCalendar(this, !AppSettings.isShowPhotoWatermarkCalendar(this));
                if (calendarMode < 3) {
                    fillWeekDayEventsToGallery();
                    return true;
                }
                refresh();
                return true;
            default:
                break;
        }
        return false;
    }

    private void changeCalendarType(int type) {
        switchCalendarType(type, true);
    }

    private void buildFilter(String filter) {
        CalendarCache.buildEventFilter(db, filterState, filter);
    }

    /**
     * Same as fillWeekDayEventsToGallery but with an explicit range; null ends mean the default
     * range.
     */
    final void redrawCalendar(String includeStart, String includeEnd) {
        try {
            Logger.log("RedrawCalendar");
            if (loadThread != null) {
                loadThread.aborted = true;
            }
            loadThread = new CalendarLoadTask(this, handler, false, includeStart, includeEnd);
            loadThread.start();
        } catch (Exception e) {}
    }

    /**
     * Looks up the title and header rows again, empties both and hides the header.
     */
    private void prepareDayHeader(Calendar calendar) {
        categoryTitleBar = (LinearLayout) findViewById(R.id.cal_main_title);
        calendarHeader = (LinearLayout) findViewById(R.id.cal_main_header);
        categoryTitleBar.removeAllViews();
        calendarHeader.removeAllViews();
        calendarHeader.setVisibility(View.GONE);
    }

    private void showBarsIf(boolean show) {
        if (show) {
            showNavigationBarsNow();
        }
    }

    /**
     * direction -1, 0 or 1 moves currentDate by one month, week or day in month, week and day
     * view; 0 only reloads. Calendar.add clamps the day, so the 31st plus one month lands on the
     * last day of a shorter month. List and search do not move. Every call drops the week adapter
     * and re-lays out.
     */
    private void switchCalendar(int direction) {
        Logger.log("SwitchCalendar:" + direction);
        if (weekAdapter != null) {
            weekAdapter.refreshLastTouchView();
        }
        weekAdapter = null;
        if (calendarMode == 0) {
            if (direction == -1) {
                currentDate.add(Calendar.MONTH, -1);
            } else if (direction == 1) {
                currentDate.add(Calendar.MONTH, 1);
            }
            galleryContainer.setVisibility(View.VISIBLE);
        } else if (calendarMode == 1) {
            if (direction == -1) {
                currentDate.add(Calendar.DAY_OF_YEAR, -7);
            } else if (direction == 1) {
                currentDate.add(Calendar.DAY_OF_YEAR, 7);
            }
            galleryContainer.setVisibility(View.VISIBLE);
        } else if (calendarMode == 2) {
            if (direction == -1) {
                currentDate.add(Calendar.DAY_OF_YEAR, -1);
            } else if (direction == 1) {
                currentDate.add(Calendar.DAY_OF_YEAR, 1);
            }
            galleryContainer.setVisibility(View.VISIBLE);
        }
        reloadAfterSwitch();
    }

    private void setHeaderTitle(String title) {
        header.setTitle(title);
    }

    private void prepareWeekHeader(Calendar calendar) {
        categoryTitleBar = (LinearLayout) findViewById(R.id.cal_main_title);
        calendarHeader = (LinearLayout) findViewById(R.id.cal_main_header);
        categoryTitleBar.removeAllViews();
        calendarHeader.removeAllViews();
        calendarHeader.setVisibility(View.GONE);
    }

    /**
     * The question names export with or without delete; one listener handles both buttons.
     */
    void confirmExport(boolean withDelete) {
        SyncConfirmListener listener = new SyncConfirmListener(this, withDelete);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            (withDelete ? builder.setMessage(R.string.export_event_with_delete).setPositiveButton(R.string.yes, listener)
                    : builder.setMessage(R.string.export_event).setPositiveButton(R.string.yes, listener))
                    .setNegativeButton(R.string.no, listener).show();
        } catch (Exception e) {}
    }

    /**
     * Fills dayEvents with the calBuffer items whose group key equals selectedDate, a yyyyMMdd
     * day, and records each one's calBuffer position in sortIndex.
     */
    private void printEventToList(String selectedDate) {
        Logger.log("printEventToList selectedDate:" + selectedDate);
        dayEvents.clear();
        boolean dateChanged = false;
        dayEventCount = 0;
        int size = calBuffer.size();
        for (int i = 0; i < size; i++) {
            try {
                if (selectedDate.compareTo(calBuffer.get(i).getGroupKey()) == 0) {
                    calBuffer.get(i).sortIndex = i;
                    dayEvents.add(calBuffer.get(i));
                    dayEventCount++;
                }
            } catch (Exception e) {
                Logger.log("printToCalendar:" + e.getMessage());
            }
        }
        try {
            dateChanged = !AppUtils.isSame(lastSelectedDate, selectedDate);
        } catch (Exception e) {}
        showMonthEventList(dateChanged);
        lastSelectedDate = selectedDate;
    }

    void printEventsForDate(Calendar calendar) {
        printEventToList(AppUtils.formatDate(calendar));
    }

    /**
     * Hands calBuffer to the shown view. List view goes to printDiaryList. Otherwise the hour
     * range and list layout are worked out, the last touched view's state is saved, and either a
     * new adapter is built and attached or the existing one gets the new values and is notified.
     * Month view with a list then lists currentDate's day.
     */
    void setGalleryAdapterBuffer(boolean unused) {
        Logger.log("SetGalleryAdapterBuffer");
        try {
            if (calendarMode == 3) {
                printDiaryList();
                return;
            }
            int startHour;
            int endHour;
            if (limitHours) {
                startHour = AppSettings.getCoreHourStart(db, screenHeight > screenWidth);
                endHour = AppSettings.getCoreHourEnd(db, screenHeight > screenWidth);
            } else {
                startHour = 0;
                endHour = 24;
            }
            DayWeekState state = null;
            try {
                Logger.log("Try to get last Status");
                if (weekAdapter != null && weekAdapter.getLastTouchView() != null) {
                    state = new DayWeekState();
                    weekAdapter.getLastTouchView().saveState(state);
                    Logger.log("Last status retrieved.");
                }
            } catch (Exception e) {
                Logger.log("Get DayWeekState Error:" + e.getMessage());
            }
            // Month view passes its list layout: 0 with list mode 1, 1 with list mode 2, 2 without
            // a list; other views pass -1.
            int listMode;
            if (calendarMode == 0) {
                if (eventListVisible) {
                    if (eventListMode == 1) {
                        listMode = 0;
                    } else {
                        listMode = 1;
                    }
                } else {
                    listMode = 2;
                }
            } else {
                listMode = -1;
            }
            if (weekAdapter == null) {
                Logger.log("Setup new Adapter CalendarWeekAndDayAdapter create new");
                weekAdapter = new WeekAndDayAdapter(this, currentDate, screenWidth, AppUtils.isSundayFirst(db), calBuffer,
                        fontSize, visibleDays, startHour, endHour, listMode, isTimeMode());
                weekAdapter.setWeekState(state);
                weekAdapter.setCurrentStart(currentDate);
                weekGallery.setAdapter(weekAdapter);
                weekGallery.setFocusableInTouchMode(true);
                weekGallery.requestFocusFromTouch();
                weekGallery.setSelection(1073741823);
            } else {
                Logger.log("Setup new Adapter CalendarWeekAndDayAdapter notifyDataSetChanged");
                weekAdapter.startHour = startHour;
                weekAdapter.endHour = endHour;
                weekAdapter.daysShown = visibleDays;
                weekAdapter.eventOffset = fontSize;
                weekAdapter.weekMode = AppUtils.isSundayFirst(db);
                weekAdapter.viewType = listMode;
                // calBuffer may be a new list object after a load or sort, so the adapter is
                // pointed at it again.
                weekAdapter.eventList = calBuffer;
                weekAdapter.setCurrentStart(currentDate);
                // A reused adapter gets the saved state after reset; a new adapter gets it
                // unchanged.
                if (state == null) {
                    Logger.log("VcCalendar SetGalleryAdapterBuffer dws is null");
                } else {
                    state.reset();
                }
                weekAdapter.setWeekState(state);
                weekAdapter.notifyDataSetChanged();
            }
            if (calendarMode == 0 && (eventListVisible || eventListOverlay)) {
                printEventToList(AppUtils.formatDate(currentDate));
            }
            Logger.log("SetGalleryAdapterBuffer CalendarWeekAndDayAdapter set");
        } catch (Exception e) {
            Logger.log("SetGalleryAdapterBuffer Error:" + e.getMessage());
        }
    }

    /**
     * Create menu for a tapped date. Size: 1 entry, plus 2 for paste with a full clipboard, plus 1
     * for tasks. Example: tasks on and a full clipboard give 4 rows, create event, create task,
     * paste and paste-and-edit, with codes 1, 3, 21, 24; without tasks, paste moves to row 1. The
     * listener gets the codes and the date.
     */
    void showCreateMenu(String date) {
        try {
            Logger.log("SelectActionMenuFromHits 3 ");
            int count;
            if (copyRowId < 0L) {
                count = 1;
            } else {
                count = 3;
            }
            if (isTaskEnabled()) {
                count++;
            }
            String[] labels = new String[count];
            int[] actions = new int[count];
            int index = 0;
            labels[0] = getString(R.string.menu_create_event);
            actions[0] = 1;
            if (isTaskEnabled()) {
                labels[1] = getString(R.string.menu_create_task);
                actions[1] = 3;
                index = 1;
            }
            if (copyRowId >= 0L) {
                int pasteIndex = index + 1;
                labels[pasteIndex] = getString(R.string.paste);
                actions[pasteIndex] = 21;
                int pasteEditIndex = pasteIndex + 1;
                labels[pasteEditIndex] = getString(R.string.paste_and_edit);
                actions[pasteEditIndex] = 24;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(labels, new CreateMenuListener(this, actions, date));
            builder.setOnCancelListener(new VCCalendarSilentCancelListenerFour(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectActionMenuFromHits Error:" + e.getMessage());
        }
    }

    /**
     * Opens the event pad at the tapped hour, or at 9 when the all-day row is selected. Hours are
     * zero padded: hour 9 gives 0900 to 1000 and hour 14 gives 1400 to 1500.
     */
    void openCreateEventAt(Calendar calendar) {
        try {
            String date = AppUtils.formatDate(calendar);
            int hour;
            if (weekAdapter.isAllDaySelected()) {
                hour = 9;
            } else {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }
            String startHour = Integer.toString(hour);
            String endHour = Integer.toString(hour + 1);
            String paddedStart = startHour.length() == 1 ? "0" + startHour : startHour;
            String paddedEnd = endHour.length() == 1 ? "0" + endHour : endHour;
            openCreateEventPage(date, paddedStart + "00", paddedEnd + "00");
        } catch (Exception e) {
            Logger.log("PasteItem Error:" + e.getMessage());
        }
    }

    /**
     * Forward cycles no list, then mode 1, then mode 2, then no list again; backward runs no list,
     * mode 2, mode 1. Both values are saved, then month view is rebuilt.
     */
    private void changeEventListMode(boolean forward) {
        if (forward) {
            if (!eventListVisible) {
                eventListVisible = true;
                eventListMode = 1;
            } else if (eventListMode == 1) {
                eventListMode = 2;
            } else {
                eventListVisible = false;
            }
        } else if (!eventListVisible) {
            eventListVisible = true;
            eventListMode = 2;
        } else if (eventListMode != 1) {
            eventListMode = 1;
        } else {
            eventListVisible = false;
        }
        try {
            AppSettings.setSmallCalendar(db, eventListVisible);
            AppSettings.setSmallCalendarSize(db, eventListMode);
        } catch (Exception e) {}
        switchToMonth();
    }

    /**
     * Sends action 10 with the text to the handler's thread.
     */
    private void sendHandlerMessage(String text) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 10);
        bundle.putString("message", text);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Shows the control bar for the view: the expand bar in month view, or elsewhere the zoom bar
     * with its day count, time/grid icon and, in grid mode only, the columns button. animate
     * slides the bar up 100 px over 250 ms. The 2-second hide timer is restarted in every case,
     * even when the bars are not built yet and the try fails.
     */
    void showNavigationBars(boolean animate) {
        try {
            if (calendarMode == 0) {
                if (zoomBar != null) {
                    zoomBar.setVisibility(View.GONE);
                }
                if (animate) {
                    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 100.0F, 0.0F);
                    animation.setDuration(250L);
                    animation.setInterpolator(new AccelerateInterpolator(1.0F));
                    expandButtonBar.setAnimation(animation);
                } else {
                    expandButtonBar.setAnimation(null);
                }
                expandButtonBar.setVisibility(View.VISIBLE);
            } else {
                if (expandButtonBar != null) {
                    expandButtonBar.setVisibility(View.GONE);
                }
                if (animate) {
                    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 100.0F, 0.0F);
                    animation.setDuration(250L);
                    animation.setInterpolator(new AccelerateInterpolator(1.0F));
                    zoomBar.setAnimation(animation);
                } else {
                    zoomBar.setAnimation(null);
                }
                if (isTimeMode()) {
                    timeGridIcon.setImageResource(R.drawable.caltime);
                } else {
                    timeGridIcon.setImageResource(R.drawable.calgrid);
                }
                zoomBar.setVisibility(View.VISIBLE);
                zoomLabel.setText(Integer.toString(zoomSeekBar.getProgress() + 1) + "d");
                if (isTimeMode()) {
                    // INVISIBLE keeps the columns button's space, so the bar's layout stays the
                    // same.
                    columnsButton.setVisibility(View.INVISIBLE);
                } else {
                    columnsButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {}
        if (hideBarsTimer != null) {
            hideBarsTimer.cancel();
        }
        hideBarsTimer = new Timer();
        hideBarsTimer.schedule(new HideBarsTimerTask(this), 2000L);
    }

    /**
     * Sends action 12 with the refresh flag to the handler.
     */
    final void requestRefresh(boolean refresh) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 12);
        bundle.putBoolean("refresh", refresh);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Delays the search: non-empty text waits 3 seconds, while empty text or an immediate request
     * runs after 50 ms. Each call cancels the previous timer, so only the last call's search runs.
     */
    final void scheduleSearch(boolean immediate) {
        try {
            searchTimer.cancel();
        } catch (Exception e) {}
        searchTimer = new Timer();
        if (!AppUtils.isEmpty(searchText.getText().toString()) && !immediate) {
            searchTimer.schedule(new ToSearchTimerTask(this, handler, false), 3000L);
            return;
        }
        searchTimer.schedule(new ToSearchTimerTask(this, handler, immediate), 50L);
    }

    /**
     * Empties the clipboard and the selection's times but keeps selectedRowId, selectedType,
     * selectCopy and selectedEvent.
     */
    final void resetClipboard() {
        copyRowId = -1L;
        copyType = -1;
        selectedAndroidId = -1L;
        selectedFlag = false;
        selectedBeginTime = -1L;
        selectedEndTime = -1L;
        selectedOrgTime = "";
    }

    private String getDisplayStart() {
        // Months 0 to 2 show a six-week grid. Start goes back from the 1st of currentDate's month
        // to the first column. If the 1st already falls on the first column, it still goes back a
        // full 7 days, so the grid always opens with at least one day of the previous month.
        // Example: the 1st has index 4, so the grid starts 3 days earlier; with index 1 it starts
        // 7 days earlier. The list view (3) takes its month from currentDate, like its end,
        // and its start is "yyyyMM" + "01" + "0000".
        if (calendarMode != 0 && calendarMode != 1 && calendarMode != 2) {
            // List view starts at the first minute of currentDate's month, yyyyMM followed by
            // 010000; search returns an empty string.
            if (calendarMode == 3) {
                Calendar now = (Calendar) currentDate.clone();
                String year = Integer.toString(now.get(Calendar.YEAR));
                String month = Integer.toString(now.get(Calendar.MONTH) + 1);
                return year + (month.length() == 1 ? "0" + month : month) + "010000";
            }
            return "";
        }
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DATE, 1);
        int dayIndex = getDayOfWeekIndex(calendar);
        calendar.add(Calendar.DAY_OF_YEAR, dayIndex == 1 ? -7 : -(dayIndex - 1));
        return AppUtils.formatDateTime(calendar);
    }

    /**
     * Month, week and day end 42 days, six weeks, after getDisplayStart. List view ends at 23:59
     * on the month's last day, so a 30-day month ends with 302359. Search returns an empty string.
     */
    private String getDisplayEnd() {
        if (calendarMode != 0 && calendarMode != 1 && calendarMode != 2) {
            if (calendarMode == 3) {
                Calendar calendar = (Calendar) currentDate.clone();
                String year = Integer.toString(calendar.get(Calendar.YEAR));
                String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                String lastDay = Integer.toString(calendar.getActualMaximum(Calendar.DATE));
                return year + (month.length() == 1 ? "0" + month : month)
                        + (lastDay.length() == 1 ? "0" + lastDay : lastDay) + "2359";
            }
            return "";
        }
        Calendar calendar = AppUtils.parseDateTime(getDisplayStart());
        calendar.add(Calendar.DAY_OF_YEAR, 42);
        return AppUtils.formatDateTime(calendar);
    }

    /**
     * Only sort id 3 reorders. The items are copied into a new list before sorting, so the old
     * calBuffer object keeps its order.
     */
    private void sortEventsByDate() {
        if (sortBy == 3) {
            try {
                Logger.log("sortEventByDateImp");
                ArrayList list = new ArrayList<>();
                for (int i = 0; i < calBuffer.size(); i++) {
                    list.add(calBuffer.get(i));
                }
                Collections.sort(list, new EventDateComparator());
                calBuffer = list;
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the search row into the header: clear, sort, settings, then the text box with its
     * icon. The sort icon shows the ascending or descending setting. The box is focused and the
     * keyboard opened at the end.
     */
    private void setupSearchView() {
        calendarHeader = (LinearLayout) findViewById(R.id.cal_main_header);
        if (eventListContainer == null) {
            eventListContainer = (LinearLayout) findViewById(R.id.cal_eventlist);
            eventListContainer.setBackgroundColor(backgroundColor);
        }
        eventListContainer.removeAllViews();
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.setMargins(15, 10, 15, 10);
        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setGravity(Gravity.CENTER);
        LinearLayout cancelButton = new LinearLayout(this);
        ImageView cancelIcon = new ImageView(this);
        cancelIcon.setImageResource(R.drawable.cancel32);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundResource(R.drawable.main_button_center);
        cancelButton.addView(cancelIcon, iconParams);
        cancelButton.setOnClickListener(new ClearSearchClickListener(this));
        LinearLayout sortButton = new LinearLayout(this);
        sortIcon = new ImageView(this);
        if (AppSettings.isSearchEventSortAcc(db)) {
            sortIcon.setImageResource(R.drawable.sorta);
        } else {
            sortIcon.setImageResource(R.drawable.sortd);
        }
        sortButton.setBackgroundResource(R.drawable.main_button_center);
        sortButton.setGravity(Gravity.CENTER);
        sortButton.addView(sortIcon, iconParams);
        sortButton.setOnClickListener(new SortButtonClickListener(this));
        LinearLayout settingsButton = new LinearLayout(this);
        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageResource(R.drawable.set32);
        settingsButton.setBackgroundResource(R.drawable.main_button_center);
        settingsButton.setGravity(Gravity.CENTER);
        settingsButton.addView(settingsIcon, iconParams);
        settingsButton.setOnClickListener(new SearchSettingsClickListener(this, false));
        LinearLayout searchBox = new LinearLayout(this);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setBackgroundResource(R.drawable.main_button_center);
        searchBox.setOnClickListener(new SearchBoxClickListener(this));
        searchText = new AutoCompleteTextView(this);
        searchText.setSingleLine(true);
        if (AppUtils.isLightTheme()) {
            searchText.setBackgroundColor(Color.WHITE);
            searchText.setTextColor(-12303292);
        } else {
            searchText.setBackgroundColor(Color.BLACK);
            searchText.setTextColor(Color.WHITE);
            searchText.setHintTextColor(Color.GRAY);
        }
        searchText.setTag("SEARCH");
        registerForContextMenu(searchText);
        searchText.setLines(1);
        searchText.setOnKeyListener(new VCCalendarEnterKeyListener(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        searchText.setFocusableInTouchMode(true);
        SearchHistory.fillAdapter(this, searchText);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        textParams.setMargins(0, 4, 10, 0);
        searchBox.addView(searchText, textParams);
        ImageView searchIcon = new ImageView(this);
        searchIcon.setImageResource(R.drawable.search32);
        searchBox.addView(searchIcon, iconParams);
        searchRow.addView(cancelButton);
        searchRow.addView(sortButton);
        searchRow.addView(settingsButton);
        searchRow.addView(searchBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        searchText.setHint(R.string.tap_to_search);
        searchText.setTextSize(16.0F);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        rowParams.setMargins(5, 5, 5, 5);
        calendarHeader.removeAllViews();
        calendarHeader.addView(searchRow, rowParams);
        calendarHeader.setBackgroundColor(backgroundColor);
        searchText.requestFocusFromTouch();
        AppUtils.showKeyboard(this, searchText);
    }

    /**
     * Detaches the adapter of the list held as the container's first child; any other child type
     * throws and is only logged.
     */
    private void clearEventList() {
        try {
            if (eventListContainer != null && eventListContainer.getChildCount() > 0) {
                ((ListView) eventListContainer.getChildAt(0)).setAdapter(null);
            }
        } catch (Exception e) {
            Logger.log("ClearEventList release Error:" + e.getMessage());
        }
    }

    /**
     * Builds a new list for searchResults each time, after detaching the old list's adapter.
     */
    final void showSearchResults() {
        if (eventListContainer == null) {
            eventListContainer = (LinearLayout) findViewById(R.id.cal_eventlist);
            eventListContainer.setBackgroundColor(backgroundColor);
        }
        clearEventList();
        eventListContainer.removeAllViews();
        showEventList(true);
        if (calendarMode == 0 && galleryContainer != null) {
            galleryContainer.setVisibility(View.VISIBLE);
        }
        eventListContainer.removeAllViews();
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFadingEdgeLength(0);
        if (AppUtils.isLightTheme()) {
            listView.setBackgroundColor(Color.WHITE);
        } else {
            listView.setBackgroundColor(Color.BLACK);
        }
        eventListContainer.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new SearchResultAdapter(this, searchResults, AppSettings.getEventRowHeight(db)));
        listView.setOnItemClickListener(new EventItemClickListener(this));
    }

    final void hideEventList() {
        showEventList(false);
    }

    /**
     * Fills searchResults from the search text within the category filter; tasks are included when
     * enabled.
     */
    final void searchEvents() {
        String text = searchText.getText().toString();
        CalendarEventHelper.addTaskSearch(db, categoryFilter, text, searchResults, isTaskEnabled());
    }

    /**
     * Builds the list view, which fills the container with weight 1, and a hidden context bar
     * under it for multi-select.
     */
    private void setupDiaryList() {
        if (eventListContainer == null) {
            eventListContainer = (LinearLayout) findViewById(R.id.cal_eventlist);
            eventListContainer.setBackgroundColor(backgroundColor);
            eventListContainer.setOrientation(LinearLayout.VERTICAL);
        }
        eventListContainer.removeAllViews();
        diaryListView = new ListView(this);
        diaryListView.setOnScrollListener(new DiaryScrollListener(this));
        diaryListView.setDividerHeight(0);
        diaryListView.setCacheColorHint(Color.TRANSPARENT);
        diaryListView.setFadingEdgeLength(0);
        if (AppUtils.isLightTheme()) {
            diaryListView.setBackgroundColor(Color.WHITE);
        } else {
            diaryListView.setBackgroundColor(Color.BLACK);
        }
        eventListContainer.addView(diaryListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        contextMenuBar = new LinearLayout(this);
        contextMenuBar.setBackgroundColor(-14540254);
        contextMenuBar.setVisibility(View.GONE);
        setupContextMenuBar();
        eventListContainer.addView(contextMenuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        diaryListView.setOnItemClickListener(new DiaryItemClickListener(this));
        diaryListView.setOnItemLongClickListener(new DiaryItemLongClickListener(this));
    }

    /**
     * Link mode shows clear, a hidden categorize button, cancel and save; otherwise delete,
     * categorize, cancel and more. The spacer with weight 1 pushes the last two buttons to the
     * right, and INVISIBLE keeps categorize's place. moreButton is kept only outside link mode.
     */
    private void setupContextMenuBar() {
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 20, 5, 20);
            LinearLayout deleteButton;
            if (selectLinkMode) {
                deleteButton = createButton(getString(R.string.clear), R.drawable.ic_menu_clear32);
            } else {
                deleteButton = createButton(getString(R.string.menu_delete), R.drawable.delete24);
            }
            contextMenuBar.addView(deleteButton, params);
            deleteButton.setOnClickListener(new EditModeClickListener(this));
            LinearLayout categorizeButton = createButton(getString(R.string.categorize), R.drawable.category24);
            categoryButton = categorizeButton;
            contextMenuBar.addView(categorizeButton, params);
            categorizeButton.setOnClickListener(new CalendarCategorizeClickListener(this));
            if (selectLinkMode) {
                categorizeButton.setVisibility(View.INVISIBLE);
            }
            TextView spacer = new TextView(this);
            spacer.setText(" ");
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            contextMenuBar.addView(spacer, spacerParams);
            LinearLayout cancelButton;
            if (selectLinkMode) {
                cancelButton = createButton(getString(R.string.cancel), R.drawable.ic_cancel32);
            } else {
                cancelButton = createButton(getString(R.string.cancel), R.drawable.ic_off_white24);
            }
            contextMenuBar.addView(cancelButton, params);
            cancelButton.setOnClickListener(new CalendarMultiSelectCloseClickListener(this));
            LinearLayout lastButton;
            if (selectLinkMode) {
                lastButton = createButton(getString(R.string.save), R.drawable.ic_save32);
            } else {
                lastButton = createButton(getString(R.string.more), R.drawable.ic_menu24);
                moreButton = lastButton;
            }
            contextMenuBar.addView(lastButton, params);
            lastButton.setOnClickListener(new NavClickListener(this));
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the diary adapter each time and keeps the date and offset of the top visible row,
     * so the list stays in place; the first build starts at currentDate. The selection map,
     * current item and multi-select flag are shared with the new adapter.
     */
    private void printDiaryList() {
        Logger.log("printDiaryList currentCalendar:" + AppUtils.formatDate(currentDate));
        Logger.log("printDiaryList calBuffer.size():" + calBuffer.size());
        Logger.log("printDiaryList strCalStart:" + calStart);
        Logger.log("printDiaryList strCalEnd:" + calEnd);
        int eventLocation = 0;
        String topDate = null;
        try {
            if (diaryAdapter == null) {
                topDate = AppUtils.formatDate(currentDate);
            } else {
                topDate = diaryAdapter.getRowDate(diaryListView.getChildAt(0));
                eventLocation = diaryAdapter.getPosition(diaryListView.getChildAt(0));
            }
        } catch (Exception e) {
            Logger.log("Cannot get the last top row date");
        }
        Logger.log("printDiary currentCalendar:" + AppUtils.formatDate(currentDate));
        Logger.log("printDiary strCalStart:" + calStart);
        Logger.log("printDiary strCalEnd:" + calEnd);
        Logger.log("printDiary strTopDate:" + topDate);
        Logger.log("printDiary iEventLoc:" + eventLocation);
        diaryAdapter = new CalendarDiaryAdapter(this, calBuffer, calStart, calEnd, AppSettings.getEventRowHeight(db), multiSelect);
        diaryAdapter.currentItem = selectedItem;
        diaryAdapter.selectedItems = selectedItems;
        diaryAdapter.setSelectLink(selectLinkMode);
        diaryListView.setAdapter(diaryAdapter);
        diaryListView.setFocusable(true);
        diaryListView.setFocusableInTouchMode(true);
        diaryListView.setSelection(diaryAdapter.getRowPosition(topDate, eventLocation));
        diaryAdapter.setSelectionListener(new DiarySelectionListener(this));
        if (selectLinkMode) {
            showContextMenu();
        }
    }

    /**
     * Forces a full switch by setting calendarMode to -1 first. In search view, restored text is
     * put back into the box and searched.
     */
    private void startCalendarStartUp() {
        Logger.log("**** startCalendarStartUp **** calendarMode:" + calendarMode);
        int mode = calendarMode;
        calendarMode = -1;
        changeCalendarType(mode);
        if (calendarMode == 4 && !AppUtils.isEmpty(savedSearchText) && searchText != null) {
            searchText.setText(savedSearchText);
            searchText.setTag("");
            startSearch();
        }
    }

    /**
     * Answers a launcher shortcut request with an intent that starts this activity with
     * CALL_FROM_SHORTCUT, plus the shortcut's name and icon.
     */
    private void createShortcut() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName(this, getClass().getName());
        intent.putExtra("CALL_FROM_SHORTCUT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent result = new Intent();
        result.putExtra("android.intent.extra.shortcut.INTENT", intent);
        result.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.event_name));
        result.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this, R.drawable.calendar));
        setResult(RESULT_OK, result);
    }

    /**
     * Steps fontSize 1, 2, 3, 4 and back to 1, and saves it. Week or day view with a touched view
     * updates its row size in place; otherwise the view reloads.
     */
    private void cycleFontSize() {
        fontSize++;
        if (fontSize > 4) {
            fontSize = 1;
        }
        AppSettings.setEventRowHeight(db, fontSize);
        try {
            if ((calendarMode == 1 || calendarMode == 2) && weekAdapter != null && weekAdapter.getLastTouchView() != null) {
                weekAdapter.setEventOffset(fontSize);
                weekAdapter.getLastTouchView().setRowSize(fontSize);
                return;
            }
            refresh();
        } catch (Exception e) {}
    }

    /**
     * Shows a horizontal progress dialog, since style 1 is STYLE_HORIZONTAL, then aborts any
     * running load and starts one with its flag set to true.
     */
    private void refreshWithProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(1);
        progressDialog.setMessage(getString(R.string.refresh) + "...");
        progressDialog.show();
        if (loadThread != null) {
            loadThread.aborted = true;
        }
        loadThread = new CalendarLoadTask(this, handler, true, null, null);
        loadThread.start();
    }

    /**
     * Request 4; onActivityResult reloads after any result.
     */
    private void openSyncSettings() {
        startActivityForResult(new Intent(this, SettingsSyncEvent.class), 4);
    }

    /**
     * Leaves multi-select in the adapter and hides the context bar; errors are ignored.
     */
    void exitMultiSelect() {
        try {
            multiSelect.first = false;
            diaryAdapter.cancelSelectMode(true);
            hideContextMenu();
        } catch (Exception e) {}
    }

    /** The event of a row as the selected EventEntity, or null when the row is gone. */
    private EventEntity loadEntity(long rowId) {
        EventEntity event = new EventEntity();
        event.rowId = rowId;
        return db.readEvent(event, true) ? event : null;
    }

    /**
     * Ends a link pick with ROWIDS and ITEM_TYPE. An event that is an occurrence of a recurring
     * series returns its parent row instead. setResult and finish run even when building the
     * result fails.
     */
    public void returnLink(long rowId, int itemType) {
        Intent intent = new Intent();
        Logger.log("returnLink rid:" + rowId);
        Logger.log("returnLink itemType:" + itemType);
        try {
            if (itemType == 0) {
                EventEntity event = loadEntity(rowId);
                event.resolveParent();
                if (event.isRecurring() && event.isOccurrence()) {
                    rowId = event.parentRowId;
                    Logger.log("returnLink parent rid:" + rowId);
                }
            }
            intent.putExtra("ROWIDS", Long.toString(rowId));
            intent.putExtra("ITEM_TYPE", itemType);
        } catch (Exception e) {}
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only item types 1, task, and 0, event, are handled; other types do nothing.
     */
    protected void copyRow(long rowId, int itemType, String startTime, boolean isPaste, boolean openEdit) {
        Logger.log("CopyRow:" + startTime);
        if (itemType == 1) {
            copyRowTask(rowId, startTime, isPaste, openEdit);
        }
        if (itemType == 0) {
            copyRowEvent(rowId, startTime, isPaste, openEdit);
        }
    }

    /**
     * Records the row, then either opens the task screen under request 2 with COPY or MOVE and a
     * yyyyMMdd start, or pastes straight into the database on that date. A missing target uses
     * currentDate. A cut is cleared after a direct paste.
     */
    protected void copyRowTask(long rowId, String startTime, boolean isPaste, boolean openEdit) {
        try {
            selectedRowId = rowId;
            if (openEdit) {
                Intent intent = new Intent(this, VCTaskdetail.class);
                intent.putExtra("ACTION", isPaste ? "COPY" : "MOVE");
                if (AppUtils.isEmpty(startTime)) {
                    intent.putExtra("STARTTIME", AppUtils.formatDate(currentDate));
                } else {
                    intent.putExtra("STARTTIME", startTime.substring(0, 8));
                }
                intent.putExtra("ROWID", Long.toString(rowId));
                pasteEditOpen = true;
                startActivityForResult(intent, 2);
                return;
            }
            String date = AppUtils.isEmpty(startTime) ? AppUtils.formatDate(currentDate) : startTime;
            db.pasteTask(rowId, date.substring(0, 8), isPaste);
            redraw();
            Toast.makeText(getApplicationContext(), getString(R.string.task_pasted), Toast.LENGTH_SHORT).show();
            if (!isPaste) {
                clearCopyState();
            }
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }

    /**
     * Icon picker dialog. The three tabs share one icon list and adapter, and their listeners are
     * given both. The grid uses auto-fit columns (-1) 90 dp wide and starts with all icons. The
     * click listener is attached once the dialog exists, since it takes the dialog.
     */
    public void selectIcon(EventItem item) {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout tabRow = new LinearLayout(this);
            tabRow.setBackgroundColor(-12303292);
            int columnWidth = (int) (getResources().getDisplayMetrics().density * 90.0F);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LinearLayout emoticonTab = new LinearLayout(this);
            LinearLayout recentTab = new LinearLayout(this);
            LinearLayout favoriteTab = new LinearLayout(this);
            ArrayList<String> icons = new ArrayList<>();
            IconAdapter adapter = new IconAdapter(this, icons, columnWidth);
            emoticonTab.setBackgroundColor(Color.WHITE);
            emoticonTab.setPadding(15, 15, 15, 15);
            ImageView emoticonIcon = new ImageView(this);
            emoticonIcon.setImageResource(R.drawable.ic_menu_emoticons);
            emoticonTab.addView(emoticonIcon);
            tabRow.addView(emoticonTab);
            emoticonTab.setOnClickListener(new EmoticonTabListener(this, emoticonTab, recentTab, favoriteTab, icons, adapter));
            recentTab.setBackgroundColor(-6710887);
            recentTab.setPadding(15, 15, 15, 15);
            ImageView recentIcon = new ImageView(this);
            recentIcon.setImageResource(R.drawable.ic_menu_recent_history);
            recentTab.addView(recentIcon);
            tabRow.addView(recentTab);
            recentTab.setOnClickListener(new HistoryTabListener(this, emoticonTab, recentTab, favoriteTab, icons, adapter));
            favoriteTab.setBackgroundColor(-6710887);
            favoriteTab.setPadding(15, 15, 15, 15);
            ImageView favoriteIcon = new ImageView(this);
            favoriteIcon.setImageResource(R.drawable.ic_favorite32);
            favoriteTab.addView(favoriteIcon);
            tabRow.addView(favoriteTab);
            layout.addView(tabRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            favoriteTab.setOnClickListener(new FavoritesTabListener(this, emoticonTab, recentTab, favoriteTab, icons, adapter));
            GridView grid = new GridView(this);
            grid.setNumColumns(-1);
            grid.setColumnWidth(columnWidth);
            layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
            grid.setVerticalFadingEdgeEnabled(false);
            grid.setHorizontalFadingEdgeEnabled(false);
            grid.setBackgroundColor(Color.WHITE);
            IconManager.loadIconList(this, icons, IconManager.typeAll);
            grid.setAdapter(adapter);
            if (AppUtils.isLightTheme()) {
                builder.setInverseBackgroundForced(true);
            }
            builder.setView(layout);
            builder.setNeutralButton(R.string.clear, new CalendarIconClearListener(this, item))
                    .setNegativeButton(R.string.cancel, new CalendarIconCloseDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            grid.setOnItemClickListener(new PickerItemClickListener(this, adapter, dialog, item));
        } catch (Exception e) {
            Logger.log("SelectMembers Error:" + e.getMessage());
        }
    }

    /**
     * Toggles the task check in the background with the item and its icon, on the thread pool from
     * HONEYCOMB on.
     */
    public void checkboxClick(EventItem item, ImageView view) {
        try {
            CheckboxToggleTask task = new CheckboxToggleTask(this);
            task.icon = view;
            task.item = item;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            task.execute(new Void[0]);
        } catch (Exception e) {
            Logger.log("checkboxClick Error:" + e.getMessage());
        }
    }

    /**
     * Runs CalendarSetIconTask with the file name while progress shows; a failed start hides it.
     */
    void setIcon(String file) {
        try {
            showProgress();
            new CalendarSetIconTask(this).execute(new String[]{file});
        } catch (Exception e) {
            hideProgress();
            Logger.log("SetIcon Error: " + e.getMessage());
        }
    }

    protected void showMessage(String title, String message) {
        AppUtils.showMessageDialog((Context) this, title, message);
    }

    /**
     * Passes replace to the background task as the text True or False.
     */
    void setItemCategories(String categories, boolean replace) {
        try {
            showProgress();
            new CalendarSetCategoriesTask(this).execute(new String[]{categories, replace ? "True" : "False"});
        } catch (Exception e) {
            hideProgress();
            Logger.log("SetItemCategories Error: " + e.getMessage());
        }
    }

    /**
     * When showing: in month view with the list on, or in search, the list sits beside the
     * calendar; in every other case it covers the calendar and the back button appears. The
     * gallery container is hidden either way, and showMonthEventList and showSearchResults show it
     * again in month view. Hiding reverses this and shows the gallery.
     */
    public void showEventList(boolean show) {
        try {
            if (show) {
                Logger.log("Show EventList 2");
                if (weekGallery != null && !eventListVisible) {
                    weekGallery.setVisibility(View.GONE);
                }
                if (eventListContainer != null) {
                    Logger.log("showeventlist ll_EventList.setVisibility(View.VISIBLE)");
                    eventListContainer.setVisibility(View.VISIBLE);
                }
                if (calendarMode == 0 && eventListVisible || calendarMode == 4) {
                    eventListOverlay = false;
                    if (backButton != null) {
                        backButton.setVisibility(View.GONE);
                    }
                } else {
                    eventListOverlay = true;
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                showBarsIf(false);
                if (galleryContainer != null) {
                    galleryContainer.setVisibility(View.GONE);
                }
            } else {
                Logger.log("Hide EventList");
                eventListOverlay = false;
                if (eventListContainer != null) {
                    eventListContainer.setVisibility(View.GONE);
                }
                if (backButton != null) {
                    backButton.setVisibility(View.GONE);
                }
                if (weekGallery != null) {
                    weekGallery.setVisibility(View.VISIBLE);
                }
                if (galleryContainer != null) {
                    galleryContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.log("showEventList Error:" + e.getMessage());
        }
    }

    /**
     * Restarts the grow animation and shows the bar.
     */
    public void showContextMenu() {
        Logger.log("ShowContextMenu");
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
        animation.reset();
        contextMenuBar.clearAnimation();
        contextMenuBar.startAnimation(animation);
        contextMenuBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selection map before hiding, so picks do not outlast multi-select.
     */
    public void hideContextMenu() {
        selectedItems.clear();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top);
        animation.reset();
        contextMenuBar.clearAnimation();
        contextMenuBar.startAnimation(animation);
        contextMenuBar.setVisibility(View.GONE);
    }

    /**
     * Same choice as the refresh menu entry: a plain reload without provider calendars, a progress
     * load otherwise.
     */
    public void refreshAll() {
        if (CalendarEventHelper.getCalendarCount(this) == 0) {
            refresh();
            return;
        }
        refreshWithProgress();
    }

    /**
     * Re-lays out the gallery and starts a load.
     */
    void reloadAfterSwitch() {
        Logger.log("reloadAfterSwitch");
        initCalendarLayout();
        redraw();
    }

    public void askDeleteSelected() {
        CalendarDeleteConfirmClickListener listener = new CalendarDeleteConfirmClickListener(this);
        new AlertDialog.Builder(this).setMessage(getString(R.string.delete_selected_item) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    /**
     * Dialog of categories from SelectCategoriesAdapter; an empty adapter shows a no-categories
     * text instead of the list. OK hands the adapter to CalendarAddCategoriesListener.
     */
    public void selectCategories() {
        try {
            SelectCategoriesAdapter adapter = new SelectCategoriesAdapter(this);
            LinearLayout layout = new LinearLayout(this);
            ListView listView = new ListView(this);
            View content = listView;
            listView.setAdapter(adapter);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (AppUtils.isLightTheme()) {
                builder.setInverseBackgroundForced(true);
            }
            LinearLayout.LayoutParams params;
            if (adapter.getCount() == 0) {
                TextView emptyView = new TextView(this);
                content = emptyView;
                emptyView.setText(R.string.no_categories);
                emptyView.setPadding(20, 20, 20, 20);
                emptyView.setGravity(Gravity.CENTER);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            layout.addView(content, params);
            builder.setView(layout);
            builder.setTitle(R.string.select_categories)
                    .setPositiveButton(R.string.ok, new CalendarAddCategoriesListener(this, adapter))
                    .setNeutralButton(R.string.category_name, new CalendarOpenCategoryListener(this))
                    .setNegativeButton(R.string.cancel, new CalendarCategoriesDismissClickListener(this));
            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectMembers Error:" + e.getMessage());
        }
    }

    /**
     * labels and actions are parallel lists for MenuChoiceListener. Link-select mode offers only
     * clear all.
     */
    public void showMoreMenu() {
        try {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Integer> actions = new ArrayList<>();
            labels.add(getString(R.string.clearall));
            actions.add(Integer.valueOf(1));
            if (!selectLinkMode) {
                labels.add(getString(R.string.menu_delete));
                actions.add(Integer.valueOf(10));
                labels.add(getString(R.string.categorize));
                actions.add(Integer.valueOf(11));
                labels.add(getString(R.string.clear_all_categories));
                actions.add(Integer.valueOf(14));
                labels.add(getString(R.string.select_icon));
                actions.add(Integer.valueOf(15));
            }
            String[] items = labels.toArray(new String[labels.size()]);
            // The builder uses db.context rather than this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(db.context);
            builder.setItems(items, new MenuChoiceListener(this, actions));
            builder.setNegativeButton(R.string.cancel, new MoreMenuCancelListener(this));
            builder.create().show();
        } catch (Exception e) {}
    }

    /**
     * Returns the diary picks as a comma-separated list of id-lastModified keys with ITEM_TYPE -1
     * and finishes.
     */
    public void returnSelectedLinks() {
        Intent intent = new Intent();
        String rowIds = "";
        String seen = "";
        ArrayList list = diaryAdapter.getSelectedItems();
        // occurrences are linked through their parent event
        for (int i = 0; i < list.size(); i++) {
            if (((SyncRecord) list.get(i)).id == 0 && ((SyncRecord) list.get(i)).startTime >= 0L) {
                ((SyncRecord) list.get(i)).lastModified = ((SyncRecord) list.get(i)).startTime;
            }
        }
        // Keys are wrapped in brackets inside seen so one key cannot match inside another: seen
        // [15-10] does not contain [5-1]. Duplicates, such as two 5-100 picks, give one entry.
        for (int i = 0; i < list.size(); i++) {
            String key = ((SyncRecord) list.get(i)).id + "-" + ((SyncRecord) list.get(i)).lastModified;
            if (seen.indexOf("[" + key + "]") < 0) {
                if (rowIds.length() == 0) {
                    rowIds = key;
                } else {
                    rowIds = rowIds + "," + key;
                }
                seen = seen + "[" + key + "]";
            }
        }
        intent.putExtra("ROWIDS", rowIds);
        intent.putExtra("ITEM_TYPE", -1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult requestCode:" + requestCode);
        Logger.log("onActivityResult resultCode:" + resultCode);
        // Result code 3 from any child, or request 109 without RESULT_OK, ends this screen
        // with 3 so the caller ends too. The method keeps going after finish(), so later branches
        // for the same call still run.
        if (resultCode == 3 || requestCode == 109 && resultCode != RESULT_OK) {
            setResult(3, new Intent());
            finish();
        }
        if (requestCode == 109 && resultCode == RESULT_OK) {
            startCalendarStartUp();
        }
        // Request 22 reloads on OK: only the gallery events in month, week and day, a full refresh
        // otherwise.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            if (calendarMode < 3) {
                fillWeekDayEventsToGallery();
            } else {
                refresh();
            }
        }
        if (requestCode == 5 && resultCode == RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
                askImportEvent(extras.getLong("selected_id", -1L), extras.getString("selected_name"));
            } catch (Exception e) {
                Logger.log("Handle Import Preview Error:" + e.getMessage());
            }
        }
        // Request codes 0, 2 and 3 are the event, task and contact detail screens. Result 2 from
        // the task screen updates the edited task's row first. Any OK or 2 result, or the global
        // AppUtils.eventsChanged flag, reloads the view, and the flag is then reset.
        if (requestCode == 0 || requestCode == 2 || requestCode == 3) {
            Logger.log("onActivityResult filterEntity.isInited:" + filterState.inited);
            if (resultCode == 2 && requestCode == 2) {
                RowResult result = new RowResult();
                db.updateRow("tasks", editedTaskRowId, false, result);
            }
            if (resultCode == RESULT_OK || resultCode == 2 || AppUtils.eventsChanged) {
                Logger.log("onActivityResult redarwing calendar");
                if (calendarMode < 3) {
                    fillWeekDayEventsToGallery();
                } else {
                    refresh();
                }
            }
            AppUtils.eventsChanged = false;
            // A cut pasted through the edit screen is cleared once that screen returns OK.
            if (resultCode == RESULT_OK && !selectCopy && pasteEditOpen) {
                clearCopyState();
            }
            pasteEditOpen = false;
        }
        // Request 4 reloads after any result.
        if (requestCode == 4) {
            if (calendarMode < 3) {
                fillWeekDayEventsToGallery();
            } else {
                refresh();
            }
        }
        // An OK filter result replaces categoryFilter, rebuilds the filter, reloads, updates the
        // title bar and saves it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            categoryFilter = data.getExtras().getString("FILTER");
            Logger.log("onActivityResult strCatFilter:" + categoryFilter);
            buildFilter(categoryFilter);
            refresh();
            showCategoryFilter();
            AppSettings.setCategoryFilter(db, "events", categoryFilter);
        }
        // Sort id 3 only reorders the loaded items; other ids reload them. Month view with a list
        // reprints the day and stops; list and the other gallery views refresh. Search view is
        // left as it is.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            try {
                sortBy = data.getExtras().getInt("SortBy");
                db.saveSetting("SortBy", "events", Integer.toString(sortBy));
                if (calendarMode <= 3) {
                    if (sortBy == 3) {
                        sortEventsByDate();
                    } else {
                        executeDisplayQuery(null, null);
                    }
                    if (eventListVisible && calendarMode == 0) {
                        printEventsForDate(currentDate);
                        return;
                    }
                    refresh();
                }
            } catch (Exception e) {
                Logger.log("ACTIVITY_SORT onActivityResult Error:" + e.getMessage());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Logger.log("onContextItemSelected:" + item.getItemId());
        switch (item.getItemId()) {
            case 19:
                saveCopyInfo(selectedRowId, selectedType, selectedAndroidId, selectedFlag, selectedBeginTime,
                        selectedEndTime, selectedOrgTime, true, selectedTitle);
                return true;
            case 20:
                askDelete();
                return true;
            case 21:
                copyRow(copyRowId, copyType, null, selectCopy, false);
                return true;
            case 22:
                saveCopyInfo(selectedRowId, selectedType, selectedAndroidId, selectedFlag, selectedBeginTime,
                        selectedEndTime, selectedOrgTime, false, selectedTitle);
                return true;
            case 24:
                break;
            case 26:
                AppUtils.clearText(searchText);
                try {
                    searchTimer.cancel();
                } catch (Exception e) {}
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        copyRow(copyRowId, copyType, null, selectCopy, true);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        Logger.log("vcCalendar onCreate");
        super.onCreate(bundle);
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        if (AppUtils.isLightTheme()) {
            textColor = Color.argb(255, 50, 50, 50);
            backgroundColor = -2236963;
            secondaryColor = -1;
        } else {
            textColor = -1;
            backgroundColor = Color.BLACK;
            secondaryColor = -12303292;
        }
        if ("android.intent.action.CREATE_SHORTCUT".equals(action)) {
            createShortcut();
            finish();
            return;
        }
        boolean passwordPrompted = false;
        mondayFirst = false;
        db = new TaskDatabase(this);
        db.open();
        AppUtils.loadSettings(this, db);
        sortBy = 13;
        try {
            sortBy = Integer.parseInt(db.getSetting("SortBy", "events"));
        } catch (Exception e) {
            sortBy = 13;
        }
        if (extras != null) {
            try {
                // diaryMode is true only for MODE exactly vcDiary; a missing extra throws and
                // leaves it false.
                diaryMode = "vcDiary".compareTo(extras.getString("MODE")) == 0;
            } catch (Exception e) {
                diaryMode = false;
            }
            try {
                String category = extras.getString("CATEGORY");
                categoryFilter = category == null ? "" : category;
            } catch (Exception e) {}
            Logger.log("1 strCatFilter :" + categoryFilter);
            try {
                if (extras.getString("CallFromWidget").compareTo("True") == 0) {
                    callFromWidget = true;
                }
            } catch (Exception e) {
                callFromWidget = false;
            }
            try {
                // With a widget id, the widget's currentCalendar text sets the date, and an
                // unreadable one leaves it null so today is used further down. Without a widget
                // id, today is used.
                widgetId = extras.getString("WIDGETID");
                if (!AppUtils.isEmpty(widgetId)) {
                    String calendarText = extras.getString("currentCalendar");
                    Logger.log("onCreate strCal:" + calendarText);
                    if (!AppUtils.isEmpty(calendarText)) {
                        try {
                            currentDate = AppUtils.parseDate(calendarText);
                        } catch (Exception e) {
                            currentDate = null;
                        }
                    }
                    Logger.log("onCreate currentCalendar:" + AppUtils.formatDate(currentDate));
                } else {
                    currentDate = Calendar.getInstance();
                }
            } catch (Exception e) {
                widgetId = "";
            }
            try {
                if (extras.getString("CALL_FROM_MAIN").compareTo("True") == 0) {
                    callFromMain = true;
                } else {
                    callFromMain = false;
                }
            } catch (Exception e) {
                callFromMain = false;
            }
            try {
                selectLinkMode = extras.getBoolean("SELECT_LINK");
            } catch (Exception e) {
                selectLinkMode = false;
            }
        }
        // fontSize comes from the stored event row height.
        fontSize = AppSettings.getEventRowHeight(db);
        // Rows of lists using this controller fade in over 50 ms while sliding down from one row
        // height above over 150 ms, and each row starts half an animation later than the row
        // before.
        AnimationSet set = new AnimationSet(true);
        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(50L);
        set.addAnimation(fadeIn);
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideIn.setDuration(150L);
        set.addAnimation(slideIn);
        listLayoutAnimation = new LayoutAnimationController(set, 0.5F);
        setTitleText(getString(R.string.event));
        setContentView(R.layout.calendar_list);
        initLayout();
        // Loaded only after initLayout, so the layout was built with mondayFirst false.
        mondayFirst = AppUtils.isSundayFirst(db);
        eventListVisible = AppSettings.isSmallCalendar(db);
        eventListMode = AppSettings.getSmallCalendarSize(db);
        if (!callFromWidget) {
            restoreCalendarState(bundle);
        } else if (currentDate == null) {
            currentDate = Calendar.getInstance();
        }
        // Launches not from a widget use the stored events filter, replacing any CATEGORY extra or
        // saved filter.
        if (!callFromWidget) {
            try {
                categoryFilter = AppSettings.getCategoryFilter(db, "events");
            } catch (Exception e) {
                categoryFilter = "";
            }
        }
        Logger.log("2 strCatFilter :" + categoryFilter);
        if (callFromWidget) {
            try {
                calendarMode = extras.getInt("calendarMode");
            } catch (Exception e) {
                calendarMode = -1;
            }
        }
        // isResumedActivity exists only in state saved by onSaveInstanceState; when it is present,
        // the password and the default mode are skipped.
        boolean resumed = false;
        try {
            resumed = bundle.getBoolean("isResumedActivity");
        } catch (Exception e) {}
        // A fresh start without a mode uses month view for widgets and the stored mode otherwise;
        // the result is then clamped to 0 to 4.
        if (!resumed && calendarMode < 0) {
            if (!AppUtils.isEmpty(widgetId)) {
                calendarMode = 0;
            } else {
                calendarMode = AppSettings.getCalendarMode(db);
            }
        }
        if (calendarMode < 0) {
            calendarMode = 0;
        }
        if (calendarMode > 4) {
            calendarMode = 4;
        }
        Logger.log("calendarMode 3:" + calendarMode);
        // The password is asked only on a fresh start that comes from neither a widget, the main
        // screen nor a link pick.
        if (!resumed) {
            try {
                if (AppUtils.isEmpty(widgetId) && !callFromMain && !selectLinkMode) {
                    Logger.log("Prompting Password from OnCreate");
                    passwordPrompted = promptPassword();
                }
            } catch (Exception e) {}
        }
        if (!passwordPrompted) {
            startCalendarStartUp();
        }
        if (AppSettings.getDefaultStart(this) == 0) {
            try {
                // CalendarEventHelper.initialized is static, so calendar init, sync and reminders start
                // once per process, not once per activity instance.
                if (!CalendarEventHelper.initialized) {
                    AppUtils.initCalendars(this, db);
                    AppUtils.startSync((Context) this, db);
                    if (AppUtils.remindersEnabled) {
                        AppUtils.startReminders((Context) this, db);
                    }
                }
                CalendarEventHelper.initialized = true;
            } catch (Exception e) {
                Logger.log("Start Error:");
            }
        }
        try {
            IntentFilter changeFilter = new IntentFilter("onAndroidEventChange");
            registerReceiver(eventsChangedReceiver, changeFilter);
            eventReceiverActive = true;
        } catch (Exception e) {
            Logger.log("register events_onchange_receiver Error:" + e.getMessage());
        }
        if (AppSettings.isLinkFilter(this)) {
            AppUtils.loadLinks(this, db);
        }
        requestFocusLater();
        BackupWorker.scheduleWork();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        dialogId = id;
        if (id == 0) {
            try {
                return new DatePickerDialog(this, dateSetListener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DATE));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 4, 0, R.string.menu_today);
        menu.add(0, 5, 0, R.string.menu_goto);
        menu.add(1, 36, 0, R.string.search);
        menu.add(0, 1, 0, R.string.menu_create_event).setIcon(R.drawable.add);
        menu.add(0, 3, 0, R.string.menu_create_task).setIcon(R.drawable.add);
        changeModeMenuItem = menu.add(0, 37, 0, R.string.change_mode);
        menu.add(1, 31, 0, R.string.switch_calendar_view);
        menu.add(0, 32, 0, R.string.refresh);
        menu.add(3, 21, 0, R.string.paste);
        menu.add(3, 24, 0, R.string.paste_and_edit);
        menu.add(0, 2, 0, R.string.filter);
        menu.add(0, 35, 0, R.string.menu_sort).setIcon(R.drawable.sort);
        MenuItem sizeItem = menu.add(0, 18, 0, R.string.menu_size);
        sizeItem.setIcon(R.drawable.fontsize40b);
        fontSizeMenuItem = sizeItem;
        fontSizeMenuItem.setTitle(getString(R.string.menu_size) + " (" + fontSize + ")");
        weekStartMenuItem = menu.add(0, 7, 0, mondayFirst ? R.string.menu_mon1 : R.string.menu_sun1);
        menu.add(0, 6, 0, R.string.menu_syncmobile).setIcon(R.drawable.import48);
        menu.add(2, 27, 0, R.string.menu_export).setIcon(R.drawable.export48);
        menu.add(0, 38, 0, R.string.display_option);
        menu.add(0, 28, 0, R.string.settings_name).setIcon(R.drawable.setting48);
        menu.add(0, 42, 0, R.string.help);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTimer != null) searchTimer.cancel();
        clearEventList();
        try {
            eventReceiverActive = false;
            unregisterReceiver(eventsChangedReceiver);
        } catch (Exception e) {
            Logger.log("unregisterReceiver events_onchange_receiver Error:" + e.getMessage());
        }
        try {
            if (monthEventList != null) {
                monthEventList.setAdapter(null);
            }
            monthEventList = null;
        } catch (Exception e) {
            Logger.log("Clear lv_month_events Error:" + e.getMessage());
        }
        try {
            if (diaryListView != null) {
                diaryListView.setAdapter(null);
            }
            diaryListView = null;
        } catch (Exception e) {
            Logger.log("Clear lv_diary Error:" + e.getMessage());
        }
        try {
            if (weekAdapter != null) {
                weekAdapter.refreshLastTouchView();
            }
            weekAdapter = null;
            if (weekGallery != null) {
                weekGallery.setAdapter(null);
            }
            weekGallery = null;
        } catch (Exception e) {
            Logger.log("Clear weekAdapter Error:" + e.getMessage());
        }
        try {
            if (calendarListAdapter != null) {
                calendarListAdapter.closeCursor();
                calendarListAdapter = null;
            }
        } catch (Exception e) {}
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
            if (db != null) {
                db.close();
                db = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the list overlay, then releases a locked week
        // or day gallery. Only after that does it leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (eventListOverlay) {
                    hideEventList();
                    return true;
                }
            } catch (Exception e) {
                Logger.log("onKeyDown Error:" + e.getMessage());
                return super.onKeyDown(keyCode, event);
            }
            try {
                if ((calendarMode == 1 || calendarMode == 2) && weekGallery != null && weekGallery.isZooming()) {
                    Logger.log("VCCalendar onKeyDown Unlock");
                    weekGallery.unlock();
                    // The hour range is reapplied after unlocking, as switchToMode also does.
                    applyHourRange();
                    return true;
                }
            } catch (Exception e) {}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (handleMenuAction(item.getItemId())) {
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        dialogId = id;
        if (id == 0) {
            try {
                ((DatePickerDialog) dialog).updateDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (copyRowId >= 0L && calendarMode == 0) {
            menu.setGroupVisible(3, true);
        } else {
            menu.setGroupVisible(3, false);
        }
        if (calendarMode < 3) {
            menu.setGroupVisible(0, true);
            menu.setGroupVisible(1, true);
            try {
                if (calendarMode == 0) {
                    changeModeMenuItem.setVisible(true);
                } else {
                    changeModeMenuItem.setVisible(false);
                }
                if (mondayFirst) {
                    weekStartMenuItem.setTitle(R.string.menu_mon1);
                } else {
                    weekStartMenuItem.setTitle(R.string.menu_sun1);
                }
                if (calendarMode < 2) {
                    weekStartMenuItem.setVisible(true);
                } else {
                    weekStartMenuItem.setVisible(false);
                }
            } catch (Exception e) {
                Logger.log("onPrepareOptionsMenu Error:" + e.getMessage());
            }
        } else {
            menu.setGroupVisible(0, true);
            menu.setGroupVisible(1, false);
            changeModeMenuItem.setVisible(false);
        }
        if (db.getExportCount() > 0) {
            menu.setGroupVisible(2, true);
        } else {
            menu.setGroupVisible(2, false);
        }
        fontSizeMenuItem.setTitle(getString(R.string.menu_size) + " (" + fontSize + ")");
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        Logger.log("onResume ScreenReceiver.wasScreenOn:" + ScreenReceiver.wasScreenOff());
        if (ScreenReceiver.wasScreenOff()) {
            promptPassword();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("year", currentDate.get(Calendar.YEAR));
        bundle.putInt("month", currentDate.get(Calendar.MONTH));
        bundle.putInt("date", currentDate.get(Calendar.DATE));
        bundle.putInt("calendarMode", calendarMode);
        bundle.putString("strCatFilter", categoryFilter);
        bundle.putBoolean("isResumedActivity", true);
        if (calendarMode == 4) {
            try {
                if (searchText != null) {
                    bundle.putString("etSearch", searchText.getText().toString());
                }
            } catch (Exception e) {}
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart");
    }
}
