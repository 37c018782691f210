/*
 * Android settings screen for calendar and event sync options, backed by a TaskDatabase opened in
 * onCreate and closed in onDestroy. onCreate registers a screen on/off receiver, reads the WIZARD
 * extra, builds the reminder and duration tables, then calls bindViews. bindViews fills every row
 * from stored settings and attaches listener objects built with this activity. The show, confirm
 * and select methods open the dialogs and picker activities; results from the category pickers
 * return through onActivityResult. Progress and notices go through uiHandler as Bundle messages
 * keyed by an "action" int.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SettingsSyncEvent extends Activity {
	/**
	 * Request id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it to
	 * build and refresh the start-time picker.
	 */
	private static final int TIME_DIALOG_ID = 203;
	
	/**
	 * Opened in onCreate before bindViews, since every setting read and write below goes through
	 * it; onDestroy closes it and sets it to null.
	 */
	TaskDatabase calendarDb;
	WaitDialog syncHelper;
	ActionBar headerBar;
	TextView calendarTimezoneText;
	TextView eventTimezoneText;
	ProgressDialog progressDialog;
	CheckBox syncSelectedCatBox;
	CheckBox dontSyncSelectedCatBox;
	CheckBox deleteWhenImportBox;
	TextView syncSelectedCatText;
	TextView dontSyncSelectedCatText;
	TextView syncCalendarText;
	TextView recreateNowText;
	TextView coreStartText;
	TextView coreEndText;
	TextView coreStartLandText;
	TextView coreEndLandText;
	TextView eventStartTimeText;
	TextView eventDurationText;
	TextView eventReminderText;
	CheckBox syncReminderBox;
	BroadcastReceiver screenReceiver;
	TextView groupText;
	LinearLayout contactLayout;
	/**
	 * Rebuilt by selectSyncGroup with a synthetic primary entry at index 0, so dialog item i is
	 * folders.get(i).
	 */
	ArrayList<FolderEntity> folders = new ArrayList<FolderEntity>();
	/**
	 * Parallel to reminderValues: both hold 25 entries set in onCreate, and index j of one labels
	 * index j of the other.
	 */
	CharSequence[] reminderLabels = null;
	int [] reminderValues = null;
    /**
     * Index equals hour, 0 to 24, so a stored core hour is used directly as an index: 9 gives
     * "09:00". A value outside 0..24 throws, and the callers show "--:--" instead.
     */
    final CharSequence[] timeLabels = {"00:00", "01:00", "02:00", "03:00", "04:00", 
                                "05:00","06:00","07:00","08:00","09:00", 
                                "10:00","11:00","12:00","13:00","14:00", 
                                "15:00","16:00","17:00","18:00","19:00",
                                "20:00","21:00","22:00","23:00","24:00"};
	/**
	 * Set from the WIZARD extra in onCreate before bindViews runs, because bindViews and
	 * setupTimezones hide rows based on it.
	 */
	private boolean wizardMode = false;
	/**
	 * Parallel arrays of seven entries: label i shows durationValues[i] minutes.
	 */
	String [] durationLabels = null;
	int [] durationValues = null;
	/**
	 * Last chosen start time; onCreateDialog and onPrepareDialog reload it from the stored minutes
	 * before each picker is shown.
	 */
	int startHour = 8;
	int startMinute = 00;
	private String pendingText = "";
	/**
	 * Receives Bundle messages whose "action" int selects the work: 12 from dismissProgress, 13
	 * with "title" and "message" from showNotice. applyCacheMode also passes it to
	 * CacheModeThread.
	 */
	final Handler uiHandler = new ProgressHandler(this);
	/**
	 * Handed to the TimePickerDialog built in onCreateDialog.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new StartTimeSetListener(this);

	/**
	 * Fills each row from calendarDb and AppUtils state and attaches its listener. Needs
	 * calendarDb open and wizardMode already set, which is why onCreate calls it last. Every
	 * button gets the gray drawable when isSyncModeAuto is true and the dark one otherwise.
	 */
	void bindViews(){
		setupActivityHeader();
		LinearLayout ll = (LinearLayout) findViewById(R.id.main_ll);
		if(AppUtils.isSyncModeAuto()){
			ll.setBackgroundResource(R.drawable.mybackground);
		} else {
			ll.setBackgroundColor(Color.BLACK);
		}
		// Header, sync group and time zone rows are set up before the remaining rows.
		AppUtils.setMainFrameSize(this, ll);
		contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
		setupSyncGroups();
		setupTimezones();

		// ------------------
		//  Calendar Settings
		// -------------------
		LinearLayout llSyncCalendar = (LinearLayout) findViewById(R.id.set_ll_synccalendar);
		if(AppUtils.isSyncModeAuto()){
			llSyncCalendar.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			llSyncCalendar.setBackgroundResource(R.drawable.custom_button_dark);
		}
		syncCalendarText = (TextView) findViewById(R.id.set_tv_synccalendar);
		llSyncCalendar.setOnClickListener(new SelectCalendarClickListener(this));
		
		// ---------------
		// Create Test Event
		// ---------------
		TextView createTestText = (TextView) findViewById(R.id.tv_create_test);
		if(AppUtils.isSyncModeAuto()){
			createTestText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			createTestText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		createTestText.setOnClickListener(new CreateTestEventClickListener(this));

		// ---------------
		// Report Preview
		// ---------------
		TextView previewText = (TextView) findViewById(R.id.tv_preview);
		if(AppUtils.isSyncModeAuto()){
			previewText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			previewText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		previewText.setOnClickListener(new OpenReportClickListener(this));

		// ---------------
		// Core Start
		// ---------------
		this.coreStartText = (TextView) findViewById(R.id.tv_core_start);
		// true reads the hour shown in the first core pair and false the hour shown in the *Land
		// pair. A failed read or an out-of-range index shows "--:--".
		try{
			coreStartText.setText(timeLabels[AppSettings.getCoreHourStart(calendarDb,true)]);
		} catch (Exception e){
			coreStartText.setText("--:--");
		}
		if(AppUtils.isSyncModeAuto()){
			coreStartText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			coreStartText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		coreStartText.setOnClickListener(new EventsTimezonePickerClickListener(this));
		// ---------------
		// Core End
		// ---------------
		this.coreEndText = (TextView) findViewById(R.id.tv_core_end);
		try{
			coreEndText.setText(timeLabels[AppSettings.getCoreHourEnd(calendarDb,true)]);
		} catch (Exception e){
			coreEndText.setText("--:--");
		}
		if(AppUtils.isSyncModeAuto()){
			coreEndText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			coreEndText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		coreEndText.setOnClickListener(new CalendarCoreStartPickerListener(this));
		// ---------------
		// Core Start Land
		// ---------------
		this.coreStartLandText = (TextView) findViewById(R.id.tv_core_start_land);
		try{
			coreStartLandText.setText(timeLabels[AppSettings.getCoreHourStart(calendarDb,false)]);
		} catch (Exception e){
			coreStartLandText.setText("--:--");
		}
		if(AppUtils.isSyncModeAuto()){
			coreStartLandText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			coreStartLandText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		coreStartLandText.setOnClickListener(new EventsSyncEventTimezoneListener(this));
		// ---------------
		// Core End Land
		// ---------------
		this.coreEndLandText = (TextView) findViewById(R.id.tv_core_end_land);
		try{
			coreEndLandText.setText(timeLabels[AppSettings.getCoreHourEnd(calendarDb,false)]);
		} catch (Exception e){
			coreEndLandText.setText("--:--");
		}
		if(AppUtils.isSyncModeAuto()){
			coreEndLandText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			coreEndLandText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		coreEndLandText.setOnClickListener(new EventsSyncCoreStartLandListener(this));

		// ---------------
		// Event Start Time
		// ---------------
		this.eventStartTimeText = (TextView) findViewById(R.id.tv_event_starttime);
		try{
			// Stored as minutes since midnight: 510 gives hrs 8 and mins 30, which is then
			// formatted with AppUtils.timeFormat.
			int totalMin = AppSettings.getEventStartTime(calendarDb);
			int hrs = totalMin/60;
			int mins = totalMin % 60;
			Calendar C = Calendar.getInstance();
			C.set(Calendar.HOUR_OF_DAY,hrs);
			C.set(Calendar.MINUTE, mins);
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.timeFormat);
			eventStartTimeText.setText(formatter.format(C.getTime()));
		} catch (Exception e){
			eventStartTimeText.setText("--:--");
		}
		if(AppUtils.isSyncModeAuto()){
			eventStartTimeText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			eventStartTimeText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		eventStartTimeText.setOnClickListener(new TimePickerClickListener(this));
		
		// ---------------
		// Event Duration
		// ---------------
		eventDurationText = (TextView) findViewById(R.id.tv_event_duration);
		try{
			// Shown as the raw stored minutes; any failure shows 30 minutes.
			int iDuration = AppSettings.getEventDuration(calendarDb);
			eventDurationText.setText(iDuration+" "+getString(R.string.opt_minute));
		} catch (Exception e){
			eventDurationText.setText("30 "+getString(R.string.opt_minute));
		}
		if(AppUtils.isSyncModeAuto()){
			eventDurationText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			eventDurationText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		eventDurationText.setOnClickListener(new DurationClickListener(this));

		// ---------------
		// Event Reminder
		// ---------------
		eventReminderText = (TextView) findViewById(R.id.tv_event_reminder);
		// Taken from the in-memory AppUtils.defaultReminderMinutes rather than read from
		// calendarDb; setReminderMinutes updates both.
		eventReminderText.setText(formatReminder(AppUtils.defaultReminderMinutes));
		if(AppUtils.isSyncModeAuto()){
			eventReminderText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			eventReminderText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		eventReminderText.setOnClickListener(new EventReminderClickListener(this));

		CheckBox chkShowAndroidEvents = (CheckBox) findViewById(R.id.set_chk_show_android_events);
		if(AppSettings.isDisplayAndroidCalendar(this)){
			chkShowAndroidEvents.setChecked(true);
		} else {
			chkShowAndroidEvents.setChecked(false);
		}
		chkShowAndroidEvents.setOnClickListener(new EventsCalendarToggleListener(this, chkShowAndroidEvents));

		// ---------------
		// Sync Reminder
		// ---------------
		syncReminderBox = (CheckBox) findViewById(R.id.set_chk_sync_reminder);
		// Mirrors the static AppUtils.alarmScheduled flag, not a database setting.
		if (AppUtils.alarmScheduled){
			syncReminderBox.setChecked(true);
		} else {
			syncReminderBox.setChecked(false);
		}
		syncReminderBox.setOnClickListener(new ReminderToMobileToggleListener(this));

		CheckBox chkShowPhoto = (CheckBox) findViewById(R.id.chk_show_photo);
		chkShowPhoto.setChecked(AppSettings.isShowPhotoInCalendar(this));
		chkShowPhoto.setOnClickListener(new EventsOptionToggleListener(this, chkShowPhoto));
		// ---------------
		// display Sync Calendar Selection
		// ---------------
		Logger.log("COMM.SyncCalendar:"+AppSettings.getSyncCalendar(calendarDb));
		// A stored sync calendar of 0 means none chosen, so the provider is only asked whether any
		// calendar exists, to pick between the "no active" and default labels. API 14 and later
		// query calendar_displayName with no filter; older providers query displayName restricted
		// to "selected!=0".
		if (AppSettings.getSyncCalendar(calendarDb) == 0){
			try{
				Cursor c;
		        if(AppUtils.supportsApi14()){
					 c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","calendar_displayName"}, null ,null, null);
				} else {
					 c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","displayName", "selected"}, "selected!=0" ,null, null);
				}
				Logger.log("cursor count:"+c.getCount());
				if (c.getCount() == 0){
					syncCalendarText.setText(R.string.lb_sync_calendar_no_active);
				} else {
					syncCalendarText.setText(R.string.lb_sync_calendar_default);
				}
				c.close();
			}catch (Exception e) {
            	Logger.log("Get Calendar 1 Error:"+e.getMessage());
   	        	syncCalendarText.setText(R.string.lb_sync_calendar_no_active);
            }
		} else {
			// Scans rows until one whose _id string equals the stored id. If none matches,
			// sCalendar keeps the default label. Zero rows shows no_calendar. An exception is only
			// logged and leaves the label unchanged.
			try{
				Cursor c;
		        if(AppUtils.supportsApi14()){
					 c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","calendar_displayName"}, null ,null, null);
				} else {
					 c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","displayName", "selected"}, "selected!=0" ,null, null);
				}
				String sCalendar = getString(R.string.lb_sync_calendar_default);
				int iCount = 0;
				Logger.log("Calendar Count:"+c.getCount());
				while (c.moveToNext()){
					String _id = c.getString(0) ;
					String displayName = c.getString(1) ;
					Logger.log("_id : " + _id);
					Logger.log("displayName : " + displayName);
					iCount++;
					if (_id.compareTo(Integer.toString(AppSettings.getSyncCalendar(calendarDb)))==0){
						sCalendar = displayName;
						break;
					}
				}
				c.close();
				// show the sync calendar name
		        if (iCount == 0){
		        	syncCalendarText.setText(R.string.no_calendar);
		        } else {
		        	syncCalendarText.setText(sCalendar);
		        }
			} catch (Exception e){
				Logger.log("Get Calendar 2 Error:"+e.getMessage());
			}
		}
		// ---------------
		// Display selected Category
		// ---------------
		String sSyncFilter = AppUtils.getSyncEventCategory(calendarDb);
		String sDontSyncFilter = AppUtils.getDontSyncEventCategory(calendarDb);
		syncSelectedCatBox = (CheckBox) findViewById(R.id.chk_contact_syncSelectedCat);
		syncSelectedCatBox.setOnClickListener(new EventsCategoryToggleListener(this));
		syncSelectedCatText = (TextView) findViewById(R.id.tv_contact_syncSelectedCat);
		if(AppUtils.isSyncModeAuto()){
			syncSelectedCatText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			syncSelectedCatText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		syncSelectedCatText.setOnClickListener(new EventsSyncCategoryClickListener(this));
		if(AppUtils.isNullOrEmpty(sSyncFilter)){
			syncSelectedCatText.setText(R.string.opt_none);
		} else {
			syncSelectedCatBox.setChecked(true);
			syncSelectedCatText.setText(sSyncFilter);
		}
		dontSyncSelectedCatBox = (CheckBox) findViewById(R.id.chk_contact_dont_syncSelectedCat);
		dontSyncSelectedCatBox.setOnClickListener(new DontSyncCategoryToggleListener(this));
		dontSyncSelectedCatText = (TextView) findViewById(R.id.tv_contact_dont_syncSelectedCat);
		if(AppUtils.isSyncModeAuto()){
			dontSyncSelectedCatText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			dontSyncSelectedCatText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		dontSyncSelectedCatText.setOnClickListener(new EventsDontSyncCategoryClickListener(this));
		if(AppUtils.isNullOrEmpty(sDontSyncFilter)){
			dontSyncSelectedCatText.setText(R.string.opt_none);
		} else {
			dontSyncSelectedCatBox.setChecked(true);
			dontSyncSelectedCatText.setText(sDontSyncFilter);
		}
		
		// ----------------------------
		// display selected import options
		// ----------------------------
		RadioButton rbImportSync = (RadioButton) findViewById(R.id.rb_contact_import_sync);
		RadioButton rbImportDaily = (RadioButton) findViewById(R.id.rb_contact_import_daily);
		RadioButton rbImportMan = (RadioButton) findViewById(R.id.rb_contact_import_man);
		RadioButton rbImportUpdate = (RadioButton) findViewById(R.id.rb_contact_import_update);
		rbImportSync.setOnClickListener(new EventsSyncModeZeroListener(this));
		rbImportDaily.setOnClickListener(new EventsSyncModeOneListener(this));
		rbImportMan.setOnClickListener(new EventsSyncModeTwoListener(this));
		rbImportUpdate.setOnClickListener(new EventsSyncModeThreeListener(this));
	
		// PROP_IMPORT_EVENT
		// 0-sync, 1-daily, 2-manual, 3-update
		int iMode = AppSettings.getImportEvents(calendarDb);
		Logger.log("PROP_IMPORT_EVENT iMode:"+iMode);
		if(iMode == 0){
			rbImportSync.setChecked(true);
		} else if (iMode == 1){
			rbImportDaily.setChecked(true);
		} else if (iMode == 2){
			rbImportMan.setChecked(true);
		} else if (iMode == 3){
			rbImportUpdate.setChecked(true);
		}
		deleteWhenImportBox = (CheckBox) findViewById(R.id.chk_delete);
		// Stored as the string "True" or "False" under the "events" section, defaulting to
		// "False".
		if (AppUtils.parseBoolean(calendarDb.getSetting("check_delete_when_import","events","False"))){
			// True or False
			deleteWhenImportBox.setChecked(true);
		} else {
			deleteWhenImportBox.setChecked(false);
		}
		deleteWhenImportBox.setOnClickListener(new DeleteWhenImportToggleListener(this));
		// In wizard mode the sync note row is hidden while the "events" table has no records.
		if (wizardMode){
			if (!calendarDb.hasRecords("events")){
				// hide when no events
				LinearLayout ll_preview = (LinearLayout) findViewById(R.id.ll_sync_note);
				ll_preview.setVisibility(View.GONE);
			}
		}
		CheckBox chkEventSyncNote = (CheckBox) findViewById(R.id.chk_event_sync_note);
		// Inverted: a stored "True", the default when unset, leaves the box unchecked. This
		// setting is read with an empty section name, not "events".
		if (AppUtils.parseBoolean(calendarDb.getSetting("event_note2mobile","","True"))){
			// True or False
			chkEventSyncNote.setChecked(false);
		} else {
			chkEventSyncNote.setChecked(true);
		}
		chkEventSyncNote.setOnClickListener(new EventNote2MobileToggleListener(this));

		LinearLayout ll_birthday = (LinearLayout) findViewById(R.id.ll_show_birthday);
        // Made visible here for every mode; the wizard block further down hides it again, so that
        // block must stay after this line.
        ll_birthday.setVisibility(View.VISIBLE);

		CheckBox chkEventBirthday = (CheckBox) findViewById(R.id.chk_event_show_birthday);
		if (AppSettings.isIncludeBirthday(calendarDb)){
			chkEventBirthday.setChecked(true);
		} else {
			chkEventBirthday.setChecked(false);
		}
		chkEventBirthday.setOnClickListener(new EventsBirthdayToggleListener(this));

		CheckBox chkEventCompletedTask = (CheckBox) findViewById(R.id.chk_event_display_completed_tasks);
		if (AppSettings.isDisplayCompletedTasks(calendarDb)){
			chkEventCompletedTask.setChecked(true);
		} else {
			chkEventCompletedTask.setChecked(false);
		}
		chkEventCompletedTask.setOnClickListener(new SyncEventsCheckListener(this));
		
		CheckBox chkEventDueDate = (CheckBox) findViewById(R.id.chk_event_show_tasks_by_completed_date);
		if (AppSettings.isDisplayTasksByCompleted(calendarDb)){
			chkEventDueDate.setChecked(true);
		} else {
			chkEventDueDate.setChecked(false);
		}
		chkEventDueDate.setOnClickListener(new SyncEventsFlagListener(this));

		CheckBox chkEventOnly = (CheckBox) findViewById(R.id.chk_event_only);
		// Inverted: the box is ticked when getShowTasks is false.
		if (AppUtils.getShowTasks(calendarDb)){
			chkEventOnly.setChecked(false);
		} else {
			chkEventOnly.setChecked(true);
		}
		chkEventOnly.setOnClickListener(new InvertedSyncCheckListener(this));

		CheckBox chkUndated = (CheckBox) findViewById(R.id.chk_floating_tasks);
		if (AppUtils.getShowOverDue(calendarDb)){
			chkUndated.setChecked(true);
		} else {
			chkUndated.setChecked(false);
		}
		chkUndated.setOnClickListener(new SyncAxFlagListener(this));
		//---------------
		// Export Events
		//---------------
		TextView exportNowText = (TextView) findViewById(R.id.tv_export_now);
		if(AppUtils.isSyncModeAuto()){
			exportNowText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			exportNowText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		exportNowText.setOnClickListener(new RunSyncClickListener(this));

		//---------------
		// Recreate 
		//---------------
		recreateNowText = (TextView) findViewById(R.id.tv_recreate_now);
		if(AppUtils.isSyncModeAuto()){
			recreateNowText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			recreateNowText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		recreateNowText.setOnClickListener(new RecreateEventsClickListener(this));

		//---------------
		// Delete Yearly 
		//---------------
		TextView deleteYearlyText = (TextView) findViewById(R.id.tv_delete_yearly);
		if(AppUtils.isSyncModeAuto()){
			deleteYearlyText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			deleteYearlyText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		deleteYearlyText.setOnClickListener(new DeleteRecurring5ClickListener(this));

		//---------------
		// Delete All Recurring 
		//---------------
		TextView deleteAllText = (TextView) findViewById(R.id.tv_delete_all_recurring);
		if(AppUtils.isSyncModeAuto()){
			deleteAllText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			deleteAllText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		deleteAllText.setOnClickListener(new DeleteAllRecurringClickListener(this));

		//---------------
		// Delete Monthly 
		//---------------
		TextView deleteMonthlyText = (TextView) findViewById(R.id.tv_delete_monthly);
		if(AppUtils.isSyncModeAuto()){
			deleteMonthlyText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			deleteMonthlyText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		deleteMonthlyText.setOnClickListener(new DeleteRecurring2ClickListener(this));

		//---------------
		// Delete Weekly 
		//---------------
		TextView deleteWeeklyText = (TextView) findViewById(R.id.tv_delete_weekly);
		if(AppUtils.isSyncModeAuto()){
			deleteWeeklyText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			deleteWeeklyText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		deleteWeeklyText.setOnClickListener(new DeleteRecurring1ClickListener(this));

		//---------------
		// Delete Daily 
		//---------------
		TextView deleteDailyText = (TextView) findViewById(R.id.tv_delete_daily);
		if(AppUtils.isSyncModeAuto()){
			deleteDailyText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			deleteDailyText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		deleteDailyText.setOnClickListener(new DeleteRecurring0ClickListener(this));

		//-----------------
		// Delete recurring description
		//-----------------
		TextView deleteDesc = (TextView) findViewById(R.id.tv_delete_recurring_desc_1);
		deleteDesc.setVisibility(View.VISIBLE);

		//----------------------
		// Calendar cache selection
		//---------------------
		RadioButton rbRefresh0 = (RadioButton) findViewById(R.id.rb_cache_disable);
		RadioButton rbRefresh1 = (RadioButton) findViewById(R.id.rb_cache_1);
		RadioButton rbRefresh2 = (RadioButton) findViewById(R.id.rb_cache_2);
		rbRefresh0.setOnClickListener(new RefreshMode0ClickListener(this));
		rbRefresh1.setOnClickListener(new RefreshMode1ClickListener(this));
		rbRefresh2.setOnClickListener(new RefreshMode2ClickListener(this));
		// Modes 0, 1 and 2 each check one button; any other mode leaves none checked.
		if(CalendarCache.loadCacheMode(calendarDb) == 0){
			rbRefresh0.setChecked(true);
		} else if (CalendarCache.loadCacheMode(calendarDb) == 1){
			rbRefresh1.setChecked(true);
		} else if (CalendarCache.loadCacheMode(calendarDb) == 2){
			rbRefresh2.setChecked(true);
		} 
		TextView okText = (TextView) findViewById(R.id.tv_ok);
		if(AppUtils.isSyncModeAuto()){
			okText.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			okText.setBackgroundResource(R.drawable.custom_button_dark);
		}
		okText.setOnClickListener(new FinishClickListener(this));

		// adjustements for Wizard Mode
		if(wizardMode){
			LinearLayout llNote = (LinearLayout) findViewById(R.id.ll_show_birthday);
			llNote.setVisibility(View.GONE);
			LinearLayout llNote2 = (LinearLayout) findViewById(R.id.ll_show_completed_tasks);
			llNote2.setVisibility(View.GONE);
			LinearLayout llNote3 = (LinearLayout) findViewById(R.id.ll_show_event);
			llNote3.setVisibility(View.GONE);
			LinearLayout llNote4 = (LinearLayout) findViewById(R.id.ll_show_floating);
			llNote4.setVisibility(View.GONE);
			LinearLayout llNote5 = (LinearLayout) findViewById(R.id.ll_sync_filter);
			llNote5.setVisibility(View.GONE);
			LinearLayout llNote6 = (LinearLayout) findViewById(R.id.ll_cache);
			llNote6.setVisibility(View.GONE);
			LinearLayout llNote7 = (LinearLayout) findViewById(R.id.ll_event_starttime);
			llNote7.setVisibility(View.GONE);
			LinearLayout llNote8 = (LinearLayout) findViewById(R.id.ll_event_duration);
			llNote8.setVisibility(View.GONE);
			LinearLayout llNote9 = (LinearLayout) findViewById(R.id.ll_event_reminder);
			llNote9.setVisibility(View.GONE);
			LinearLayout llNote10 = (LinearLayout) findViewById(R.id.ll_sync_reminder);
			llNote10.setVisibility(View.GONE);
		}
		// These three rows are hidden in every mode, after their buttons were set up above.
		LinearLayout llNote12 = (LinearLayout) findViewById(R.id.ll_export_event);
		llNote12.setVisibility(View.GONE);
		LinearLayout llNote14 = (LinearLayout) findViewById(R.id.ll_create_event);
		llNote14.setVisibility(View.GONE);
		LinearLayout llNote15 = (LinearLayout) findViewById(R.id.ll_delete_recurring);
		llNote15.setVisibility(View.GONE);
	}

	/**
	 * Builds the ActionBar view sized from the display width and height, adds it to the header
	 * layout and wires the left button. A failure while wiring the button is logged, and the
	 * header stays without a back handler.
	 */
	private void setupActivityHeader() {
		headerBar = new ActionBar();
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();
	    int screenHeight = display.getHeight();
		View header = headerBar.createBar(this, R.drawable.settings, getString(R.string.settings_name)+": "+getString(R.string.calendar_name), screenWidth, screenHeight, false); 
		layout.addView(header);
		try {
			headerBar.getLeftButton().setOnClickListener(new HeaderBackClickListener(this));
		} catch (Exception e){
			Logger.log("setActivityHeader SetBack Error:"+e.getMessage());
		}
	}
	
    
    /**
     * Wizard mode hides both time zone rows, and the text views are then never looked up.
     * Otherwise an empty stored zone shows title_default, and anything else is shown through
     * AppUtils.getTimeZoneLabel.
     */
    void setupTimezones(){
		LinearLayout ll_set_calendar = (LinearLayout) findViewById(R.id.ll_calendar_timezone);
		LinearLayout ll_set_event = (LinearLayout) findViewById(R.id.ll_event_timezone);
		if (wizardMode){
			ll_set_calendar.setVisibility(View.GONE);
			ll_set_event.setVisibility(View.GONE);
		} else {
			ll_set_calendar.setVisibility(View.VISIBLE);
			ll_set_event.setVisibility(View.VISIBLE);
			calendarTimezoneText = (TextView) findViewById(R.id.tv_calendar_timezone);
			String tzValue = AppSettings.getCalendarTimeZone(calendarDb);
			String tzLabel = "";
			if(AppUtils.isNullOrEmpty(tzValue)){
				tzLabel = getString(R.string.title_default);
			} else {
				tzLabel = AppUtils.getTimeZoneLabel(tzValue);
			}
			calendarTimezoneText.setText(tzLabel);
			if(AppUtils.isSyncModeAuto()){
				calendarTimezoneText.setBackgroundResource(R.drawable.custom_button_gray);
			} else {
				calendarTimezoneText.setBackgroundResource(R.drawable.custom_button_dark);
			}
			calendarTimezoneText.setOnClickListener(new CalendarTimezoneClickListener(this));

			eventTimezoneText = (TextView) findViewById(R.id.tv_event_timezone);
			String tzValue2 = AppSettings.getEventTimeZone(calendarDb);
			String tzLabel2 = "";
			if(AppUtils.isNullOrEmpty(tzValue2)){
				tzLabel2 = getString(R.string.title_default);
			} else {
				tzLabel2 = AppUtils.getTimeZoneLabel(tzValue2);
			}
			eventTimezoneText.setText(tzLabel2);
			if(AppUtils.isSyncModeAuto()){
				eventTimezoneText.setBackgroundResource(R.drawable.custom_button_gray);
			} else {
				eventTimezoneText.setBackgroundResource(R.drawable.custom_button_dark);
			}
			eventTimezoneText.setOnClickListener(new EventTimezoneClickListener(this));
		}
    }
    
    /**
     * The group row stays visible only when isEntOrUsbLicensed is true and not in wizard mode. The
     * stored default_imp_group item id is turned into a folder name, and an empty name shows the
     * primary group title. Any exception is logged.
     */
    private void setupSyncGroups(){
    	try{    			
    		LinearLayout ll_set_group = (LinearLayout) findViewById(R.id.ll_group);
    		if(AppSettings.isEntOrUsbLicensed(calendarDb) && !wizardMode) {
    			// proceed
    		} else {
    			ll_set_group.setVisibility(View.GONE);
    			return;
    		}
	    	// display sync group
	   		groupText = (TextView) findViewById(R.id.tv_group);
    		// set button
			if(AppUtils.isSyncModeAuto()){
				groupText.setBackgroundResource(R.drawable.custom_button_gray);
			} else {
    			groupText.setBackgroundResource(R.drawable.custom_button_dark);
			}	
    		String folderItemId = calendarDb.getSetting("default_imp_group","events", "");
    		folderItemId = calendarDb.getFolderName(folderItemId, "events");
    		if (AppUtils.isNullOrEmpty(folderItemId)){
    			groupText.setText(R.string.title_primary_group);
    		} else {
    			groupText.setText(folderItemId);
    		}
	    	groupText.setOnClickListener(new EventsClickListener(this));
    	} catch(Exception e){
    		Logger.log("setSyncGroups Error:"+e.getMessage());
    	}
    }
    
	/**
	 * Loads and sorts the folders, then inserts a synthetic primary entry at index 0 with rowId -1
	 * and itemType "tasks". Names are built in list order, so the chosen dialog index matches
	 * folders. For example, index 0 is always the primary group.
	 */
	void selectSyncGroup(final String defaultGroup){
		calendarDb.loadFolders(folders, defaultGroup);
		Collections.sort(folders, new FolderEntityComparator(calendarDb));
		FolderEntity primaryFolder = new FolderEntity("","");
		primaryFolder.itemType = "tasks";
		primaryFolder.rowId = -1;
		primaryFolder.displayName = getString(R.string.title_primary_group);
		primaryFolder.primaryFolderId = 0;
		folders.add(0, primaryFolder);
	    String [] folderNames = new String [folders.size()];
	    for (int i=0; i<folders.size();i++){
	    	folderNames[i] = folders.get(i).getDisplayName(calendarDb, true);
	    }
	    AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.title_select_folder);
	    builder.setItems(folderNames, new EventsGroupSelectListener(this,defaultGroup));
		builder.setNegativeButton(R.string.cancel, new EventsNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Each call to a non-zero mode replaces the progressDialog field with a new dialog.
	 */
	void applyCacheMode(int iMode){
		// Mode 0 only disables the cache, with no progress dialog and no worker thread. Other
		// modes show the horizontal progress dialog first, then start CacheModeThread with
		// uiHandler.
		if (iMode == 0){
			// cache set to disable
			CalendarCache.setCacheMode(this, null, calendarDb, 0);
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.loading)+"..." );
			progressDialog.show();
	    	new CacheModeThread(this, uiHandler, iMode).start();
		}
	}

	/**
	 * Parses sValue first, so a non-number changes nothing stored. Then it resets the label to
	 * task_set_reminder with tag "5". On success the label, AppUtils.defaultReminderMinutes and
	 * the "event_reminder_min" setting are updated together, the last with the original string.
	 * For example, "90" is shown through formatReminder as "1" plus opt_hours.
	 */
	void setReminderMinutes(String sValue){
		try {
			int iValue = Integer.parseInt(sValue);
			eventReminderText.setText(formatReminder(iValue));
			AppUtils.defaultReminderMinutes = iValue;
			calendarDb.putSetting("event_reminder_min", "events", sValue);
		} catch (Exception e){
			eventReminderText.setText(R.string.task_set_reminder);
			eventReminderText.setTag("5");
		}
	}

	/**
	 * Posts action 13 with the title and message to uiHandler instead of building a dialog
	 * directly.
	 */
	final void showNotice(String sTitle, String sMessage){
		Message msg = uiHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 13);
		bundle.putString("title", sTitle);
		bundle.putString("message", sMessage);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Saves the time as minutes since midnight after updating the label: 9 h 15 min is stored as
	 * 555. Errors are only logged.
	 */
	void setStartTime(int iHr, int iMin){
		try{
			startHour = iHr;
			startMinute = iMin;
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.timeFormat);
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			Calendar C = Calendar.getInstance();
			C.set(Calendar.HOUR_OF_DAY, startHour);
			C.set(Calendar.MINUTE, startMinute);
			eventStartTimeText.setText(formatter.format(C.getTime()));
			int iMinuteTime = startHour*60+startMinute;
			AppSettings.setEventStartTime(calendarDb, iMinuteTime);
		} catch (Exception e){
			Logger.log("SetStartTime Error:"+e.getMessage());
		}
	}

	/**
	 * Reached from onResume after the screen was off; it re-runs the password login against the
	 * open database.
	 */
	private void refreshSettings() {
		AppUtils.startPasswordLogin(this, calendarDb);
	}

	/**
	 * Picks the coarsest whole unit, truncating. Negative gives opt_none, 45 gives 45 minutes, 60
	 * gives 1 hour, 90 gives 1 hours and 1440 gives 1 day. Larger values are whole days, so 2880
	 * gives 2 days and 10080 gives 7 days, not a week. The catch path joins the number and unit
	 * with no space.
	 */
	private String formatReminder(int iReminder){
		String sRet = "";
		try{
			if (iReminder < 0){
				sRet = getString(R.string.opt_none);
			} else if (iReminder < 60){
				sRet = Integer.toString(iReminder)+" "+getString(R.string.opt_minute);
			} else if (iReminder == 60){
				sRet = "1 "+getString(R.string.opt_hour);
			}else if (iReminder < 24*60){
				sRet = Integer.toString(iReminder/60)+" "+getString(R.string.opt_hours);
			}else if (iReminder == 24*60){
				sRet = "1 "+getString(R.string.opt_day);
			} else {
				sRet = Integer.toString(iReminder/(24*60))+" "+getString(R.string.opt_days);
			}
		} catch (Exception e){
			sRet = Integer.toString(iReminder) + getString(R.string.opt_minute);
		}
		return sRet;
	}

	/**
	 * Applies the slide transition only when the SDK is newer than ECLAIR.
	 */
	final void applySlideTransition(){
		// only available on newer platform versions
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR){
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 from any child, or any non-OK result for request 109, makes this activity
		// return 3 and finish. The request checks below still run afterwards.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 3 || (requestCode == 109 && resultCode != RESULT_OK)){
			setResult(3,new Intent());
			finish();
		}
		// Request 1 is the sync category picker. A non-empty choice also clears the don't-sync
		// filter in the database, the AppUtils static and the UI, so at most one filter is active.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK){
			Bundle extras = data.getExtras();
			String sFilter = extras.getString("FILTER");
			if(AppUtils.isNullOrEmpty(sFilter)){
				AppUtils.currentRecurrence = "";
				calendarDb.putSetting("sync_to_mobile_cat","events", "");
				syncSelectedCatText.setText(R.string.opt_none);
				syncSelectedCatBox.setChecked(false);
			} else {
				AppUtils.currentRecurrence = sFilter;
				calendarDb.putSetting("sync_to_mobile_cat", "events", sFilter);
				// remove do not sync 
				AppUtils.currentReminder = "";
				calendarDb.putSetting("dont_sync_to_mobile_cat","events", "");
				syncSelectedCatText.setText(sFilter);
				syncSelectedCatBox.setChecked(true);
				// remove from do not sync
				dontSyncSelectedCatText.setText(R.string.opt_none);
				dontSyncSelectedCatBox.setChecked(false);
			}
		}
		// Request 2 is the don't-sync picker, with the same rule in reverse: a non-empty choice
		// clears the sync filter.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK){
			Bundle extras = data.getExtras();
			String sFilter = extras.getString("FILTER");
			if(AppUtils.isNullOrEmpty(sFilter)){
				AppUtils.currentReminder = "";
				calendarDb.putSetting("dont_sync_to_mobile_cat", "events", "");
				dontSyncSelectedCatText.setText(R.string.opt_none);
				dontSyncSelectedCatBox.setChecked(false);
			} else {
				AppUtils.currentReminder = sFilter;
				calendarDb.putSetting("dont_sync_to_mobile_cat", "events", sFilter);
				// remove from sync
				AppUtils.currentRecurrence = "";
				calendarDb.putSetting("sync_to_mobile_cat","events", "");
				dontSyncSelectedCatText.setText(sFilter);
				dontSyncSelectedCatBox.setChecked(true);
				syncSelectedCatText.setText(R.string.opt_none);
				syncSelectedCatBox.setChecked(false);
			}
		}
	}

	/**
	 * Posts action 12 to uiHandler.
	 */
	final void dismissProgress(){
		Message msg = uiHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 12);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Opens VCCategorize with ACTION 2 and the current filter; onActivityResult handles the answer
	 * as request 1.
	 */
	final void selectSyncCategory(){
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER",AppUtils.getSyncEventCategory(calendarDb));
		startActivityForResult(intent,1);
	}

	/**
	 * Same picker with the don't-sync filter, answered as request 2.
	 */
	final void selectDontSyncCategory(){
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER",AppUtils.getDontSyncEventCategory(calendarDb));
		startActivityForResult(intent,2);
	}

	/**
	 * Does nothing without calendar permission. Opens the report with TYPE 0 as request 3, which
	 * onActivityResult only checks for result code 3.
	 */
	final void openReportShow(){
		if (!PermissionUtils.hasCalendarPermissions(this)) return;
		Intent intent = new Intent(this, ReportShow.class);
		intent.putExtra("TYPE", 0);
		startActivityForResult(intent,3);
	}

	/**
	 * This method will produce test events.  The users can verify that the events 
	 * will be inserted into their mobile phone.
	 */
	final void createTestEvent(){
		// Without calendar permission nothing is created.
		if (!PermissionUtils.hasCalendarPermissions(this)) return;
		try{
			// create the event record
			EventData eData = new EventData();
			
			// create a random 4 digit number
	    	Random generator = new Random( );
	    	// nextDouble is in [0,1), so randomNumber is 0 to 7999. Adding 1000 gives a title
	    	// number from 1000 to 8999, always four digits.
	    	double randomDouble = generator.nextDouble( ) * 8000.0;
	    	long randomNumber = (long) (randomDouble);
    		eData.title = "VCO TEST "+Long.toString(randomNumber+1000L);

			// Starts at 08:00 today and ends one hour later.
			Calendar C = Calendar.getInstance();
			C.set(Calendar.HOUR_OF_DAY,8);
			C.set(Calendar.MINUTE, 00);
			eData.startDateTime = AppUtils.formatDateTimeNoSeconds(C);
			C.add(Calendar.HOUR, 1);
			eData.endDateTime = AppUtils.formatDateTimeNoSeconds(C);
			calendarDb.insertEvent(eData);
			// The stored start string is parsed back to format the date shown in the confirmation
			// message. Any failure shows the exception message in an error dialog.
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.dateTimeFormat);
			Calendar tStart = AppUtils.parseDateKey(eData.startDateTime);
			String sMessage = String.format(getString(R.string.check_event), eData.title, formatter.format(tStart.getTime()));
			AppUtils.showMessageDialog(this, getString(R.string.create_test_event), sMessage);
		} catch (Exception e){
			AppUtils.showMessageDialog(this, "Create Event Error", e.getMessage());
		}
	}
	
	/**
	 * One listener serves both buttons; the message includes calendarDb.getExportCount().
	 * Exceptions while building the dialog are swallowed.
	 */
	final void confirmSyncToMobile(){
		SyncProgressListener cListener = new SyncProgressListener(this);
		try {
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.sync_to_mobile_event)+"?"+"\n"+getString(R.string.record_export)+" "+calendarDb.getExportCount())
			.setPositiveButton(R.string.yes, cListener)
			.setNegativeButton(R.string.no, cListener)
			.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Codes map to confirmation strings: -1 all, 5 yearly, 2 monthly, 1 weekly, 0 daily. Any other
	 * code leaves sConfirm empty, so the message is just "?".
	 */
	void confirmDeleteRecurring(int iRecurring){
		// -1 = all
		DeleteRecurringConfirmListener cListener = new DeleteRecurringConfirmListener(this, iRecurring);
		try {
		String sConfirm = "";
		if(iRecurring == -1){
			sConfirm = getString(R.string.delete_all_recurring);
		}
		if(iRecurring == 5){
			sConfirm = getString(R.string.delete_yearly);
		}
		if(iRecurring == 2){
			sConfirm = getString(R.string.delete_monthly);
		}
		if(iRecurring == 1){
			sConfirm = getString(R.string.delete_weekly);
		}
		if(iRecurring == 0){
			sConfirm = getString(R.string.delete_daily);
		}
			new AlertDialog.Builder(this)
			.setMessage(sConfirm+"?")
			.setPositiveButton(R.string.yes, cListener)
			.setNegativeButton(R.string.no, cListener)
			.show();
		} catch (Exception e) {
		}		
	}
	
	/**
	 * iRecurring indexes Labels 0 yearly to 3 daily. A value outside 0..3 throws, and nothing here
	 * catches it.
	 */
	void confirmRecreateEvents(int iRecurring){
		final CharSequence[] Labels = {getString(R.string.recreate_events_yearly), getString(R.string.recreate_events_monthly),
				getString(R.string.recreate_events_weekly), getString(R.string.recreate_events_daily)};
		RecreateConfirmListener cListener = new RecreateConfirmListener(this, iRecurring);
		new AlertDialog.Builder(this)
		.setMessage(Labels[iRecurring]+"?")
		.setPositiveButton(R.string.yes, cListener)
		.setNegativeButton(R.string.no, cListener)
		.show();
	}
	
	/**
	 * Three separate listeners: neutral for No, negative for Report and positive for Yes.
	 */
	final void confirmDeleteWhenImport(){
		String sTitle = getString(R.string.check_delete_confirm);
		String sMessage = getString(R.string.check_delete_when_import_warning);
		new AlertDialog.Builder(this).setMessage(sMessage).setTitle(sTitle).setCancelable(true)
		.setNeutralButton(R.string.no, new CheckDeleteOffListener(this))
		.setNegativeButton(R.string.report, new CheckDeleteSyncListener(this))
		.setPositiveButton(R.string.yes, new CheckDeleteWarningListener(this)).show();	
	}
	
	/**
	 * super runs first. The widget service check, closing the database and unregistering the
	 * receiver from onCreate then share one try, so an exception skips the later steps silently.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppUtils.startWidgetServiceIfNeeded(SettingsSyncEvent.this);
			// always check if you have taskDatabase in use and unclosed.
			if(calendarDb != null){
				calendarDb.close();
				calendarDb = null;
			}
			// always unregister receiver in onDestroy
			if(screenReceiver != null){
				unregisterReceiver(screenReceiver);
			}
		} catch (Exception e){

		}
	}

	/**
	 * -1 means no item starts selected; the chosen index corresponds to durationValues.
	 */
	final void showDurationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.default_duration);
		builder.setSingleChoiceItems(durationLabels, -1, new SelectLimitListener(this));
		builder.setNegativeButton("Cancel", new CancelNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Items are in the same order as the labels in confirmRecreateEvents, which takes the same 0
	 * to 3 index.
	 */
	final void showRecreateEventsDialog(){
		final CharSequence[] items = {getString(R.string.recreate_events_yearly), getString(R.string.recreate_events_monthly),
				getString(R.string.recreate_events_weekly), getString(R.string.recreate_events_daily)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recreate_events);
		RecreateEventsChoiceListener cListener = new RecreateEventsChoiceListener(this);
		builder.setItems(items, cListener);
		builder.setNegativeButton(R.string.cancel, new SkipNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Managed dialog: onCreateDialog builds it the first time, and onPrepareDialog refreshes it on
	 * every show.
	 */
	final void showTimePickerDialog(){
		showDialog(TIME_DIALOG_ID);
	}

	/**
	 * The search starts at j = 1, so "none" (-1 at index 0) and any value not in the table both
	 * preselect index 0. For example, 30 preselects index 5. The catch covers reminderValues being
	 * null.
	 */
	final void showReminderDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_Reminder);
		int iSelected = 0;
		try{
			int iReminderMin = AppUtils.defaultReminderMinutes;
			for(int j=1; j<reminderValues.length;j++){
				if (iReminderMin == reminderValues[j]){
					iSelected = j;
					break;
				}
			}
		} catch (Exception e){
			
		}
		builder.setSingleChoiceItems(reminderLabels, iSelected, new EventsReminderSelectListener(this));
		builder.setNegativeButton(R.string.cancel, new ClearNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	final void confirmSyncReminder(){
		ReminderMobileListener cListener = new ReminderMobileListener(this);
		new AlertDialog.Builder(this)
		.setMessage(R.string.sync_reminder_title_yes_no)
		.setPositiveButton(R.string.yes, cListener)
		.setNegativeButton(R.string.no, cListener)
		.show();
	}


	/**
	 * Does nothing without calendar permission, and shows no dialog when the provider returns no
	 * calendars. Index 0 is a "Do Not Sync" entry whose id "0" matches the stored value bindViews
	 * treats as none. Provider rows fill 1..count, so items and mod_items line up. iSelected stays
	 * 0 when no row matches the stored id.
	 */
	final void selectCalendar(){
		if (!PermissionUtils.hasCalendarPermissions(this)) return;
		Cursor c;
		try{
			if(AppUtils.supportsApi14()){
				Logger.log("selectCalendar 1");
				c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","calendar_displayName"}, null ,null, null);
			} else {
				Logger.log("selectCalendar 2");
				c = getContentResolver().query(TaskDatabase.calendarsUri, new String[] {"_id","displayName"}, "selected!=0" ,null, null);
			}
			if (c.getCount() == 0) { c.close(); return; }
			CharSequence [] items = new CharSequence[c.getCount()+1];
			String [] mod_items = new String[c.getCount()+1];
			items[0] = " --- Do Not Sync --- ";
			mod_items[0] = "0";
			int j=0;
			String displayName;
			String _id;
			int iSelected = 0;
			while (c.moveToNext()){
				j++;
				_id = c.getString(0) ;
				displayName = c.getString(1) ;
				if(_id.compareTo(Integer.toString(AppSettings.getSyncCalendar(calendarDb))) == 0){
					iSelected = j;
				}
				items[j] = displayName;
				mod_items[j] = _id;
			}
			c.close();
			// Creating and Building the Dialog 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Calendar");
			builder.setSingleChoiceItems(items, iSelected, new CalendarChoiceListener(this,mod_items, items));
			builder.setNegativeButton("Cancel", new NeutralNoopListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e){
			Logger.log("selectCalendar Error:"+e.getMessage());
		}
	}

	/**
	 * bCalendar is passed on to the listener: true for the first core pair and false for the *Land
	 * pair.
	 */
	void showEndTimePicker(final boolean bCalendar){
		final CharSequence[] items = timeLabels;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.endtime);
		builder.setItems(items, new CoreEndDialogListener(this, bCalendar));
		builder.setNegativeButton(R.string.cancel, new CloseNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}


	void showStartTimePicker(final boolean bCalendar){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.starttime);
		builder.setItems(timeLabels, new CoreStartDialogListener(this, bCalendar));
		builder.setNegativeButton(R.string.cancel, new DismissNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Index 0 is title_default and item i+1 is tzHashMap entry i, shown as "name ( gmt ) ".
	 * bCalendarSettings is passed to the listener to tell the calendar row from the event row.
	 */
	void showTimezonePicker(final boolean bCalendarSettings){
		List<HashMap<String,Object>> tzHashMap = (List) TimeZoneHelper.getZonesSortedByGMT(this);
		String [] items = new String[tzHashMap.size()+1];
		items[0] = getString(R.string.title_default);
		for (int i=0; i<tzHashMap.size(); i++){
			items[i+1] = tzHashMap.get(i).get("name").toString()
						+" ( "+tzHashMap.get(i).get("gmt").toString()+" ) ";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new CalendarListSelectListener(this, tzHashMap, bCalendarSettings));
		builder.setNegativeButton(R.string.cancel, new ExitNoopListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}


	protected void showAlert(String sTitle, String sMessage){
		AppUtils.showMessageDialog(this, sTitle, sMessage);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		AppUtils.promptLicense(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_sync_event);
		setTitle(getString(R.string.settings_name)+": "+getString(R.string.calendar_name));
		// initialize screen receiver
		final IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered here and unregistered in onDestroy; onResume checks
		// ScreenReceiver.wasScreenOff.
		screenReceiver = new ScreenReceiver();
		// register screen receiver
		registerReceiver(screenReceiver, theFilter);
		calendarDb = new TaskDatabase(this);
		calendarDb.open();
		AppUtils.initCommon(this, calendarDb);
		Bundle extras = getIntent().getExtras();
		if (extras != null) { // may be null if starting the activity manually
			try{
				wizardMode = extras.getBoolean("WIZARD");
			} catch (Exception e){
				wizardMode = false;
			}
		}	
		// reminder minutes
		reminderValues = new int[] {-1,0,5,10,15,30,60,120,180,240, 300, 360, 420, 480, 540,600,660, 720,1080,1440,2880, 4320, 5760, 10080, 20160};
		reminderLabels = new String[] {getString(R.string.opt_none),
				"0 "+getString(R.string.opt_minute), 
				"5 "+getString(R.string.opt_minute), 
				"10 "+getString(R.string.opt_minute),
				"15 "+getString(R.string.opt_minute),
				"30 "+getString(R.string.opt_minute),
				"1 "+getString(R.string.opt_hour),
				"2 "+getString(R.string.opt_hours),
				"3 "+getString(R.string.opt_hours),
				"4 "+getString(R.string.opt_hours),
				"5 "+getString(R.string.opt_hours),
				"6 "+getString(R.string.opt_hours),
				"7 "+getString(R.string.opt_hours),
				"8 "+getString(R.string.opt_hours),
				"9 "+getString(R.string.opt_hours),
				"10 "+getString(R.string.opt_hours),
				"11 "+getString(R.string.opt_hours),
				"0.5 "+getString(R.string.opt_days),
				"18 "+getString(R.string.opt_hours),
				"1 "+getString(R.string.opt_day),
				"2 "+getString(R.string.opt_days),
				"3 "+getString(R.string.opt_days),
				"4 "+getString(R.string.opt_days),
				"1 "+getString(R.string.opt_week),
				"2 "+getString(R.string.opt_weeks)};
		durationLabels = new String [] {"15 "+getString(R.string.opt_minute), "30 "+getString(R.string.opt_minute), 
				"45 "+getString(R.string.opt_minute), "60 "+getString(R.string.opt_minute), "90 "+getString(R.string.opt_minute), 
				"120 "+getString(R.string.opt_minute), "180 "+getString(R.string.opt_minute)};
		durationValues = new int[] {15, 30, 45, 60, 90, 120, 180};
		// Runs last, after calendarDb is open, wizardMode is read and the tables exist.
		bindViews();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_DIALOG_ID:
        	try {
				// Stored minutes are split as in bindViews: 510 becomes 8:30. The 24-hour mode
				// follows the device setting, and a failed read returns no dialog.
				int totalMin = AppSettings.getEventStartTime(calendarDb);
				startHour = totalMin/60;
				startMinute = totalMin % 60;
				return new TimePickerDialog(this, timeSetListener, startHour, startMinute,
						DateFormat.is24HourFormat(this));
        	} catch (Exception e){
        		return null;
        	}
        }
        return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case TIME_DIALOG_ID:
        	try{
        		// Re-reads the stored time on every show, so the reused dialog reflects a value
        		// saved since it was created. Failures leave the dialog unchanged.
        		int totalMin = AppSettings.getEventStartTime(calendarDb);
        		startHour = totalMin/60;
	            startMinute = totalMin % 60;
	        	((TimePickerDialog) dialog).updateTime(startHour, startMinute);
        	} catch (Exception e){
        		
        	}
            break;
        }

	}

	@Override
	protected void onResume() {
		// The screen-off check and password refresh happen before super.onResume.
		if(ScreenReceiver.wasScreenOff()) refreshSettings();
		super.onResume();
	}
	
}
