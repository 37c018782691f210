/*
 * An Android activity that shows, creates, copies, moves and edits a single task, and also opens a
 * task received as an imported chat message. onCreate turns the intent extras into mode flags
 * (actionMode, copying, moving, messageRowId), builds every widget in setupViews, and then takes
 * one of three paths: openImportedTask, startNewTask or openEditTaskPage. Most of the task's
 * editable state is kept in view tags rather than in fields: dates as yyyyMMdd strings, status and
 * importance as key strings, and the reminder time as HHmm. saveTaskToDb copies those tags back
 * into taskItem before writing through ContactDatabase. Picker and editor activities report back
 * through onActivityResult by request code. switchView and currentView decide what the back key
 * does and which result goes to the caller, while isModified and isTaskModified record unsaved
 * edits.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MainService;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class VCTaskdetail extends VCOBaseActivity {

	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	TextView noteView;
	LinearLayout categoriesLayout;
	LinearLayout recurrenceGroup;
	ActionBar headerBar;
	ImageView lockIcon;
	ImageView selectIcon;
	HorizontalListView attachmentList;
	/**
	 * Read from the STARTTIME extra only when copying or moving. loadTaskFields uses it as the
	 * target for shifting the due date and reminder. When it is empty, a copied or moved title
	 * gets the copy prefix; when it is set, the title is kept unchanged.
	 */
	String copyStartTime;
	LinearLayout editButton;
	TextView bodyText;
	TextView listText;
	TextView statusText;
	TextView dueDateText;
	TextView startDateText;
	TextView completedDateText;
	TextView reminderText;
	TextView reminderTimeText;
	private TextView defaultCategoryText;
	TextView folderText;
	private TextView highImportanceText;
	private TextView normalImportanceText;
	private TextView lowImportanceText;
	private ImageView importanceIcon;
	private ImageView dueDateIcon;
	private ImageView startDateIcon;
	ImageView completedDateIcon;
	private ImageView reminderIcon;
	private TableLayout bodyFrame;
	private TableLayout titleFrame;
	private ImageView completeIcon;
	/**
	 * pickerYear, pickerMonth and pickerDay are filled by parseDatePickerDate just before a
	 * DatePickerDialog is created or refreshed. pickerMonth is zero-based, as DatePickerDialog
	 * expects.
	 */
	int pickerYear;
	int pickerMonth;
	int pickerDay;
	/**
	 * reminderHour and reminderMinute hold the hour and minute shown by the time-picker dialog.
	 * parseReminderTime fills them from the HHmm tag and setReminderTime overwrites them.
	 */
	private int reminderHour;
	BroadcastReceiver screenReceiver;
	private TextView recurrenceText;
	/**
	 * Opened in onCreate before setupViews, because setupViews already reads folder and list
	 * settings through it. onDestroy closes it and sets it to null.
	 */
	ContactDatabase database;
	private EditText titleEdit;
	/**
	 * Holds the page last selected by switchView: 0 for a new task, 1 for an existing task and 2
	 * for an imported one. onKeyDown reads it to choose between saving, closing and going back to
	 * page 1. onSaveInstanceState stores it so restoreState can return to the same page.
	 */
	private int currentView;
	private ScrollView scrollView;
	/**
	 * Points at the status value in the read-only view, built either by fillReadOnlyView or by the
	 * tablet layout. toggleCompleteStatus checks it for null because it exists only after the
	 * read-only view has been built.
	 */
	private TextView readonlyStatusText;
	private int reminderMinute;
	ProgressDialog progressDialog;
	private com.android.vending.licensing.f licenseChecker;
	ImageView linkIcon2;
	ImageView smsIcon;
	LinearLayout linksLayout;
	LinearLayout commentsLayout;
	LinearLayout friendsLayout;
	LinearLayout toolbar;
	LinearLayout linksHeader;
	CheckBox completeCheckBox;
	TableLayout recurrenceFrame;
	LinearLayout linkButton;
	LinearLayout commentButton;
	ImageView linkIcon;
	/**
	 * Loaded only in openImportedTask, that is, only when messageRowId is positive. saveTask and
	 * saveTaskToDb dereference it only on that same condition.
	 */
	MessageEntity importedMessage;
	String sharedText = null;
	ShareItem sharedItem = null;
	/**
	 * Chooses what happens after the group/link picker returns (request 30). A value of 1 starts
	 * LinkUtils.startLinkContactsSelect and a value of 2 starts startLinkContactsEdit.
	 * selectLinkTarget sets it before launching the picker.
	 */
	int groupTarget = 2;
	boolean emailEnabled = false;
	boolean smsEnabled = false;
	/**
	 * When true, openEditTaskPage opens an existing task directly in edit mode, and onCreate opens
	 * the edit page even when actionMode is not 1.
	 */
	boolean exitOnEdit = false;
	/**
	 * Set by addAttachment even when the file is not accepted. switchView(3) uses it to refresh
	 * the calendar cache and to treat the task as changed when choosing the result code.
	 */
	boolean attachmentsChanged = false;
	/**
	 * Set by menu item 10 before saving. saveTaskToDb then sends the task to its share partners
	 * through SyncMessageSender, even when no field was changed.
	 */
	boolean forceShareUpdate = false;
	/**
	 * Set when images or videos arrive through ACTION_SEND or ACTION_SEND_MULTIPLE. After a
	 * successful save, performSave uses it to show an item-created toast.
	 */
	boolean imageShared = false;
	int friendCount = 0;
	private String widgetId = "";
	TaskItem taskItem = new TaskItem();
	/**
	 * Row of the task being edited; it stays at -1 for new and imported tasks. addAttachment
	 * treats a negative value as "not yet saved" and keeps files in the buffer instead of
	 * importing them.
	 */
	long rowId = -1L;
	boolean editable = true;
	boolean recurring = false;
	/**
	 * Taken from the LINK_PARENT_ID and LINK_PARENT_TYPE extras. On the insert path, saveTaskToDb
	 * puts them into the ItemDetails only when linkParentId is zero or greater.
	 */
	long linkParentId = -1L;
	int linkParentType = -1;
	boolean draftChecked = false;
	String copiedText = "";
	boolean hideDelete = false;
	boolean callFromWidget = false;
	boolean callFromWidgetEvent = false;
	ArrayList<FolderEntity> folderList = new ArrayList<>();
	String sensitivity = null;
	boolean deleteInActivity = false;
	boolean resultWithRowId = false;
	/**
	 * isModified drives the back key and the result code. isTaskModified decides whether
	 * saveTaskToDb writes an update for an existing row. Almost every editing method sets both.
	 */
	boolean isModified = false;
	boolean isTaskModified = false;
	private boolean linksChanged = false;
	boolean externallyModified = false;
	/**
	 * Set by startNewTask and by switchView(0). Together with copying, it sends saveTaskToDb down
	 * the insert path instead of the update path.
	 */
	boolean creatingNew = false;
	LinearLayout editLayout = null;
	LinearLayout categoriesReadonlyLayout = null;
	LinearLayout readonlyLayout = null;
	/**
	 * Comma-separated category names. They are shown by showCategories, stored into taskItem on
	 * save, and replaced by the FILTER result of the categorize activity (request 5).
	 */
	private String categories = "";
	/**
	 * Parameter string from the CATEGORY extra. switchView(0) reads its groupid and cate_names
	 * parameters to preset the folder and categories of a new task, and FilterStorage takes its
	 * list row id from it.
	 */
	private String categoryFilter = "";
	LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	AttachmentManager attachmentManager = new AttachmentManager(this);
	AttachmentAdapter attachmentAdapter = null;
	/**
	 * List row id taken from categoryFilter in onCreate. switchView(0) preselects that list for a
	 * new task only when the id is positive and the loaded list reports a positive version.
	 */
	long defaultGroupIdValue = 0L;
	/**
	 * Records the id of the last dialog created or prepared, so the shared date-set listener can
	 * tell which date field the single DatePickerDialog is editing.
	 */
	int dialogId = 0;
	private boolean copying = false;
	private boolean moving = false;
	String descriptionText = "";
	/**
	 * A positive value means the screen shows a task from an imported chat message. It hides the
	 * toolbar and the complete checkbox, changes the save button to a sync action, and sends
	 * saveTaskToDb down the import branch.
	 */
	long messageRowId = -1L;
	/**
	 * From the readonly extra. When true, buildActionMenu and setupHeader leave out the save or
	 * sync button, but cancel is still offered.
	 */
	boolean readOnly = false;
	boolean fromNotification = false;
	/**
	 * Latest link string read after a link activity returns. sendChatIfNecessary compares it with
	 * the task's stored links to decide whether an update message is needed.
	 */
	String newLink = null;
	String searchKey = "";
	/**
	 * Left at -1 when there are no extras. Set to 0 for CREATE or a missing ACTION, and to 1 for
	 * EDIT, COPY and MOVE. A value of 0 or more lets finishEditing and switchView(3) finish the
	 * activity with a result.
	 */
	int actionMode = -1;
	/**
	 * Row id parsed from the ROWID string extra. openEditTaskPage receives it when the screen
	 * opens an existing task.
	 */
	long requestedRowId = -1L;
	/**
	 * DATE extra for a new task. initDueDate shows it as the initial due date and falls back to an
	 * empty due date when it is missing or cannot be parsed.
	 */
	String dateString = "";
	private boolean isReminderBool = false;
	private final BroadcastReceiver xmppReceiver = new TaskdetailXmppPresenceReceiver(this);
	private final BroadcastReceiver messageReceiver = new TaskRefreshReceiver(this);
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TaskTimeSetListener(this);
	private DatePickerDialog.OnDateSetListener dateSetListener = new TaskDueDateSetListener(this);
	/**
	 * Shared with SaveProgressThread and SaveResultThread, which report back through it on the UI
	 * thread once their background work ends.
	 */
	final Handler handler = new TaskdetailSaveHandler(this);

	/**
	 * Builds and wires the whole screen once, during onCreate, after the extras have been parsed.
	 * setupHeader and setupToolbar read messageRowId and actionMode, the folder row is made
	 * clickable only in create mode, and the list and folder rows are shown according to database
	 * settings. Each tap target gets its own listener object that holds this activity and calls
	 * back into it. The edit layout starts hidden; switchView(0) or setEditMode(true) shows it.
	 */
	private void setupViews() {

		setupHeader();
		setupToolbar();

		readonlyLayout = (LinearLayout) findViewById(R.id.task_ll_readonly);

		// On tablets the attachment strip is given the larger height dimension. The strip is sized
		// by layout params, so the item height decides how tall the horizontal list is.
		int attachWidth = AppUtils.isTablet(this)
				? getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab)
				: getResources().getDimensionPixelSize(R.dimen.attach_item_width);

		LinearLayout.LayoutParams hListParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, attachWidth);
		attachmentList = (HorizontalListView) findViewById(R.id.att_hlv);
		attachmentList.setLayoutParams(hListParams);

		// The adapter wraps attachmentManager.attachedFiles directly, so refreshAttachmentList
		// only has to call notifyDataSetChanged after the manager changes that list.
		attachmentAdapter = new AttachmentAdapter(this,
				attachmentManager.attachedFiles);
		attachmentAdapter.dark = !AppUtils.isLightTheme(); // the page is black in the dark theme
		attachmentList.setItemsAdapter(attachmentAdapter);
		attachmentList.setOnItemClickListener(new ItemClickListener(this));
		attachmentList
		.setOnItemLongClickListener(new TaskAttachmentItemLongClickListener(this));

		editLayout = (LinearLayout) findViewById(R.id.task_ll_edit);
		editLayout.setVisibility(View.GONE);

		AppUtils.applyStyle(this, editLayout);
		AppUtils.applyStyle(this, readonlyLayout);

		scrollView = (ScrollView) findViewById(R.id.task_details_sv);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.main_ll_vco_ad);

		adLayout.setOnClickListener(new AdClickListener(this));

		// Each section gets a header row built by AppUtils. The same titlesLayout variable is
		// reused for each section.
		LinearLayout titlesLayout = (LinearLayout) findViewById(R.id.ll_group_list);
		titlesLayout.addView(AppUtils.createGroupHeader(
				this,
				getString(R.string.google_list)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_categories);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.category_name)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_status);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.title_status)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_startdate);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.start_date)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_duedate);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.title_duedate)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_completed_date);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.completed_date)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_reminder);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.title_Reminder)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_priority);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.title_priority)), rowParams);

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_recurrence);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.recurrence)), rowParams);
		// The recurrence header layout is kept so that hideRecurringIfCompleted can hide it
		// together with the recurrence frame when the task is complete.
		recurrenceGroup = titlesLayout;

		titlesLayout = (LinearLayout) findViewById(R.id.ll_group_note);
		titlesLayout.addView(AppUtils.createGroupHeader(this,
				getString(R.string.title_note)), rowParams);

		TableRow tasktitleRow = (TableRow) findViewById(R.id.tasktitle_row);

		// The icon and lock buttons are added at run time to the end of the title row. Tapping the
		// icon opens the icon picker (request 215); the lock button toggles the private
		// sensitivity shown by isPrivate.
		LinearLayout selectIconLayout = new LinearLayout(this);
		selectIconLayout.setBackgroundResource(R.drawable.buttonimg);
		selectIcon = new ImageView(this);
		selectIcon.setImageResource(R.drawable.select_icon);
		selectIconLayout.setOnClickListener(new TaskIconClickListener(this));
		selectIconLayout.addView(selectIcon);
		tasktitleRow.addView(selectIconLayout);

		LinearLayout lockIconLayout = new LinearLayout(this);
		lockIconLayout.setBackgroundResource(R.drawable.buttonimg);
		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.lock_gray);
		lockIconLayout.setOnClickListener(new TaskLockToggleClickListener(this));
		lockIconLayout.addView(lockIcon);
		tasktitleRow.addView(lockIconLayout);

		LinearLayout actionLayout = (LinearLayout) findViewById(R.id.ll_buttons);
		// On tablets the action button row is hidden, because actions are reached through the
		// header bar there.
		if (AppUtils.isTablet(this)) {
			actionLayout.setVisibility(View.GONE);
		}

		titleFrame = (TableLayout) findViewById(R.id.task_tb_title_frame);

		titleEdit = (EditText) findViewById(R.id.tasktitle);
		titleEdit.setHint(R.string.hint_title);
		titleEdit.addTextChangedListener(new TitleTextWatcher(this));
		// In the dark theme the title is forced to white text with gray hint text, so it stays
		// readable on the black page.
		if (!AppUtils.isLightTheme()) {
			titleEdit.setTextColor(Color.WHITE);
			titleEdit.setHintTextColor(Color.GRAY);
		}

		TableLayout tbFolderFrame = (TableLayout) findViewById(R.id.tb_folder_frame);

		if (AppSettings.isFolderEnabled(database)) {
			tbFolderFrame.setVisibility(View.VISIBLE);
			Logger.log("tbFolder is visible");
		} else {
			tbFolderFrame.setVisibility(View.GONE);
		}
		folderText = (TextView) findViewById(R.id.tv_folder);

		// The folder row is shown whenever folders are enabled, but it is clickable only in create
		// mode (actionMode 0). An existing task's folder cannot be changed from this row.
		if (AppSettings.isFolderEnabled(database)) {
			if (actionMode == 0) {
				folderText.setBackgroundResource(R.drawable.buttonimg);
				folderText
				.setOnClickListener(new TaskFolderClickListener(this));
			}
		}

		titleEdit
		.setOnFocusChangeListener(new NoOpFocusChangeListener(this));

		recurrenceText = (TextView) findViewById(R.id.tv_recurr);

		// Tapping the recurrence row opens the recurrence editor
		recurrenceFrame = (TableLayout) findViewById(R.id.event_tb_recurr_frame);
		recurrenceFrame.setBackgroundResource(R.drawable.buttonimg);
		recurrenceFrame
		.setOnClickListener(new TaskRecurrenceClickListener(this));

		// Body
		bodyFrame = (TableLayout) findViewById(R.id.task_tb_body_frame);
		bodyFrame.setBackgroundResource(R.drawable.buttonimg);
		bodyFrame.setOnClickListener(new TaskBodyClickListener(this));

		bodyText = (TextView) findViewById(R.id.tv_body);
		// The note preview is limited to 10 lines on tablets and 5 on phones. The full text is
		// edited in EditNote through the bodyFrame click.
		if (AppUtils.isTablet(this)) {
			bodyText.setMaxLines(10);
		} else {
			bodyText.setMaxLines(5);
		}

		// A single label reused by showCategories for the "not categorized" case. Since it is one
		// view, showCategories removes all children first so that the label is never added twice.
		defaultCategoryText = new TextView(this);
		defaultCategoryText.setTextSize(16.0F);
		defaultCategoryText.setPadding(3, 3, 0, 3);
		defaultCategoryText.setTextColor(Color.BLACK);

		categoriesLayout = (LinearLayout) findViewById(R.id.task_ll_assigned_categories);
		categoriesLayout.setGravity(Gravity.RIGHT);
		categoriesLayout.setBackgroundResource(R.drawable.buttonimg);
		categoriesLayout.setOnClickListener(new TaskCategoriesEditClickListener(this));

		// Status
		completeIcon = (ImageView) findViewById(R.id.task_iv_completed);
		completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
		completeIcon.setFocusableInTouchMode(true);
		completeIcon
		.setOnClickListener(new CompleteToggleClickListener(this));

		// Priority
		highImportanceText = (TextView) findViewById(R.id.task_tv_imp_high);
		highImportanceText.setText(R.string.high);
		highImportanceText
		.setOnClickListener(new TaskImportanceHighClickListener(this));

		normalImportanceText = (TextView) findViewById(R.id.task_tv_imp_normal);
		normalImportanceText.setText(R.string.normal);
		normalImportanceText
		.setOnClickListener(new TaskImportanceNormalClickListener(this));

		lowImportanceText = (TextView) findViewById(R.id.task_tv_imp_low);
		lowImportanceText.setText(R.string.low);
		lowImportanceText
		.setOnClickListener(new TaskImportanceLowClickListener(this));

		// Quick due-date buttons: today, +1, +7 and +14 days, and one month ahead.
		// setDueDateOffset and setStartDateOffset read a diff of -1 as one month rather than as
		// yesterday.
		LinearLayout pick_today = (LinearLayout) findViewById(R.id.ll_today);
		pick_today.setBackgroundResource(R.drawable.buttonimg);
		pick_today.setOnClickListener(new TaskDueOffset0ClickListener(this));

		LinearLayout pick_today_1 = (LinearLayout) findViewById(R.id.ll_today_1);
		pick_today_1.setBackgroundResource(R.drawable.buttonimg);
		pick_today_1.setOnClickListener(new TaskDueOffset1ClickListener(this));

		LinearLayout pick_today_7 = (LinearLayout) findViewById(R.id.ll_today_7);
		pick_today_7.setBackgroundResource(R.drawable.buttonimg);
		pick_today_7.setOnClickListener(new TaskDueOffset7ClickListener(this));

		LinearLayout pick_today_14 = (LinearLayout) findViewById(R.id.ll_today_14);
		pick_today_14.setBackgroundResource(R.drawable.buttonimg);
		pick_today_14
		.setOnClickListener(new TaskDueOffset14ClickListener(this));

		LinearLayout pick_today_1m = (LinearLayout) findViewById(R.id.ll_today_1m);
		pick_today_1m.setBackgroundResource(R.drawable.buttonimg);
		pick_today_1m
		.setOnClickListener(new TaskDueNextMonthClickListener(this));

		LinearLayout pick_start_today = (LinearLayout) findViewById(R.id.ll_start_today);
		pick_start_today.setBackgroundResource(R.drawable.buttonimg);
		pick_start_today
		.setOnClickListener(new TaskStartOffset0ClickListener(this));

		LinearLayout pick_start_today_1 = (LinearLayout) findViewById(R.id.ll_start_today_1);
		pick_start_today_1.setBackgroundResource(R.drawable.buttonimg);
		pick_start_today_1
		.setOnClickListener(new TaskStartOffset1ClickListener(this));

		LinearLayout pick_start_today_7 = (LinearLayout) findViewById(R.id.ll_start_today_7);
		pick_start_today_7.setBackgroundResource(R.drawable.buttonimg);
		pick_start_today_7
		.setOnClickListener(new TaskStartOffset7ClickListener(this));

		LinearLayout pick_start_today_14 = (LinearLayout) findViewById(R.id.ll_start_today_14);
		pick_start_today_14.setBackgroundResource(R.drawable.buttonimg);
		pick_start_today_14
		.setOnClickListener(new TaskStartOffset14ClickListener(this));

		LinearLayout pick_start_today_1m = (LinearLayout) findViewById(R.id.ll_start_today_1m);
		pick_start_today_1m.setBackgroundResource(R.drawable.buttonimg);
		pick_start_today_1m
		.setOnClickListener(new TaskStartNextMonthClickListener(this));

		importanceIcon = (ImageView) findViewById(R.id.task_iv_importance);
		importanceIcon
		.setOnClickListener(new ImportanceClearClickListener(this));

		// The list row is visible only when lists are enabled. saveTaskToDb and fillReadOnlyView
		// rely on taskItem.listRowId rather than on this row.
		LinearLayout llList = (LinearLayout) findViewById(R.id.ll_region_list);
		if (AppSettings.isListEnabled(database)) {
			llList.setVisibility(View.VISIBLE);
		} else {
			llList.setVisibility(View.GONE);
		}

		listText = (TextView) findViewById(R.id.task_tv_list);
		listText.setBackgroundResource(R.drawable.buttonimg);
		listText.setOnClickListener(new TaskListMenuClickListener(this));

		// Status, date and reminder values are TextViews whose tags hold the machine form of the
		// value. Every click handler and saveTaskToDb read those tags, never the displayed text.
		statusText = (TextView) findViewById(R.id.task_tv_status);
		statusText.setBackgroundResource(R.drawable.buttonimg);
		statusText.setOnClickListener(new OpenClickListener(this));

		dueDateText = (TextView) findViewById(R.id.task_tv_duedate);
		dueDateText.setBackgroundResource(R.drawable.buttonimg);
		dueDateText.setOnClickListener(new PickClickListener(this));

		dueDateIcon = (ImageView) findViewById(R.id.task_iv_duedate);
		dueDateIcon.setOnClickListener(new StartClickListener(this));

		startDateText = (TextView) findViewById(R.id.task_tv_start_date);
		startDateText.setBackgroundResource(R.drawable.buttonimg);
		startDateText
		.setOnClickListener(new ShowChooserClickListener(this));

		startDateIcon = (ImageView) findViewById(R.id.task_iv_start_date);
		startDateIcon.setOnClickListener(new TaskStartDateIconClickListener(this));

		completedDateText = (TextView) findViewById(R.id.task_tv_completed_date);
		completedDateText.setBackgroundResource(R.drawable.buttonimg);
		completedDateText
		.setOnClickListener(new TaskCompletedDateClickListener(this));

		completedDateIcon = (ImageView) findViewById(R.id.task_iv_completed_date);
		completedDateIcon
		.setOnClickListener(new ClearDateClickListener(this));

		reminderText = (TextView) findViewById(R.id.task_tv_reminder);
		reminderText.setBackgroundResource(R.drawable.buttonimg);
		reminderText
		.setOnClickListener(new TaskReminderDateClickListener(this));

		reminderIcon = (ImageView) findViewById(R.id.task_iv_reminder);
		reminderIcon
		.setOnClickListener(new ReminderToggleClickListener(this));

		reminderTimeText = (TextView) findViewById(R.id.task_tv_reminder_time);
		reminderTimeText.setBackgroundResource(R.drawable.buttonimg);
		reminderTimeText
		.setOnClickListener(new UpdateReminderClickListener(this));

	}

	/**
	 * Turns on a reminder at 8:30 on the task's due date, or on its start date when the due date
	 * is empty. Nothing changes when both dates are empty. For example, a due tag of yyyyMMdd
	 * becomes the reminder tag unchanged, the time tag becomes "0830", and the reminder icon tag
	 * becomes "True".
	 */
	final void setDefaultReminders() {

		try {

			String dueDateString = (String) dueDateText.getTag();
			if (AppUtils.isEmptyDate(dueDateString)) {
				dueDateString = (String) startDateText.getTag();
			}

			if (!AppUtils.isEmptyDate(dueDateString)) {
				Calendar cReminder = AppUtils.toCalendar(dueDateString);
				SimpleDateFormat sDueDatesdf = new SimpleDateFormat(AppUtils.dateFormat);
				SimpleDateFormat sDueDatedf = new SimpleDateFormat("yyyyMMdd");
				reminderText.setText(sDueDatesdf.format(cReminder.getTime()));
				reminderText.setTag(sDueDatedf.format(cReminder.getTime()));
				setReminderIcon("True");
				final int DEFAULT_REMINDER_HOUR = 8;
				final int DEFAULT_REMINDER_MINUTE = 30;
				setReminderTime(DEFAULT_REMINDER_HOUR, DEFAULT_REMINDER_MINUTE);
				isModified = true;
				isTaskModified = true;
			}

		} catch (Exception ex) {
			Logger.log("setDefultReminders Error:" + ex.getMessage());
		}

	}

	/**
	 * Shows a chooser of task folders, sorted by FolderEntityComparator, with a synthetic "primary
	 * group" entry (rowId -1, primaryFolderId 0) inserted at index 0. The names array is built in
	 * the same order, so dialog position i corresponds to folderList.get(i) for
	 * TaskGroupSelectListener.
	 */
	final void showFolderPicker() {

		database.loadFolders(folderList, "tasks");

		Collections.sort(folderList, new FolderEntityComparator(database));

		FolderEntity folder = new FolderEntity("", "");
		folder.itemType = "tasks";
		folder.rowId = -1L;
		folder.displayName = getString(R.string.title_primary_group);
		folder.primaryFolderId = 0L;
		folderList.add(0, folder);

		String[] folders = new String[folderList.size()];

		for (int i = 0; i < folderList.size(); i++) {
			folders[i] = folderList.get(i).getDisplayName(database, true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_select_folder);
		builder.setItems(folders, new TaskGroupSelectListener(this));
		builder.setNegativeButton(R.string.cancel,
				new DialogNoOpListener(this));

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * A task counts as recurring only when it has a pattern and that pattern is not a one-time
	 * one. This result drives the recurrence text and the read-only recurrence section.
	 */
	private boolean isRecurring() {

		return taskItem.isRecurring()
				&& !taskItem.isOneTime();

	}

	/**
	 * The three date-launcher methods pass the current tag as DATE only when it holds a real date,
	 * so CalendarDialog can start on that day. Their request codes (204 start, 200 due, 205
	 * completed) are the ones onActivityResult dispatches on.
	 */
	private void launchStartDatePicker() {

		Intent intent = new Intent(this, CalendarDialog.class);
		String startDate = (String) startDateText.getTag();
		if (!AppUtils.isEmptyDate(startDate)) {
			intent.putExtra("DATE", startDate);
		}
		startActivityForResult(intent, 204);

	}

	private void launchDueDatePicker() {

		Intent intent = new Intent(this, CalendarDialog.class);
		String dueDate = (String) dueDateText.getTag();
		if (!AppUtils.isEmptyDate(dueDate)) {
			intent.putExtra("DATE", dueDate);
		}
		startActivityForResult(intent, 200);

	}

	private void launchCompletedDatePicker() {

		Intent intent = new Intent(this, CalendarDialog.class);
		String completedDate = (String) completedDateText.getTag();
		if (!AppUtils.isEmptyDate(completedDate)) {
			intent.putExtra("DATE", completedDate);
		}
		startActivityForResult(intent, 205);

	}

	/**
	 * The reminder picker starts on the reminder date, then the due date, then the start date,
	 * whichever is found first. The reminder tag is "" when unset, which is why the first check is
	 * isNullOrEmpty and the later ones use isEmptyDate. Result code 201 leads to
	 * updateReminderDate.
	 */
	private void launchReminderDatePicker() {

		Intent intent = new Intent(this, CalendarDialog.class);
		String reminder = (String) reminderText.getTag();
		try {
			if (AppUtils.isNullOrEmpty(reminder)) {
				reminder = (String) dueDateText.getTag();
			}
			if (AppUtils.isEmptyDate(reminder)) {
				reminder = (String) startDateText.getTag();
			}
		} catch (Exception ex) {

		}
		if (!AppUtils.isEmptyDate(reminder)) {
			intent.putExtra("DATE", reminder);
		}
		startActivityForResult(intent, 201);

	}

	/**
	 * A setting chooses between a separate picker activity and the older dialog path. The dialog
	 * path goes through onCreateDialog and onPrepareDialog with the same id as the activity's
	 * request code.
	 */
	final void pickStartDate() {
		if (AppUtils.useActivityPickers(database)) {
			launchStartDatePicker();
		} else {
			showDialog(204);
		}
	}

	final void pickCompletedDate() {

		if (AppUtils.useActivityPickers(database)) {
			launchCompletedDatePicker();
		} else {
			showDialog(205);
		}

	}

	/**
	 * Returns the strings "True" or "False", not a boolean, because that is the form
	 * taskItem.reminderSet and the saved state use. A missing icon tag throws inside the try and
	 * gives "False".
	 */
	final String isReminderSet() {
		try {
			String blnReminder = (String) reminderIcon.getTag();

			if (blnReminder.compareTo("True") == 0) {
				return ("True");
			}

		} catch (Exception ex) {

		}
		return ("False");
	}

	final void pickReminderDate() {

		if (AppUtils.useActivityPickers(database)) {
			launchReminderDatePicker();
		} else {
			showDialog(201);
		}

	}

	/**
	 * If reading the TIME tag fails, the time picker is opened again without a starting time
	 * instead of not opening at all.
	 */
	private void launchReminderTimePicker() {

		try {
			Intent intent = new Intent(this, TimeDialog.class);
			intent.putExtra("TIME", (String) reminderTimeText.getTag());
			startActivityForResult(intent, 203);

		}
		catch (Exception ex) {

			Intent intent = new Intent(this, TimeDialog.class);
			startActivityForResult(intent, 203);

		}

	}

	final void pickReminderTime() {

		if (AppUtils.useActivityPickers(database)) {
			launchReminderTimePicker();
		} else {
			showDialog(203);
		}

	}

	/**
	 * The status keys and labels are parallel arrays, so the checked index found here matches
	 * both. An empty or unknown status gives -1, which shows the dialog with nothing checked.
	 * TaskStatusChoiceListener gets both arrays so it can map the chosen index back to a key.
	 */
	final void showStatusDialog() {

		String status = "";
		if (statusText.getTag() == null) {
			status = "";
		} else {
			status = statusText.getTag().toString();
		}

		String statusKeys[] = { "olTaskNotStarted", "olTaskInProgress",
				"olTaskComplete", "olTaskWaiting", "olTaskDeferred" };

		CharSequence[] values = {
				getString(R.string.task_status_not_started),
				getString(R.string.task_status_in_progress),
				getString(R.string.task_status_completed),
				getString(R.string.task_status_waiting),
				getString(R.string.task_status_deferred)
		};

		int id = -1;
		if (status.compareTo(statusKeys[0]) == 0) {
			id = 0;
		} else if (status.compareTo(statusKeys[1]) == 0) {
			id = 1;
		} else if (status.compareTo(statusKeys[2]) == 0) {
			id = 2;
		} else if (status.compareTo(statusKeys[3]) == 0) {
			id = 3;
		} else if (status.compareTo(statusKeys[4]) == 0) {
			id = 4;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_status);
		builder.setSingleChoiceItems(values, id,
				new TaskStatusChoiceListener(this, values, statusKeys));
		builder.setNegativeButton(R.string.cancel,
				new TaskStatusCancelDialogListener(this));
		AlertDialog alert = builder.create();

		alert.show();

	}

	final void pickDueDate() {

		if (AppUtils.useActivityPickers(database)) {
			launchDueDatePicker();
		} else {
			showDialog(200);
		}

	}

	/**
	 * Cancel path. With actionMode 0 or more, the activity finishes with RESULT_CANCELED at once
	 * and any edits are dropped. Otherwise switchView(3) is called, which does nothing when
	 * actionMode is negative.
	 */
	final void finishEditing() {

		if (actionMode >= 0) {
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_CANCELED, mIntent);
			finish();
		} else {
			switchView(3);
		}

	}

	/**
	 * Skipped for tasks without a guid and for the imported-message view. MessageHelper fills
	 * commentsLayout and returns the comment count; a count of zero or less hides the section.
	 */
	final void updateCommentCount() {

		if (commentsLayout == null || AppUtils.isNullOrEmpty(taskItem.guid)) {
			return;
		}

		if (messageRowId > 0)
			return;

		int commentCount = MessageHelper.getCommentLayout(this, database, taskItem.guid,
				16, commentsLayout,
				5, taskItem.shareMode,
				3, rowId);

		Logger.log("GetComment Count:" + commentCount);

		if (commentCount <= 0) {
			commentsLayout.setVisibility(View.GONE);
		} else {
			commentsLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the recurrence row and its header while the status tag is olTaskComplete and shows
	 * them otherwise. A null status tag throws inside the try, so the current visibility is kept.
	 */
	private void hideRecurringIfCompleted() {

		try {
			Logger.log("hideRecurringIfCompleted");

			String status = statusText.getTag().toString();
			boolean isCompleted = (status != null && "olTaskComplete"
					.compareTo(status) == 0 ? true : false);

			if (isCompleted) {
				recurrenceFrame.setVisibility(View.GONE);
				recurrenceGroup.setVisibility(View.GONE);
			} else {
				recurrenceFrame.setVisibility(View.VISIBLE);
				recurrenceGroup.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			Logger.log("hideRecurringIfCompleted  Error:" + ex.getMessage());
		}
	}

	/**
	 * Flips only between complete and not started. In-progress, waiting and deferred tasks all
	 * become complete. Completing stamps today's date as the completed date; un-completing clears
	 * it. refreshCompleteIcon then updates the tick and the recurrence rows.
	 */
	final void toggleCompleteStatus() {

		try {
			Logger.log("clickCheck previous status:"
					+ statusText.getTag().toString());

			if (statusText.getTag().toString().compareTo("olTaskComplete") == 0) {
				statusText.setText(R.string.task_status_not_started);
				statusText.setTag("olTaskNotStarted");
				if (readonlyStatusText != null) readonlyStatusText.setText(R.string.task_status_not_started);
				isModified = true;
			} else {
				statusText.setText(R.string.task_status_completed);
				statusText.setTag("olTaskComplete");
				if (readonlyStatusText != null) readonlyStatusText.setText(R.string.task_status_completed);
				isModified = true;
			}

			isTaskModified = true;

			if ("olTaskComplete".compareTo(statusText.getTag().toString()) == 0) {
				showDate(completedDateText, completedDateIcon,
						AppUtils.formatDate(Calendar.getInstance()));
			} else {
				showDate(completedDateText, completedDateIcon, "45001231");
			}

			refreshCompleteIcon();

		} catch (Exception ex) {
			Logger.log("clickCheck Error:" + ex.getMessage());
		}

	}

	/**
	 * A new task starts at page 0. creatingNew is set here before switchView sets it again, so
	 * saveTaskToDb will insert instead of update.
	 */
	private void startNewTask() {
		creatingNew = true;
		switchView(0);
	}

	/**
	 * Called once the background save thread has reported through handler. A failed saveTaskToDb,
	 * for example an empty title, leaves the screen open. The progress dialog may never have been
	 * created, so dismissing it is wrapped in a try.
	 */
	final void performSave() {

		if (saveTaskToDb()) {
			switchView(3);
		}

		try {
			progressDialog.dismiss();
		} catch (Exception ex) {

		}

		if (imageShared) {

			String subject = taskItem.subject;

			if (!AppUtils.isNullOrEmpty(subject)) {
				Logger.log("creaet item:"
						+ String.format(getString(R.string.item_created),
								subject));
				Toast.makeText(
						this,
						String.format(getString(R.string.item_created), subject),
						Toast.LENGTH_SHORT).show();
				Logger.log("creaet item, toast.show.");
			}

		}

	}

	private void confirmOverwrite() {

		// One listener handles both buttons and tells yes from no by the button index it receives.
		TaskConfirmSaveDialogListener confirmListener = new TaskConfirmSaveDialogListener(
				this);

		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.overwrite_item))
		.setPositiveButton(R.string.yes, confirmListener)
		.setNegativeButton(R.string.no, confirmListener).show();

	}

	/**
	 * The save runs on SaveProgressThread and finishes through handler. Exceptions while starting
	 * the thread are only logged, so no save takes place in that case.
	 */
	final void executeSave() {

		try {

			SaveProgressThread thread = new SaveProgressThread(this,
					handler);
			thread.start();

		} catch (Exception ex) {
			Logger.log("ExecuteSave Error: " + ex.getMessage());
		}

	}

	/**
	 * For an imported message whose item guid already matches a local task, the user is asked to
	 * confirm the overwrite first. Every other case saves directly.
	 */
	final void saveTask() {

		try {

			// An imported item that already exists locally needs confirmation
			if (messageRowId > 0 && database.getItemRowId("tasks", importedMessage.itemGuid) > 0) {
				confirmOverwrite();
				return;
			}

			executeSave();

		} catch (Exception ex) {
			Logger.log("SaveTask Error: " + ex.getMessage());
		}

	}

	/**
	 * Copies the edit widgets' tags into taskItem and writes the task: inserted for new or copied
	 * tasks, updated for edited and moved ones, and merged from the message for imported ones. It
	 * returns false only when the title is empty or when the sender may not update an existing
	 * shared task. Callers use that result to decide whether to leave the edit page.
	 */
	private boolean saveTaskToDb() {

		Logger.log("saveTaskToDB");

		this.taskItem.subject = titleEdit.getText().toString();

		// The subject has already been copied, but with an empty title nothing else is written and
		// the error dialog explains why.
		if (AppUtils.isNullOrEmpty(taskItem.subject)) {
			showError(getString(R.string.menu_create_task),
					getString(R.string.enter_title_note));
			return false;
		}

		String strRemindersstr = "";

		String repText = (String) reminderText.getTag();
		String repTime = (String) reminderTimeText.getTag();

		// The stored reminder is the date tag followed by the time tag, yyyyMMdd plus HHmm, giving
		// twelve digits. If either part is missing or empty, an empty string is stored.
		if (repText != null && repTime != null && repText.compareTo("") != 0
				&& repTime.compareTo("") != 0) {
			strRemindersstr = repText + repTime;
		}

		taskItem.setDueDate((String) dueDateText.getTag());
		taskItem.importance = (String) importanceIcon.getTag();
		taskItem.reminderTime = strRemindersstr;
		taskItem.reminderSet = isReminderSet();

		taskItem.status = (String) statusText.getTag();
		taskItem.categories = categories;
		taskItem.sensitivity = sensitivity;

		taskItem.setStartDate((String) startDateText.getTag());
		taskItem.setDateCompleted((String) completedDateText.getTag());

		taskItem.isRecurring = (recurring) ? "True" : "False";
		Logger.log("   te.IsRecurring:" + taskItem.isRecurring);
		Logger.log("isRecurring:" + recurring);

		taskItem.dumpToLog();

		// A recurring task without a due date takes the pattern's start date as its due date.
		// applyDueDate writes the tag, and the due date is read back from it.
		if (taskItem.isRecurring()
				&& AppUtils.isEmptyDate(taskItem.getDueDate())) {
			applyDueDate(taskItem.patternStartDate);
			taskItem.setDueDate((String) dueDateText.getTag());
			taskItem.reminderTime = strRemindersstr;
		}

		// The folder tag is a Long, set to -1 for the primary group by switchView(0), or to the
		// folder row id.
		taskItem.primaryFolder = AppUtils.getLongTag(folderText);

		// Import branch: the message's item guid decides whether this becomes a new local task (no
		// row found) or an update of the task already stored under that guid.
		if (messageRowId > 0) {
			long itemRowId = database.getItemRowId("tasks", importedMessage.itemGuid);

			// Category 3 is the task item type used throughout this file, as in the edit_type
			// passed to EditNote. The message's creator and sender travel in the body and title
			// fields of ItemDetails.
			ItemDetails ilMessage = new ItemDetails();
			ilMessage.category = 3;
			ilMessage.body = importedMessage.creator;
			ilMessage.title = importedMessage.fromUser;
			ilMessage.rowId = importedMessage.rowId;

			if (itemRowId <= 0) {
				// For message status 2 or message type 14, the new task is stored with all share
				// fields cleared and share mode 0, so it is a plain local task.
				if (importedMessage.status == 2
						|| importedMessage.messageType == 14)
				{
					taskItem.shareOwner = null;
					taskItem.shareReadWrite = false;
					taskItem.shareWith = null;
					taskItem.shareMode = 0;
				}

				// storeId is cleared on both the insert and the update path, so the item carries no
				// sync identity taken from the message.
				taskItem.storeId = null;

				itemRowId = database.insertTask(taskItem, taskItem.primaryFolder, null, Integer.valueOf(0), ilMessage);

				// After the insert, the message row's msg_status is set to 12 and any record under
				// the item guid is deleted through deleteByGuid.
				database.updateField("im_message", importedMessage.rowId,
						"msg_status", 12);

				database.deleteByGuid(importedMessage.itemGuid);

				Logger.log("share task created newid:" + itemRowId);

			} else {

				// An existing local copy is only overwritten when MessageHelper.isSenderAllowUpdate
				// allows this sender. Otherwise the user is warned and the save reports
				// failure.
				if (!(MessageHelper.isSenderAllowUpdate(database, 3,
						itemRowId, importedMessage.senderId))) {
					AppUtils.showMessage(this, getString(R.string.warning),
							getString(R.string.no_permission_to_update));
					return false;
				}

				taskItem.storeId = null;
				database.updateTask(itemRowId, taskItem, null, true, ilMessage);
				database.updateField("im_message", importedMessage.rowId,
						"msg_status", 12);

				// When the stored task is in share mode 2 and its read/write flag differs from the
				// message's, the flag is rewritten as 1 or 0 from importedMessage.readWrite.
				// Message status 2 and type 14 skip this step.
				if (importedMessage.status != 2
						&& importedMessage.messageType != 14)
				{
					int currentShareStyle = database.getIntField("tasks",
							itemRowId, "item_share_readwrite", 0);

					if (database.getIntField("tasks", itemRowId, "item_share_mode", 0) == 2
							&& importedMessage.readWrite != (currentShareStyle == 1)) {

						database.updateField("tasks",
								itemRowId, "item_share_readwrite",
								importedMessage.readWrite ? 1 : 0);
					}
				}

				Logger.log("share task is updated");
			}

			// Attachments carried by the message are synchronised onto the local row, using
			// whichever row id the insert or update produced.
			AttachmentUtils.syncFilesWhenImport(database, 3, itemRowId, importedMessage,
					true);
		}
		else {

			ItemDetails ilTask = new ItemDetails();
			// On this path, attachments travel in ilTask through attachmentManager, and
			// taskItem.attachFiles is cleared so they are not passed twice.
			ilTask.sensitivityTag = attachmentManager;

			// taskItem.attachFiles is cleared after the attachment manager has been put into
			// ilTask.
			taskItem.attachFiles = null;

			// Moved tasks are not in this condition, so a move updates the existing row in place
			// while a copy inserts a new one.
			if (creatingNew || copying)
			{
				if (linkParentId >= 0) {
					ilTask.linkParentId = linkParentId;
					ilTask.linkParentType = linkParentType;
				}

				database.insertTask(taskItem, taskItem.primaryFolder, null, Integer.valueOf(0), ilTask);

				// A new task's draft is stored under row id -1, so that key is cleared once the
				// task exists.
				if (AppSettings.isDraftEnabled(this))
					DraftStore.deleteDraft(this, 3, -1L);

			} else {

				Logger.log("Update Task isTaskModified:" + isTaskModified);

				// An existing task is rewritten only when a field changed. Its draft is cleared
				// only after such a write.
				if (isTaskModified) {

					database.updateTask(rowId, taskItem, null, true, ilTask);

					if (AppSettings.isDraftEnabled(this)) {
						DraftStore.deleteDraft(this, 3, rowId);
					}
				}

				// Runs after the optional update, so a forced share is sent even when nothing was
				// edited.
				if (forceShareUpdate) {
					SyncMessageSender.sendItem(database, AppUtils.getItemType("tasks"),
							rowId, this, 2);
				}
			}

		}

		// rowUpdated is later read by sendChatIfNecessary when the activity is destroyed, to
		// decide whether partners need an update.
		if (attachmentManager != null) {
			attachmentManager.rowUpdated = true;
		}
		// Its reminder is armed, as after an event save.
		AppUtils.startAddNotificationService(this, 1);

		Logger.log("saveTaskToDB strWidgetID:" + widgetId);
		Logger.log("saveTaskToDB CallFromWidgetEvent:" + callFromWidgetEvent);

		return true;

	}

	/**
	 * groupTarget is stored before launching, because the result for request 30 comes back later
	 * in onActivityResult and reads it there.
	 */
	private void selectLinkTarget(int target) {
		groupTarget = target;
		Intent intent = new Intent(this, VCSearchpad.class);
		intent.putExtra("TITLE", getString(R.string.select_links));
		intent.putExtra("SELECT", true);
		intent.putExtra("GROUP", true);
		startActivityForResult(intent, 30);
	}

	/**
	 * Builds today's Date and replaces only its hour and minute, so only the time part is
	 * formatted. For example, hour 8 and minute 30 give the tag "0830" and the display text in the
	 * user's time format. Making the view focusable for one requestFocusFromTouch call moves focus
	 * there without leaving it focusable.
	 */
	void setReminderTime(int hour, int minute) {
		try {
			this.reminderHour = hour;
			this.reminderMinute = minute;
			Date date = new Date();
			date.setHours(hour);
			date.setMinutes(minute);
			SimpleDateFormat sTimesdf = new SimpleDateFormat(AppUtils.timeFormat);
			SimpleDateFormat sTimedf = new SimpleDateFormat("HHmm");
			reminderTimeText.setText(sTimesdf.format(date));
			reminderTimeText.setTag(sTimedf.format(date));
			reminderTimeText.setFocusableInTouchMode(true);
			reminderTimeText.requestFocusFromTouch();
			reminderTimeText.setFocusableInTouchMode(false);
		} catch (Exception ex) {
		}
	}

	/**
	 * One listener, holding the file and its position, handles both yes and no.
	 */
	private void confirmDeleteAttachment(int position, AttachEntity file) {
		DeleteConfirmListener deleteListener = new DeleteConfirmListener(this, file, position);
		new AlertDialog.Builder(this).setMessage(R.string.menu_delete)
		.setPositiveButton(R.string.yes, deleteListener)
		.setNegativeButton(R.string.no, deleteListener).show();
	}

	private void showAttachmentSourceMenu(View view) {
		PopupMenu menu = new PopupMenu(this, 1, true);
		menu.addRecorder(1);
		menu.setOnActionItemClickListener(new SourceRecordedListener(this));
		menu.setOnDismissListener(new SourceDismissListener(this, menu));
		menu.showAtAnchor(view);
		menu.setAnimStyle(4);
	}

	/**
	 * The "set as default" action is offered only when there is more than one file, the file is
	 * not already first, and the task is saved (rowId 0 or more). Delete (id 1) and share (id 3)
	 * are always offered.
	 */
	private void showAttachmentMenu(View view, AttachEntity file, int position) {
		try {
			QuickActionMenu menu = new QuickActionMenu(this, 1, false);
			ActionItem deleteItem = new ActionItem(1, getString(R.string.menu_delete),
					getResources().getDrawable(R.drawable.delete24));
			deleteItem.setSticky(false);
			menu.addActionItem(deleteItem);
			ActionItem shareItem = new ActionItem(3, getString(R.string.share),
					getResources().getDrawable(R.drawable.share24));
			shareItem.setSticky(false);
			menu.addActionItem(shareItem);
			if (attachmentManager.attachedFiles.size() > 1 && position > 0 && rowId >= 0L) {
				ActionItem defaultItem = new ActionItem(2, getString(R.string.set_as_default),
						getResources().getDrawable(R.drawable.check24));
				defaultItem.setSticky(false);
				menu.addActionItem(defaultItem);
			}
			menu.setOnActionItemClickListener(new AttachmentActionListener(this, file, position));
			menu.show(view);
			menu.setAnimStyle(4);
		} catch (Exception ex) {
			Logger.log("showListMenu Error:" + ex.getMessage());
		}
	}

	private void showSingleItemMenu(View view, String title) {
		QuickActionMenu menu = new QuickActionMenu(this, 1, true);
		menu.addItem(1, title);
		menu.setOnActionItemClickListener(new SingleItemMenuListener(this, menu));
		menu.show(view);
		menu.setAnimStyle(4);
	}

	/**
	 * Offers to apply or discard the saved draft. The three buttons share one listener that
	 * receives the draft text and the icon to update. The message text is switched to a small
	 * appearance after show(), because the message view exists only once the dialog is shown.
	 */
	void showDraftDialog(ImageView view) {
		try {
			String draft = DraftStore.loadDraft(this, 3, rowId);
			TaskUnsavedNoteDialogListener draftListener = new TaskUnsavedNoteDialogListener(this, draft, view);
			((TextView) new AlertDialog.Builder(this).setTitle(R.string.unsaved_note)
					.setMessage(draft).setNeutralButton(R.string.discard_draft, draftListener)
					.setPositiveButton(R.string.apply, draftListener)
					.setNegativeButton(R.string.cancel, draftListener).show()
					.findViewById(android.R.id.message)).setTextAppearance(this, android.R.style.TextAppearance_Small);
		} catch (Exception ex) {
		}
	}

	/**
	 * Marks a read-only value as copyable. Long-pressing it opens the context menu,
	 * onCreateContextMenu captures its text, and item 7 puts that text on the clipboard.
	 */
	private void makeCopyable(TextView view) {
		view.setBackgroundResource(R.drawable.custom_bar_text_bg);
		view.setTextColor(Color.BLACK);
		registerForContextMenu(view);
	}

	/**
	 * Only the first eight characters are parsed as yyyyMMdd, so a twelve-digit reminder value
	 * also works, and the tag is rewritten in the normalized eight-digit form. An empty date or a
	 * parse failure shows "none", sets the same fixed tag in both cases and resets the icon tick.
	 */
	void showDate(TextView view, ImageView icon, String date) {
		try {
			if (AppUtils.isEmptyDate(date)) {
				view.setText(R.string.opt_none);
				view.setTag("45010101");
				icon.setBackgroundResource(R.drawable.ticknotstarted);
				return;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date parsed = format.parse(date.substring(0, 8));
			view.setText(new SimpleDateFormat(AppUtils.dateFormat).format(parsed));
			view.setTag(format.format(parsed));
			icon.setBackgroundResource(R.drawable.tickcompleted1);
		} catch (Exception ex) {
			view.setText(R.string.opt_none);
			view.setTag("45010101");
			icon.setBackgroundResource(R.drawable.ticknotstarted);
		}
	}

	/**
	 * These static forwarders let the separate listener, receiver and thread classes reach this
	 * activity's private and package methods. Each forwards its arguments unchanged.
	 */
	static void callSelectLinkTarget(VCTaskdetail taskdetail, int target) {
		taskdetail.selectLinkTarget(target);
	}

	static void callSetReminderTime(VCTaskdetail taskdetail, int hour, int minute) {
		taskdetail.setReminderTime(hour, minute);
	}

	static void callConfirmDeleteAttachment(VCTaskdetail taskdetail, int position, AttachEntity file) {
		taskdetail.confirmDeleteAttachment(position, file);
	}

	static void callShowAttachmentSourceMenu(VCTaskdetail taskdetail, View view) {
		taskdetail.showAttachmentSourceMenu(view);
	}

	static void callShowAttachmentMenu(VCTaskdetail taskdetail, View view, AttachEntity file, int position) {
		taskdetail.showAttachmentMenu(view, file, position);
	}

	static void callShowSingleItemMenu(VCTaskdetail taskdetail, View view, String title) {
		taskdetail.showSingleItemMenu(view, title);
	}

	static void callShowDraftDialog(VCTaskdetail taskdetail, ImageView view) {
		taskdetail.showDraftDialog(view);
	}

	static void callShowDate(VCTaskdetail taskdetail, TextView view, ImageView icon, String date) {
		taskdetail.showDate(view, icon, date);
	}

	static void callSwitchView(VCTaskdetail taskdetail, Integer mode) {
		taskdetail.switchView(mode);
	}

	static void callAddAttachment(VCTaskdetail taskdetail, String file, boolean asLink) {
		taskdetail.addAttachment(file, asLink);
	}

	static void callUpdateReminderDate(VCTaskdetail taskdetail, Calendar calendar) {
		taskdetail.updateReminderDate(calendar);
	}

	static void callRefreshFriends(VCTaskdetail taskdetail, boolean reload) {
		taskdetail.refreshFriends(reload);
	}

	/**
	 * Central page switch. Mode 0 resets every edit widget for a new task, 1 and 2 only retitle
	 * and scroll for an existing or imported task, and 3 closes the screen with a result when
	 * actionMode is 0 or more. currentView records modes 0 to 2 for the back key and the saved
	 * state.
	 */
	private void switchView(Integer mode) {

		switch (mode) {
		case 0: {
			if (readonlyLayout != null) {
				readonlyLayout.setVisibility(View.GONE);
			}
			if (editLayout != null) {
				editLayout.setVisibility(View.VISIBLE);
			}
			toolbar.setVisibility(View.GONE);
			creatingNew = true;
			setHeaderTitle(" ");

			// A new task's folder comes from the filter's groupid. If that id names no folder and
			// is not "-1", the default_group setting is tried next. With still no name, the
			// primary group with tag -1 is used.
			if (AppSettings.isFolderEnabled(database)) {
				String groupId = AppUtils.getParam(categoryFilter, "groupid");
				String groupName = database.getGroupName(groupId, "tasks");
				if (AppUtils.isNullOrEmpty(groupName) && !AppUtils.textEquals(groupId, "-1")) {
					groupId = database.getSetting("default_group", "tasks", "");
					groupName = database.getGroupName(groupId, "tasks");
				}
				if (AppUtils.isNullOrEmpty(groupName)) {
					folderText.setText(R.string.title_primary_group);
					folderText.setTag(Long.valueOf(-1L));
				} else {
					folderText.setText(groupName);
					folderText.setTag(Long.valueOf(Long.parseLong(groupId)));
				}
			}

			if (AppSettings.isListEnabled(database)) {
				try {
					listText.setText(R.string.opt_none);
					SyncKey list = new SyncKey();
					if (defaultGroupIdValue > 0L) {
						database.loadTaskList(defaultGroupIdValue, list);
						if (list.version > 0L) {
							taskItem.listRowId = defaultGroupIdValue;
							listText.setText(list.id);
							listText.setTag(Long.valueOf(defaultGroupIdValue));
						}
					}
				} catch (Exception ex) {
					Logger.log("Set List Error:" + ex.getMessage());
				}
			}

			// Categories come from the filter's cate_names, unless the task was shared from
			// another app with its own category.
			categories = AppUtils.getParam(categoryFilter, "cate_names");
			if (sharedItem != null) {
				categories = sharedItem.category;
			}
			showCategories(categories, "");
			scrollView.fullScroll(View.FOCUS_UP);

			// setImportance marks the task as modified; the flags are reset to false further down,
			// so a blank new task does not count as changed.
			String importance = "olImportanceNormal";
			if (sharedItem != null && !AppUtils.isNullOrEmpty(sharedItem.importance)) {
				importance = sharedItem.importance;
			}
			importanceIcon.setTag(importance);
			setImportance(importance);

			statusText.setTag("olTaskNotStarted");
			statusText.setText(R.string.task_status_not_started);
			showDate(startDateText, startDateIcon, "45001231");
			showDate(completedDateText, completedDateIcon, "45001231");
			initDueDate();
			reminderText.setTag("");
			reminderText.setText(R.string.task_set_reminder);
			reminderTimeText.setTag("");
			reminderTimeText.setText("--:-- AM");
			importanceIcon.setBackgroundResource(R.drawable.impnormal);
			reminderIcon.setBackgroundResource(R.drawable.ticknotstarted);
			setReminderIcon("False");
			completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
			recurrenceText.setText(R.string.opt_none);
			completeIcon.requestFocusFromTouch();
			isModified = false;
			isTaskModified = false;

			// For shared plain text, the title is extracted from it. The full text also becomes
			// the note only when it is longer than 100 characters or has more than one line; a
			// 40-character single line sets just the title. Shared content marks the task as
			// modified, so the back key saves it.
			if (AppUtils.isNullOrEmpty(this.sharedText)) {
				bodyText.setText(R.string.opt_none);
			} else {
				if (sharedItem == null) {
					titleEdit.setText(AppUtils.extractTitle(this.sharedText));
					if (this.sharedText.length() > 100 || AppUtils.countLines(this.sharedText) > 1) {
						bodyText.setText(this.sharedText);
						taskItem.body = this.sharedText;
					}
				} else {
					titleEdit.setText(sharedItem.title);
					bodyText.setText(sharedItem.body);
					taskItem.body = sharedItem.body;
					taskItem.itemIcon = sharedItem.icon;
					refreshIcon();
					sensitivity = sharedItem.sensitivity;
					if (isPrivate()) {
						lockIcon.setImageResource(R.drawable.lock);
					} else {
						lockIcon.setImageResource(R.drawable.lock_gray);
					}
				}
				isModified = true;
				isTaskModified = true;
			}
			// Recorded before the return, so that onKeyDown sees page 0 and saves on back when the
			// task was modified.
			currentView = mode;
			titleEdit.requestFocus();
			return;
		}
		case 1: {
			// The title reads "paste" plus the task name while copying or moving, and just the
			// task name otherwise. On phones setHeaderTitle blanks it anyway.
			setHeaderTitle(!copying && !moving ? getString(R.string.task_name)
					: getString(R.string.paste) + " " + getString(R.string.task_name));
			scrollView.fullScroll(View.FOCUS_UP);
			completeIcon.requestFocusFromTouch();
			currentView = 1;
			return;
		}
		case 2: {
			setHeaderTitle(getString(R.string.task_name));
			scrollView.fullScroll(View.FOCUS_UP);
			completeIcon.requestFocusFromTouch();
			currentView = 2;
			return;
		}
		case 3:
			// Closing does something only when actionMode is 0 or more. With nothing changed, the
			// result is RESULT_CANCELED. Otherwise it is RESULT_OK, or result code 2 with the
			// ROWID extra when resultWithRowId is set.
			if (actionMode >= 0) {
				try {
					// Changed attachments refresh the task's calendar cache entry before the result
					// is chosen, whichever result is returned.
					if (attachmentsChanged) {
						// Changed attachments refresh the cache entry for this row even when the
						// task itself was not saved.
						CalendarCache.modifyItemInCache(this, database, -1L, rowId, 1, false);
					}
				} catch (Exception ex) {
				}
				if (!isModified && !linksChanged && !externallyModified && !attachmentsChanged
						&& !attachmentManager.isAttachedFilesModified(false)) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_CANCELED, intent);
				} else {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					if (resultWithRowId) {
						intent.putExtra("ROWID", rowId);
						setResult(2, intent);
					} else {
						setResult(RESULT_OK, intent);
					}
				}
				finish();
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Sets the due date from a yyyyMMdd string and shifts the reminder by the same amount the due
	 * date moved. The old tags are read before being overwritten, and no shift happens when there
	 * was no previous due date.
	 */
	private void applyDueDate(String date) {
		try {
			SimpleDateFormat sDueDatesdf = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat sDueDatedf = new SimpleDateFormat("yyyyMMdd");
			String strReminder = reminderText.getTag().toString();
			String strDueDate = dueDateText.getTag().toString();
			Calendar calendar = AppUtils.toCalendar(date);
			dueDateText.setText(sDueDatesdf.format(calendar.getTime()));
			dueDateText.setTag(sDueDatedf.format(calendar.getTime()));
			dueDateIcon.setBackgroundResource(R.drawable.tickcompleted1);
			if (!AppUtils.isEmptyDate(strDueDate)) {
				adjustReminderDate(strDueDate, strReminder);
			}
		} catch (Exception ex) {
			Logger.log("onDateSet DueDate Error:" + ex.getMessage());
		}
	}

	/**
	 * A new, unsaved and editable task keeps the file in the attachment buffer and just refreshes
	 * the strip, so it is stored when the task is inserted. For a saved task, importAttachments
	 * copies the file in at once on a background thread.
	 */
	void addAttachment(String file, boolean asLink) {
		try {
			Logger.log("strFile:" + file);
			attachmentsChanged = true;
			if (attachmentManager.addFile(file, asLink)) {
				if (this.editable && rowId < 0L) {
					isModified = true;
					isTaskModified = true;
					refreshAttachmentList(true);
					showAttachmentListView();
					return;
				}
				importAttachments();
			}
		} catch (Exception ex) {
			Logger.log("AddToAttList Error:" + ex.getMessage());
		}
	}

	/**
	 * The old due and reminder tags are read before the due tag is replaced, so adjustReminderDate
	 * can move the reminder by the distance the due date moved.
	 */
	void updateDueDate(Calendar calendar) {
		try {
			SimpleDateFormat sDueDatesdf = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat sDueDatedf = new SimpleDateFormat("yyyyMMdd");
			String strReminder = reminderText.getTag().toString();
			String strDueDate = dueDateText.getTag().toString();
			dueDateText.setText(sDueDatesdf.format(calendar.getTime()));
			dueDateText.setTag(sDueDatedf.format(calendar.getTime()));
			dueDateIcon.setBackgroundResource(R.drawable.tickcompleted1);
			adjustReminderDate(strDueDate, strReminder);
			dueDateText.setFocusableInTouchMode(true);
			dueDateText.requestFocusFromTouch();
			dueDateText.setFocusableInTouchMode(false);
			isModified = true;
			isTaskModified = true;
		} catch (Exception ex) {
			Logger.log("UpdateDueDate Error:" + ex.getMessage());
		}
	}

	/**
	 * Shows the DATE extra as the initial due date of a new task. A missing value shows "none".
	 */
	private void initDueDate() {
		if (AppUtils.isNullOrEmpty(this.dateString)) {
			showDate(dueDateText, dueDateIcon, "45010101");
			return;
		}
		try {
			showDate(dueDateText, dueDateIcon, this.dateString);
		} catch (Exception ex) {
			showDate(dueDateText, dueDateIcon, "45010101");
		}
	}

	private void openNotificationAction() {
		AppUtils.handleNotification(this, database);
	}

	final void pickIcon() {
		startActivityForResult(new Intent(this, IconSelect.class), 215);
	}

	/**
	 * An empty icon shows the placeholder, a valid built-in index uses its drawable resource, and
	 * any other value is passed to IconManager.loadIntoView.
	 */
	private void refreshIcon() {
		try {
			if (AppUtils.isNullOrEmpty(taskItem.itemIcon)) {
				selectIcon.setImageResource(R.drawable.select_icon);
				return;
			}
			if (IconManager.isValidIconIndex(taskItem.itemIcon)) {
				selectIcon.setImageResource(taskItem.getIconId());
				Logger.log("System SetIcon set");
				return;
			}
			IconManager.loadIntoView(selectIcon, taskItem.itemIcon);
		} catch (Exception ex) {
			Logger.log("setIcon Error:" + ex.getMessage());
		}
	}

	static void callSetReminderIcon(VCTaskdetail taskdetail, String reminderSet) {
		taskdetail.setReminderIcon(reminderSet);
	}

	static void callUpdateDueDate(VCTaskdetail taskdetail, Calendar calendar) {
		taskdetail.updateDueDate(calendar);
	}

	/**
	 * Only tablets show a header title; on phones the title is always blanked.
	 */
	private void setHeaderTitle(String title) {
		if (AppUtils.isTablet(this)) {
			headerBar.setTitle(title);
			return;
		}
		headerBar.setTitle("");
	}

	/**
	 * Rebuilds the category rows for the comma-separated names. With no colors given, each color
	 * is looked up by name in the database. With a colors list, as returned by the categorize
	 * activity, colors are taken by position and only the first five names are shown. If the
	 * colors list is shorter than the names, the loop stops at the first missing color through the
	 * catch. On phones in read-only mode, each row is also copied into categoriesReadonlyLayout.
	 */
	private void showCategories(String strCat, String strColors) {
		if (strCat == null) {
			strCat = "";
		}
		// Both layouts are cleared first, so calling this again replaces the rows instead of
		// adding more.
		categoriesLayout.removeAllViews();
		if (categoriesReadonlyLayout != null && !AppUtils.isTablet(this)) {
			categoriesReadonlyLayout.removeAllViews();
		}
		if (strCat.compareTo("") == 0) {
			defaultCategoryText.setText(R.string.not_categorized);
			categoriesLayout.addView(defaultCategoryText);
			return;
		}
		try {
			LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			colorParams.setMargins(1, 1, 8, 1);
			Logger.log("PrintItemCategories strCat " + strCat);
			if (strColors.length() == 0) {
				String[] names = strCat.split(",");
				for (int i = 0; i < names.length; i++) {
					Logger.log("loop:" + names[i]);
					String color = database.getCategoryColor(names[i]);
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(CategoryColors.resolveColorName(color));
					TextView nameView = new TextView(this);
					nameView.setTextSize(18);
					nameView.setPadding(5, 0, 5, 0);
					nameView.setText(names[i]);
					nameView.setTextColor(Color.BLACK);
					LinearLayout row = new LinearLayout(this);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.addView(colorBar, colorParams);
					row.addView(nameView);
					categoriesLayout.addView(row);
					if (!editable && categoriesReadonlyLayout != null && !AppUtils.isTablet(this)) {
						Logger.log("Adding Category Readonly 1");
						LinearLayout readonlyColorBar = new LinearLayout(this);
						readonlyColorBar.setBackgroundColor(CategoryColors.resolveColorName(color));
						TextView readonlyName = new TextView(this);
						readonlyName.setTextSize(18);
						makeCopyable(readonlyName);
						readonlyName.setPadding(5, 0, 5, 0);
						readonlyName.setText(names[i]);
						LinearLayout readonlyRow = new LinearLayout(this);
						readonlyRow.setGravity(Gravity.CENTER_VERTICAL);
						readonlyRow.addView(readonlyColorBar, colorParams);
						readonlyRow.addView(readonlyName);
						categoriesReadonlyLayout.addView(readonlyRow);
					}
				}
			} else {
				String[] colors = strColors.split(",");
				String[] names = strCat.split(",");
				for (int i = 0; i < names.length && i < 5; i++) {
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(CategoryColors.resolveColorName(colors[i]));
					TextView nameView = new TextView(this);
					nameView.setTextSize(18);
					nameView.setPadding(5, 0, 5, 0);
					nameView.setText(names[i]);
					nameView.setTextColor(Color.BLACK);
					LinearLayout row = new LinearLayout(this);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.addView(colorBar, colorParams);
					row.addView(nameView);
					categoriesLayout.addView(row);
					if (!editable && categoriesReadonlyLayout != null & !AppUtils.isTablet(this)) {
						Logger.log("Adding Category Readonly 2");
						LinearLayout readonlyColorBar = new LinearLayout(this);
						readonlyColorBar.setBackgroundColor(CategoryColors.resolveColorName(colors[i]));
						TextView readonlyName = new TextView(this);
						readonlyName.setTextSize(18);
						makeCopyable(readonlyName);
						readonlyName.setPadding(5, 0, 5, 0);
						readonlyName.setText(names[i]);
						LinearLayout readonlyRow = new LinearLayout(this);
						readonlyRow.setGravity(Gravity.CENTER_VERTICAL);
						readonlyRow.addView(readonlyColorBar, colorParams);
						readonlyRow.addView(readonlyName);
						categoriesReadonlyLayout.addView(readonlyRow);
					}
				}
			}
		} catch (Exception ex) {
			Logger.log("PrintItemCategories Error:" + ex.getMessage());
		}
	}

	/**
	 * Captures the previous start, due and reminder tags before replacing the start date, because
	 * adjustDates needs the old values to move the dependent dates.
	 */
	void updateStartDate(Calendar calendar) {
		try {
			SimpleDateFormat sStartDatesdf = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat sStartDatedf = new SimpleDateFormat("yyyyMMdd");
			String strReminder = (String) reminderText.getTag();
			String strDueDate = (String) dueDateText.getTag();
			String strStartDate = (String) startDateText.getTag();
			startDateText.setText(sStartDatesdf.format(calendar.getTime()));
			startDateText.setTag(sStartDatedf.format(calendar.getTime()));
			startDateIcon.setBackgroundResource(R.drawable.tickcompleted1);
			adjustDates(strStartDate, strDueDate, strReminder);
			startDateText.setFocusableInTouchMode(true);
			startDateText.requestFocusFromTouch();
			startDateText.setFocusableInTouchMode(false);
			isModified = true;
			isTaskModified = true;
		} catch (Exception ex) {
			Logger.log("UpdateStartDate Error:" + ex.getMessage());
		}
	}

	private void refreshAttachmentList(boolean scrollToEnd) {
		try {
			attachmentAdapter.notifyDataSetChanged();
			if (scrollToEnd) {
				attachmentList.scrollToEnd();
			}
		} catch (Exception ex) {
			Logger.log("RefreshAttachList Error:" + ex.getMessage());
		}
	}

	/**
	 * Handles the ids added by buildActionMenu: 4 save, 5 cancel, 6 edit, 9 delete, 11 share with
	 * friends and 13 resend. Id 10 saves while forcing a share update. Unknown ids return false,
	 * so the caller can pass them on.
	 */
	private boolean handleMenuItem(int itemId) {
		switch (itemId) {
		case 4:
			saveTask();
			return true;
		case 5:
			finishEditing();
			return true;
		case 6:
			setEditMode(true);
			return true;
		case 9:
			confirmDelete();
			return true;
		case 10:
			forceShareUpdate = true;
			saveTask();
			return true;
		case 11:
			MessageHelper.showSelectUsersDialog(database, 3, taskItem.rowId, taskItem.shareMode);
			return true;
		case 13:
			MessageHelper.showSendOptions(database, 3, taskItem.rowId, 3);
			return true;
		default:
			return false;
		}
	}

	static boolean callHandleMenuItem(VCTaskdetail taskdetail, int itemId) {
		return taskdetail.handleMenuItem(itemId);
	}

	/**
	 * Sets the start date to today plus diff days, or one month ahead for -1. For example, diff 7
	 * gives a date a week from today. The old tags are read first so adjustDates can move the due
	 * date and reminder with it.
	 */
	private void setStartDateOffset(int diff) {

		try {

			isModified = true;
			isTaskModified = true;

			Calendar c = Calendar.getInstance();

			// -1 stands for one month ahead
			if (diff == -1) {
				c.add(Calendar.MONTH, 1);
			} else {
				c.add(Calendar.DAY_OF_YEAR, diff);
			}

			SimpleDateFormat sStartDatedf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sStartDatesdf = new SimpleDateFormat(AppUtils.dateFormat);

			String strReminder = (String) reminderText.getTag();
			String strDueDate = (String) dueDateText.getTag();
			String strStartDate = (String) startDateText.getTag();

			startDateText.setText(sStartDatesdf.format(c.getTime()));
			startDateText.setTag(sStartDatedf.format(c.getTime()));

			startDateIcon
			.setBackgroundResource(R.drawable.tickcompleted1);

			startDateIcon
			.setBackgroundResource(R.drawable.tickcompleted1);

			adjustDates(strStartDate, strDueDate, strReminder);

		} catch (Exception ex) {
		}

	}

	static void callSetDueDateOffset(VCTaskdetail taskdetail, int diff) {
		taskdetail.setDueDateOffset(diff);
	}

	static void callUpdateStartDate(VCTaskdetail taskdetail, Calendar calendar) {
		taskdetail.updateStartDate(calendar);
	}

	/**
	 * The icon's tag mirrors the reminder flag as "True" or "False". isReminderSet and
	 * onSaveInstanceState read the flag back from that tag.
	 */
	private void setReminderIcon(String reminderSet) {
		try {
			if (reminderSet != null && reminderSet.compareTo("True") == 0) {
				reminderIcon.setBackgroundResource(R.drawable.tickcompleted1);
				reminderIcon.setTag("True");
			} else {
				reminderIcon.setBackgroundResource(R.drawable.ticknotstarted);
				reminderIcon.setTag("False");
			}
		} catch (Exception ex) {
			reminderIcon.setBackgroundResource(R.drawable.ticknotstarted);
			reminderIcon.setTag("False");
		}
	}

	/**
	 * Moves the due date by the same amount the start date moved, but only when both the previous
	 * start and the previous due date were real dates. The new start date is read from the start
	 * tag, which the caller has already updated.
	 */
	private void adjustDueDate(String strPrevStartDate, String strPrevDueDate) {
		boolean startEmpty = AppUtils.isEmptyDate(strPrevStartDate);
		boolean dueEmpty = AppUtils.isEmptyDate(strPrevDueDate);
		if (!startEmpty && !dueEmpty) {
			Calendar prevStart = AppUtils.toCalendar(strPrevStartDate);
			Calendar prevDue = AppUtils.toCalendar(strPrevDueDate);
			// Keep the distance between start and due date
			Calendar newDue = AppUtils.shiftCalendar(AppUtils.toCalendar(startDateText.getTag().toString()), prevStart, prevDue);
			SimpleDateFormat format = new SimpleDateFormat(AppUtils.dateFormat);
			dueDateText.setTag(AppUtils.formatDate(newDue));
			dueDateText.setText(format.format(newDue.getTime()));
		}
	}

	/**
	 * Choosing a completed date also marks the task complete through setCompleted, which updates
	 * the tick and hides the recurrence rows.
	 */
	void updateCompletedDate(Calendar calendar) {
		try {
			SimpleDateFormat sCompletedsdf = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat sCompleteddf = new SimpleDateFormat("yyyyMMdd");
			completedDateText.setText(sCompletedsdf.format(calendar.getTime()));
			completedDateText.setTag(sCompleteddf.format(calendar.getTime()));
			completedDateIcon.setBackgroundResource(R.drawable.tickcompleted1);
			completedDateText.setFocusableInTouchMode(true);
			completedDateText.requestFocusFromTouch();
			completedDateText.setFocusableInTouchMode(false);
			setCompleted(true);
			isModified = true;
			isTaskModified = true;
		} catch (Exception ex) {
			Logger.log("UpdateCompleteDate Error:" + ex.getMessage());
		}
	}

	/**
	 * Switches between the read-only and the edit layout. Entering edit mode replaces the header
	 * buttons with save and cancel, and offers a stored draft when it differs from the note.
	 * Leaving it shows the toolbar except for imported tasks. The options menu is rebuilt on
	 * Honeycomb and later.
	 */
	void setEditMode(boolean editable) {
		try {
			this.editable = editable;
			if (this.editable) {
				readonlyLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
				showEditHeader();
				if (!draftChecked) {
					try {
						if (AppSettings.isDraftEnabled(this)) {
							String draft = DraftStore.loadDraft(this, 3, rowId);
							if (!AppUtils.isNullOrEmpty(draft) && !AppUtils.textEquals(taskItem.body, draft)) {
								showDraftDialog((ImageView) null);
							}
						}
					} catch (Exception ex) {
						Logger.log("Set Draft Error:" + ex.getMessage());
					}
				}
			} else {
				readonlyLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				if (messageRowId <= 0L) {
					toolbar.setVisibility(View.VISIBLE);
				}
			}
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same offset rule as setStartDateOffset, but for the due date. For example, diff 14 gives two
	 * weeks from today, and the reminder moves by the same distance the due date moved.
	 */
	private void setDueDateOffset(int diff) {
		try {
			isModified = true;
			isTaskModified = true;
			Calendar c = Calendar.getInstance();
			// -1 stands for one month ahead
			if (diff == -1) {
				c.add(Calendar.MONTH, 1);
			} else {
				c.add(Calendar.DAY_OF_YEAR, diff);
			}
			Date time = c.getTime();
			SimpleDateFormat sDueDatedf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sDueDatesdf = new SimpleDateFormat(AppUtils.dateFormat);
			String strReminder = reminderText.getTag().toString();
			String strDueDate = dueDateText.getTag().toString();
			dueDateText.setText(sDueDatesdf.format(time));
			dueDateText.setTag(sDueDatedf.format(time));
			dueDateIcon.setBackgroundResource(R.drawable.tickcompleted1);
			adjustReminderDate(strDueDate, strReminder);
		} catch (Exception ex) {
		}
	}

	static void callSetStartDateOffset(VCTaskdetail taskdetail, int diff) {
		taskdetail.setStartDateOffset(diff);
	}

	static void callUpdateCompletedDate(VCTaskdetail taskdetail, Calendar calendar) {
		taskdetail.updateCompletedDate(calendar);
	}

	/**
	 * Splits an HHmm tag into hour and minute; "0930" gives 9 and 30. A missing, short or
	 * non-numeric tag falls back to 8:00.
	 */
	private void parseReminderTime(String strReminderStartTime) {

		try {

			if (strReminderStartTime != null
					&& strReminderStartTime != "") {
				reminderHour = Integer.parseInt(strReminderStartTime.substring(
						0, 2));
				reminderMinute = Integer.parseInt(strReminderStartTime
						.substring(2, 4));
				return;
			}
			reminderHour = 8;
			reminderMinute = 0;

		} catch (Exception ex) {
			reminderHour = 8;
			reminderMinute = 0;
		}

	}

	/**
	 * Moves the reminder date by the distance the due date moved, but only when both the previous
	 * reminder and the previous due date were real dates. Only the reminder's date tag changes;
	 * its time tag stays as it was.
	 */
	private void adjustReminderDate(String strPrevDueDate, String strPrevReminder) {
		boolean reminderEmpty = AppUtils.isEmptyDate(strPrevReminder);
		boolean dueEmpty = AppUtils.isEmptyDate(strPrevDueDate);
		Logger.log("strPrevReminder:" + strPrevReminder);
		Logger.log("tvDueDate.getTag().toString():" + dueDateText.getTag().toString());
		if (!reminderEmpty && !dueEmpty) {
			Calendar prevReminder = AppUtils.toCalendar(strPrevReminder);
			Calendar prevDue = AppUtils.toCalendar(strPrevDueDate);
			// Keep the distance between due date and reminder
			Calendar newReminder = AppUtils.shiftCalendar(AppUtils.toCalendar(dueDateText.getTag().toString()), prevDue, prevReminder);
			SimpleDateFormat format = new SimpleDateFormat(AppUtils.dateFormat);
			reminderText.setTag(AppUtils.formatDate(newReminder));
			reminderText.setText(format.format(newReminder.getTime()));
		}
	}

	/**
	 * Choosing a reminder date turns the reminder on. When no time has been chosen yet, the time
	 * picker opens straight away so the reminder is complete.
	 */
	void updateReminderDate(Calendar calendar) {
		try {
			SimpleDateFormat sReminderdf = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat sReminderTagdf = new SimpleDateFormat("yyyyMMdd");
			reminderText.setText(sReminderdf.format(calendar.getTime()));
			reminderText.setTag(sReminderTagdf.format(calendar.getTime()));
			setReminderIcon("True");
			String strReminderTime = (String) reminderTimeText.getTag();
			reminderText.setFocusableInTouchMode(true);
			reminderText.requestFocusFromTouch();
			reminderText.setFocusableInTouchMode(false);
			if (strReminderTime == null || strReminderTime == "") {
				pickReminderTime();
			}
			isModified = true;
			isTaskModified = true;
		} catch (Exception ex) {
			Logger.log("UpdateReminderDate Error:" + ex.getMessage());
		}
	}

	/**
	 * Phone-only read-only view. It copies the text of the edit widgets into labelled rows under
	 * readonlyLayout. It also builds descriptionText, the plain summary later used for SMS and
	 * linked-contact messages. Links, comments and friends sections are created only while their
	 * fields are still null, so repeated calls do not duplicate them. Rows for empty dates, normal
	 * importance or a reminder that is not set are left out.
	 */
	private void fillReadOnlyView(boolean hasLinks) {
		try {
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).setMargins(10, 5, 5, 0);
			LinearLayout titleRow = new LinearLayout(this);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			TextView titleView = new TextView(this);
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setTextSize(20);
			String title = titleEdit.getText().toString();
			if (title != null) {
				title = title.trim();
			}
			AppUtils.setHighlightedText(titleView, title, searchKey);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			AppUtils.setLinkify(titleView, true);
			makeCopyable(titleView);
			LinearLayout titleContainer = (LinearLayout) findViewById(R.id.tasktitle_ll_readonly);
			// The checkbox reflects the status tag and is hidden for imported messages.
			// setCompleted later keeps it in sync through the completeCheckBox field.
			completeCheckBox = new CheckBox(this);
			if (((String) statusText.getTag()).compareTo("olTaskComplete") == 0) {
				completeCheckBox.setChecked(true);
			} else {
				completeCheckBox.setChecked(false);
			}
			completeCheckBox.setOnClickListener(new TaskdetailActionClickListener(this));
			titleRow.addView(completeCheckBox);
			if (messageRowId > 0L) {
				completeCheckBox.setVisibility(View.GONE);
			}
			titleRow.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
			ImageView iconView = new ImageView(this);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iconParams.setMargins(5, 0, 15, 0);
			titleRow.addView(iconView, iconParams);
			try {
				if (AppUtils.isNullOrEmpty(taskItem.itemIcon)) {
					iconView.setVisibility(View.GONE);
				} else if (IconManager.isValidIconIndex(taskItem.itemIcon)) {
					iconView.setImageResource(taskItem.getIconId());
				} else {
					IconManager.loadIntoView(iconView, taskItem.itemIcon);
				}
			} catch (Exception ex) {
				Logger.log("setIcon Error:" + ex.getMessage());
			}
			if (isPrivate()) {
				ImageView privateIcon = new ImageView(this);
				privateIcon.setImageResource(R.drawable.privatecontact);
				LinearLayout.LayoutParams privateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				privateParams.setMargins(4, 0, 2, 0);
				titleRow.addView(privateIcon, privateParams);
			}
			titleContainer.addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			try {
				// A "Task:" prefix is removed from the summary text only. Titles shorter than five
				// characters throw in substring and are left as they are.
				if (title.substring(0, 5).compareTo("Task:") == 0) {
					title = title.substring(5).trim();
				}
			} catch (Exception ex) {
			}
			// descriptionText is appended to, not reset, so each call adds the title and the shown
			// fields again.
			descriptionText = descriptionText + title + "\n";
			LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

			if (taskItem.primaryFolder > 0L) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.title_group);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(folderText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
			}

			if (taskItem.listRowId >= 0L && AppSettings.isListEnabled(database)) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.google_list);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(listText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
			}

			LinearLayout statusRow = new LinearLayout(this);
			statusRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			statusRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView statusLabel = new TextView(this);
			statusLabel.setText(R.string.title_status);
			statusLabel.setText(statusLabel.getText() + ": ");
			statusLabel.setTextSize(16);
			statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
			statusRow.addView(statusLabel);
			TextView statusValue = new TextView(this);
			statusValue.setText(statusText.getText());
			statusValue.setTextSize(16);
			statusRow.addView(statusValue, valueParams);
			makeCopyable(statusValue);
			readonlyStatusText = statusValue;
			readonlyLayout.addView(statusRow);

			if (!AppUtils.isEmptyDate((String) startDateText.getTag())) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.start_date);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(startDateText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
				descriptionText = descriptionText + getString(R.string.start_date) + " :" + startDateText.getText().toString()
						+ "\n";
			}

			if (!AppUtils.isEmptyDate((String) dueDateText.getTag())) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.title_duedate);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(dueDateText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
				descriptionText = descriptionText + getString(R.string.title_duedate) + " :" + dueDateText.getText().toString()
						+ "\n";
			}

			if (!AppUtils.isEmptyDate((String) completedDateText.getTag())) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.completed_date);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(completedDateText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
				descriptionText = descriptionText + getString(R.string.completed_date) + " :" + completedDateText.getText().toString()
						+ "\n";
			}

			// The reminder row depends on taskItem.reminderSet as loaded, not on the reminder
			// icon's tag, plus a real reminder date.
			if (AppUtils.isTrue(taskItem.reminderSet) && !AppUtils.isEmptyDate((String) reminderText.getTag())) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.title_Reminder);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setText(reminderText.getText() + " " + reminderTimeText.getText());
				value.setTextSize(16);
				row.addView(value, valueParams);
				makeCopyable(value);
				readonlyLayout.addView(row);
			}

			// Only high and low importance get a row; normal importance is left out of the view
			// and of the summary.
			String importance = importanceIcon.getTag().toString();
			if (!AppUtils.isNullOrEmpty(importance)
					&& (importance.compareTo("olImportanceHigh") == 0 || importance.compareTo("olImportanceLow") == 0)) {
				LinearLayout row = new LinearLayout(this);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView label = new TextView(this);
				label.setText(R.string.title_priority);
				label.setText(label.getText() + ": ");
				label.setTextSize(16);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(label);
				TextView value = new TextView(this);
				value.setTextSize(16);
				makeCopyable(value);
				if (importance.compareTo("olImportanceHigh") == 0) {
					value.setTextColor(Color.RED);
					value.setText(getString(R.string.high));
				} else if (importance.compareTo("olImportanceLow") == 0) {
					value.setText(getString(R.string.low));
				}
				row.addView(value, valueParams);
				readonlyLayout.addView(row);
				descriptionText = descriptionText + getString(R.string.title_priority) + " :"
						+ value.getText().toString() + "\n";
			}

			Logger.log("ll_readonly_cat is added");
			// Created empty here. loadTaskFields calls showCategories after this method returns,
			// and that call fills the layout.
			categoriesReadonlyLayout = new LinearLayout(this);
			categoriesReadonlyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			categoriesReadonlyLayout.setOrientation(LinearLayout.VERTICAL);
			readonlyLayout.addView(categoriesReadonlyLayout);

			if (isRecurring()) {
				LinearLayout recurrenceHeader = AppUtils.createSectionHeader(this, getString(R.string.recurrence),
						R.drawable.repeat16, null, true);
				readonlyLayout.addView(recurrenceHeader, rowParams);
				TextView recurrenceView = new TextView(this);
				recurrenceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				recurrenceView.setText(recurrenceText.getText());
				recurrenceView.setTextSize(16);
				readonlyLayout.addView(recurrenceView);
				makeCopyable(recurrenceView);
				AppUtils.setLinkify(recurrenceView, true);
			}

			Logger.log("hasLinks:" + hasLinks);

			// Built once; after a link activity returns, onActivityResult refreshes this same
			// layout in place.
			if (this.linksLayout == null) {
				this.linksLayout = LinkUtils.getLinksLayout(this, database, rowId, 1, this.linksLayout);
				if (this.linksLayout != null) {
					// The link header label depends on LinkUtils.defaultLinkState: 13 shows the start
					// label, 0 the due date label, and any other value no label.
					String linkTimestamp = LinkUtils.defaultLinkState == 0 ? getString(R.string.title_duedate) : "";
					String strTempLinks = (LinkUtils.defaultLinkState == 13 ? getString(R.string.title_start) : linkTimestamp) + " ( "
							+ this.linksLayout.getChildCount() + " )";
					linksHeader = AppUtils.createSectionHeader(this, getString(R.string.links), -1, strTempLinks, true);
					readonlyLayout.addView(linksHeader, rowParams);
					readonlyLayout.addView(this.linksLayout, rowParams);
					if (this.linksLayout.getChildCount() > 0) {
						linksHeader.setVisibility(View.VISIBLE);
						this.linksLayout.setVisibility(View.VISIBLE);
					} else {
						linksHeader.setVisibility(View.GONE);
						this.linksLayout.setVisibility(View.GONE);
					}
				}
			}

			if (commentsLayout == null) {
				commentsLayout = new LinearLayout(this);
				readonlyLayout.addView(commentsLayout, rowParams);
				updateCommentCount();
			}

			if (friendsLayout == null) {
				friendsLayout = new LinearLayout(this);
				readonlyLayout.addView(friendsLayout, rowParams);
				refreshFriends(false);
			}

			// The note section appears only when the task has a body. Its header shows the red
			// icon when a stored draft differs from the body.
			if (!AppUtils.isNullOrEmpty(taskItem.body)) {
				String draft;
				if (AppSettings.isDraftEnabled(this)) {
					draft = DraftStore.loadDraft(this, 3, rowId);
				} else {
					draft = null;
				}
				// A red note icon marks an unsaved draft that differs from the stored note
				int noteIcon = !AppUtils.isNullOrEmpty(draft) && !AppUtils.textEquals(taskItem.body, draft) ? R.drawable.editfield_red
						: R.drawable.editfield;
				LinearLayout noteHeader = AppUtils.createSectionHeader(this, getString(R.string.title_note), noteIcon, null, true);
				noteHeader.setBackgroundResource(R.drawable.button_bg);
				((TextView) noteHeader.getChildAt(1)).setTextColor(Color.BLACK);
				readonlyLayout.addView(noteHeader, rowParams);
				TextView noteTextView = new TextView(this);
				noteView = noteTextView;
				noteTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				noteTextView.setTextSize(16);
				AppUtils.setHighlightedText(noteTextView, taskItem.body, searchKey);
				readonlyLayout.addView(noteTextView);
				makeCopyable(noteTextView);
				AppUtils.setLinkify(noteTextView, true);
				descriptionText = descriptionText + getString(R.string.title_note) + ":\n" + taskItem.body + "\n";
				ImageView noteIconView = (ImageView) noteHeader.findViewWithTag("img");
				noteHeader.setOnClickListener(new AttachmentClickListener(this, noteIconView));
			}
		} catch (Exception ex) {
			Logger.log("fillReadOnly Error:" + ex.getMessage());
		}
	}

	/**
	 * Splits yyyyMMdd into the picker's year, zero-based month and day; a month of "03" becomes 2.
	 * An empty or unparsable value uses today, with Date.getYear adjusted by 1900.
	 */
	private void parseDatePickerDate(String strDate) {
		try {
			int day;
			if (strDate != null && strDate != "") {
				pickerYear = Integer.parseInt(strDate.substring(0, 4));
				pickerMonth = Integer.parseInt(strDate.substring(4, 6)) - 1;
				day = Integer.parseInt(strDate.substring(6, 8));
			} else {
				Date date = new Date();
				pickerYear = date.getYear() + 1900;
				pickerMonth = date.getMonth();
				day = date.getDate();
			}
			pickerDay = day;
		} catch (Exception ex) {
			Date date = new Date();
			pickerYear = date.getYear() + 1900;
			pickerMonth = date.getMonth();
			pickerDay = date.getDate();
		}
	}

	/**
	 * Lists the users a shared task is shared with. It does nothing in the imported view and
	 * leaves the section untouched when instant messaging is off. With reload, the share_with
	 * field is read again from the database first. The friend count also decides whether the
	 * comment toolbar button shows.
	 */
	private void refreshFriends(boolean reload) {
		Logger.log("RefreshFriends");
		if (friendsLayout != null && messageRowId <= 0L) {
			if (!AppUtils.isImEnabled(this)) {
				return;
			}
			if (!MessageHelper.isTaskShared(this, taskItem)) {
				friendsLayout.setVisibility(View.GONE);
				return;
			}
			if (reload) {
				String shareWith = database.getStringField("tasks", taskItem.rowId, "item_share_with");
				taskItem.shareWith = shareWith;
			}
			friendCount = MessageHelper.getFriendsLayout(this, database, 3, taskItem.rowId, taskItem.shareWith,
					taskItem.shareOwner, taskItem.guid, 16, taskItem.shareReadWrite, taskItem.shareMode,
					taskItem.categories, true, friendsLayout);
			Logger.log("ll_friends Count:" + friendCount);
			if (friendCount > 0) {
				commentButton.setVisibility(View.VISIBLE);
			} else {
				commentButton.setVisibility(View.GONE);
			}
			// Unshared tasks (shareMode 0) with no friends hide the section completely.
			if (taskItem.shareMode == 0 && friendCount == 0) {
				friendsLayout.setVisibility(View.GONE);
				return;
			}
			friendsLayout.setVisibility(View.VISIBLE);
		}
	}

	static void callSetEditMode(VCTaskdetail taskdetail, boolean editable) {
		taskdetail.setEditMode(editable);
	}

	// An empty value cycles to the next importance
	final void setImportance(String importance) {
		// An empty value cycles normal, high, low and back to normal; a null tag counts as normal.
		// The method always marks the task as modified, so loaders that call it reset the flags
		// afterwards. A non-empty unknown value changes no visuals.
		try {
			if (importance.compareTo("") == 0) {
				String current = (String) importanceIcon.getTag();
				if (current == null || "olImportanceNormal".compareTo(current) == 0) {
					importance = "olImportanceHigh";
				} else if ("olImportanceHigh".compareTo(current) == 0) {
					importance = "olImportanceLow";
				} else if ("olImportanceLow".compareTo(current) == 0) {
					importance = "olImportanceNormal";
				}
			}
			isModified = true;
			isTaskModified = true;
			if (importance.compareTo("olImportanceNormal") == 0) {
				importanceIcon.setTag(importance);
				importanceIcon.setBackgroundResource(R.drawable.impnormal);
				highImportanceText.setBackgroundResource(R.drawable.buttonimg);
				normalImportanceText.setBackgroundResource(R.drawable.buttonimgs);
				lowImportanceText.setBackgroundResource(R.drawable.buttonimg);
				highImportanceText.setTextColor(Color.BLACK);
				normalImportanceText.setTextColor(Color.WHITE);
				lowImportanceText.setTextColor(Color.BLACK);
			} else if (importance.compareTo("olImportanceHigh") == 0) {
				importanceIcon.setTag(importance);
				importanceIcon.setBackgroundResource(R.drawable.imphigh);
				highImportanceText.setBackgroundResource(R.drawable.buttonimgs);
				normalImportanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceText.setBackgroundResource(R.drawable.buttonimg);
				highImportanceText.setTextColor(Color.WHITE);
				normalImportanceText.setTextColor(Color.BLACK);
				lowImportanceText.setTextColor(Color.BLACK);
			} else if (importance.compareTo("olImportanceLow") == 0) {
				importanceIcon.setTag(importance);
				importanceIcon.setBackgroundResource(R.drawable.implow);
				highImportanceText.setBackgroundResource(R.drawable.buttonimg);
				normalImportanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceText.setBackgroundResource(R.drawable.buttonimgs);
				highImportanceText.setTextColor(Color.BLACK);
				normalImportanceText.setTextColor(Color.BLACK);
				lowImportanceText.setTextColor(Color.WHITE);
			}
		} catch (Exception ex) {
		}
	}

	private String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	static void callRefreshAttachmentList(VCTaskdetail taskdetail, boolean scrollToEnd) {
		taskdetail.refreshAttachmentList(scrollToEnd);
	}

	/**
	 * Clears the pattern on taskItem and refreshes the recurrence text. The recurring field is
	 * reset by the caller in onActivityResult.
	 */
	private void clearRecurrence() {
		Logger.log("ClearRecurringPattern mRowId:" + rowId);
		taskItem.clearRecurrence();
		isModified = true;
		isTaskModified = true;
		updateRecurrenceText();
	}

	/**
	 * The categorize activity receives the current names as FILTER and returns the new names and
	 * colors for request 5.
	 */
	final void editCategories() {
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER", categories);
		startActivityForResult(intent, 5);
	}

	/**
	 * Shows a spinner and imports attachments for an already saved task on SaveResultThread, which
	 * reports back through handler.
	 */
	private void importAttachments() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.importing_file);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.show();
			new SaveResultThread(this, handler).start();
		} catch (Exception ex) {
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	/**
	 * Sets the tick from the status tag and then updates the recurrence rows. A null tag throws
	 * inside the try and leaves both unchanged.
	 */
	final void refreshCompleteIcon() {
		try {
			if (((String) statusText.getTag()).compareTo("olTaskComplete") == 0) {
				completeIcon.setBackgroundResource(R.drawable.tickcompleted1);
			} else {
				completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
			}
			hideRecurringIfCompleted();
		} catch (Exception ex) {
			Logger.log("setCompleteView Error:" + ex.getMessage());
		}
	}

	/**
	 * Runs from onDestroy for an existing task opened for editing, but not for copies or moves. It
	 * acts when links were changed, or when attachments were updated while the task was not
	 * editable. An update message goes out only with instant messaging on, and only when the links
	 * differ from the stored ones or attachments changed. Paired clients are synced whenever there
	 * are any.
	 */
	private void sendChatIfNecessary() {
		try {
			if (actionMode == 1 && !copying && !moving
					&& (newLink != null || !editable && attachmentManager.rowUpdated)) {
				Logger.log("SendChatIfNecessary link_links: " + taskItem.slinkLinks);
				Logger.log("SendChatIfNecessary strNewLink: " + newLink);
				if (AppUtils.isImEnabled(database.context)
						&& (!AppUtils.textEquals(taskItem.slinkLinks, newLink) || attachmentManager.rowUpdated)) {
					SyncMessageSender.sendItemWhenUpdate(database, 3, rowId, null);
				}
				if (V2vSyncHelper.countActivePairedClients() > 0) {
					AppUtils.syncMessages(database, true, -1, true);
				}
			}
		} catch (Exception ex) {
			Logger.log("SendChatIfNecessary Error:" + ex.getMessage());
		}
	}

	/**
	 * One listener handles both answers; TaskDeleteConfirmListener tells them apart.
	 */
	private void confirmDelete() {
		TaskDeleteConfirmListener deleteListener = new TaskDeleteConfirmListener(this);
		new AlertDialog.Builder(this).setMessage(getString(R.string.delete_task) + "?")
		.setPositiveButton(R.string.yes, deleteListener)
		.setNegativeButton(R.string.no, deleteListener).show();
	}

	/**
	 * The link menu receives a filter with the task's categories and its list id, so a new linked
	 * item can start in the same categories and list.
	 */
	final void addLinks() {
		String filter = FilterStorage.updateListId(AppUtils.buildParam("cate_names", taskItem.categories), taskItem.listRowId);
		LinkUtils.showLinkMenu(this, rowId, 1, filter);
	}

	/**
	 * Passes the current pattern as XML. The pattern starts at midnight ("0000") of the start
	 * date, or of the due date when there is no start date. The row id is passed only when editing
	 * an existing task. Request 6 returns either a new pattern or result 5, which clears it.
	 */
	final void editRecurrence() {
		Logger.log("EditRecurrence:");
		taskItem.dumpToLog();
		Intent intent = new Intent(this, EditRecurrence.class);
		try {
			intent.putExtra("PATTERN", taskItem.recurrenceToXml());
			intent.putExtra("TASK", true);
			// A new pattern starts on the task's start date, or else on its due date.
			String startDate = AppUtils.isEmptyDate((String) startDateText.getTag()) ? (String) dueDateText.getTag() : (String) startDateText.getTag();
			if (!AppUtils.isEmptyDate(startDate))
				intent.putExtra("START_TIME", startDate + "0000");
			if (actionMode == 1) {
				intent.putExtra("ROWID", rowId);
			} else {
				intent.putExtra("ROWID", -1L);
			}
		} catch (Exception ex) {
			Logger.log("Call EditRecurrence set date Error:" + ex.getMessage());
		}
		intent.putExtra("ACTION", "EDIT");
		startActivityForResult(intent, 6);
	}

	/**
	 * Builds the read-only toolbar: comment, new note, links, SMS, share and email buttons. The
	 * SMS button is added only on devices with telephony, so smsIcon stays null otherwise. The
	 * comment button starts hidden until refreshFriends finds friends.
	 */
	private void setupToolbar() {
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			toolbar = (LinearLayout) findViewById(R.id.ll_toolbar);
			if (messageRowId > 0L) {
				toolbar.setVisibility(View.GONE);
			}
			toolbar.setOrientation(LinearLayout.HORIZONTAL);
			toolbar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			toolbar.setBackgroundResource(R.drawable.button_tran);
			commentButton = AppUtils.createToolbarButton(this, R.drawable.comment32);
			commentButton.setOnClickListener(new CommentClickListener(this));
			commentButton.setVisibility(View.GONE);
			toolbar.addView(commentButton, params);
			LinearLayout newNoteButton = AppUtils.createToolbarButton(this, R.drawable.new_note32);
			newNoteButton.setOnClickListener(new ConfirmAndSaveClickListener(this));
			toolbar.addView(newNoteButton, params);
			LinearLayout linkButton2 = AppUtils.createToolbarButton(this, -1);
			linkIcon2 = (ImageView) linkButton2.findViewWithTag("img");
			linkButton2.setOnClickListener(new TaskdetailEmailClickListener(this));
			toolbar.addView(linkButton2, params);
			if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)) {
				LinearLayout smsButton = AppUtils.createToolbarButton(this, R.drawable.sms40);
				smsIcon = (ImageView) smsButton.findViewWithTag("img");
				smsButton.setOnClickListener(new TaskdetailButtonClickListener(this));
				toolbar.addView(smsButton, params);
			}
			LinearLayout shareButton = AppUtils.createToolbarButton(this, R.drawable.share32);
			shareButton.setOnClickListener(new ShareTaskClickListener(this));
			toolbar.addView(shareButton, params);
			linkButton = AppUtils.createToolbarButton(this, -1);
			linkIcon = (ImageView) linkButton.findViewWithTag("img");
			linkButton.setOnClickListener(new TaskdetailOpenClickListener(this));
			toolbar.addView(linkButton, params);
		} catch (Exception ex) {
			Logger.log("setToolbar Error:" + ex.getMessage());
		}
	}

	final void selectContact() {
		Intent intent = new Intent(this, VCContactpad.class);
		intent.putExtra("SELECT_LINK", true);
		intent.putExtra("SELECT_MOBILE", true);
		startActivityForResult(intent, 15);
	}

	/**
	 * Item -1 is the local list and list i gets id i+1, so the chosen id can be mapped back into
	 * lists. An account title is added whenever the account name differs from the previous list's.
	 * Lists from accounts A, A and B give titles A and B.
	 */
	final void showListMenu() {
		try {
			String account = "";
			QuickActionMenu menu = new QuickActionMenu(this, 1, true);
			menu.addActionItem(new ActionItem(-1, getString(R.string.local_tasks)));
			ArrayList<SyncKey> lists = new ArrayList<>();
			database.loadTaskLists(lists, null, false);
			// Lists are grouped under a title per account
			for (int i = 0; i < lists.size(); i++) {
				if (account.compareTo(lists.get(i).name) != 0) {
					menu.addTitle(lists.get(i).name);
				}
				menu.addActionItem(new ActionItem(i + 1, lists.get(i).id));
				account = lists.get(i).name;
			}
			menu.setOnActionItemClickListener(new SelectionListener(this, lists));
			menu.show(listText);
			menu.setAnimStyle(4);
		} catch (Exception ex) {
			Logger.log("showListMenu Error:" + ex.getMessage());
		}
	}

	/**
	 * The menu has three fixed items, plus "send to links" only when the task has links.
	 * SmsMenuListener depends on these positions.
	 */
	final void showSmsMenu() {
		CharSequence[] items = new CharSequence[smsEnabled ? 4 : 3];
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_contact);
		items[2] = getString(R.string.select_links);
		if (smsEnabled) {
			items[3] = getString(R.string.send_to_links);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_sms);
		builder.setItems(items, new SmsMenuListener(this));
		builder.create().show();
	}

	/**
	 * Same layout as the SMS menu: two fixed items, plus "email to links" only when links exist.
	 */
	final void showEmailMenu() {
		CharSequence[] items = new CharSequence[emailEnabled ? 3 : 2];
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_links);
		if (emailEnabled) {
			items[2] = getString(R.string.email_to_links);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.send_email);
		builder.setItems(items, new TaskSendOptionsListener(this));
		builder.create().show();
	}

	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	/**
	 * In edit mode or for an imported task, the menu offers save (or sync, for the owner of an
	 * imported task) and cancel, and save is left out when read-only. In view mode it offers
	 * share, resend, edit, cancel and delete; share and resend depend on MessageHelper share
	 * checks, and delete is hidden by hideDelete and for imported tasks.
	 */
	final void buildActionMenu() {
		try {
			headerBar.clearMenu();
			if (editable || messageRowId > 0L) {
				if (!readOnly) {
					if (messageRowId > 0L) {
						if (MessageHelper.isOwnerUser(this, taskItem.shareOwner)) {
							headerBar.addMenuItem(4, R.string.menu_syncmobile, R.drawable.ic_save32);
						}
					} else {
						headerBar.addMenuItem(4, R.string.save, R.drawable.ic_save32);
					}
				}
				headerBar.addMenuItem(5, R.string.cancel, R.drawable.ic_cancel32);
				return;
			}
			if (MessageHelper.isAllowedSender(this, taskItem.shareOwner, taskItem.shareMode, taskItem.shareReadWrite)) {
				headerBar.addMenuItem(11, R.string.send_to_friend, R.drawable.share2users);
			}
			if (MessageHelper.isOwnerBuddy(this, taskItem.shareOwner, taskItem.shareMode)) {
				headerBar.addMenuItem(13, R.string.resend_item, R.drawable.update_share);
			}
			headerBar.addMenuItem(6, R.string.menu_edit, R.drawable.ic_edit32);
			headerBar.addMenuItem(5, R.string.cancel, R.drawable.ic_cancel32);
			if (!hideDelete && messageRowId <= 0L) {
				headerBar.addMenuItem(9, R.string.menu_delete, R.drawable.ic_delete32);
			}
		} catch (Exception ex) {
			Logger.log("BuildActionMenu Error:" + ex.getMessage());
		}
	}

	/**
	 * Creates the header bar from the display size. Viewing an existing local task gets an edit
	 * button; creating a task or viewing an imported one gets save (or sync) and cancel instead.
	 * Attachment buttons are added only for local tasks (messageRowId negative).
	 */
	private void setupHeader() {
		headerBar = new ActionBar();
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		headerLayout.addView(headerBar.create(this, R.drawable.task,
				getString(R.string.task_name), defaultDisplay.getWidth(),
				defaultDisplay.getHeight(), true));
		headerBar.setMenuListener(new TaskRefreshCallback(this));
		headerBar.setTitleListener(new ValueChangeListener(this));
		try {
			headerBar.getBackButton().setOnClickListener(new HeaderBackClickListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}
		if (actionMode != 0 && messageRowId <= 0L) {
			try {
				editButton = headerBar.addButton(R.drawable.ic_edit32, R.string.menu_edit);
				editButton.setOnClickListener(new TaskdetailEditClickListener(this));
			} catch (Exception ex) {
				Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
			}
		} else {
			if (!readOnly) {
				try {
					(messageRowId > 0L ? headerBar.addButton(R.drawable.ic_save32, R.string.menu_syncmobile)
							: headerBar.addButton(R.drawable.ic_save32, R.string.save))
					.setOnClickListener(new TaskDetailSaveClickListener(this));
				} catch (Exception ex) {
					Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
				}
			}
			try {
				headerBar.addButton(R.drawable.ic_cancel32, R.string.cancel)
				.setOnClickListener(new TaskCancelClickListener(this));
			} catch (Exception ex) {
				Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
			}
		}
		if (messageRowId < 0L) {
			addAttachmentButtons();
		}
	}

	private void addAttachmentButtons() {
		try {
			headerBar.addButton(R.drawable.ic_attachment, -1).setOnClickListener(new ViewHelperClickListener(this));
			headerBar.addButton(R.drawable.ic_mic32, -1).setOnClickListener(new TaskAttachSourceClickListener(this));
		} catch (Exception ex) {
			Logger.log("AddAttButtonsError:" + ex.getMessage());
		}
	}

	/**
	 * Replaces the header buttons with save, cancel and the attachment buttons when switching into
	 * edit mode. It does nothing before setupHeader has created the bar.
	 */
	private void showEditHeader() {
		if (headerBar == null) {
			return;
		}
		headerBar.clearButtons();
		try {
			headerBar.addButton(R.drawable.ic_save32, R.string.save)
			.setOnClickListener(new TaskSaveClickListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
		}
		try {
			headerBar.addButton(R.drawable.ic_cancel32, R.string.cancel)
			.setOnClickListener(new TaskdetailCancelClickListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
		}
		addAttachmentButtons();
	}

	/**
	 * Builds the task from the message's XML content. Local ids, the folder and the share info are
	 * cleared, but the message's guid is kept so a later save can find an existing copy. Unless
	 * the message status is 2, the task is marked as shared by the user's own account in mode 2
	 * with the message's rights. The flags are reset after loadTaskFields, because loading calls
	 * setImportance.
	 */
	protected void openImportedTask(long msgRowId) {
		try {
			rowId = -1L;
			importedMessage = new MessageEntity();
			database.loadMessage(msgRowId, importedMessage);
			taskItem = new TaskItem();
			taskItem.loadXml(importedMessage.content);
			taskItem.clearShareInfo();
			taskItem.entryId = null;
			taskItem.primaryFolder = -1L;
			taskItem.guid = importedMessage.itemGuid;
			if (importedMessage.status != 2) {
				taskItem.shareOwner = ChatSettings.getInstance(this).getAccountName();
				taskItem.shareMode = 2;
				taskItem.shareReadWrite = importedMessage.readWrite;
				taskItem.shareWith = importedMessage.getShareWith();
			}
			attachmentManager.v2vLoadToBuffer(database, importedMessage);
			if (attachmentManager.attachedFiles.size() > 0) {
				// Refreshing the attachment strip is delayed by 300 ms, giving the new layout time
				// before the list is redrawn.
				attachmentList.postDelayed(new TaskdetailReloadRunnable(this), 300L);
			}
			Logger.log("OpenImportTaskPage messageRowID:" + msgRowId);
			taskItem.dumpToLog();
			setEditMode(false);
			loadTaskFields();
			isModified = false;
			isTaskModified = false;
			switchView(2);
		} catch (Exception ex) {
			showError("OpenImportTaskPage Error ", ex.getMessage());
		}
	}

	/**
	 * Reverses onSaveInstanceState. Tags are restored first and the displayed text is rebuilt from
	 * them, and the twelve-digit tvReminder value is split back into a date tag and a time tag.
	 * The modified flags are read after setImportance, which would otherwise leave them set. The
	 * page is switched only when the saved page differs from the current one.
	 */
	protected void restoreState(Bundle bundle) {
		try {
			Logger.log("RestoreEditTaskPage");
			try {
				editable = bundle.getBoolean("isEditable");
			} catch (Exception ex) {
				editable = true;
			}
			try {
				copying = bundle.getBoolean("isCopy");
			} catch (Exception ex) {
				copying = false;
			}
			try {
				moving = bundle.getBoolean("isMove");
			} catch (Exception ex) {
				moving = false;
			}
			statusText.setTag(bundle.getString("tvStatus"));
			importanceIcon.setTag(bundle.getString("ivImportance"));
			sensitivity = bundle.getString("strSensitivity");
			dueDateText.setTag(bundle.getString("tvDueDate"));
			startDateText.setTag(bundle.getString("tvStartDate"));
			completedDateText.setTag(bundle.getString("tvCompletedDate"));
			reminderText.setTag(bundle.getString("tvReminder"));
			try {
				String listId = bundle.getString("tvList");
				if (!AppUtils.isNullOrEmpty(listId)) {
					taskItem.listRowId = Long.parseLong(listId);
					listText.setText(database.getListName(taskItem.listRowId));
				}
			} catch (Exception ex) {
				Logger.log("Restore List Name Error:" + ex.getMessage());
			}
			try {
				taskItem.itemIcon = bundle.getString("icon");
				refreshIcon();
			} catch (Exception ex) {
			}
			try {
				titleEdit.setText(bundle.getString("taskTitle"));
			} catch (Exception ex) {
			}
			String importance = (String) importanceIcon.getTag();
			setImportance(importance == null || importance.compareTo("") == 0 ? "olImportanceNormal" : importance);
			String status = (String) statusText.getTag();
			if (status != null && status.compareTo("") != 0 && status.compareTo("olTaskNotStarted") != 0) {
				if (status.compareTo("olTaskInProgress") == 0) {
					statusText.setText(R.string.task_status_in_progress);
					completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
				} else if (status.compareTo("olTaskComplete") == 0) {
					statusText.setText(R.string.task_status_completed);
					completeIcon.setBackgroundResource(R.drawable.tickcompleted1);
				} else if (status.compareTo("olTaskWaiting") == 0) {
					statusText.setText(R.string.task_status_waiting);
					completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
				} else if (status.compareTo("olTaskDeferred") == 0) {
					statusText.setText(R.string.task_status_deferred);
					completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
				} else {
					statusText.setTag("olTaskNotStarted");
					statusText.setText(R.string.task_status_not_started);
				}
			} else {
				statusText.setTag("olTaskNotStarted");
				statusText.setText(R.string.task_status_not_started);
				completeIcon.setBackgroundResource(R.drawable.ticknotstarted);
			}
			showDate(dueDateText, dueDateIcon, (String) dueDateText.getTag());
			showDate(startDateText, startDateIcon, (String) startDateText.getTag());
			showDate(completedDateText, completedDateIcon, (String) completedDateText.getTag());
			// The stored reminder is date and time joined as yyyyMMddHHmm
			String reminder = (String) reminderText.getTag();
			// A saved reminder that is empty or equal to the fixed value also excluded in
			// loadTaskFields shows the "set reminder" text with empty tags.
			if (reminder != null && reminder.compareTo("") != 0 && reminder.compareTo("450101010000") != 0) {
				try {
					Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(reminder);
					SimpleDateFormat sReminderdf = new SimpleDateFormat(AppUtils.dateFormat);
					reminderText.setText(sReminderdf.format(date));
					SimpleDateFormat sReminderTimedf = new SimpleDateFormat(AppUtils.timeFormat);
					reminderTimeText.setText(sReminderTimedf.format(date));
					reminderText.setTag(reminder.substring(0, 8));
					reminderTimeText.setTag(reminder.substring(8, 12));
				} catch (Exception ex) {
					reminderText.setText(R.string.task_set_reminder);
					reminderTimeText.setText("--:-- AM");
					reminderText.setTag("");
					reminderTimeText.setTag("");
				}
			} else {
				reminderText.setText(R.string.task_set_reminder);
				reminderTimeText.setText("--:-- AM");
				reminderText.setTag("");
				reminderTimeText.setTag("");
			}
			setReminderIcon(bundle.getString("getReminderSet"));
			categories = bundle.getString("strCategories");
			showCategories(categories, "");
			if (editable) {
				setEditMode(true);
			}
			isModified = bundle.getBoolean("isModified");
			isTaskModified = bundle.getBoolean("isTaskModified");
			if (bundle.getInt("mCurrentActivity") != currentView) {
				Logger.log("RestoreEditTaskPage SwitchView");
				switchView(Integer.valueOf(bundle.getInt("mCurrentActivity")));
			}
		} catch (Exception ex) {
			showError("Error ", ex.getMessage());
		}
	}

	protected void showError(String mTitle, String mMessage) {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setMessage(mMessage)
		.setTitle(mTitle)
		.setCancelable(true)
		.setNeutralButton(android.R.string.cancel, new DiscardDialogListener(this)).show();

	}

	/**
	 * After a start-date change, the due date is snapped to the new start when the previous start
	 * and current due were both empty, or when there was no previous start and the current due is
	 * earlier than the new start. Otherwise it is moved by the distance the start moved. The
	 * reminder then follows the due date's move. For example, start moving from day 10 to day 12
	 * with due on day 15 moves due to day 17.
	 */
	void adjustDates(String strPrestartDate, String strPrevDueDate,
			String strPrevReminder) {

		String strCurrentDue = (String) dueDateText
				.getTag();

		try {
			if ((AppUtils.isEmptyDate(strCurrentDue) && AppUtils
					.isEmptyDate(strPrestartDate))
					|| (AppUtils.isEmptyDate(strPrestartDate)
							&& !AppUtils.isEmptyDate(strCurrentDue) && strCurrentDue
							.compareTo((String) startDateText.getTag()) < 0)) {
				Logger.log("Adjust Duedate");
				dueDateText.setTag(startDateText.getTag());
				dueDateText.setText(startDateText.getText());
				dueDateIcon
				.setBackgroundResource(R.drawable.tickcompleted1);
			} else {
				adjustDueDate(strPrestartDate, strPrevDueDate);
			}

		} catch (Exception ex) {
			Logger.log("Adjust Duedate Error:" + ex.getMessage());
		}

		adjustReminderDate(strPrevDueDate, strPrevReminder);

	}

	/**
	 * completeCheckBox is updated only when fillReadOnlyView has created it.
	 */
	void setCompleted(boolean completed) {

		// Unlike toggleCompleteStatus, this neither stamps nor clears the completed date and does
		// not touch readonlyStatusText.
		if (completed) {
			statusText.setText(R.string.task_status_completed);
			statusText.setTag("olTaskComplete");
			if (completeCheckBox != null) completeCheckBox.setChecked(true);
		} else {
			statusText.setText(R.string.task_status_not_started);
			statusText.setTag("olTaskNotStarted");
			if (completeCheckBox != null) completeCheckBox.setChecked(false);
		}

		refreshCompleteIcon();
		isModified = true;
		isTaskModified = true;

	}

	/**
	 * A task is private only when its sensitivity is exactly olPrivate; null or empty counts as
	 * not private.
	 */
	boolean isPrivate() {

		boolean isPrivate = false;
		try {
			if (AppUtils.isNullOrEmpty(sensitivity))
				return false;

			if (sensitivity.compareTo("olPrivate") == 0) {
				isPrivate = true;
			}

		} catch (Exception ex) {
		}

		return isPrivate;

	}

	void showItemMessages() {
		MessageHelper.openEditComment(this, 3, taskItem.rowId);
	}

	/**
	 * Loads the row into the database's current task and then into a new taskItem. The attached
	 * and deleted file lists are put into the attachment buffer. The screen starts in edit mode
	 * when exitOnEdit is set. Copies and moves are forced into edit mode and marked modified, so
	 * the back key saves them, as a new row for a copy or by updating the row for a move.
	 */
	protected void openEditTaskPage(long mRowId) {

		try {

			this.rowId = mRowId;

			database.loadTask("tasks", mRowId);
			taskItem = new TaskItem();
			this.database.loadTaskItem(taskItem, true);

			attachmentManager.attachedFilesToBuffer(mRowId, 3,
					taskItem.attachFiles, false);
			attachmentManager.attachedFilesToBuffer(mRowId, 3,
					taskItem.deleteFiles);

			if (exitOnEdit) {
				setEditMode(true);
			} else {
				setEditMode(false);
			}

			loadTaskFields();

			taskItem.dumpToLog();
			isModified = false;
			isTaskModified = false;

			switchView(1);

			if (copying || moving) {
				setEditMode(true);
				isModified = true;
				isTaskModified = true;
			}

			if (attachmentManager.attachedFiles.size() > 0) {
				attachmentList.postDelayed(new TaskdetailRefreshRunnable(this), 300L);
			}

		} catch (Exception ex) {
			showError("OpenEditTaskPage Error ", ex.getMessage());
		}

	}

	/**
	 * Opens the full note editor with request 16; the result updates taskItem.body when the editor
	 * reports a change.
	 */
	void openNoteEditor() {

		try {

			Intent editIntent = new Intent(this, EditNote.class);

			editIntent.putExtra("note", taskItem.body);
			editIntent.putExtra("edit_rowid", rowId);
			editIntent.putExtra("edit_type", 3); // Task

			startActivityForResult(editIntent, 16);

		} catch (Exception ex) {

		}

	}

	/**
	 * Slides the attachment strip into view with the grow-from-bottom animation, only when it
	 * exists and is not already visible.
	 */
	public void showAttachmentListView() {

		if (attachmentList == null)
			return;
		if (attachmentList.getVisibility() == View.VISIBLE)
			return;

		Logger.log("ShowContextMenu");

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.grow_from_bottom);
		animation.reset();
		attachmentList.clearAnimation();
		attachmentList.startAnimation(animation);
		attachmentList.setVisibility(View.VISIBLE);

	}

	/**
	 * The fixed tag written here is the same one toggleCompleteStatus and switchView(0) use for an
	 * empty date.
	 */
	void clearStartDate() {

		try {

			startDateText.setTag("45001231");
			startDateText.setText(R.string.opt_none);
			startDateIcon
			.setBackgroundResource(R.drawable.ticknotstarted);
			isModified = true;
			isTaskModified = true;

		} catch (Exception ex) {

		}

	}

	void clearDueDate() {

		try {

			dueDateText.setTag("45001231");
			dueDateText.setText(R.string.opt_none);
			dueDateIcon
			.setBackgroundResource(R.drawable.ticknotstarted);
			isModified = true;
			isTaskModified = true;

		} catch (Exception ex) {

		}

	}

	void updateRecurrenceText() {

		Logger.log("UpdateRecurrenceUI");

		try {

			if (isRecurring()) {
				recurrenceText.setText(taskItem.getRecurrenceDesc(this));
			} else {
				recurrenceText.setText(R.string.opt_none);
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Fills every edit widget from taskItem and then builds the read-only view: through
	 * TaskDisplayHelper on tablets, through fillReadOnlyView on phones. Tags are set before the
	 * display text, because the display is derived from them. Copies lose recurrence, entry id,
	 * store id and share info; moves keep their share info. Categories are shown last, so that the
	 * read-only category layout built by fillReadOnlyView exists when showCategories fills it.
	 */
	protected void loadTaskFields() {

		try {

			recurring = isRecurring();

			boolean hasLinks;
			// Link state comes from the database's current task, loaded by openEditTaskPage. With
			// no links, the SMS icon keeps its state while the email and link icons are disabled.
			if (!LinkUtils.hasLink(database.getLinks())) {
				LinkUtils.enableEmail(false, linkIcon);
				LinkUtils.enableLinks(false, linkIcon2);
				emailEnabled = false;
				smsEnabled = false;
				hasLinks = false;
			}
			else
			{
				LinkUtils.enableEmail(true, linkIcon);
				LinkUtils.enableLinks(true, linkIcon2);
				LinkUtils.enableSms(true, smsIcon);
				emailEnabled = true;
				smsEnabled = true;
				hasLinks = true;
			}

			String listName = database.getListName(taskItem.listRowId);
			listText.setText(listName);
			listText.setTag(Long.valueOf(taskItem.listRowId));

			if (copying || moving) {

				if (copying) {
					taskItem.clearShareInfo();
				}

				taskItem.clearRecurrence();
				recurring = false;
				taskItem.entryId = null;
				taskItem.storeId = null;
			}

			if (AppUtils.isNullOrEmpty(copyStartTime)) {
				if (!copying && !moving) {
					titleEdit
					.setText(nullToEmpty(taskItem.subject));
				} else {
					titleEdit
					.setText(getString(R.string.copy)
							+ ": "
							+ nullToEmpty(taskItem.subject));
				}
			} else {
				titleEdit.setText(nullToEmpty(taskItem.subject));
			}
			try {
				// Moving the cursor to position 1 and back leaves it at the start of the title. An
				// empty title throws on position 1 and is skipped.
				titleEdit.setSelection(1);
				titleEdit.extendSelection(0);
				titleEdit.setSelection(0);
			} catch (Exception ex) {

			}

			sensitivity = nullToEmpty(taskItem.sensitivity);

			if (isPrivate()) {
				lockIcon.setImageResource(R.drawable.lock);
			} else {
				lockIcon.setImageResource(R.drawable.lock_gray);
			}

			if (AppUtils.isNullOrEmpty(taskItem.body)) {
				bodyText.setText(R.string.opt_none);
			} else {
				bodyText.setText(taskItem.body);
			}

			statusText.setTag(nullToEmpty(taskItem.status));
			importanceIcon.setTag(nullToEmpty(taskItem.importance));
			dueDateText.setTag(nullToEmpty(taskItem.getDueDate()));
			startDateText.setTag(nullToEmpty(taskItem.getStartDate()));
			completedDateText.setTag(nullToEmpty(taskItem.getDateCompleted()));

			try {
				String szFolder = "";

				if (taskItem.primaryFolder > 0L) {
					szFolder = database.getFieldString(
							taskItem.primaryFolder, "tasks");
				}

				if (AppUtils.isNullOrEmpty(szFolder)) {
					folderText.setVisibility(View.GONE);
				} else {
					folderText.setTag(Long.valueOf(taskItem.primaryFolder));
					folderText.setText(szFolder);
					folderText.setVisibility(View.VISIBLE);
				}

			} catch (Exception ex) {
				folderText.setVisibility(View.GONE);
			}

			updateRecurrenceText();

			String strDueDate = nullToEmpty(taskItem.getDueDate());
			String strStartDate = nullToEmpty(taskItem.getStartDate());
			String strCompletedDate = nullToEmpty(taskItem.getDateCompleted());

			// Copied or moved items are shifted to the new start time
			String dueDate;
			// Copied or moved tasks have their due date moved by AppUtils.shiftDate relative to
			// copyStartTime; other tasks keep it as stored.
			if (!moving && !copying) {
				dueDate = strDueDate;
			} else {
				dueDate = AppUtils.shiftDate(strDueDate, copyStartTime, strDueDate, false);
			}
			dueDateText.setTag(dueDate);

			String reminder = nullToEmpty(taskItem.reminderTime);
			// The reminder is shifted from the old due date as well, so it keeps its place
			// relative to the moved due date. Empty reminders and the one fixed value also
			// excluded in restoreState are left as they are.
			if ((moving || copying) && reminder != null && reminder.compareTo("") != 0
					&& reminder.compareTo("450101010000") != 0) {
				reminder = AppUtils.shiftDate(strDueDate, copyStartTime, reminder, true);
			}
			reminderText.setTag(reminder);

			String importance = (String) importanceIcon.getTag();
			if (importance == null || importance.compareTo("") == 0) {
				importance = "olImportanceNormal";
			}
			setImportance(importance);

			String status = (String) statusText.getTag();

			// An unknown non-empty status is reset to not started. The complete tick is set only
			// for olTaskComplete.
			if (status != null && status.compareTo("") != 0 && status.compareTo("olTaskNotStarted") != 0) {
				if (status.compareTo("olTaskInProgress") == 0) {
					statusText
					.setText(R.string.task_status_in_progress);
					completeIcon
					.setBackgroundResource(R.drawable.ticknotstarted);
				} else if (status.compareTo("olTaskComplete") == 0) {
					statusText
					.setText(R.string.task_status_completed);
					completeIcon
					.setBackgroundResource(R.drawable.tickcompleted1);
				} else if (status.compareTo("olTaskWaiting") == 0) {
					statusText
					.setText(R.string.task_status_waiting);
					completeIcon
					.setBackgroundResource(R.drawable.ticknotstarted);
				} else if (status.compareTo("olTaskDeferred") == 0)
				{
					statusText
					.setText(R.string.task_status_deferred);
					completeIcon
					.setBackgroundResource(R.drawable.ticknotstarted);
				} else {
					statusText.setTag("olTaskNotStarted");
					statusText
					.setText(R.string.task_status_not_started);
				}
			} else {
				statusText.setTag("olTaskNotStarted");
				statusText.setText(R.string.task_status_not_started);
				completeIcon
				.setBackgroundResource(R.drawable.ticknotstarted);
			}

			hideRecurringIfCompleted();

			showDate(dueDateText, dueDateIcon, dueDate);
			showDate(startDateText, startDateIcon, strStartDate);
			showDate(completedDateText, completedDateIcon,
					strCompletedDate);

			refreshIcon();

			// The stored reminder is yyyyMMddHHmm; it is formatted for display and split into an
			// eight-digit date tag and a four-digit time tag. A value that fails to parse is shown
			// as not set.
			if (AppUtils.isEmptyDate(reminder)) {
				reminderText
				.setText(R.string.task_set_reminder);
				reminderTimeText.setText("--:-- AM");
				reminderText.setTag("");
				reminderTimeText.setTag("");
			} else {

				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmm");
					Date reminderDate = formatter.parse(reminder);

					SimpleDateFormat sReminderdf = new SimpleDateFormat(
							AppUtils.dateFormat);
					reminderText.setText(sReminderdf
							.format(reminderDate));

					SimpleDateFormat sReminderTimedf = new SimpleDateFormat(
							AppUtils.timeFormat);
					reminderTimeText.setText(sReminderTimedf
							.format(reminderDate));

					reminderText.setTag(reminder.substring(0, 8));
					reminderTimeText.setTag(reminder.substring(8, 12));

				} catch (Exception ex) {
					reminderText
					.setText(R.string.task_set_reminder);
					reminderTimeText.setText("--:-- AM");
					reminderText.setTag("");
					reminderTimeText.setTag("");
				}

			}

			if (AppUtils.isTablet(this)) {
				Logger.log("LoadItemsformEntity 0");
				descriptionText = TaskDisplayHelper.buildTaskDetailView(database, taskItem, this, null, readonlyLayout, searchKey, hasLinks);

				Logger.log("LoadItemsformEntity 0.1");
				try {
					// The tablet layout marks its status row with tags, so toggleCompleteStatus
					// can update the read-only status text there as well.
					readonlyStatusText = (TextView) ((LinearLayout) readonlyLayout.findViewWithTag("LL_STATUS")).findViewWithTag("TX_STATUS");
				} catch (Exception ex) {

				}

				if (messageRowId <= 0L)
				{
					try {
						LinearLayout hLayout = (LinearLayout) readonlyLayout.findViewWithTag("HEADER");
						new CheckBox(this);
						CheckBox completeBox = new CheckBox(this);
						if (AppUtils.isLightTheme()) {
							completeBox.setBackgroundColor(Color.WHITE);
						}

						// On tablets the complete checkbox is added to the header that
						// TaskDisplayHelper built, and the comments and friends layouts are found
						// by tag before being filled.
						if (taskItem.status.compareTo("olTaskComplete") == 0) {
							completeBox.setChecked(true);
						} else {
							completeBox.setChecked(false);
						}

						completeBox
						.setOnClickListener(new TaskdetailCompleteBoxClickListener(this));

						hLayout.addView(completeBox);

						commentsLayout = (LinearLayout) readonlyLayout.findViewWithTag("ll_comments");
						updateCommentCount();
						friendsLayout = (LinearLayout) readonlyLayout.findViewWithTag("ll_friends");
						refreshFriends(false);

					} catch (Exception ex) {
					}
				}

			} else {
				fillReadOnlyView(hasLinks);
			}

			// The reminder icon follows the flag loaded with the task, whatever reminder text was
			// shown above.
			setReminderIcon(taskItem.reminderSet);

			Logger.log("LoadItemsformEntity 1");
			categories = taskItem.categories;

			showCategories(categories, "");
			Logger.log("LoadItemsformEntity 2");

		} catch (Exception ex) {
			Logger.log("LoadItemsformEntity Error: " + ex.getMessage());
		}

	}

	/**
	 * Dispatches results by request code. Each block checks its own code independently rather than
	 * as one chain, so a request that matched an earlier block is still checked against the later
	 * ones. Any exception outside the inner try blocks abandons the remaining checks for that
	 * call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		super.onActivityResult(requestCode, resultCode, resultIntent);

		Bundle res = null;

		try {
			Logger.log("onActivityResult requestCode:" + requestCode);
			Logger.log("onActivityResult resultCode:" + resultCode);

			// A non-OK result for request 109 finishes with result code 3, but processing of this
			// result continues afterwards.
			if (requestCode == 109 && resultCode != RESULT_OK) {
				setResult(3, new Intent());
				finish();
			}

			if (requestCode == 204 && resultCode == RESULT_OK) {
				res = resultIntent.getExtras();
				String strDate = res.getString("DATE"); // yyyyMMdd
				if (strDate != null) {
					updateStartDate(AppUtils.toCalendar(strDate));
				}

			}

			try {
				// Attachment request codes return a file path that is added as a regular
				// attachment. Request 506 also refreshes the captured image.
				if (AttachmentUtils.isAttachmentRequestCode(requestCode)) {
					String attachedFile = AttachmentUtils.getReturnFile(this, requestCode, resultCode,
							resultIntent);
					if (!AppUtils.isNullOrEmpty(attachedFile)) {

						addAttachment(attachedFile, false);

						if (requestCode == 506) {
							AttachmentUtils.refreshCapturedImage(this);
						}
					}

				}
			}
			catch (Exception ex) {
				Logger.log("Error:" + ex.getMessage());
			}

			if (requestCode == 203 && resultCode == RESULT_OK) {
				try {
					res = resultIntent.getExtras();
					setReminderTime(res.getInt("HOUR"), res.getInt("MINUTE"));
				} catch (Exception ex) {

				}
			}

			// From the icon picker, RESULT_OK with a FILE sets the icon, and result code 5 clears
			// it to the placeholder.
			if (requestCode == 215) {

				if (resultCode == RESULT_OK) {
					res = resultIntent.getExtras();
					String strFile = res.getString("FILE");
					if (!AppUtils.isNullOrEmpty(strFile)) {
						taskItem.itemIcon = strFile;
						refreshIcon();
						isModified = true;
						isTaskModified = true;
					}
				}

				if (resultCode == 5) {
					taskItem.itemIcon = "";
					refreshIcon();
					isModified = true;
					isTaskModified = true;
				}

			}

			if (requestCode == 16
					&& resultCode == RESULT_OK) {

				Bundle noteBundle = resultIntent.getExtras();
				boolean noteChanged = false;

				try {
					// The editor reports changes as the string "True"; a missing value throws and
					// counts as unchanged.
					noteChanged = noteBundle.getString("isModified")
							.compareTo("True") == 0;
				} catch (Exception ex) {
					Logger.log("EDIT NOTE RESULT Error:" + ex.getMessage());
					noteChanged = false;
				}

				Logger.log("noteModified:" + noteChanged);

				if (noteChanged) {
					isModified = true;
					isTaskModified = true;
					taskItem.body = noteBundle.getString("note");
					if (AppUtils.isNullOrEmpty(taskItem.body)) {
						bodyText.setText(R.string.opt_none);
					} else {
						bodyText.setText(taskItem.body);
					}
				}

			}

			if (requestCode == 200 && resultCode == RESULT_OK) {
				res = resultIntent.getExtras();
				String strDate = res.getString("DATE"); // yyyyMMdd

				if (strDate != null) {
					updateDueDate(AppUtils.toCalendar(strDate));
				}
			}

			if (requestCode == 205 && resultCode == RESULT_OK) {
				res = resultIntent.getExtras();
				String strDate = res.getString("DATE"); // yyyyMMdd

				if (strDate != null) {
					updateCompletedDate(AppUtils.toCalendar(strDate));
				}
			}

			if (requestCode == 201 && resultCode == RESULT_OK) {
				Logger.log("Reminder 1");
				res = resultIntent.getExtras();

				String strDate = res.getString("DATE");

				Logger.log("Reminder strDate:" + strDate);

				if (strDate != null) {
					updateReminderDate(AppUtils.toCalendar(strDate));
				}
				Logger.log("Reminder 2");
			}

			// The categorize activity returns names and matching colors, so showCategories uses
			// the given colors instead of looking them up.
			if (requestCode == 5 && resultCode == RESULT_OK) {
				res = resultIntent.getExtras();
				categories = res.getString("FILTER");
				String strColor = res.getString("OLCOLOR");
				isModified = true;
				isTaskModified = true;
				showCategories(categories, strColor);
			}

			if (requestCode == 6) {

				if (resultCode == RESULT_OK) {

					Bundle bundle = resultIntent.getExtras();
					String strXML = bundle.getString("PATTERN");

					TaskItem ee = new TaskItem();

					Logger.log("strXML:" + strXML);

					ee.loadRecurrence(strXML);

					ee.isRecurring = "True";

					Logger.log("Org Task:");
					taskItem.dumpToLog();
					Logger.log("eeTmp Task:");
					ee.dumpToLog();

					// A returned pattern is applied only when it differs from the current one.
					// With no start date, the pattern's start becomes the due date. Otherwise it
					// becomes the start date and the due date and reminder are moved with it.
					// recurring is set to true even when the pattern was unchanged.
					if (!taskItem.isSameRecurring(ee)) {
						Logger.log("Different Recurring Pattern");
						taskItem.loadRecurrence(strXML);
						taskItem.isRecurring = "True";

						isModified = true;
						isTaskModified = true;

						updateRecurrenceText();

						taskItem.dumpToLog();

						if (AppUtils.isEmptyDate((String) startDateText.getTag())) {
							Logger.log("tvStartDate is null");
							applyDueDate(taskItem.patternStartDate);
						} else {
							Logger.log("tvStartDate is not null");

							String strReminder = (String) reminderText
									.getTag();
							String strDueDate = (String) dueDateText
									.getTag();
							String strStartDate = (String) startDateText
									.getTag();

							showDate(startDateText, startDateIcon,
									taskItem.patternStartDate);

							adjustDueDate(strStartDate, strDueDate);
							adjustReminderDate(strDueDate, strReminder);
						}

						isModified = true;
						isTaskModified = true;

					}

					recurring = true;

				}

				if (resultCode == 5) {

					clearRecurrence();
					isModified = true;
					isTaskModified = true;
					recurring = false;
				}

			}

			// After any link activity, links are read back from the database for this row, the
			// email, link and SMS icons are updated, and the links section is rebuilt.
			// linksChanged then makes switchView(3) report a change.
			if (LinkUtils.isLinkRequest(requestCode)
					&& (resultCode == RESULT_OK || resultCode == 2)) {

				Logger.log("onActivityResult load link from mRowId:" + rowId);

				database.loadTask("tasks", rowId);
				String newLinks = database.getLinks();

				this.newLink = newLinks;

				Logger.log("onActivityResult links:" + newLinks);

				LinkUtils.enableEmail(LinkUtils.hasLink(newLinks), linkIcon);
				LinkUtils.enableLinks(LinkUtils.hasLink(newLinks), linkIcon2);
				LinkUtils.enableSms(LinkUtils.hasLink(newLinks), smsIcon);

				if (AppUtils.isNullOrEmpty(newLinks)) {
					emailEnabled = false;
					smsEnabled = false;
				} else {
					emailEnabled = true;
					smsEnabled = true;
				}

				Logger.log("onActivityResult getLinksLayout 0");

				if (AppUtils.isTablet(this)) {
					TaskDisplayHelper.buildTaskDetailView(database, taskItem, this, null, readonlyLayout, searchKey, !AppUtils.isNullOrEmpty(newLinks));
					commentsLayout = (LinearLayout) readonlyLayout.findViewWithTag("ll_comments");
					updateCommentCount();
					friendsLayout = (LinearLayout) readonlyLayout.findViewWithTag("ll_friends");
					refreshFriends(false);
				} else {
					if (linksLayout != null) {

						try {
							Logger.log("onActivityResult getLinksLayout 1");

							LinkUtils.getLinksLayout(this, database, rowId, 1, linksLayout);

							String linkTimestamp = (LinkUtils.defaultLinkState == 0 ? getString(R.string.title_duedate) : "");
							String strTempLinks = (LinkUtils.defaultLinkState == 13 ? getString(R.string.title_start) : linkTimestamp)
									+ " ( " + linksLayout.getChildCount() + " )";

							AppUtils.updateSectionHeader(this, getString(R.string.links), -1, strTempLinks, true, linksHeader);

							if (linksLayout.getChildCount() > 0) {
								linksHeader.setVisibility(View.VISIBLE);
								linksLayout.setVisibility(View.VISIBLE);
							} else {
								linksHeader.setVisibility(View.GONE);
								linksLayout.setVisibility(View.GONE);
							}
						} catch (Exception ex) {

						}

					}
				}

				linksChanged = true;

			}

			// The picked group's row id and item type start either contact selection or contact
			// editing, depending on groupTarget, with descriptionText as the message text.
			if (requestCode == 30
					&& resultCode == RESULT_OK) {

				Bundle bundle = resultIntent.getExtras();
				long rID = bundle.getLong("ROWID");
				int itemType = bundle.getInt("ITEM_TYPE");

				Logger.log("ACTIVITY_SELECT_GROUP: rID:" + rID);
				Logger.log("ACTIVITY_SELECT_GROUP: itemType" + itemType);

				if (groupTarget == 1) {
					LinkUtils.startLinkContactsSelect(this, 12, rID,
							itemType, descriptionText);
				}

				if (groupTarget == 2) {
					LinkUtils.startLinkContactsEdit(this, 11, rID,
							itemType, descriptionText);
				}

			}

			// The chosen contacts' mobile numbers receive the task summary built in
			// descriptionText.
			if (requestCode == 15
					&& resultCode == RESULT_OK) {

				Bundle b = resultIntent.getExtras();
				String rowIds = b.getString("ROWIDS");

				AppUtils.sendSms(this, database.getMobileNumbers(rowIds), descriptionText);

			}
		} catch (Exception ex) {
			Logger.log("onActivityResult Error:" + ex.getMessage());
		}
	}

	/**
	 * Item 7 copies the text captured when the context menu was opened; an empty capture copies
	 * nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 7:
			if (!AppUtils.isNullOrEmpty(copiedText)) {
				AppUtils.copyToClipboard(this, copiedText);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * The theme and the no-title feature are applied before super.onCreate, as window features
	 * must be. The database is opened before setupViews, which reads settings through it, and the
	 * extras are parsed before setupViews, which depends on the mode flags. Then the screen opens
	 * as an imported, new or existing task, and the broadcast receivers are registered last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Older versions are held in portrait.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		Logger.log("Taskdetail onCreate");

		setContentView(R.layout.tasks_detail);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);

		database = new ContactDatabase(this);
		database.open();

		AppUtils.initSettings(this, database);

		AppUtils.refreshRequired = false;

		boolean isResumed = false;
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {

			try {
				messageRowId = extras.getLong("msg_rowid", -1L);
				readOnly = extras.getBoolean("readonly", false);
			} catch (Exception ex) {
				messageRowId = -1L;
			}

			try {
				hideDelete = extras.getBoolean("HideDelete");
			} catch (Exception ex) {
				hideDelete = false;
			}
			Logger.log("HideDelete:" + hideDelete);

			try {
				exitOnEdit = extras.getBoolean("EXIT_ON_EDIT");
			} catch (Exception ex) {
				exitOnEdit = false;
			}

			try {
				deleteInActivity = extras.getBoolean("DELETE_IN_ACTIVITY");
				Logger.log("onCreate bDeleteInActivity 1:" + deleteInActivity);
			} catch (Exception ex) {
				deleteInActivity = false;
			}
			Logger.log("onCreate bDeleteInActivity 2:" + deleteInActivity);

			try {
				searchKey = extras.getString("SEARCH");
			} catch (Exception ex) {
				Logger.log("Cannot get searchKey" + ex.getMessage());
				searchKey = "";
			}

			try {
				linkParentId = extras.getLong("LINK_PARENT_ID", -1L);
			} catch (Exception ex) {
				linkParentId = -1L;
			}

			try {
				linkParentType = extras.getInt("LINK_PARENT_TYPE", -1);
			} catch (Exception ex) {
				linkParentType = -1;
			}

			try {

				// A missing ACTION means create. CREATE gives 0, EDIT 1, COPY sets copying with 1,
				// and MOVE sets moving with 1. Any other string leaves actionMode at its default
				// of -1.
				String strAction = extras.getString("ACTION");

				if (strAction == null) {
					actionMode = 0;
				} else {

					if (strAction.compareTo("CREATE") == 0) {
						actionMode = 0;
					}

					strAction = extras.getString("ACTION");
					if (strAction.compareTo("EDIT") == 0) {
						actionMode = 1;
					}

					if (strAction.compareTo("COPY") == 0) {
						copying = true;
						actionMode = 1;
					}

					if (strAction.compareTo("MOVE") == 0) {
						copying = false;
						moving = true;
						actionMode = 1;
					}

				}

			} catch (Exception ex) {
				Logger.log("Cannot get ACTION:" + ex.getMessage());
			}

			// Text shared from another app
			try {

				// Shared text is read only in create mode and only for text/plain. A missing type
				// throws and is logged.
				if (actionMode == 0) {
					Intent intent = getIntent();

					Logger.log("intent.getType():" + intent.getType());

					if (intent.getType().equals("text/plain")) {
						sharedText = intent
								.getStringExtra(Intent.EXTRA_TEXT);
						if (sharedText != null) {
							sharedText = sharedText.trim();
						}

						sharedItem = AppUtils.parseSharedItem(this, intent);
					}
				}
			} catch (Exception ex) {
				Logger.log("Get Shared Parameters Error:" + ex.getMessage());
			}

			if (copying || moving) {
				try {
					copyStartTime = extras.getString("STARTTIME");
				} catch (Exception ex) {
					copyStartTime = null;
				}
			}

			try {
				String rowIdStr = extras.getString("ROWID");
				if (rowIdStr != null)
					requestedRowId = Long.parseLong(rowIdStr);
			} catch (Exception ex) {
				Logger.log("Cannot get ROWID:" + ex.getMessage());
			}

			try {
				// On a fresh start savedInstanceState is null and this throws, so isResumed stays
				// false; it becomes true only after a recreation that saved state.
				isResumed = savedInstanceState
						.getBoolean("isResumedActivity");
			} catch (Exception ex) {

			}

			try {
				String category = extras.getString("CATEGORY");
				categoryFilter = category == null ? "" : category;
			} catch (Exception ex) {
			}

			try {
				String date = extras.getString("DATE");
				dateString = date == null ? "" : date;
			} catch (Exception ex) {
				dateString = "";
			}

			try {
				String strCall = extras.getString("CallFromWidget");
				if (strCall.compareTo("True") == 0) {
					callFromWidget = true;
				}
			} catch (Exception ex) {
				callFromWidget = false;
			}

			try {
				String strCall = extras.getString("CallFromWidgetEvent");
				if (strCall.compareTo("True") == 0) {
					callFromWidgetEvent = true;
				}
			} catch (Exception ex) {
				callFromWidgetEvent = false;
			}

			try {
				String strCall = extras.getString("CallFromNotification");
				if (strCall.compareTo("True") == 0) {
					fromNotification = true;
				}
			} catch (Exception ex) {
				fromNotification = false;
			}

			try {
				widgetId = extras.getString("WIDGETID");

			} catch (Exception ex) {
				widgetId = "";
			}

			defaultGroupIdValue = FilterStorage.getListRowId(categoryFilter);
		}

		Logger.log("openFromMsgID:" + messageRowId);
		Logger.log("isCopy:" + copying);
		Logger.log("isMove:" + moving);
		Logger.log("strCopyStartTime:" + copyStartTime);

		setupViews();

		try {

			// Shared images and videos become attachments of the new task. Since rowId is still
			// negative and the task editable, addAttachment keeps them in the buffer until the
			// save.
			if (actionMode == 0) {
				Intent intent = this.getIntent();
				String action = intent.getAction();
				String type = intent.getType();

				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (type.startsWith("image/")
							|| type.startsWith("video/")
							|| type.startsWith("*/*")) {

						Uri imageUri = (Uri) intent
								.getParcelableExtra(Intent.EXTRA_STREAM);

						if (imageUri != null) {
							imageShared = true;
							Logger.log("imageUri:" + AttachmentUtils.getPathFromUri(this,
									imageUri));
							addAttachment(AttachmentUtils.getPathFromUri(this, imageUri), false);
						}
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
						&& type != null) {
					if (type.startsWith("image/")
							|| type.startsWith("video/")
							|| type.startsWith("*/*")) {
						ArrayList<Parcelable> streams = intent
								.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

						if (streams != null) {
							for (int i = 0; i < streams.size(); i++) {
								imageShared = true;
								Logger.log((i)
										+ " ) imageUri:"
										+ AttachmentUtils
										.getPathFromUri(this,
												(Uri) streams
												.get(i)));
								addAttachment(
										AttachmentUtils.getPathFromUri(this,
												(Uri) streams.get(i)), false);
							}
						}

					}
				}

			}
		} catch (Exception ex) {
			Logger.log("Get Shared Parameters (Images) Error:"
					+ ex.getMessage());
		}

		setHeaderTitle(!copying && !moving ?
				getString(R.string.task_name) :
			getString(R.string.paste) + " " + getString(R.string.task_name));

		Logger.log("Taskdetail onCreate paraAction:" + actionMode);

		// Imported messages take priority. Otherwise the task is opened for editing when
		// actionMode is 1 or exitOnEdit is set, and every other case creates a new task.
		if (messageRowId > 0) {
			openImportedTask(messageRowId);
		} else {

			if (actionMode != 1 && !exitOnEdit) {
				startNewTask();
			} else {
				openEditTaskPage(requestedRowId);
			}

			// When a stored draft differs from the loaded note, the edit button icon turns red.
			// The draft dialog opens at once only when creating a task.
			try {
				if (AppSettings.isDraftEnabled(this)) {
					String draft = DraftStore.loadDraft(
							this, 3, rowId);
					Logger.log("te.body:" + taskItem.body);
					Logger.log("draft:" + draft);
					Logger.log("paraAction:" + actionMode);

					if (!AppUtils.isNullOrEmpty(draft)
							&& !AppUtils.textEquals(draft,
									taskItem.body)) {
						if (editButton != null) {
							((ImageView) editButton
									.findViewWithTag("img"))
									.setImageResource(R.drawable.ic_edit32red);
						}

						if (actionMode == 0) {
							showDraftDialog((ImageView) null);
						}
					}
				}
			} catch (Exception ex) {
				Logger.log("Set Draft Error:" + ex.getMessage());
			}

		}

		Logger.log("Taskdetail onCreate isCallFromNotification:"
				+ fromNotification);

		// Notification handling runs only on a fresh start; a recreated activity skips it.
		if (!isResumed && fromNotification) {
			openNotificationAction();
		}

		try {
			IntentFilter filter1 = new IntentFilter(MainService.ACTION_XMPP_PRESENCE_CHANGED);
			filter1.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
			registerReceiver(xmppReceiver, filter1);
		} catch (Exception ex) {
		}

		try {

			// Chat refresh broadcasts use the refresh action with a content data scheme, plus
			// refresh_download; TaskRefreshReceiver handles both.
			IntentFilter filter2 = IntentFilter.create(
					"refresh", "content://messagelist");

			filter2.addAction("refresh_download");
			registerReceiver(messageReceiver, filter2);

		} catch (Exception ex) {
			Logger.log("ChatMessages onStart Error:" + ex.getMessage());
		}

		AppUtils.loadAd(this, database);

		PermissionUtils.hasStorageAudioPermissions(this);

	}

	/**
	 * Captures the text of the long-pressed copyable view so item 7 can copy it; views that are
	 * not TextViews throw and add no item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		try {

			copiedText = ((TextView) v).getText().toString();
			Logger.log("onCreateContextMenu copiedText:" + copiedText);

			menu.add(0, 7, 0, R.string.copy);

		} catch (Exception ex) {
			Logger.log("onCreateContextMenu Error:" + ex.getMessage());
		}

	}

	/**
	 * Dialog path for when activity pickers are off. The four date dialogs share one listener, so
	 * dialogId records which one is open. Empty date tags become "" so the picker starts on today.
	 * The reminder dialog falls back to the due and then the start tag when its own tag is null or
	 * empty.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		dialogId = id;

		if (id == 200
				|| id == 201
				|| id == 205
				|| id == 204) {
			try {

				String strDate = "";

				if (id == 200) {
					strDate = (String) dueDateText.getTag();
					if (AppUtils.isEmptyDate(strDate)) {
						strDate = "";
					}

				} else if (id == 205) {
					strDate = (String) completedDateText.getTag();
					if (AppUtils.isEmptyDate(strDate)) {
						strDate = "";
					}
				} else if (id == 204) {
					strDate = (String) startDateText.getTag();
					if (AppUtils.isEmptyDate(strDate)) {
						strDate = "";
					}
				} else {
					strDate = (String) reminderText.getTag();
					if (AppUtils.isNullOrEmpty(strDate)) {
						strDate = (String) dueDateText.getTag();
					}
					if (AppUtils.isNullOrEmpty(strDate)) {
						strDate = (String) startDateText.getTag();
					}
				}

				parseDatePickerDate(strDate);
				return new DatePickerDialog(this, dateSetListener,
						pickerYear, pickerMonth, pickerDay);
			} catch (Exception ex) {
				return null;
			}

		}

		// The time picker starts from the reminder time tag, or 8:00 when it is missing, and
		// follows the device's 24-hour setting.
		if (id == 203) {

			try {
				String strReminderStartTime = (String) reminderTimeText
						.getTag();
				parseReminderTime(strReminderStartTime);

				return new TimePickerDialog(this, timeSetListener, reminderHour,
						reminderMinute, DateFormat.is24HourFormat(this));
			} catch (Exception ex) {

			}

		}

		return null;

	}

	/**
	 * Attachment cleanup runs first. Sending, unregistering and closing the database share one
	 * outer try, so an exception in one step skips the rest of them.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
			attachmentManager.checkFilesOnDestroy(database, "tasks",
					rowId);
		} catch (Exception ex) {

		}

		try {

			sendChatIfNecessary();

			try {
				unregisterReceiver(xmppReceiver);
			} catch (Exception ex) {
				Logger.log("mXmppreceiver onStop Error:" + ex.getMessage());
			}

			try {
				unregisterReceiver(messageReceiver);
			} catch (Exception ex) {
				Logger.log("messageReceiver onStop Error:" + ex.getMessage());
			}

			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);

			if (AppUtils.keepScreenOn) {
				AppUtils.clearKeepScreenOn(this);
			}

			if (database != null) {
				database.close();
				database = null;
			}

			licenseChecker.a();

		} catch (Exception ex) {

		}

	}

	/**
	 * Back first leaves attachment selection mode. On the new or edit page it saves when there are
	 * changes and closes otherwise. From the imported page it moves to page 1, so a second back
	 * press closes. It always consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Logger.log("onKeyDown mCurrentActivity:" + currentView);

			if (attachmentAdapter != null && attachmentAdapter.selectionMode) {
				attachmentAdapter.clearSelection();
				return true;
			}

			Logger.log("onKeyDown isModified:" + isModified);

			// A save started here leaves the screen only after saveTaskToDb succeeds, through
			// performSave.
			if (currentView == 1
					|| currentView == 0) {
				if (isModified) {
					saveTask();
					return true;
				} else {
					switchView(3);
				}
			} else {
				switchView(1);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (handleMenuItem(item.getItemId())) {
			return true;
		}

		return super.onMenuItemSelected(featureId, item);

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * Dialogs created by onCreateDialog are kept by the system, so each time one is shown again
	 * the picker is reset to the current tag values.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		dialogId = id;

		try {

			if (id == 200
					|| id == 201
					|| id == 205
					|| id == 204) {

				String strDate = "";

				if (id == 200) {
					strDate = (String) dueDateText.getTag();
				} else if (id == 205) {
					strDate = (String) completedDateText.getTag();
				} else if (id == 204) {
					strDate = (String) startDateText.getTag();
				} else {
					strDate = (String) reminderText.getTag();
					if (AppUtils.isNullOrEmpty(strDate)) {
						strDate = (String) dueDateText.getTag();
					}
					if (AppUtils.isNullOrEmpty(strDate)) {
						strDate = (String) startDateText.getTag();
					}
				}

				if (AppUtils.isEmptyDate(strDate)) {
					strDate = "";
				}

				parseDatePickerDate(strDate);

				DatePickerDialog dp = (DatePickerDialog) dialog;
				dp.updateDate(pickerYear, pickerMonth, pickerDay);

			}

			if (id == 203) {

				String strReminderStartTime = (String) reminderTimeText
						.getTag();
				parseReminderTime(strReminderStartTime);

				TimePickerDialog tp = (TimePickerDialog) dialog;
				tp.updateTime(reminderHour, reminderMinute);
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Returning false keeps the system options menu from appearing; the header bar shows its own
	 * menu instead.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		Logger.log("onPrepareOptionsMenu");

		headerBar.showMenu();

		return false;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		Logger.log("onRestoreInstanceState");
		restoreState(savedInstanceState);

	}

	/**
	 * When ScreenReceiver reports the screen was off, the pending notification action runs again
	 * on resume.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		Logger.log("onResume");

		if (ScreenReceiver.wasScreenOff()) {
			openNotificationAction();
		}

	}

	/**
	 * Keys mirror restoreState. The reminder is saved as date tag plus time tag in one
	 * twelve-digit string, and the list id only when the list tag is set. isResumedActivity is
	 * always saved as true so onCreate can tell a recreation from a fresh start. super is called
	 * last, after the bundle has been filled.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		try {

			Logger.log("onSaveInstanceState");

			savedInstanceState.putString("strCategories", categories);

			savedInstanceState.putString("ivImportance",
					(String) importanceIcon.getTag());
			savedInstanceState.putString("tvDueDate",
					(String) dueDateText.getTag());
			savedInstanceState.putString("tvStartDate",
					(String) startDateText.getTag());
			savedInstanceState.putString("tvCompletedDate",
					(String) completedDateText.getTag());

			savedInstanceState.putString("tvReminder",
					(String) reminderText.getTag()
					+ (String) reminderTimeText.getTag());

			savedInstanceState.putString("tvStatus",
					(String) statusText.getTag());

			savedInstanceState.putString("getReminderSet",
					isReminderSet());

			savedInstanceState.putBoolean("isModified", isModified);
			savedInstanceState.putBoolean("isTaskModified",
					isTaskModified);
			savedInstanceState.putBoolean("isEditable", editable);

			savedInstanceState.putString("icon", taskItem.itemIcon);

			savedInstanceState.putString("strSensitivity", sensitivity);

			savedInstanceState.putBoolean("isResumedActivity", true);

			savedInstanceState.putInt("mCurrentActivity", currentView);

			savedInstanceState.putString("taskTitle", titleEdit.getText()
					.toString());

			savedInstanceState.putBoolean("isCopy", copying);
			savedInstanceState.putBoolean("isMove", moving);

			if (listText.getTag() != null) {
				savedInstanceState.putString("tvList",
						Long.toString(((Long) listText.getTag()).longValue()));
			}

		} catch (Exception ex) {
			Logger.log("onSaveInstanceState Error:" + ex.getMessage());
		}

		super.onSaveInstanceState(savedInstanceState);

	}

}
