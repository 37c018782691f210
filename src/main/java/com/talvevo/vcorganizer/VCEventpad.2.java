package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity with separate edit and read-only layouts for an item with title, location, start and
 * end, reminder, recurrence, attendees and attachments. isDiary hides the rows that do not apply.
 */
public class VCEventpad extends VCOBaseActivity {
	private EditText titleEdit;
	EditText locationEdit;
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
	TextView calendarListView;
	private TextView focusStealer;
	private TextView recurrenceText;
	private TextView highImportanceButton;
	private TextView importanceText;
	private TextView lowImportanceButton;
	ImageView lockIcon;
	ImageView iconPreview;
	ImageView reminderIcon;
	HorizontalListView attachList;
	
	private TableLayout titleFrame;
	private TableLayout locationFrame;
	private TableLayout bodyFrame;
	TableLayout detailsTable;
	
	private ScrollView detailsScroll;
	LinearLayout bodyLayout;
	LinearLayout attachmentLayout;
	LinearLayout optionsLayout;
	LinearLayout eventTimeLayout;
	private CheckBox allDayCheck;
	LinearLayout colorBarLayout;
	boolean callFromWidget = false;
	LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	long eventId = -1;
	int folderIndex = -1;
	AttachmentAdapter listAdapter = null;
	ArrayList<FolderItem> groupList = new ArrayList<FolderItem>();
	boolean hasAttachment = false;
	AttachmentManager attManager = new AttachmentManager(this);
	String copiedText = "";
	private String category = "";
	private boolean hasReminder = false;

	long rowId2 = -1;

	LinearLayout attendeesLayout = null;
	LinearLayout lockButtonLayout, attachButtonLayout, categoriesLayout, lockLayout, detailLayout;
	LinearLayout commentButton;
	LinearLayout editLayout = null, readOnlyLayout = null;
	ContactDatabase dbHelper;
	boolean isDiary = false;
	int action = -1;

			
	/**
	 * Finds and wires all views of both layouts. Fields read here (dbHelper, action) must already
	 * be set. Fields assigned here (lockLayout, groupView, detailLayout and the others) are used
	 * by later methods.
	 */
	private void initViews() {

		setupHeader();
		setupToolbar();
	
		readOnlyLayout = (LinearLayout)findViewById(R.id.event_ll_readonly);
		editLayout = (LinearLayout)findViewById(R.id.event_ll_edit);
		
		AppUtils.setMainFrameSize(this, editLayout);
		AppUtils.setMainFrameSize(this, readOnlyLayout);
		
		// On tablets the tablet dimension is used, and on phones the phone dimension. The result
		// is used as the strip height below.
		int attItemWidth = (int) (AppUtils.isTabletScreen(this) ? getResources()
				.getDimensionPixelSize(R.dimen.attach_item_width_tab) : getResources()
				.getDimensionPixelSize(R.dimen.attach_item_width));

		// Set Attachement Layout
		LinearLayout.LayoutParams attPrams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, attItemWidth);

		attachList = (HorizontalListView) findViewById(R.id.att_hlv);
		// The second LayoutParams argument is the height, so the horizontal attachment strip is
		// one item width tall. That is the tablet dimension on tablets and the phone dimension
		// otherwise.
		attachList.setLayoutParams(attPrams);
		// The adapter is built over attManager.attachedFiles, so the strip shows what that list
		// holds when the adapter refreshes.
		listAdapter = new AttachmentAdapter(this, attManager.attachedFiles);
		attachList.setListAdapter(listAdapter);
        
		
		attachList.setOnItemClickListener(new ListItemClickListener(this) );
		
		attachList.setOnItemLongClickListener(new ListItemLongClickListener(this));
		// ========================End Attachment Implementation
		
		colorBarLayout = (LinearLayout) findViewById(R.id.ll_color_bar);
		
		reminderIcon = (ImageView) findViewById(R.id.img_calendar_list);
		calendarListView = (TextView) findViewById(R.id.tv_calendar_list);
		
		reminderIcon.setImageResource(R.drawable.calendar32);
		calendarListView.setText(R.string.vco_event);
		calendarListView.setBackgroundResource(R.drawable.buttonimg);
		calendarListView.setOnClickListener(new CalendarListClickListener(this));
		
		// Add Attendees code below
		TableRow attendeesButtonRow = (TableRow)findViewById(R.id.eventtitle_row);
		attendeesLayout = (LinearLayout) findViewById(R.id.ll_attendees);
		
		LinearLayout userBtn = (LinearLayout) findViewById(R.id.ll_add_user);
		userBtn.setBackgroundResource(R.drawable.buttonimg);
		userBtn.setOnClickListener(new AddUserClickListener(this));

		LinearLayout attendeesBtn = (LinearLayout) findViewById(R.id.ll_add_attendee);
		attendeesBtn.setBackgroundResource(R.drawable.buttonimg);
		attendeesBtn.setOnClickListener(new AddAttendeeClickListener(this));
		
		LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.main_ll_vco_ad);
		adViewContainer.setOnClickListener(new AdViewClickListener(this));

		// Set button for choosing custom icon
		LinearLayout commentButtonForIcon = new LinearLayout(this);
		commentButtonForIcon.setBackgroundResource(R.drawable.buttonimg);
		iconPreview = new ImageView(this);
		iconPreview.setImageResource(R.drawable.select_icon);
		commentButtonForIcon.setOnClickListener(new SelectIconClickListener(this));
		commentButtonForIcon.addView(iconPreview);
		attendeesButtonRow.addView(commentButtonForIcon);
		attachButtonLayout = commentButtonForIcon;
		
		LinearLayout viewButtonForLock = new LinearLayout(this);
		// lockLayout must be assigned here before hideReadOnlyFields runs, because that method
		// hides it directly.
		lockLayout=viewButtonForLock;
		viewButtonForLock.setPadding(5, 5, 5, 5);
		viewButtonForLock.setBackgroundResource(R.drawable.buttonimg);
		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.lock_gray);
		// This listener is on the layout, so the whole padded button toggles the lock, not only
		// the icon.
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
		// The listener goes on the icon, not on the padded layout, so only taps on the image open
		// the search. The 5 px padding around it does not respond.
		searchButtonIcon.setOnClickListener(new MapClickListener(this));
		buttonForSearch.addView(searchButtonIcon);
		locationButtonRow.addView(buttonForSearch);

		LinearLayout buttonForMap = new LinearLayout(this);
		buttonForMap.setPadding(5, 5, 5, 5);
		buttonForMap.setBackgroundResource(R.drawable.buttonimg);
		ImageView mapButtonIcon = new ImageView(this);
		mapButtonIcon.setImageResource(R.drawable.map);
		// The listener is on the icon here too, so the padding of this button does not respond to
		// taps.
		mapButtonIcon.setOnClickListener(new MapSaveClickListener(this));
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
			
		TableLayout tbFolder = (TableLayout)findViewById(R.id.tb_folder_frame);
		// The folder frame is shown only when the license check passes, and it is hidden otherwise
		// whatever action is.
		if(NetworkUtils.isEntOrUsbLicensed(dbHelper))
		{	
			 tbFolder.setVisibility(View.VISIBLE);
			 Logger.log("tbFolder is visible");
		}
		 else
			 tbFolder.setVisibility(View.GONE);
			
		groupView = (TextView) findViewById(R.id.tv_folder);
		// The folder label becomes a clickable button only when licensed and action is 0. In every
		// other case it stays plain text with no listener. dbHelper and action must be set before
		// initViews for both checks to see their real values.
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
		// Tablets show up to 10 body lines, and phones show 5.
		if (AppUtils.isTabletScreen(this))
			bodyText.setMaxLines(10);
		else
			bodyText.setMaxLines(5);

		bodyFrame= (TableLayout) findViewById(R.id.event_tb_body_frame);
		bodyFrame.setBackgroundResource(R.drawable.buttonimg);
		bodyFrame.setOnClickListener(new BodyClickListener(this));
		
 		focusStealer = new TextView(this);
		focusStealer.setTextSize(16);
		focusStealer.setPadding(3, 3, 0, 3);
		// Focusable in touch mode so it can hold focus on touch screens, which a plain TextView
		// cannot by default.
		focusStealer.setFocusableInTouchMode(true);

		categoriesLayout = (LinearLayout) findViewById(R.id.event_ll_assigned_categories);
		categoriesLayout.setGravity(Gravity.RIGHT);
		categoriesLayout.setPadding(3, 4, 3, 3);
		categoriesLayout.setBackgroundResource(R.drawable.buttonimg);
		categoriesLayout.setOnClickListener(new ImportanceOpenClickListener(this));
		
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
		
		reminderTimeView = (TextView) findViewById(R.id.event_tv_remindertime);
		reminderTimeView.setBackgroundResource(R.drawable.buttonimg);
		reminderTimeView.setOnClickListener(new ReminderTimeClickListener(this));

		startDateView = (TextView) findViewById(R.id.event_tv_start_date);
		startDateView.setBackgroundResource(R.drawable.buttonimg);
		startDateView.setOnClickListener(new StartDateClickListener(this));

		endDateView = (TextView) findViewById(R.id.event_tv_end_date);
		endDateView.setBackgroundResource(R.drawable.buttonimg);
		endDateView.setOnClickListener(new EndDateClickListener(this));

		startTimeView = (TextView) findViewById(R.id.event_tv_start_time);
		startTimeView.setBackgroundResource(R.drawable.buttonimg);
		startTimeView.setOnClickListener(new PrimaryTagClickListener(this));

		endTimeView = (TextView) findViewById(R.id.event_tv_end_time);
		endTimeView.setBackgroundResource(R.drawable.buttonimg);
		endTimeView.setOnClickListener(new SecondaryTagClickListener(this));
		
		startTimeZoneText = (TextView) findViewById(R.id.tv_start_tz);
		endTimeZoneText = (TextView) findViewById(R.id.tv_end_tz);
		startTimeZoneText.setBackgroundResource(R.drawable.buttonimg);
		startTimeZoneText.setVisibility(View.VISIBLE);
		startTimeZoneText.setOnClickListener(new PrivateOnClickListener(this));
		endTimeZoneText.setBackgroundResource(R.drawable.buttonimg);
		endTimeZoneText.setVisibility(View.VISIBLE);
		endTimeZoneText.setOnClickListener(new PrivateOffClickListener(this));
		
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
		
		// Each addView appends a new header view. Running initViews more than once on the same
		// layout stacks duplicate headers, and this holds for every group header in this block.
		detailLayout=((LinearLayout) findViewById(R.id.ll_group_recurrence));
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
		
		LinearLayout today = (LinearLayout) findViewById(R.id.ll_today);
		today.setBackgroundResource(R.drawable.buttonimg);
		today.setOnClickListener(new Priority0ClickListener(this));

		LinearLayout tomorrow = (LinearLayout) findViewById(R.id.ll_today_1);
		tomorrow.setBackgroundResource(R.drawable.buttonimg);
		tomorrow.setOnClickListener(new Priority1ClickListener(this));

		LinearLayout week = (LinearLayout) findViewById(R.id.ll_today_7);
		week.setBackgroundResource(R.drawable.buttonimg);
		week.setOnClickListener(new Priority7ClickListener(this));

		LinearLayout twoWeeks = (LinearLayout) findViewById(R.id.ll_today_14);
		twoWeeks.setBackgroundResource(R.drawable.buttonimg);
		twoWeeks.setOnClickListener( new Priority14ClickListener(this));

		LinearLayout none = (LinearLayout) findViewById(R.id.ll_today_1m);
		none.setBackgroundResource(R.drawable.buttonimg);
		none.setOnClickListener(new PriorityNoneClickListener(this));

		LinearLayout todayStart = (LinearLayout) findViewById(R.id.ll_start_today);
		todayStart.setBackgroundResource(R.drawable.buttonimg);
		todayStart.setOnClickListener(new RepeatZeroClickListener(this));

		LinearLayout tomorrowStart = (LinearLayout) findViewById(R.id.ll_start_today_1);
		tomorrowStart.setBackgroundResource(R.drawable.buttonimg);
		tomorrowStart.setOnClickListener(new RepeatOneClickListener(this));

		LinearLayout weekStart = (LinearLayout) findViewById(R.id.ll_start_today_7);
		weekStart.setBackgroundResource(R.drawable.buttonimg);
		weekStart.setOnClickListener(new RepeatSevenClickListener(this));

		LinearLayout twoWeeksStart = (LinearLayout) findViewById(R.id.ll_start_today_14);
		twoWeeksStart.setBackgroundResource(R.drawable.buttonimg);
		twoWeeksStart.setOnClickListener(new RepeatFourteenClickListener(this));

		LinearLayout noneStart = (LinearLayout) findViewById(R.id.ll_start_today_1m);
		noneStart.setBackgroundResource(R.drawable.buttonimg);
		noneStart.setOnClickListener(new RepeatNoneClickListener(this));
		
	}
	
	
	private void hideReadOnlyFields()
	{
		// Only diary mode changes anything. When isDiary is false no view is touched, and nothing
		// here makes hidden views visible again. initViews must have run first, because lockLayout
		// is dereferenced.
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

		final ArrayList<String> locationsList=new ArrayList<String>();
		
		dbHelper.loadLocations(locationsList);

		// With no saved locations a message dialog is shown instead of an empty picker, and no
		// picker opens.
		if (locationsList.size() == 0) {
			AppUtils.showMessageDialog(this,getString(R.string.title_location),getString(R.string.no_items));
			return;
		}
		
		// toArray fills this exact-size array in list order.
		String[] locations=new String[locationsList.size()];
		
		locationsList.toArray(locations);
		
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(R.string.title_location);
		// The same locations array goes to the listener, so a clicked position maps back to its
		// text.
		builder3.setItems(locations, new LabelChoiceClickListener( this, locations));
		builder3.setNegativeButton(R.string.cancel,new NoOpDialogClickListener3(this));
		AlertDialog alert11 = builder3.create();
		alert11.show();
	}
	
	
	// Dialog to get the Folder list
	final void showFolderPicker() {
		
		// groupList is a field shared with the rest of the activity, not a local list, so what is
		// loaded and inserted here stays after the dialog closes.
		dbHelper.loadFolders(groupList, "events");
		Collections.sort(groupList, new FolderSorter(
				dbHelper));
		FolderItem primaryGroup = new FolderItem("", "");
		primaryGroup.tableName = "events";
		primaryGroup.id = -1;
		primaryGroup.name = getString(R.string.title_primary_group);
		primaryGroup.parentId = 0;
		// The primary entry is added after sorting so it always sits at index 0, ahead of the
		// sorted folders. It is built here with id -1 and parentId 0 rather than loaded from the
		// database.
		groupList.add(0, primaryGroup);
		String[] array = new String[groupList.size()];
		// The display array follows groupList order one to one, so dialog position i refers to
		// groupList.get(i).
		for (int i = 0; i < groupList.size(); ++i)
			array[i] = groupList.get(i)
					.getDisplayName(dbHelper,
							true);
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(R.string.title_select_folder);
		builder3.setItems(array, new GroupChoiceClickListener(this));
		builder3.setNegativeButton(R.string.cancel,
				new NoOpDialogClickListener4(this));
		AlertDialog alert11 = builder3.create();
		alert11.show();
	}
	
	
	final void openCategoryEditor() {
  
		LinkHelper.showLinkMenu(this, rowId2, 0, category);
    }
	
	private String boolText() {
		try {

			// Gives the reminder flag as the capitalized text "True" or "False".
			if (hasReminder)
				return "True";
			else
				return "False";
		} catch (Exception e) {
			return "False";
		}

	}
	
	

	private void launchStartTimePicker() {		
		// The start time tag is read as a String. If the tag holds another type the cast throws,
		// and the catch opens the same dialog with no preset time.
		try {
			Intent intent = new Intent(this, TimeDialog.class);
			TextView startTimeTagView = startTimeView;
			intent.putExtra("TIME", (String)startTimeTagView.getTag());
			// Request codes 203 for start and 204 for end must stay distinct, because the code is
			// what tells the two returned results apart.
			startActivityForResult(intent, 203);

		} catch (Exception e) {
			Intent intent = new Intent(this, TimeDialog.class);
			startActivityForResult(intent, 203);

		}
	}

	
	private void launchEndTimePicker() {
		// This mirrors the start picker, using the end time tag and request code 204.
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

    
}
