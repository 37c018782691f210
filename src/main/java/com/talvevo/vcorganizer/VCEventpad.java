/*
 * Runs the event screen: one activity that creates, opens, copies, moves and imports events. It
 * shows each event either as an editable form or as a read-only view built in code, and saves it
 * to the app database or to a device calendar. Form widgets keep the working values in their tags:
 * yyyyMMdd dates, HHmm times, importance codes and reminder minutes. collectFormValues copies
 * those tags into eventData2 before a save, a recurrence edit or a state save. onCreate reads the
 * extras, builds the views, then chooses between setPageMode(0) for a new event and
 * openEditEventPage or openImportEventPage for a stored one. Pickers and sub-editors report back
 * through onActivityResult by request code.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.MainService;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * eventData2 is the event being edited and displayed. eventData holds an event received in a
 * message, used when existingId is above 0. Create mode also writes a prefilled body to eventData,
 * and setPageMode(3) reads eventData.id to choose the result code.
 */
public class VCEventpad extends VCOBaseActivity {
    private EditText titleEdit;
    private TextView startDateText, endDateText;
    private int startHourOfDay, endHourOfDay, endMinuteOfTime;
    private CheckBox allDayCheck;
    LinearLayout detailLayout, editLayout, readOnlyLayout, notesLayout;

    private TableLayout locationFrame;
    ActionBarHelper headerBar;

    private TextView highImportanceButton, normalImportanceButton, lowImportanceButton, startTimeText, endTimeText;


    EditText locationEdit;


    TextView importanceText;
    TextView categoryText;
    TextView attendeeText;
    TextView recurrenceText;
    TextView linkText;
    TextView timeZoneText;

    private com.android.vending.licensing.f licenseChecker;

    TextView descText;


    private TableLayout  bodyFrame;

    private TableLayout titleFrame;

    TextView reminderText;

    private ScrollView scrollView;
    BroadcastReceiver updateReceiver;
    /**
     * Event parsed from a received message in openImportEventPage, and the source of the guid that
     * saveEvent and createOrUpdateEvent match against stored rows.
     */
    EventData eventData = new EventData();
    ContactDatabase dbHelper;
    long reminderTime;
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    ProgressDialog saveProgress;
    ProgressDialog loadProgress;
    int viewMode;
    LinearLayout locationLayout;
    LinearLayout attendeeLayout;
    LinearLayout folderLayout;
    LinearLayout headerLayout;
    LinearLayout footerLayout;
    ImageView priorityIcon;
    ImageView timeZoneIcon;

    final Handler priorityHandler = new PriorityHandler(this);
    /**
     * Set from an ACTION extra of COPY or MOVE in onCreate. Both open the source row for editing
     * and mark it changed at once. A copy also drops its ids in loadEventItems, so saving inserts
     * a new row instead of updating the source.
     */
    boolean isCopy = false, isMove = false;
    /**
     * Chooses which link editor the search result of request 30 opens: 1 starts the contact
     * selection (request 12), 2 the link editor (request 11). openLinkSearch overwrites it before
     * each search.
     */
    int defaultSetting = 2;
    boolean isReadOnly = false;
    /**
     * Trimmed EXTRA_TEXT of a text/plain share. In create mode its first line becomes the title,
     * and longer text also fills the note.
     */
    String pendingText = null;
    ShareItem sharedEvent = null;
    boolean isAllDay = false;
    /**
     * Set by addToAttachmentList even when the handler refuses the file. On close, setPageMode(3)
     * then stores attachment sync info and returns a changed result.
     */
    boolean attachmentsChanged = false;
    boolean hasReminder2 = false;

    boolean hasImage = false, hasImMessage = false, isSaveHidden = false;
    boolean callFromWidget = false;
    boolean isDirty = false;

    private static final byte[] keyBytes = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    TextView startEndOptions;


    boolean hasLocalEdits = false;
    /**
     * Paired with isModified. isModified drives the back key and the close result, while
     * isEventModified decides whether createOrUpdateEvent rewrites an existing row.
     */
    boolean isEventModified = false;
    /**
     * True for a new event, and for a single occurrence split off a series in
     * openRecurringEvent(true). In both cases createOrUpdateEvent inserts a row instead of
     * updating one.
     */
    boolean isCreateMode = false;


    TableLayout mainTags;

    LinkedItem linkedItem = null;
    long parentId = -1L;
    String parentName = null;
    ArrayList<ListEntry> entries = new ArrayList<>();
    String originalTitle = "";
    String originalBody = "";
    private String originalLocation = "";
    String originalNotes = "";
    CharSequence[] choiceItems = null;
    String selectedText = "";
    boolean showDetails = true;
    int[] choiceIds = null;
    EventData eventData2 = new EventData();
    String timeZoneId = "";
    long reminderId = -1L;
    String ringtoneUri = null;
    boolean isLocked = false;
    boolean isSaving = false;
    boolean isFromSearch = false;
    boolean isNewItem = false;
    boolean openedFromNotification = false;
    private boolean keyboardShown = false;
    LinearLayout statusLayout = null;
    LinearLayout highlightLayout = null;
    LinearLayout attendeeListLayout = null;
    LinearLayout linksLayout = null;
    private String startDateValue = "";
    private String endDateValue = "";
    private String recurrenceValue = "";
    boolean isRecurring = false;
    private boolean licenseChecked = false;
    boolean isExpanded = false;
    int selectedPriority = 0;
    boolean isFirstLoad = true;
    String recurrenceRule = null;
    boolean hasAttendees = false;
    String attendeeData = "";
    /**
     * Minute values parallel to reminderLabels, filled in onCreate with 26 entries each. Index 0
     * is the none choice, and showReminderDialog never matches it.
     */
    int[] reminderMinutes = null;
    String categoryName = "[NONE]";
    int colorIndex = -1;
    boolean canEdit = true;
    boolean isPrivate = false;
    int repeatIndex = -1;
    String searchText = "";
    String sourceText = "";
    String extraText = "";
    private final BroadcastReceiver eventpadReceiver = new EventpadBroadcastReceiver(this);
    private final BroadcastReceiver stateReceiver = new EventpadStateReceiver(this);
    long alarmId = -1L;
    /**
     * These four listeners serve only the built-in picker dialogs created in onCreateDialog. The
     * activity pickers report through onActivityResult instead.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new EventStartTimeSetListener(this);
    private TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);
    private DatePickerDialog.OnDateSetListener startDateListener = new EventDateSetListener(this);
    private DatePickerDialog.OnDateSetListener endDateListener = new EventDateSetListener(this);


    /**
     * Replaces the header actions with save and cancel for edit mode, then appends the two
     * attachment buttons. Each insert has its own try, so a failure of one still leaves the
     * others. enableEdit(true) calls this, so every switch to editing rebuilds the header.
     */
    private void setupHeaderButtons() {
        if (headerBar == null)
            return;
        headerBar.resetActions();
        try {
            headerBar.insertAction(R.drawable.ic_save32, R.string.save)
                    .setOnClickListener(new EventpadDoneClickListener(this));
        } catch (Exception saveEx) {
            Logger.log("setActivityHeader SetEdit Error:" + saveEx.getMessage());
        }
        try {
            headerBar.insertAction(R.drawable.ic_cancel32, R.string.cancel)
                    .setOnClickListener(new EventpadBackClickListener(this));
        } catch (Exception backEx) {
            Logger.log("setActivityHeader SetDelete Error:" + backEx.getMessage());
        }
        setupAttachButtons();
    }

    ////***Attachment Setup***////
    LinearLayout attachButtonLayout, lockButtonLayout, contentLayout,
            attachmentLayout, attachmentLayout2;
    ImageView attachIcon, lockIcon;

    /**
     * Adds two header actions with no label (-1), one with the attachment icon and one with the
     * microphone icon. Their layouts are kept in contentLayout and attachmentLayout so that
     * updateLayoutVisibility can hide them for device calendar events.
     */
    private void setupAttachButtons() {
        try {
            contentLayout = headerBar.insertAction(R.drawable.ic_attachment, -1);
            contentLayout.setOnClickListener(new EventpadViewClickListener(this));

            attachmentLayout = headerBar.insertAction(R.drawable.ic_mic32, -1);
            attachmentLayout.setOnClickListener(new EventpadItemClickListener(this));
        } catch (Exception setEx) {
            Logger.log("AddAttButtonsError:" + setEx.getMessage());
        }
    }

    /**
     * Full width and content height.
     */
    LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Image inside the icon button built in initViews. updateIconView fills it from
     * eventData2.itemIcon.
     */
    ImageView iconPreview;

    /**
     * Links section of the phone read-only view. fillReadOnlyView builds it only once, and the
     * link editors' results refill it in place.
     */
    LinearLayout linksList;
    String linksData = null;


    long eventId = -1L;
    int folderId = -1;


    /**
     * Holds the event's attached files. Its attachedFiles list backs listAdapter, so the strip
     * shows whatever this handler buffers once the adapter is notified.
     */
    ItemAttachments attachmentHandler = new ItemAttachments(this);

    /**
     * Device calendars cached by loadCalendarList. null means they have not been loaded yet.
     */
    ArrayList<CalendarListItem> categories2 = null;


    HorizontalListView attachList;


    /**
     * Loads the visible device calendars on the first call only, and later calls reuse the same
     * list. A failure is swallowed and leaves the list empty or partly filled, so the callers'
     * loops simply find fewer entries.
     */
    private void loadCalendarList() {
        try {
            if (categories2 == null) {
                categories2 = new ArrayList<CalendarListItem>();
                CalendarEventHelper.getVisibleCalendars(this, categories2, AppSettings.getSyncCalendar(dbHelper));
            }
        } catch (Exception loadEx) {
        }
    }

    LinearLayout categoriesLayout;

    /**
     * Lists the app's own event type first, with id -1, and then each device calendar, keyed by
     * its id cast to int. Each calendar's type value is passed in rowId, the same value
     * updateCalendarLabel uses as the calendar's color. EventCalendarSelectListener handles the
     * choice.
     */
    final void showCalendarMenu() {
        try {
            RecordingQuickAction action = new RecordingQuickAction(this, 1, true);
            action.showColorBar = true;

            ListItem eventItem = new ListItem(-1, getString(R.string.vco_event), getResources().getDrawable(R.drawable.calendar32));
            action.addActionItem(eventItem);

            // This call must come before the loop, because it creates categories2 on first use.
            loadCalendarList();

            for (int i = 0; i < categories2.size(); i++) {
                ListItem item = new ListItem((int) categories2.get(i).id,  categories2.get(i).text, getResources().getDrawable(R.drawable.android32));
                item.rowId = categories2.get(i).type;
                action.addActionItem(item);
            }

            action.setOnActionItemClickListener(new EventCalendarSelectListener(this));
            action.showAtAnchor(calendarListView);
            action.setAnimStyle(4);
        }
        catch (Exception showEx) {
            Logger.log("showListMenu Error:" + showEx.getMessage());
        }
    }


    TextView calendarListView;
    ImageView reminderIcon;

    LinearLayout bodyLayout;

    /**
     * When eventData2.calendarId matches a loaded calendar, shows that calendar's name and color
     * bar. Otherwise it resets the id to -1 and shows the plain event label. Example: a chosen id
     * no longer in the list ends as -1, so the next save writes to the app database.
     */
    final void updateCalendarLabel() {
        try {
            boolean updated = false;

            if (eventData2.calendarId != -1L) {

                loadCalendarList();

                for (int i = 0; i < categories2.size(); i++) {
                    if (categories2.get(i).id == eventData2.calendarId) {
                        bodyLayout.setVisibility(View.VISIBLE);
                        bodyLayout.setBackgroundColor(categories2.get(i).type);

                        calendarListView.setText(categories2.get(i).text);
                        reminderIcon.setImageResource(R.drawable.android32);

                        updated = true;
                        break;
                    }
                }

                if (updated)
                    return;
                // the selected calendar is no longer available
                eventData2.calendarId = -1L;
            }

            // Reached when no calendar is chosen, or when the chosen one was not found above.
            bodyLayout.setVisibility(View.INVISIBLE);
            calendarListView.setText(R.string.vco_event);
            reminderIcon.setImageResource(R.drawable.calendar32);

        }
        catch (Exception ex) {
        }
    }


    LinearLayout commentButton;
    LinearLayout colorBarLayout;


    /**
     * A calendarId of 0 or more marks a device calendar event. Such an event hides the folder,
     * categories, priority, attendee, attachment and lock controls, while the app's own event
     * shows them again.
     */
    final void updateLayoutVisibility() {
        try {
            // sections that only apply to the app's own events are hidden for a device calendar
            boolean exists = (eventData2.calendarId >= 0L);
            int visibility =  exists ? View.GONE : View.VISIBLE;


            // The folder frame is touched only for licensed users; initViews already hides it for
            // everyone else.
            if (AppSettings.isEntOrUsbLicensed(dbHelper))
                ((TableLayout)findViewById(R.id.tb_folder_frame)).setVisibility(visibility);

            ((LinearLayout)findViewById(R.id.ll_categories)).setVisibility(visibility);
            ((LinearLayout)findViewById(R.id.ll_priority)).setVisibility(visibility);
            ((LinearLayout)findViewById(R.id.ll_attendee)).setVisibility(visibility);

            attachmentLayout.setVisibility(visibility);
            contentLayout.setVisibility(visibility);

            attachList.setVisibility(visibility);
            attachButtonLayout.setVisibility(visibility);
            lockButtonLayout.setVisibility(visibility);

            // This final step decides the strip: for the app's own event it is shown only while
            // files are attached. Example: an app event with no files keeps the strip hidden.
            if (visibility == View.GONE)
                attachList.setVisibility(visibility);
            else if (attachmentHandler.getAttachedFileCount() > 0)
                attachList.setVisibility(View.VISIBLE);
            else
                attachList.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            Logger.log("SwitchLayoutAndroid Error:" + ex.getMessage());
        }
    }
	TextView bodyText;
	TextView startDateView;
	TextView endDateView;
	private TextView startTimeView;
	private TextView endTimeView;
	TextView startTimeZoneText;
	TextView endTimeZoneText;
	TextView reminderTimeView;
	TextView showAsView;
	TextView groupView;
	private TextView focusStealer;
	TableLayout detailsTable;
	
	private ScrollView detailsScroll;
	LinearLayout optionsLayout;
	LinearLayout eventTimeLayout;
	int folderIndex = -1;
	AttachmentAdapter listAdapter = null;
	/**
	 * Folder choices filled by showFolderPicker, with the primary group placed at index 0 so that
	 * dialog indexes equal list indexes.
	 */
	ArrayList<FolderItem> groupList = new ArrayList<FolderItem>();
	boolean hasAttachment = false;
	AttachmentManager attManager = new AttachmentManager(this);
	/**
	 * Text of the view whose context menu was opened. Item 13 of onContextItemSelected copies it
	 * to the clipboard.
	 */
	String copiedText = "";
	private String category = "";
	private boolean hasReminder = false;

	/**
	 * Row id of the event loaded from the app database, or -1 for a new one. openEditEventPage can
	 * switch it to a stored exception row.
	 */
	long rowId2 = -1;

	LinearLayout attendeesLayout = null;
	LinearLayout lockLayout;
	/**
	 * Set by MODE vcDiary. A diary entry is saved as an all-day, free, private event, and most
	 * sections are hidden.
	 */
	boolean isDiary = false;
	int action = -1;

			
	/**
	 * Finds and wires every form view. It must run after setContentView and before any setPageMode
	 * or open call, since those dereference the fields set here. setupHeader and setupToolbar run
	 * first and read isDiary, existingId and isSaveHidden, which onCreate has already set.
	 */
	private void initViews() {

		setupHeader();
		setupToolbar();
	
		readOnlyLayout = (LinearLayout)findViewById(R.id.event_ll_readonly);
		editLayout = (LinearLayout)findViewById(R.id.event_ll_edit);
		
		// Both frames get the same size, since only one of them is visible at a time.
		AppUtils.setMainFrameSize(this, editLayout);
		AppUtils.setMainFrameSize(this, readOnlyLayout);
		
		// The strip is exactly one attachment item high, using the larger tablet size on tablets.
		int attItemWidth = AppUtils.isTabletScreen(this) ? getResources()
				.getDimensionPixelSize(R.dimen.attach_item_width_tab) : getResources()
				.getDimensionPixelSize(R.dimen.attach_item_width);

		// Set Attachement Layout
		LinearLayout.LayoutParams attPrams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, attItemWidth);

		attachList = (HorizontalListView) findViewById(R.id.att_hlv);
		attachList.setLayoutParams(attPrams);
		// The adapter is built over attachmentHandler.attachedFiles, so the strip shows what that
		// list holds when the adapter refreshes.
		listAdapter = new AttachmentAdapter(this, attachmentHandler.attachedFiles);
		listAdapter.dark = !AppUtils.isLightTheme(); // the page is black in the dark theme
		attachList.setListAdapter(listAdapter);
        
		
		attachList.setOnItemClickListener(new ListItemClickListener(this) );
		
		attachList.setOnItemLongClickListener(new ListItemLongClickListener(this));
		// ========================End Attachment Implementation
		
		colorBarLayout = (LinearLayout) findViewById(R.id.ll_color_bar);
		bodyLayout = (LinearLayout) findViewById(R.id.ll_calendar_color);
		
		reminderIcon = (ImageView) findViewById(R.id.img_calendar_list);
		calendarListView = (TextView) findViewById(R.id.tv_calendar_list);
		
		// Defaults shown until updateCalendarLabel runs for a chosen device calendar.
		reminderIcon.setImageResource(R.drawable.calendar32);
		calendarListView.setText(R.string.vco_event);
		calendarListView.setBackgroundResource(R.drawable.buttonimg);
		calendarListView.setOnClickListener(new CalendarListClickListener(this));
		
		// Add Attendees code below
		TableRow attendeesButtonRow = (TableRow)findViewById(R.id.eventtitle_row);
		attendeesLayout = (LinearLayout) findViewById(R.id.ll_attendees);
		
		LinearLayout userBtn = (LinearLayout) findViewById(R.id.ll_add_user);
		userBtn.setBackgroundResource(R.drawable.buttonimg);
		userBtn.setOnClickListener(new ContactPickerClickListener(this));

		LinearLayout attendeesBtn = (LinearLayout) findViewById(R.id.ll_add_attendee);
		attendeesBtn.setBackgroundResource(R.drawable.buttonimg);
		attendeesBtn.setOnClickListener(new AttendeeEditorClickListener(this));
		
		LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.main_ll_vco_ad);
		adViewContainer.setOnClickListener(new AdViewClickListener(this));

		// Set button for choosing custom icon
		LinearLayout commentButtonForIcon = new LinearLayout(this);
		commentButtonForIcon.setBackgroundResource(R.drawable.buttonimg);
		iconPreview = new ImageView(this);
		iconPreview.setImageResource(R.drawable.select_icon);
		commentButtonForIcon.setOnClickListener(new IconSelectorClickListener(this));
		commentButtonForIcon.addView(iconPreview);
		// The icon and lock buttons are appended to the title row, after the title field defined
		// in the layout.
		attendeesButtonRow.addView(commentButtonForIcon);
		// Kept so that updateLayoutVisibility can hide the icon button for device calendar events.
		attachButtonLayout = commentButtonForIcon;
		
		LinearLayout viewButtonForLock = new LinearLayout(this);
		// The same lock view is kept twice: hideReadOnlyFields hides lockLayout for a diary, and
		// updateLayoutVisibility uses lockButtonLayout.
		lockLayout=viewButtonForLock;
		viewButtonForLock.setPadding(5, 5, 5, 5);
		viewButtonForLock.setBackgroundResource(R.drawable.buttonimg);
		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.lock_gray);
		viewButtonForLock.setOnClickListener(new LockToggleClickListener(this));
		viewButtonForLock.addView(lockIcon);
		attendeesButtonRow.addView(viewButtonForLock);
		lockButtonLayout = viewButtonForLock;

		// Add buttons for Map
		TableRow locationButtonRow = (TableRow)findViewById(R.id.eventlocation_row);
		LinearLayout buttonForSearch = new LinearLayout(this);
		buttonForSearch.setPadding(5, 5, 5, 5);
		buttonForSearch.setBackgroundResource(R.drawable.buttonimg);
		ImageView searchButtonIcon = new ImageView(this);
		searchButtonIcon.setImageResource(R.drawable.menu32);
		searchButtonIcon.setOnClickListener(new MapClickListener(this));
		buttonForSearch.addView(searchButtonIcon);
		locationButtonRow.addView(buttonForSearch);

		LinearLayout buttonForMap = new LinearLayout(this);
		buttonForMap.setPadding(5, 5, 5, 5);
		buttonForMap.setBackgroundResource(R.drawable.buttonimg);
		ImageView mapButtonIcon = new ImageView(this);
		mapButtonIcon.setImageResource(R.drawable.map);
		mapButtonIcon.setOnClickListener(new MapOpenClickListener(this));
		buttonForMap.addView(mapButtonIcon);
		locationButtonRow.addView(buttonForMap);
		
		eventTimeLayout = (LinearLayout)findViewById(R.id.ll_event_time);
		
		allDayCheck = (CheckBox) findViewById(R.id.event_chk_allday);

		allDayCheck.setOnClickListener(new CheckBoxClickListener(this));
		
		detailsScroll = (ScrollView)findViewById(R.id.event_details_sv);
		
		titleFrame = (TableLayout) findViewById(R.id.event_tb_title_frame);
		titleEdit = (EditText) findViewById(R.id.eventtitle);
		titleEdit.setHint(R.string.hint_title);
		titleEdit.addTextChangedListener(new TitleTextWatcher(this));
		
		locationFrame= (TableLayout) findViewById(R.id.event_tb_location_frame);
		locationEdit = (EditText) findViewById(R.id.eventlocation);
		locationEdit.setHint(R.string.hint_Location);
		locationEdit.addTextChangedListener(new LocationTextWatcher(this));
		// Outside automatic sync mode the title, location and all-day texts are white with gray
		// hints.
		if (!AppUtils.isSyncModeAuto()) {
			titleEdit.setTextColor(Color.WHITE);
			titleEdit.setHintTextColor(Color.GRAY);
			locationEdit.setTextColor(Color.WHITE);
			locationEdit.setHintTextColor(Color.GRAY);
			allDayCheck.setTextColor(Color.WHITE);
		}
			
		// The folder frame is shown only for licensed users.
		TableLayout tbFolder = (TableLayout)findViewById(R.id.tb_folder_frame);
		if(NetworkUtils.isEntOrUsbLicensed(dbHelper))
		{	
			 tbFolder.setVisibility(View.VISIBLE);
			 Logger.log("tbFolder is visible");
		}
		 else
			 tbFolder.setVisibility(View.GONE);
			
		groupView = (TextView) findViewById(R.id.tv_folder);
		// The folder label acts as a button only when licensed and when action is 0. Otherwise it
		// just displays the folder.
		if(NetworkUtils.isEntOrUsbLicensed(dbHelper) && action==0)
		{
			
			groupView.setBackgroundResource(R.drawable.buttonimg);
			groupView.setOnClickListener(new FolderClickListener(this));
		}
		
		recurrenceText = (TextView) findViewById(R.id.tv_recurr);
		detailsTable= (TableLayout)findViewById(R.id.event_tb_recurr_frame);
		detailsTable.setBackgroundResource(R.drawable.buttonimg);
		detailsTable.setOnClickListener(new RecurrenceClickListener(this));

		bodyText = (TextView) findViewById(R.id.tv_body);
		// The note preview is capped at 10 lines on tablets and 5 lines elsewhere.
		if (AppUtils.isTabletScreen(this))
			bodyText.setMaxLines(10);
		else
			bodyText.setMaxLines(5);

		bodyFrame= (TableLayout) findViewById(R.id.event_tb_body_frame);
		bodyFrame.setBackgroundResource(R.drawable.buttonimg);
		bodyFrame.setOnClickListener(new NoteEditorClickListener(this));
		
 		// Focusable in touch mode so that create mode can pull focus onto it, off the text fields.
 		focusStealer = new TextView(this);
		focusStealer.setTextSize(16);
		focusStealer.setPadding(3, 3, 0, 3);
		focusStealer.setFocusableInTouchMode(true);

		categoriesLayout = (LinearLayout) findViewById(R.id.event_ll_assigned_categories);
		categoriesLayout.setGravity(Gravity.RIGHT);
		categoriesLayout.setPadding(3, 4, 3, 3);
		categoriesLayout.setBackgroundResource(R.drawable.buttonimg);
		categoriesLayout.setOnClickListener(new EventpadCategoriesClickListener(this));
		
		// importanceText is the normal button, and its tag also holds the chosen importance code
		// for all three buttons. setImportance and collectFormValues read only that tag.
		highImportanceButton = (TextView) findViewById (R.id.event_tv_imp_high);
		highImportanceButton.setText(R.string.high);
		highImportanceButton.setOnClickListener(new ImportanceHighClickListener(this));
		
		importanceText = (TextView) findViewById (R.id.event_tv_imp_normal);
		importanceText.setText(R.string.normal);
		importanceText.setOnClickListener(new ImportanceNormalClickListener(this));
		
		lowImportanceButton = (TextView) findViewById (R.id.event_tv_imp_low);
		lowImportanceButton.setText(R.string.low);
		lowImportanceButton.setOnClickListener(new ImportanceLowClickListener(this));
		
		showAsView = (TextView) findViewById(R.id.event_tv_showas);
		showAsView.setBackgroundResource(R.drawable.buttonimg);
		showAsView.setText(R.string.value_show_as_busy);
		showAsView.setOnClickListener(new ShowAsClickListener(this));
		
		// The reminder view's tag holds the reminder minutes as text, and its text holds the
		// readable label from formatReminder.
		reminderTimeView = (TextView) findViewById(R.id.event_tv_remindertime);
		reminderTimeView.setBackgroundResource(R.drawable.buttonimg);
		reminderTimeView.setOnClickListener(new ReminderClickListener(this));

		// The date and time views show readable text, but all date logic reads their tags:
		// yyyyMMdd for dates and HHmm for times.
		startDateView = (TextView) findViewById(R.id.event_tv_start_date);
		startDateView.setBackgroundResource(R.drawable.buttonimg);
		startDateView.setOnClickListener(new PrimaryOptionClickListener(this));

		endDateView = (TextView) findViewById(R.id.event_tv_end_date);
		endDateView.setBackgroundResource(R.drawable.buttonimg);
		endDateView.setOnClickListener(new EndDateClickListener(this));

		startTimeView = (TextView) findViewById(R.id.event_tv_start_time);
		startTimeView.setBackgroundResource(R.drawable.buttonimg);
		startTimeView.setOnClickListener(new PrimaryTagClickListener(this));

		endTimeView = (TextView) findViewById(R.id.event_tv_end_time);
		endTimeView.setBackgroundResource(R.drawable.buttonimg);
		endTimeView.setOnClickListener(new SecondaryTagClickListener(this));
		
		// The tags of both zone views hold time zone ids, which collectFormValues compares with
		// the stored zones.
		startTimeZoneText = (TextView) findViewById(R.id.tv_start_tz);
		endTimeZoneText = (TextView) findViewById(R.id.tv_end_tz);
		startTimeZoneText.setBackgroundResource(R.drawable.buttonimg);
		startTimeZoneText.setVisibility(View.VISIBLE);
		startTimeZoneText.setOnClickListener(new EventStartTimeZoneClickListener(this));
		endTimeZoneText.setBackgroundResource(R.drawable.buttonimg);
		endTimeZoneText.setVisibility(View.VISIBLE);
		endTimeZoneText.setOnClickListener(new EventEndTimeZoneClickListener(this));
		
		// Add group headers starts here
		((LinearLayout) findViewById(R.id.ll_group_categories)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.category_name)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_showas)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_show_as)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_start)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_start)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_end)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_end)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_reminder)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_Reminder)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_priority)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_priority)),
				fullWidthParams);
		
		// Header of the recurrence section. It is hidden while one occurrence is edited and shown
		// for a whole series.
		detailLayout=((LinearLayout) findViewById(R.id.ll_group_recurrence));
		// Attendee section, shown for a single occurrence and hidden for a whole series, the
		// reverse of the recurrence section.
		attendeeContainer = (LinearLayout) findViewById(R.id.ll_attendee);
		detailLayout.addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.recurrence)),
				fullWidthParams);
		
		((LinearLayout) findViewById(R.id.ll_group_note)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.title_note)),
				fullWidthParams);

		((LinearLayout) findViewById(R.id.ll_group_attendee)).addView(
				AppUtils.createContainerLayout(this, 
						getString(R.string.attendees)),
				fullWidthParams);
		
		// Five quick buttons for the start date, each a fixed offset for setStartDateOffset. An
		// offset of -1 there means one month ahead.
		LinearLayout today = (LinearLayout) findViewById(R.id.ll_today);
		today.setBackgroundResource(R.drawable.buttonimg);
		today.setOnClickListener(new EventStartOffset0ClickListener(this));

		LinearLayout tomorrow = (LinearLayout) findViewById(R.id.ll_today_1);
		tomorrow.setBackgroundResource(R.drawable.buttonimg);
		tomorrow.setOnClickListener(new EventStartOffset1ClickListener(this));

		LinearLayout week = (LinearLayout) findViewById(R.id.ll_today_7);
		week.setBackgroundResource(R.drawable.buttonimg);
		week.setOnClickListener(new EventStartOffset7ClickListener(this));

		LinearLayout twoWeeks = (LinearLayout) findViewById(R.id.ll_today_14);
		twoWeeks.setBackgroundResource(R.drawable.buttonimg);
		twoWeeks.setOnClickListener( new EventStartOffset14ClickListener(this));

		LinearLayout none = (LinearLayout) findViewById(R.id.ll_today_1m);
		none.setBackgroundResource(R.drawable.buttonimg);
		none.setOnClickListener(new EventStartNextMonthClickListener(this));

		// The ll_start_today buttons set the end date through applyEndOffset, using the same kind
		// of offsets.
		LinearLayout todayStart = (LinearLayout) findViewById(R.id.ll_start_today);
		todayStart.setBackgroundResource(R.drawable.buttonimg);
		todayStart.setOnClickListener(new EventEndOffset0ClickListener(this));

		LinearLayout tomorrowStart = (LinearLayout) findViewById(R.id.ll_start_today_1);
		tomorrowStart.setBackgroundResource(R.drawable.buttonimg);
		tomorrowStart.setOnClickListener(new EventEndOffset1ClickListener(this));

		LinearLayout weekStart = (LinearLayout) findViewById(R.id.ll_start_today_7);
		weekStart.setBackgroundResource(R.drawable.buttonimg);
		weekStart.setOnClickListener(new EventEndOffset7ClickListener(this));

		LinearLayout twoWeeksStart = (LinearLayout) findViewById(R.id.ll_start_today_14);
		twoWeeksStart.setBackgroundResource(R.drawable.buttonimg);
		twoWeeksStart.setOnClickListener(new EventEndOffset14ClickListener(this));

		LinearLayout noneStart = (LinearLayout) findViewById(R.id.ll_start_today_1m);
		noneStart.setBackgroundResource(R.drawable.buttonimg);
		noneStart.setOnClickListener(new EventEndNextMonthClickListener(this));
		
	}
	
	
	/**
	 * Acts only for a diary, hiding every section a diary does not use. setPageMode calls it
	 * first, so each mode change keeps those sections hidden.
	 */
	private void hideReadOnlyFields()
	{
		if(isDiary)
		{
			lockLayout.setVisibility(View.GONE);
			findViewById(R.id.tb_folder_frame).setVisibility(View.GONE);
			findViewById(R.id.ll_categories).setVisibility(View.GONE);
			findViewById(R.id.ll_showas).setVisibility(View.GONE);
			findViewById(R.id.ll_group_start).setVisibility(View.GONE);
			findViewById(R.id.ll_start_buttons).setVisibility(View.GONE);
			findViewById(R.id.ll_end).setVisibility(View.GONE);
			findViewById(R.id.ll_end_buttons).setVisibility(View.GONE);
			findViewById(R.id.tv_end_tz).setVisibility(View.GONE);
			findViewById(R.id.ll_allday).setVisibility(View.GONE);
			findViewById(R.id.ll_reminder).setVisibility(View.GONE);
			findViewById(R.id.ll_priority).setVisibility(View.GONE);
			findViewById(R.id.ll_group_recurrence).setVisibility(View.GONE);
			findViewById(R.id.event_tb_recurr_frame).setVisibility(View.GONE);
			findViewById(R.id.ll_attendee).setVisibility(View.GONE);
			findViewById(R.id.ll_group_note).setVisibility(View.GONE);
		}
	}
	



	// Dialog to pick one of the saved locations
	final void showLocationPicker() {

		// Loads the saved locations from the database. An empty list shows a no-items message
		// instead of an empty dialog. LabelChoiceClickListener gets the same array, so it can map
		// the tapped index back to its text.
		final ArrayList<String> locationsList=new ArrayList<String>();
		
		dbHelper.loadLocations(locationsList);

		if (locationsList.size() == 0) {
			AppUtils.showMessageDialog(this,getString(R.string.title_location),getString(R.string.no_items));
			return;
		}
		
		String[] locations=new String[locationsList.size()];
		
		locationsList.toArray(locations);
		
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(R.string.title_location);
		builder3.setItems(locations, new LabelChoiceClickListener( this, locations));
		builder3.setNegativeButton(R.string.cancel,new EventLocationCancelClickListener(this));
		AlertDialog alert11 = builder3.create();
		alert11.show();
	}
	
	
	// Dialog to get the Folder list
	final void showFolderPicker() {
		
		// The primary group (id -1, parent 0) is inserted at index 0 after sorting, so it always
		// heads the list. The display array is built in list order, so a dialog index is also a
		// groupList index for GroupChoiceClickListener.
		dbHelper.loadFolders(groupList, "events");
		Collections.sort(groupList, new FolderSorter(
				dbHelper));
		FolderItem primaryGroup = new FolderItem("", "");
		primaryGroup.tableName = "events";
		primaryGroup.id = -1;
		primaryGroup.name = getString(R.string.title_primary_group);
		primaryGroup.parentId = 0;
		groupList.add(0, primaryGroup);
		String[] array = new String[groupList.size()];
		for (int i = 0; i < groupList.size(); ++i)
			array[i] = groupList.get(i)
					.getDisplayName(dbHelper,
							true);
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(R.string.title_select_folder);
		builder3.setItems(array, new GroupChoiceClickListener(this));
		builder3.setNegativeButton(R.string.cancel,
				new EventFolderCancelClickListener(this));
		AlertDialog alert11 = builder3.create();
		alert11.show();
	}
	
	
	final void editLinks() {
  
		LinkUtils.showLinkMenu(this, rowId2, 0, category);
    }
	
	/**
	 * Turns hasReminder into the True/False text that collectFormValues writes to
	 * eventData2.reminderSet and onSaveInstanceState stores.
	 */
	private String boolText() {
		try {

			if (hasReminder)
				return "True";
			else
				return "False";
		} catch (Exception e) {
			return "False";
		}

	}
	
	

	/**
	 * Activity time picker for the start, request 203, with the current HHmm tag passed as TIME.
	 * If reading the tag fails, the picker opens with no preset. onActivityResult passes the
	 * chosen hour and minute to setStartTime.
	 */
	private void launchStartTimePicker() {		
		try {
			Intent intent = new Intent(this, TimeDialog.class);
			TextView startTimeTagView = startTimeView;
			intent.putExtra("TIME", (String)startTimeTagView.getTag());
			startActivityForResult(intent, 203);

		} catch (Exception e) {
			Intent intent = new Intent(this, TimeDialog.class);
			startActivityForResult(intent, 203);

		}
	}

	
	/**
	 * Same as the start picker but with request 204, so the result goes to setEndTime and only the
	 * end time moves.
	 */
	private void launchEndTimePicker() {
		try {
			Intent intent = new Intent(this, TimeDialog.class);
			TextView endTimeTagView = endTimeView;
			intent.putExtra("TIME", (String)endTimeTagView.getTag());
			startActivityForResult(intent, 204);

		} catch (Exception e) {
			Intent intent = new Intent(this, TimeDialog.class);
			startActivityForResult(intent, 204);

		}
	}
	/** Last toolbar button */
	LinearLayout calendarLayout;
	ImageView calendarButton;
	ImageView inviteIcon;
	ImageView contactsIcon;
	TextView headerText;

	/** Current activity */
	private int currentActivity;

	/**
	 * Attendee section container, toggled together with the recurrence section, in the opposite
	 * direction.
	 */
	LinearLayout attendeeContainer;

	/** Hour of the start time in the time selector */
	private int startHour;

	/** Minute of the start time in time selector  */
	private int startMinute;

	/** Item icon */
	ImageView iconView;

	/** Whether a new event starts as an all day event */
	boolean createAllDay = false;

	SyncTask syncTask = null;

	/** Row id of the currently edited event */
	long rowId = -1;

	/** Id string of the previous event */
	String sourceId = null;

	/** Track unsaved attachment change */
	boolean hasAttachmentChange = false;

	/** Whether there is any attachment*/
	boolean hasAttachments = false;

	/** Attachment list **/
	ArrayList<FolderEntity> attachmentItems = new ArrayList<FolderEntity>();

	/** Id of the series the opened event belongs to */
	String seriesId = "";

	/** Labels of the reminder choices */
	CharSequence[] reminderItems = null;
	/**
	 * True while one occurrence or a plain event is edited, false for a whole series. It decides
	 * whether the recurrence is validated on save and which sections are shown.
	 */
	boolean isEditOccurrence = true;
	String sensitivity = null;

	/**
	 * Set by every edit. The back key saves while it is true, and setPageMode(3) then returns a
	 * changed result.
	 */
	boolean isModified = false;

	/**
	 * buildAttendeeXml rebuilds the attendee text only while this is true, so untouched attendees
	 * keep their stored form.
	 */
	boolean isAttendeesModified = false;

	/** Whether an event has been discarded */
	private boolean hasDiscarded = false;

	/** Tagged values used to prefill a new event */
	private String createValues = "";

	/** Whether the event is preview only */
	boolean isPreview = false;

	/** Id of the existing event to attach to */
	long existingId = -1;

	/**
	 * Show date picker dialog to select the start date.
	 */
	private void showStartDatePicker() {
		// Activity date picker for the start, request 201. The yyyyMMdd tag is passed as DATE only
		// when it is set, and the result goes to updateStartDate.
		Intent i = new Intent(this, CalendarDialog.class);
		String strAsOf = (String) startDateView.getTag();
		if (!AppUtils.isBlank(strAsOf))
			i.putExtra("DATE", strAsOf);
			
		startActivityForResult(i, 201);
	}
	
	/**
	 * Show date picker dialog to select the end date.
	 */
	private void showEndDatePicker() {
		// Activity date picker for the end, request 200. The result goes to updateEndDate.
		Intent i = new Intent(this, CalendarDialog.class);
		String strAsOf = (String) endDateView.getTag();
		if (!AppUtils.isBlank(strAsOf))
			i.putExtra("DATE", strAsOf);
			
		startActivityForResult(i, 200);
	}
	
	/**
	 * Allow user to pick a end date.
	 */
	final void pickEndDate() {
		// AppUtils.useCalendarDialog chooses between the activity picker and the built-in dialog.
		// Both use id 200, so onActivityResult and onCreateDialog share the same numbering.
		if (AppUtils.useCalendarDialog(dbHelper)) showEndDatePicker(); else showDialog(200);
	}

	/**
	 * Allow user to pick a start date.
	 */
	final void pickStartDate() {
		// Start date, id 201 for both the activity and the dialog route.
		if (AppUtils.useCalendarDialog(dbHelper)) showStartDatePicker(); else showDialog(201);
	}
	
	/**
	 * Allow user to select the a start time.
	 */
	final void pickStartTime() {
		// Start time, id 203 for both routes.
		if (AppUtils.useCalendarDialog(dbHelper)) launchStartTimePicker(); else showDialog(203);
	}
	
	/**
	 * Allow user to pick a end time from time selector.
	 */
	final void pickEndTime() {
		// End time, id 204 for both routes.
		if (AppUtils.useCalendarDialog(dbHelper)) launchEndTimePicker(); else showDialog(204);
	}

	/**
	 * Displays reminder dialog for user to set proper reminder time for an item.
	 */
	final void showReminderDialog() {
		// Preselects the stored minute value. The search starts at index 1 because index 0 is the
		// none choice. Example: a tag of 60 matches index 7 (one hour) and a tag of 5 matches
		// index 2. With no reminder, or a value not in the list, nothing is preselected (-1).
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_Reminder);

		int curIndex = -1;
		try {
			if (hasReminder) {	
				// A non-numeric tag throws here and leaves the selection at -1.
				int curValue = Integer.parseInt((String) reminderTimeView.getTag());
				for (int i = 1; i < reminderMinutes.length; i++) {
					if (curValue == reminderMinutes[i]) {
						curIndex = i;
						break;
					}
				}
			}
		} catch (Exception ex) {
		}

		builder.setSingleChoiceItems(reminderLabels, curIndex,
				new EventReminderOptionClickListener(this));
		builder.setNegativeButton("Cancel", new EventReminderCancelClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Open recurring event.
	 */
	private void openRecurringEvent() {
		//If in preview mode, show the recurring or series by the recurrence type.
		if (isPreview) {
			// In preview mode nothing is asked. An occurrence shows the attendees and hides
			// recurrence editing, a series does the reverse, and then editing starts.
			if (eventData2.isOccurrence())
			{	isEditOccurrence = true;
				detailLayout.setVisibility(View.GONE);
				detailsTable.setVisibility(View.GONE);
				attendeeContainer.setVisibility(View.VISIBLE);
			}
			else
			{	isEditOccurrence = false;
				detailLayout.setVisibility(View.VISIBLE);
				detailsTable.setVisibility(View.VISIBLE);
				attendeeContainer.setVisibility(View.GONE);				
			}

			enableEdit(true);
			return;
		}
		//No series to choose from
		if (AppUtils.isEmpty(draftKey)) {
			// Without an ORG_DATE there is no occurrence to choose, so the whole series opens for
			// editing.
			openRecurringEvent(false);
			return;
		}
		//If recurring series edit, then just ask for occurrence or series.
		String strOption0 = this.getString(R.string.open_recurring_occur);
		String strOption1 = this.getString(R.string.open_recurring_series);
		// Choice 0 edits this occurrence and choice 1 the series; the listeners act on the choice.
		// Cancel and the back key both finish the activity.
		CharSequence[] items = { strOption0, strOption1 };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		String subject = eventData2.title;
		try {
			// Long titles are cut to 30 characters plus an ellipsis. A null title throws, and the
			// dialog then names the event This.
			if (subject.length() > 30) subject = subject.substring(0, 30) + "...";
		} catch (Exception ex) {subject = "This";}
		builder.setTitle(String.format(this.getString(R.string.open_recurring_desc), subject));
		builder.setSingleChoiceItems(items, 0, new RecurringEventChoiceClickListener(this));
		builder.setPositiveButton(R.string.ok, new PositiveDialogClickListener(this));

		builder.setOnCancelListener(new CancelFinishListener(this));
		builder.setNegativeButton(R.string.cancel, new FinishDialogClickListener(this));

		AlertDialog alert = builder.create();

		alert.show();

	}
	
	/**
	 * Open and edit an event with specified flag.
	 */
	final void openEvent() {
		//If recurring event, ask whether to edit current occurrence or the whole series
		if (eventData2.isRecurring())
			openRecurringEvent();
		else
			enableEdit(true);
	}
	
	/**
	 * Build the toobar buttons on event page.
	 */
	private void setupToolbar() {
		// Builds the view-mode toolbar: a comment button that stays hidden until shares are
		// pending, then the new-note, invite, optional SMS, share and calendar buttons. A diary
		// gets no toolbar, and an event opened from a message keeps it hidden. The invite, SMS and
		// calendar images are found by their img tag so that openEditEventPage can enable or dim
		// them.
		try {			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

			notesLayout = (LinearLayout) findViewById(R.id.ll_toolbar);

			if (isDiary)
			{	//No toolbar for a diary
				notesLayout.setVisibility(View.GONE);	
				return;
			}
			
			if (existingId > 0) notesLayout.setVisibility(View.GONE);
			
			notesLayout.setOrientation(LinearLayout.HORIZONTAL);
			notesLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			notesLayout.setBackgroundResource(R.drawable.button_tran);
			LinearLayout lastButton;
						
			//Comment button
			commentButton = AppUtils.createToolbarButton(this, R.drawable.comment32);
			commentButton.setOnClickListener(new EventCommentClickListener(this));
			// refreshFriends shows it when shares are pending, and openEditEventPage shows it for
			// the event's owner.
			commentButton.setVisibility(View.GONE);
			notesLayout.addView(commentButton, params);
			
			//New note button
			lastButton = AppUtils.createToolbarButton(this, R.drawable.new_note32);
			lastButton.setOnClickListener(new EventEditClickListener(this));
			notesLayout.addView(lastButton, params);
				
			//Load Invite icon
			lastButton = AppUtils.createToolbarButton(this, -1);
			inviteIcon = (ImageView) lastButton.findViewWithTag("img");
			lastButton.setOnClickListener(new EventEmailOptionsClickListener(this));
			notesLayout.addView(lastButton, params);
			
			//SMS button, if available
			if (WidgetHelper.isAvailable((Context) this)) {
				lastButton = AppUtils.createToolbarButton(this, R.drawable.sms40);
				contactsIcon = (ImageView) lastButton.findViewWithTag("img");
				lastButton.setOnClickListener(new EventSendOptionsClickListener(this));
				notesLayout.addView(lastButton, params);
			}
			
			//Show Share button
			lastButton = AppUtils.createToolbarButton(this, R.drawable.share32);
			lastButton.setOnClickListener(new ShareEventClickListener(this));
			notesLayout.addView(lastButton, params);

			//Load calendar icon
			calendarLayout = AppUtils.createToolbarButton(this, -1);
			calendarButton = (ImageView) calendarLayout.findViewWithTag("img");
			calendarLayout.setOnClickListener(new KeyClickListener(this));
			notesLayout.addView(calendarLayout, params);
		} catch (Exception e) {
			Logger.log("setToolbar Error:" + e.getMessage());
		}
	}
	
	/**
	 * Update the comment count in top layout and the comment list. 
	 */
	final void updateCommentCount()
	{
		// Builds the comment list into colorBarLayout and hides the layout when the count is 0 or
		// less. Nothing is built without a global id.
		if (colorBarLayout == null || AppUtils.isEmpty(eventData.globalId)) return;
		
		//If it's opening from an item, don't display chat
		if (existingId > 0) return;
		
		int count = MessageHelper.getCommentLayout(this, dbHelper, eventData.globalId,
								16,
								colorBarLayout, 5,
								eventData.groupId, 2, eventId);
		Logger.log("GetComment Count:" + count);
		colorBarLayout.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds the attendee list as tagged text, or returns null when the attendees are unchanged.
	 */
	private String buildAttendeeXml() {
		// Example: rows tagged A, an empty tag and B give RecipientCount 2 followed by
		// RecipientEntry_0 = A and RecipientEntry_1 = B. The counter moves only for non-empty
		// tags, so the indexes have no gaps, as fillAttendees expects. No rows give an empty
		// string, which clears the attendees; an error gives null, which keeps them.
		try {
			if (!isAttendeesModified) return null;
			if (attendeeLayout == null) return null;
			
			int recipientCount = 0;
			String attendeeXml = "";
			for (int i = 0; i < attendeeLayout.getChildCount(); i++) {
				// Every child is a row built by addAttendeeRow, whose tag holds that attendee's
				// tagged text.
				LinearLayout layoutRow = (LinearLayout) attendeeLayout.getChildAt(i);
				String strText = (String) layoutRow.getTag();
				if (AppUtils.isEmpty(strText)) continue;
				attendeeXml += AppUtils.xmlElement("RecipientEntry_" + recipientCount, strText);
				recipientCount++;
			}
			
			if (recipientCount > 0) {
				attendeeXml = AppUtils.xmlElement("RecipientCount", Integer.toString(recipientCount)) + attendeeXml;
			}
			else attendeeXml = "";
			
			return attendeeXml;
		} catch (Exception ex) {
			Logger.log("getAttendeexXML Error:" + ex.getMessage());
			return null;			
		}
	}

	/**
	 * Opens the search page in select mode as request 30. curSetting is kept in defaultSetting, so
	 * the result opens the matching link editor.
	 */
	void openLinkSearch(int curSetting) {
		defaultSetting = curSetting;
		Intent i = new Intent(this, VCSearchpad.class);
		i.putExtra("TITLE", this.getString(R.string.select_links));
		i.putExtra("SELECT", true);
		i.putExtra("GROUP", true);
		startActivityForResult(i, 30);
	}
	
	/**
	 * Sets the start time tag and text.
	 * 
	 * @param hourOfDay the hour of the day to set the start time.
	 * @param minute the minute of the day to set the start time.
	 */
	void setStartTime(int hourOfDay, int minute) {
		// Moves the start time while keeping the event's length. The old gap between start and end
		// is measured first and then added to the new start. Example: 0900 to 1000 with a new
		// start of 2330 gives a 60-minute gap and an end of 0030 the next day, so the end date
		// moves too.
		try {
			this.startHour = hourOfDay;
			this.startMinute = minute;
			
			//Set the new start time 
			Date dt = new Date();
			dt.setHours(hourOfDay);
			dt.setMinutes(minute);
			SimpleDateFormat posfmt = new SimpleDateFormat(AppUtils.timeFormat);
			SimpleDateFormat isofmt = new SimpleDateFormat("HHmm");
			
			//Keep the duration
			Calendar dtStart = AppUtils.parseDateKey(startDateView.getTag().toString() + startTimeView.getTag().toString());
			Calendar dtEnd = AppUtils.parseDateKey(endDateView.getTag().toString() + endTimeView.getTag().toString());
			// The gap must be measured before the start tag is overwritten below.
			int minutePeriod = (int) ((dtEnd.getTimeInMillis() - dtStart.getTimeInMillis()) / 60000);

			startTimeView.setText(posfmt.format(dt)); 
			startTimeView.setTag(isofmt.format(dt));
			isEventModified = isModified = true;
			
			//Now add the duration to the new start time to get the new end time.
			Calendar dtNewEnd = AppUtils.parseDateKey(startDateView.getTag().toString() + startTimeView
					.getTag().toString());
			
			dtNewEnd.add(Calendar.MINUTE, minutePeriod);
			AppUtils.normalizeTime(dtNewEnd);
			
			endTimeView.setText(posfmt.format(dtNewEnd.getTime()));
			endTimeView.setTag(isofmt.format(dtNewEnd.getTime()));
			SimpleDateFormat datefmt = new SimpleDateFormat(AppUtils.dateFormat);
			SimpleDateFormat isoDatefmt = new SimpleDateFormat("yyyyMMdd");
			endDateView.setText(datefmt.format(dtNewEnd.getTime()));
			endDateView.setTag(isoDatefmt.format(dtNewEnd.getTime()));
			
			
			// Making the view focusable for a moment lets it take focus away from a text field;
			// afterwards it goes back to click-only.
			startTimeView.setFocusableInTouchMode(true);
			startTimeView.requestFocusFromTouch();
			startTimeView.setFocusableInTouchMode(false);

		}
		catch (Exception ex) {
			Logger.log("SetStartTime Error:" + ex.getMessage());
		}
	}

	/**
	 * Asks whether to delete an attached file.
	 */
	void confirmDeleteAttachment(int position, AttachEntity file) {
		// One listener gets both the file and its position and handles both yes and no.
		EventpadDeleteConfirmListener listener = new EventpadDeleteConfirmListener(this, file, position);
		new AlertDialog.Builder(this).setMessage(R.string.menu_delete)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/**
	 * Shows the menu to add an attachment.
	 */
	void showAttachMenu(View view) {
		// Quick menu with a recorder entry. One listener handles the recording, and the other
		// holds the menu so it can react when the menu is dismissed.
		RecordingQuickAction menu = new RecordingQuickAction(this, 1, true);
		menu.addRecorder(1);
		menu.setOnActionItemClickListener(new EventpadSourceRecordedListener(this));
		menu.setOnDismissListener(new EventpadSourceDismissListener(this, menu));
		menu.showAtAnchor(view);
		menu.setAnimStyle(4);
	}

	/**
	 * Shows the menu of an attached file.
	 */
	void showFileItemMenu(View view, AttachEntity file, int position) {
		// Action ids: 1 deletes, 3 shares, 2 sets the file as default. The default choice is
		// offered only as explained below, and EventpadItemActionListener acts on the given file
		// and position.
		try {
			RecordingQuickAction menu = new RecordingQuickAction(this, 1, false);
			ActionItem deleteItem = new ActionItem(1, getString(R.string.menu_delete),
					getResources().getDrawable(R.drawable.delete24));
			deleteItem.setSticky(false);
			menu.addActionItem(deleteItem);
			ActionItem shareItem = new ActionItem(3, getString(R.string.share),
					getResources().getDrawable(R.drawable.share24));
			shareItem.setSticky(false);
			menu.addActionItem(shareItem);
			//Only a file other than the first one of a saved event can become the default
			if (attachmentHandler.attachedFiles.size() > 1 && position > 0 && eventId >= 0) {
				ActionItem defaultItem = new ActionItem(2, getString(R.string.set_as_default),
						getResources().getDrawable(R.drawable.check24));
				defaultItem.setSticky(false);
				menu.addActionItem(defaultItem);
			}
			menu.setOnActionItemClickListener(new EventpadItemActionListener(this, file, position));
			menu.showAtAnchor(view);
			menu.setAnimStyle(4);
		} catch (Exception ex) {
			Logger.log("showFileItemMenu Error:" + ex.getMessage());
		}
	}

	/**
	 * Shows a one item menu with the given text.
	 */
	void showTextMenu(View view, String text) {
		// A single entry with id 1, handled by TextMenuItemClickListener, which also receives the
		// menu.
		RecordingQuickAction menu = new RecordingQuickAction(this, 1, true);
		menu.addActionItem(new ListItem(1, text, null));
		menu.setOnActionItemClickListener(new TextMenuItemClickListener(this, menu));
		menu.showAtAnchor(view);
		menu.setAnimStyle(4);
	}

	/**
	 * Shows the unsaved draft and lets the user apply or discard it.
	 */
	void showUnsavedNoteDialog(ImageView view) {
		// Loads the stored draft of this event (item type 2, eventId, seriesId) and offers apply,
		// discard or cancel, all handled by one listener that receives the draft and the view. The
		// message uses the small text style. Any failure shows nothing.
		try {
			String draft = DraftStore.loadDraftVersion(this, 2, eventId, seriesId);
			UnsavedNoteDialogListener listener = new UnsavedNoteDialogListener(this, draft, view);
			((TextView) new AlertDialog.Builder(this).setTitle(R.string.unsaved_note)
					.setMessage(draft).setNeutralButton(R.string.discard_draft, listener)
					.setPositiveButton(R.string.apply, listener)
					.setNegativeButton(R.string.cancel, listener).show()
					.findViewById(android.R.id.message)).setTextAppearance(this, android.R.style.TextAppearance_Small);
		} catch (Exception ex) {
		}
	}

	/**
	 * Read-only text gets a light background, black text and a context menu. onCreateContextMenu
	 * then copies the text of whichever view was long-pressed.
	 */
	void setupTextViewMenu(TextView textView) {
		textView.setBackgroundResource(R.drawable.custom_bar_text_bg);
		textView.setTextColor(Color.BLACK);
		registerForContextMenu(textView);
	}
	
	/**
	 * Handle menu item.
	 * 
	 * @param item the menu item to handle.
	 */
	void setPageMode(Integer item) {
		// Mode 0 fills in a new event. Modes 1 and 2 only set the header text and scroll for an
		// opened or imported event. Mode 3 sets the result and finishes. currentActivity records
		// the mode and is saved with the instance state.
		hideReadOnlyFields();
		
		switch (item) {
		case 0:
			enableEdit(true);
			notesLayout.setVisibility(View.GONE);
			isCreateMode = true;
			showStatusMessage(this.getString(R.string.menu_create_event));
			
			// The CATEGORY extra (or the diary category) holds the create values as filter XML.
			createValues = category;
			// Example: the diary value built by wrapXMLField("cate_names", "vcDiary") yields the
			// category vcDiary. A shared item's category replaces whatever was read here.
			category = AppUtils.getTagValue(createValues, "cate_names");
			if (sharedEvent != null) category = sharedEvent.category;
			categories = category;
			
			if (NetworkUtils.isEntOrUsbLicensed(dbHelper)) {
				try { 
		    		// A group id other than -1 whose name cannot be found falls back to the
		    		// default_group setting. If that has no name either, or anything throws, the
		    		// primary group (-1) is shown.
		    		String lastUsedId = AppUtils.getTagValue(createValues, "groupid");
		    		String groupName = dbHelper.getGroupName(lastUsedId, "events");
		    		if (AppUtils.isEmpty(groupName) && !AppUtils.isEqualNullSafe(lastUsedId, "-1"))
		    		{
		    			lastUsedId = dbHelper.getSetting("default_group", "events", "");
		    			groupName = dbHelper.getGroupName(lastUsedId, "events");
		    		}
		    		if (AppUtils.isEmpty(groupName)) {groupView.setText(R.string.title_primary_group); groupView.setTag(-1L);}
		    		else {groupView.setText(groupName); groupView.setTag(Long.parseLong(lastUsedId));}
				} catch (Exception ex) {
					groupView.setText(R.string.title_primary_group);
					groupView.setTag(-1L);			
				}			
			}
			
			// The time zone falls back from the event setting to the cached calendar zone and then
			// to the device default. Start and end both use the result.
			String timeZone = NetworkUtils.getEventTimeZone(dbHelper);
			Logger.log("Create timeZone:" + timeZone);
			if (AppUtils.isEmpty(timeZone)) {
				timeZone = NetworkUtils.getCachedCalendarTimeZone();
				Logger.log("Create timeZone2:" + timeZone);
				if (AppUtils.isEmpty(timeZone)) timeZone = TimeZone.getDefault().getID();
				Logger.log("Create timeZone3:" + timeZone);
			}
			
			startTimeZoneText.setTag(timeZone);
			startTimeZoneText.setText(AppUtils.getTimeZoneLabel(timeZone));
			endTimeZoneText.setTag(timeZone);
			endTimeZoneText.setText(AppUtils.getTimeZoneLabel(timeZone));
			
			showCategories(category, "");
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
													
			//Set repeat information
			setRepeatChecked(false);

			//Default to normal importance 
			String importance = "olImportanceNormal";
			// A shared item's importance replaces the normal default.
			if (sharedEvent != null && !AppUtils.isEmpty(sharedEvent.importance))
				importance = sharedEvent.importance; 
			importanceText.setTag(importance);
			setImportance(importance);
			
			//Set start/end date/time
			updateDateTimeViews();
		
			//Set the default reminder
			updateReminderView("True", Integer.toString(AppUtils.defaultReminderMinutes), "False");
			
			// Focus goes to the spare view while the defaults are filled in, and moves to the
			// title at the end of this case.
			focusStealer.requestFocusFromTouch();
			bodyText.setText(R.string.opt_none);
			recurrenceText.setText(R.string.opt_none);
			
			// Filling in defaults is not a user edit, so the flags are cleared here. Prefilled
			// text below sets them again, so the back key saves it.
			isEventModified = isModified = false; 
			if (!AppUtils.isEmpty(pendingText)) {
				if (null == sharedEvent) {
					titleEdit.setText(AppUtils.firstLineTruncated(pendingText));
			       	if (pendingText.length() > 100 || AppUtils.countLines(pendingText) > 1) {
			       		bodyText.setText(pendingText); //Set the whole text to the body
			       		eventData.body = pendingText;
			       	} 

				} else {
					titleEdit.setText(sharedEvent.title);
					bodyText.setText(sharedEvent.body);
					eventData.body = sharedEvent.body;
					eventData.itemIcon = sharedEvent.icon;
					updateIconView();
					
					sensitivity = sharedEvent.sensitivity;
					// The lock icon shows the shared item's privacy.
					if (isPrivate())
					{	lockIcon.setImageResource(R.drawable.lock);						
					}
					else
					{	lockIcon.setImageResource(R.drawable.lock_gray);						
					}
				}
				isEventModified = isModified = true;
			}
			// The intent can request an all-day event; this converts the default times.
			if (createAllDay) {
				setAllDayEvent(true);
			}
			currentActivity = item;

			// A diary entry is always all-day, free and private.
			if (isDiary)
			{
				setAllDayEvent(true);
				showAsView.setText(R.string.value_show_as_free);
				showAsView.setTag("olFree");
				eventData.busyStatus = "olFree";
				
				lockIcon.setImageResource(R.drawable.lock);							
				sensitivity = "olPrivate";
			}
			
			//Set focus on title
			titleEdit.requestFocus();
			break;
		// For an opened event only the header text changes, reading paste for a copy or move.
		case 1:
			showStatusMessage(isCopy || isMove ? 
					this.getString(R.string.paste) + " " + this.getString(R.string.event) : this.getString(R.string.event)
					);
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
			currentActivity = 1;
			break;
		case 2:
			showStatusMessage(this.getString(R.string.event));			
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
			currentActivity = 2;
			break;
		case 3:
			try {
				// Attachment sync info is stored before the result is chosen. A failure is
				// ignored, so closing still goes on.
				if (this.attachmentsChanged) attachmentHandler.saveAttachmentsSyncInfo(eventData2.rowId, 2, eventData2.storeId, Long.toString(eventData2.entryId));			
			} catch (Exception ex) {}
			
			//Initialize a bundle to store return data
			if (!isModified && !hasDiscarded && !hasLocalEdits && !attachmentsChanged && !attachmentHandler.isAttachedFilesModified(false)) {			
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_CANCELED, mIntent);
			}
			else {
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(eventData.id >= 0 ? 10 : RESULT_OK, mIntent);	
			}
			
			//Destroy the activity
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the attendee editor.
	 * 
	 * @param itemText the attendee text to edit.
	 * @param defaultSetting the attendee type.
	 */
	void openAttendeeEditor(String itemText, int defaultSetting) {
		
		// Request 8; the result goes to updateAttendee for the row held in attendeeRow. The
		// overload with no arguments uses request 7, which adds a new row instead.
		Intent i = new Intent(this, EditAttendee.class);
		i.putExtra("name", itemText);
		i.putExtra("type", defaultSetting);		
		startActivityForResult(i, 8);
	}
	/**
	 * Row id returned by insertItem when createOrUpdateEvent inserts a new event.
	 */
	long newEventRowId;
	ProgressDialog progressDialog;
	/**
	 * Value of the ORG_DATE extra. Its first 8 characters are the yyyyMMdd date of the opened
	 * occurrence, and it is empty for a whole series or a plain event. It also keys the stored
	 * note drafts and the exception row lookup.
	 */
	String draftKey = "";

	CharSequence[] recipientItems = null;
	String attendeesXml = "";

	String eventUid = "";

	private String categories = "";
	boolean isEditable = true;

	String date = "";
	String startTime = "";
	String endTime = "";

	/**
	 * Receives the messages of the save, delete and import threads on the UI thread.
	 * sendRefreshMessage posts action 12 to it.
	 */
	final Handler uiUpdateHandler = new EventpadMessageHandler(this);

	/**
	 * Builds one attendee row. The row's tag holds the attendee as tagged text, which is the type
	 * and name unless extraValues is given. The name part opens the editor and the remove part
	 * deletes the row; both carry the row in their tags so the listeners can reach it. An empty
	 * name adds nothing.
	 */
	private void addAttendeeRow(
		final String name,
		final int type,
		String extraValues) {

		if (AppUtils.isNullOrEmpty(name)) {
			return;
		}

		LinearLayout newLayout = null;
		LinearLayout iconLayout;
		ImageView icon = null;

		// Creates the row container on first use.
		ensureAttendeeList();

		android.widget.LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		android.widget.LinearLayout.LayoutParams listParams = 
			new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		android.widget.LinearLayout.LayoutParams textparams = 
			new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1.0f);

		listParams.setMargins(0, 5, 0, 0);

		try {
			// Types 0 to 3 select the organizer, required, optional and resource icons. Any other
			// type gets no icon.
			switch (type) {
				case 0:
					icon = new ImageView(this);
					icon.setImageResource(R.drawable.organizer15b);
					break;

				case 1:
					icon = new ImageView(this);
					icon.setImageResource(R.drawable.required15b);
					break;

				case 2:
					icon = new ImageView(this);
					icon.setImageResource(R.drawable.optional15b);
					break;

				case 3:
					icon = new ImageView(this);
					icon.setImageResource(R.drawable.resource15b);
					break;
			}

			Logger.log("attType:" + type);
			Logger.log("attName:" + name);

			newLayout = new LinearLayout(this);
			iconLayout = new LinearLayout(this);
			LinearLayout removeLayout = new LinearLayout(this);

			// Example: a contact picked as a required attendee (type 1) is tagged with
			// RecipientType 1 followed by RecipientName.
			if (extraValues == null) {
				extraValues = AppUtils.wrapXMLField("RecipientType", Integer.toString(type)) +
					AppUtils.wrapXMLField("RecipientName", name);
			}

			newLayout.setTag(extraValues);

			iconLayout.setBackgroundResource(R.drawable.buttonimg);
			iconLayout.setGravity(Gravity.CENTER_VERTICAL);

			final TextView nameText = new TextView(this);
			nameText.setText(name);
			nameText.setTag("name");
			nameText.setTextColor(Color.BLACK);

			if (icon != null) {
				iconLayout.addView(icon);
				icon.setTag("img");
			}

			iconLayout.addView(nameText, params);

			iconLayout.setTag(newLayout);

			iconLayout.setOnClickListener(new EditAttendeeClickListener(this));

			newLayout.addView(iconLayout, textparams);

			ImageView removeImg = new ImageView(this);
			removeImg.setImageResource(R.drawable.action_delete2);
			removeImg.setBackgroundResource(R.drawable.buttonimg);

			removeLayout.setGravity(Gravity.CENTER);
			removeLayout.addView(removeImg);

			newLayout.addView(removeLayout);
			removeLayout.setTag(newLayout);
			removeLayout.setOnClickListener(new RemoveAttendeeClickListener(this));

			attendeeLayout.addView(newLayout, listParams);
		}
		catch (Exception ex) {
			Logger.log("AddAttendee Error:" + ex.getMessage());
		}
	}

	/**
	 * enabled is True/False text. A null flag or minutes of -1 means off, and a true action value
	 * turns the reminder on even when the flag is off. Example: (True, 30, False) shows 30 minutes
	 * with the reminder on.
	 */
	void updateReminderView(String enabled, String minutes, String action) {
		try {
			boolean enabledVal = AppUtils.parseBoolean(
				enabled == null || minutes.compareTo("-1") == 0
					? "False"
					: enabled);

			if (enabledVal || AppUtils.parseBoolean(action)) {
				// An empty minute value with the reminder on is stored as 0.
				if (AppUtils.isNullOrEmpty(minutes)) {
					minutes = "0";
				}

				hasReminder = true;
				reminderTimeView.setText(formatReminder(Integer.parseInt(minutes)));
				reminderTimeView.setTag(minutes);
			}
			else {
				hasReminder = false;
				reminderTimeView.setText(R.string.task_set_reminder);
				// Off resets the tag to 5, so a later save stores 5 minutes with the reminder
				// disabled.
				reminderTimeView.setTag("5");
				eventData2.reminderEnabled = "False";
			}
		}
		catch (Exception ex) {
			// Non-numeric minutes, or null minutes with a non-null flag, throw and end here, which
			// also clears the reminder.
			hasReminder = false;
			reminderTimeView.setText(R.string.task_set_reminder);
			reminderTimeView.setTag("5");
			eventData2.reminderEnabled = "False";
		}
	}

	/**
	 * An accepted file on a read-only event that already has a row is imported at once through
	 * showImportProgress. Otherwise the file only joins the buffer, the form is marked changed and
	 * the strip is shown.
	 */
	void addToAttachmentList(String strFile, boolean requestReply) {
		try {
			Logger.log("strFile:" + strFile);
			attachmentsChanged = true;

			if (attachmentHandler.addFile(strFile, requestReply)) {
				if (!isEditable && rowId2 >= 0) {
					showImportProgress();
				}
				else {
					isModified = true;
					isEventModified = true;
					refreshAttachList(true);
					showAttachList();
				}
			}
		}
		catch (Exception ex) {
			Logger.log("AddToAttList Error:" + ex.getMessage());
		}
	}

	/**
	 * Sets the start date and moves the end date with it through AppUtils.shiftDate, which
	 * receives the new start and the old start and end. For an all-day event the stored end is the
	 * day after the last day, so the shown end is one day before its tag. A timed event with no
	 * start time yet opens the time picker next.
	 */
	void updateStartDate(Calendar cal) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.longDateFormat);
			SimpleDateFormat shortFormatter = new SimpleDateFormat("yyyyMMdd");
			// The old start is read before its tag is overwritten, because shiftDate needs it.
			String currentDate = startDateView.getTag().toString();

			startDateView.setText(formatter.format(cal.getTime()));
			startDateView.setTag(shortFormatter.format(cal.getTime()));

			String currentTime = (String) startTimeView.getTag();

			Logger.log("tvStartDate.getTag().toString():" + startDateView.getTag().toString());

			Calendar originalStartCal = AppUtils.parseDate2(currentDate);
			Calendar originalEndCal = AppUtils.parseDate2(endDateView.getTag().toString());
			Calendar endCal = AppUtils.shiftDate(
				AppUtils.parseDate2(startDateView.getTag().toString()),
				originalStartCal, 
				originalEndCal);

			endDateView.setTag(AppUtils.formatDateKey(endCal));

			if (allDayCheck.isChecked()) {
				endCal.add(Calendar.DATE, -1);
			}

			endDateView.setText(formatter.format(endCal.getTime()));
			startDateView.setFocusableInTouchMode(true);
			startDateView.requestFocusFromTouch();
			startDateView.setFocusableInTouchMode(false);

			if (!allDayCheck.isChecked() && (currentTime == null || currentTime == "")) {
				this.pickStartTime();
			}

			isModified = true;
			isEventModified = true;
		}
		catch (Exception e) {
			Logger.log("UpdateStartDate Error:" + e.getMessage());
		}
	}

	/**
	 * Creates the vertical attendee list once and adds it under attendeesLayout. All later rows go
	 * into it.
	 */
	private void ensureAttendeeList() {
		if (attendeeLayout == null) {
			attendeeLayout = new LinearLayout(this);
			attendeeLayout.setOrientation(LinearLayout.VERTICAL);

			LayoutParams listParam = 
				new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

			attendeesLayout.addView(attendeeLayout, listParam);
		}
	}

	/**
	 * Menu item 6: clears the form into a new event.
	 */
	private void startNewEvent() {
		isCreateMode = true;
		setPageMode(0);
	}

	/**
	 * One listener handles both answers of the overwrite question.
	 */
	private void confirmOverwrite() {
		DialogInterface.OnClickListener dialogClickListener = 
			new ConfirmOverwriteListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.overwrite_item)).setPositiveButton(R.string.yes, dialogClickListener)
			.setNegativeButton(R.string.no, dialogClickListener).show();
	}

	/**
	 * Entry point for every save action. For an event from a message (existingId above 0), an
	 * existing row with the same guid triggers the overwrite question. Otherwise, or if the count
	 * throws, validation and the save thread start directly.
	 */
	final void saveEvent() {
		long tmpRowID = -1;

		try {
			if (existingId > 0) {
				tmpRowID = dbHelper.countByGuid("events", eventData.guid);

				if (tmpRowID > 0) {
					confirmOverwrite();
					return;
				}
			}
		}
		catch (Exception ex) {
			Logger.log("SaveTask Error: " + ex.getMessage());
		}

		validateAndSave();
	}

	/**
	 * Shows a spinner and starts EventAttachmentImportThread, which is handed uiUpdateHandler so
	 * it can report back on the UI thread.
	 */
	private void showImportProgress() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.importing_file);
			progressDialog.setMessage(this.getString(R.string.please_wait));
			progressDialog.show();

			Thread syncThread = new EventAttachmentImportThread(this, uiUpdateHandler);
			syncThread.start();
		}
		catch (Exception ex) {
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	/**
	 * Same pattern as the import: spinner, then EventDeleteThread with uiUpdateHandler.
	 */
	final void deleteEvent() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this.getString(R.string.please_wait));
			progressDialog.show();

			Thread deleteThread = new EventDeleteThread(this, uiUpdateHandler);
			deleteThread.start();
		}
		catch (Exception ex) {
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	/**
	 * Copies the form into eventData2. It must run before any save, recurrence edit or state save,
	 * since those read eventData2. Each date becomes yyyyMMddHHmm from its date and time tags, or
	 * empty if either part is missing. Example: 20240320 and 0930 give 202403200930.
	 */
	private void collectFormValues() {
		try {
			eventData2.title = titleEdit.getText().toString();
			eventData2.location = locationEdit.getText().toString();
			eventData2.group = AppUtils.getLongFromTag(groupView);

			eventData2.setAllDay(allDayCheck.isChecked()
				? "True"
				: "False");

			String startDate = (String) startDateView.getTag();
			String startTime = (String) startTimeView.getTag();

			if (startDate != null && startTime != null 
				&& startDate.compareTo("") != 0 
				&& startTime.compareTo("") != 0) {
				startDate = startDate + startTime;
			}
			else {
				startDate = "";
			}

			eventData2.startDateTime = startDate;
			eventData2.start = startDate;

			String endDate = (String) endDateView.getTag();
			String endTime = (String) endTimeView.getTag();

			if (endDate != null && endTime != null 
				&& endDate.compareTo("") != 0 
				&& endTime.compareTo("") != 0) {
				endDate = endDate + endTime;
			}
			else {
				endDate = "";
			}

			eventData2.endDateTime = endDate;
			eventData2.end = endDate;

			// A zone key is cleared only when the zone id changed, so an unchanged zone keeps its
			// stored key.
			if (startTimeZoneText.getTag() != null) {
				if (!AppUtils.isEqualNullSafe(eventData2.startTimeZone, (String) startTimeZoneText.getTag())) {
					eventData2.startTimeZone = (String) startTimeZoneText.getTag();
					eventData2.startTimeZoneKey = null;
				}
			}

			if (endTimeZoneText.getTag() != null) {
				if (!AppUtils.isEqualNullSafe(eventData2.endTimeZone, (String) endTimeZoneText.getTag())) {
					eventData2.endTimeZone = (String) endTimeZoneText.getTag();
					eventData2.endTimeZoneKey = null;
				}
			}

			eventData2.importance = (String) importanceText.getTag();

			// A missing minutes tag stores 5.
			String mins = (String) reminderTimeView.getTag();
			if (mins == null) {
				mins = "5";
			}

			eventData2.reminderMinutes = mins;
			// A diary entry's editor offers no reminder, so it sets none.
			eventData2.reminderSet = !isDiary && AppUtils.parseBoolean(boolText())
				? "True"
				: "False";

			eventData2.categories = categories;
			eventData2.sensitivity = sensitivity;

			// null from buildAttendeeXml means the attendees were not touched, so
			// eventData2.attendees keeps its loaded value.
			String recipients = buildAttendeeXml();
			if (recipients != null) {
				eventData2.attendees = recipients;
				Logger.log("recipients are updated");
			}
		}
		catch (Exception ex) {
			Logger.log("SaveToEE Error:" + ex.getMessage());
		}
	}

	/**
	 * Checks in order: a save already running (returns true and does nothing), a title or
	 * location, a start date, an end date, an end not before the start, and, for an occurrence or
	 * plain event with recurrence, the recurrence check. It then collects the form, shows a
	 * spinner and starts RefreshThread with uiUpdateHandler. false means an alert was shown.
	 */
	final boolean validateAndSave() {
		if (isSaving) {
			Logger.log("saveTaskToDB ignore save action");
			return true;
		}

		// Either a title or a location is enough.
		if (AppUtils.isNullOrEmpty(titleEdit.getText().toString())
			&& AppUtils.isNullOrEmpty(locationEdit.getText().toString())) {
			showAlert(getString(R.string.event), getString(R.string.please_enter) + getString(R.string.title) + ".");
			return false;
		}

		if (AppUtils.isNullOrEmpty((String) startDateView.getTag())) {
			showAlert(getString(R.string.event), getString(R.string.please_enter) + getString(R.string.start_date) + ".");
			return false;
		}

		if (AppUtils.isNullOrEmpty((String) endDateView.getTag())) {
			showAlert(getString(R.string.event), getString(R.string.please_enter) + getString(R.string.end_date) + ".");
			return false;
		}

		try {
			// Fixed-width yyyyMMdd plus HHmm strings compare in time order. Example: 202403200900
			// against 202403201000 passes, and the reverse shows the alert.
			if (((String) startDateView.getTag()
				+ (String) startTimeView.getTag()).compareTo((String) endDateView.getTag()
					+ (String) endTimeView.getTag()) > 0) {
				showAlert(getString(R.string.event), getString(R.string.end_date_larger_start_date));
				return false;
			}
		}
		catch (Exception e2) {
			showAlert(getString(R.string.event), getString(R.string.end_date_larger_start_date));
			return false;
		}

		collectFormValues();

		// The recurrence is checked only while one occurrence or a plain event is edited.
		if (isEditOccurrence && eventData2.hasRecurrence()) {
			if (!eventData2.validateRecurrence(this,
				eventData2.recurrenceRule,
				eventData2.startDateTime,
				eventData2.endDateTime)) {
				showAlert(getString(R.string.recurrence), getString(R.string.cannot_skip_over));
				return false;
			}
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getString(R.string.saving));
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.show();

		Thread refreshThread = new RefreshThread(this, uiUpdateHandler);
		refreshThread.start();

		// Set after the thread starts. Further save taps return at the top until this is cleared.
		isSaving = true;

		return true;
	}

	/**
	 * Writes the collected event. A message import (existingId above 0) saves eventData and
	 * replaces a row with the same guid when the sender may update it. Otherwise eventData2 goes
	 * either to the app database (calendarId below 0), inserted when new or copied and updated
	 * when changed, or to the device calendar through CalendarEventHelper.
	 */
	final void createOrUpdateEvent() {
		eventData2.recurrence = null;

		if (existingId > 0) {
			String wholeXML = null;
			long tmpRowID = -1;

			Logger.log("createEvent openFromMsgID:" + existingId);

			eventData.parseXml();
			tmpRowID = dbHelper.countByGuid("events", eventData.guid);

			Logger.log("createEvent tmpRowID:" + tmpRowID);

			wholeXML = eventData.messageXml;

			ItemDetails itemData = new ItemDetails();
			itemData.category = 3;
			itemData.body = eventData.creator;
			itemData.title = eventData.fromUser;
			itemData.rowId = eventData.rowId;

			// With no local copy yet, the item is saved new, the message's msg_status becomes 12
			// and the guid is marked synced.
			if (tmpRowID <= 0) {
				dbHelper.saveItem(null,
					wholeXML,
					-1,
					-1,
					null,
					0,
					false,
					eventData,
					itemData);

				dbHelper.updateField("im_message", eventData.rowId, "msg_status", 12);
				dbHelper.markSynced(eventData.guid);
			}
			else {
				// An existing copy is replaced only when the sender may update it. Otherwise a
				// warning is shown and nothing is written.
				if (!MessageHelper.isSenderAllowUpdate(dbHelper,
					eventData.itemType,
					tmpRowID,
					eventData.fromUser)) {

					AppUtils.showMessageDialog(this,
						getString(R.string.warning),
						getString(R.string.no_permission_to_update));
					return;
				}

				Logger.log("createEvent updateEventFromXML");

				// The old row is deleted and the imported one saved in its place.
				dbHelper.deleteRow("events", tmpRowID);

				dbHelper.saveItem(null,
					wholeXML,
					-1,
					-1,
					null,
					0,
					false,
					false,
					eventData,
					itemData);

				dbHelper.updateField("im_message", eventData.rowId, "msg_status", 12);

				// Share read/write is synced only for rows in share mode 2, and not for sync type
				// 2 or message action 14. It is written only when it differs. Example: a stored 0
				// and an incoming shareReadWrite of true write 1.
				if (eventData.syncType != 2
					&& eventData.messageAction != 14) {

					int oldShareType = dbHelper.getIntField("events",
						tmpRowID,
						"item_share_readwrite",
						0);

					if (dbHelper.getIntField("events", tmpRowID, "item_share_mode", 0) == 2) {
						if (eventData.shareReadWrite != (oldShareType == 1)) {
							dbHelper.updateField("events",
								tmpRowID,
								"item_share_readwrite",
								eventData.shareReadWrite
									? 1
									: 0);
						}
					}
				}
			}

			AttachmentUtils.syncFilesWhenImport(dbHelper, 2, itemData.dueTime, messageEntity, true);
		}
		else {
			// Events of no device calendar (calendarId -1) are written to the app database. Others
			// go through the calendar helper, and the calendar cache is then invalidated.
			if (eventData2.calendarId < 0) {
				ItemDetails itemData = new ItemDetails();
				// The attachment handler travels to the database layer in the sensitivityTag
				// field.
				itemData.sensitivityTag = attachmentHandler;
				eventData2.syncState = null;

				if (isCreateMode || isCopy) {
					Logger.log("createEvent");

					// The link parent (LINK_PARENT_ID/TYPE) is passed on only when one was given.
					if (linkParentId >= 0) {
						itemData.reminderTime = linkParentId;
						itemData.repeatType = linkParentType;
					}

					newEventRowId = dbHelper.insertItem(eventData2,
						eventData2.group,
						null,
						0,
						uiUpdateHandler,
						-1,
						false,
						null,
						itemData);

					// After the insert, the new-event draft (type 2, row -1) is removed when the
					// always-available setting is on.
					if (AppSettings.isAlwaysAvailable(this)) {
						DraftStore.deleteDraft(this,
							2,
							-1);
					}
				}
				else {
					Logger.log("updateEvent isEventModified:" + isEventModified);
					itemData.archived = true;

					// Only a changed event is rewritten, and only then is its draft for this
					// occurrence key removed.
					if (isEventModified) {
						dbHelper.updateItem(rowId2,
							eventData2,
							true,
							uiUpdateHandler,
							itemData);

						if (AppSettings.isAlwaysAvailable(this)) {
							DraftStore.deleteDraftVersion(this,
								2,
								rowId2,
								draftKey);
						}
					}

					// Menu item 15 sets hasImMessage, so the saved item is also sent.
					if (hasImMessage) {
						SyncMessageSender.sendItem(dbHelper,
							AppUtils.getItemTypeCode("events"),
							rowId2,
							this,
							2);
					}
				}
				// Its reminder is armed.
				AppUtils.startAddNotificationService(this, 0);
			}
			else {
				// A device calendar event goes through CalendarEventHelper, and every cached
				// calendar entry is then marked invalid.
				CalendarEventHelper.createAndroidEvent(this,
					eventData2,
					AppUtils.isSundayFirst(dbHelper));

				CalendarCache.markAllInvalid();
			}
		}
		
		// Set on every path once the write is done.
		if (attachmentHandler != null) {
			attachmentHandler.skipUpdateCheck = true;
		}
	}

	/**
	 * Posts a message with action 12 to uiUpdateHandler, so the handler's work runs on the UI
	 * thread.
	 */
	final void sendRefreshMessage() {
		Message message = uiUpdateHandler.obtainMessage();
		Bundle data = new Bundle();

		data.putInt("action", 12);
		message.setData(data);

		uiUpdateHandler.sendMessage(message);
	}

	/**
	 * Fills start and end from the intent's DATE, STARTTIME and ENDTIME. No date clears both to
	 * placeholders. A missing start time uses the configured start, a missing end adds the
	 * configured duration to the start, and both sides use the same date. Example: DATE 20240320,
	 * no times, a start setting of 540 and a duration of 60 give 0900 to 1000.
	 */
	private void updateDateTimeViews() {
		if (AppUtils.isNullOrEmpty(date)) {
			startDateView.setTag("");
			startDateView.setText(R.string.task_set_startdate);

			startTimeView.setTag("");
			startTimeView.setText("--:-- AM");

			endDateView.setTag("");
			endDateView.setText(R.string.task_set_enddate);

			endTimeView.setTag("");
			endTimeView.setText("--:-- AM");
			return;
		}
		else {
			if (AppUtils.isNullOrEmpty(startTime)) {
				startTime = currentTimeHHmm();
			}

			if (AppUtils.isNullOrEmpty(endTime)) {
				endTime = calculateEndTime(startTime);
			}

			String strStart = date + startTime;
			String strEnd = date + endTime;

			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

				// A value that does not parse resets only its own side to the placeholder.
				Date dateVal = formatter.parse(strStart);

				SimpleDateFormat dateFmt = new SimpleDateFormat(AppUtils.longDateFormat);
				startDateView.setText(dateFmt.format(dateVal));

				SimpleDateFormat timeFmt = new SimpleDateFormat(AppUtils.timeFormat);
				startTimeView.setText(timeFmt.format(dateVal));

				startDateView.setTag(strStart.substring(0, 8));
				startTimeView.setTag(strStart.substring(8, 12));
			}
			catch (Exception e) {
				startDateView.setText(R.string.task_set_startdate);
				startTimeView.setText("--:-- AM");

				startDateView.setTag("");
				startTimeView.setTag("");
			}

			try {
				SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");

				Date dateVal = ft.parse(strEnd);

				SimpleDateFormat dateFmt = new SimpleDateFormat(AppUtils.longDateFormat);
				endDateView.setText(dateFmt.format(dateVal));

				SimpleDateFormat timeFmt = new SimpleDateFormat(AppUtils.timeFormat);
				endTimeView.setText(timeFmt.format(dateVal));

				endDateView.setTag(strEnd.substring(0, 8));
				endTimeView.setTag(strEnd.substring(8, 12));
			}
			catch (Exception e) {
				endDateView.setText(R.string.task_set_enddate);
				endTimeView.setText("--:-- AM");

				endDateView.setTag("");
				endTimeView.setTag("");
			}
		}
	}

	/**
	 * Opens the password login. It runs after a launch from a notification and on resume after the
	 * screen was off.
	 */
	private void openItemChooser() {
		AppUtils.startPasswordLogin(this, dbHelper);
	}

	/**
	 * Request 215. A result of RESULT_OK with FILE sets the icon, and a result of 5 clears it.
	 */
	final void openIconSelector() {
		Intent intent = new Intent(this, IconSelect.class);

		startActivityForResult(intent, 215);
	}

	/**
	 * No icon shows the selector image, a valid built-in index uses its resource, and any other
	 * value is loaded into the view by IconManager.
	 */
	private void updateIconView() {
		try {
			if (AppUtils.isNullOrEmpty(eventData2.itemIcon)) {
				iconPreview.setImageResource(R.drawable.select_icon);
			}
			else if (IconManager.isValidIconIndex(eventData2.itemIcon)) {
				iconPreview.setImageResource(eventData2.getIconResource());
			}
			else {
				IconManager.loadIntoView(iconPreview, eventData2.itemIcon);
			}
		}
		catch (Exception ex) {
			Logger.log("setIcon Error:" + ex.getMessage());
		}
	}

	// A day offset of -1 means one month from today.
	void setStartDateOffset(int dayOffset) {
		// Example: on 31 January an offset of -1 adds one month, and Calendar moves to the last
		// day of February.
		try {
			isModified = true;
			isEventModified = true;

			Calendar cal = Calendar.getInstance();

			if (dayOffset == -1) {
				cal.add(Calendar.MONTH, 1);
			}
			else {
				cal.add(Calendar.DATE, dayOffset);
			}

			updateStartDate(cal);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Sets only the end time; the end date and the start stay unchanged. startHour and startMinute
	 * serve here only as scratch.
	 */
	void setEndTime(final int startHr, final int startMin) {
		try {
			startHour = startHr;
			startMinute = startMin;

			Date now = new Date();
			now.setHours(startHour);
			now.setMinutes(startMinute);

			SimpleDateFormat displayFmt = new SimpleDateFormat(AppUtils.timeFormat);
			SimpleDateFormat storageFmt = new SimpleDateFormat("HHmm");

			endTimeView.setText(displayFmt.format(now));
			endTimeView.setTag(storageFmt.format(now));

			isModified = true;
			isEventModified = true;

			endTimeView.setFocusableInTouchMode(true);
			endTimeView.requestFocusFromTouch();
			endTimeView.setFocusableInTouchMode(false);
		}
		catch (Exception ex) {
			Logger.log("SetEndTime Error:" + ex.getMessage());
		}
	}

	/**
	 * Only tablets show the text in the header; phones get an empty title.
	 */
	private void showStatusMessage(final String text) {
		if (AppUtils.isTabletScreen(this)) {
			headerBar.setTitle(text);
		}
		else {
			headerBar.setTitle("");
		}
	}
	ImageView headerIcon;
	private TextView noCategoryText;

	/**
	 * Filled by parseDateFields for the built-in date picker. The month is zero-based, as
	 * DatePickerDialog expects.
	 */
	int dialogYear;
	int dialogMonth;
	int dialogDay;

	boolean isLoading = false;
	boolean isClosing = false;
	boolean isDuplicate = false;
	boolean isSaved = false;
	boolean isEditing = false;
	AttachmentAdapter attachAdapter = null;
	LinearLayout extraDetailsLayout = null;
	/**
	 * Name part of the attendee row being edited. Its tag is the whole row, and updateAttendee
	 * reads it when the editor returns.
	 */
	LinearLayout attendeeRow;

	/**
	 * Applies the editor's result to the row held in attendeeRow. The same name and type change
	 * nothing; otherwise the row tag, name and icon are rewritten and the attendees are marked
	 * modified. Example: changing type 1 to 2 switches the row to the optional icon.
	 */
	private void updateAttendee(String name, int type)
	{
		try
		{
			if(AppUtils.isNullOrEmpty(name))
				return;
			LinearLayout holder = (LinearLayout)attendeeRow.getTag();
			String lastXML = (String)holder.getTag();
			int lastType = Integer.parseInt(AppUtils.getTagValue(lastXML, "RecipientType"));
			String lastName = AppUtils.getTagValue(lastXML, "RecipientName");
			if(Logger.isEnabled())
			{
				Logger.log("updateAttendee strLastXML:" + lastXML);
				Logger.log("updateAttendee lastName:" + lastName);
				Logger.log("updateAttendee lastType:" + lastType);
				Logger.log("updateAttendee name:" + name);
				Logger.log("updateAttendee type:" + type);
			}
			if(AppUtils.sameText(name, lastName) && type == lastType)
				return;
			Logger.log("Update Attendee");
			holder.setTag(AppUtils.makeTag("RecipientType", Integer.toString(type)) + AppUtils.makeTag("RecipientName", name));
			ImageView icon = (ImageView)attendeeRow.findViewWithTag("img");
			((TextView)attendeeRow.findViewWithTag("name")).setText(name);
			switch(type)
			{
			case 0:
				icon.setImageResource(R.drawable.organizer15b);
				break;
			case 1:
				icon.setImageResource(R.drawable.required15b);
				break;
			case 2:
				icon.setImageResource(R.drawable.optional15b);
				break;
			case 3:
				icon.setImageResource(R.drawable.resource15b);
				break;
			default:
				break;
			}
			isModified = true;
			isEventModified = true;
			isAttendeesModified = true;
		}
		catch(Exception e)
		{
			Logger.log("updateAttendee Error:" + e.getMessage());
		}
	}

	/**
	 * Redraws the categories. An empty value shows the not-categorized label. Without colors, each
	 * comma-separated name takes its color from the database. With colors, name i takes color i,
	 * and at most 5 are shown.
	 */
	private void showCategories(String categories, String colors)
	{
		if(categories == null)
			categories = "";
		categoriesLayout.removeAllViews();
		// Read-only copies are rebuilt as well, except on compact screens.
		if(extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
			extraDetailsLayout.removeAllViews();
		if(categories.compareTo("") == 0)
		{
			// One label instance is reused across redraws.
			if (noCategoryText == null) noCategoryText = new TextView(this);
			noCategoryText.setText(R.string.not_categorized);
			noCategoryText.setTextColor(Color.BLACK);
			categoriesLayout.addView(noCategoryText);
			return;
		}
		try
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(1, 1, 8, 1);
			if(colors.length() == 0)
			{
				// Colors looked up per category
				String[] names = categories.split(",");
				for(int i = 0; i < names.length; i++)
				{
					String color = dbHelper.getCategoryColor(names[i]);
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(CategoryColors.resolveColorName(color));
					TextView label = new TextView(this);
					float textSize = 16;
					label.setTextSize(textSize);
					label.setPadding(5, 0, 5, 0);
					label.setText(names[i]);
					label.setTextColor(Color.BLACK);
					LinearLayout row = new LinearLayout(this);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.addView(colorBar, params);
					row.addView(label);
					categoriesLayout.addView(row);
					// In read-only mode on larger screens each row is also copied into the
					// read-only details section.
					if(!isEditable && extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
					{
						Logger.log("Adding Category Readonly 1");
						LinearLayout roColorBar = new LinearLayout(this);
						roColorBar.setBackgroundColor(CategoryColors.resolveColorName(color));
						TextView roLabel = new TextView(this);
						setupTextViewMenu(roLabel);
						roLabel.setTextSize(textSize);
						roLabel.setPadding(5, 0, 5, 0);
						roLabel.setText(names[i]);
						LinearLayout roRow = new LinearLayout(this);
						roRow.setGravity(Gravity.CENTER_VERTICAL);
						roRow.addView(roColorBar, params);
						roRow.addView(roLabel);
						extraDetailsLayout.addView(roRow);
					}
				}
			}
			else
			{
				// Colors given in the same order as the categories, at most 5 shown
				String[] colorList = colors.split(",");
				String[] names = categories.split(",");
				for(int i = 0; i < names.length && i < 5; i++)
				{
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(CategoryColors.resolveColorName(colorList[i]));
					TextView label = new TextView(this);
					float textSize = 16;
					label.setTextSize(textSize);
					label.setPadding(5, 0, 5, 0);
					label.setText(names[i]);
					label.setTextColor(Color.BLACK);
					LinearLayout row = new LinearLayout(this);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.addView(colorBar, params);
					row.addView(label);
					categoriesLayout.addView(row);
					if(!isEditable && extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
					{
						Logger.log("Adding Category Readonly 2");
						LinearLayout roColorBar = new LinearLayout(this);
						roColorBar.setBackgroundColor(CategoryColors.resolveColorName(colorList[i]));
						TextView roLabel = new TextView(this);
						setupTextViewMenu(roLabel);
						roLabel.setTextSize(textSize);
						roLabel.setPadding(5, 0, 5, 0);
						roLabel.setText(names[i]);
						LinearLayout roRow = new LinearLayout(this);
						roRow.setGravity(Gravity.CENTER_VERTICAL);
						roRow.addView(roColorBar, params);
						roRow.addView(roLabel);
						extraDetailsLayout.addView(roRow);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * An all-day event stores the day after the picked last day at 0000 and resets both times to
	 * 0000. Example: picking 20 March stores 20240321. A timed event with no end time opens the
	 * time picker.
	 */
	void updateEndDate(Calendar calEndTime2) {
		try {
			SimpleDateFormat formatdate = new SimpleDateFormat(AppUtils.dateFormatPattern);
			SimpleDateFormat formatdate2 = new SimpleDateFormat("yyyyMMdd");
			endDateView.setText(formatdate.format(calEndTime2.getTime()));
			String endTime = (String)endTimeView.getTag();
			endDateView.setFocusableInTouchMode(true);
			endDateView.requestFocusFromTouch();
			endDateView.setFocusableInTouchMode(false);
			if(allDayCheck.isChecked())
			{
				startTimeView.setTag("0000");
				endTimeView.setTag("0000");
				calEndTime2.add(Calendar.DAY_OF_YEAR, 1);
				endDateView.setTag(formatdate2.format(calEndTime2.getTime()));
			}
			else
			{
				endDateView.setTag(formatdate2.format(calEndTime2.getTime()));
				if(endTime == null || endTime == "")
				{
					pickEndTime();
				}
					
			}
			

			isModified = true;
			isEventModified = true;
		} catch(Exception e) {
			Logger.log("UpdateEndDate Error:" + e.getMessage());
		}	
	}

	/**
	 * Like setStartDateOffset, but it counts days by DAY_OF_YEAR and sets the end date. -1 means
	 * one month ahead.
	 */
	void applyEndOffset(int offset)
	{
		try
		{
			this.isModified = true;
			this.isEventModified = true;
			Calendar calendar4 = Calendar.getInstance();
			// -1 means one month ahead
			if(offset == -1)
				calendar4.add(Calendar.MONTH, 1);
			else
				calendar4.add(Calendar.DAY_OF_YEAR, offset); 
			this.updateEndDate(calendar4); //Set the End date
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Writes the shared startHour and startMinute for the time dialogs. Example: 1430 gives 14 and
	 * 30; a null, empty or malformed value gives 8:00.
	 */
	private void parseTimeFields(String timeHHmm)
	{
		try {
			if(timeHHmm == null || timeHHmm == "")
			{
				startHour = 8;
				startMinute = 0;
			}else
			{
				startHour = Integer.parseInt(timeHHmm.substring(0, 2));
				startMinute = Integer.parseInt(timeHHmm.substring(2, 4));
				}
			}
		catch(Exception e)
		{
			startHour = 8;
			startMinute = 0;
		}
	}

	/**
	 * Examples: 45 gives 45 minutes, 60 gives 1 hour, 180 gives 3 hours, 1440 gives 1 day and 2880
	 * gives 2 days. Division is whole, so 90 reads as 1 in the plural hours unit. With no
	 * reminder, or a negative value, the text is None.
	 */
	private String formatReminder(int valueint)
	{
		try {
			if (hasReminder)
			{
				if(valueint < 0)
					return "None";
				else if(valueint < 60)
					return Integer.toString(valueint) +  " " + getString(R.string.opt_minute);
				else if(valueint == 60)
					return "1" +  " " + getString(R.string.opt_hour);
				else if(valueint < 1440)
					return Integer.toString(valueint / 60) +  " " + getString(R.string.opt_hours);
				else if(valueint == 1440)
					return "1" +  " " + getString(R.string.opt_day);
				else
					return Integer.toString(valueint / 1440) +  " " + getString(R.string.opt_days);
			}
			else	
				return "None";

		}
		catch(Exception e)
		{
			return Integer.toString(valueint) + getString(R.string.opt_minute);
		}
	}

	/**
	 * Example: 20240320 gives 2024, month 2 (March, counted from 0) and day 20. A null, empty or
	 * malformed value uses today.
	 */
	private void parseDateFields(String daysdmY)
	{
		try {
			Date now;
			if(daysdmY == null || daysdmY == "")
			{
				now = new Date();
				dialogYear = now.getYear() + 1900;
				dialogMonth = now.getMonth();
				dialogDay = now.getDate();
			}
			else
			{

				dialogYear = Integer.parseInt(daysdmY.substring(0, 4));
				dialogMonth = Integer.parseInt(daysdmY.substring(4, 6)) - 1;
				dialogDay = Integer.parseInt(daysdmY.substring(6, 8));
			}
		}
		catch(Exception e)
		{
			Date now = new Date();
			dialogYear = now.getYear() + 1900;
			dialogMonth = now.getMonth();
			dialogDay = now.getDate();
		}
	}

	/**
	 * Notifies the adapter over the handler's file list. isRebuild also rebuilds the strip's child
	 * views.
	 */
	void refreshAttachList(boolean isRebuild)
	{
		try
		{
			listAdapter.notifyDataSetChanged();
			if (isRebuild)
				attachList.rebuild();
		}
		catch(Exception e)
		{
			Logger.log("RefreshAttachList Error:" + e.getMessage());
		}
	}

	/**
	 * An empty value cycles Normal, High, Low and back to Normal; a missing tag counts as Normal,
	 * so it becomes High. The chosen button gets the selected background and white text, and the
	 * other two get black text. The form is marked changed before the value is checked.
	 */
	void setImportance(String importance)
	{
		try
		{
			if(importance.compareTo("") == 0)
			{
				//Not specified, so we toggle it
				String currentImportance = (String)importanceText.getTag();
				if(currentImportance == null || "olImportanceNormal".compareTo(currentImportance) == 0)
					importance = "olImportanceHigh";
				else if("olImportanceHigh".compareTo(currentImportance) == 0)
					importance = "olImportanceLow";
				else if("olImportanceLow".compareTo(currentImportance) == 0)
					importance = "olImportanceNormal";
			}
			isModified = true;
			isEventModified = true;
			if(importance.compareTo("olImportanceNormal") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				importanceText.setBackgroundResource(R.drawable.buttonimgs);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				highImportanceButton.setTextColor(Color.BLACK);
				importanceText.setTextColor(Color.WHITE);
			}
			else if(importance.compareTo("olImportanceHigh") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimgs);
				importanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				highImportanceButton.setTextColor(Color.WHITE);
				importanceText.setTextColor(Color.BLACK);

			}
			else if(importance.compareTo("olImportanceLow") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				importanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimgs);
				highImportanceButton.setTextColor(Color.BLACK);
				importanceText.setTextColor(Color.BLACK);
				lowImportanceButton.setTextColor(Color.WHITE);
				return;
			}
			else
				return;
			
			lowImportanceButton.setTextColor(Color.BLACK);			
			return;
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Converts between all-day and timed. The form is collected first, so the change starts from
	 * what is shown, and applyStartEnd(true) then redraws the fields.
	 */
	void setAllDayEvent(boolean isAllDay)
	{
		collectFormValues();
		eventData2.validate();
		if(isAllDay)
		{
			eventData2.setAllDay("True");

			try {
				//Fix start time
				eventData2.start = eventData2.start.substring(0, 8) + "0000";
				//Fix End Time
				Calendar calendar = AppUtils.toCalendar(eventData2.end);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				calendar.add(Calendar.MINUTE, -1);
				// The end becomes the next day at 0000 unless it is already at midnight. Example:
				// an end of 202403201000 gives 202403210000, while 202403210000 stays the same.
				eventData2.end = AppUtils.toDateString(calendar) + "0000";
				
				Logger.log("Adjusted");
				eventData2.validate();
				applyStartEnd(true);
			}
			catch (Exception ex)
			{
				Logger.log("SetAllDayEvent Error:" + ex.getMessage());
			}
		}
		else
		{
			eventData2.setAllDay("False");
			try
			{
				// A timed event starts at the configured time on its first day and ends one day
				// before the stored exclusive end, at the computed end time. An end that would
				// fall before the start is set to the start.
				eventData2.start = eventData2.start.substring(0, 8) + currentTimeHHmm();
				Calendar calendar = AppUtils.toCalendar(eventData2.end);
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				eventData2.end =  AppUtils.toDateString(calendar) + calculateEndTime(null);
				if(eventData2.end.compareTo(eventData2.start) < 0)
				{
					eventData2.end = eventData2.start.substring(0, 8) + currentTimeHHmm();
				}
				applyStartEnd(true);
			}
			catch (Exception ex)
			{
				Logger.log("SetAllDayEvent Error:" + ex.getMessage());
			}
			
		}
	
	}

	/**
	 * Menu ids: 1 delete, 4 save, 5 cancel, 6 new, 14 edit, 15 save and send, 16 choose users to
	 * share with, 17 resend. buildActionMenu adds these same ids to the header.
	 */
	boolean handleMenuItem(final int menuId) {
		switch(menuId) {
		case 1:
			confirmDelete();
			return true;
		case 4:
			saveEvent();
			return true;
		case 5:
			cancelAndFinish();
			return true;
		case 6:
			startNewEvent();
			return true;
		case 14:
			openEvent();
			return true;
		case 15:
			hasImMessage = true;
			saveEvent();
			return true;
		case 16:
			MessageHelper.showSelectUsersDialog(dbHelper, 2, eventData2.id, eventData2.shareMode);
			return true;
		case 17:
			MessageHelper.showSendOptions(dbHelper, 2, eventData2.id, 3);
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the rows from RecipientCount and RecipientEntry_0 onwards, the format
	 * buildAttendeeXml writes. A broken entry is skipped while the rest still load. null leaves
	 * the list unchanged.
	 */
	private void fillAttendees(String attendeesXML)
	{
		if(attendeesXML == null)return;
		
		
		try {
			int rCount = 0;
			ensureAttendeeList();

			//Clear layout
			attendeeLayout.removeAllViews();

			rCount = Integer.parseInt(AppUtils.getTagValue(attendeesXML, "RecipientCount"));
			Logger.log("attendeesXML:" + attendeesXML);
			Logger.log("rCount:" + rCount);
			for(int i = 0; i < rCount; i++)
			{
				try
				{
					Logger.log("getAttendeesLayout i:" + i);
				
					String attXML = AppUtils.getTagValue(attendeesXML, "RecipientEntry_" + i);
					Logger.log("attXML:" + attXML);
					if(!AppUtils.isNullOrEmpty(attXML))
					{
						int aType = Integer.parseInt(AppUtils.getTagValue(attXML, "RecipientType"));
						String aName = AppUtils.getTagValue(attXML, "RecipientName");
						addAttendeeRow(aName,aType,attXML);
						
					}
						
				}
				catch(Exception ex)
				{
					Logger.log("getAttendeesLayout get attendee Error:" + ex.getMessage());
				}
			}

		} catch(Exception e) {
			Logger.log("getAttendeesLayout Error:" + e.getMessage());
		}
		
	}

	/**
	 * Keeps the all-day box in step and hides both time views while it is on. setChecked is
	 * skipped when the box already matches.
	 */
	private void setRepeatChecked(boolean isAllDay)
	{
		// All-day events hide the time fields
		if(allDayCheck.isChecked() != isAllDay)
			allDayCheck.setChecked(isAllDay);
		if (isAllDay)
		{
			startTimeView.setVisibility(View.GONE);
			endTimeView.setVisibility(View.GONE);
		} 
		else
		{
			startTimeView.setVisibility(View.VISIBLE);
			endTimeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a new list filled from the attendee text, or null when there are none. It also
	 * replaces attendeeLayout, so later added rows go into this new list.
	 */
	private LinearLayout createAttendeesLayout(String attendeesXML)
	{
		try {
			if(AppUtils.isNullOrEmpty(attendeesXML))
				return null;

			attendeeLayout = new LinearLayout(this);                  
			attendeeLayout.setOrientation(LinearLayout.VERTICAL);
			fillAttendees(attendeesXML);			 

		} catch(Exception e) {
			Logger.log("getAttendeesLayout Error:" + e.getMessage());
		}

		return attendeeLayout;
	}

	/**
	 * true edits one occurrence, turning a series into a new exception record; false edits the
	 * whole series by reloading the series row. Both end in edit mode.
	 */
	void openRecurringEvent(boolean setToRecurring)
	{
		Logger.log("OpenRecurringEvent 1");
		if(setToRecurring)
		{
			Logger.log("OpenRecurringEvent 2");
			isEditOccurrence = true;
			if(eventData2.isRecurring())
			{
				Logger.log("OpenRecurringEvent 3");
				eventData2.parentId = eventData2.id;
				eventData2.id = -1L;
				// Example: ORG_DATE 20240320 and a series start of 202403010900 give 202403200900
				// as the occurrence's original start.
				eventData2.originalDate = draftKey.substring(0, 8) + eventData2.startDateTime.substring(8, 12);
				Logger.log(" ee.OriginalDate:" + eventData2.originalDate);
				// The new record is the one occurrence, not a second series.
				eventData2.clearRecurrence();
				isCreateMode = true;
				attachmentHandler.clearFilesFlags();
			}				
			detailLayout.setVisibility(View.GONE);
			detailsTable.setVisibility(View.GONE);
			attendeeContainer.setVisibility(View.VISIBLE);

		}
		else
		{
			isEditOccurrence = false;
			draftKey = "";
			// The series row is reloaded: its own id when this row is the series, otherwise its
			// parentId.
			openEditEventPage(eventData2.isRecurring() ? eventData2.id : 
				eventData2.parentId, false);
			detailLayout.setVisibility(View.VISIBLE);
			detailsTable.setVisibility(View.VISIBLE);
			attendeeContainer.setVisibility(View.GONE);
		}

		enableEdit(true);
	}

	/**
	 * Switches between the edit form and the read-only view. Editing hides the toolbar, rebuilds
	 * the header and either opens the note editor (isEditing) or offers a stored draft that
	 * differs from the note. Read-only shows the toolbar unless the event came from a message.
	 * From Honeycomb on, the options menu is refreshed as well.
	 */
	private void enableEdit(boolean isEdittable)
	{

		this.isEditable = isEdittable;
		try
		{
			if(isEditable)
			{
				readOnlyLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				notesLayout.setVisibility(View.GONE);
				
				setupHeaderButtons();
						
				if (isEditing)
					openNoteEditor();
				else
				{
					try
					{
						if(AppSettings.isAlwaysAvailable(this))
						{
							String draft = DraftStore.loadDraftVersion(this, 2, rowId2, draftKey);
							if(! AppUtils.isNullOrEmpty(draft) && ! AppUtils.sameText(draft, eventData2.body))
							{
								showUnsavedNoteDialog(null);
							}
						}
					}
					catch(Exception e)
					{
						Logger.log("Set Edit Icon Error:" + e.getMessage());
						
					}
				}
			}
			else
			{
				readOnlyLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				if (existingId <= 0)
					notesLayout.setVisibility(View.VISIBLE);
			}
			
		}catch(Exception ex)
		{
			Logger.log("EnableEdit Error:" + ex.getMessage());
			return;
		}
		
		try {
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				WidgetHelper.refreshOptionsMenu(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a warning and stops when the event has no recurrence and the whole series is being
	 * edited. Otherwise it passes the existing pattern, or the collected start and end, to
	 * EditRecurrence as request 6.
	 */
	final void editRecurrence()
	{
		Logger.log("EditRecurrence:");
		eventData2.validate();

		if(!eventData2.isRecurring() && !isEditOccurrence)
		{
			showAlert(getString(R.string.warning), getString(R.string.change_in_series));
			return;
		}

		Intent newIntent = new Intent(this, EditRecurrence.class);			

		try {
			newIntent.putExtra("calendar_id", eventData2.calendarId);
			if(eventData2.hasPattern())
			{
				newIntent.putExtra("PATTERN", eventData2.getPattern());
			}
			else
			{
				collectFormValues();
				newIntent.putExtra("START_TIME", eventData2.startDateTime);
				newIntent.putExtra("END_TIME", eventData2.endDateTime);
			}
			// Only action 1 passes the existing row id
			if(action == 1)
				newIntent.putExtra("ROWID", rowId2);
			else
				newIntent.putExtra("ROWID", -1L);
		}
		
		catch (Exception ex) {
			Logger.log("Call EditRecurrence set date Error:" + ex.getMessage());
		}
		newIntent.putExtra("ACTION", "EDIT");
		newIntent.putExtra("tz_start_id", eventData2.startTimeZoneId);
		newIntent.putExtra("tz_end_id", eventData2.endTimeZoneId);
		startActivityForResult(newIntent, 6);
	}
    LinearLayout attendeesLayout2;
    LinearLayout friendsLayout;

    boolean updateOnServer = false;

    String participantsSummary = "";
    int pendingCount;

    /**
     * Builds the phone read-only view from the form values: title with icon and private mark,
     * location, group, show-as, all-day, start and end with changed zones, reminder, priority,
     * recurrence, links, comments, shares, note and attendees. Each shown text is also appended to
     * participantsSummary, which the link contacts and email results use as message text.
     */
    private void fillReadOnlyView(boolean useFingers) {

        try {

            LinearLayout.LayoutParams layoutData2n = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams layoutData2nw = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            LinearLayout.LayoutParams layoutData3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutData3.setMargins(10, 5, 5, 0);

            float fontSize = 16;

            {
                TextView tx = new TextView(this);
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);

                String titleValue = titleEdit.getText().toString();
                if (titleValue != null) {
                    titleValue = titleValue.trim();
                }
                AppUtils.setTextHighlight(tx, titleValue, attendeesXml);
                AppUtils.addLinks(tx, true);
                setupTextViewMenu(tx);

                // The title row goes into its own container; every later row is added to
                // readOnlyLayout.
                LinearLayout mainll = (LinearLayout) VCEventpad.this.findViewById(R.id.eventtitle_ll_readonly);

                LinearLayout titleLayout = new LinearLayout(this);
                titleLayout.setGravity(Gravity.CENTER_VERTICAL);

                titleLayout.addView(tx, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                participantsSummary = participantsSummary + titleValue + "\n";

                ImageView icon = new ImageView(this);

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 0, 15, 0);
                titleLayout.addView(icon, ll);
                try {


                    if (AppUtils.isNullOrEmpty(eventData2.itemIcon)) {
                        icon.setVisibility(View.GONE);
                    } else if (IconManager.isValidIconIndex(eventData2.itemIcon)) {
                        icon.setImageResource(eventData2.getIconResource());
                    } else {
                        IconManager.loadIntoView(icon, eventData2.itemIcon);
                    }

                } catch (Exception eIcon) {
                    Logger.log("setIcon Error:" + eIcon.getMessage());
                }

                if (!isDiary && isPrivate()) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.privatecontact);

                    LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll2.setMargins(4, 0, 2, 0);
                    titleLayout.addView(iv, ll2);
                }

                mainll.addView(titleLayout);

            }

            if (!AppUtils.isNullOrEmpty(locationEdit.getText().toString())) {
                TextView tx = new TextView(this);


                tx.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                AppUtils.setTextHighlight(tx, locationEdit.getText().toString(), attendeesXml);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);
                readOnlyLayout.addView(tx);
                AppUtils.addLinksToAddress(tx);
                setupTextViewMenu(tx);
                participantsSummary = participantsSummary + locationEdit.getText().toString() + "\n";

            }


            // The group is shown only for a group id above 0.
            if (!isDiary && eventData2.groupId > 0) {

                LinearLayout ll_group = new LinearLayout(this);
                ll_group.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_group.setOrientation(LinearLayout.HORIZONTAL);
                {
                    TextView tx = new TextView(this);
                    tx.setText(R.string.title_group);
                    tx.setText(tx.getText() + ": ");
                    tx.setTextSize(fontSize);
                    tx.setTypeface(Typeface.DEFAULT_BOLD);
                    ll_group.addView(tx);
                }

                {
                    TextView tx = new TextView(this);
                    tx.setText(groupView.getText());
                    tx.setTextSize(fontSize);
                    ll_group.addView(tx, layoutData2nw);
                    setupTextViewMenu(tx);
                }

                readOnlyLayout.addView(ll_group);

            }


            if (!isDiary && !AppUtils.isNullOrEmpty(eventData2.showAs)) {

                LinearLayout ll_showas = new LinearLayout(this);
                ll_showas.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_showas.setOrientation(LinearLayout.HORIZONTAL);

                {
                    TextView tx = new TextView(this);
                    tx.setText(R.string.title_show_as);
                    tx.setText(tx.getText() + ": ");
                    tx.setTextSize(fontSize);
                    tx.setTypeface(Typeface.DEFAULT_BOLD);
                    ll_showas.addView(tx);
                }

                {
                    TextView tx = new TextView(this);

                    // Any unknown show-as value reads as busy.
                    if (eventData2.showAs.compareTo("olTentative") == 0) {
                        tx.setText(R.string.value_show_as_tentative);
                    } else if (eventData2.showAs.compareTo("olFree") == 0) {
                        tx.setText(R.string.value_show_as_free);
                    } else if (eventData2.showAs.compareTo("olOutOfOffice") == 0) {
                        tx.setText(R.string.value_show_as_OutOfOffice);
                    } else {
                        tx.setText(R.string.value_show_as_busy);
                    }


                    tx.setTextSize(fontSize);
                    ll_showas.addView(tx, layoutData2nw);
                    setupTextViewMenu(tx);
                }

                readOnlyLayout.addView(ll_showas);

            }


            String allday = "False";
            if (allDayCheck.isChecked()) {
                allday = "True";
            }

            if (!isDiary && allday.compareTo("True") == 0) {

                TextView tx = new TextView(this);

                tx.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tx.setText(R.string.title_alldayevent);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);
                readOnlyLayout.addView(tx);
                participantsSummary = participantsSummary + getString(R.string.title_alldayevent) + "\n";

            }

            {

                String startDateStr = (String) startDateView.getTag();
                // 450101010000 is the placeholder for an unset date
                if (!AppUtils.isNullOrEmpty(startDateStr) && startDateStr.compareTo("450101010000") != 0) {

                    LinearLayout ll_startstop = new LinearLayout(this);
                    ll_startstop.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_startstop.setOrientation(LinearLayout.HORIZONTAL);

                    {
                        if (!isDiary) {
                            TextView tx = new TextView(this);
                            tx.setText(R.string.title_start);
                            tx.setText(tx.getText() + ": ");
                            tx.setTextSize(fontSize);
                            tx.setTypeface(Typeface.DEFAULT_BOLD);
                            ll_startstop.addView(tx);
                        }
                    }

                    TextView tx2 = new TextView(this);
                    CharSequence startEventDate;

                    if (allday.compareTo("True") == 0) {
                        startEventDate = startDateView.getText();
                    } else {
                        startEventDate = startDateView.getText() + ", " + startTimeView.getText();

                    }
                    tx2.setText(startEventDate);

                    tx2.setTextSize(fontSize);
                    ll_startstop.addView(tx2, layoutData2nw);
                    setupTextViewMenu(tx2);


                    readOnlyLayout.addView(ll_startstop);
                    participantsSummary = participantsSummary + getString(R.string.start) + " :" + tx2.getText().toString() + "\n";

                    // A start zone is shown only when it differs from the one
                    // AppUtils.isTimeZoneChanged compares against.
                    if (AppUtils.isTimeZoneChanged(eventData2.startTimeZone)) {
                        TextView tx3 = new TextView(this);
                        tx3.setText(AppUtils.getTimeZoneLabel(eventData2.startTimeZone));
                        readOnlyLayout.addView(tx3);
                        participantsSummary = participantsSummary + tx3.getText().toString() + "\n";
                    }

                }
            }
            {

                String endDateStr = (String) endDateView.getTag();
                String startDateStr = (String) startDateView.getTag();
                // The end is shown under the same placeholder check as the start, but never for a
                // diary.
                if (!isDiary && !AppUtils.isNullOrEmpty(endDateStr) && startDateStr.compareTo("450101010000") != 0) {

                    LinearLayout ll_startstop = new LinearLayout(this);
                    ll_startstop.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_startstop.setOrientation(LinearLayout.HORIZONTAL);

                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_end);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(fontSize);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_startstop.addView(tx);
                    }

                    TextView tx2 = new TextView(this);
                    CharSequence stopEventDate;

                    if (allday.compareTo("True") == 0) {
                        stopEventDate = endDateView.getText();

                    } else {
                        stopEventDate = endDateView.getText() + ", " + endTimeView.getText();

                    }
                    tx2.setText(stopEventDate);
                    tx2.setTextSize(fontSize);
                    ll_startstop.addView(tx2, layoutData2nw);
                    setupTextViewMenu(tx2);


                    readOnlyLayout.addView(ll_startstop);
                    participantsSummary = participantsSummary + getString(R.string.end) + " :" + tx2.getText().toString() + "\n";

                    if (AppUtils.isTimeZoneChanged(eventData2.endTimeZone)) {
                        TextView tx3 = new TextView(this);
                        tx3.setText(AppUtils.getTimeZoneLabel(eventData2.endTimeZone));
                        readOnlyLayout.addView(tx3);
                        participantsSummary = participantsSummary + tx3.getText().toString() + "\n";
                    }

                }
            }
            {
                if (!isDiary && hasReminder) {
                    LinearLayout ll_reminder = new LinearLayout(this);
                    ll_reminder.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_reminder.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_Reminder);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(fontSize);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_reminder.addView(tx);
                    }
                    {
                        TextView tx = new TextView(this);
                        tx.setText(reminderTimeView.getText());
                        tx.setTextSize(fontSize);
                        ll_reminder.addView(tx, layoutData2nw);
                        setupTextViewMenu(tx);
                    }
                    readOnlyLayout.addView(ll_reminder);
                }
            }

            {
                String tag = importanceText.getTag().toString();

                // Normal importance is not shown; only high (in red) and low are.
                if (!isDiary && !AppUtils.isNullOrEmpty(tag) && (tag.compareTo("olImportanceHigh") == 0 || tag.compareTo("olImportanceLow") == 0)) {
                    LinearLayout ll_reminder = new LinearLayout(this);
                    ll_reminder.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_reminder.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_priority);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(14);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_reminder.addView(tx);
                    }

                    TextView tx = new TextView(this);

                    tx.setTextSize(fontSize);
                    setupTextViewMenu(tx);
                    if (tag.compareTo("olImportanceHigh") == 0) {
                        tx.setTextColor(Color.RED);
                        tx.setText(R.string.high);
                    } else if (tag.compareTo("olImportanceLow") == 0) {
                        // Low keeps setupTextViewMenu's black, which reads on its pale box in either theme.
                        tx.setText(R.string.low);
                    }
                    ll_reminder.addView(tx, layoutData2nw);

                    readOnlyLayout.addView(ll_reminder);

                    participantsSummary = participantsSummary + getString(R.string.title_priority) + " :" + tx.getText().toString() + "\n";

                }
            }

            // showCategories fills this layout with read-only category rows.
            if (!isDiary) {
                extraDetailsLayout = new LinearLayout(this);
                extraDetailsLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                extraDetailsLayout.setOrientation(LinearLayout.VERTICAL);
                readOnlyLayout.addView(extraDetailsLayout);
            }
            if (eventData2.isRecurring()) {
                int image = R.drawable.repeat16;
                if (!eventData2.isRecurring()) {
                    image = R.drawable.repeat16e;
                }
                LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.recurrence), image, null, true);
                readOnlyLayout.addView(bar, layoutData2n);

                TextView tx = new TextView(this);
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                tx.setText(recurrenceText.getText());
                tx.setTextSize(fontSize);
                readOnlyLayout.addView(tx);
                setupTextViewMenu(tx);
                AppUtils.addLinks(tx, true);
            }

            Logger.log("hasLinks:" + useFingers);
            // The links section is built only once; later link results refill linksList in place.
            if (linksList == null) {

                linksList = LinkUtils.getLinksLayout(this, dbHelper, rowId2, 0, linksList);


                if (linksList != null) {
                    String grouptitle = "";
                    // Link state 0 selects the due-date title and 13 the start title; the child
                    // count is always appended.
                    if (LinkUtils.defaultLinkState == 0) {
                        grouptitle = getString(R.string.title_duedate);
                    }
                    if (LinkUtils.defaultLinkState == 13) {
                        grouptitle = getString(R.string.title_start);
                    }
                    grouptitle = grouptitle + " ( " + linksList.getChildCount() + " )";

                    int attendeeImage = -1;

                    attendeesLayout2 = AppUtils.createGroupBar(this, getString(R.string.links), attendeeImage, grouptitle, true);
                    readOnlyLayout.addView(attendeesLayout2, layoutData2n);
                    readOnlyLayout.addView(linksList, layoutData2n);
                    if (linksList.getChildCount() > 0) {
                        attendeesLayout2.setVisibility(View.VISIBLE);
                        linksList.setVisibility(View.VISIBLE);
                    } else {
                        attendeesLayout2.setVisibility(View.GONE);
                        linksList.setVisibility(View.GONE);
                    }
                }
            }

            // Built only when colorBarLayout is still null.
            if (colorBarLayout == null) {
                colorBarLayout = new LinearLayout(this);
                readOnlyLayout.addView(colorBarLayout, layoutData2n);
                updateCommentCount();
            }

            if (friendsLayout == null) {
                friendsLayout = new LinearLayout(this);
                readOnlyLayout.addView(friendsLayout, layoutData2n);
                refreshFriends(false);
            }

            if (!AppUtils.isNullOrEmpty(eventData2.body)) {

                boolean mybackupRequest = false;

                String backupsString = null;
                if (AppSettings.isAlwaysAvailable(this)) {
                    backupsString = DraftStore.loadDraftVersion(this, 2, rowId2, draftKey);
                    mybackupRequest = !AppUtils.isNullOrEmpty(backupsString);
                }

                // a saved draft that differs from the note is marked in red
                int image;
                if (mybackupRequest && !AppUtils.isEqualNullSafe(eventData2.body, backupsString)) {
                    image = R.drawable.editfield_red;
                } else {
                    image = R.drawable.editfield;
                }

                LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.title_note), image, null, true);
                bar.setBackgroundResource(R.drawable.button_bg);
                ((TextView) bar.getChildAt(1)).setTextColor(Color.BLACK);


                readOnlyLayout.addView(bar, layoutData2n);

                TextView tx = new TextView(this);
                headerText = tx;
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                AppUtils.setTextHighlight(tx, eventData2.body, attendeesXml);
                tx.setTextSize(fontSize);
                readOnlyLayout.addView(tx);
                setupTextViewMenu(tx);
                AppUtils.addLinks(tx, true);
                participantsSummary = participantsSummary + getString(R.string.title_note) + " :\n" + eventData2.body + "\n";

                ImageView imgView = (ImageView) bar.findViewWithTag("img");
                bar.setOnClickListener(new ImageClickListener(this, imgView));


            }


            // Attendees come from the stored text, not from the edit rows.
            if (!isDiary && !AppUtils.isNullOrEmpty(eventData2.attendees)) {
                LinearLayout tmp = CalendarEventHelper.getAttendeesLayout(this, eventData2.attendees);
                if (tmp != null) {
                    String tmpPart = " ( " + tmp.getChildCount() + " )";
                    int attendeeImage = -1;
                    LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.attendees), attendeeImage, tmpPart, true);
                    readOnlyLayout.addView(bar, layoutData2n);

                    readOnlyLayout.addView(tmp, layoutData2n);
                }
            }

        } catch (Exception e) {
            Logger.log("fillReadOnly Error:" + e.getMessage());
        }

    }

    final void openAttendeeEditor() {
        Intent intent = new Intent(this, EditAttendee.class);

        this.startActivityForResult(intent, 7);
    }

    /**
     * Returns early for a missing layout, a message import or an inactive account, and hides the
     * section for an event that is not shared. update rereads the item_share_with column first.
     * The comment button follows the pending count, and the section hides when there are no shares
     * and none pending.
     */
    final void refreshFriends(boolean update) {
        Logger.log("RefreshFriends");


        if (friendsLayout == null) {
            return;
        } else if (existingId > 0) {
            return;
        } else if (!AppUtils.isAccountActive(this)) {
            return;
        } else if (!MessageHelper.isEventShared(this, eventData2)) {
            friendsLayout.setVisibility(View.GONE);
            return;
        }

        if (update) {
            String item_share_with = dbHelper.getColumnValue("events", eventData2.itemId, "item_share_with");
            eventData2.shareWith = item_share_with;
        }


        pendingCount = MessageHelper.getFriendsLayout(this, dbHelper, 2, rowId2, eventData2.shareWith,
                eventData2.shareOwner, eventData2.guid, 16, eventData2.shareReadWrite,
                eventData2.shareMode, eventData2.categories, true, friendsLayout);


        Logger.log("ll_friends Count:" + pendingCount);
        if (pendingCount > 0) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }

        if (eventData2.shareCount == 0 && pendingCount == 0) {
            friendsLayout.setVisibility(View.GONE);
        } else {
            friendsLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Request 9; the picked contact is added as a required attendee (type 1).
     */
    final void openContactPicker() {
        Intent intent = new Intent(this, VCContactpad.class);

        intent.putExtra("SELECT_ATTENDEE", true);
        this.startActivityForResult(intent, 9);
    }

    /**
     * Blocked with a warning while one occurrence of a series is edited. Otherwise opens the
     * category picker with the current categories, as request 4.
     */
    final void openCategoryPicker() {
        if (isEditOccurrence && eventData2.isOccurrence()) {
            showAlert(getString(R.string.warning), getString(R.string.change_in_series));
            return;
        }

        Intent intent = new Intent(this, VCCategorize.class);
        intent.putExtra("ACTION", 2);
        intent.putExtra("FILTER", categories);
        this.startActivityForResult(intent, 4);

    }

    /**
     * An event from the device calendar (providerEventId 0 or more) offers only free and busy up
     * to Ice Cream Sandwich, and no out-of-office later. Other events get all four choices.
     */
    final void showShowAsDialog() {
        // events from the device calendar offer fewer choices
        if (eventData2.providerEventId >= 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                showShowAsDialogFreeBusy();
                return;
            }
            showShowAsDialogNoOutOfOffice();
            return;
        }

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_tentative), getString(R.string.value_show_as_busy), getString(R.string.value_show_as_OutOfOffice)};
        // Codes parallel to the labels; the listener stores codes[i] for label i.
        String[] tagItems = new String[]{"olFree", "olTentative", "olBusy", "olOutOfOffice"};

        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {
            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            } else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            } else if (eventData2.showAs.compareTo(tagItems[2]) == 0) {
                checked = 2;
            } else
            if (eventData2.showAs.compareTo(tagItems[3]) == 0) {
                checked = 3;
            }
        }

        builder.setSingleChoiceItems(items, checked, new EventpadChoiceClickListener(this, items, tagItems));
        builder.setNegativeButton(R.string.cancel, new EventShowAsCancelClickListener(this));

        builder.create().show();


    }


    private void showShowAsDialogNoOutOfOffice() {

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_tentative), getString(R.string.value_show_as_busy)};
        String[] tagItems = new String[]{"olFree", "olTentative", "olBusy"};

        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {

            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            }
            else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            }
            else if (eventData2.showAs.compareTo(tagItems[2]) == 0) {
                checked = 2;
            }

        }


        builder.setSingleChoiceItems(items, checked, new TagChoiceClickListener(this , items ,tagItems));
        builder.setNegativeButton(R.string.cancel, new EventShowAsNoOutOfOfficeCancelClickListener(this));

        builder.create().show();
    }

    private void showShowAsDialogFreeBusy() {

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_busy)};
        String[] tagItems = new String[]{"olFree", "olBusy"};

        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {

            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            }
            else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            }

        }


        builder.setSingleChoiceItems(items, checked, new ShowAsFreeBusyChoiceClickListener(this, items, tagItems));
        builder.setNegativeButton(R.string.cancel, new IgnoreDialogClickListener(this));

        builder.create().show();
    }


    /**
     * Drops the recurrence and the occurrence key. For a stored event the dates are read back from
     * its row, then the form is redrawn and marked changed. It is called for result 5 of the
     * recurrence editor and from onDestroy.
     */
    private void clearRecurringPattern() {
        Logger.log("ClearRecurringPattern mRowId:" + rowId2);
        eventData2.clearRecurrence();
        draftKey = "";

        if (rowId2 >= 0) {
            EventData editItem = new EventData();

            dbHelper.selectRow("events", rowId2);
            dbHelper.readEvent(editItem, false);

            eventData2.startDate = editItem.startDate;
            eventData2.endDate = editItem.endDate;
            isEditOccurrence = true;
        }

        applyStartEnd(true);

        isModified = true;
        isEventModified = true;

        attendeeContainer.setVisibility(View.VISIBLE);
        detailsTable.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        updateRecurrenceText();
    }
	MessageEntity messageEntity;
	TextView statusText;
	TextView summaryText;
	LinearLayout mainLayout;
	LinearLayout bottomLayout;
	LinearLayout editButton;
	ImageView emailLinkIcon;
	LinearLayout.LayoutParams fillWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	int selectedIndex;
	ShareItem sharedItem = null;
	boolean isLoaded = false;
	ArrayList<Attendee> attendeeList = null;
	boolean isRefreshing = false;
	boolean isDeleted = false;
	boolean isClosed = false;
	boolean hasEmailLinks = false;
	boolean exitOnEdit = false;

	
	/**
	 * Only an edit (action 1) that is not a copy or move does anything. New links, or an updated
	 * attachment row in read-only mode, send a sync message when the account is valid and the
	 * links or attachments changed, and also sync any paired clients.
	 */
	private void sendChatIfNecessary() {
		try {			
			Logger.log("SendChatIfNecessary strNewLink: " + linksData);
			Logger.log("SendChatIfNecessary paraAction: " + action );
			
			if (action == 1 && !isCopy && !isMove ) {			
				if (linksData != null || (!isEditable && attachmentHandler.rowUpdated)) { //only send link when it is edit
					Logger.log("SendChatIfNecessary link_links: " + eventData.links);
					
					if (AppUtils.isValidId(dbHelper.accountId)) {					
						if (!AppUtils.isSame(eventData.links, linksData) || attachmentHandler.rowUpdated) {
							//Send SYNC CRUD message
							com.talvevo.vcorganizer.messaging.SyncMessageSender.sendItemWhenUpdate(dbHelper, 2, rowId, null);
						}
					}
					
					if (V2vSyncHelper.countActivePairedClients() > 0 ) {
						AppUtils.syncPairedClients(dbHelper, true, -1, true);
					}	
				}				
			}
		}
		catch (Exception e) {
			Logger.log("SendChatIfNecessary Error:" + e.getMessage());
		}

	}
	
	
	
	/**
	 * The question names an occurrence, a series or a plain event. One listener handles both
	 * answers.
	 */
	final void showDeleteConfirmation(){
		DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteDialogListener(this);
					
		AlertDialog.Builder builder;	
		if (eventData2.isRecurringEvent()) {
			if (isEditOccurrence) {
	        	builder = new AlertDialog.Builder(this);
				builder.setMessage( getString(R.string.del_recurring_occur)  + " ?" )
					.setPositiveButton(R.string.yes, dialogClickListener)
					.setNegativeButton(R.string.no, dialogClickListener).show();
			}
			else {
	        	builder = new AlertDialog.Builder(this);
				builder.setMessage( getString(R.string.del_recurring_series)  + " ?" )
					.setPositiveButton(R.string.yes, dialogClickListener)
					.setNegativeButton(R.string.no, dialogClickListener).show();				
			}
		}
		else {
        	builder = new AlertDialog.Builder(this);
			builder.setMessage( getString(R.string.delete_event)  + " ?" )
				.setPositiveButton(R.string.yes, dialogClickListener)
				.setNegativeButton(R.string.no, dialogClickListener).show();				
		}
	}
	final void selectContact() {
		Intent intent = new Intent(this, VCContactpad.class);
		intent.putExtra("SELECT_LINK", true);
		intent.putExtra("SELECT_MOBILE", true);
		startActivityForResult(intent, 15);
	}
	/**
	 * The fourth choice appears only when hasAttachments is set, which openEditEventPage and the
	 * link results tie to a linked account or stored links.
	 */
	final void showSendOptions() {
		CharSequence[] itemList = new CharSequence[hasAttachments?4:3];
		
		itemList[0] = getString(R.string.send);
		itemList[1] = getString(R.string.select_contact);
		itemList[2] = getString(R.string.select_links);			

		if (hasAttachments) {
			itemList[3] = getString(R.string.send_to_links);					
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(itemList, new EventpadMenuClickListener(this));
		
		builder.create().show();	
	}
	
	/**
	 * The third choice appears only when hasEmailLinks is set.
	 */
	final void showEmailOptions() {
		CharSequence[] itemList = new CharSequence[hasEmailLinks? 3 : 2];
		itemList[0] = getString(R.string.send);
		itemList[1] = getString(R.string.select_links);					

		if (hasEmailLinks) {
			itemList[2] = getString(R.string.email_to_links);
		}			

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.send_email);		
		builder.setItems(itemList, new EventpadActionClickListener(this));
		
		builder.create().show();		
	}
	
	/**
	 * With no occurrence key only the series choice is listed, so index 0 means series. With a
	 * key, index 0 is the occurrence and index 1 the series; the listeners must tell these cases
	 * apart.
	 */
	private void showOpenRecurringDialog() {
		String[] items;
				
		items = new String[AppUtils.isEmpty(draftKey)?1:2];
		
		if (AppUtils.isEmpty(draftKey)) {
			items[0] = getString(R.string.del_recurring_series);
		}
		else {
			items[0] = getString(R.string.del_recurring_occur);
			items[1] = getString(R.string.del_recurring_series);			
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		String small_title = eventData2.title;
		try {
			if (small_title.length() > 30) {
				small_title = small_title.substring(0, 30)+ "...";
			}
		}
		catch (Exception e) {
			small_title = "This";
		}

		builder.setTitle(String.format(getString(R.string.open_recurring_desc), small_title)); 
		builder.setSingleChoiceItems(items, 0, new EventpadToggleClickListener(this));
		builder.setPositiveButton(R.string.ok, new EventpadConfirmClickListener(this));
		builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * A recurring event first asks which part to delete; any other event goes straight to the
	 * confirmation.
	 */
	private void confirmDelete() {
		if (eventData2.isRecurringEvent()) {
			showOpenRecurringDialog();
		}
		else {
			showDeleteConfirmation();
		}
	}
	
	/**
	 * The slide transition is applied only after Eclair.
	 */
	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
		 	WidgetHelper.applySlideRightTransition(this);
		}		
	}
	/**
	 * Header menu ids match handleMenuItem. The edit form or a message import get save (hidden by
	 * isSaveHidden, and only for an allowed sender on a message) and cancel. A viewed event gets
	 * share, resend, edit, cancel and, unless read-only, delete.
	 */
	final void buildActionMenu() {
		try {
			//Set top button
			headerBar.initMenu(false);
			
			if (isEditable || existingId > 0) {
				if (!isSaveHidden) {
					if (existingId > 0) {
						if (MessageHelper.isAllowedSender(this, eventData.shareOwner, eventData.shareMode, eventData.shareReadWrite)) {
							headerBar.addAction(4, R.string.menu_syncmobile, R.drawable.ic_save32); 
						}
					}
					else {
						headerBar.addAction(4, R.string.save, R.drawable.ic_save32); 
					}
				}
							
				headerBar.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
			}
			else {
				if (MessageHelper.isAllowedSender(this, eventData2.shareOwner, eventData2.shareMode, eventData2.shareReadWrite)) {
					headerBar.addAction(16, R.string.send_to_friend, R.drawable.share2users);
				}		
				
				if (MessageHelper.isOwnerBuddy(this, eventData2.shareOwner, eventData2.shareMode)) {
					headerBar.addAction(17, R.string.resend_item, R.drawable.update_share);					
				}
				
				headerBar.addAction(14, R.string.menu_edit, R.drawable.ic_edit32);

				headerBar.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
				
				if (!isReadOnly) {
					headerBar.addAction(1, R.string.menu_delete, R.drawable.ic_delete32);
				}  					
			}
		}
		catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}
	
	/**
	 * Builds the header bar with the diary or event icon and title, then either save and cancel or
	 * an edit button. It runs from initViews before the form views are found.
	 */
	private void setupHeader () {		
		headerBar = new ActionBarHelper();
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_activity_header);

		Display display = getWindowManager().getDefaultDisplay(); 
		View headerView;		
		
		if (isDiary) {
			headerView = headerBar.createBar(this, R.drawable.diary, getString(R.string.diary_name), display.getWidth(), display.getHeight(), true);
		}	
		else {
			headerView = headerBar.createBar(this, R.drawable.calendar, getString(R.string.event), display.getWidth(), display.getHeight(), true);
		}
		
		ll.addView(headerView);
		
		//Set top button
		headerBar.setMenuListener( new EventpadRefreshListener(this) );
		headerBar.setItemListener( new EventpadValueListener(this) );

				
		try {
			headerBar.getLeftButton().setOnClickListener( new EventpadSaveClickListener(this));						
			
		}
		catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}

		// Save and cancel appear when action is 0 or for a message import; otherwise the header
		// gets an edit button.
		if (action == 0 || existingId > 0) {
			if (!isSaveHidden) {
				if (existingId > 0) {
					headerBar.insertAction(R.drawable.ic_save32,  R.string.menu_syncmobile).setOnClickListener(new EventpadHeaderSaveClickListener(this));
				}
				else {
					headerBar.insertAction(R.drawable.ic_save32,  R.string.save).setOnClickListener(new EventpadHeaderSaveClickListener(this));
				}
			}

			try {
				headerBar.insertAction(R.drawable.ic_cancel32,  R.string.cancel).setOnClickListener(new EventpadCancelClickListener(this));				
			}
			catch (Exception e) {
				Logger.log("setActivityHeader SetDelete Error:" + e.getMessage());
			}
		}
		else {
			try {
				editButton = headerBar.insertAction(R.drawable.ic_edit32,  R.string.menu_edit);
				editButton.setOnClickListener(new EventpadEditClickListener(this));				
			}
			catch (Exception e) {
				Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
			}
		}		
		// A new event's form is filled by setPageMode(0) once all views are found.
	}	
	

	/**
	 * Adds the configured duration to a start and returns HHmm. An empty start uses the configured
	 * start minutes. Example: start 0930 with a duration of 60 gives 1030; an empty start with a
	 * setting of 480 and 30 minutes gives 0830. Any error returns 0830.
	 */
	String calculateEndTime(String pStrEvlIntStart) {
		//. Get the current Time 
		try {
			Calendar cal = Calendar.getInstance();
			if (AppUtils.isEmpty(pStrEvlIntStart)) {
				int startTime = AppSettings.getEventStartTime(dbHelper);							
				int hour = startTime /60;
				int minute = startTime % 60;
				
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
			}
			else{
				cal = AppUtils.parseDateTime(AppUtils.toDateString(cal) + pStrEvlIntStart);							
			}
			int duration = AppSettings.getEventDuration(dbHelper);		

			//2. Add Duration
			cal.add(Calendar.MINUTE, duration);
			
			//3. Display End Time
			String outputFormat;
			
			outputFormat = "HHmm";					
			SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);		
	
			//4. Display End Time
			return sdf.format(cal.getTime());
			
			
		}
		catch (Exception e) {
		}
		
		return "0830";
	}
	

	/**
	 * A known code sets both text and tag. An empty or unknown value shows busy and leaves the tag
	 * unchanged.
	 */
	void updateShowAs() {
		try {
			if (AppUtils.isEmpty(eventData2.showAs)) {
				showAsView.setText(R.string.value_show_as_busy);
			}
			else {
				if (eventData2.showAs.compareTo("olFree")==0) {
					showAsView.setText(R.string.value_show_as_free);
					showAsView.setTag("olFree");	
				}
				else if (eventData2.showAs.compareTo("olTentative")==0) {
					showAsView.setText(R.string.value_show_as_tentative);
					showAsView.setTag("olTentative");
				}
				else if (eventData2.showAs.compareTo("olOutOfOffice")==0) {
					showAsView.setText(R.string.value_show_as_OutOfOffice);
					showAsView.setTag("olOutOfOffice");
				}
				else if (eventData2.showAs.compareTo("olBusy")==0) {
					showAsView.setText(R.string.value_show_as_busy);
					showAsView.setTag("olBusy");
				}
				else {
					showAsView.setText(R.string.value_show_as_busy);
				}		
			}
		} catch (Exception e) {
			Logger.log("UpdateShowAs Error:" + e.getMessage());
		}
	}
	
	//Message Handler
	protected void openImportEventPage(long pMessageRowID) {
		// Loads the message, parses its events section into eventData, makes the current user the
		// owner and resets the import fields. It then opens read-only or editable depending on
		// EXIT_ON_EDIT, buffers the attachments, clears the modified flags and sets mode 2.
		try {
			Logger.log("OpenImportEventPage messageRowID:" + pMessageRowID);

			rowId = -1;	
			
			messageEntity = new MessageEntity();					
			dbHelper.loadMessage(pMessageRowID, messageEntity);
						
			String extraStr;
			extraStr = AppUtils.extractXmlSection(messageEntity.content, "events");
			eventData.loadFromXml(this, extraStr, false);
			eventData.shareOwner = com.talvevo.vcorganizer.messaging.GroupStore.getInstance(VCEventpad.this).getCurrentUserId();
			eventData.resetForImport();
						
			if (exitOnEdit){
				enableEdit(true);	
			}
			else {
				enableEdit(false);							
			}
			
			refreshFriends(false);
			
			attachmentHandler.v2vLoadToBuffer(dbHelper, messageEntity);
			if (attachmentHandler.getAttachedFileCount() > 0) {
				// The strip is refreshed after 300 ms, once layout has run.
				attachList.postDelayed(new DelayedRefreshRunnable(this), 300L);
			}
			

			isModified = false;
			
			isEventModified = false;
			
			//. Set mode
			setPageMode(2);
			
			lockIcon.setFocusableInTouchMode(true);
			lockIcon.requestFocusFromTouch();				
			
		} catch (Exception ex) {
			Logger.log("OpenEditPage Error " + ex.getMessage());
		}
		
	}

	/**
	 * Reads the row into eventData2 and buffers its attached files and embedded images. When
	 * loading a recurring series for an occurrence, it switches to a stored exception row if one
	 * exists. It then fills the form and view, clears the modified flags and sets mode 1; a copy
	 * or move goes straight to editing and stays marked changed.
	 */
	protected void openEditEventPage(long pRowID, boolean bLoadReccurence) {
		try {
			Logger.log("OpenEditEventPage pRowID:" + pRowID);
			rowId2 = pRowID;
			dbHelper.selectRow("events", rowId2);
			dbHelper.readEvent(eventData2, true, true, true);
			
			attachmentHandler.attachedFilesToBuffer(pRowID, 2, eventData2.attachedFilesXml, false);
			attachmentHandler.attachedFilesToBuffer(pRowID, 2, eventData2.embeddedImages);
			
			if (eventData2.hasRecurrencePattern() && bLoadReccurence) {
				// A stored exception row for this occurrence, matched by entry id, draftKey and
				// original start, replaces both the series data and rowId2.
				long occurRowID = dbHelper.findExceptionRowId(this.eventData2.entryId, draftKey, this.eventData2.originalStart);
				
				if (occurRowID >=0 ) {
					Logger.log("Exception found, loading Exception event");
					rowId2 = occurRowID;
					dbHelper.selectRow("events", rowId2);
					dbHelper.readEvent(eventData2, true, true, true);
				}
			}
								
			boolean loadAttendees = false;									
			// Without a linked account the link, email and send actions are dimmed.
			if (AppUtils.isEmpty(dbHelper.getLinkedAccount() )) {
				LinkUtils.enableLinks(false, emailLinkIcon);
				LinkUtils.enableEmail(false, inviteIcon);
				
				hasEmailLinks = false;
				hasAttachments = false;
			}
			else {
				LinkUtils.enableLinks(true, emailLinkIcon);
				LinkUtils.enableEmail(true, inviteIcon);
				LinkUtils.enableSms(true, contactsIcon);
				
				hasEmailLinks = true;
				hasAttachments = true;
				loadAttendees = true;
			}
						
			if (exitOnEdit){
				enableEdit(true);	
			}
			else {
				enableEdit(false);							
			}
			
			loadEventItems(loadAttendees);
			refreshFriends(loadAttendees);							
			
			// The comment button appears only for share mode 1 or 2 on an event owned by the
			// current account.
			if (eventData2.shareMode == 1 || eventData2.shareMode == 2) {
				if (MessageHelper.isOwnerUser(this, eventData2.shareOwner)) {
					
					commentButton.setVisibility(LinearLayout.VISIBLE);
				}
			}
			
			isModified = false;		
			
			isEventModified = false; 
			
			//. Set mode
			setPageMode(1);
			
			lockIcon.setFocusableInTouchMode(true);
			lockIcon.requestFocusFromTouch();	
			
			
			
			// A move of a series edits the occurrence; a copy, or a move of a plain event, edits
			// the whole row.
			if (isCopy || isMove) {
				if (isMove && eventData2.hasRecurrencePattern()) {
					openRecurringEvent(true);	
				}
				else {
					enableEdit(true);					
				}			
					
				isModified = true;			
				isEventModified = true;
			}		
			
			
			if (attachmentHandler.getAttachedFileCount() > 0) {
				// The strip is shown after 300 ms, once layout has run.
				attachList.postDelayed(new ShowEventAttachmentsRunnable(this), 300L);
			}						
		} catch (Exception ex) {
			Logger.log("OpenEditPage Error " + ex.getMessage());
		}
		
	}
	
	//Restore the edit page from a saved bundle
	protected void restoreEditEventPage(Bundle paraBundle) {
		// Restores the form from the keys onSaveInstanceState wrote. Each step has its own guard,
		// and the overall catch shows any error in an alert.
		try {
			Logger.log("RestoreEditEventPage");
			
			//1. Restore XML
			try {
				// Each restore step has its own try so one bad value does not stop the rest. If
				// parsing fails, eventData2 stays a new empty EventData.
				String xml = paraBundle.getString("xml");
				eventData2 = new EventData();
				eventData2.parseXml(xml);
			}
			catch (Exception e) {				
			}
							
			//2. Restore rowid, if exists
			try {
				rowId2 = paraBundle.getLong("mRowId");
			}
			catch (Exception e) {
				rowId2 = -1;
			}
		
			//3. Restore isEditOccurrence
			try {
				isEditOccurrence = paraBundle.getBoolean("bRecurringEditOccur");
			}
			catch (Exception e) {		
				isEditOccurrence = true;		
			}
			
			//. Set recurrence and show tab
			try {
				recurrenceText.setText(eventData2.getRecurrenceDescription(this));
				
				if (eventData2.isRecurringEvent()) {
					if (isEditOccurrence) {
						attendeeContainer.setVisibility( View.VISIBLE );//show attendee
						detailsTable.setVisibility( View.GONE );  //hide recurring for occurrence
						detailLayout.setVisibility( View.GONE );  //hide recurring for occurrence
					}
					else {
						attendeeContainer.setVisibility( View.GONE );//hide attendee
						detailsTable.setVisibility( View.VISIBLE );  //show recurring
						detailLayout.setVisibility( View.VISIBLE );  //show recurring			
					}						
				}
			}
			catch (Exception e) {		
			}
			
			
			updateDateTimeViews();
						

			//. Set title
			try {
				titleEdit.setText(paraBundle.getString("eventTitle"));
			}
			catch (Exception e1) {
				
			}
		
			//. Set location
			try {		
				locationEdit.setText(  paraBundle.getString("eventLocation")) ;
			}
			catch (Exception e1) {
				
			}
			
			// The dates come back as full yyyyMMddHHmm strings and are split into date and time
			// tags below.
			importanceText.setTag(paraBundle.getString("tvImpNormal"));
			startDateView.setTag(paraBundle.getString("strStartDate"));
			endDateView.setTag(paraBundle.getString("strEndDate"));
			
			sensitivity = paraBundle.getString("strSensitivity");
			
			
			try {
				isEditable = paraBundle.getBoolean("isEditable");
			}
			catch (Exception e) {
				isEditable = true; //default
			}
			
			try {
				isCreateMode = paraBundle.getBoolean("isCreateMode");
			}
			catch (Exception e) {
				isCreateMode = false; //default				
			}
			
			try {
				isCopy = paraBundle.getBoolean("isCopy");
			}
			catch (Exception e) {
				isCopy = false; //default				
			}			
			
			try {
				isMove = paraBundle.getBoolean("isMove");
			}
			catch (Exception e) {
				isMove = false; //default				
			}	
			
			//. Set importance
			String str = (String)importanceText.getTag();
			
			// A missing importance restores as normal.
			if (str == null || str.compareTo("") == 0) {
				str =  "olImportanceNormal";
			}
			
			setImportance(str);
	
			//. Set all-day
			
			if (allDayCheck.isChecked()) {
				// Restores the time layout for the all-day box's state, which also recomputes the
				// dates from eventData2.
				setAllDayEvent(true);		
			}
			else {
				setAllDayEvent(false);
			}		
			
			//. Set start date
			String strStartDate = (String)startDateView.getTag();
			Logger.log("RestoreEditEventPage strStartDate:" + strStartDate);
			
			// Null, empty or the unset placeholder leave the start empty.
			if (strStartDate == null || strStartDate.compareTo("") == 0 || strStartDate.compareTo("450101010000") == 0 ) {
				startDateView.setText(R.string.task_set_startdate);
				startTimeView.setText("--:-- AM");
				startDateView.setTag("");
				startTimeView.setTag("");							
			}
			else {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
					Date d = df.parse(strStartDate);
			
					df = new SimpleDateFormat(AppUtils.dateDisplayFormat);
					startDateView.setText(df.format(d));
					df = new SimpleDateFormat(AppUtils.timeDisplayFormat);
					startTimeView.setText(df.format(d));
					
					//save real structure value			
					startDateView.setTag(strStartDate.substring(0,8));
					startTimeView.setTag(strStartDate.substring(8,12));					
				}
				catch (Exception e) {
					startDateView.setText(R.string.task_set_startdate);
					startTimeView.setText("--:-- AM");
					startDateView.setTag("");
					startTimeView.setTag("");								
				}
			}
			
			//. Set end date
			String strEndDate = (String)endDateView.getTag();
			Logger.log("RestoreEditEventPage strEndDate:" + strEndDate);
			
			
			if (strEndDate == null || strEndDate.compareTo("") == 0 || strEndDate.compareTo("450101010000") == 0 ) {
				endDateView.setText(R.string.task_set_enddate);
				endTimeView.setText("--:-- AM");
				endDateView.setTag("");
				endTimeView.setTag("");							
			}
			else {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
					Date d = df.parse(strEndDate);					
							
					df = new SimpleDateFormat(AppUtils.dateDisplayFormat);
					endDateView.setText(df.format(d));
					df = new SimpleDateFormat(AppUtils.timeDisplayFormat);
					endTimeView.setText(df.format(d));
					
					//save real structure value			
					endDateView.setTag(strEndDate.substring(0,8));
					endTimeView.setTag(strEndDate.substring(8,12));
										
					
				}
				catch (Exception e) {
					endDateView.setText(R.string.task_set_enddate);
					endTimeView.setText("--:-- AM");
					endDateView.setTag("");
					endTimeView.setTag("");												
				}
			}
						

			
			//. Set reminder				
			updateReminderView(paraBundle.getString("getReminderSet"), paraBundle.getString("strReminderminute"), paraBundle.getString("strSent"));

			
			categories = paraBundle.getString("strCategories");
			Logger.log("strCategories:" + categories);
			
			showCategories(categories, "");		
		
			if (isEditable) {
				enableEdit(true);
			}
				
			isModified = paraBundle.getBoolean("isModified");
			
			isEventModified = paraBundle.getBoolean("isEventModified");
			
			// setPageMode is run only when the saved mode differs from the current one.
			int savedActivity = paraBundle.getInt("mCurrentActivity");
			if (savedActivity != currentActivity) {
				//.Set mode		
				setPageMode(savedActivity);
			}
		
			
			isAttendeesModified = paraBundle.getBoolean("isAttendeesModified");
			if (isAttendeesModified) {
				fillAttendees(paraBundle.getString("attendees"));
			}
		} catch (Exception ex) {
			showAlert("Error ", ex.getMessage());
		}	
		
		try {
			eventData2.itemIcon = paraBundle.getString("icon");
			updateIconView();
		}
		catch (Exception e){					
		}
		
	}
	LinearLayout commentsLayout;
	boolean hasLinks = false;
	String copyStartTime = null;

	/**
	 * The single button only dismisses the alert.
	 */
	protected void showAlert(String title,String msg)
	{
		new AlertDialog.Builder(this)
		.setMessage(msg)    
		.setTitle(title)
		.setCancelable(true)    	             
		.setNeutralButton(android.R.string.cancel,new EventAlertEmptyDialogListener(VCEventpad.this))
		.show();
	}
	
	/************************************************************************
	 * copyStartEndFromEE
	 ***********************************************************************/	
	void applyStartEnd(boolean clear)
	{
		 // Shows eventData2's start and end in the form. With clear false, an occurrence of a
		 // series is placed on the ORG_DATE day, keeping the series duration, and a copy or move
		 // is shifted to copyStartTime. clear true shows the stored dates unchanged.
		 Logger.log("copyStartEndFromEE copyDirect:" + clear);
		
		eventData2.prepareDates();

		String strStartDate = eventData2.startDateTime;
		String strEndDate = eventData2.endDateTime;

		//---------------------------------------
		//IF NOT COPY DIRECT!!!
		//---------------------------------------
		if (!clear)
		{
			//adjust start date
			if (eventData2.hasRecurrencePattern())
				if (!AppUtils.isNullOrEmpty(draftKey))
				{		
					try {
						//----SET START DATE = draftKey date + time
						strStartDate = draftKey.substring(0,8) + eventData2.startDateTime.substring(8);

						if (eventData2.getDurationMinutes()>=0)
						{
							Calendar cl = AppUtils.parseDateKey(strStartDate);
							cl.add(Calendar.MINUTE, eventData2.getDurationMinutes());
							// Example: ORG_DATE 20240320, a series start of 0900 and 60 minutes
							// give 202403200900 to 202403201000.
							strEndDate =  AppUtils.formatDateTimeNoSeconds(cl);
						}
						else
						{
							Calendar cl1 = AppUtils.parseDate2(eventData2.patternStartDate.substring(0, 8));
							Calendar cl2 = AppUtils.parseDate2(eventData2.getPatternEndDate().substring(0, 8));
							Calendar cl3 = AppUtils.parseDate2(draftKey);

							long diff = cl2.getTimeInMillis() - cl1.getTimeInMillis();
							cl3.setTimeInMillis(cl3.getTimeInMillis() + diff);

							strEndDate = AppUtils.formatDateKey(cl3) + eventData2.getPatternEndDate().substring(8);
						}

						if (AppUtils.parseBoolean(eventData2.getAllDayEvent()))
						{
							strStartDate = strStartDate.substring(0,8) + "0000";
							Calendar cl3 = AppUtils.parseDate2(strEndDate);
							cl3.add(Calendar.DAY_OF_YEAR, 1);
							cl3.add(Calendar.MINUTE, -1);
							strEndDate = AppUtils.formatDateKey(cl3) + "0000";
						}
					} catch (Exception e) {
						 Logger.log("copyStartEndFromEE strOrgDate Error:" + e.getMessage());
					}
				}

			//---------------------------------------------------
			//UPDATE TIME IF copyFromStartTime
			//---------------------------------------------------
			if (isCopy || isMove)
			{	
				// Both calls must see the original start, so the moved start is held in a
				// temporary until the end has been moved.
				String movedStartDate = AppUtils.moveDateBy(strStartDate, copyStartTime, strStartDate);
				strEndDate = AppUtils.moveDateBy(strStartDate, copyStartTime, strEndDate);						
				strStartDate = movedStartDate;
			}
		}
		//---------------------------------------

		 Logger.log("strStartDate:" + strStartDate);
		 Logger.log("strEndDate:" + strEndDate);

		startDateView.setTag(strStartDate);
		endDateView.setTag(strEndDate);
		
		
		//SHOW START TIME INFO
		String strEntireDay = eventData2.getAllDayEvent();

		// The all-day box and the time views follow the event's flag.
		if (strEntireDay.compareTo("True")==0)		
			setRepeatChecked(true);		
		else		
			setRepeatChecked(false);				


		if (strStartDate != null && strStartDate
				.compareTo("") !=0 && strStartDate.compareTo("450101010000") !=0 )
			try {

				SimpleDateFormat dformat1 = new SimpleDateFormat("yyyyMMddHHmm");
				Calendar cl = AppUtils.parseDateKey(strStartDate);

				dformat1 = new SimpleDateFormat(AppUtils.longDateFormat);
				startDateView.setText(dformat1.format(cl.getTime()));

				SimpleDateFormat dformat2 = new SimpleDateFormat(AppUtils.timeFormat);
				startTimeView.setText(dformat2.format(cl.getTime()));

				startDateView.setTag(strStartDate.substring(0,8));
				startTimeView.setTag(strStartDate.substring(8,12));
			}
			catch (Exception e) {

				//Default							
				startDateView.setText(R.string.task_set_startdate);
				startTimeView.setText("--:-- AM");
				startDateView.setTag("");
				startTimeView.setTag("");
			}
		else {

			//Default							
			startDateView.setText(R.string.task_set_startdate);
			startTimeView.setText("--:-- AM");
			startDateView.setTag("");
			startTimeView.setTag("");

		}	


		//SHOW DUE DATE INFO

		if (strEndDate == null || strEndDate.compareTo("") ==0 || strEndDate.compareTo("450101010000") ==0 )
		{
			//Default							
			endDateView.setText(R.string.task_set_enddate);							
			endTimeView.setText("--:-- AM");
			endDateView.setTag("");
			endTimeView.setTag("");
		}
		else
			try {
				SimpleDateFormat dformat1 = new SimpleDateFormat("yyyyMMddHHmm");
				Calendar cl = AppUtils.parseDateKey(strEndDate);
				dformat1 = new SimpleDateFormat(AppUtils.longDateFormat);
				SimpleDateFormat dformat2 = new SimpleDateFormat(AppUtils.timeFormat);
				endTimeView.setText(dformat2.format(cl.getTime()));					
				endDateView.setTag(strEndDate.substring(0, 8));
				endTimeView.setTag(strEndDate.substring(8,12));
				
				//All day events end on the next day, so show the previous day
				if (strEntireDay.compareTo("True")==0)
				{
					cl.add(Calendar.DAY_OF_YEAR, -1);					
				}
				endDateView.setText(dformat1.format(cl.getTime()));
			}
		catch (Exception e) {
			//Default							
			endDateView.setText(R.string.task_set_enddate);
			endTimeView.setText("--:-- AM");
			endDateView.setTag("");
			endTimeView.setTag("");
		}


		startTimeZoneText.setVisibility(View.VISIBLE);
		startTimeZoneText.setText(AppUtils.getTimeZoneLabel(eventData2.startTimeZone));
		startTimeZoneText.setTag(eventData2.startTimeZone);
		
		endTimeZoneText.setVisibility(View.VISIBLE);
		endTimeZoneText.setText(AppUtils.getTimeZoneLabel(eventData2.endTimeZone));
		endTimeZoneText.setTag(eventData2.endTimeZone);
	}

	/************************************************************************
	 * updateRecurrenceText
	 ***********************************************************************/	
	void updateRecurrenceText()
	{
		 // A recurring event shows its recurrence text, plus the zone name when the start zone is
		 // not the default one; anything else shows none.
		 Logger.log("UpdateRecurrenceUI");


		if (eventData2.isRecurring())
		{
			String strZone = "";
			if (AppUtils.isTimeZoneChanged(eventData2.startTimeZone))
			{
				strZone = "\n"+TimeZone.getTimeZone(eventData2.startTimeZone).getDisplayName();
			}			
			
			String txt = eventData2.getRecurrenceText(this);
			
			recurrenceText.setText(txt+strZone);

		}
		else 
		{
			recurrenceText.setText(R.string.opt_none);			
		}
	}

	/************************************************************************
	 * loadEventItems
	 ***********************************************************************/		
	protected void loadEventItems(boolean hasLinks2) 
	{		

		// Fills the form and the read-only view from eventData2. A copy drops its ids so saving
		// inserts. The title gets a paste prefix for a copy or move without a start time. Then it
		// shows icon, privacy, note, location, folder, recurrence, attendees, importance, dates,
		// reminder, read-only view, email button and categories.
		try{

			Logger.log("LoadItemsformEntity hasLinks:" + hasLinks2);
			if (isCopy==true)
			{
				eventData2.clearIds();				
				eventData2.entryId=-1L; 
				eventData2.storeId=null; 		
			}	
			
			if (AppUtils.isNullOrEmpty(copyStartTime))
			{
				if (isCopy==false && isMove==false)					
					titleEdit.setText(eventData2.title);					
				else
					titleEdit.setText( getString(R.string.paste) + ": " +eventData2.title);
			}
			else			
			{
				titleEdit.setText(eventData2.title);
			}
			
			updateIconView();

			updateShowAs();

			try{				
				// Moves the cursor to the start of the title. An empty title makes setSelection(1)
				// throw, and the catch skips the rest.
				titleEdit.setSelection(1);titleEdit.extendSelection(0);titleEdit.setSelection(0);
			}catch (Exception e) {
			}

			sensitivity=eventData2.sensitivity;
			if (isPrivate())
			{
				lockIcon.setImageResource(R.drawable.lock);					
			}
			else
			{
				lockIcon.setImageResource(R.drawable.lock_gray);				
			}				

			if (AppUtils.isNullOrEmpty(eventData2.body))				
				bodyText.setText(R.string.opt_none);
			else
				bodyText.setText(eventData2.body);		



			locationEdit.setText(eventData2.location);

			try{
				locationEdit.setSelection(1);locationEdit.extendSelection(0);locationEdit.setSelection(0);
			}catch (Exception e) {
			}

			try{
				// A folder without a name hides the folder label.
				String groupTitle = dbHelper.getFolderName(eventData2.primaryFolder, "events");
				Logger.log("ee.primary_folder:" + eventData2.primaryFolder);
				Logger.log("name:" + groupTitle);
				if (AppUtils.isNullOrEmpty(groupTitle))
				{
					groupView.setVisibility(View.GONE);
				}
				else
				{
					groupView.setTag(eventData2.primaryFolder);
					groupView.setText(groupTitle);
					groupView.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) {
				groupView.setVisibility(View.GONE);				
			}

			updateRecurrenceText();

			//Show Attendees
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout attendeesLayout4 = createAttendeesLayout(eventData2.attendees);
			
			if (attendeesLayout4!= null)
				attendeesLayout.addView(attendeesLayout4, params1);				

			importanceText.setTag(eventData2.importance);
			String strImportance = (String)importanceText.getTag();					
			if (strImportance == null || strImportance .compareTo("")==0)
				strImportance = "olImportanceNormal";
			setImportance(strImportance);
			
			// false applies the occurrence and copy date adjustments.
			applyStartEnd(false);

			//Alarm Icon

			updateReminderView(eventData2.reminderSet,eventData2.reminderMinutes,eventData2.reminderSound);

			// Tablets use the shared read-only builder and look up its comment and friend sections
			// by tag; phones build the view here.
			if (AppUtils.isTabletScreen(this))
			{
				participantsSummary = CalendarEventHelper.fillReadOnly(dbHelper, eventData2,this,null,readOnlyLayout,attendeesXml,draftKey,hasLinks2);			
				
				commentsLayout = (LinearLayout) readOnlyLayout.findViewWithTag("ll_comments");
				updateCommentCount();
				
				friendsLayout = (LinearLayout) readOnlyLayout.findViewWithTag("ll_friends");
				refreshFriends(false);

							
			}
			else
			{
				fillReadOnlyView(hasLinks2);
			}


			//Show Email Icon

			String emails = AppUtils.extractEmails(eventData2.attendees);
			// The email button appears only when the attendees include email addresses.
			if (!AppUtils.isNullOrEmpty(emails))
			{
				LinearLayout juchLinearLayout2 = new LinearLayout(this);	
				LinearLayout ll2 = new LinearLayout(this);						
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);	        			

				ll2.setGravity(Gravity.RIGHT);							
				ImageView lockIcon = new ImageView(this); 

				lockIcon.setImageResource(R.drawable.email40g);
				juchLinearLayout2.addView(lockIcon);



				ll2.addView(juchLinearLayout2);

				readOnlyLayout.addView(ll2, params2);						
				juchLinearLayout2.setBackgroundResource(R.drawable.buttonimg);
				juchLinearLayout2.setOnClickListener(new EmailButtonListener(this));
			}



			categories = eventData2.categories;
			showCategories(categories,"");

		}
		catch (Exception e) {
			Logger.log("OpenEditPage Error " + e.getMessage());						
		}
	}


	/*************************************************************************
	 * showTimeZonePicker
	 *************************************************************************/	
	void showTimeZonePicker(boolean isStart)
	{
		
		// Blocked with a warning while one occurrence of a series is edited.
		if (isEditOccurrence && eventData2.isRecurring())
		{ 			
			showAlert(getString(R.string.warning),getString(R.string.change_in_series));
			return;
		}

		String timeZoneId = "";
		
		if (isStart)
		{
			timeZoneId = startTimeZoneText.getTag().toString();
		}
		else
		{
			timeZoneId = endTimeZoneText.getTag().toString();
		}

		List<HashMap> l = TimeZoneHelper.getZonesSortedByGMT(this);      		

		String[] data = new String[l.size()];
		int index=0;

		//Calculate selected Index
		for (int i1 = 0; i1<l.size(); i1++)
		{			
			// The current zone is preselected; with no match it stays at index 0, and the last
			// matching index wins.
			if (AppUtils.isEqualNullSafe(timeZoneId, l.get(i1).get("id").toString() ))				
				index = i1;

			data[i1] = AppUtils.getTimeZoneLabel(l.get(i1).get("id").toString());			
		}


		AlertDialog.Builder builder= new AlertDialog.Builder(this); 
		builder.setSingleChoiceItems(data, index, new PickerSelectListener(this,l,isStart));
		builder.setNegativeButton(R.string.cancel, new EventTimeZoneDismissDialogListener(this));
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}	



	boolean isPrivate()
	{
		// Only the exact code olPrivate counts as private.
		boolean isPrivate=false;
		try
		{
			if (AppUtils.isNullOrEmpty(sensitivity))
				isPrivate=false;			
			else if (sensitivity.compareTo("olPrivate")==0)
				isPrivate=true;
		}
		catch (Exception e) 
		{

		}
		return isPrivate;
	}


	/*************************************************************************
	* openNoteEditor
	*************************************************************************/		
	void openNoteEditor()
	{
		// Request 16. Row, type and occurrence date are passed only for an event that did not come
		// from a message, so drafts can be keyed.
		try
		{
			Intent i = new Intent(this, EditNote.class);
			i.putExtra("note", eventData2.body);

			if (this.existingId<0)
			{
				i.putExtra("edit_rowid", rowId2);
				i.putExtra("edit_type", 2);

				if (eventData2.isRecurring())
					i.putExtra("edit_orgdate", draftKey);
			}
	
			startActivityForResult(i,16);
		}
		catch (Exception e) 
		{
			
		}
	}	
	
	/*************************************************************************
	 * showAttachList
	 *************************************************************************/	
	
	public void showAttachList()
	{	
		// The attachment list is shown only if it exists and is not already visible.
		if (attachList==null) return;
		// Already visible means no animation is started.
		if (attachList.getVisibility()==View.VISIBLE) return;						

		Logger.log("ShowContextMenu");

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
		anim.reset();
		attachList.clearAnimation();
		attachList.startAnimation(anim);
		attachList.setVisibility(View.VISIBLE);
	}

	/*************************************************************************
	 * currentTimeHHmm
	 *************************************************************************/	
	String currentTimeHHmm()
	{
		// Returns the configured start time as HHmm, not the current clock time. Example: a
		// setting of 540 gives 0900. Any error gives 0800.
		try{	
			int mins = NetworkUtils.getEventStartTime(dbHelper);
			int hour = mins / 60;
			int min = mins % 60;

			Calendar mcurrentTime = Calendar.getInstance(); 	     
			mcurrentTime.set(Calendar.HOUR_OF_DAY, hour );
			mcurrentTime.set(Calendar.MINUTE, min );

			SimpleDateFormat dformat1 = new SimpleDateFormat("HHmm");		
			return dformat1.format(mcurrentTime.getTime());
		} 
		catch (Exception e) {
			return "0800";
		}
	}	


	void cancelAndFinish()
	{
		// Returns RESULT_CANCELED with empty extras and closes, whatever was changed.
		Bundle bundle = new Bundle();		
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);		
		finish();		
	}
		
	void launchMessaging()
	{
		// Opens the comment editor for this row as item type 2.
		MessageHelper.openEditComment(this, 2, rowId2);
	}
	
	/**
	 * Dispatches every sub-activity result by request code: 215 icon, 200 and 201 dates, 203 and
	 * 204 times, 16 note, 4 categories, 9 and 7 new attendee, 8 edited attendee, 6 recurrence,
	 * link requests, 30 group search and 15 contacts, plus attachment codes. Each block checks its
	 * own code, so only the matching block runs.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		super.onActivityResult(reqCode, resultCode, data);		


		// && binds tighter, so this means result 3 from any request, or request 109 with anything
		// but RESULT_OK. finish() does not return, so the checks below still run for the same
		// result.
		if (resultCode==3 || reqCode == 109 && resultCode!=RESULT_OK)
		{
			Intent i2 = new Intent();
			setResult(3, i2);
			finish();
		}
				
		try {

			if (AttachmentUtils.isAttachmentRequestCode(reqCode))
			{			
				String fileResult = AttachmentUtils
						.getReturnFile(this, reqCode, resultCode, data);							

                if (!AppUtils.isNullOrEmpty(fileResult))
            	{
                	addToAttachmentList(fileResult, false);

                	// A photo taken by request 506 also refreshes the captured image.
                	if (reqCode == 506)						
						AttachmentUtils.refreshCapturedImage(this);
					
            	}															    
			}
		} catch (Exception e) {								
				Logger.log("Error:" + e.getMessage());						
		}



		//CHANGE IMAGE	
		if (reqCode==215)
		{ 			
			
			// RESULT_OK with a FILE name sets the icon.
			if (resultCode==RESULT_OK)
			{

				Bundle bundle = data.getExtras(); 
				String fileName = bundle.getString("FILE");

				if (!AppUtils.isNullOrEmpty(fileName))
				{
					eventData2.itemIcon = fileName;
					updateIconView();
					isEventModified=true;
					isModified=true;
				}   		




			}  
			
		

			// Result 5 clears the icon.
			if (resultCode==5)
			{
				eventData2.itemIcon = "";
				updateIconView();
				isEventModified=true;
				isModified=true;

			}  
			
		}    

		//DATEPICKER RESULT
		if (reqCode==201 && resultCode==RESULT_OK)
		{
			//RETRIEVE START DATE
			Bundle mbundle = data.getExtras();

			// The DATE extra is parsed and moved through updateStartDate, so the end follows.
			String dateTime = mbundle.getString("DATE");

			if (!(dateTime==null))		
				updateStartDate(AppUtils.parseDate2(dateTime));					
		}

		//DATEPICKER RESULT
		if (reqCode==200 && resultCode==RESULT_OK)
		{
			Bundle mbundle = data.getExtras();

			String dateTime = mbundle.getString("DATE");

			if (!(dateTime==null))		
				updateEndDate(AppUtils.parseDate2(dateTime));					
		}


		//TIMEPICKER RESULT 
		if (reqCode==203 && resultCode==RESULT_OK)
		{
			
			try
			{
				//RETRIEVE START TIME
				Bundle mbundle = data.getExtras();
				int iHour = mbundle.getInt("HOUR");
				int iMinute = mbundle.getInt("MINUTE");
				// The chosen time is applied through setStartTime, which keeps the duration.
				setStartTime(iHour, iMinute);
				
			}
			catch (Exception e) 
			{
			}
			
		}   	


		if (reqCode==204 && resultCode==RESULT_OK)
		{
			try {			
				Bundle mbundle = data.getExtras();
				int iHour = mbundle.getInt("HOUR");
				int iMinute = mbundle.getInt("MINUTE");
				setEndTime(iHour, iMinute);
				
			}
			catch (Exception e) 
			{
			}
		}   


		//EDIT BODY
		if (reqCode==16 && resultCode==RESULT_OK)
		{
			
			Bundle mbundle = data.getExtras();
			
			boolean noteModified=false;
			try
			{
				// The editor reports the change as the text True; anything else, including a
				// missing value, means unchanged.
				String strResult = mbundle.getString("isModified");					

				if (strResult.compareTo("True")==0)
					noteModified=true;						
			}
			catch (Exception e) 
			{
				Logger.log("EDIT NOTE RESULT Error:" + e.getMessage());							
			}

			Logger.log("noteModified:" + noteModified);

			if (noteModified)
			{		
				isModified=true;
				isEventModified=true;		
				
				eventData2.body = mbundle.getString("note");
				if (AppUtils.isNullOrEmpty(eventData2.body))				
					bodyText.setText(R.string.opt_none);
				else
					bodyText.setText(mbundle.getString("note"));		
			}

		}  

		//SELECT CATEGORY
		if (reqCode==4 && resultCode==RESULT_OK)
		{
			Bundle mbundle = data.getExtras();
			// The new categories come in FILTER with their colors in OLCOLOR, paired by position
			// in showCategories.
			categories = mbundle.getString("FILTER");
			
			String color2 = mbundle.getString("OLCOLOR");
							
			isModified=true;
			isEventModified=true;

			showCategories(categories,color2);

		}

		//ACTIVITY_SELECT_CONTACT
		if (reqCode==9 && resultCode==RESULT_OK)
		{
			try {							

				Bundle mbundle = data.getExtras();

				String name = mbundle.getString("name");				

				// A picked contact is added as required (type 1).
				addAttendeeRow(name,1,null);
				
				isModified=true;
				isEventModified=true;
				isAttendeesModified=true;
				
			} catch (Exception e) {
				Logger.log("OnActivityREsult add user Error:" + e.getMessage());
			}
		}   

		//ACTIVITY_EDIT_ATTENDEE
		if (reqCode==8 && resultCode==RESULT_OK)
		{
			try {							

				Bundle mbundle = data.getExtras();

				String name = mbundle.getString("name");				
				int type = mbundle.getInt("type");

				// Updates the row stored in attendeeRow; updateAttendee sets the modified flags
				// itself.
				updateAttendee(name,type);
				
			} catch (Exception e) {
				Logger.log("OnActivityREsult Edit Attendee Error:" + e.getMessage());
			}
		}
		
		//ACTIVITY_CREATE_ATTENDEE
		if (reqCode==7 && resultCode==RESULT_OK)
		{
			try {							

				Bundle mbundle = data.getExtras();

				String name = mbundle.getString("name");				
				int type = mbundle.getInt("type");

				// A new attendee with the type chosen in the editor.
				addAttendeeRow(name,type,null);
				
				isModified=true;
				isEventModified=true;
				isAttendeesModified=true;	
				
			} catch (Exception e) {
				Logger.log("OnActivityREsult Create Attendee Error:" + e.getMessage());
			}
		}   

		//EDIT RECURRENCE
		if (reqCode==6)
		{

			// Only a pattern that differs, or a different exception count, changes the event.
			if (resultCode==RESULT_OK)
			{
				Bundle mbundle = data.getExtras();

				String xml = mbundle.getString("PATTERN");

				EventData ee_new = new EventData();
				// The start and duration the recurrence editor was given, to tell whether it changed them.
				String sentStart = eventData2.getPatternStartTime();
				int sentDuration = eventData2.getDuration();

				Logger.log("strXML:" + xml);

				ee_new.setRecurrenceXml(xml);
				Logger.log("New EventEntity");				
				ee_new.prepareDates();
				Logger.log("Old EventEntity");
				eventData2.prepareDates();
				Logger.log("ACTIVITY_EDIT_RECURRENCE");

				if ( !eventData2.hasSameRecurrence(ee_new)
						|| eventData2.exceptionCount != ee_new.exceptionCount) //Added /Deleted exception mean new series is recreated
				{	
					
					Logger.log("ACTIVITY_EDIT_RECURRENCE recurring changed");
					
					//Update Recurrence
					eventData2.setRecurrenceXml(xml);		

					// A start time or duration changed in the recurrence editor becomes the editor's own start
					// and end: the end first takes the new duration, then setStartTime moves both and keeps it.
					if (!AppUtils.isEqualNullSafe(sentStart, ee_new.fromTime) || sentDuration != ee_new.getDuration()) {
						Calendar patternStart = AppUtils.parseDateKey(ee_new.fromTime);
						Calendar patternEnd = AppUtils.parseDateKey(startDateView.getTag().toString() + startTimeView.getTag());
						patternEnd.add(Calendar.MINUTE, ee_new.getDuration());
						endDateView.setTag(AppUtils.formatDateKey(patternEnd));
						// Example: a form start of 0900 and a new pattern start of 1000 with 90
						// minutes: the end first becomes 1030, then setStartTime measures 90
						// minutes from 0900 to 1030 and moves the event to 1000 to 1130.
						setEndTime(patternEnd.get(Calendar.HOUR_OF_DAY), patternEnd.get(Calendar.MINUTE));
						setStartTime(patternStart.get(Calendar.HOUR_OF_DAY), patternStart.get(Calendar.MINUTE));
					}
					
					//MODIFY FLAG SO THAT REOCCURENCE EVENT WILL UPDATE!
					eventData2.recurrenceChanged = "True";	
					
					isModified=true;
					isEventModified=true;

					updateRecurrenceText();

					//Update ALL DAY IF NEEDED!


					try{

						// A pattern starting at 0000 with whole days of duration becomes all-day;
						// any other pattern becomes timed.
						String start_time = eventData2.patternStartDate.substring(8, 12);
						int start_mod = ee_new.getDurationMinutes() % 1440;

						if (start_time.compareTo("0000")==0 && start_mod == 0 )
						{
							Logger.log("Set All Day True");
							eventData2.setAllDayEvent("True");	
							setRepeatChecked(true);
							// N whole days end as a picked all-day end does: the day after the Nth day, at 0000.
							Calendar lastDay = AppUtils.parseDateKey(startDateView.getTag() + "0000");
							// Example: 2880 minutes is 2 days, so the last day is the start plus 1
							// and updateEndDate stores the start plus 2. A duration of 0 still
							// counts as one day.
							lastDay.add(Calendar.DATE, Math.max(ee_new.getDurationMinutes() / 1440, 1) - 1);
							updateEndDate(lastDay);
						}
						else 
						{
							Logger.log("Set All Day False");	
							eventData2.setAllDayEvent("False");	
							setRepeatChecked(false);
						}					
					}
					catch (Exception e) {				
						Logger.log("Check All Day Error:" + e.getMessage());
					}
				}												

				// Any OK result switches to series mode: recurrence shown, attendees hidden.
				eventData2.occurrenceId=-1L;
				isEditOccurrence = false;										
				attendeeContainer.setVisibility(View.GONE);

				detailsTable.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.VISIBLE);

				
			} 
			
			if (resultCode==5)
			{
				clearRecurringPattern();
			}


		} 

		//METHOD FOR LINKS
		if (LinkUtils.isLinkRequest(reqCode))
		{
			// RESULT_OK or 2 reloads the links from the database and redraws the link section.
			if (resultCode==RESULT_OK || resultCode==2)
			{	 
				Logger.log("onActivityResult load link from mRowId:" + rowId2);
				dbHelper.loadLinks("events", rowId2);
				linksData = dbHelper.getLinks();
				Logger.log("onActivityResult links:" + linksData);

				LinkUtils.enableLinks(!(AppUtils.isNullOrEmpty(linksData)), this.emailLinkIcon);
				LinkUtils.enableEmail(!(AppUtils.isNullOrEmpty(linksData)), this.inviteIcon);
				LinkUtils.enableSms(!(AppUtils.isNullOrEmpty(linksData)), this.contactsIcon);

				if (AppUtils.isNullOrEmpty(linksData))
				{
					hasLinks = false;
					hasAttachments=false;
				}
				else
				{
					hasLinks= true;	
					hasAttachments=true;
				}

				if (AppUtils.isTabletScreen(this))
				{
					CalendarEventHelper.fillReadOnly(dbHelper, eventData2,this,null,readOnlyLayout,attendeesXml,draftKey,!(AppUtils.isNullOrEmpty(linksData)));			
					
					commentsLayout = (LinearLayout) readOnlyLayout.findViewWithTag("ll_comments");
					updateCommentCount();
					
					friendsLayout = (LinearLayout) readOnlyLayout.findViewWithTag("ll_friends");
					refreshFriends(false);

				}
				else
				{
					if (linksList !=null)
					{
						try {					
							LinkUtils.getLinksLayout(this, dbHelper, rowId2,0,linksList);

							String dateTitle ="";

							if (LinkUtils.defaultLinkState == 0)							
								dateTitle = getString(R.string.title_duedate);

							if (LinkUtils.defaultLinkState == 13)							
								dateTitle = getString(R.string.title_start);

							String linkTitle = dateTitle + " ( " + linksList.getChildCount() + " )";

							AppUtils.createGroupBarInto(this, getString(R.string.links), -1, linkTitle, true, attendeesLayout2);

							if (linksList.getChildCount()>0)
							{
								attendeesLayout2.setVisibility(View.VISIBLE);
								linksList.setVisibility(View.VISIBLE);
							}
							else
							{
								attendeesLayout2.setVisibility(View.GONE);
								linksList.setVisibility(View.GONE);
							}

						} catch (Exception e) {
						}
					}
				}				

				// Links are edited in the database directly, so closing must report a change even
				// if the form is untouched.
				hasDiscarded = true;	
			}
		} 		


		//SELECT GROUP
		if (reqCode==30 && resultCode==RESULT_OK)
		{			

			Bundle mbundle = data.getExtras();
			long rowId = mbundle.getLong("ROWID");
			int type = mbundle.getInt("ITEM_TYPE");


			Logger.log("ACTIVITY_SELECT_GROUP: rID:" + rowId);
			Logger.log("ACTIVITY_SELECT_GROUP: itemType" + type);

			// Opens contact selection (12) or the link editor (11) for the item picked in the
			// search.
			if (defaultSetting == 1)
				LinkUtils.startLinkContactsSelect(this, 12, rowId, type, participantsSummary);

			if (defaultSetting == 2)
				LinkUtils.startLinkContactsEdit(this, 11, rowId, type, participantsSummary);							

		}

		// Shows the picked contacts' emails with the participants summary as the message.
		if (reqCode==15 && resultCode==RESULT_OK)
		{
			Bundle mbundle = data.getExtras();
			String rowIds = mbundle.getString("ROWIDS");
			String emails = dbHelper.getEmails(rowIds);
			if (participantsSummary!=null) participantsSummary=participantsSummary.trim();				
			AppUtils.showMessageDialog(this, emails, participantsSummary);
		}
	}


	/**
	 * Item 13 is the copy entry added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		switch (item.getItemId()) {
		case 13:			
			AppUtils.copyToClipboard(this, copiedText);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	LinearLayout topLayout;
	TextView titleView;
	BroadcastReceiver screenReceiver;
	TextView statusView;
	boolean hideDelete = false;
	String pendingValue = null;
	/**
	 * LINK_PARENT_ID and LINK_PARENT_TYPE extras. A parent id of 0 or more is passed to
	 * insertItem, and any value other than -1 keeps the device calendar list hidden.
	 */
	long linkParentId = -1L;
	int linkParentType = -1;
	private String widgetId = "";
	/**
	 * Labels parallel to reminderMinutes, filled in onCreate.
	 */
	CharSequence[] reminderLabels = null;
	String searchKey = "";
	int dialogId = 0;
	boolean callFromNotification = false;
	boolean skipEditSelect = false;
	/**
	 * -1 means no known action, 0 create, 1 edit (also used for copy and move).
	 */
	int paraAction = -1;
	private final BroadcastReceiver mXmppReceiver = new XmppPresenceReceiver(this);
	private final BroadcastReceiver messageReceiver = new EventpadMessageReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the inflated views
		// pick it up.
		AppUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		Logger.log("onCreate");
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Up to Honeycomb MR1 the screen is locked to portrait.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(com.talvevo.vcorganizer.R.layout.events_list);

		// Index 0 is the none choice, and its value 5 is never matched by showReminderDialog.
		reminderMinutes = new int[]{ 5,0,5,10,15,30,45,60,120,180,240,300,360,420,480,540,600,660,720,1080,1440,2880,4320,5760,10080,20160};
		reminderLabels = new CharSequence[]{
				getString(com.talvevo.vcorganizer.R.string.opt_none),
				"0 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"5 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"10 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"15 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"30 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"45 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_hour),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"3 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"4 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"5 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"6 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"7 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"8 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"9 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"10 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"11 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"0.5 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"18 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_day),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"3 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"4 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_week),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_weeks),
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
		// The database is opened before initViews and the first lookups need it.
		dbHelper = new ContactDatabase(this);

		dbHelper.open();
		AppUtils.initDatabase(this, dbHelper);
		AppUtils.isRestored = false;

		Bundle extras = getIntent().getExtras();
		long paraRowId = -1;
		if (extras != null) {
			try {
				// A missing MODE extra throws inside compareTo and leaves isDiary false.
				if ("vcDiary".compareTo(extras.getString("MODE")) == 0) {
					isDiary = true;
				}
			} catch (Exception e) { }

			try {
				try {
					existingId = extras.getLong("msg_rowid", -1);
					isReadOnly = extras.getBoolean("readonly", false);
				} catch (Exception e) {
					existingId = -1;
				}

				try {
					hideDelete = extras.getBoolean("HideDelete");
				} catch (Exception e) {
					hideDelete = false;
				}
				Logger.log("HideDelete:" + hideDelete);

				try {
					// ACTION: missing or CREATE means create, EDIT means edit, COPY and MOVE mean
					// edit plus the matching flag. Any other value keeps -1, which later opens a
					// new event.
					String paraActionText = extras.getString("ACTION");
					if (paraActionText == null) {
						paraAction = 0; //no parameter pass, try to create new events
					} else {
						if (paraActionText.compareTo("CREATE") == 0)
							paraAction = 0;
						if (paraActionText.compareTo("EDIT") == 0)
							paraAction = 1;
						if (paraActionText.compareTo("COPY") == 0) {
							isCopy = true;
							isMove = false;
							paraAction = 1;
						}
						if (paraActionText.compareTo("MOVE") == 0) {
							isCopy = false;
							isMove = true;
							paraAction = 1;
						}
					}
				} catch (Exception e) {
				}
				try {
					if (paraAction == 0) {
						Intent intent = getIntent();
						Logger.log("intent.getType():" + intent.getType());
						// A missing type throws and is ignored, so the share text is read only for
						// text/plain.
						if (intent.getType().equals("text/plain")) {
							pendingText = intent.getStringExtra(Intent.EXTRA_TEXT);	// shared text
							if (pendingText != null)
								pendingText = pendingText.trim();
							sharedEvent = AppUtils.getSharedItem(this, intent);
							Logger.log("strDefaultText:" + pendingText);
						}
					}
				} catch (Exception e) {}

				try {
					searchKey = extras.getString("SEARCH");
				} catch (Exception e) {
					Logger.log("Cannot get searchKey" + e.getMessage());
					searchKey = "";
				}

				try {
					linkParentId = extras.getLong("LINK_PARENT_ID", -1);
				} catch (Exception e) {
					linkParentId = -1;
				}

				try {
					linkParentType = extras.getInt("LINK_PARENT_TYPE", -1);
				} catch (Exception e) {
					linkParentType = -1;
				}
			} catch (Exception e) {
				Logger.log("ACTION ERROR:" + e.getMessage());
			}

			// For a copy or move, STARTTIME is also the time the copy is moved to.
			if (isCopy || isMove)
				try {
					copyStartTime = extras.getString("STARTTIME");
				} catch (Exception e) {
					copyStartTime = null;
				}

			try {
				String rowString = extras.getString("ROWID");
				if (rowString != null)
					paraRowId = Long.parseLong(rowString);
				else
					paraRowId = -1;
			} catch (Exception e) {
				paraRowId = -1;
			}
			//rowid is the item id of one event item in the list

			try {
				String categoryText = extras.getString("CATEGORY");
				category = (categoryText == null) ? "" : categoryText;
			} catch (Exception e) { }

			try {
				String dateText = extras.getString("DATE");
				date = (dateText == null) ? "" : dateText;
			} catch (Exception e) {
				date = "";
			}
			// No DATE extra means today.
			if (AppUtils.isEmpty(date))
				date = AppUtils.formatDate(Calendar.getInstance());

			try {
				String startText = extras.getString("STARTTIME");
				startTime = (startText == null) ? "" : startText;
			} catch (Exception e) {
				startTime = "";
			}

			try {
				String endText = extras.getString("ENDTIME");
				endTime = (endText == null) ? "" : endText;
			} catch (Exception e) {
				endTime = "";
			}

			try {
				String calledFromWidget = extras.getString("CallFromWidget");
				if (calledFromWidget.compareTo("True") == 0)
					callFromWidget = true;
			}
			catch (Exception e)
			{
				callFromWidget = false;
			}

			try {
				String calledFromNotification = extras.getString("CallFromNotification");
				if (calledFromNotification.compareTo("True") == 0)
					callFromNotification = true;
			} catch (Exception e) {
				callFromNotification = false;
			}

			try {
				widgetId = extras.getString("WIDGETID");
			} catch (Exception e) {
				widgetId = "";
			}

			try {
				exitOnEdit = extras.getBoolean("EXIT_ON_EDIT");
			} catch (Exception e) {
				exitOnEdit = false;
			}

			try {
				skipEditSelect = extras.getBoolean("SKIP_SELECT");
			} catch (Exception e) {
				skipEditSelect = false;
			}

			try {
				draftKey = extras.getString("ORG_DATE");
			} catch (Exception e) {
				draftKey = "";
			}

			Logger.log("onCreate strOrgDate:" + draftKey);
		} else {
			paraRowId = -1;
		}

		// A diary carries its category as tagged create values, which setPageMode(0) reads back.
		if (isDiary) {
			category = AppUtils.wrapXMLField("cate_names", "vcDiary");
		}
		if (Logger.isEnabled()) {
			Logger.log("bSkipEditSelect:" + skipEditSelect);
			Logger.log("isCopy:" + isCopy);
			Logger.log("isMove:" + isMove);
			Logger.log("strCopyStartTime:" + copyStartTime);
			Logger.log("strOrgDate:" + draftKey);
			Logger.log("paraDate:" + date);
		}
		// initViews runs after the extras are read, since the header and toolbar depend on isDiary
		// and existingId.
		initViews();

		try {
			if (paraAction == 0) {
				Intent intent = getIntent();
				String action = intent.getAction();
				String type = intent.getType();

				// Shared images or videos, single or multiple, are added to the attachment buffer
				// for a new event.
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (type.startsWith("image/")
						|| type.startsWith("video/")
						|| type.startsWith("*/*")) {
						Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							hasAttachment = true;
							hasImage = true;
							Logger.log("imageUri:" + AttachmentUtils.getPathFromUri(this, imageUri));
							addToAttachmentList(AttachmentUtils.getPathFromUri(this, imageUri), false);
						}
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if (type.startsWith("image/")
						|| type.startsWith("video/")
						|| type.startsWith("*/*")) {
						ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (imageUris != null) {
							for (int i = 0; i < imageUris.size(); i++) {
								hasImage = true;
								hasAttachment = true;
								Logger.log(i + " ) imageUri:" + AttachmentUtils.getPathFromUri(this, imageUris.get(i)));
								addToAttachmentList(AttachmentUtils.getPathFromUri(this, imageUris.get(i)), false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("Get Shared Parameters (Images) Error:" + e.getMessage());
		}

		String strTitle = "";
		if (isCopy || isMove)
			strTitle = getString(com.talvevo.vcorganizer.R.string.paste) + " "
					+ getString(com.talvevo.vcorganizer.R.string.event);
		else if (isDiary)
			strTitle = getString(com.talvevo.vcorganizer.R.string.diary_name);
		else
			strTitle = getString(com.talvevo.vcorganizer.R.string.event);

		showStatusMessage(strTitle);

		boolean isResumedActivity = false;
		try {
			// savedInstanceState is null on a first start; the throw leaves this false.
			isResumedActivity = savedInstanceState.getBoolean("isResumedActivity");
		} catch (Exception e1) {}

		// A message import wins. Otherwise anything but edit (or EXIT_ON_EDIT) opens a new event,
		// and an edit loads the row and may go straight to editing.
		if (existingId > 0) {
			openImportEventPage(existingId);
		} else {
			if (paraAction != 1 && !exitOnEdit) {
				setPageMode(Integer.valueOf(0));
			} else {
				openEditEventPage(paraRowId, true);
				setPageMode(Integer.valueOf(1));
				if (exitOnEdit) {
					openEvent();
				}
			}
			try {
				if (AppSettings.isAlwaysAvailable(this)) {
					String draft = DraftStore.loadDraftVersion(this, 2, rowId2, draftKey);
					Logger.log("ee.body:" + eventData2.body);
					Logger.log("draft:" + draft);
					Logger.log("paraAction:" + paraAction);
					// A stored draft that differs from the note turns the comment icon red, and
					// for a new event the draft dialog opens.
					if (!AppUtils.isEmpty(draft) && !AppUtils.isSameText(draft, eventData2.body)) {
						if (commentButton != null) {
							((ImageView) commentButton.findViewWithTag("img")).setImageResource(com.talvevo.vcorganizer.R.drawable.ic_edit32red);
						}
						if (paraAction == 0)
							showUnsavedNoteDialog((ImageView) null);
					}
				}
			} catch (Exception e) {
				Logger.log("Set draft Error:" + e.getMessage());
			}
		}

		// A launch from a notification asks for the password, except when restoring.
		if (!isResumedActivity && callFromNotification)
			openItemChooser();
		try {
			// Receivers registered here are unregistered in onDestroy.
			IntentFilter mFilter = new IntentFilter(MainService.ACTION_XMPP_PRESENCE_CHANGED);
			mFilter.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
			registerReceiver(mXmppReceiver, mFilter);
		} catch (Exception e) {
		}
		try {
			IntentFilter mFilter = IntentFilter.create("refresh", "content://messagelist");
			mFilter.addAction("refresh_download");
			registerReceiver(messageReceiver, mFilter);
		} catch (Exception e) {
			Logger.log("ChatMessages onStart Error:" + e.getMessage());
		}
		try {
			// The chat connection state refreshes the friends; a change of the device calendar
			// reloads the shown event's items.
			registerReceiver(stateReceiver, new IntentFilter(MainService.ACTION_XMPP_CONNECTION_CHANGED));
			registerReceiver(eventpadReceiver, new IntentFilter("onAndroidEventChange"));
		} catch (Exception e) {
			Logger.log("eventpadReceiver onStart Error:" + e.getMessage());
		}
		AppUtils.registerDatabase(this, dbHelper);

		try {
			// The device calendar list appears only when that setting is on and no link parent was
			// given; the default calendar is preselected.
			if (AppSettings.isDisplayAndroidCalendar(this) && linkParentId == -1) {
				eventData2.calendarId = AppSettings.getDefaultCalendarId(this);
				updateCalendarLabel();
				((LinearLayout) findViewById(com.talvevo.vcorganizer.R.id.ll_calendar_list)).setVisibility(View.VISIBLE);
				updateLayoutVisibility();
			} else {
				((LinearLayout) findViewById(com.talvevo.vcorganizer.R.id.ll_calendar_list)).setVisibility(View.GONE);
			}
		} catch (Exception e) { }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			// Remembers the long-pressed view's text for item 13.
			copiedText = ((TextView) v).getText().toString();
			Logger.log("onCreateContextMenu copiedText:" + copiedText);
			menu.add(0, 13, 0, com.talvevo.vcorganizer.R.string.copy);
		} catch (Exception e) {
			Logger.log("onCreateContextMenu Error:" + e.getMessage());
		}
	}

	// Dialog ids: 200 end date, 201 start date, 203 start time, 204 end time
	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs once per id; onPrepareDialog resets the values before every showing.
		dialogId = id;
		try {
			if (id == 200 || id == 201) {
				if (id == 200) {
					// An empty end falls back to the start date, and an empty end time to the
					// start time.
					String endDate = (String) endDateView.getTag();
					if (AppUtils.isEmpty(endDate))
						endDate = (String) startDateView.getTag();
					parseDateFields(endDate);
					return new DatePickerDialog(this, endDateListener, dialogYear, dialogMonth, dialogDay);
				} else {
					parseDateFields((String) startDateView.getTag());
					return new DatePickerDialog(this, startDateListener, dialogYear, dialogMonth, dialogDay);
				}

			} else if (id == 203) {
				parseTimeFields((String) startTimeView.getTag());
				return new TimePickerDialog(this, startTimeListener, startHour, startMinute, DateFormat.is24HourFormat(this));
			} else if (id == 204) {
				String endTimeTag = (String) endTimeView.getTag();
				if (AppUtils.isEmpty(endTimeTag))
					endTimeTag = (String) startTimeView.getTag();
				parseTimeFields(endTimeTag);
				return new TimePickerDialog(this, endTimeListener, startHour, startMinute, DateFormat.is24HourFormat(this));
			}
		} catch (Exception e) { }
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		try {
			if (id == 200 || id == 201) {
				String tag = "";
				if (id == 200) {
					tag = (String) endDateView.getTag();
					if (AppUtils.isEmpty(tag))
						tag = (String) startDateView.getTag();
					if ((tag == null || tag.compareTo("") == 0)
							&& (tag == null || tag.compareTo("45010101") >= 0)) {
						tag = "";
					}
					// An all-day end shows the picked last day, one day before the stored tag.
					if (!AppUtils.isEmpty(tag) && allDayCheck.isChecked()) {
						Calendar cal = AppUtils.parseDate(tag);
						cal.add(Calendar.DAY_OF_YEAR, -1);
						tag = AppUtils.formatDate(cal);
					}
				} else {
					tag = (String) startDateView.getTag();
					if ((tag == null || tag.compareTo("") == 0)
							&& (tag == null || tag.compareTo("45010101") >= 0)) {
						tag = "";
					}
				}
				parseDateFields(tag);
				((DatePickerDialog) dialog).updateDate(dialogYear, dialogMonth, dialogDay);
			}
			if (id == 203) {
				parseTimeFields((String) startTimeView.getTag());
				((TimePickerDialog) dialog).updateTime(startHour, startMinute);
			}
			if (id == 204) {
				String endTimeTag = (String) endTimeView.getTag();
				if (AppUtils.isEmpty(endTimeTag))
					endTimeTag = (String) startTimeView.getTag();
				parseTimeFields(endTimeTag);
				((TimePickerDialog) dialog).updateTime(startHour, startMinute);
			}
		} catch (Exception e) { }
	}

	@Override
	protected void onDestroy() {
		// Releases the attachments, clears the recurrence state, unregisters every receiver
		// registered in onCreate and closes the database; each failure is logged or ignored.
		super.onDestroy();
		try { attachmentHandler.checkFilesOnDestroy(dbHelper, "events", rowId2); } catch (Exception e) {}
		try {
			clearRecurringPattern();
			try {
				unregisterReceiver(mXmppReceiver);
			} catch (Exception e) {
				Logger.log("mXmppreceiver onStop Error:" + e.getMessage());
			}
			try {
				unregisterReceiver(messageReceiver);
			} catch (Exception e) {
				Logger.log("messageReceiver onStop Error:" + e.getMessage());
			}
			try {
				unregisterReceiver(stateReceiver);
				unregisterReceiver(eventpadReceiver);
			} catch (Exception e) {
				Logger.log("eventpadReceiver onStop Error:" + e.getMessage());
			}
			if (screenReceiver != null)
				this.unregisterReceiver(screenReceiver);
			AppUtils.releaseActivity(this);
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
			licenseChecker.a();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a zoomed attachment, then saves when changed, otherwise closes through
		// setPageMode(3).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listAdapter != null && listAdapter.zoomed) {
				listAdapter.clickZoomedView();
				return true;
			}
			if (isModified) {
				saveEvent();
				return true;
			}
			setPageMode(Integer.valueOf(3));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Header menu ids go through handleMenuItem first.
		if (handleMenuItem(item.getItemId()))
			return true;
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Logger.log("onPrepareOptionsMenu");
		// Returning false keeps the system menu from showing; the header bar's own menu is shown
		// instead.
		headerBar.showMenu();
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android restores the view state in super first, then this reads the saved keys.
		restoreEditEventPage(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The password login opens on resume when the screen was off meanwhile. This happens before
		// super.onResume.
		if (ScreenReceiver.wasScreenOff()) {
			openItemChooser();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("strStartDate", (String) startDateView.getTag() + (String) startTimeView.getTag());
			outState.putString("strEndDate", (String) endDateView.getTag() + (String) endTimeView.getTag());
			outState.putString("strReminderminute", (String) reminderTimeView.getTag());
			outState.putString("strCategories", categories);
			outState.putString("tvImpNormal", (String) importanceText.getTag());
			outState.putString("getReminderSet", boolText());
			outState.putBoolean("isModified", isModified);
			outState.putBoolean("isEventModified", isEventModified);
			outState.putBoolean("isEditable", isEditable);
			outState.putString("icon", eventData2.itemIcon);
			outState.putString("strSensitivity", sensitivity);
			outState.putInt("mCurrentActivity", currentActivity);

			outState.putString("eventTitle", titleEdit.getText().toString());
			outState.putString("eventLocation", locationEdit.getText().toString());
			outState.putBoolean("isResumedActivity", true);
			outState.putBoolean("isCopy", isCopy);
			outState.putBoolean("isMove", isMove);
			outState.putBoolean("isCreateMode", isCreateMode);
			outState.putLong("mRowId", rowId2);
			outState.putString("strSent", eventData2.sent);
			// The form must be collected before the event is written to XML.
			collectFormValues();
			outState.putString("xml", eventData2.toXml(AppSettings.getServiceList(dbHelper)));
			outState.putBoolean("bRecurringEditOccur", isEditOccurrence);
			outState.putBoolean("isAttendeesModified", isAttendeesModified);
			if (isAttendeesModified) {
				outState.putString("attendees", buildAttendeeXml());
			}

		} catch (Exception e) {
			Logger.log("onSaveInstanceState Error:" + e.getMessage());
		}
		super.onSaveInstanceState(outState);
	}
}
