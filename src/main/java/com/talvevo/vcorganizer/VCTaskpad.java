/*
 * Shows the user's tasks as a flat list or as expandable groups. From this screen the user can
 * add, edit, copy, delete, categorize and reprioritize tasks, search them, and switch between
 * local tasks and Google task lists. onCreate reads intent extras and stored settings into fields
 * such as sortBy, groupByMode, categoryFilter and taskListRowId, opens the ContactDatabase and
 * builds the views, then either opens the task editor or calls refreshData. Loading goes through
 * startLoadTask, which starts a TaskpadFillDataThread with syncHandler. fillListData builds a
 * TaskExpandableListAdapter when isGroupedView() holds and a TaskListAdapter otherwise, and most
 * later methods use that same test to pick the live adapter. Child screens report back through
 * onActivityResult by request code; it updates fields, saves settings and reloads.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

public class VCTaskpad extends VCOBaseActivity {

    /**
     * Ends multi-select in whichever adapter is active, but only while the bottom context bar is
     * visible. The adapter is chosen by isGroupedView(), so startLoadTask calls this before it
     * reassigns searchText, keeping the choice matched to what is on screen. Any exception, such
     * as a null adapter before the first fill, is swallowed.
     */
    private void uncheckAllItems() {
        if (this.contextMenuLayout.getVisibility() == View.VISIBLE) {
            try {
                if (isGroupedView()) {
                    this.groupAdapter.exitMultiSelect(false);
                } else {
                    this.listAdapter.exitMultiSelect(false);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Fills contextMenuLayout with the bottom action bar, in this order: clear or delete,
     * categorize, a weighted spacer, cancel, then save or more. With selectLink set, the labels
     * become clear, cancel and save, and categorize is made INVISIBLE rather than GONE, so it
     * still takes up its slot. It needs contextMenuLayout to be found first, which initViews does
     * just before calling it. An exception part way through leaves the bar partly built.
     */
    private void createOverflowMenu() {
        try {
            LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 5 on the sides and 20 above and below each button.
            lp_button.setMargins(5, 20, 5, 20);
            LinearLayout button;
            if (this.selectLink) {
                button = this.createMenuButton(this.getString(R.string.clear), R.drawable.ic_menu_clear32);
            } else {
                button = this.createMenuButton(this.getString(R.string.menu_delete), R.drawable.delete24);
            }

            this.contextMenuLayout.addView(button, lp_button);
            button.setOnClickListener(new TaskpadClearOrDeleteClickListener(this));
            LinearLayout categoryButton = this.createMenuButton(this.getString(R.string.categorize), R.drawable.category24);
            this.contextMenuLayout.addView(categoryButton, lp_button);
            categoryButton.setOnClickListener(new TaskpadCategoryClickListener(this));
            if (this.selectLink) {
                categoryButton.setVisibility(View.INVISIBLE);
            }

            TextView spaceView = new TextView(this);
            spaceView.setText(" ");
            // A weight of 1.0 makes this blank TextView take all leftover width, which pushes
            // cancel and save/more to the far end of the bar.
            LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            this.contextMenuLayout.addView(spaceView, lp_text);
            LinearLayout cancelButton;
            if (this.selectLink) {
                cancelButton = this.createMenuButton(this.getString(R.string.cancel), R.drawable.ic_cancel32);
            } else {
                cancelButton = this.createMenuButton(this.getString(R.string.cancel), R.drawable.ic_off_white24);
            }

            this.contextMenuLayout.addView(cancelButton, lp_button);
            cancelButton.setOnClickListener(new TaskpadBackClickListener(this));
            LinearLayout editButton;
            if (this.selectLink) {
                editButton = this.createMenuButton(this.getString(R.string.save), R.drawable.ic_save32);
            } else {
                editButton = this.createMenuButton(this.getString(R.string.more), R.drawable.ic_menu24);
            }

            this.contextMenuLayout.addView(editButton, lp_button);
            editButton.setOnClickListener(new TaskpadMoreClickListener(this));
        } catch (Exception e) {
        }

    }

    /**
     * onStop hides both list views through hideList, so on return the view for the current mode is
     * made visible again here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log("onRestart");
        this.showList();
    }

    Handler uiHandler = new Handler();

    /**
     * Builds a TaskItem from the quick-add title box and inserts it straight into the database,
     * without opening the detail screen. An empty title shows a message and adds nothing. The due
     * date comes from the tag on dueDateLayout, and the folder and categories come from tags
     * inside categoryFilter. The new task always starts not started, normal sensitivity and normal
     * importance. Afterwards the box is cleared, the list is re-queried and focus is posted back
     * to the title after one second, so several tasks can be typed in a row.
     */
    final void addTaskFromTitle() {
        try {
            String title = this.titleEditText.getText().toString();
            Logger.log("AddTask:" + title);
            if (AppUtils.isNullOrEmpty(title)) {
                this.showMessage(this.getString(R.string.menu_create_task), this.getString(R.string.enter_title_note));
                return;
            }

            TaskItem ci = new TaskItem();
            ci.subject = title;
            ci.listRowId = this.taskListRowId;
            // taskListRowId 0 means the all-tasks view, and a new task cannot go to "all", so it
            // is stored as -1, which displayListName shows as local tasks. For example, a task
            // added while "All tasks" is shown ends up in local tasks.
            if (ci.listRowId == 0L) {
                ci.listRowId = -1L;
            }

            // The tag holds a date string set by the calendar picker. When no date was picked the
            // tag is null, toString throws, and the task is saved with no due date.
            try {
                ci.setDueDate(this.dueDateLayout.getTag().toString());
            } catch (Exception e) {
                ci.setDueDate(null);
            }

            try {
                // The folder comes from the "groupid" value in the filter string. If that value is
                // not numeric, primaryFolder becomes -1; if it is absent, primaryFolder keeps its
                // starting value and the check below still turns a 0 into -1.
                String grpIDTag = AppUtils.extractVcTagValue(this.categoryFilter, "groupid");
                if (!AppUtils.isNullOrEmpty(grpIDTag)) {
                    ci.primaryFolder = Long.parseLong(grpIDTag);
                }
            } catch (Exception e) {
                ci.primaryFolder = -1L;
            }

            if (ci.primaryFolder == 0L) {
                ci.primaryFolder = -1L;
            }

            try {
                ci.categories = AppUtils.extractVcTagValue(this.categoryFilter, "cate_names");
            } catch (Exception e) {
            }

            // The initial status, sensitivity and importance use the same Outlook-style constant
            // strings that showPriorityDialog and the checkbox handlers compare against.
            ci.status = "olTaskNotStarted";
            ci.sensitivity = "olNormal";
            ci.importance = "olImportanceNormal";
            ItemDetails details = new ItemDetails();
            this.dataStore.insertTask(ci, ci.primaryFolder, null, Integer.valueOf(0), details);
            this.titleEditText.setText("");
            // The hint confirms the last title while the box is empty for the next one, e.g. "Buy
            // milk" followed by the created text.
            this.titleEditText.setHint(title + " " + this.getString(R.string.task_created));
            this.reloadList();
            (new Handler()).postDelayed(new TaskpadTitleFocusRunnable(this), 1000L);
        } catch (Exception e) {
            Logger.log("AddTask Error:" + e.getMessage());
        }

    }

    /**
     * Puts the chosen due date into the title hint. The tag's date string is parsed with
     * AppUtils.parseDate2 and reformatted with AppUtils.dateFormatPattern. A null or empty tag, or
     * a parse failure, falls back to the plain title hint, so the hint never shows a stale date.
     */
    final void updateTitleHint() {
        try {
            String enDate = (String) this.dueDateLayout.getTag();
            if (AppUtils.isNullOrEmpty(enDate)) {
                this.titleEditText.setHint(R.string.title);
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.dateFormatPattern);
            String ux = sdf.format(AppUtils.parseDate2(enDate).getTime());
            this.titleEditText.setHint(this.getString(R.string.title) + ", " + this.getString(R.string.sort_by_duedate) + ": " + ux);
        } catch (Exception e) {
            this.titleEditText.setHint(R.string.title);
            Logger.log("setTitleHint Error:" + e.getMessage());
        }

    }

    /**
     * Toggles the quick-add bar. On opening, it highlights the button, plays the grow animation
     * and resets the due-date tag to null so a date picked earlier does not carry over. It then
     * posts a focus runnable after 700 ms. On closing, it plays the shrink animation and sets the
     * bar to GONE.
     */
    private void toggleAddInteractive() {
        this.addMultMode = !this.addMultMode;
        if (this.addMultMode) {
            this.addMultLayout.setBackgroundResource(R.drawable.main_button_center_selected);
            Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_top);
            this.quickAddLayout.startAnimation(growAnimation);
            this.titleEditText.setHint(R.string.add_mult_tasks);
            this.quickAddLayout.setVisibility(View.VISIBLE);
            this.dueDateLayout.setTag(null);
            (new Handler()).postDelayed(new TaskpadTitleFocusShowRunnable(this), 700L);
        } else {
            this.addMultLayout.setBackgroundResource(R.drawable.main_button_center);
            Animation shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_from_bottom);
            this.quickAddLayout.startAnimation(shrinkAnimation);
            this.quickAddLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Cycles the stored row height between 1 and 2; any other stored value becomes 1, so for
     * example 3 becomes 1. refreshData then rebuilds the adapters so the rows pick up the new
     * height.
     */
    private void cycleFontSize() {
        int se = NetworkUtils.getRowHeight(this.dataStore);
        if (se == 1) {
            se = 2;
        } else {
            se = 1;
        }

        NetworkUtils.setRowHeight(this.dataStore, se);
        this.refreshData();
    }

    /**
     * Startup order matters here. The title-less window feature is requested before super.onCreate
     * and setContentView, because Android rejects it once content is set. Extras are read before
     * the database opens, and stored settings are read only after it opens. The list filter is
     * loaded before showGoogleUi displays the list name. A shortcut-creation launch only returns
     * the shortcut and finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.promptLicense(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        // activityCount is static, so it counts live instances of this activity across the
        // process; onDestroy decrements it.
        ++activityCount;
        Logger.log("VCTaskpad onCreate activityCount:" + activityCount);
        String action = this.getIntent().getAction();
        Bundle extras = this.getIntent().getExtras();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            this.createShortcutResult();
            this.finish();
            return;
        }

        // Each extra is read inside its own try. Bundle.getString returns null for a missing key,
        // and calling compareTo on that null throws, so the catch skips just that one extra and
        // leaves its field at the default.
        if (extras != null) {
            try {
                // ACTION decides actionCode: CREATE gives 0 and EDIT gives 1. Anything else leaves
                // -1, which later means plain list mode.
                if (extras.getString("ACTION").compareTo("CREATE") == 0) {
                    this.actionCode = 0;
                }

                if (extras.getString("ACTION").compareTo("EDIT") == 0) {
                    this.actionCode = 1;
                }
            } catch (Exception e) {
            }

            try {
                String strRowID = extras.getString("ROWID");
                if (strRowID != null) {
                    this.rowIdArg = Long.parseLong(strRowID);
                }
            } catch (Exception e) {
            }

            try {
                if (extras.getString("CallFromWidget").compareTo("True") == 0) {
                    this.calledFromWidget = true;
                }
            } catch (Exception e) {
                this.calledFromWidget = false;
            }

            // Only widget launches take SORTBY from the intent. Other launches reload sortBy from
            // the stored settings further down.
            if (this.calledFromWidget) {
                try {
                    this.sortBy = extras.getInt("SORTBY");
                } catch (Exception e) {
                    this.sortBy = 0;
                }
            }

            try {
                String strCatFilter = extras.getString("CATEGORY");
                if (strCatFilter != null) {
                    this.categoryFilter = strCatFilter;
                } else {
                    this.categoryFilter = "";
                }
            } catch (Exception e) {
            }

            try {
                String strDueDate = extras.getString("DATE");
                if (strDueDate != null) {
                    this.dueDateArg = strDueDate;
                } else {
                    this.dueDateArg = "";
                }
            } catch (Exception e) {
                this.dueDateArg = "";
            }

            try {
                if (extras.getString("CALL_FROM_MAIN").compareTo("True") == 0) {
                    this.calledFromMain = true;
                } else {
                    this.calledFromMain = false;
                }
            } catch (Exception e) {
                this.calledFromMain = false;
            }

            try {
                this.overdueFlag = extras.getString("OVERDUE");
            } catch (Exception e) {
                this.overdueFlag = "False";
            }

            try {
                this.widgetId = extras.getString("WIDGETID");
            } catch (Exception e) {
                this.widgetId = "";
            }

            try {
                // Bundle.getBoolean returns false when the key is absent, so picker mode only
                // turns on when SELECT_LINK is sent as true.
                this.selectLink = extras.getBoolean("SELECT_LINK");
            } catch (Exception e) {
                this.selectLink = false;
            }
        }

        this.setContentView(R.layout.tasks_list);
        // Listens for screen on and off. onResume then asks for the password if
        // ScreenReceiver.wasScreenOff() reports that the screen went off, and onDestroy
        // unregisters this receiver.
        IntentFilter onFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        onFilter.addAction("android.intent.action.SCREEN_OFF");
        this.screenReceiver = new ScreenReceiver();
        this.registerReceiver(this.screenReceiver, onFilter);
        // The window height is taken once here and passed to both adapter constructors in
        // fillListData.
        this.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The database opens here and closes in onDestroy. Every method below that touches
        // dataStore relies on running between those two points.
        this.dataStore = new ContactDatabase(this);
        this.dataStore.openDatabase();
        AppUtils.initCommon(this, this.dataStore);
        this.initViews();
        // A widget launch ignores the stored grouping and always shows a flat list (-1), using the
        // SORTBY extra read above.
        if (this.calledFromWidget) {
            this.groupByMode = -1;
        } else {
            this.sortBy = 0;

            try {
                // Settings are stored as strings. A missing or non-numeric value makes parseInt
                // throw, which leaves sortBy at 0.
                this.sortBy = Integer.parseInt(this.dataStore.getSetting("SortBy", "tasks"));
            } catch (Exception e) {
                this.sortBy = 0;
            }

            try {
                // The grouping mode is read with a default of "-1", so a first run shows a flat
                // list.
                this.groupByMode = Integer.parseInt(this.dataStore.getProperty("GroupBy", "tasks", Integer.toString(-1)));
            } catch (Exception e) {
                this.groupByMode = -1;
            }

            try {
                this.hideEmptyCategory = Boolean.parseBoolean(this.dataStore.getSetting("HideEmpty", "tasks"));
            } catch (Exception e) {
                this.hideEmptyCategory = false;
            }
        }

        // When launched to create (0) or edit (1), the matching editor opens at once and the list
        // is not filled here. onActivityResult reloads it when the editor returns.
        if (this.actionCode >= 0) {
            if (this.actionCode == 1) {
                this.editTask(this.rowIdArg);
            }

            if (this.actionCode == 0) {
                this.openNewTaskDetail();
            }
        } else {
            if (!this.calledFromWidget) {
                try {
                    // Non-widget launches restore the last category filter saved for the tasks
                    // table. A widget launch keeps the CATEGORY extra read above.
                    this.categoryFilter = NetworkUtils.getCategoryFilter(this.dataStore, "tasks");
                } catch (Exception e) {
                    this.categoryFilter = "";
                }
            }

            // Mode 3 is the list mode: onPrepareOptionsMenu shows group 0 and, when grouped, group
            // 2, and buildActionMenu adds expand and collapse in this mode.
            this.menuMode = 3;
            Logger.log("onCreate currentSortBy:" + this.sortBy);
            Logger.log("onCreate groupByCategory:" + this.groupByMode);
            Logger.log("onCreate hideEmptyCategory:" + this.hideEmptyCategory);
            this.refreshData();
        }

        Logger.log("strWidgetID 2:" + this.widgetId);

        // savedInstanceState is null on a fresh launch, so getBoolean throws and the flag stays
        // false. It is true only after onSaveInstanceState ran, which keeps a recreated activity
        // from asking for the password again.
        boolean isResumedActivity = false;

        try {
            isResumedActivity = savedInstanceState.getBoolean("isResumedActivity");
        } catch (Exception e) {
        }

        try {
            // The password is asked for only on a fresh start that did not come from a widget, the
            // main screen or a picker request.
            if (!isResumedActivity && AppUtils.isNullOrEmpty(this.widgetId) && !this.calledFromMain && !this.selectLink) {
                Logger.log("Prompting Password from OnCreate");
                this.promptPassword();
            }
        } catch (Exception e) {
        }

        // With Google Tasks sync on, the "list_row_id" value in the filter picks the list. A
        // positive id loads its SyncKey, and a loaded version above 0 means the list was found;
        // its version, id and name become the row id, list name and account. "-1" selects local
        // tasks, and any other value (e.g. "0") selects all tasks.
        if (NetworkUtils.isSyncGoogleTask(this.dataStore)) {
            try {
                Logger.log("Load List ID strCatFilter:" + this.categoryFilter);
                String sListID = AppUtils.extractVcTagValue(this.categoryFilter, "list_row_id");
                if (!AppUtils.isNullOrEmpty(sListID)) {
                    long lListID = Long.parseLong(sListID);
                    SyncKey listKey;
                    if (lListID > 0L) {
                        listKey = new SyncKey();
                        this.dataStore.loadTaskList(lListID, listKey);
                        if (listKey.version > 0L) {
                            this.taskListRowId = listKey.version;
                            this.taskListName = listKey.id;
                            this.accountName = listKey.name;
                            Logger.log("Loaded accountName:" + this.accountName);
                            Logger.log("Loaded taskListName:" + this.taskListName);
                        }
                    } else if (lListID == -1L) {
                        this.taskListRowId = -1L;
                    } else {
                        this.taskListRowId = 0L;
                    }
                }
            } catch (Exception e) {
                Logger.log("Set List Error:" + e.getMessage());
            }
        }

        // showGoogleUi runs again here, after the list fields were loaded, so the header shows the
        // restored list and account names.
        this.showGoogleUi();
        // In picker mode the header shows the select-task title and the bottom bar opens at once
        // with its clear, cancel and save buttons.
        if (this.selectLink) {
            this.setActivityTitle("");
            this.showContextMenu();
        }

    }

    /**
     * Shared by all instances; increased in onCreate and decreased in onDestroy.
     */
    private static int activityCount = 0;
    TextView filterTextView;
    LinearLayout taskListLayout;
    TextView accountNameView;
    TextView listNameView;
    ImageView outlookIcon;
    LinearLayout calendarLayout;
    LinearLayout listContainer;
    ListView taskListView;
    LinearLayout quickAddLayout;
    LinearLayout dueDateLayout;
    LinearLayout saveTaskLayout;
    EditText titleEditText;
    LinearLayout searchLayout;
    Timer searchTimer;
    ProgressDialog syncDialog;
    boolean isResumed;
    BroadcastReceiver screenReceiver;
    private ExtraReceiver extraReceiver;
    private ListView oldListView;
    ContactDatabase dataStore;
    private LinearLayout addLayout;
    private LinearLayout addMultLayout;
    private LinearLayout sortLayout;
    private LinearLayout spacerLayout;
    private LinearLayout cancelLayout;
    private LinearLayout clearLayout;
    private LinearLayout settingsLayout;
    private LinearLayout categoryLayout;
    AutoCompleteTextView searchTextView;
    ImageView checkImage;
    /**
     * Holds 0, 1 or 3, set only through setMenuMode; onPrepareOptionsMenu and buildActionMenu
     * choose which items to show from it.
     */
    private int menuMode;
    LinearLayout syncButton;
    /**
     * True when the activity was opened to pick tasks: adapters get picker mode, the bottom bar
     * changes labels, and returnSelectedTasks returns ROWIDS.
     */
    boolean selectLink;
    ActionBar headerView;
    MenuItem actionsItem;
    MenuItem manageListItem;
    MenuItem syncItem;
    MenuItem moveItem;
    MenuItem defaultListItem;
    int screenHeight;
    ExpandableListView groupListView;
    TaskExpandableListAdapter groupAdapter;
    TextView progressView;
    LinearLayout contextMenuLayout;
    long lastCheckId;
    int checkState;
    ProgressDialog resetDialog;
    LinearLayout filterLayout;
    boolean calledFromWidget = false;
    boolean addMultMode = false;
    /**
     * -1 means local tasks, 0 means all tasks, and a positive value is the database row id of a
     * synced Google task list.
     */
    long taskListRowId = 0L;
    String taskListName = null;
    String accountName = null;
    String searchText = "";
    private String widgetId = "";
    private String overdueFlag = "False";
    String importance = "";
    /**
     * The newest fill thread. startLoadTask sets aborted on the previous one before replacing it.
     */
    TaskpadFillDataThread syncWorker = null;
    boolean firstRun = true;
    /**
     * 1 while the search box is open (set by setSearchMode); only then is searchText taken from
     * the box.
     */
    int searchMode = 0;
    int viewMode = 0;
    long selectedRowId = 0L;
    /**
     * A tagged string read with AppUtils.extractVcTagValue for keys such as "groupid",
     * "cate_names", "list_row_id" and "filter_desc". Empty means no filter.
     */
    String categoryFilter = "";
    private boolean loaded = false;
    TaskListAdapter listAdapter = null;
    private int sortBy = 0;
    /**
     * -1 means a flat list. 0 is the mode whose open groups saveTree records by name, and 1 is the
     * mode used by the due-date preset, where restoreTree opens the first two groups.
     */
    int groupByMode = -1;
    boolean hideEmptyCategory = false;
    int initialSelection = 0;
    String priority = "[NONE]";
    int spareIndex = -1;
    boolean isActive = true;
    boolean calledFromMain = false;
    /**
     * -1 for plain list mode, 0 when launched to create a task, 1 when launched to edit rowIdArg.
     */
    int actionCode = -1;
    long rowIdArg = -1L;
    String dueDateArg = "";
    private ImageView pendingImage = null;
    private int pendingCount = 0;
    boolean headerVisible = false;
    final Runnable taskpadListener = new HideTaskpadSyncStatusRunnable(this);
    String pendingTitle;
    TaskpadRefreshListener callback = new TaskpadRefreshListener(this);
    final Handler syncHandler = new TaskpadHandler(this);

    /**
     * Opens SortAction with the current sort, grouping and hide-empty values, under request code
     * 20. When it returns, onActivityResult saves the chosen values and rebuilds the list.
     */
    final void openSortDialog2() {
        try {

            Logger.log("currentSortBy:" + this.sortBy);
            Logger.log("groupByCategory:" + this.groupByMode);
            Logger.log("hideEmptyCategory:" + this.hideEmptyCategory);
            Intent intent = new Intent(this, SortAction.class);
            intent.putExtra("TableName", "tasks");
            intent.putExtra("SortBy", this.sortBy);
            intent.putExtra("GroupBy", this.groupByMode);
            intent.putExtra("HideEmpty", this.hideEmptyCategory);
            intent.putExtra("SHOW_CATEGORY", true);
            this.startActivityForResult(intent, 20);
        } catch (Exception e) {
            Logger.log("SelectSortBy Error:" + e.getMessage());
        }

    }

    /**
     * The slide transition is applied only on API levels above ECLAIR.
     */
    final void applySlideTransition() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            WidgetHelper.applySlideRightTransition(this);
        }

    }

    /**
     * Looks up the views and wires their listeners. The context bar is built first, then the main
     * layout, the list header, the toolbar buttons, the search box and the quick-add bar. The
     * search and title boxes use black text on white when AppUtils.isSyncModeAuto() is true, and
     * white on black otherwise. It ends with showGoogleUi, before the task list fields are loaded;
     * onCreate calls it again afterwards.
     */
    private void initViews() {
        this.noop();
        this.initHeader();
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.main_ll);
        this.contextMenuLayout = (LinearLayout) this.findViewById(R.id.ll_context_menu);
        this.createOverflowMenu();
        AppUtils.setupMainLayout(this, ll);
        this.listContainer = (LinearLayout) this.findViewById(R.id.list_container);
        LinearLayout toolbar = (LinearLayout) this.findViewById(R.id.toolbar_container);
        toolbar.setBackgroundResource(R.drawable.button_tran);
        this.taskListLayout = (LinearLayout) this.findViewById(R.id.ll_tasklist);
        this.accountNameView = (TextView) this.findViewById(R.id.tv_accountname);
        this.listNameView = (TextView) this.findViewById(R.id.tv_listname);
        this.outlookIcon = (ImageView) this.findViewById(R.id.img_outlook);
        this.taskListLayout.setBackgroundResource(R.drawable.custom_contact_row);
        this.taskListLayout.setOnClickListener(new TaskpadListMenuClickListener(this));
        this.filterLayout = (LinearLayout) this.findViewById(R.id.ll_filter);
        this.filterTextView = (TextView) this.findViewById(R.id.tx_filter);
        this.filterTextView.setTextColor(Color.WHITE);
        this.spacerLayout = this.findViewById(R.id.task_ll_spacer);
        this.addLayout = this.findViewById(R.id.task_ll_add);
        this.addLayout.setBackgroundResource(R.drawable.main_button_center);
        this.addLayout.setOnClickListener(new TaskpadAddClickListener(this));
        this.clearLayout = this.findViewById(R.id.task_ll_clear);
        this.clearLayout.setBackgroundResource(R.drawable.main_button_center);
        this.clearLayout.setOnClickListener(new TaskpadClearTitleClickListener(this));
        this.addMultLayout = this.findViewById(R.id.task_ll_addadd);
        this.addMultLayout.setBackgroundResource(R.drawable.main_button_center);
        this.addMultLayout.setOnClickListener(new TaskpadAddInteractiveClickListener(this));
        this.sortLayout = this.findViewById(R.id.task_ll_sort);
        this.sortLayout.setBackgroundResource(R.drawable.main_button_center);
        this.sortLayout.setOnClickListener(new TaskpadSortDialogClickListener(this));
        this.categoryLayout = this.findViewById(R.id.task_ll_cat);
        this.categoryLayout.setBackgroundResource(R.drawable.main_button_center);
        this.categoryLayout.setOnClickListener(new TaskpadOpenFilterClickListener(this));
        this.searchLayout = this.findViewById(R.id.task_ll_search);
        this.searchLayout.setBackgroundResource(R.drawable.main_button_center);
        this.searchTextView = this.findViewById(R.id.search_task);
        this.searchTextView.setTag("SEARCH");
        // The search box is registered for a context menu. Case 21 of onContextItemSelected acts
        // on it and cancels the pending search timer.
        this.registerForContextMenu(this.searchTextView);
        // Typing in the search box goes to the key listener and text watcher, which belong to the
        // delayed-reload path through scheduleSearch.
        this.searchTextView.setOnKeyListener(new TaskpadSearchKeyListener(this));
        this.searchTextView.addTextChangedListener(new TaskpadSearchTextWatcher(this));
        if (AppUtils.isSyncModeAuto()) {
            this.searchTextView.setBackgroundColor(Color.WHITE);
            this.searchTextView.setTextColor(Color.BLACK);
        } else {
            this.searchTextView.setBackgroundColor(Color.BLACK);
            this.searchTextView.setTextColor(Color.WHITE);
            this.searchTextView.setHintTextColor(-7829368);
        }

        this.searchLayout.setOnClickListener(new TaskpadSearchToggleListener(this));
        this.cancelLayout = this.findViewById(R.id.task_ll_cancel);
        this.cancelLayout.setBackgroundResource(R.drawable.main_button_center);
        this.cancelLayout.setOnClickListener(new TaskpadClearTextClickListener(this));
        this.settingsLayout = this.findViewById(R.id.ll_set);
        this.settingsLayout.setBackgroundResource(R.drawable.main_button_center);
        this.settingsLayout.setOnClickListener(new TaskpadScheduleAlarmsClickListener(this));
        this.calendarLayout = this.findViewById(R.id.ll_calendar);
        this.calendarLayout.setBackgroundResource(R.drawable.main_button_center);
        this.calendarLayout.setOnClickListener(new TaskpadCalendarClickListener(this));
        this.calendarLayout.setVisibility(View.VISIBLE);
        this.quickAddLayout = this.findViewById(R.id.ll_quick_add);
        this.titleEditText = this.findViewById(R.id.et_add_title);
        this.titleEditText.setHint(R.string.title);
        if (AppUtils.isSyncModeAuto()) {
            this.titleEditText.setBackgroundColor(Color.WHITE);
            this.titleEditText.setTextColor(Color.BLACK);
        } else {
            this.titleEditText.setBackgroundColor(Color.BLACK);
            this.titleEditText.setTextColor(Color.WHITE);
            this.titleEditText.setHintTextColor(-7829368);
        }

        this.titleEditText.setOnKeyListener(new TaskpadTitleKeyListener(this));
        this.dueDateLayout = this.findViewById(R.id.task_ll_task_due);
        this.dueDateLayout.setBackgroundResource(R.drawable.main_button_center);
        this.dueDateLayout.setOnClickListener(new TaskpadDueDateClickListener(this));
        this.saveTaskLayout = this.findViewById(R.id.task_ll_save);
        this.saveTaskLayout.setBackgroundResource(R.drawable.main_button_center);
        this.saveTaskLayout.setOnClickListener(new TaskpadTitleClickListener(this));
        this.showGoogleUi();
    }

    /**
     * Asks before deleting the whole current task list; its name appears in the title. One
     * listener handles both the yes and no buttons.
     */
    final void confirmDeleteTaskList() {
        TaskpadRemoveConfirmListener dialogClickListener = new TaskpadRemoveConfirmListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu_delete) + "? " + this.taskListName);
        builder.setMessage(R.string.delete_tasklist_warning).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Same confirmation, with the list name as the message instead of in the title. It uses a
     * different listener.
     */
    final void confirmDeleteList() {
        ListDeleteClickListener dialogClickListener = new ListDeleteClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu_delete) + "?");
        builder.setMessage(this.taskListName).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Rebuilds the header's action popup. Its codes are the same ones handleMenuAction handles.
     * Expand and collapse appear only in list mode with a grouped view. Actions appears only when
     * a filter is set. Manage list needs Google Tasks sync, a positive list id and a known
     * account. Move appears whenever sync is on, and set-default also needs a list id other than
     * 0. Sync needs the sync flag and usable Play services.
     */
    final void buildActionMenu() {
        try {
            this.headerView.initMenu(true);
            this.headerView.addAction(1, R.string.menu_insert, R.drawable.add32);
            this.headerView.addAction(25, R.string.add_mult_tasks, R.drawable.addadd32);
            if (this.menuMode == 3) {
                if (this.isGroupedView()) {
                    this.headerView.addAction(10, R.string.menu_expandall, R.drawable.expandall32);
                    this.headerView.addAction(11, R.string.menu_collapseall, R.drawable.collapseall32);
                }
            }

            if (!AppUtils.isNullOrEmpty(this.categoryFilter)) {
                this.headerView.addAction(14, R.string.actions, R.drawable.checkall32);
            }

            this.headerView.addAction(21, R.string.display_option, R.drawable.check);
            if (NetworkUtils.isSyncGoogleTask(this.dataStore) && this.taskListRowId > 0L && this.accountName != null) {
                this.headerView.addAction(20, R.string.manage_tasklist, R.drawable.managelist);
            }

            if (NetworkUtils.isSyncGoogleTask(this.dataStore)) {
                this.headerView.addAction(27, R.string.move_tasks, R.drawable.movelist32);
                if (this.taskListRowId != 0L) {
                    this.headerView.addAction(28, R.string.set_default_list, R.drawable.outlook32);
                }
            }

            if (AppUtils.loadSyncFlag(this.dataStore) && GoogleTasksHelper.isPlayServicesUsable(this)) {
                this.headerView.addAction(19, R.string.sync_google, R.drawable.cloudsync32);
            }

            // The size label shows the current row height, for example the size text followed by
            // "(2)".
            this.headerView.addTextAction(24, this.getString(R.string.menu_size) + "(" + NetworkUtils.getRowHeight(this.dataStore) + ")", R.drawable.fontsize32);
            int calendarReplace;
            // Show-photo is checked only when the photo setting is on and the row height is 2. The
            // watermark option below is offered only in that same state.
            if (NetworkUtils.isShowPhotoInTask(this) && NetworkUtils.getRowHeight(this.dataStore) == 2) {
                calendarReplace = R.drawable.btn_check_on;
            } else {
                calendarReplace = R.drawable.btn_check_off;
            }
            this.headerView.addAction(29, R.string.show_photo_in_calendar, calendarReplace);
            if (NetworkUtils.isShowPhotoInTask(this) && NetworkUtils.getRowHeight(this.dataStore) == 2) {
                calendarReplace = R.drawable.btn_check_off;
                if (NetworkUtils.isShowPhotoWatermarkTask(this)) {
                    calendarReplace = R.drawable.btn_check_on;
                }
                this.headerView.addAction(30, R.string.show_photo_watermark, calendarReplace);
            }

        } catch (Exception e) {
            Logger.log("BuildActionMenu Error:" + e.getMessage());
        }
    }

    // Returns true when the item is fully handled; toggles that break out of the switch reload the list.
    boolean handleMenuAction(int code) {
        // The codes come from the option menu, from buildActionMenu's header popup and from
        // showDisplayOptions.
        switch (code) {
            case 1:
                this.openNewTaskDetail();
                return true;
            case 3:
                return true;
            // When this activity was launched as an editor, cancel closes it with RESULT_CANCELED
            // and an empty bundle. In list mode it only returns the menu to mode 3.
            case 5:
                if (this.actionCode >= 0) {
                    Bundle bundle = new Bundle();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    this.setResult(RESULT_CANCELED, mIntent);
                    this.finish();
                    return true;
                }
                this.setMenuMode(3);
                return true;
            case 6:
                this.showDeleteCompletedDialog();
                return true;
            case 8:
                this.openFilter();
                return true;
            case 9:
                this.openSortDialog2();
                return true;
            case 10:
                this.expandAll();
                return true;
            case 11:
                this.collapseAll();
                return true;
            case 12:
                TaskDisplayHelper.setHideCompleted(this.dataStore, !TaskDisplayHelper.isHideCompleted(this.dataStore));
                break;
            case 14:
                this.openTaskAction();
                return false;
            case 16:
                TaskDisplayHelper.setHideNonActive(this.dataStore, !TaskDisplayHelper.isHideNonActive(this.dataStore));
                break;
            // Toggles the due-date preset that isGroupedByDueDate checks for. When the preset is
            // fully on, it is undone: non-active tasks are shown, sortBy is 0 and the list is
            // flat. Otherwise it hides non-active and completed tasks, turns off the manual sort
            // order, and sets sortBy 13 and grouping 1. Both branches save SortBy and GroupBy and
            // then break, which leads to refreshData.
            case 17:
                if (this.isGroupedByDueDate()) {
                    TaskDisplayHelper.setHideNonActive(this.dataStore, false);
                    this.sortBy = 0;
                    this.dataStore.setSetting("SortBy", "tasks", Integer.toString(this.sortBy));
                    this.groupByMode = -1;
                    this.dataStore.setSetting("GroupBy", "tasks", Integer.toString(this.groupByMode));
                    break;
                }

                TaskDisplayHelper.setHideNonActive(this.dataStore, true);
                AppUtils.setSortOrder(this.dataStore, "tasks", false);
                this.sortBy = 13;
                this.dataStore.setSetting("SortBy", "tasks", Integer.toString(this.sortBy));
                this.groupByMode = 1;
                this.dataStore.setSetting("GroupBy", "tasks", Integer.toString(this.groupByMode));
                TaskDisplayHelper.setHideCompleted(this.dataStore, true);
                break;
            // These cases return false, so onMenuItemSelected also passes the item to the
            // superclass.
            case 18:
                this.startActivityForResult(new Intent(this, VCSettings.class), 9);
                return false;
            case 19:
                this.selectGoogleAccount();
                return false;
            case 20:
                this.showListManageMenu();
                return false;
            case 21:
                this.showDisplayOptions();
                return true;
            case 22:
                this.openCategories();
                return true;
            case 23:
                this.toggleTheme();
                return true;
            case 24:
                this.cycleFontSize();
                return true;
            case 25:
                this.toggleAddInteractive();
                return true;
            case 26:
                this.openHelpSite();
                return true;
            case 27:
                this.showListPicker();
                return false;
            case 28:
                NetworkUtils.setDefaultSyncList(this.dataStore, this.taskListRowId);
                this.displayListName();
                return false;
            // Trace from row height 1: the height becomes 2 and the photo setting is forced off,
            // then the toggle below turns it on. Choosing this at height 1 therefore always ends
            // at height 2 with photos shown. At height 2 it simply flips the setting. refreshList
            // then redraws the existing adapter.
            case 29:
                if (NetworkUtils.getRowHeight(this.dataStore) == 1) {
                    NetworkUtils.setRowHeight(this.dataStore, 2);
                    NetworkUtils.setShowPhotoInTask(this, false);
                }

                NetworkUtils.setShowPhotoInTask(this, !NetworkUtils.isShowPhotoInTask(this));
                this.refreshList();
                return true;
            case 30:
                NetworkUtils.setShowPhotoWatermarkTask(this, !NetworkUtils.isShowPhotoWatermarkTask(this));
                this.refreshList();
                return true;
            case 31:
                NetworkUtils.setShowNotificationCheckBox(this, !NetworkUtils.isShowNotificationCheckBox(this));
                return false;
            default:
                return false;
        }

        // Toggles that break out of the switch rebuild the list with refreshData and return false.
        this.refreshData();
        return false;
    }

    /**
     * Passes false, so a reload is scheduled after 3 seconds when the search box has text and
     * after 50 ms when it is empty.
     */
    final void refreshNow() {
        this.scheduleSearch(false);
    }

    /**
     * Shows a horizontal-style progress dialog (style 1) and starts the clear-completed thread
     * with syncHandler. The dialog is kept in resetDialog.
     */
    final void runClearCompleted() {
        try {
            this.resetDialog = new ProgressDialog(this);
            this.resetDialog.setMessage("Please wait ...");
            this.resetDialog.setProgressStyle(1);
            this.resetDialog.show();
            (new TaskpadClearDoneThread(this, this.syncHandler)).start();
        } catch (Exception e) {
            Logger.log("RunReset Error:" + e.getMessage());
        }

    }

    /**
     * Teardown. It cancels the search timer, detaches the adapters from both list views,
     * unregisters both receivers, calls AppUtils.getDeviceId when AppUtils.eventsChanged is set,
     * and closes the database last, setting dataStore to null. Detaching each adapter has its own
     * catch, so a failure there does not skip unregistering or closing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
        }
        this.isResumed = false;

        try {
            --activityCount;
            Logger.log("VCTaskpad onDestroy activityCount:" + activityCount);

            try {
                if (this.oldListView != null) {
                    this.oldListView.setAdapter(null);
                }

                this.oldListView = null;
            } catch (Exception e) {
            }

            try {
                if (this.groupListView != null) {
                    this.groupListView.setAdapter((TaskExpandableListAdapter) null);
                }

                this.groupListView = null;
            } catch (Exception e) {
            }

            if (this.screenReceiver != null) {
                this.unregisterReceiver(this.screenReceiver);
            }

            if (AppUtils.eventsChanged) {
                AppUtils.getDeviceId(this);
            }

            if (this.extraReceiver != null) {
                this.unregisterReceiver(this.extraReceiver);
            }

            if (this.dataStore != null) {
                this.dataStore.closeDatabase();
                this.dataStore = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only when headerVisible is set. It clears the flag first, then hides progressView.
     */
    final void hideSyncStatus() {
        if (this.headerVisible) {
            try {
                this.headerVisible = false;
                this.progressView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onPause() {
        try {
            this.isResumed = false;
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // isResumed is true between onResume and onPause. A password is asked for whenever the
        // screen went off since the last check.
        this.isResumed = true;
        Logger.log(" TAsk pad onResume wasScreenOff:" + ScreenReceiver.wasScreenOff());

        if (ScreenReceiver.wasScreenOff()) {
            this.promptPassword();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This flag tells onCreate after a recreation that the activity was already running, so it
        // skips the password prompt.
        savedInstanceState.putBoolean("isResumedActivity", true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult requestCode:" + requestCode);
        Logger.log("onActivityResult resultCode:" + resultCode);
        // Codes 2000 and 2001 are account-access requests. On success the pending account is
        // loaded and synced; otherwise Play services are checked again.
        if (requestCode == 2000 || requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                this.loadPendingAccount();
            } else {
                this.hasAccountAccess();
            }
        }

        // Code 2003 returns the account picked in SelectGoogleAccount, which is then synced with
        // workOffline true.
        if (requestCode == 2003 && resultCode == RESULT_OK) {
            this.accountName = data.getExtras().getString("ACCOUNT");
            if (this.accountName != null) {
                Logger.log("accountName:" + this.accountName);
                this.syncGoogleAccount(this.accountName, true);
            }
        }

        // Code 10000 returns a date for the selected tasks. It goes to whichever adapter
        // isGroupedView() picks, through updateDueDate.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            try {
                String enDate = data.getExtras().getString("DATE");
                if (enDate != null) {
                    if (this.isGroupedView()) {
                        this.groupAdapter.updateDueDate(enDate);
                    } else {
                        this.listAdapter.updateDueDate(enDate);
                    }
                }
            } catch (Exception e) {
                Logger.log("onActivityResult setDueDate:" + e.getMessage());
            }
        }

        // && binds tighter than ||, so this reads: result 3 from any child, or request 109 with
        // anything but OK. Either way this activity also finishes with result 3, passing the close
        // back to its own caller.
        if (resultCode == 3 || requestCode == 109 && resultCode != RESULT_OK) {
            this.setResult(3, new Intent());
            this.finish();
        }

        Logger.log("requestCode:" + requestCode);
        Logger.log("resultCode:" + resultCode);
        // Codes 0 (create), 1 (edit or copy) and 7 (task action) reload the existing adapter. The
        // exception is result 2, which deletes the ROWID the child returned.
        if (requestCode == 0 || requestCode == 1 || requestCode == 7) {
            if (resultCode == RESULT_OK) {
                Logger.log("fillData");
                this.reloadList();
            } else if (resultCode == 2) {
                long rowID = data.getExtras().getLong("ROWID");
                Logger.log("onActivityResult RESULT_DELETE rID:" + rowID);
                this.deleteTask(rowID);
            } else {
                this.reloadList();
            }
        }

        // Code 11 is the quick-add date picker. OK stores the date string in the tag on
        // dueDateLayout, result 5 clears it, and either way the title hint is updated to match.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                try {
                    String startDate = data.getExtras().getString("DATE");
                    this.dueDateLayout.setTag(startDate);
                    this.updateTitleHint();
                } catch (Exception e) {
                    Logger.log("set due date Error:" + e.getMessage());
                }
            }

            if (resultCode == 5) {
                this.dueDateLayout.setTag(null);
                this.updateTitleHint();
            }
        }

        if (requestCode == 8) {
            this.reloadList();
        }

        // Code 20 is the sort dialog. The three returned values are saved as strings, HideEmpty as
        // "True" or "False", and startLoadTask(true) rebuilds the adapters, since the grouping may
        // have changed.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();
                this.sortBy = bundle.getInt("SortBy");
                this.groupByMode = bundle.getInt("GroupBy");
                this.hideEmptyCategory = bundle.getBoolean("HideEmpty");
                this.dataStore.setSetting("SortBy", "tasks", Integer.toString(this.sortBy));
                this.dataStore.setSetting("GroupBy", "tasks", Integer.toString(this.groupByMode));
                if (this.hideEmptyCategory) {
                    this.dataStore.setSetting("HideEmpty", "tasks", "True");
                } else {
                    this.dataStore.setSetting("HideEmpty", "tasks", "False");
                }

                Logger.log("ACTIVITY_SORT currentSortBy:" + this.sortBy);
                Logger.log("ACTIVITY_SORT groupByCategory:" + this.groupByMode);
                Logger.log("ACTIVITY_SORT hideEmptyCategory:" + this.hideEmptyCategory);
                this.startLoadTask(true);
            } catch (Exception e) {
                Logger.log("ACTIVITY_SORT onActivityResult Error:" + e.getMessage());
            }
        }

        // Code 9 is the settings screen. Sync may have been switched on or off, so the
        // Google-specific views are re-shown before the list reloads.
        if (requestCode == 9) {
            this.showGoogleUi();
            this.startLoadTask(false);
        }

        if (requestCode == 4 && resultCode == RESULT_OK) {
            this.startLoadTask(false);
        }

        // Code 6 is the filter screen. Nothing happens unless the filter string changed. A new
        // filter is saved, and its list row id is read; for a positive id, the list name and
        // account are loaded. The header and a full rebuild follow.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            String selItem = data.getExtras().getString("FILTER");
            Logger.log("Filter:" + selItem);
            if (selItem.compareTo(this.categoryFilter) != 0) {
                this.categoryFilter = selItem;
                NetworkUtils.setCategoryFilter(this.dataStore, "tasks", this.categoryFilter);

                try {
                    this.taskListRowId = FilterStorage.getListRowId(this.categoryFilter);
                    if (this.taskListRowId > 0L) {
                        SyncKey listKey = new SyncKey();
                        this.dataStore.loadTaskList(this.taskListRowId, listKey);
                        this.taskListName = listKey.id;
                        this.accountName = listKey.name;
                    }
                } catch (Exception e) {
                    Logger.log("Load TaskList Error:" + e.getMessage());
                }

                this.displayListName();
                this.refreshData();
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // handleMenuAction returns true for fully handled codes. For false, the superclass also
        // gets the item.
        return this.handleMenuAction(item.getItemId()) ? true : super.onMenuItemSelected(featureId, item);
    }

    /**
     * Opens the detail screen for one task. The row id goes as a string, matching how this
     * activity's own onCreate parses ROWID, and selectedRowId remembers it. The result comes back
     * under request code 1.
     */
    protected void editTask(long rowID) {
        this.selectedRowId = rowID;
        Intent i = new Intent(this, VCTaskdetail.class);
        i.putExtra("ACTION", "EDIT");
        i.putExtra("ROWID", Long.toString(rowID));
        i.putExtra("WIDGETID", this.widgetId);
        i.putExtra("OVERDUE", this.overdueFlag);
        this.startActivityForResult(i, 1);
    }

    /**
     * Same as editTask with ACTION "COPY". It uses request code 1 too, so onActivityResult handles
     * the copy result exactly like an edit.
     */
    public void copyTask(long rowID) {
        this.selectedRowId = rowID;
        Intent i = new Intent(this, VCTaskdetail.class);
        i.putExtra("ACTION", "COPY");
        i.putExtra("ROWID", Long.toString(rowID));
        i.putExtra("WIDGETID", this.widgetId);
        i.putExtra("OVERDUE", this.overdueFlag);
        this.startActivityForResult(i, 1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The task ids match the items added in onCreateContextMenu, which also sets selectedRowId
        // and importance for the long-pressed row.
        switch (item.getItemId()) {
            case 2:
                this.confirmDeleteTask();
                return true;
            case 7:
                this.runTaskAction(this.selectedRowId);
                return true;
            case 13:
                this.showPriorityDialog();
                return true;
            case 15:
                this.copyTask(this.selectedRowId);
                return true;
            // Adds a marker to the search text through AppUtils. The pending search timer is
            // cancelled so this edit does not start a delayed reload; a null timer throws and is
            // ignored.
            case 21:
                AppUtils.appendCursorMarker(this.searchTextView);

                try {
                    this.searchTimer.cancel();
                } catch (Exception e) {
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Group 3 holds the actions item (shown only with a filter), group 0 the general items, group
     * 1 save and cancel, and group 2 expand and collapse. Mode 3 shows group 0, and group 2 only
     * when grouped. Modes 0 and 1 show only save and cancel. The held MenuItems are then turned on
     * or off by sync state, and each is null-checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AppUtils.isNullOrEmpty(this.categoryFilter)) {
            menu.setGroupVisible(3, false);
            menu.setGroupVisible(4, true);
            if (this.actionsItem != null) {
                this.actionsItem.setVisible(false);
            }
        } else {
            menu.setGroupVisible(3, true);
            menu.setGroupVisible(4, false);
            if (this.actionsItem != null) {
                this.actionsItem.setVisible(true);
            }
        }

        if (this.menuMode == 3) {
            menu.setGroupVisible(0, true);
            menu.setGroupVisible(1, false);
            if (this.isGroupedView()) {
                menu.setGroupVisible(2, true);
            } else {
                menu.setGroupVisible(2, false);
            }
        } else if (this.menuMode == 0 || this.menuMode == 1) {
            menu.setGroupVisible(0, false);
            menu.setGroupVisible(1, true);
            menu.setGroupVisible(2, false);
        }

        if (this.moveItem != null) {
            if (NetworkUtils.isSyncGoogleTask(this.dataStore)) {
                this.moveItem.setVisible(true);
            } else {
                this.moveItem.setVisible(false);
            }
        }

        if (this.defaultListItem != null) {
            if (this.taskListRowId != 0L) {
                this.defaultListItem.setVisible(true);
            } else {
                this.defaultListItem.setVisible(false);
            }
        }

        if (this.syncItem != null) {
            if (GoogleTasksHelper.isPlayServicesUsable(this) && AppUtils.loadSyncFlag(this.dataStore)) {
                this.syncItem.setVisible(true);
            } else {
                this.syncItem.setVisible(false);
            }
        }

        if (this.manageListItem != null) {
            if (NetworkUtils.isSyncGoogleTask(this.dataStore)) {
                this.manageListItem.setVisible(true);
            } else {
                this.manageListItem.setVisible(false);
            }
        }

        return true;
    }

    /**
     * Asks GoogleTasksHelper whether Play services are ready. selectGoogleAccount goes ahead only
     * when this returns true.
     */
    private boolean hasAccountAccess() {
        return GoogleTasksHelper.checkPlayServices(this);
    }

    /**
     * Runs on a long-press. The row's hidden TextViews tagged "txtRowID" and "txtImportance" fill
     * selectedRowId and importance, which later delete, categorize, priority and copy actions
     * read. The search timer is cancelled first. A view that is not such a row throws on the cast
     * or lookup, which is logged, and no items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Logger.log("onCreateContextMenu");

        try {
            this.searchTimer.cancel();
        } catch (Exception e) {
        }

        try {
            LinearLayout row = (LinearLayout) view;
            this.selectedRowId = Long.parseLong(((TextView) row.findViewWithTag("txtRowID")).getText().toString());
            this.importance = ((TextView) row.findViewWithTag("txtImportance")).getText().toString();
            menu.add(0, 2, 0, R.string.menu_delete);
            menu.add(0, 7, 0, R.string.categorize);
            menu.add(0, 13, 0, R.string.menu_priority);
            menu.add(0, 15, 0, R.string.copy_paste);
        } catch (Exception e) {
            Logger.log("onCreateContextMenu Error:" + e.getMessage());
        }
    }

    /**
     * The item ids are the same codes handleMenuAction handles. References are kept to the items
     * that onPrepareOptionsMenu shows or hides. The actions item exists only when a filter was set
     * when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.menu_insert).setIcon(R.drawable.add32);
        menu.add(0, 25, 0, R.string.add_mult_tasks).setIcon(R.drawable.addadd32);
        if (!AppUtils.isNullOrEmpty(this.categoryFilter)) {
            this.actionsItem = menu.add(3, 14, 0, R.string.actions);
        }

        menu.add(1, 4, 0, R.string.save).setIcon(R.drawable.save);
        menu.add(1, 5, 0, R.string.cancel).setIcon(R.drawable.cancel);
        menu.add(2, 10, 0, R.string.menu_expandall);
        menu.add(2, 11, 0, R.string.menu_collapseall);
        menu.add(0, 21, 0, R.string.display_option);
        this.manageListItem = menu.add(0, 20, 0, R.string.manage_tasklist);
        this.moveItem = menu.add(0, 27, 0, R.string.move_tasks);
        this.defaultListItem = menu.add(0, 28, 0, R.string.set_default_list);
        this.syncItem = menu.add(0, 19, 0, R.string.sync_google);
        this.syncItem.setIcon(R.drawable.cloudsync32);
        return true;
    }

    /**
     * Copies the current photo settings onto the live adapter and redraws it without querying
     * again. The grouped adapter takes them as colorEnabled and readOnly, the flat one as
     * showDetails and showRecurring, the same mapping fillListData uses.
     */
    void refreshList() {
        this.uncheckAllItems();

        try {
            if (this.isGroupedView()) {
                this.groupAdapter.colorEnabled = NetworkUtils.isShowPhotoInTask(this);
                this.groupAdapter.readOnly = NetworkUtils.isShowPhotoWatermarkTask(this);
                this.groupAdapter.notifyDataSetChanged();
            } else {
                this.listAdapter.showDetails = NetworkUtils.isShowPhotoInTask(this);
                this.listAdapter.showRecurring = NetworkUtils.isShowPhotoWatermarkTask(this);
                this.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.log("RefreshList Error:" + e.getMessage());
        }

    }

    /**
     * Full rebuild: new adapter and list view setup through the fill thread.
     */
    final void refreshData() {
        this.startLoadTask(true);
    }

    /**
     * A search always shows a flat list. For example, grouping 0 with the search text "milk" gives
     * false, so the flat TaskListAdapter is used.
     */
    final boolean isGroupedView() {
        return this.groupByMode != -1 && AppUtils.isNullOrEmpty(this.searchText);
    }

    /**
     * Re-queries the adapter already in place and redraws it, keeping the current views and
     * expansion state. Use refreshData when the grouping or adapter type may have changed.
     */
    void reloadList() {
        try {
            this.uncheckAllItems();
            if (this.isGroupedView()) {
                this.groupAdapter.reloadData();
                this.groupAdapter.notifyDataSetChanged();
            } else {
                this.listAdapter.requery();
                this.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.log("RefreshList Error:" + e.getMessage());
        }

    }

    /**
     * Does nothing in the flat view. Otherwise it opens every group the grouped adapter reports.
     */
    void expandAll() {
        try {
            if (this.isGroupedView()) {
                int varGroupCount = this.groupAdapter.getGroupCount();

                for (int i = 0; i < varGroupCount; ++i) {
                    this.groupListView.expandGroup(i);
                }
            }
        } catch (Exception e) {
            Logger.log("ExpandAll Error:" + e.getMessage());
        }

    }

    /**
     * The mirror of expandAll; it closes every group.
     */
    void collapseAll() {
        try {
            if (this.isGroupedView()) {
                int varGroupCount = this.groupAdapter.getGroupCount();

                for (int i = 0; i < varGroupCount; ++i) {
                    this.groupListView.collapseGroup(i);
                }
            }
        } catch (Exception e) {
            Logger.log("CollapseAll Error:" + e.getMessage());
        }

    }

    public boolean hasInternet() {
        return AppUtils.isNetworkAvailable(this);
    }

    /**
     * Shows the header progress indicator and hides the keyboard for the search box.
     */
    public void exitSearch() {
        this.headerView.setProgressVisible(true);
        AppUtils.hideKeyboard(this, this.searchTextView);
    }

    /**
     * Flat-list checkbox. It records the status before the tap in checkState (1 if already
     * complete, 0 otherwise) and stores the image and row id in fields. It then starts a
     * DelayedLoadThread with syncHandler.
     */
    public void onCheckboxClick(int position, ImageView imageCheck) {
        try {
            String checkStatus = this.listAdapter.getStatus(position);
            if (checkStatus != null && "olTaskComplete".compareTo(checkStatus) == 0) {
                this.checkState = 1;
            } else {
                this.checkState = 0;
            }

            this.checkImage = imageCheck;
            this.lastCheckId = this.listAdapter.getRowID(position);
            (new DelayedLoadThread(this, this.syncHandler)).start();
        } catch (Exception e) {
            Logger.log("checkboxClick Error:" + e.getMessage());
        }

    }


    /**
     * Grouped-list checkbox. strID is "group,child"; for example "2,5" reads group 2, child 5,
     * whose status sets checkState the same way as onCheckboxClick. A string without a comma
     * throws on arrID[1], which is logged, and nothing starts.
     */
    public void onCheckboxClickAt(String strID, ImageView imageCheck) {
        try {
            String[] arrID = strID.split(",");
            int groupID = Integer.parseInt(arrID[0]);
            int childID = Integer.parseInt(arrID[1]);
            Logger.log("checkboxClick:" + groupID + "," + childID);
            String checkStatus = this.groupAdapter.getChildText(groupID, childID);
            if (checkStatus != null && "olTaskComplete".compareTo(checkStatus) == 0) {
                this.checkState = 1;
            } else {
                this.checkState = 0;
            }

            this.checkImage = imageCheck;
            this.lastCheckId = this.groupAdapter.getChildRowId(groupID, childID);
            Logger.log("lastCheckRid:" + this.lastCheckId);
            (new DelayedLoadThread(this, this.syncHandler)).start();
        } catch (Exception e) {
            Logger.log("checkboxClick Error:" + e.getMessage());
        }

    }

    /**
     * Picker-mode result. The selected ids come as one string from the active adapter, with
     * ITEM_TYPE 1, then the activity finishes.
     */
    public void returnSelectedTasks(long rowID) {
        Intent intent = new Intent();
        intent.putExtra("ROWIDS", this.getSelectedRowIds());
        intent.putExtra("ITEM_TYPE", 1);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Negative ids are ignored. Otherwise the categorize screen opens for this task in the "tasks"
     * table, with code 4.
     */
    public void runTaskAction(long selRID) {
        if (selRID >= 0L) {
            AppUtils.openCategorize(this, this.dataStore, 4, "tasks", selRID);
        }

    }

    /**
     * Opens TaskAction for the current filter under request code 7; the list reloads when it
     * returns.
     */
    public void openTaskAction() {
        try {
            Intent intent = new Intent(this, TaskAction.class);
            intent.putExtra("CATEGORY", this.categoryFilter);
            this.startActivityForResult(intent, 7);
        } catch (Exception e) {
            Logger.log("OpenTaskAction Error:" + e.getMessage());
        }

    }

    private void noop() {
    }

    /**
     * reset and clearAnimation let the grow animation restart cleanly even if a previous one is
     * still running.
     */
    public void showContextMenu() {
        Logger.log("ShowContextMenu");
        Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
        growAnimation.reset();
        this.contextMenuLayout.clearAnimation();
        this.contextMenuLayout.startAnimation(growAnimation);
        this.contextMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The bar is set to GONE right after the shrink animation starts.
     */
    public void hideContextMenu() {
        Animation shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top);
        shrinkAnimation.reset();
        this.contextMenuLayout.clearAnimation();
        this.contextMenuLayout.startAnimation(shrinkAnimation);
        this.contextMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the view for the current mode. A view that does not exist yet, e.g. before the
     * first fill, throws, and the error is logged.
     */
    private void showList() {
        try {
            Logger.log("showList");
            if (this.isGroupedView()) {
                this.groupListView.setVisibility(View.VISIBLE);
            } else {
                this.taskListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log("showList Error:" + e.getMessage());
        }

    }

    /**
     * Null-checks both views because either may not have been created yet. Called from onStop and
     * when a search starts.
     */
    private void hideList() {
        try {
            Logger.log("hideList");
            if (this.taskListView != null) {
                this.taskListView.setVisibility(View.GONE);
            }

            if (this.groupListView != null) {
                this.groupListView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("hideList Error:" + e.getMessage());
        }

    }

    /**
     * Deletes after a plain yes/no prompt with no title. The listener handles both buttons.
     */
    private void confirmDeleteTask() {
        DeleteTasksClickListener dialogClickListener = new DeleteTasksClickListener(this);
        (new AlertDialog.Builder(this)).setMessage(this.getString(R.string.menu_delete) + "?").setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Moves tasks to the chosen list on a background thread that reports through syncHandler.
     */
    final void startTaskWorker(long selListID) {
        (new TaskpadMoveTasksThread(this, this.syncHandler, selListID)).start();
    }

    /**
     * Only goes ahead when Play services are available. The current account is passed along only
     * while a specific synced list is shown. The choice returns under code 2003.
     */
    private void selectGoogleAccount() {
        if (this.hasAccountAccess()) {
            Intent intent = new Intent(this, SelectGoogleAccount.class);
            if (this.taskListRowId > 0L) {
                intent.putExtra("ACCOUNT", this.accountName);
            }

            this.startActivityForResult(intent, 2003);
        }

    }

    /**
     * Pre-selects the current importance: "olImportanceHigh" gives index 0, "olImportanceLow"
     * gives 2, and any other value, including empty, gives 1 (normal). The value array is passed
     * to the listener so the chosen index maps back to the stored string.
     */
    private void showPriorityDialog() {
        String curImportance = this.importance;
        CharSequence[] itemsArray = new CharSequence[]{this.getString(R.string.high), this.getString(R.string.normal), this.getString(R.string.low)};
        String[] valueArray = new String[]{"olImportanceHigh", "olImportanceNormal", "olImportanceLow"};
        int currentItem;
        if (curImportance.compareTo(valueArray[0]) == 0) {
            currentItem = 0;
        } else if (curImportance.compareTo(valueArray[2]) == 0) {
            currentItem = 2;
        } else {
            currentItem = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_priority);
        builder.setSingleChoiceItems(itemsArray, currentItem, new SortOptionClickListener(this, valueArray));
        builder.setNegativeButton(R.string.cancel, new TaskPriorityCancelClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void hideProgress() {
        this.headerView.setProgressVisible(false);
    }

    protected void showMessage(String title, String message) {
        AppUtils.showMessageDialog(this, title, message);
    }

    /**
     * Asks before starting a Google sync; one listener handles both answers.
     */
    final void confirmSyncGoogle() {
        ReloadConfirmListener dialogClickListener = new ReloadConfirmListener(this);
        (new AlertDialog.Builder(this)).setMessage(this.getString(R.string.sync_google) + "?").setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Opens an empty task editor under request code 0 and passes the current filter string as
     * CATEGORY.
     */
    final void openNewTaskDetail() {
        Intent intent = new Intent(this, VCTaskdetail.class);
        intent.putExtra("ACTION", "CREATE");
        intent.putExtra("CATEGORY", this.categoryFilter);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Needs a known account and returns without showing anything when accountName is null. The
     * EditText is wrapped in a LinearLayout so its 20-pixel margins apply inside the dialog. The
     * OK listener gets the EditText to read the name.
     */
    final void showCreateListDialog() {
        if (this.accountName == null) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.create_tasklist);

        EditText titleInput = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        LinearLayout ll = new LinearLayout(this);
        titleInput.setHint(R.string.title);
        ll.addView(titleInput, lp);
        alertDialog.setView(ll);
        alertDialog.setPositiveButton(R.string.ok, new TaskpadCreateListener(this, titleInput));
        alertDialog.setNegativeButton(R.string.cancel, new TaskpadCreateCancelListener(this));
        alertDialog.show();
    }

    /**
     * Like showCreateListDialog, but the box is pre-filled with the current list name.
     */
    final void showRenameListDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.rename_tasklist);

        EditText titleInput = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        LinearLayout ll = new LinearLayout(this);
        titleInput.setHint(R.string.title);
        titleInput.setText(this.taskListName);
        ll.addView(titleInput, lp);
        alertDialog.setView(ll);
        alertDialog.setPositiveButton(R.string.ok, new TaskpadRenameListener(this, titleInput));
        alertDialog.setNegativeButton(R.string.cancel, new TaskpadRenameCancelListener(this));
        alertDialog.show();
    }

    private void openHelpSite() {
        AppUtils.openWebPage(this, "organizer-help.example");
    }

    private void openCategories() {
        Intent intent = new Intent(this, VCCategory.class);
        this.startActivityForResult(intent, 10);
    }

    /**
     * Flips the theme between 0 and 1; any other value becomes 1. It saves the value as
     * "mThemeCode", starts StartAppService and finishes this activity.
     */
    private void toggleTheme() {
        try {
            if (AppUtils.themeCode == 1) {
                AppUtils.themeCode = 0;
            } else {
                AppUtils.themeCode = 1;
            }

            this.dataStore.setSetting("mThemeCode", "", Integer.toString(AppUtils.themeCode));
            this.startService(new Intent(this.getApplicationContext(), StartAppService.class));
            this.finish();
        } catch (Exception e) {
        }

    }

    /**
     * One entry (create) when no synced list is selected, and three (create, rename, delete) for a
     * positive list id. MenuOptionClickListener receives the chosen index.
     */
    private void showListManageMenu() {
        try {
            int optCount = 1;
            if (this.taskListRowId > 0L) {
                optCount = 3;
            }

            CharSequence[] items = new CharSequence[optCount];
            items[0] = this.getString(R.string.create_tasklist);
            if (this.taskListRowId > 0L) {
                items[1] = this.getString(R.string.rename_tasklist);
                items[2] = this.getString(R.string.delete_tasklist);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.manage_tasklist);
            builder.setItems(items, new MenuOptionClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("MangeTaskList Error:" + e.getMessage());
        }

    }

    /**
     * True only when all four settings written by case 17 of handleMenuAction are in place.
     * Changing any one of them elsewhere makes the preset read as off.
     */
    private boolean isGroupedByDueDate() {
        return TaskDisplayHelper.isHideNonActive(this.dataStore) && !AppUtils.isTaskSortOrderEnabled(this.dataStore) && this.sortBy == 13 && this.groupByMode == 1;
    }

    /**
     * Popup with four check items whose ids are codes handleMenuAction handles (17, 12, 16, 31).
     * Show-completed and show-non-active are checked when the matching hide setting is off, so the
     * icons are inverted relative to the stored flags.
     */
    private void showDisplayOptions() {
        try {
            RecordingQuickAction popup = new RecordingQuickAction(this, 1);
            int checkIcon;
            if (this.isGroupedByDueDate()) {
                checkIcon = R.drawable.btn_check_on;
            } else {
                checkIcon = R.drawable.btn_check_off;
            }

            popup.addActionItem(new ListItem(17, this.getString(R.string.task_myn), this.getResources().getDrawable(checkIcon)));
            if (TaskDisplayHelper.isHideCompleted(this.dataStore)) {
                checkIcon = R.drawable.btn_check_off;
            } else {
                checkIcon = R.drawable.btn_check_on;
            }

            popup.addActionItem(new ListItem(12, this.getString(R.string.menu_show_completed), this.getResources().getDrawable(checkIcon)));
            if (TaskDisplayHelper.isHideNonActive(this.dataStore)) {
                checkIcon = R.drawable.btn_check_off;
            } else {
                checkIcon = R.drawable.btn_check_on;
            }

            popup.addActionItem(new ListItem(16, this.getString(R.string.show_non_active_task), this.getResources().getDrawable(checkIcon)));
            if (NetworkUtils.isShowNotificationCheckBox(this)) {
                checkIcon = R.drawable.btn_check_on;
            } else {
                checkIcon = R.drawable.btn_check_off;
            }

            popup.addActionItem(new ListItem(31, this.getString(R.string.show_chk_notification), this.getResources().getDrawable(checkIcon)));
            popup.setOnActionItemClickListener(new TaskpadItemChangeListener(this));
            popup.alignRight = true;
            popup.showAtAnchor(this.headerView.getMenuButton());
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showListMenu Error:" + e.getMessage());
        }

    }

    /**
     * List chooser for moving tasks. -1 is local tasks, and list i of keyList gets id i+1, so the
     * listener maps an id back to keyList by subtracting one. A section header is added whenever
     * the account name changes from the previous entry. For example, accounts A, A, B give headers
     * A and B. A null account name throws in compareTo, and the error is logged.
     */
    private void showListPicker() {
        try {

            String previousAccount = "";

            RecordingQuickAction popup = new RecordingQuickAction(this, 1, true);
            popup.addSectionTitle(this.getString(R.string.select_tasklist));
            popup.addActionItem(new ListItem(-1, this.getString(R.string.local_tasks)));
            ArrayList<SyncKey> keyList = new ArrayList<>();

            this.dataStore.loadTaskLists(keyList, null, false);

            for (int i = 0; i < keyList.size(); ++i) {
                if (previousAccount.compareTo(keyList.get(i).name) != 0) {
                    popup.addSectionTitle(keyList.get(i).name);
                }

                popup.addActionItem(new ListItem(i + 1, keyList.get(i).id));
                previousAccount = keyList.get(i).name;
            }

            popup.setOnActionItemClickListener(new TaskListSelectListener(this, keyList));
            popup.showAtAnchor(this.headerView.getMenuButton());
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showListMenu Error:" + e.getMessage());
        }

    }

    /**
     * List switcher anchored on the list header. 0 is all tasks, -1 is local tasks, and i+1 maps
     * to keyList index i as in showListPicker. The default sync list, including local tasks when
     * the default is -1, is marked with the outlook24 icon.
     */
    final void showListMenu2() {
        try {

            String previousAccount = "";

            RecordingQuickAction popup = new RecordingQuickAction(this, 1, true);
            popup.addActionItem(new ListItem(0, this.getString(R.string.all_tasks)));
            long defaultListID = NetworkUtils.getDefaultSyncList(this.dataStore);
            if (defaultListID == -1L) {
                popup.addActionItem(new ListItem(-1, this.getString(R.string.local_tasks), this.getResources().getDrawable(R.drawable.outlook24)));
            } else {
                popup.addActionItem(new ListItem(-1, this.getString(R.string.local_tasks)));
            }

            ArrayList<SyncKey> keyList = new ArrayList<>();

            this.dataStore.loadTaskLists(keyList, null, false);

            for (int i = 0; i < keyList.size(); ++i) {
                if (previousAccount.compareTo(keyList.get(i).name) != 0) {
                    popup.addSectionTitle(keyList.get(i).name);
                }

                if (defaultListID == keyList.get(i).version) {
                    popup.addActionItem(new ListItem(i + 1, keyList.get(i).id, this.getResources().getDrawable(R.drawable.outlook24)));
                } else {
                    popup.addActionItem(new ListItem(i + 1, keyList.get(i).id));
                }

                previousAccount = keyList.get(i).name;
            }

            popup.setOnActionItemClickListener(new TaskListChangeListener(this, keyList));
            popup.showAtAnchor(this.taskListLayout);
            popup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("showListMenu Error:" + e.getMessage());
        }

    }

    /**
     * Picks the selection string from whichever adapter isGroupedView() selects.
     */
    private String getSelectedRowIds() {
        return this.isGroupedView() ? this.groupAdapter.getSelectedIdsString() : this.listAdapter.getSelectedId();
    }

    /**
     * Passes the existing due date only when it is in range, so the picker opens on its own
     * default otherwise. It returns under code 11.
     */
    final void openCalendarPicker() {
        Intent i = new Intent(this, CalendarDialog.class);
        String oldDate = (String) this.dueDateLayout.getTag();
        if (!AppUtils.isDateOutOfRange(oldDate)) {
            i.putExtra("DATE", oldDate);
        }

        i.putExtra("BUTTON", true);
        i.putExtra("BUTTON_TITLE", this.getString(R.string.task_set_duedate));
        this.startActivityForResult(i, 11);
    }

    /**
     * Opens the calendar as if from a widget, with the current filter. Request code 8 reloads the
     * list on return.
     */
    final void openCalendar() {
        Intent intent = new Intent(this, VCCalendar.class);
        intent.putExtra("CATEGORY", this.categoryFilter);
        intent.putExtra("CallFromWidget", "True");
        this.startActivityForResult(intent, 8);
    }

    /**
     * The count in the warning comes from dataStore.getCount() after executeSearchQuery, so it
     * follows the current sort, search and filter. For example, 12 matching tasks and "Work" fill
     * the warning as 12 and Work.
     */
    void confirmMoveTasks(long listRowId, String sListName) {
        this.executeSearchQuery();
        int taskCount = this.dataStore.getCount();
        String strMessage = String.format(this.getString(R.string.move_tasks_warning), Integer.valueOf(taskCount), sListName);

        TaskpadMoveTasksListener dialogClickListener = new TaskpadMoveTasksListener(this, listRowId);
        (new AlertDialog.Builder(this)).setMessage(strMessage).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Refreshes searchText from the box only in search mode. The display query runs unless the
     * view is grouped without search text.
     */
    final void executeSearchQuery() {
        try {
            if (this.searchMode == 1) {
                this.searchText = this.searchTextView.getText().toString();
            } else {
                this.searchText = "";
            }

            if (!this.isGroupedView() || !AppUtils.isNullOrEmpty(this.searchText)) {
                TaskDisplayHelper.executeDisplayQuery(this.dataStore, this.sortBy, this.searchText, this.categoryFilter, false);
            }
        } catch (Exception e) {
            Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
        }

    }

    /**
     * Only 0, 1 and 3 are accepted; any other value leaves menuMode as it was.
     */
    private void setMenuMode(Integer mode) {
        switch (mode) {
            case 0:
            case 1:
            case 3:
                this.menuMode = mode;
                return;
            default:
        }
    }

    /**
     * Joins the three message lines with newlines; the listener handles both buttons.
     */
    private void showDeleteCompletedDialog() {
        TaskpadDeleteConfirmListener dialogClickListener = new TaskpadDeleteConfirmListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String strMessage = this.getString(R.string.dg_completed_task_1) + "\n";
        strMessage = strMessage + this.getString(R.string.dg_completed_task_2) + "\n";
        strMessage = strMessage + this.getString(R.string.dg_completed_task_3) + "\n";
        builder.setMessage(strMessage).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    private LinearLayout createMenuButton(String title, int iconID) {
        return AppUtils.createMenuButton(this, title, iconID);
    }

    /**
     * In picker mode the prefix is ignored and the select-task title is shown.
     */
    private void setActivityTitle(String prefix) {
        Logger.log("setActivityTitle selectLink:" + this.selectLink);
        if (!this.selectLink) {
            this.headerView.setTitle(prefix);
        } else {
            this.headerView.setTitle(this.getString(R.string.select_task));
        }

    }

    /**
     * Without a network connection this only shows a warning, and no sync thread starts.
     */
    private void syncGoogleAccount(String syncAccount, boolean workOffline) {
        Logger.log("SyncGoogle syncAccount:" + syncAccount);
        if (!this.hasInternet()) {
            AppUtils.showMessageDialog(this, this.getString(R.string.warning), this.getString(R.string.no_internet_connection));
        } else {
            (new SyncTasklistThread(this, this.syncHandler, syncAccount, workOffline)).start();
        }

    }

    /**
     * Answers the launcher's shortcut request with the legacy shortcut extras. The shortcut
     * relaunches this activity with CALL_FROM_SHORTCUT, NEW_TASK and CLEAR_TOP. onCreate finishes
     * straight after.
     */
    private void createShortcutResult() {
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setClassName(this, this.getClass().getName());
        shortcutIntent.putExtra("CALL_FROM_SHORTCUT", true);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        intent.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.task_name));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.task);
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
        this.setResult(RESULT_OK, intent);
    }

    /**
     * true swaps the toolbar for the search box with its cancel and settings buttons, sets
     * searchMode to 1, focuses the box, opens the keyboard and fills the history suggestions.
     * false restores the normal buttons, sets searchMode to 0 and moves focus to the add button.
     * startLoadTask and executeSearchQuery read searchMode.
     */
    void setSearchMode(boolean searchStatus) {
        if (searchStatus) {
            this.searchLayout.setVisibility(View.GONE);
            this.categoryLayout.setVisibility(View.GONE);
            this.spacerLayout.setVisibility(View.GONE);
            this.addLayout.setVisibility(View.GONE);
            this.addMultLayout.setVisibility(View.GONE);
            this.sortLayout.setVisibility(View.GONE);
            this.calendarLayout.setVisibility(View.GONE);
            this.cancelLayout.setVisibility(View.VISIBLE);
            this.settingsLayout.setVisibility(View.VISIBLE);
            this.searchTextView.setVisibility(View.VISIBLE);
            Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_topleft_to_bottomright);
            this.searchTextView.startAnimation(growAnimation);
            this.searchMode = 1;
            this.searchTextView.requestFocusFromTouch();
            AppUtils.showKeyboard(this, this.searchTextView);
            SearchHistory.fillAdapter(this, this.searchTextView);
        } else {
            this.searchMode = 0;
            this.searchLayout.setVisibility(View.VISIBLE);
            this.spacerLayout.setVisibility(View.VISIBLE);
            this.categoryLayout.setVisibility(View.VISIBLE);
            this.addLayout.setVisibility(View.VISIBLE);
            this.addMultLayout.setVisibility(View.VISIBLE);
            this.sortLayout.setVisibility(View.VISIBLE);
            this.calendarLayout.setVisibility(View.VISIBLE);
            this.cancelLayout.setVisibility(View.GONE);
            this.settingsLayout.setVisibility(View.GONE);
            this.searchTextView.setVisibility(View.GONE);
            this.addLayout.requestFocusFromTouch();
        }

    }

    /**
     * Opens the filter screen for the tasks table with the current filter, under request code 6.
     */
    final void openFilter() {
        Intent i = new Intent(this, FilterAction.class);
        i.putExtra("ACTION", 0);
        i.putExtra("TABLENAME", "tasks");
        i.putExtra("FILTER", this.categoryFilter);
        this.startActivityForResult(i, 6);
    }

    /**
     * When GoogleTasksHelper has no account yet, the user is asked to pick one. Otherwise the
     * known account is synced with workOffline false.
     */
    private void loadPendingAccount() {
        if (GoogleTasksHelper.getAccountName() == null) {
            this.selectGoogleAccount();
            return;
        }

        this.syncAccountByName(GoogleTasksHelper.getAccountName());
    }

    private void promptPassword() {
        AppUtils.startPasswordLogin(this, this.dataStore);
    }

    /**
     * List selector and sync button are visible only with Google Tasks sync on. Both are
     * null-checked, since the sync button comes from initHeader. displayListName runs afterwards
     * even if an exception was caught.
     */
    final void showGoogleUi() {
        try {
            Logger.log("ShowGoogleUI syncGoogle:" + NetworkUtils.isSyncGoogleTask(this.dataStore));
            if (NetworkUtils.isSyncGoogleTask(this.dataStore)) {
                if (this.taskListLayout != null) {
                    this.taskListLayout.setVisibility(View.VISIBLE);
                }

                if (this.syncButton != null) {
                    this.syncButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.taskListLayout != null) {
                    this.taskListLayout.setVisibility(View.GONE);
                }

                if (this.syncButton != null) {
                    this.syncButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.log("ShowGoogleUI Error:" + e.getMessage());
        }

        this.displayListName();
    }

    /**
     * For -1 or 0, only the account line shows, with the local or all-tasks label. For a positive
     * id, the list name and account are loaded from the database when accountName is still null,
     * and both lines show. The icon marks the list that equals the default sync list; -1 counts
     * too.
     */
    final void displayListName() {
        try {
            Logger.log("DisplayListName taskListRowID" + this.taskListRowId);
            Logger.log("DisplayListName accountName" + this.accountName);
            Logger.log("DisplayListName taskListName" + this.taskListName);
            SyncKey listKey;
            if (this.taskListRowId <= 0L) {
                if (this.taskListRowId == -1L) {
                    this.accountNameView.setText(R.string.local_tasks);
                }

                if (this.taskListRowId == 0L) {
                    this.accountNameView.setText(R.string.all_tasks);
                }

                this.accountNameView.setVisibility(View.VISIBLE);
                this.listNameView.setVisibility(View.GONE);
            } else {
                if (this.accountName == null) {
                    listKey = new SyncKey();
                    if (this.taskListRowId > 0L) {
                        this.dataStore.loadTaskList(this.taskListRowId, listKey);
                        if (listKey.version > 0L) {
                            this.taskListName = listKey.id;
                            this.accountName = listKey.name;
                        }
                    }
                }

                Logger.log("DisplayListName taskListName:" + this.taskListName);
                this.listNameView.setText(this.taskListName);
                this.accountNameView.setText(this.accountName);
                this.accountNameView.setVisibility(View.VISIBLE);
                this.listNameView.setVisibility(View.VISIBLE);
            }

            if (this.taskListRowId == NetworkUtils.getDefaultSyncList(this.dataStore)) {
                this.outlookIcon.setVisibility(View.VISIBLE);
            } else {
                this.outlookIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("DisplayListName Error:" + e.getMessage());
        }

    }

    // Stores the names of the expanded category groups, separated by tabs.
    public void saveTree() {
        // Runs only in the grouped view with grouping 0. Each group the adapter reports as checked
        // adds its name. For example, Work and Home are saved as "Work\tHome". With none checked,
        // null is saved, and restoreTree then opens nothing.
        try {
            if (!this.isGroupedView()) {
                return;
            }

            if (this.groupByMode != 0) {
                return;
            }

            int groupCount = this.groupAdapter.getGroupCount();
            String lastExpand = null;

            for (int i = 0; i < groupCount; ++i) {
                if (this.groupAdapter.isGroupChecked(i)) {
                    if (lastExpand == null) {
                        lastExpand = this.groupAdapter.getGroupName(i);
                    } else {
                        lastExpand = lastExpand + "\t" + this.groupAdapter.getGroupName(i);
                    }
                }
            }

            this.dataStore.setSetting("last_exp_categories", "tasks", lastExpand);
            Logger.log("saveTreeMode lastExp:" + lastExpand);
        } catch (Exception e) {
            Logger.log("saveTreeMode Error:" + e.getMessage());
        }

    }

    /**
     * Reopens groups after fillListData sets a new adapter. With grouping 0, each saved name opens
     * the first group whose trimmed name matches, and an empty entry opens group 0. With grouping
     * 1, the first two groups always open. Errors, such as a missing group, are logged.
     */
    private void restoreTree() {
        try {
            if (!this.isGroupedView()) {
                return;
            }

            if (this.groupByMode == 0) {
                String lastExp = this.dataStore.getSetting("last_exp_categories", "tasks");
                Logger.log("RestoreTreeMode lastExp:" + lastExp);
                if (AppUtils.isNullOrEmpty(lastExp)) {
                    return;
                }

                String[] arrGroup = lastExp.split("\t");
                int groupCnt = this.groupAdapter.getGroupCount();

                for (int i = 0; i < arrGroup.length; ++i) {
                    if (!AppUtils.isNullOrEmpty(arrGroup[i])) {
                        for (int j = 0; j < groupCnt; ++j) {
                            if (arrGroup[i].compareTo(this.groupAdapter.getGroupName(j).trim()) == 0) {
                                this.groupListView.expandGroup(j);
                                break;
                            }
                        }
                    } else {
                        this.groupListView.expandGroup(0);
                    }
                }
            } else if (this.groupByMode == 1) {
                this.groupListView.expandGroup(0);
                this.groupListView.expandGroup(1);
            }
        } catch (Exception e) {
            Logger.log("RestoreTreeMode Error:" + e.getMessage());
        }

    }

    /**
     * Deletes the task row from "tasks" and re-queries the existing adapter without rebuilding it.
     */
    final void deleteTask(long rowID) {
        try {
            ItemDetails itemDetails = new ItemDetails();
            this.dataStore.deleteRecord("tasks", rowID, false, itemDetails);
            this.startLoadTask(false);
        } catch (Exception e) {
            Logger.log("SaveTask Error: " + e.getMessage());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("onStop");
        // The views are hidden while the activity is stopped; onRestart shows them again.
        this.hideList();
    }

    /**
     * Builds the header bar from the display size, sets its menu and item listeners, and wires the
     * back button. It inserts the sync button and keeps it in syncButton for showGoogleUi. Each
     * button has its own try, so one failing does not stop the other.
     */
    private void initHeader() {
        this.headerView = new ActionBar();
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll_activity_header);
        Display display = this.getWindowManager().getDefaultDisplay();
        LinearLayout headerLayout = this.headerView.createBar(this, R.drawable.task, this.getString(R.string.task_name), display.getWidth(), display.getHeight(), true);
        ll.addView(headerLayout);
        this.headerView.setMenuListener(new TaskpadRefreshListener(this));
        this.headerView.setItemListener(new TaskpadHeaderItemListener(this));

        try {
            LinearLayout backButton = this.headerView.getLeftButton();
            backButton.setOnClickListener(new TaskpadCloseClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
        }

        try {
            this.syncButton = this.headerView.insertAction(R.drawable.ic_sync32, R.string.sync_host);
            this.syncButton.setOnClickListener(new TaskpadGoogleSyncClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
        }
    }

    /**
     * The single entry point for loading. It leaves multi-select, marks the previous worker
     * aborted and takes searchText from the box only in search mode. It hides the list while a
     * search is running, then starts a new fill thread. tempFillData is passed on to fillListData:
     * true rebuilds the adapter and views, false only re-queries.
     */
    void startLoadTask(boolean tempFillData) {

        this.uncheckAllItems();

        try {
            if (this.syncWorker != null) {
                this.syncWorker.aborted = true;
            }

            if (this.searchMode == 1) {
                this.searchText = this.searchTextView.getText().toString();
            } else {
                this.searchText = "";
            }

            if (!AppUtils.isNullOrEmpty(this.searchText)) {
                this.hideList();
            }

            this.syncWorker = new TaskpadFillDataThread(this, this.syncHandler, tempFillData);
            this.syncWorker.start();
        } catch (Exception e) {
        }

    }

    /**
     * Applies a load. It updates the filter banner and adds searchText to the search history. A
     * rebuild clears the container, keeps the ListView objects across calls and always creates a
     * new adapter with the current sort, search, filter and photo settings. restoreTree runs after
     * setAdapter so the groups exist to open. A partial load only calls reloadList.
     */
    void fillListData(boolean tempFillData) {
        try {
            this.updateFilterTitle();
            Logger.log("fillData strSearch:" + this.searchText);
            Logger.log("fillData fillData:" + tempFillData);
            SearchHistory.add(this.searchText);
            if (tempFillData) {
                this.listContainer.removeAllViews();
                if (this.isGroupedView()) {
                    if (this.groupListView == null) {
                        this.groupListView = new ExpandableListView(this);
                    }

                    this.groupListView.setGroupIndicator(null);
                    this.groupAdapter = new TaskExpandableListAdapter(this.dataStore, this, this.screenHeight, this.searchText, this.widgetId, this.overdueFlag, this.categoryFilter, this.sortBy, this.hideEmptyCategory, this.groupByMode);
                    this.groupAdapter.enableSelectLink(this.selectLink);
                    this.groupAdapter.colorEnabled = NetworkUtils.isShowPhotoInTask(this);
                    this.groupAdapter.readOnly = NetworkUtils.isShowPhotoWatermarkTask(this);
                    this.groupListView.setAdapter(this.groupAdapter);
                    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
                    this.listContainer.addView(this.groupListView, listParams);
                    this.groupListView.setDivider(null);
                    this.groupListView.setDividerHeight(0);
                    this.groupListView.setCacheColorHint(Color.TRANSPARENT);
                    this.restoreTree();
                    this.groupListView.setOnScrollListener(new CategoryScrollListener(this));
                } else {
                    if (this.taskListView == null) {
                        this.taskListView = new ListView(this);
                    }

                    this.listAdapter = new TaskListAdapter(this, this.dataStore, this.sortBy, this.screenHeight, this.searchText, this.widgetId, this.overdueFlag);
                    this.listAdapter.setSelectLink(this.selectLink);
                    this.listAdapter.showDetails = NetworkUtils.isShowPhotoInTask(this);
                    this.listAdapter.showRecurring = NetworkUtils.isShowPhotoWatermarkTask(this);
                    this.taskListView.setAdapter(this.listAdapter);
                    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
                    this.listContainer.addView(this.taskListView, listParams);
                    this.taskListView.setDivider(null);
                    this.taskListView.setDividerHeight(0);
                    this.taskListView.setCacheColorHint(Color.TRANSPARENT);
                }
            }

            if (!tempFillData) {
                this.reloadList();
            }

            this.hideProgress();
            this.showList();
        } catch (Exception e) {
            Logger.log("fillDataDirect Error:" + e.getMessage());
        }

    }

    /**
     * Syncs the named account with workOffline false.
     */
    void syncAccountByName(String accountName) {
        this.syncGoogleAccount(accountName, false);
    }

    // Delays the reload while search text is being typed.
    void scheduleSearch(boolean forceRefresh) {
        // A cancelled Timer cannot schedule again, so each call makes a new one. Cancelling first
        // keeps only the latest keystroke's task. With text and no force, the task waits 3000 ms;
        // an empty box or a forced refresh waits 50 ms and passes forceRefresh through. A null
        // timer on the first call throws on cancel, which is ignored.
        try {
            this.searchTimer.cancel();
        } catch (Exception e) {
        }

        this.searchTimer = new Timer();
        if (!AppUtils.isNullOrEmpty(this.searchTextView.getText().toString()) && !forceRefresh) {
            this.searchTimer.schedule(new PopupDismissTask(this, this.syncHandler, false), 3000L);
        } else {
            this.searchTimer.schedule(new PopupDismissTask(this, this.syncHandler, forceRefresh), 50L);
        }

    }

    /**
     * Shows the "filter_desc" value of the filter as a banner, but only when no search is active.
     * An empty description or a running search hides it.
     */
    private void updateFilterTitle() {
        try {
            String filterDesc = AppUtils.extractVcTagValue(this.categoryFilter, "filter_desc");
            Logger.log("setMyTitle:" + this.categoryFilter);
            if (!AppUtils.isNullOrEmpty(filterDesc) && AppUtils.isNullOrEmpty(this.searchText)) {
                this.filterLayout.setVisibility(View.VISIBLE);
                this.filterTextView.setVisibility(View.VISIBLE);
                this.filterTextView.setText(filterDesc);
            } else {
                this.filterLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("setFilterTitle Error:" + e.getMessage());
        }

    }

    String strStatus = "";

}
