package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VCEventpad extends VCOBaseActivity {

	/** Detail rows shown when the whole series is edited */
	LinearLayout detailLayout;
	/** Last toolbar button */
	LinearLayout calendarLayout;
	LinearLayout commentButton;
	/** Container of the comment list */
	LinearLayout colorBarLayout;
	HorizontalListView attachList;
	ImageView calendarButton;
	ImageView inviteIcon;
	ImageView contactsIcon;

	// Toolbar
	LinearLayout notesLayout;
	TextView headerText;

	TaskDatabase dbHelper;
	private EditText titleEdit;
	TextView showAsView;

	/** Current activity */
	private int currentActivity;

	LinearLayout attendeeContainer;
	ImageView lockIcon;
	private TableLayout detailsTable;
	LinearLayout attendeeLayout;

	/** Hour of the start time in the time selector */
	private int startHour;

	/** Minute of the start time in time selector  */
	private int startMinute;

	private ScrollView detailsScroll;
	TextView bodyText;
	private TextView recurrenceText;
	TextView startTimeZoneText;
	TextView endTimeZoneText;
	TextView startDateView;
	private TextView startTimeView;
	TextView groupView;
	TextView reminderTimeView;
	TextView endDateView;
	private TextView endTimeView;
	private TextView focusStealer;
	private TextView importanceText;
	TextView calendarListView;

	/** Item icon */
	ImageView iconView;
	LinearLayout bodyLayout;
	LinearLayout headerLayout;

	boolean isCopy = false;

	boolean isMove = false;

	/** The default value to go back from link search */
	int defaultSetting = 2;

	boolean isReadOnly = false;

	/** Text set when a new event is created */
	String pendingText = null;

	/** Event shared by any local application to create a new event */
	ShareItem sharedEvent = null;

	boolean attachmentsChanged = false;

	/** Whether a new event starts as an all day event */
	boolean createAllDay = false;

	ItemAttachments attachmentHandler = new ItemAttachments(this);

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

	String copiedText = "";

	/** Id of the series the opened event belongs to */
	String seriesId = "";

	/** Labels of the reminder choices */
	CharSequence[] reminderItems = null;
	boolean isEditOccurrence = true;

	int[] reminderMinutes = null;

	/** Note data */
	EventData eventData = new EventData();
	long eventId = -1;
	String sensitivity = null;

	boolean isModified = false;

	boolean isAttendeesModified = false;

	/** Whether an event has been discarded */
	private boolean hasDiscarded = false;

	boolean hasLocalEdits = false;
	boolean isEventModified = false;

	/** Whether the note is in create mode */
	boolean isCreateMode = false;

	private boolean hasReminder = false;

	/** Category name */
	private String category = "";

	/** Tagged values used to prefill a new event */
	private String createValues = "";

	/** Whether the note is diary */
	boolean isDiary = false;

	/** Whether the event is preview only */
	boolean isPreview = false;

	/** Id of the existing event to attach to */
	long existingId = -1;

	/**
	 * Show date picker dialog to select the start date.
	 */
	private void showStartDatePicker() {
		Intent i = new Intent(this, CalendarDialog.class);
		String strAsOf = (String) startDateView.getTag();
		// The current date is passed only when the tag is set, so the picker starts empty
		// otherwise.
		if (!AppUtils.isBlank(strAsOf))
			i.putExtra("DATE", strAsOf);
			
		// Request code 201 is the start date, matching dialog id 201 in pickStartDate.
		startActivityForResult(i, 201);
	}
	
	/**
	 * Show date picker dialog to select the end date.
	 */
	private void showEndDatePicker() {
		Intent i = new Intent(this, CalendarDialog.class);
		String strAsOf = (String) endDateView.getTag();
		if (!AppUtils.isBlank(strAsOf))
			i.putExtra("DATE", strAsOf);
			
		// Request code 200 is the end date, matching dialog id 200 in pickEndDate.
		startActivityForResult(i, 200);
	}
	
	/**
	 * Allow user to pick a end date.
	 */
	final void pickEndDate() {
		// The setting chooses between the calendar activity and the built-in dialog.
		if (AppUtils.useCalendarDialog(dbHelper)) showEndDatePicker(); else showDialog(200);
	}

	/**
	 * Allow user to pick a start date.
	 */
	final void pickStartDate() {
		if (AppUtils.useCalendarDialog(dbHelper)) showStartDatePicker(); else showDialog(201);
	}
	
	/**
	 * Allow user to select the a start time.
	 */
	final void pickStartTime() {
		if (AppUtils.useCalendarDialog(dbHelper)) launchStartTimePicker(); else showDialog(203);
	}
	
	/**
	 * Allow user to pick a end time from time selector.
	 */
	final void pickEndTime() {
		if (AppUtils.useCalendarDialog(dbHelper)) launchEndTimePicker(); else showDialog(204);
	}

	/**
	 * Displays reminder dialog for user to set proper reminder time for an item.
	 */
	final void showReminderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_Reminder);

		int curIndex = -1;
		try {
			if (hasReminder) {	
				int curValue = Integer.parseInt((String) reminderTimeView.getTag());
				// The search starts at index 1, so choice 0 is never preselected. If no value
				// matches, -1 leaves nothing checked.
				for (int i = 1; i < reminderMinutes.length; i++) {
					if (curValue == reminderMinutes[i]) {
						curIndex = i;
						break;
					}
				}
			}
		} catch (Exception ex) {
		}

		builder.setSingleChoiceItems(reminderItems, curIndex,
				new RepeatOptionClickListener(this));
		builder.setNegativeButton("Cancel", new NoOpDialogClickListener5(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Open recurring event.
	 */
	private void openRecurringEvent() {
		//If in preview mode, show the recurring or series by the recurrence type.
		if (isPreview) {
			// In preview the recurrence type decides the layout without asking. An occurrence
			// shows attendees, and the series shows the detail rows.
			if (eventData.isOccurrence())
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
		if (AppUtils.isEmpty(seriesId)) {
			openForEdit(false);
			return;
		}
		//If recurring series edit, then just ask for occurrence or series.
		String strOption0 = this.getString(R.string.open_recurring_occur);
		String strOption1 = this.getString(R.string.open_recurring_series);
		CharSequence[] items = { strOption0, strOption1 };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		String subject = eventData.subject;
		try {
			// Long subjects are cut to 30 characters plus "...". A null subject throws and the
			// title falls back to "This".
			if (subject.length() > 30) subject = subject.substring(0, 30) + "...";
		} catch (Exception ex) {subject = "This";}
		builder.setTitle(String.format(this.getString(R.string.open_recurring_desc), subject));
		// The single occurrence is preselected.
		builder.setSingleChoiceItems(items, 0, new ConfirmDialogClickListener2(this));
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
		if (eventData.isRecurring())
			openRecurringEvent();
		else
			enableEdit(true);
	}
	
	/**
	 * Build the toobar buttons on event page.
	 */
	private void setupToolbar() {
		try {			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

			notesLayout = (LinearLayout) findViewById(R.id.ll_toolbar);

			if (isDiary)
			{	//No toolbar for a diary
				notesLayout.setVisibility(View.GONE);	
				return;
			}
			
			// The toolbar is hidden when attached to an existing item, but its buttons are still
			// built so the fields are set.
			if (existingId > 0) notesLayout.setVisibility(View.GONE);
			
			notesLayout.setOrientation(LinearLayout.HORIZONTAL);
			notesLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			notesLayout.setBackgroundResource(R.drawable.button_tran);
			LinearLayout lastButton;
						
			//Comment button
			commentButton = AppUtils.createToolbarButton(this, R.drawable.comment32);
			commentButton.setOnClickListener(new RefreshClickListener2(this));
			commentButton.setVisibility(View.GONE);
			notesLayout.addView(commentButton, params);
			
			//New note button
			lastButton = AppUtils.createToolbarButton(this, R.drawable.new_note32);
			lastButton.setOnClickListener(new SaveClickListener2(this));
			notesLayout.addView(lastButton, params);
				
			//Load Invite icon
			lastButton = AppUtils.createToolbarButton(this, -1);
			inviteIcon = (ImageView) lastButton.findViewWithTag("img");
			lastButton.setOnClickListener(new ActionClickListener2(this));
			notesLayout.addView(lastButton, params);
			
			//SMS button, if available
			if (WidgetHelper.isAvailable((Context) this)) {
				lastButton = AppUtils.createToolbarButton(this, R.drawable.sms40);
				contactsIcon = (ImageView) lastButton.findViewWithTag("img");
				lastButton.setOnClickListener(new ToggleClickListener2(this));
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
		// Comments need both the container and a global id.
		if (colorBarLayout == null || AppUtils.isEmpty(eventData.globalId)) return;
		
		//If it's opening from an item, don't display chat
		if (existingId > 0) return;
		
		int count = MessageHelper.getCommentLayout(this, dbHelper, eventData.globalId,
								16,
								colorBarLayout, 5,
								eventData.groupId, 2, eventId);
		Logger.log("GetComment Count:" + count);
		// A count of zero or less hides the comment list.
		colorBarLayout.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds the attendee list as tagged text, or returns null when the attendees are unchanged.
	 */
	private String buildAttendeeXml() {
		try {
			// Null means the attendees are unchanged. An empty string means they were edited and
			// no tagged row is left.
			if (!isAttendeesModified) return null;
			if (attendeeLayout == null) return null;
			
			int recipientCount = 0;
			String attendeeXml = "";
			for (int i = 0; i < attendeeLayout.getChildCount(); i++) {
				// Every child must be a LinearLayout. Any other view type throws, and the catch
				// returns null, the same as unchanged.
				LinearLayout layoutRow = (LinearLayout) attendeeLayout.getChildAt(i);
				String strText = (String) layoutRow.getTag();
				if (AppUtils.isEmpty(strText)) continue;
				// Rows with an empty tag are skipped without using up an index, so entries run
				// RecipientEntry_0, RecipientEntry_1 with no gaps.
				attendeeXml += AppUtils.xmlElement("RecipientEntry_" + recipientCount, strText);
				recipientCount++;
			}
			
			if (recipientCount > 0) {
				// The count is known only after the loop, so it is put in front. Two tagged rows
				// give RecipientCount 2, then entries 0 and 1.
				attendeeXml = AppUtils.xmlElement("RecipientCount", Integer.toString(recipientCount)) + attendeeXml;
			}
			else attendeeXml = "";
			
			return attendeeXml;
		} catch (Exception ex) {
			Logger.log("getAttendeexXML Error:" + ex.getMessage());
			return null;			
		}
	}

	private void openLinkSearch(int curSetting) {
		// Remembered so the value is available when the search returns with request code 30.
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
	private void setStartTime(int hourOfDay, int minute) {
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
			// Duration in whole minutes, kept when the start moves. For example, 09:00 to 10:30
			// gives 90, so a new start of 14:00 gives an end of 15:30.
			int minutePeriod = (int) ((dtEnd.getTimeInMillis() - dtStart.getTimeInMillis()) / 60000);

			startTimeView.setText(posfmt.format(dt)); 
			// The tag holds the time as "HHmm", for example 14:05 becomes "1405". Only the time
			// part of dt is used, so today's date in it does not matter.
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
			// The end date is rewritten as well, because keeping the duration can cross midnight.
			// A new start of 23:30 with 90 minutes ends at 01:00 on the next day.
			endDateView.setText(datefmt.format(dtNewEnd.getTime()));
			endDateView.setTag(isoDatefmt.format(dtNewEnd.getTime()));
			
			
			// Focus is moved onto the start time view for a moment, then the view is made
			// unfocusable in touch mode again.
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
	private void confirmDeleteAttachment(int position, AttachedFile file) {
		// One listener serves both buttons and gets the file and position to delete.
		DeleteAttachmentClickListener listener = new DeleteAttachmentClickListener(this, file, position);
		new AlertDialog.Builder(this).setMessage(R.string.menu_delete)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/**
	 * Shows the menu to add an attachment.
	 */
	private void showAttachMenu(View view) {
		QuickActionMenu menu = new QuickActionMenu(this, 1, true);
		menu.setMenuType(1);
		menu.setOnActionItemClickListener(new AttachMenuItemClickListener(this, menu));
		menu.setOnDismissListener(new AttachMenuDismissListener(this));
		menu.show(view);
		menu.setAnimStyle(4);
	}

	/**
	 * Shows the menu of an attached file.
	 */
	private void showFileItemMenu(View view, AttachedFile file, int position) {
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
			//Only a file other than the first one of a saved event can become the default
			if (attachmentHandler.files.size() > 1 && position > 0 && eventId >= 0) {
				ActionItem defaultItem = new ActionItem(2, getString(R.string.set_as_default),
						getResources().getDrawable(R.drawable.check24));
				defaultItem.setSticky(false);
				menu.addActionItem(defaultItem);
			}
			menu.setOnActionItemClickListener(new FileItemMenuClickListener(this, file, position));
			menu.show(view);
			menu.setAnimStyle(4);
		} catch (Exception ex) {
			Logger.log("showFileItemMenu Error:" + ex.getMessage());
		}
	}

	/**
	 * Shows a one item menu with the given text.
	 */
	private void showTextMenu(View view, String text) {
		QuickActionMenu menu = new QuickActionMenu(this, 1, true);
		menu.addActionItem(1, text);
		menu.setOnActionItemClickListener(new TextMenuItemClickListener(this, menu));
		menu.show(view);
		menu.setAnimStyle(4);
	}

	/**
	 * Shows the unsaved draft and lets the user apply or discard it.
	 */
	private void showUnsavedNoteDialog(ImageView view) {
		try {
			// The draft is looked up by type 2, event id and series id. Any failure means no
			// dialog is shown.
			String draft = NoteDrafts.getUnsavedText(this, 2, eventId, seriesId);
			DraftDialogClickListener listener = new DraftDialogClickListener(this, draft, view);
			((TextView) new AlertDialog.Builder(this).setTitle(R.string.unsaved_note)
					.setMessage(draft).setNeutralButton(R.string.discard_draft, listener)
					.setPositiveButton(R.string.apply, listener)
					.setNegativeButton(R.string.cancel, listener).show()
					.findViewById(android.R.id.message)).setTextAppearance(this, android.R.style.TextAppearance_Small);
		} catch (Exception ex) {
		}
	}

	private void setupTextViewMenu(TextView textView) {
		textView.setBackgroundResource(R.drawable.custom_bar_text_bg);
		registerForContextMenu(textView);
	}
	
	/**
	 * Handle menu item.
	 * 
	 * @param item the menu item to handle.
	 */
	private void handleMenuItem(Integer item) {
		// Read-only fields are hidden for every item before the switch.
		hideReadOnlyFields();
		
		// Item 0 creates an event, 1 and 2 show one, and 3 closes the page with a result.
		switch (item) {
		case 0:
			enableEdit(true);
			notesLayout.setVisibility(View.GONE);
			isCreateMode = true;
			setStatusText(this.getString(R.string.menu_create_event));
			
			category = AppUtils.getTagValue(createValues, "cate_names");
			// A shared event's category replaces the one from createValues.
			if (sharedEvent != null) category = sharedEvent.category;
			
			if (NetworkUtils.isEntOrUsbLicensed(dbHelper)) {
				try { 
		    		String lastUsedId = AppUtils.getTagValue(createValues, "groupid");
		    		String groupName = dbHelper.getGroupName(lastUsedId, "events");
		    		// If the last used group has no name and is not "-1", the default group
		    		// setting is tried next. Otherwise the primary group with tag -1 is used.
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
			
			String timeZone = NetworkUtils.getEventTimeZone(dbHelper);
			Logger.log("Create timeZone:" + timeZone);
			// The time zone falls back from the event setting to the cached calendar zone, then to
			// the device default.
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
			
			updateCategories(category, "");
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
													
			//Set repeat information
			setRepeatChecked(false);

			//Default to normal importance 
			String importance = "olImportanceNormal";
			if (sharedEvent != null && !AppUtils.isEmpty(sharedEvent.importance))
				importance = sharedEvent.importance; 
			importanceText.setTag(importance);
			setImportance(importance);
			
			//Set start/end date/time
			updateDateTimeViews();
		
			//Set the default reminder
			updateReminderView("True", Integer.toString(AppUtils.defaultReminderMinutes), "False");
			
			focusStealer.requestFocusFromTouch();
			bodyText.setText(R.string.opt_none);
			recurrenceText.setText(R.string.opt_none);
			
			// Flags are cleared after the defaults are filled in, so defaults alone do not count
			// as an edit. They become true again below only when text was passed in.
			isEventModified = isModified = false; 
			if (!AppUtils.isEmpty(pendingText)) {
				if (null == sharedEvent) {
					titleEdit.setText(AppUtils.firstLineTruncated(pendingText));
			       	// The title always takes the first line. The whole text goes to the body only
			       	// when it exceeds 100 characters or spans several lines; a single 40-character
			       	// line fills the title only.
			       	if (pendingText.length() > 100 || AppUtils.countLines(pendingText) > 1) {
			       		bodyText.setText(pendingText); //Set the whole text to the body
			       		eventData.body = pendingText;
			       	} 

				} else {
					titleEdit.setText(sharedEvent.title);
					bodyText.setText(sharedEvent.body);
					eventData.body = sharedEvent.body;
					eventData.icon = sharedEvent.icon;
					updateIconView();
					
					sensitivity = sharedEvent.sensitivity;
					if (isPrivate())
					{	lockIcon.setImageResource(R.drawable.lock);						
					}
					else
					{	lockIcon.setImageResource(R.drawable.lock_gray);						
					}
				}
				isEventModified = isModified = true;
			}
			if (createAllDay) {
				setAllDayEvent(true);
			}
			currentActivity = item;

			// Diary values are applied last, so they override any shared sensitivity and the
			// repeat setting chosen above.
			if (isDiary)
			{
				setRepeatChecked(true);
				showAsView.setText(R.string.value_show_as_free);
				showAsView.setTag("olFree");
				eventData.busyStatus = "olFree";
				
				lockIcon.setImageResource(R.drawable.lock);							
				sensitivity = "olPrivate";
			}
			
			//Set focus on title
			titleEdit.requestFocus();
			break;
		case 1:
			// A copied or moved event gets the paste title.
			setStatusText(isCopy || isMove ? 
					this.getString(R.string.paste) + " " + this.getString(R.string.event) : this.getString(R.string.event)
					);
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
			currentActivity = 1;
			break;
		case 2:
			setStatusText(this.getString(R.string.event));			
			detailsScroll.fullScroll(ScrollView.FOCUS_UP);
			currentActivity = 2;
			break;
		case 3:
			try {
				// The outgoing attachment is queued before finishing. A failure here is ignored
				// and does not stop the close.
				if (this.attachmentsChanged) AttachmentSyncer.addOutgoingAttachment(this, dbHelper, eventData.storeId, eventData.entryId, 0, eventData.isRecurring());			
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
				// A saved event (id 0 or more) returns 10, and a new one returns RESULT_OK.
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
	private void openAttendeeEditor(String itemText, int defaultSetting) {
		
		Intent i = new Intent(this, EditAttendee.class);
		i.putExtra("name", itemText);
		i.putExtra("type", defaultSetting);		
		startActivityForResult(i, 8);
	}

		
}
