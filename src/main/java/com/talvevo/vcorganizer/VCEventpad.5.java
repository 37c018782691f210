package com.talvevo.vcorganizer;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VCEventpad extends VCOBaseActivity {

	String draftKey = "";

	String attendeesXml = "";

	TextView calendarListView;
	ImageView headerIcon;
	LinearLayout headerLayout;
	LinearLayout footerLayout;

	private TextView startTimeView;
	TextView endDateView;
	private TextView endTimeView;
	private TextView noCategoryText;
	TextView headerText;
	private TextView highImportanceButton;
	private TextView importanceText;
	private TextView lowImportanceButton;
	private CheckBox allDayCheck;

	int dialogYear;
	int dialogMonth;
	int dialogDay;
	private int startHour;
	private int startMinute;

	boolean isLoading = false;
	boolean isClosing = false;
	int viewMode = 2;
	boolean isDuplicate = false;
	boolean isSaved = false;
	boolean hasImMessage = false;
	boolean isEditing = false;

	AttachmentHandler attachmentHandler = new AttachmentHandler(this);
	AttachmentAdapter attachAdapter = null;
	ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
	HorizontalListView attachList;

	boolean isEditOccurrence = true;
	EventData eventData2 = new EventData();
	long rowId2 = -1L;
	boolean isModified = false;
	boolean isAttendeesModified = false;
	boolean isEventModified = false;
	boolean isCreateMode = false;
	private boolean hasReminder = false;
	int action = -1;

	long existingId = -1L;
	DbHelper dbHelper;

	LinearLayout detailLayout;
	LinearLayout notesLayout;
	LinearLayout editLayout = null;
	LinearLayout extraDetailsLayout = null;
	LinearLayout readOnlyLayout = null;
	ImageView reminderIcon;
	LinearLayout categoriesLayout;
	LinearLayout attendeeRow;
	LinearLayout attendeeLayout;
	LinearLayout attendeeContainer;
	TableLayout detailsTable;
	
	boolean isEditable = true;

	private void updateAttendee(String name, int type)
	{
		try
		{
			if(AppUtils.isNullOrEmpty(name))
				return;
			// The row's tag holds a holder layout, and the holder's tag holds the attendee XML
			// (RecipientType plus RecipientName).
			LinearLayout holder = (LinearLayout)attendeeRow.getTag();
			String lastXML = (String)holder.getTag();
			int lastType = Integer.parseInt(AppUtils.getTagValue(lastXML, "RecipientType"));
			String lastName = AppUtils.getTagValue(lastXML, "RecipientName");
			if(Logger.isDebugEnabled())
			{
				Logger.log("updateAttendee strLastXML:" + lastXML);
				Logger.log("updateAttendee lastName:" + lastName);
				Logger.log("updateAttendee lastType:" + lastType);
				Logger.log("updateAttendee name:" + name);
				Logger.log("updateAttendee type:" + type);
			}
			// Nothing changes and no modified flags are set when the name and type match the
			// stored entry.
			if(AppUtils.sameText(name, lastName) && type == lastType)
				return;
			Logger.log("Update Attendee");
			holder.setTag(AppUtils.makeTag("RecipientType", Integer.toString(type)) + AppUtils.makeTag("RecipientName", name));
			ImageView icon = (ImageView)attendeeRow.findViewWithTag("img");
			((TextView)attendeeRow.findViewWithTag("name")).setText(name);
			// Types 0 to 3 get an icon. Other values keep the old icon but still update the tag
			// and flags.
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

	private void showCategories(String categories, String colors)
	{
		if(categories == null)
			categories = "";
		categoriesLayout.removeAllViews();
		if(extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
			extraDetailsLayout.removeAllViews();
		if(categories.compareTo("") == 0)
		{
			noCategoryText.setText(R.string.not_categorized);
			categoriesLayout.addView(noCategoryText);
			return;
		}
		try
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiConstants.colorBarWidth, -1);
			params.setMargins(1, 1, 8, 1);
			// A null colors value throws here and is caught after both layouts have already been
			// cleared.
			if(colors.length() == 0)
			{
				// Colors looked up per category
				String[] names = categories.split(",");
				for(int i = 0; i < names.length; i++)
				{
					String color = dbHelper.getCategoryColor(names[i]);
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(ColorHelper.toColor(color));
					TextView label = new TextView(this);
					float textSize = 16;
					label.setTextSize(textSize);
					label.setPadding(5, 0, 5, 0);
					label.setText(names[i]);
					LinearLayout row = new LinearLayout(this);
					// 16 is Gravity.CENTER_VERTICAL; -1 in the params above is MATCH_PARENT.
					row.setGravity(16);
					row.addView(colorBar, params);
					row.addView(label);
					categoriesLayout.addView(row);
					// The read-only copy is built only when editing is off and the screen is not
					// compact.
					if(!isEditable && extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
					{
						Logger.log("Adding Category Readonly 1");
						LinearLayout roColorBar = new LinearLayout(this);
						roColorBar.setBackgroundColor(ColorHelper.toColor(color));
						TextView roLabel = new TextView(this);
						applyReadOnlyStyle(roLabel);
						roLabel.setTextSize(textSize);
						roLabel.setPadding(5, 0, 5, 0);
						roLabel.setText(names[i]);
						LinearLayout roRow = new LinearLayout(this);
						roRow.setGravity(16);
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
				// Colors are matched to names by position. If there are fewer colors than names,
				// the index throws and is caught, so only the rows built so far stay visible.
				for(int i = 0; i < names.length && i < 5; i++)
				{
					LinearLayout colorBar = new LinearLayout(this);
					colorBar.setBackgroundColor(ColorHelper.toColor(colorList[i]));
					TextView label = new TextView(this);
					float textSize = 16;
					label.setTextSize(textSize);
					label.setPadding(5, 0, 5, 0);
					label.setText(names[i]);
					LinearLayout row = new LinearLayout(this);
					row.setGravity(16);
					row.addView(colorBar, params);
					row.addView(label);
					categoriesLayout.addView(row);
					if(!isEditable && extraDetailsLayout != null && !AppUtils.isCompactScreen(this))
					{
						Logger.log("Adding Category Readonly 2");
						LinearLayout roColorBar = new LinearLayout(this);
						roColorBar.setBackgroundColor(ColorHelper.toColor(colorList[i]));
						TextView roLabel = new TextView(this);
						applyReadOnlyStyle(roLabel);
						roLabel.setTextSize(textSize);
						roLabel.setPadding(5, 0, 5, 0);
						roLabel.setText(names[i]);
						LinearLayout roRow = new LinearLayout(this);
						roRow.setGravity(16);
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

	private void updateEndDate(Calendar calEndTime2) {
		try {
			SimpleDateFormat formatdate = new SimpleDateFormat(AppUtils.dateFormatPattern);
			SimpleDateFormat formatdate2 = new SimpleDateFormat("yyyyMMdd");
			endDateView.setText(formatdate.format(calEndTime2.getTime()));
			// The display text uses the locale pattern; the tag always holds yyyyMMdd.
			String endTime = (String)endTimeView.getTag();
			endDateView.setFocusableInTouchMode(true);
			// Briefly allow touch focus so the view can take focus, then turn it off again so
			// later taps don't just focus the field.
			endDateView.requestFocusFromTouch();
			endDateView.setFocusableInTouchMode(false);
			if(allDayCheck.isChecked())
			{
				startTimeView.setTag("0000");
				endTimeView.setTag("0000");
				// The caller's Calendar is changed in place. For all-day events the tag stores the
				// following day, while the text still shows the chosen day.
				calEndTime2.add(Calendar.DAY_OF_YEAR, 1);
				endDateView.setTag(formatdate2.format(calEndTime2.getTime()));
			}
			else
			{
				endDateView.setTag(formatdate2.format(calEndTime2.getTime()));
				if(endTime == null || endTime == "")
				{
					chooseTertiaryOption();
				}
					
			}
			

			isModified = true;
			isEventModified = true;
		} catch(Exception e) {
			Logger.log("UpdateEndDate Error:" + e.getMessage());
		}	
	}

	private void applyEndOffset(int offset)
	{
		try
		{
			this.isModified = true;
			this.isEventModified = true;
			// The offset counts from now, not from the event's start.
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

	private void parseTimeFields(String timeHHmm)
	{
		try {
			if(timeHHmm == null || timeHHmm == "")
			{
				startHour = 8;
				startMinute = 0;
			}else
			{
				// Expects HHmm, e.g. "1430" gives 14 and 30. Missing or unparsable input falls
				// back to 08:00.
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

	private String formatReminder(int valueint)
	{
		try {
			if (hasReminder)
			{
				// valueint is in minutes and is truncated, e.g. 90 gives "1 hours" and 1500 gives
				// "1 days".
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
			// The fallback text has no space between the number and the unit.
			return Integer.toString(valueint) + getString(R.string.opt_minute);
		}
	}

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
				// Months are zero-based for Calendar, so "03" becomes 2.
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

	private void refreshAttachList(boolean isRebuild)
	{
		try
		{
			attachAdapter.notifyDataSetChanged();
			if (isRebuild)
				attachList.rebuild();
		}
		catch(Exception e)
		{
			Logger.log("RefreshAttachList Error:" + e.getMessage());
		}
	}

	private void setImportance(String importance)
	{
		try
		{
			// An empty value cycles Normal, High, Low, Normal; a missing tag counts as Normal.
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
			// The modified flags are set even when an unknown value then leaves the buttons
			// unchanged.
			isModified = true;
			isEventModified = true;
			if(importance.compareTo("olImportanceNormal") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				importanceText.setBackgroundResource(R.drawable.buttonimgs);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				highImportanceButton.setTextColor(Color.GRAY);
				importanceText.setTextColor(Color.WHITE);
			}
			else if(importance.compareTo("olImportanceHigh") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimgs);
				importanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				highImportanceButton.setTextColor(Color.WHITE);
				importanceText.setTextColor(Color.GRAY);

			}
			else if(importance.compareTo("olImportanceLow") == 0)
			{
				importanceText.setTag(importance);
				highImportanceButton.setBackgroundResource(R.drawable.buttonimg);
				importanceText.setBackgroundResource(R.drawable.buttonimg);
				lowImportanceButton.setBackgroundResource(R.drawable.buttonimgs);
				highImportanceButton.setTextColor(Color.GRAY);
				importanceText.setTextColor(Color.GRAY);
				lowImportanceButton.setTextColor(Color.WHITE);
				return;
			}
			else
				return;
			
			// Only the Normal and High branches reach here; Low sets its own white text and
			// returns.
			lowImportanceButton.setTextColor(Color.GRAY);			
			return;
		}
		catch(Exception e)
		{

		}
	}

	private void setAllDayEvent(boolean isAllDay)
	{
		// Pull the form into eventData2 first so the adjustments below work on what the user has
		// entered, not on stale values.
		collectFormValues();
		eventData2.validate();
		if(isAllDay)
		{
			eventData2.setAllDay("True");

			try {
				//Fix start time
				eventData2.startTime = eventData2.startTime.substring(0, 8) + "0000";
				//Fix End Time
				Calendar calendar = AppUtils.toCalendar(eventData2.endTime);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				calendar.add(Calendar.MINUTE, -1);
				eventData2.endTime = AppUtils.toDateString(calendar) + "0000";
				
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
				eventData2.startTime = eventData2.startTime.substring(0, 8) + currentTimeHHmm();
				Calendar calendar = AppUtils.toCalendar(eventData2.endTime);
				// This undoes the extra day that the all-day end carries and puts back a default
				// time of day.
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				eventData2.endTime =  AppUtils.toDateString(calendar) + getDefaultTime(null);
				// Plain string comparison orders these fixed-width digit strings the same way as
				// the times they encode.
				if(eventData2.endTime.compareTo(eventData2.startTime) < 0)
				{
					eventData2.endTime = eventData2.startTime.substring(0, 8) + currentTimeHHmm();
				}
				applyStartEnd(true);
			}
			catch (Exception ex)
			{
				Logger.log("SetAllDayEvent Error:" + ex.getMessage());
			}
			
		}
	
	}

	private boolean handleMenuItem(final int menuId) {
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
			// The flag must be set before saving so the save path can see it.
			hasImMessage = true;
			saveEvent();
			return true;
		case 16:
			MessageHelper.sendMessage(dbHelper, 2, eventData2.id, eventData2.messageBody);
			return true;
		case 17:
			MessageHelper.sendEscalation(dbHelper, 2, eventData2.id, 3);
			return true;
		}

		// Unhandled ids return false so the caller can try its own handling.
		return false;
	}

	private void fillAttendees(String attendeesXML)
	{
		if(attendeesXML == null)return;
		
		
		try {
			int rCount = 0;
			// Make sure the list exists before it is cleared.
			ensureAttendeeList();

			//Clear layout
			attendeeLayout.removeAllViews();

			// A missing or bad RecipientCount throws after the layout has been cleared, leaving it
			// empty.
			rCount = Integer.parseInt(AppUtils.getTagValue(attendeesXML, "RecipientCount"));
			Logger.log("attendeesXML:" + attendeesXML);
			Logger.log("rCount:" + rCount);
			for(int i = 0; i < rCount; i++)
			{
				// Each RecipientEntry_i is parsed on its own, so one bad entry is skipped without
				// dropping the rest.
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

	private LinearLayout createAttendeesLayout(String attendeesXML)
	{
		try {
			// Returns null for empty XML. Otherwise it replaces the attendeeLayout field, and on
			// error it returns whatever was filled.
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

	private void openRecurringEvent(boolean setToRecurring)
	{
		Logger.log("OpenRecurringEvent 1");
		if(setToRecurring)
		{
			Logger.log("OpenRecurringEvent 2");
			isEditOccurrence = true;
			if(eventData2.isRecurring())
			{
				Logger.log("OpenRecurringEvent 3");
				// The occurrence becomes a new record (id -1) linked back to the series, so saving
				// inserts it rather than overwriting the series.
				eventData2.seriesId = eventData2.id;
				eventData2.id = -1L;
				// Precondition: draftKey starts with the occurrence's yyyyMMdd date. That date is
				// joined to the series start's HHmm to form the occurrence's original time. A
				// shorter key throws here, and nothing in this method catches it.
				eventData2.originalDate = draftKey.substring(0, 8) + eventData2.seriesStart.substring(8, 12);
				Logger.log(" ee.OriginalDate:" + eventData2.originalDate);
				isCreateMode = true;
				attachmentHandler.reset();
			}				
			detailLayout.setVisibility(View.GONE);
			detailsTable.setVisibility(View.GONE);
			attendeeContainer.setVisibility(View.VISIBLE);

		}
		else
		{
			isEditOccurrence = false;
			draftKey = "";
			// A recurring event is itself the series; otherwise seriesId points to it.
			openEditEventPage(eventData2.isRecurring() ? eventData2.id : 
				eventData2.seriesId, false);
			detailLayout.setVisibility(View.VISIBLE);
			detailsTable.setVisibility(View.VISIBLE);
			attendeeContainer.setVisibility(View.GONE);
		}

		enableEdit(true);
	}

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
				
				refreshAPIButtons();
						
				// Offer to restore a draft only when the note editor isn't already open, autosave
				// is on, and the draft differs from the saved body.
				if (isEditing)
					openNoteEditor();
				else
				{
					try
					{
						if(AppSettings.isAutoSaveEnabled(this))
						{
							String draft = DraftStore.loadDraft(this, 2, rowId2, draftKey);
							if(! AppUtils.isNullOrEmpty(draft) && ! AppUtils.sameText(draft, eventData2.bodyText))
							{
								showDraftDialog(null);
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
				// The notes panel is shown in read-only mode only for events that don't exist yet.
				if (existingId <= 0)
					notesLayout.setVisibility(View.VISIBLE);
			}
			
		}catch(Exception ex)
		{
			Logger.log("EnableEdit Error:" + ex.getMessage());
			return;
		}
		
		try {
			if (AppUtils.getSdkVersion() >= 11) {
				WidgetHelper.refreshActionBar(this);
			}
		} catch (Exception e) {
		}
	}

	final void editRecurrence()
	{
		Logger.log("EditRecurrence:");
		eventData2.validate();

		// Recurrence can only be edited on a series or while editing an occurrence.
		if(!eventData2.isRecurring() && !isEditOccurrence)
		{
			showAlert(getString(R.string.warning), getString(R.string.change_in_series));
			return;
		}

		Intent newIntent = new Intent(this, EditRecurrence.class);			

		try {
			newIntent.putExtra("calendar_id", eventData2.calendarId);
			// An existing pattern is passed as is; otherwise the dialog starts from the current
			// form times.
			if(eventData2.hasPattern())
			{
				newIntent.putExtra("PATTERN", eventData2.getPattern());
			}
			else
			{
				collectFormValues();
				newIntent.putExtra("START_TIME", eventData2.startTime);
				newIntent.putExtra("END_TIME", eventData2.endTime);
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
		// The result comes back with request code 6.
		startActivityForResult(newIntent, 6);
	}

	
}
