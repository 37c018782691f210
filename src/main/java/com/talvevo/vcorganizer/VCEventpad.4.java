package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Screen for creating and editing a calendar event: attendees, reminder, dates and times, saving.
public class VCEventpad extends VCOBaseActivity {
	TextView headerText;
	HeaderBar headerBar;
	MessageEntity eventData;
	TaskDatabase dbHelper;
	private EditText titleEdit;
	EditText locationEdit;
	long newEventRowId;

	LinearLayout attendeeContainer;
	LinearLayout categoriesLayout;
	ImageView lockIcon;
	ImageView iconPreview;

	TableLayout detailsTable;
	LinearLayout attendeeLayout;

	private int startHour, startMinute;

	TextView startTimeZoneText;
	TextView endTimeZoneText;

	TextView startDateView;
	private TextView startTimeView;
	TextView groupView;
	TextView reminderTimeView;

	TextView endDateView;
	private TextView endTimeView;

	private TextView importanceText;
	private CheckBox allDayCheck;
	TextView calendarListView;
	ImageView reminderIcon;
	LinearLayout contentLayout;
	ProgressDialog progressDialog;

	boolean isCopy = false;
	int defaultSetting = 2;
	boolean isReadOnly = false;
	boolean isSaving = false;
	boolean attachmentsChanged = false;
	boolean hasImMessage = false;
	long eventId = -1;
	int folderIndex = -1;
	boolean hasAttachment = false;
	ItemAttachments attachmentHandler = new ItemAttachments(this);
	boolean hasAttachments = false;
	String draftKey = "";

	CharSequence[] recipientItems = null;
	String attendeesXml = "";

	boolean isEditOccurrence = true;
	EventData eventData2 = new EventData();

	String eventUid = "";
	long rowId2 = -1;
	String sensitivity = null;
	boolean isModified = false;
	boolean isEventModified = false;
	boolean isCreateMode = false;
	private boolean hasReminder = false;
	LinearLayout attendeesLayout = null;

	private String categories = "";
	boolean isEditable = true;

	String date = "";
	String startTime = "";
	String endTime = "";
	long existingId = -1;
	int[] reminderMinutes = null;

	final Handler uiUpdateHandler = new EventpadHandler(this);

	private void addAttendeeRow(
		final String name,
		final int type,
		String extraValues) {

		// Empty names add no row.
		if (AppUtils.isNullOrEmpty(name)) {
			return;
		}

		LinearLayout newLayout = null;
		LinearLayout iconLayout;
		ImageView icon = null;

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
			// Types 0 to 3 get an icon; any other type shows the name alone.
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

			// Without explicit values, the row's tag is built as XML fields from the recipient
			// type and name.
			if (extraValues == null) {
				extraValues = AppUtils.wrapXMLField("RecipientType", Integer.toString(type)) +
					AppUtils.wrapXMLField("RecipientName", name);
			}

			// The row's tag carries the attendee's XML. The click areas below are tagged with the
			// row so their listeners can reach it.
			newLayout.setTag(extraValues);

			iconLayout.setBackgroundResource(R.drawable.buttonimg);
			iconLayout.setGravity(Gravity.CENTER_VERTICAL);

			final TextView nameText = new TextView(this);
			nameText.setText(name);
			nameText.setTag("name");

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

	private void updateReminderView(String enabled, String minutes, String action) {
		try {
			// A null enabled flag or a minutes value of "-1" counts as off. A non-null flag with
			// null minutes throws here and lands in the catch, which turns the reminder off the
			// same way.
			boolean enabledVal = AppUtils.parseBoolean(
				enabled == null || minutes.compareTo("-1") == 0
					? "False"
					: enabled);

			// A true action shows a reminder even when the stored flag is off, and empty minutes
			// then become zero.
			if (enabledVal || AppUtils.parseBoolean(action)) {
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
				// While no reminder is set the tag holds "5", the same fallback used when form
				// values are collected.
				reminderTimeView.setTag("5");
				eventData2.reminderEnabled = "False";
			}
		}
		catch (Exception ex) {
			hasReminder = false;
			reminderTimeView.setText(R.string.task_set_reminder);
			reminderTimeView.setTag("5");
			eventData2.reminderEnabled = "False";
		}
	}

	private void addToAttachmentList(String strFile, boolean requestReply) {
		try {
			Logger.log("strFile:" + strFile);
			// This is set before addFile, so it stays true even if adding fails.
			attachmentsChanged = true;

			if (attachmentHandler.addFile(strFile, requestReply)) {
				// For an existing event that is not editable, adding a file starts an import
				// behind a progress dialog instead of marking the event modified.
				if (!isEditable && rowId2 >= 0) {
					showImportProgress();
				}
				else {
					isModified = true;
					isEventModified = true;
					refreshAttachList(true);
					showContextMenu();
				}
			}
		}
		catch (Exception ex) {
			Logger.log("AddToAttList Error:" + ex.getMessage());
		}
	}

	private void updateStartDate(Calendar cal) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.longDateFormat);
			SimpleDateFormat shortFormatter = new SimpleDateFormat("yyyyMMdd");
			// The old start key must be read before the tag is overwritten below, because the end
			// date is shifted by the distance between the old and the new start.
			String currentDate = startDateView.getTag().toString();

			startDateView.setText(formatter.format(cal.getTime()));
			startDateView.setTag(shortFormatter.format(cal.getTime()));

			String currentTime = (String) startTimeView.getTag();

			Logger.log("tvStartDate.getTag().toString():" + startDateView.getTag().toString());

			Calendar originalStartCal = AppUtils.parseDate2(currentDate);
			Calendar originalEndCal = AppUtils.parseDate2(endDateView.getTag().toString());
			// The end date moves by the same span as the start, so the event keeps its length when
			// the start date changes.
			Calendar endCal = AppUtils.shiftDate(
				AppUtils.parseDate2(startDateView.getTag().toString()),
				originalStartCal, 
				originalEndCal);

			// For an all-day event the end tag keeps the day after the event; only the shown text
			// is moved back one day.
			endDateView.setTag(AppUtils.formatDateKey(endCal));

			if (allDayCheck.isChecked()) {
				endCal.add(Calendar.DATE, -1);
			}

			endDateView.setText(formatter.format(endCal.getTime()));
			startDateView.setFocusableInTouchMode(true);
			// This moves focus to the view without leaving it focusable in touch mode.
			startDateView.requestFocusFromTouch();
			startDateView.setFocusableInTouchMode(false);

			// A timed event with no start time yet prompts for one right after the date is picked.
			if (!allDayCheck.isChecked() && (currentTime == null || currentTime == "")) {
				this.chooseSecondaryOption();
			}

			isModified = true;
			isEventModified = true;
		}
		catch (Exception e) {
			Logger.log("UpdateStartDate Error:" + e.getMessage());
		}
	}

	/**
	 * attendeesLayout must already be set, because the inner list is attached to it on first use.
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

	private void startNewEvent() {
		isCreateMode = true;
		handleMenuItem(0);
	}

	private void confirmOverwrite() {
		DialogInterface.OnClickListener dialogClickListener = 
			new ConfirmResetListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.overwrite_item)).setPositiveButton(R.string.yes, dialogClickListener)
			.setNegativeButton(R.string.no, dialogClickListener).show();
	}

	final void saveEvent() {
		long tmpRowID = -1;

		try {
			// Only an event opened from a message is checked. If its GUID already exists, the user
			// is asked before overwriting, and a failed lookup falls through to a normal save.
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

	private void showImportProgress() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.importing_file);
			progressDialog.setMessage(this.getString(R.string.please_wait));
			progressDialog.show();

			Thread syncThread = new SyncThread(this, uiUpdateHandler);
			syncThread.start();
		}
		catch (Exception ex) {
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	final void showWaitProgress() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this.getString(R.string.please_wait));
			progressDialog.show();

			Thread saveThread = new EventSaveThread(this, uiUpdateHandler);
			saveThread.start();
		}
		catch (Exception ex) {
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	private void collectFormValues() {
		try {
			eventData2.title = titleEdit.getText().toString();
			eventData2.location = locationEdit.getText().toString();
			eventData2.group = AppUtils.getLongFromTag(groupView);

			eventData2.setPrivate(allDayCheck.isChecked()
				? "True"
				: "False");

			String startDate = (String) startDateView.getTag();
			String startTime = (String) startTimeView.getTag();

			// The date key and time are joined into a 12-character yyyyMMddHHmm string. If either
			// is missing, the whole value is stored empty.
			if (startDate != null && startTime != null 
				&& startDate.compareTo("") != 0 
				&& startTime.compareTo("") != 0) {
				startDate = startDate + startTime;
			}
			else {
				startDate = "";
			}

			eventData2.startDateTime = startDate;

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

			if (startTimeZoneText.getTag() != null) {
				// The stored zone key is cleared only when the zone text differs, so an unchanged
				// zone keeps its key.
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

			String mins = (String) reminderTimeView.getTag();
			if (mins == null) {
				mins = "5";
			}

			eventData2.reminderMinutes = mins;
			eventData2.attachmentFlag = AppUtils.parseBoolean(boolText())
				? "True"
				: "False";

			eventData2.categories = categories;
			eventData2.sensitivity = sensitivity;

			String recipients = buildAttendeeXml();
			// A null result leaves the attendee XML already held in eventData2 in place.
			if (recipients != null) {
				eventData2.attendeesXml = recipients;
				Logger.log("recipients are updated");
			}
		}
		catch (Exception ex) {
			Logger.log("SaveToEE Error:" + ex.getMessage());
		}
	}

	final boolean validateAndSave() {
		// Further save requests are ignored while a save thread runs, and returning true makes
		// callers treat them as handled. The flag is set only after the thread has started.
		if (isSaving) {
			Logger.log("saveTaskToDB ignore save action");
			return true;
		}

		// Either a title or a location is enough to save.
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
			// Start and end are compared as plain strings. That orders them correctly only because
			// both sides are fixed-width yyyyMMdd date keys followed by HHmm times. Any exception
			// here is reported as the same end-before-start error.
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

		// Form values are copied first because the recurrence check reads the start and end from
		// eventData2.
		collectFormValues();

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

		isSaving = true;

		return true;
	}

	final void createOrUpdateEvent() {
		// Recurrence is cleared on every save, before either branch writes the event.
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
				// The sender's right to update is checked before the existing row is deleted, so a
				// refused update leaves the stored event untouched.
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

				// The existing row is replaced by deleting it and saving the message XML anew.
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

				// The share read/write flag is written back only when the stored row has share
				// mode 2 and the flag actually differs.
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

			ImportSyncHelper.syncFiles(dbHelper, 2, itemData.dueTime, eventData, true);
		}
		else {
			// Events without a local row id are written to the app database. Others go through the
			// calendar helper, and the calendar cache is then invalidated.
			if (eventData2.rowId < 0) {
				ItemDetails itemData = new ItemDetails();
				itemData.recurrence = attachmentHandler;
				eventData2.syncState = null;

				if (isCreateMode || isCopy) {
					Logger.log("createEvent");

					// eventId and folderIndex are passed on only when eventId has been set.
					if (eventId >= 0) {
						itemData.reminderTime = eventId;
						itemData.repeatType = folderIndex;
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

					if (AppSettings.isAlwaysAvailable(this)) {
						DraftStore.deleteDraft(this,
							2,
							-1);
					}
				}
				else {
					Logger.log("updateEvent isEventModified:" + isEventModified);
					itemData.archived = true;

					// The row is rewritten only when something changed, but a linked message still
					// gets an update sent either way.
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

					if (hasImMessage) {
						SyncMessageSender.sendItemUpdate(dbHelper,
							AppUtils.getItemTypeCode("events"),
							rowId2,
							this,
							2);
					}
				}
			}
			else {
				CalendarEventHelper.updateCalendarEvent(this,
					eventData2,
					AppUtils.isSundayFirst(dbHelper));

				CalendarCache.markAllInvalid();
			}
		}
		
		if (attachmentHandler != null) {
			attachmentHandler.skipUpdateCheck = true;
		}
	}

	final void sendRefreshMessage() {
		Message message = uiUpdateHandler.obtainMessage();
		Bundle data = new Bundle();

		data.putInt("action", 12);
		message.setData(data);

		uiUpdateHandler.sendMessage(message);
	}

	private void updateDateTimeViews() {
		// Without a date, every date and time view is reset to placeholders with empty tags, which
		// validation then reports as missing.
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
			// A missing start time defaults to the current time, and the end time is derived from
			// it. Both use the same date.
			if (AppUtils.isNullOrEmpty(startTime)) {
				startTime = currentTimeHHmm();
			}

			if (AppUtils.isNullOrEmpty(endTime)) {
				endTime = getDefaultTime(startTime);
			}

			String strStart = date + startTime;
			String strEnd = date + endTime;

			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

				Date dateVal = formatter.parse(strStart);

				SimpleDateFormat dateFmt = new SimpleDateFormat(AppUtils.longDateFormat);
				startDateView.setText(dateFmt.format(dateVal));

				SimpleDateFormat timeFmt = new SimpleDateFormat(AppUtils.timeFormat);
				startTimeView.setText(timeFmt.format(dateVal));

				// The tags hold the storage form: the first 8 characters are the date key and the
				// next 4 the HHmm time.
				startDateView.setTag(strStart.substring(0, 8));
				startTimeView.setTag(strStart.substring(8, 12));
			}
			catch (Exception e) {
				// Start and end are parsed separately, so a bad end value resets only the end
				// views.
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

	private void openItemChooser() {
		AppUtils.startPasswordLogin(this, dbHelper);
	}

	final void openIconSelector() {
		Intent intent = new Intent(this, IconSelect.class);

		// Request code 215 identifies the icon selector's result when it comes back.
		startActivityForResult(intent, 215);
	}

	private void updateIconView() {
		try {
			// An empty path shows the select placeholder. A path that is a valid icon index uses a
			// built-in resource, and anything else is loaded as an image path.
			if (AppUtils.isNullOrEmpty(eventData2.iconPath)) {
				iconPreview.setImageResource(R.drawable.select_icon);
			}
			else if (IconManager.isValidIconIndex(eventData2.iconPath)) {
				iconPreview.setImageResource(eventData2.getIconResource());
			}
			else {
				IconManager.loadIntoView(iconPreview, eventData2.iconPath);
			}
		}
		catch (Exception ex) {
			Logger.log("setIcon Error:" + ex.getMessage());
		}
	}

	// A day offset of -1 means one month from today.
	private void setStartDateOffset(int dayOffset) {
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

	private void setEndTime(final int startHr, final int startMin) {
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

	private void showStatusMessage(final String text) {
		// Only tablets show the text; on phones the title is cleared.
		if (AppUtils.isTabletScreen(this)) {
			headerBar.setTitle(text);
		}
		else {
			headerBar.setTitle("");
		}
	}
}
