/*
 * Edits a recurrence pattern for an event or task and returns it to the caller as an XML string.
 * onCreate reads the caller's extras into the working EventData ee, and also into originalMain
 * when a pattern is supplied. It then builds the widgets in initViews, fills defaults in
 * newPatternInit and, in edit mode, loads ee into the widgets through setPattern. While the user
 * edits, widget text and tags hold the state, and updateEventEntity rebuilds ee from them whenever
 * a derived value is needed. Saving runs trySave, which rebuilds ee and checks the duration and
 * any change, then finishWithPattern returns the XML under the PATTERN extra.
 */
package com.talvevo.vcorganizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Activity that keeps all recurrence editor state in fields. Many helper listener and dialog
 * classes are constructed with this instance, and its package-private methods such as
 * switchPatternType, reloadPattern, setStartTime and trySave are open to them.
 */
public class EditRecurrence extends Activity {
	
	/**
	 * True when the caller passed TASK. It hides the time panel, shows the regenerate rows in each
	 * pattern layout, and lets the regenerate radio buttons take effect in updateEventEntity. For
	 * tasks, the range radio buttons also decide rangeType.
	 */
	boolean isTask=false;
	/**
	 * Runs the app's password login against the database helper; onResume calls this only after
	 * ScreenReceiver reports that the screen was off.
	 */
	private void attachScreenHelper() {
		AppUtils.startPasswordLogin(this,screenHelper);
	}
	
    /**
     * Only one of these four layouts is visible at a time; switchPatternType shows the one that
     * matches the pattern type and hides the other three.
     */
    LinearLayout dailyLayout,weeklyLayout,monthlyLayout,yearlyLayout;
    /**
     * patternLabel's tag holds the pattern type as an Integer (0 daily, 1 weekly, 2 monthly, 5
     * yearly). The start and end time tags hold yyyyMMddHHmm strings, and durationLabel's tag
     * holds the duration in minutes as an Integer. updateEventEntity reads all of these back.
     */
    TextView patternLabel,startTimeLabel,endTimeLabel,durationLabel;
    
    //Daily Layout
    RadioButton dailyEveryDay,dailyWeekday,dailyRegenerate;
    /**
     * updateEventEntity parses the text of these count fields with Integer.parseInt, so they must
     * hold whole numbers whenever a pattern is built.
     */
    EditText dailyEveryDays,dailyRegenerateCount;
    LinearLayout dailyWeekdayLayout;
    
    //Weekly Layout
    RadioButton weeklyEveryWeek,weeklyRegenerate;
    EditText weeklyEveryWeeks,weeklyRegenerateCount;
    /**
     * Each box stands for one bit of the weekly day mask, from Sunday as 1 up to Saturday as 64.
     */
    CheckBox checkSunday,checkMonday,checkTuesday,checkWednesday,checkThursday,checkFriday,checkSaturday;
    
    //Monthly Layout
    RadioButton monthlyDayOf,monthlyEvery,monthlyRegenerate;
    /**
     * monthlyEveryDays and monthlyEveryMonth1 feed the day-of-month form; monthlyEveryMonth2 feeds
     * the nth-weekday form.
     */
    EditText monthlyEveryDays,monthlyEveryMonth1,monthlyEveryMonth2,monthlyRegenerateCount;
    /**
     * These tags hold the instance number (1 to 5, where 5 means last) and the weekday bitmask for
     * the nth-weekday monthly form.
     */
    TextView monthlyEveryLabel,monthlyDayLabel;
    
    //Yearly Layout
    RadioButton yearlyOn,yearlyOnThe,yearlyRegenerate;
    /**
     * yearlyEveryYears holds years, and updateEventEntity multiplies it by 12 because yearly
     * intervals are stored in months.
     */
    EditText yearlyEveryYears,yearlyDay,yearlyRegenerateCount;
    /**
     * yearlyOnLabel and yearlyMonthLabel tags hold a month number from 1 to 12. yearlyTheLabel
     * holds the instance and yearlyDayLabel holds the weekday bitmask.
     */
    TextView yearlyOnLabel,yearlyTheLabel,yearlyDayLabel,yearlyMonthLabel;
    
    //Range 
    TextView startDateLabel,endByLabel;
    EditText rangeOccurrence;
    RadioButton rangeNoEnd,rangeEndAfter,rangeOnThe;
    Button removeButton;
    
    /**
     * onCreate fills these as two parallel arrays of equal length, where the label at each
     * position describes the minute count at the same position. Any change must keep both arrays
     * in step.
     */
    CharSequence[] durationLabels = null;
    int[] durationValues = null;
    String startText = "";
    String endText = "";
    private String pendingValue = "";
    
	@SuppressLint("SimpleDateFormat")
	final void showYearlyNthDayPicker()
	{
		// Five ordinal choices. The last entry stands for the last occurrence, which setPattern
		// shows for instance 5.
		final CharSequence[] items = {
				getString(R.string.day_first),
				getString(R.string.day_second),
				getString(R.string.day_third),
				getString(R.string.day_fourth),
				getString(R.string.day_last) };
	
	    // RecurrenceUnitDialogListener receives the item labels along with this activity; Cancel
	    // goes to a separate empty listener.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceUnitDialogListener(
                this,items));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceUnitEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	final void showYearlyWeekdayPicker()
	{
		// Ten choices: any day, weekday, weekend day, then the seven days from Sunday to Saturday.
		// The pick goes to RecurrenceRepeatDialogListener.
		final CharSequence[] items = { 
				getString(R.string.day_lower), 
				getString(R.string.weekday), 
				getString(R.string.weekendday), 
				getString(R.string.sunday), 
				getString(R.string.monday), 
				getString(R.string.tuesday), 
				getString(R.string.wednesday), 
				getString(R.string.thursday), 
				getString(R.string.friday), 
				getString(R.string.saturday)};
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceRepeatDialogListener(this,items));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceRepeatEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
	}
	
	final void showOnMonthPicker()
	{
		// Month names for months 1 to 12; item positions are zero-based, so position 0 holds month
		// 1.
		final String[] items = new String[12];
		
		for(int i=0;i<12; i++)
		{
			items[i] = AppUtils.getMonthName(i+1);
		}

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceCountDialogListener(this));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceCountEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
		
	}
	
	/**
	 * Shown when a changed pattern is saved for an existing stored non-task entry. Yes and No
	 * share one listener, which gets the pressed button through the DialogInterface callback.
	 */
	private void confirmExitDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = 
				new RecurrenceConfirmDialogListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setMessage(R.string.exception_will_be_cancel)
		.setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener)
		.show();
	}

	
	/**
	 * Shown when Back is pressed after the pattern changed for an existing stored non-task entry;
	 * Yes and No share one listener.
	 */
	private void confirmSaveDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = 
				new RecurrenceButtonDialogListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setMessage(R.string.recurrence_change_save)
		.setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener)
		.show();
	}
	
	/**
	 * Scratch values that parseDate and parseTime fill just before a date or time picker is
	 * created or reset. dialogId records the last id passed to onCreateDialog or onPrepareDialog.
	 */
	int dialogId;
	private int dialogYear;
	private int dialogMonth;
	private int dialogDay;
	private int hour;
	private int minute;

	/**
	 * Reads an HHmm string: characters 0–1 give the hour and 2–3 the minute, so "0930" gives 9 and
	 * 30. Null, empty, short or non-numeric input falls back to 08:00.
	 */
	private void parseTime(String strTime)
	{
		try
		{
		if(strTime==null||strTime=="")
		{
			hour = 8; minute = 0;
		}
		else
		{
			hour = Integer.parseInt(strTime.substring(0,2));
			minute = Integer.parseInt(strTime.substring(2,4));
		}
		}
		catch(Exception ex)
		{
			hour = 8; minute = 0;
		}
	}
	

	/**
	 * Reads yyyyMMdd into the picker fields. The month is lowered by one because DatePickerDialog
	 * months run from 0 to 11, so characters 4–5 of "06" yield 5. Null, empty or unparsable input
	 * uses today's date. Date.getYear counts from 1900, so 1900 is added back.
	 */
	private void parseDate(String strDate)
	{
		try
		{
			if(strDate==null||strDate=="")
			{
				Date dt = new Date();
				dialogYear = dt.getYear()+1900; dialogMonth = dt.getMonth(); dialogDay = dt.getDate();
			}
			else
			{
				dialogYear = Integer.parseInt(strDate.substring(0,4));
				dialogMonth = Integer.parseInt(strDate.substring(4,6))-1;
				dialogDay = Integer.parseInt(strDate.substring(6,8));
			}
		}
		catch(Exception ex)
		{
			Date dt = new Date();
			dialogYear = dt.getYear()+1900; dialogMonth = dt.getMonth(); dialogDay = dt.getDate();
		}
	}
	
	/**
	 * Listeners for the legacy picker dialogs that onCreateDialog builds; each is constructed with
	 * this activity.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = 
			new RecurrenceDateSetListener(this);
	
	private TimePickerDialog.OnTimeSetListener startTimeSetListener =
			new RecurrenceStartTimeSetListener(this);
	
	private TimePickerDialog.OnTimeSetListener endTimeSetListener =
			new RecurrenceEndTimeSetListener(this);
	
	/**
	 * Time zone ids taken from the caller's extras. initViews shows a zone label for each one only
	 * when AppUtils.isTimeZoneChanged returns true for it.
	 */
	String timeZoneStartId,timeZoneEndId;
	/**
	 * Registered in onCreate for screen-on and screen-off broadcasts, and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver screenReceiver;
    /**
     * Opened in onCreate and closed in onDestroy; it is handed to the password login on resume.
     */
    ContactDatabase screenHelper;
    ActionBarHelper header;

    /**
     * Passes the current HHmm, characters 8–11 of the yyyyMMddHHmm tag, to TimeDialog under TIME.
     * If the tag is missing or too short, the substring throws and the dialog opens with no time.
     * Request code 3 makes onActivityResult call setStartTime.
     */
    final void openStartTimePicker()
    {
    	try
    	{
			Intent intent = new Intent(this,TimeDialog.class);
			
			String time = ((String)startTimeLabel.getTag()).substring(8, 12);
				intent.putExtra("TIME", time);
				startActivityForResult(intent,3);  
    	}
    	catch(Exception ex)
    	{
    		Intent intent = new Intent(this,TimeDialog.class);
    		startActivityForResult(intent,3);
    	}
    }
    
    /**
     * Works like the start picker but reads the end time tag and uses request code 4, so
     * onActivityResult calls setEndTime.
     */
    final void openEndTimePicker()
    {
    	try
    	{
			Intent intent = new Intent(this,TimeDialog.class);
			
			String time = ((String)endTimeLabel.getTag()).substring(8, 12);
				intent.putExtra("TIME", time);
				startActivityForResult(intent,4);  
    	}
    	catch(Exception ex)
    	{
    		Intent intent = new Intent(this,TimeDialog.class);
    		startActivityForResult(intent,4);
    	}
    }
	
	/**
	 * Sets the end-by date from a picked calendar. Dates are compared as yyyyMMdd strings, whose
	 * fixed width makes text order match date order. An end before the start shows a message and
	 * changes nothing. On success the tag gets a "0000" time suffix and the end-by range option is
	 * selected.
	 */
	void updateEndDate(Calendar c)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat);
			SimpleDateFormat setf = new SimpleDateFormat("yyyyMMdd");
			
			String strNameDate = setf.format(c.getTime());
			if(strNameDate.compareTo(((String)startDateLabel.getTag()).substring(0,8))<0)
			{
				AppUtils.showMessageDialog(this, getString(R.string.recurrenc_range), getString(R.string.invalid_end_start_time));
				return;
			}
			
			endByLabel.setText(sdf.format(c.getTime()));
			endByLabel.setTag(strNameDate+"0000");
			
			rangeNoEnd.setChecked(false);
			rangeEndAfter.setChecked(false);
			rangeOnThe.setChecked(true);
		}
		catch(Exception ex)
		{
			Logger.log("UpdateEndDate Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Sets the pattern start label and its yyyyMMdd0000 tag; unlike updateEndDate, it does not
	 * check the date against the other end of the range.
	 */
	void updateStartDate(Calendar c)
	{
		try
		{
			SimpleDateFormat sdf = 
					new SimpleDateFormat(AppUtils.longDateFormat);
			SimpleDateFormat setf = new SimpleDateFormat("yyyyMMdd");
			
			String strDate = setf.format(c.getTime());
			startDateLabel.setText(sdf.format(c.getTime()));
			startDateLabel.setTag(strDate+"0000");
		}
		catch(Exception ex)
		{
			Logger.log("UpdateStartDate Error:"+ex.getMessage());
		}
	}
	
    /**
     * Ids 3 and 4 are shared by the options menu from onCreateOptionsMenu and the actions added in
     * buildActionMenu. Any other id returns false so the caller falls back to default handling.
     */
    boolean handleMenuItem(int itemId)
    {
        switch(itemId)
        {
            case 3:
                trySave();
                return true;
                    
            case 4:
            	finishCancelled();
                return true;
            
        	default:
                return false;
       
        }
      
    }
	
	/**
	 * Lists durationLabels, one entry per duration value; the tapped position goes to
	 * EditRecurrenceIntervalDialogListener.
	 */
	final void showDurationPicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.duration);
		
		builder.setItems(durationLabels, new EditRecurrenceIntervalDialogListener(this));
		builder.setNegativeButton("Cancel", new EditRecurrenceEmptyDialogListener(this));
				    
		AlertDialog durationDialog = builder.create();
		
		durationDialog.show();
	}
	
	final void showPatternTypePicker()
	{
		// List positions 0–3 stand for daily, weekly, monthly and yearly, while patternType stores
		// yearly as 5.
		CharSequence patternTypes[] = new CharSequence[] {
				getString(R.string.daily),
				getString(R.string.weekly), 
				getString(R.string.monthly), 
				getString(R.string.yearly)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recurrence_patten);
		
		int selected = 0;
		
		// Maps the stored type to its list position, so 5 maps to 3. A value outside 0, 1, 2 and 5
		// leaves position 0 preselected.
		switch(patternType)
		{
		case 0:
			selected = 0;
			break;
		case 1:
			selected = 1;
			break;
		case 2:
			selected = 2;
			break;
		case 5:
			selected = 3;
			break;
		}

		builder.setSingleChoiceItems(patternTypes, selected,
			new EditRecurrenceTypeDialogListener(this));
		
		builder.setNegativeButton(R.string.cancel, new EditRecurrenceEmptyListener(this));
		builder.create().show();
	}
	
	final void applySlideTransition()
	{
   	 // Applies the slide transition only above API level 5 (Eclair).
   	 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR)
  		WidgetHelper.applySlideRightTransition(this);
	}
	
	/**
	 * Resets the header menu and adds Save as id 3 and Cancel as id 4, the two ids handleMenuItem
	 * understands.
	 */
	final void buildActionMenu()
	{
		try
		{
            header.initDefaultMenu();
            header.addAction(3,R.string.save,R.drawable.ic_save32);
            header.addAction(4,R.string.cancel,R.drawable.ic_cancel32);
		}
		catch(Exception ex)
		{
			Logger.log("BuildActionMenu Error:"+ex.getMessage());
		}
	}

	/**
	 * Builds the custom action bar into ll_activity_header using the display size; getWidth and
	 * getHeight are deprecated, hence the suppression. Each button hookup has its own try, so a
	 * failure is logged and the remaining buttons are still wired.
	 */
	@SuppressWarnings("deprecation")
    private void setupActivityHeader()
    {
         header = new ActionBarHelper();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.ll_activity_header);
       
        Display display = getWindowManager().getDefaultDisplay();
                        
        linearLayout.addView(header.createBar(this, R.drawable.organizer, 
                this.getString(R.string.recurrence),display.getWidth(),display.getHeight(),true));
       
        header.setMenuListener(new RecurrenceMenuRefreshCallback(this));
        header.setItemListener(new RecurrenceMenuItemListener(this));
        
        try
        {
            header.getLeftButton().setOnClickListener(new RecurrenceBackClickListener(this));
        }
        catch(Exception ex)
        {
            Logger.log("setActivityHeader SetBack Error:"+ex.getMessage());
        }
      
        try
        {
            header.insertAction(R.drawable.ic_save32,R.string.save)
                    .setOnClickListener(new RecurrenceSaveClickListener(this));
        }
        catch(Exception ex)
        {
            Logger.log("setActivityHeader SetEdit Error:"+ex.getMessage());
        }
        
        try
        {
            header.insertAction(R.drawable.ic_cancel32,R.string.cancel)
                    .setOnClickListener(new RecurrenceCancelClickListener(this));
        }
        catch(Exception ex)
        {
            Logger.log("setActivityHeader SetDelete Error:"+ex.getMessage());
        }
    }
	 
	//Opens the calendar picker for the pattern start date
	final void openStartDateDialog() {
		// DATE is added only when AppUtils.isDateOutOfRange returns false for the tag; otherwise
		// the calendar dialog opens with no DATE extra. The result returns under 201 and reaches
		// updateStartDate.
		Intent intent = new Intent(EditRecurrence.this,CalendarDialog.class);
		
		String patternStartDate = (String) startDateLabel.getTag();
		if(!AppUtils.isDateOutOfRange(patternStartDate)) {
			 intent.putExtra("DATE",patternStartDate);
		}
		
		startActivityForResult(intent, 201);
	}
	//Opens the calendar picker for the pattern end date
	final void openEndDateDialog() {
		// Same as the start date picker but for the end-by tag, using request code 202, so the
		// result reaches updateEndDate.
		Intent intent = new Intent(EditRecurrence.this,CalendarDialog.class);
		
		String patternEndDate = (String) endByLabel.getTag();
		if(!AppUtils.isDateOutOfRange(patternEndDate)) {
			 intent.putExtra("DATE",patternEndDate);
		}
		
		startActivityForResult(intent, 202);
	}
	
	/**
	 * Acts only for tasks: it selects the no-end range and resets the occurrence count to 10. Any
	 * exception is swallowed.
	 */
	final void resetRangeOccurrence()
	{
		try
		{
			if(!isTask)
				return;
				 
			rangeNoEnd.setChecked(true);
			rangeEndAfter.setChecked(false);
			rangeOnThe.setChecked(false);
			
			rangeOccurrence.setText("10"); rangeOccurrence.setTag("10");
		}
		catch(Exception ex)
		{}
	}

	@SuppressLint("SimpleDateFormat")
	final void showMonthlyNthDayPicker()
	{
		// Ordinal choices for the monthly nth-weekday form; the last entry stands for instance 5.
		final CharSequence[] items = {
				getString(R.string.day_first),
				getString(R.string.day_second),
				getString(R.string.day_third),
				getString(R.string.day_fourth),
				getString(R.string.day_last) };
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceOptionDialogListener(this,items));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	final void showMonthlyWeekdayPicker()
	{
		// The same ten weekday choices as the yearly picker; the pick goes to
		// RecurrenceDayDialogListener.
		final CharSequence[] items = {
				getString(R.string.day_lower), 
				getString(R.string.weekday), 
				getString(R.string.weekendday), 
				getString(R.string.sunday), 
				getString(R.string.monday), 
				getString(R.string.tuesday), 
				getString(R.string.wednesday), 
				getString(R.string.thursday), 
				getString(R.string.friday), 
				getString(R.string.saturday)};
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceDayDialogListener(this,items));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceDayEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
	}
	
	final void showYearlyMonthPicker()
	{
		// Month names 1 to 12 for the yearly nth-weekday form; the pick goes to
		// RecurrenceNumberDialogListener.
		final String []items = new String[12];
		
		for(int i=0;i<12;i++)
			items[i] = 
				AppUtils.getMonthName(i+1);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	    builder.setItems(items, new RecurrenceNumberDialogListener(this));
	    builder.setNegativeButton(R.string.cancel, new RecurrenceNumberEmptyDialogListener(this));
	    AlertDialog alert = builder.create();
	
	    alert.show();
	}
	
    /**
     * Calendar id from the extras, where -1 means none was given. At 0 or more, updateEventEntity
     * sets rangeType from the chosen range option even for events.
     */
    long calendarId = -1;

	    /**
	     * Returns the number of occurrences RecurrenceUtils counts between the two dates;
	     * updateEventEntity uses it for the end-by range.
	     */
	    int computeInterval(EventData ed,String strStart,String strEnd)
	    {
	    	return RecurrenceUtils.countOccurrences(ed, strStart, strEnd);
	    }
	    
	    /**
	     * Returns RecurrenceUtils.getEndDate for the pattern, which updateEventEntity stores as
	     * the pattern start date.
	     */
	    String computeStartDate(EventData ed)
	    {
	    	return RecurrenceUtils.getEndDate(ed);
	    }
	    
	    /**
	     * Returns the pattern end date that RecurrenceUtils works out from the pattern, its
	     * occurrence count and the given start.
	     */
	    String computeEndDate(EventData ed,String strStart)
	    {
	    	return RecurrenceUtils.getPatternEndDate(ed, strStart);
	    }
	    
	    /**
	     * Working pattern that updateEventEntity rebuilds from the widgets and finishWithPattern
	     * serialises. entityBuilt records whether the last rebuild finished without an exception,
	     * and trySave stops when it did not.
	     */
	    EventData ee = new EventData();
	    boolean entityBuilt = false;
	    /**
	     * Rebuilds ee from scratch, so any field the current form does not set keeps EventData's
	     * default. Time and duration come first, then the pattern chosen by patternLabel's tag,
	     * then the range. A parse failure or missing tag jumps to the catch, which clears
	     * entityBuilt and shows a toast.
	     */
	    void updateEventEntity()
	    {
	    	try
	    	{
	    	Logger.log("updateEventEntity");
	    	ee = new EventData();
	    	
	    	ee.isRecurring = "True";
	    	ee.fromTime = (String) startTimeLabel.getTag();
	 
	    	try
	    	{
	    		// The duration tag takes priority. If it is missing or not an Integer, the cast
	    		// throws and the end time tag is used instead.
	    		ee.setDuration((Integer) durationLabel.getTag());
	    	}
	    	catch(Exception ex)
	    	{
	    		Logger.log("Set End Time Error:"+ex.getMessage());
	    		ee.setEndTime((String) endTimeLabel.getTag());
	    	}
	    	
	    	// Types written here: daily 0; weekday-only 1 with mask 62 and interval 0; weekly 1;
	    	// monthly 2; nth-weekday monthly 3; yearly 5; nth-weekday yearly 6. Regenerate counts
	    	// only for tasks, so for events a checked regenerate button is ignored and the other
	    	// options are read.
	    	switch((Integer) patternLabel.getTag())
	    	{
	    	case 0:
	    		if(dailyRegenerate.isChecked()&&isTask)
	    		{
	    			ee.regenerate = "True";
	    			ee.recurrenceType = 0;
	    			ee.interval = Integer.parseInt(dailyRegenerateCount.getText().toString());
	    		}
	    		else
	    		{
	    			ee.regenerate = "False";
	    			if(dailyEveryDay.isChecked())
	    			{
	    				ee.recurrenceType = 0;
	    				ee.interval = Integer.parseInt(dailyEveryDays.getText().toString());
	    			}
	    			else
	    			{
	    				ee.recurrenceType = 1;
	    				// 62 = Monday 2 + Tuesday 4 + Wednesday 8 + Thursday 16 + Friday 32. The
	    				// interval of 0 is what setPattern uses to show this as the daily weekday
	    				// form.
	    				ee.dayOfWeekMask = 62; //Weekday only
	    				ee.interval = 0;
	    			}
	    		}
	    		break;
	    	case 1:
	    		if(weeklyRegenerate.isChecked()&&isTask)
	    		{
	    			ee.regenerate = "True";
	    			ee.recurrenceType = 1;
	    			ee.interval = Integer.parseInt(weeklyRegenerateCount.getText().toString());
	    		}
	    		else
	    		{
	    	    	ee.regenerate = "False";
	    	    	ee.recurrenceType = 1;
	    	    	ee.interval = Integer.parseInt(weeklyEveryWeeks.getText().toString());
	    	    	
	    	    	// Builds the mask with one bit per checked day, so Monday and Wednesday give 2
	    	    	// | 8 = 10. With no day checked the mask stays 0.
	    	    	int nSel = 0;
	    	    	if(checkSunday.isChecked())
	    	    		nSel |= 1;
	    	    	if(checkMonday.isChecked())
	    	    		nSel |= 2;
	    	    	if(checkTuesday.isChecked())
	    	    		nSel |= 4;
	    	    	if(checkWednesday.isChecked())
	    	    		nSel |= 8;
	    	    	if(checkThursday.isChecked())
	    	    		nSel |= 16;
	    	    	if(checkFriday.isChecked())
	    	    		nSel |= 32;
	    	    	if(checkSaturday.isChecked())
	    	    		nSel |= 64;
	    	    	ee.dayOfWeekMask =nSel;
	    		}
	    		break;
	    	case 2:
	    		if(monthlyRegenerate.isChecked()&&isTask)
	    		{
	    			ee.regenerate = "True";
	    			ee.recurrenceType = 2;
	    			ee.interval = Integer.parseInt(monthlyRegenerateCount.getText().toString());
	    		}
	    		else 
	    		{	
	    			ee.regenerate = "False";
		    		if(monthlyDayOf.isChecked())
		    		{
		    			ee.recurrenceType = 2;
		    			ee.dayOfMonth = Integer.parseInt(monthlyEveryDays.getText().toString());
		    			ee.interval = Integer.parseInt(monthlyEveryMonth1.getText().toString());
		    		}
		    		else
		    		{
		    			ee.recurrenceType = 3;
		    			ee.instance =(Integer) monthlyEveryLabel.getTag();
		    			ee.dayOfWeekMask =(Integer) monthlyDayLabel.getTag();
		    			ee.interval = Integer.parseInt(monthlyEveryMonth2.getText().toString());
		    		}
	    		}
	    		break;
	    	case 5:
	    		if(yearlyRegenerate.isChecked()&&isTask)
	    		{
	    			ee.regenerate = "True";
	    			ee.recurrenceType = 5;
	    			ee.interval = Integer.parseInt(yearlyRegenerateCount.getText().toString());
	    		}
	    		else
	    		{		
	    	    	ee.regenerate = "False";
		    		if(yearlyOn.isChecked())
		    		{
		    			ee.recurrenceType = 5;
		    			// Years become months here: every 2 years is stored as 24, and setPattern
		    			// divides by 12 again.
		    			ee.interval = Integer.parseInt(yearlyEveryYears.getText().toString())*12;
		    			ee.monthOfYear = (Integer)yearlyOnLabel.getTag();
		    			ee.dayOfMonth = Integer.parseInt(yearlyDay.getText().toString());
		    		}
		    		else
		    		{
		    			ee.recurrenceType = 6;
		    	    	ee.interval = Integer.parseInt(yearlyEveryYears.getText().toString())*12;
		    	    	ee.instance = (Integer)yearlyTheLabel.getTag();
		    	    	ee.dayOfWeekMask = (Integer)yearlyDayLabel.getTag();
		    	    	ee.monthOfYear = (Integer)yearlyMonthLabel.getTag();
		    		}
	    		}
	    		break;
	    	}
	    	
	    	// This start date from the label tag is replaced below by computeStartDate's result.
	    	ee.patternStartDate = (String) startDateLabel.getTag();
	    	// Empty or non-numeric text in any count field throws NumberFormatException. The outer
	    	// catch then shows the toast, and trySave saves nothing.
	    	ee.occurrences = Integer.parseInt(rangeOccurrence.getText().toString());
	    	ee.patternEndDate = (String) endByLabel.getTag();
	    	
	    	// noEndDate is always written. rangeType is written here only for tasks, and later
	    	// only when calendarId is 0 or more.
	    	ee.noEndDate = 
	    			rangeNoEnd.isChecked()?
	    			"True":"False";
			if(isTask)
			{
		    	if(rangeNoEnd.isChecked())
		    		ee.rangeType = 0;
		    	if(rangeEndAfter.isChecked())
		    		ee.rangeType = 1;
		    	if(rangeOnThe.isChecked())
		    		ee.rangeType = 2;
			}
	    	
	    	Logger.log("Before");
	    	ee.logPattern();
	    	// The start is normalised first because every end-date and count calculation below
	    	// starts from it.
	    	ee.patternStartDate = computeStartDate(ee);
	    	Logger.log(" eeMain.PatternStartDate:"+ee.patternStartDate);
	    	// No end still stores 10 occurrences and the end date those 10 would reach.
	    	if(AppUtils.parseBoolean(ee.noEndDate))
	    	{
	    		ee.occurrences = 10;
	    		ee.patternEndDate = computeEndDate(ee,ee.patternStartDate);
		    	if(calendarId>=0)
		    		ee.rangeType = 0;
	    	}
	    	else if(rangeEndAfter.isChecked())
	    	{
    	 		// End after a count: the end date follows from the typed occurrence count and the
    	 		// normalised start.
    	 		ee.patternEndDate = computeEndDate(ee,ee.patternStartDate);
    	 		if(calendarId>=0)
		    		ee.rangeType = 1;
	    	}
	    	else
	    	{ 
		    	// End by a date: when that date is in range, the count comes from start to end.
		    	if(calendarId>=0)
		    		ee.rangeType = 2;
	    		
	    		if(!AppUtils.isDateOutOfRange(ee.patternEndDate))
	    		{
			    	// Counts above 999 are clamped, and the end date is recomputed from the
			    	// clamped count. For example, 1200 occurrences become 999 with an earlier end
			    	// date.
			    	ee.occurrences =computeInterval(ee,ee.patternStartDate,ee.patternEndDate);
			    	if(ee.occurrences>999)
			    	{
			    		ee.occurrences = 999;
			    		ee.patternEndDate = computeEndDate(ee,ee.patternStartDate);
			    	}
	    		}
	    		
	    	}
	    	Logger.log("After");
	    	ee.logPattern();
	    	entityBuilt = true;
	    	}
	    	catch(Exception ex)
	    	{
	    		entityBuilt = false;
	    		Toast.makeText(this, "Cannot get recurrence pattern.", Toast.LENGTH_SHORT).show();
	    		Logger.log("updateEventEntity Error:"+ex.getMessage());
	    	}
	    }
	    
	    /**
	     * Current pattern type, using the same numbers as the recurrence types: 0 daily, 1 weekly,
	     * 2 monthly, 5 yearly.
	     */
	    int patternType = 0;
	    
	    /**
	     * Records the type and stores it in patternLabel's tag for updateEventEntity. The first
	     * time a type is shown, its defaults are filled; then only its layout is made visible.
	     * Values other than 0, 1, 2 and 5 only set the tag and field.
	     */
	    void switchPatternType(int pattern)
	    {
	    	patternType = pattern;
	    	
	    	try
	    	{

	    		patternLabel.setTag(patternType);
	    		
	    		switch(patternType)
	    		{
	    		case 0:
	    			initDailyDefaults();	    			
	    			patternLabel.setText(R.string.daily);
	    			
					dailyLayout.setVisibility(View.VISIBLE);
					weeklyLayout.setVisibility(View.GONE);
					monthlyLayout.setVisibility(View.GONE);
					yearlyLayout.setVisibility(View.GONE);	    			
	    			break;
	    		case 1:
	    			initWeeklyDefaults();	    			
	    			patternLabel.setText(R.string.weekly);
	    			
					dailyLayout.setVisibility(View.GONE);
					weeklyLayout.setVisibility(View.VISIBLE);
					monthlyLayout.setVisibility(View.GONE);
					yearlyLayout.setVisibility(View.GONE);	    			    			
	    			break;
	    		case 2:
	    			initMonthlyDefaults();	    			
	    			patternLabel.setText(R.string.monthly);
	    			
					dailyLayout.setVisibility(View.GONE);
					weeklyLayout.setVisibility(View.GONE);
					monthlyLayout.setVisibility(View.VISIBLE);
					yearlyLayout.setVisibility(View.GONE);	    			
	    			break;
	    		case 5:
	    			initYearlyDefaults();	
	    			patternLabel.setText(R.string.yearly);

					dailyLayout.setVisibility(View.GONE);
					weeklyLayout.setVisibility(View.GONE);
					monthlyLayout.setVisibility(View.GONE);
					yearlyLayout.setVisibility(View.VISIBLE);	    			
	    			break;
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		Logger.log("SwitchPatternType Error:"+ex.getMessage());
	    	}
	    }
	    
	    /**
	     * Moves the start time and shifts the end by the same gap, so the duration stays. With
	     * start 09:00 and end 10:30 the gap is 90 minutes, and a new start of 13:00 sets the end
	     * to 14:30. The gap is measured from the old tags before the start tag is overwritten. ee
	     * is then rebuilt and the duration label refreshed from it.
	     */
	    void setStartTime(int h,int m)
	    {
	    	try
	    	{
		        hour = h;
		        minute = m;
		        
	        	Calendar cDate = 
	        			AppUtils.parseDateKey(
	        					(String) startTimeLabel.getTag());
	        	cDate.set(Calendar.HOUR_OF_DAY, hour);
	        	cDate.set(Calendar.MINUTE, minute);
		        
		    	SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
		    	SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmm");
		    	
		    	Calendar s = AppUtils.parseDateKey(
		    			(String) startTimeLabel.getTag());
		    	
		    	Calendar e = AppUtils.parseDateKey(
		    			(String) endTimeLabel.getTag());
		    	long duration = e.getTimeInMillis()-s.getTimeInMillis();
		    	
		    	int intDuration = (int) duration/60000;
		    	
		    	startTimeLabel.setText(timeFormat.format(cDate.getTime()));
		        startTimeLabel.setTag(dbFormat.format(cDate.getTime()));
		
		        Calendar newE = (Calendar) cDate.clone();
		        newE.add(Calendar.MINUTE, intDuration);
		        endTimeLabel.setText(timeFormat.format(newE.getTime()));
		        endTimeLabel.setTag(dbFormat.format(newE.getTime()));
		
		        updateEventEntity();
		        durationLabel.setText(ee.getDurationString(this));
		        durationLabel.setTag(ee.getDuration());
	    	}
	    	catch(Exception ex)
	    	{
	    		Logger.log("SetStartTime Error:"+ex.getMessage());
	    	}
	    }
	    
	    /**
	     * Sets the end time on the date of the current end tag. An end before the start is refused
	     * by comparing the yyyyMMddHHmm keys as text. ee is rebuilt first so getMaxDuration
	     * reflects the current pattern, and a longer gap is refused. On success the duration
	     * becomes the gap, and ee is rebuilt again to carry the new end.
	     */
	    void setEndTime(int h,int m)
	    {
	    	try
	    	{
	        hour = h;
	        minute = m;
	        
	        Calendar cDate = AppUtils.parseDateKey(
	        		(String) endTimeLabel.getTag());
	        cDate.set(Calendar.HOUR_OF_DAY, hour);
	        cDate.set(Calendar.MINUTE, minute);
	        
	    	SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
	    	SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    	
	    	String strEnd = dbFormat.format(cDate.getTime()); 
	    	
			if(strEnd.compareTo((String)startTimeLabel.getTag())<0)
			{
				AppUtils.showMessageDialog(this, getString(R.string.recurrence_patten), getString(R.string.invalid_end_start_time));
				return;
			}
			
	    	updateEventEntity();
	    	
	    	long minDiff = CalendarEventHelper.minutesBetween(strEnd, (String) startTimeLabel.getTag());
	    	
	    	if(minDiff>ee.getMaxDuration())
	    	{
	    		AppUtils.showMessageDialog(this, getString(R.string.recurrence), getString(R.string.duration_too_long));
	    		return;
	    	}
        
	    	endTimeLabel.setText(timeFormat.format(cDate.getTime()));
	        endTimeLabel.setTag(dbFormat.format(cDate.getTime()));
	        
			ee.setDuration((int) minDiff);
	         
	        durationLabel.setText(ee.getDurationString(this));
	        durationLabel.setTag(ee.getDuration());
	    	
	        updateEventEntity();
	    	}
	    	catch(Exception ex)
	    	{
	    		Logger.log("SetEndTime Error:"+ex.getMessage());
	    	}
	    }
	    
	    /**
	     * Copies ee into the widgets, the reverse of updateEventEntity. Times and duration go
	     * first, then the layout for ee.recurrenceType, then the range through fillFields.
	     * setStartDate is passed on and decides whether the start date label is overwritten.
	     */
	    void setPattern(boolean setStartDate)
	    {
	    	try
	    	{
	    		SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
	    		
	    		try
	    		{
	    			// A bad fromTime shows "--:--" and leaves the previous tag in place.
	    			startTimeLabel.setText(
	    					timeFormat.format(
	    							AppUtils.parseDateKey(ee.fromTime).getTime()));
	    			startTimeLabel.setTag(ee.fromTime);
	    		}
	    		catch(Exception ex)
	    		{
	    			Logger.log("SetPattern tv_start:"+ex.getMessage());
	    			startTimeLabel.setText("--:--");
	    		}
	    		
	    		try
	    		{
	    			endTimeLabel.setText(
	    					timeFormat.format(
	    							ee.getEndCalendar().getTime()));
	    			endTimeLabel.setTag(ee.getEndTimeKey());
	    		}
	    		catch(Exception ex)
	    		{
	    			Logger.log("SetPattern tv_end:"+ex.getMessage());
	    			endTimeLabel.setText("--:--");
	    		}
	    		
	    		durationLabel.setText(ee.getDurationString(this));
	    		durationLabel.setTag(ee.getDuration());
	    		
	    		// switchPatternType runs before the fields are set, so the defaults it may fill on
	    		// first use are then replaced by the loaded values.
	    		switch(ee.recurrenceType)
	    		{
	    		case 0:
	    			switchPatternType(0);
	    			if(AppUtils.parseBoolean(ee.regenerate)&&isTask)
	    			{
	    				dailyRegenerate.setChecked(true);
	    				((RadioGroup) dailyEveryDay.getParent()).clearCheck();
	    				try
	    				{
	    					dailyRegenerateCount.setText(Integer.toString(ee.interval));
	    				}
	    				catch(Exception ex)
	    				{}
	    			}
	    			else
	    			{
	    				dailyRegenerate.setChecked(false);
	    				dailyEveryDay.setChecked(true);
	    				dailyWeekday.setChecked(false);
	    				dailyEveryDays.setText(Integer.toString(ee.interval));
	    			}
	    			dailyWeekdayLayout.setVisibility(View.GONE);
	    			break;
	    		case 1:
	    			if(AppUtils.parseBoolean(ee.regenerate)&&isTask)
	    			{
	    				switchPatternType(1);
	    				weeklyRegenerate.setChecked(true);
	    				weeklyEveryWeek.setChecked(false);
	    				try
	    				{
	    					weeklyRegenerateCount.setText(Integer.toString(ee.interval));
	    				}
	    				catch(Exception ex)
	    				{}
	    				break;
	    			}
	    			weeklyRegenerate.setChecked(false);
	    			weeklyEveryWeek.setChecked(true);
	    			if(ee.interval==0)
	    			{
	    				// a weekday-only daily pattern is stored as weekly with interval 0
	    				switchPatternType(0);
	    				dailyEveryDay.setChecked(false);
	    				dailyWeekday.setChecked(true);
	    				dailyWeekdayLayout.setVisibility(View.VISIBLE);
	    				break;
	    			}
	    			switchPatternType(1);
	    			weeklyEveryWeeks.setText(Integer.toString(ee.interval));
	    			// Each box is checked when its bit is set, so mask 10 checks Monday (2) and
	    			// Wednesday (8).
	    			checkSunday.setChecked((ee.dayOfWeekMask&1)==1);
	    			checkMonday.setChecked((ee.dayOfWeekMask&2)==2);
	    			checkTuesday.setChecked((ee.dayOfWeekMask&4)==4);
	    			checkWednesday.setChecked((ee.dayOfWeekMask&8)==8);
	    			checkThursday.setChecked((ee.dayOfWeekMask&16)==16);
	    			checkFriday.setChecked((ee.dayOfWeekMask&32)==32);
	    			checkSaturday.setChecked((ee.dayOfWeekMask&64)==64);
	    			break;
	    		case 2:
	    			Logger.log("olRecursMonthly");
	    			switchPatternType(2);
	    			if(AppUtils.parseBoolean(ee.regenerate)&&isTask)
	    			{
	    				Logger.log("Monthly Regenerate");
	    				monthlyDayOf.setChecked(false);
	    				monthlyEvery.setChecked(false);
	    				monthlyRegenerate.setChecked(true);
	    				try
	    				{
	    					Logger.log("Set Interval");
	    					monthlyRegenerateCount.setText(Integer.toString(ee.interval));
	    				}
	    				catch(Exception ex)
	    				{
	    					Logger.log("Set Interval Error:"+ex.getMessage());
	    				}
	    				break;
	    			}
	    			Logger.log("Monthly no regenerate");
	    			monthlyDayOf.setChecked(true);
	    			monthlyEvery.setChecked(false);
	    			monthlyRegenerate.setChecked(false);
	    			monthlyEveryDays.setText(Integer.toString(ee.dayOfMonth));
	    			monthlyEveryMonth1.setText(Integer.toString(ee.interval));
	    			break;
	    		case 3:
	    			Logger.log("olRecursMonthNth");
	    			switchPatternType(2);
	    			monthlyDayOf.setChecked(false);
	    			monthlyEvery.setChecked(true);
	    			// Instances 1 to 4 pick an ordinal label and 5 picks the last label. Any other
	    			// value keeps the tag but leaves the text unchanged.
	    			monthlyEveryLabel.setTag(ee.instance);
	    			if(ee.instance==1)
	    				monthlyEveryLabel.setText(R.string.day_first);
	    			else if(ee.instance==2)
	    				monthlyEveryLabel.setText(R.string.day_second);
	    			else if(ee.instance==3)
	    				monthlyEveryLabel.setText(R.string.day_third);
	    			else if(ee.instance==4)
	    				monthlyEveryLabel.setText(R.string.day_fourth);
	    			else if(ee.instance==5)
	    				monthlyEveryLabel.setText(R.string.day_last);
	    			
	    			// Single days are powers of two; 127 means any day, 62 weekdays, and 65
	    			// (Sunday 1 + Saturday 64) weekend days. An unlisted mask keeps the tag but
	    			// leaves the text unchanged.
	    			monthlyDayLabel.setTag(ee.dayOfWeekMask);
	    			if(ee.dayOfWeekMask==1)
	    				monthlyDayLabel.setText(R.string.sunday);
	    			else if(ee.dayOfWeekMask==2)
	    				monthlyDayLabel.setText(R.string.monday);
	    			else if(ee.dayOfWeekMask==4)
	    				monthlyDayLabel.setText(R.string.tuesday);
	    			else if(ee.dayOfWeekMask==8)
	    				monthlyDayLabel.setText(R.string.wednesday);
	    			else if(ee.dayOfWeekMask==16)
	    				monthlyDayLabel.setText(R.string.thursday);
	    			else if(ee.dayOfWeekMask==32)
	    				monthlyDayLabel.setText(R.string.friday);
	    			else if(ee.dayOfWeekMask==64)
	    				monthlyDayLabel.setText(R.string.saturday);
	    			else if(ee.dayOfWeekMask==127)
	    				monthlyDayLabel.setText(R.string.day);
	    			else if(ee.dayOfWeekMask==62)
	    				monthlyDayLabel.setText(R.string.weekday);
	    			else if(ee.dayOfWeekMask==65)
	    				monthlyDayLabel.setText(R.string.weekendday);
	    			
	    			monthlyEveryMonth2.setText(Integer.toString(ee.interval));
	    			break;
	    		case 5:
	    			switchPatternType(5);
	    			if(AppUtils.parseBoolean(ee.regenerate)&&isTask)
	    			{
	    				yearlyOn.setChecked(false);
	    				yearlyOnThe.setChecked(false);
	    				yearlyRegenerate.setChecked(true);
	    				try
	    				{
	    					yearlyRegenerateCount.setText(Integer.toString(ee.interval));
	    				}
	    				catch(Exception ex)
	    				{}
	    				break;
	    			}
	    			// Converts stored months back to years, so 24 shows as 2.
	    			yearlyEveryYears.setText(Integer.toString(ee.interval/12));
	    			yearlyOn.setChecked(true);
	    			yearlyOnThe.setChecked(false);
	    			yearlyRegenerate.setChecked(false);
	    			yearlyOnLabel.setText(AppUtils.getMonthName(ee.monthOfYear));
	    			yearlyOnLabel.setTag(ee.monthOfYear);
	    			yearlyDay.setText(Integer.toString(ee.dayOfMonth));
	    			break;
	    		case 6:
	    			switchPatternType(5);
	    			yearlyEveryYears.setText(Integer.toString(ee.interval/12));
	    			yearlyOn.setChecked(false);
	    			yearlyOnThe.setChecked(true);
	    			yearlyTheLabel.setTag(ee.instance);
	    			if(ee.instance==1)
	    				yearlyTheLabel.setText(R.string.day_first);
	    			else if(ee.instance==2)
	    				yearlyTheLabel.setText(R.string.day_second);
	    			else if(ee.instance==3)
	    				yearlyTheLabel.setText(R.string.day_third);
	    			else if(ee.instance==4)
	    				yearlyTheLabel.setText(R.string.day_fourth);
	    			else if(ee.instance==5)
	    				yearlyTheLabel.setText(R.string.day_last);
	    			
	    			yearlyDayLabel.setTag(ee.dayOfWeekMask);
	    			if(ee.dayOfWeekMask==1)
	    				yearlyDayLabel.setText(R.string.sunday);
	    			else if(ee.dayOfWeekMask==2)
	    				yearlyDayLabel.setText(R.string.monday);
	    			else if(ee.dayOfWeekMask==4)
	    				yearlyDayLabel.setText(R.string.tuesday);
	    			else if(ee.dayOfWeekMask==8)
	    				yearlyDayLabel.setText(R.string.wednesday);
	    			else if(ee.dayOfWeekMask==16)
	    				yearlyDayLabel.setText(R.string.thursday);
	    			else if(ee.dayOfWeekMask==32)
	    				yearlyDayLabel.setText(R.string.friday);
	    			else if(ee.dayOfWeekMask==64)
	    				yearlyDayLabel.setText(R.string.saturday);
	    			else if(ee.dayOfWeekMask==127)
	    				yearlyDayLabel.setText(R.string.day);
	    			else if(ee.dayOfWeekMask==62)
	    				yearlyDayLabel.setText(R.string.weekday);
	    			else if(ee.dayOfWeekMask==65)
	    				yearlyDayLabel.setText(R.string.weekendday);
	    			
	    			yearlyMonthLabel.setTag(ee.monthOfYear);
	    			yearlyMonthLabel.setText(AppUtils.getMonthName(ee.monthOfYear));
	    			break;
	    		default:
	    			break;
	    		}
	    		
	    		fillFields(ee,setStartDate);
	    	}
	    	catch(Exception ex)
	    	{
	    		Logger.log("SetPattern Error:"+ex.getMessage());
	    	}
	    }
	    
	    /**
	     * Writes the range part of a pattern into the range widgets. For a regenerating task the
	     * end-by option is hidden. The range radio buttons are set from rangeType only for tasks;
	     * for events newPatternInit chooses them.
	     */
	    void fillFields(EventData ed,boolean setStartDate)
	    {
	    	SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.longDateFormat);
	    	
	    	rangeOccurrence.setText(Integer.toString(ed.occurrences));
	    	rangeOccurrence.setTag(ed.occurrences);
	    	
	    	if(setStartDate)
	    	{
	    		startDateLabel.setText(dateFormat.format(AppUtils.parseDate2(ed.patternStartDate).getTime()));
	    		startDateLabel.setTag(ee.patternStartDate);
	    	}
	    	
	    	// An out-of-range end date shows the no-end text, but its raw value is still kept as
	    	// the tag.
	    	if(AppUtils.isDateOutOfRange(ed.patternEndDate))
	    		endByLabel.setText(R.string.no_end_date);
	    	else
	    		endByLabel.setText(dateFormat.format(AppUtils.parseDate2(ed.patternEndDate).getTime()));
	    	endByLabel.setTag(ed.patternEndDate);
	    	
	    	if(AppUtils.parseBoolean(ed.regenerate)&&isTask)
	    		rangeOnThe.setVisibility(View.INVISIBLE);
	    	else
	    		rangeOnThe.setVisibility(View.VISIBLE);
	    	
	    	if(isTask)
	    	{
	    		if(ed.rangeType==0)
	    		{
	    			rangeNoEnd.setChecked(true);
	    			rangeEndAfter.setChecked(false);
	    			rangeOnThe.setChecked(false);
	    		}
	    		else if(ed.rangeType==1)
	    		{
	    			rangeNoEnd.setChecked(false);
	    			rangeEndAfter.setChecked(true);
	    			rangeOnThe.setChecked(false);
	    		}
	    		else if(ed.rangeType==2)
	    		{
	    			rangeNoEnd.setChecked(false);
	    			rangeEndAfter.setChecked(false);
	    			rangeOnThe.setChecked(true);
	    		}
	    	}
	    }
	    
	    /**
	     * Each of the four initialized flags makes its init method run once per activity, so
	     * switching to another pattern type and back keeps what the user typed.
	     */
	    boolean dailyInitialized = false;
	    
	    void initDailyDefaults()
	    {
	    	if(dailyInitialized)
	    		return;
	    	
	    	dailyEveryDay.setChecked(true);
	    	dailyWeekday.setChecked(false);
	    	dailyWeekdayLayout.setVisibility(View.GONE);
	    	dailyEveryDays.setText("1");
	    	dailyEveryDays.setTag(1);
	    	dailyRegenerate.setChecked(false);
	    	dailyRegenerateCount.setText("1");
	    	dailyRegenerateCount.setTag(1);
	    	dailyInitialized = true;
	    }
	    
	    boolean weeklyInitialized = false;
	    
	    /**
	     * Start date used for defaults: ee.patternStartDate if set, else ee.startDate, else today
	     * formatted by AppUtils.formatDateKey.
	     */
	    String getInitStartDate()
	    {
	    	String strInitDate = "";
	    	
	    	if(ee.patternStartDate!=null)
	    		strInitDate = ee.patternStartDate;
	    	else if(ee.startDate!=null)
	    		strInitDate = ee.startDate;
	    	else
	    	{
	    		Calendar cc = Calendar.getInstance();
	    		strInitDate = AppUtils.formatDateKey(cc);
	    	}
	    	
	    	Logger.log("getInitStartDate:"+strInitDate);
	    	
	    	return strInitDate;
	    }
	    
	    /**
	     * Weekly defaults are every 1 week with only the weekday of the start date checked.
	     */
	    void initWeeklyDefaults()
	    {
	    	if(weeklyInitialized)
	    		return;
	    	
	    	checkSunday.setChecked(false);
	    	checkMonday.setChecked(false);
	    	checkTuesday.setChecked(false);
	    	checkWednesday.setChecked(false);
	    	checkThursday.setChecked(false);
	    	checkFriday.setChecked(false);
	    	checkSaturday.setChecked(false);

	    	weeklyEveryWeeks.setText("1");
	    	weeklyEveryWeeks.setTag(1);
	    	
	    	// Exactly one box ends up checked, the one for the start date's Calendar.DAY_OF_WEEK.
	    	int startDay = AppUtils.parseDate2(getInitStartDate()).get(Calendar.DAY_OF_WEEK);
	    	switch(startDay)
	    	{
	    	case Calendar.SUNDAY:
	    		checkSunday.setChecked(true);
	    		break;
	    	case Calendar.MONDAY:
	    		checkMonday.setChecked(true);
	    		break;
	    	case Calendar.TUESDAY:
	    		checkTuesday.setChecked(true);
	    		break;
	    	case Calendar.WEDNESDAY:
	    		checkWednesday.setChecked(true);
	    		break;
	    	case Calendar.THURSDAY:
	    		checkThursday.setChecked(true);
	    		break;
	    	case Calendar.FRIDAY:
	    		checkFriday.setChecked(true);
	    		break;
	    	case Calendar.SATURDAY:
	    		checkSaturday.setChecked(true);
	    		break;
	    	}
	    	
	    	weeklyEveryWeek.setChecked(true);
	    	weeklyRegenerate.setChecked(false);
	    	weeklyRegenerateCount.setText("1");
	    	weeklyRegenerateCount.setTag(1);
	    	
	    	weeklyInitialized = true;	    	
	    }
	    
	    boolean monthlyInitialized = false;
	    
	    /**
	     * Monthly defaults come from the start date: the day-of-month form with that day, every 1
	     * month. The nth-weekday form is preset to the first occurrence of that weekday.
	     */
	    void initMonthlyDefaults()
	    {
	    	if(monthlyInitialized)
	    		return;
	    	
	    	monthlyDayOf.setChecked(true);
	    	monthlyEvery.setChecked(false);
	    	
	    	String strInitDate = getInitStartDate();
	    	
	    	int dayInt = AppUtils.parseDate2(strInitDate).get(Calendar.DAY_OF_MONTH);
	    	
	    	monthlyEveryDays.setText(
	    			Integer.toString(dayInt));
	    	monthlyEveryDays.setTag(dayInt);
	    	
	    	monthlyEveryMonth1.setText("1");
	    	monthlyEveryMonth1.setTag(1);
	    	
	    	monthlyEveryLabel.setText(getString(R.string.day_first));
	    	monthlyEveryLabel.setTag(1);
	    	
	    	monthlyDayLabel.setTag(ee.dayOfWeekMask);
	    	int currentDay = AppUtils.parseDate2(strInitDate).get(Calendar.DAY_OF_WEEK);
	    	
	    	monthlyDayLabel.setText(AppUtils.getDayName(currentDay));
	    	// The weekday bit is 2^(DAY_OF_WEEK − 1), so Calendar.SUNDAY (1) gives 1 and
	    	// Calendar.TUESDAY (3) gives 4, the same bits the weekly mask uses.
	    	monthlyDayLabel.setTag((int)Math.pow(2, currentDay-1));
	    	
	    	monthlyEveryMonth2.setText("1");
	    	monthlyEveryMonth2.setTag(1);
	    	
	    	monthlyRegenerate.setChecked(false);
	    	monthlyRegenerateCount.setText("1");
	    	monthlyRegenerateCount.setTag(1);
	    	
	    	monthlyInitialized = true;
	    }
	    
	    boolean yearlyInitialized = false;
	    
	    /**
	     * Yearly defaults come from the start date: every 1 year on its month and day. The
	     * nth-weekday form is preset to the first of that weekday in the same month.
	     */
	    void initYearlyDefaults()
	    {
	    	if(yearlyInitialized)
	    		return;
	    	
	    	yearlyEveryYears.setText("1");
	    	// The tag holds months (12) while the text shows years (1).
	    	yearlyEveryYears.setTag(12);
	    	yearlyOn.setChecked(true);
	    	yearlyOnThe.setChecked(false);
	    	
	    	String strInitDate = getInitStartDate();
	    	
	    	// Calendar.MONTH is zero-based, so 1 is added to get the 1-to-12 month numbers the
	    	// labels use.
	    	int intMonth = 1 + AppUtils.parseDate2(strInitDate).get(Calendar.MONTH);
	    	yearlyOnLabel.setText(AppUtils.getMonthName(intMonth));
	    	yearlyOnLabel.setTag(intMonth);
	    	
	    	int intDay = AppUtils.parseDate2(strInitDate).get(Calendar.DAY_OF_MONTH);
	    	yearlyDay.setText(Integer.toString(intDay));
	    	yearlyDay.setTag(intDay);
	    	
	    	yearlyTheLabel.setText(R.string.day_first);
	    	yearlyTheLabel.setTag(1);
	    	
	    	int currentDay = AppUtils.parseDate2(strInitDate).get(Calendar.DAY_OF_WEEK);
	    	
	    	yearlyDayLabel.setText(AppUtils.getDayName(currentDay));
	    	yearlyDayLabel.setTag((int)Math.pow(2, currentDay-1));
	    	
	    	yearlyMonthLabel.setTag(intMonth);
	    	yearlyMonthLabel.setText(AppUtils.getMonthName(intMonth));
	    	
	    	yearlyRegenerate.setChecked(false);
	    	yearlyRegenerateCount.setText("1");
	    	yearlyRegenerateCount.setTag(1);
	    	
	    	yearlyInitialized = true;
	    }
	    
	    /**
	     * Returns RESULT_CANCELED with an empty bundle and closes the screen.
	     */
	    void finishCancelled()
		{
			Bundle bundle = new Bundle();
			
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, mIntent);
			finish();
		}
		
		/**
		 * Returns ee's XML under PATTERN with RESULT_OK. ee should be rebuilt first, as trySave
		 * does.
		 */
		void finishWithPattern()
		{
			Intent mIntent = new Intent();
		
			Bundle bundle = new Bundle();
			String rxml = ee.getRecurrenceXML();
			Logger.log("eeMain.getRecurrenceXML():"+rxml);
			bundle.putString("PATTERN", rxml);
			
			mIntent.putExtras(bundle);
			
			setResult(Activity.RESULT_OK, mIntent);
			
			finish();
		}
	    
	    /**
	     * Save path: rebuild ee and stop if that failed, then refuse a duration above
	     * getMaxDuration. A changed pattern on an existing stored non-task entry goes through
	     * confirmExitDialog instead of finishing directly.
	     */
	    void trySave()
		{
			updateEventEntity();
			if(!entityBuilt)
				return;
			
	    	long minDiff = ee.getDuration();
	    	
	    	Logger.log("eeMain.getMaxDuration():"+ee.getMaxDuration());
	    	Logger.log("minDiff:"+minDiff);
	    	
	    	if(minDiff>ee.getMaxDuration())
	    	{
	    		AppUtils.showMessageDialog(this, getString(R.string.recurrence), getString(R.string.duration_too_long));
	    		return;
	    	}
			
			// originalMain is only loaded from a PATTERN extra, and editMode 1 means that load
			// happened.
			if(!originalMain.isSamePattern(ee)&&editMode==1&&noteId>=0&&!isTask)
			{
	    		confirmExitDialog();
	    		return;
			}
			
			finishWithPattern();
		}
	    
		/**
		 * Snapshot of the pattern as passed in; ee is compared against it on save and on Back to
		 * detect changes.
		 */
		EventData originalMain = new EventData();

		/**
		 * Re-reads the widgets into ee and shows the derived count and end date without touching
		 * the start date label.
		 */
		void reloadPattern()
		{
			updateEventEntity();
			fillFields(ee,false);
		}
		
		/**
		 * 0 when creating a new pattern and 1 when a PATTERN extra was loaded. noteId comes from
		 * ROWID and stays -1 when that extra is absent.
		 */
		int editMode = 0;
		Long noteId = Long.valueOf(-1);
		/**
		 * Finds and wires every widget, so it must run before newPatternInit and setPattern, which
		 * write into these fields. Tasks hide the time panel and show the regenerate rows. Each
		 * clickable label gets a gray or dark background depending on AppUtils.isSyncModeAuto, and
		 * number fields use the Done IME action with editor listeners.
		 */
		void initViews()
		{
			setupActivityHeader();
			
		      LinearLayout pnlTime = (LinearLayout)findViewById(R.id.ll_time);
		        if(isTask)
		        	pnlTime.setVisibility(View.GONE);
	      
			dailyLayout = (LinearLayout) findViewById(R.id.ll_daily);
			weeklyLayout = (LinearLayout) findViewById(R.id.ll_weekly);
			monthlyLayout = (LinearLayout) findViewById(R.id.ll_monthly);
			yearlyLayout  = (LinearLayout) findViewById(R.id.ll_yearly);
			
			patternLabel = (TextView) findViewById(R.id.tv_pattern);
			patternLabel.setOnClickListener(new EditRecurrenceOpenListener(this));
			
			try
			{
			
				// A zone label appears only when an id was supplied and AppUtils.isTimeZoneChanged
				// returns true. Any failure in this block is ignored.
				if(timeZoneStartId!=null&&AppUtils.isTimeZoneChanged(timeZoneStartId))
				{
					TextView tvStartTimeZone = (TextView) findViewById(R.id.tv_tz_start);
					tvStartTimeZone.setVisibility(View.VISIBLE);
					tvStartTimeZone.setText(TimeZone.getTimeZone(timeZoneStartId).getDisplayName());
				}
				
				if(timeZoneEndId!=null&&AppUtils.isTimeZoneChanged(timeZoneEndId))
				{
					TextView tvEndTimeZone = (TextView) findViewById(R.id.tv_tz_end);
					tvEndTimeZone.setVisibility(View.VISIBLE);
					tvEndTimeZone.setText(TimeZone.getTimeZone(timeZoneEndId).getDisplayName());
				}
			}
			catch(Exception ex)
			{
				
			}
			if(AppUtils.isSyncModeAuto())
			{
			patternLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				patternLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			startTimeLabel = (TextView) findViewById(R.id.tv_start);
			
			
			if(AppUtils.isSyncModeAuto())
			{
				startTimeLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				startTimeLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			
			startTimeLabel.setOnClickListener(new EditRecurrenceStartTimeListener(this));
			
			endTimeLabel = (TextView) findViewById(R.id.tv_end);
			
			if(AppUtils.isSyncModeAuto())
			{
				endTimeLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				endTimeLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}

			endTimeLabel.setOnClickListener(new EditRecurrenceEndTimeListener(this));
			
			durationLabel = (TextView) findViewById(R.id.tv_duration);
			
			if(AppUtils.isSyncModeAuto())
			{
				durationLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				durationLabel.setBackgroundResource(R.drawable.custom_button_dark);
				
			}
			durationLabel.setOnClickListener(new EditRecurrenceDurationListener(this));
			
			// Daily Setting Layout
			dailyEveryDay = 
					(RadioButton) findViewById(R.id.rb_daily_everyday);
			dailyWeekday = (RadioButton) findViewById(R.id.rb_daily_weekday);
			dailyWeekdayLayout =
					(LinearLayout) findViewById(R.id.ll_daily_weekday);
			dailyWeekdayLayout.setVisibility(View.GONE);
			
			dailyRegenerate = (RadioButton) findViewById(R.id.rb_daily_regenerate);
			LinearLayout pnl_daily_regenerate = (LinearLayout) findViewById(R.id.ll_daily_regenerate);
			
	        if(isTask)
	        	pnl_daily_regenerate.setVisibility(View.VISIBLE);
	            
			dailyEveryDay.setOnClickListener(new EditRecurrenceDailyListener(this));
			dailyRegenerate.setOnClickListener(new EditRecurrenceDailyRegenerateListener(this));
			dailyRegenerateCount = (EditText) findViewById(R.id.et_daily_regenerate);
	
			dailyEveryDays = (EditText) findViewById(R.id.et_daily_every_days);
			dailyEveryDays.setImeOptions(EditorInfo.IME_ACTION_DONE);
			dailyEveryDays.setOnEditorActionListener(new EditRecurrenceEditorDailyListener(this));
			
			dailyRegenerateCount.setImeOptions(EditorInfo.IME_ACTION_DONE);
			dailyRegenerateCount.setOnEditorActionListener(new EditRecurrenceEditorDailyRegenerateListener(this));
			
			
			// Weekly Setting Layout
			weeklyEveryWeeks = (EditText) findViewById(R.id.et_weekly_every_weeks);
			weeklyEveryWeeks.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
			weeklyEveryWeek = (RadioButton) findViewById(R.id.rb_weekly_everyweek);
			weeklyRegenerate = (RadioButton) findViewById(R.id.rb_weekly_regenerate);
			
			// The every-week option starts checked before any pattern is loaded.
			weeklyEveryWeek.setChecked(true);
			
			weeklyRegenerateCount = (EditText) findViewById(R.id.et_weekly_regenerate);
			weeklyRegenerateCount.setImeOptions(EditorInfo.IME_ACTION_DONE);
			weeklyRegenerateCount.setOnEditorActionListener(new EditRecurrenceEditorWeeklyRegenerateListener(this));
			
			LinearLayout pnl_weekly_regenerate = (LinearLayout) findViewById(R.id.ll_weekly_regenerate);
			if(isTask)
			{
				pnl_weekly_regenerate.setVisibility(View.VISIBLE);
				weeklyEveryWeek.setVisibility(View.VISIBLE);
			}
			
			weeklyEveryWeek.setOnClickListener(new EditRecurrenceWeeklyEveryWeekListener(this));
			weeklyRegenerate.setOnClickListener(new EditRecurrenceWeeklyRegenerateListener(this));
			
			weeklyEveryWeeks.setOnEditorActionListener(new EditRecurrenceEditorRefreshListener(this));
			
			checkSunday = (CheckBox) findViewById(R.id.chk_week_sunday);
			checkSunday.setOnClickListener(new EditRecurrenceSundayListener(this));
			checkMonday = (CheckBox) findViewById(R.id.chk_week_monday);
			checkMonday.setOnClickListener(new EditRecurrenceMondayListener(this));
			checkTuesday = (CheckBox) findViewById(R.id.chk_week_tuesday);
			checkTuesday.setOnClickListener(new EditRecurrenceTuesdayListener(this));
			checkWednesday = (CheckBox) findViewById(R.id.chk_week_wednesday);
			checkWednesday.setOnClickListener(new EditRecurrenceWednesdayListener(this));
			checkThursday = (CheckBox) findViewById(R.id.chk_week_thursday);
			checkThursday.setOnClickListener(new EditRecurrenceThursdayListener(this));
			checkFriday = (CheckBox) findViewById(R.id.chk_week_friday);
			checkFriday.setOnClickListener(new EditRecurrenceFridayListener(this));
			checkSaturday = (CheckBox) findViewById(R.id.chk_week_saturday);
			checkSaturday.setOnClickListener(new EditRecurrenceSaturdayListener(this));
			
			// Monthly Setting Layout
			monthlyDayOf = (RadioButton) findViewById(R.id.rb_monthly_dayof);
			monthlyEvery = (RadioButton) findViewById(R.id.rb_monthly_every);
			monthlyRegenerate = (RadioButton) findViewById(R.id.rb_monthly_regenerate);
			monthlyRegenerateCount = (EditText) findViewById(R.id.et_monthly_regenerate);
			monthlyRegenerateCount.setImeOptions(EditorInfo.IME_ACTION_DONE);
			monthlyRegenerateCount.setOnEditorActionListener(new EditRecurrenceEditorMonthlyListener(this));
			
			LinearLayout pnl_monthly_regenerate = (LinearLayout) findViewById(R.id.ll_monthly_regenerate);
			
			if(isTask)
				pnl_monthly_regenerate.setVisibility(View.VISIBLE);
			
			monthlyDayOf.setOnClickListener(new EditRecurrenceMonthlyDayOfListener(this));
			monthlyEvery.setOnClickListener(new EditRecurrenceMonthlySelectListener(this));
			monthlyRegenerate.setOnClickListener(new EditRecurrenceThirdOptionListener(this));
			monthlyEveryDays = (EditText) findViewById(R.id.et_monthly_every_days);
			monthlyEveryDays.setImeOptions(EditorInfo.IME_ACTION_DONE);
			monthlyEveryDays.setOnEditorActionListener(new EditRecurrenceEditorFirstListener(this));
			
			monthlyEveryMonth1 = (EditText) findViewById(R.id.et_monthly_every_month1);
			monthlyEveryMonth1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			monthlyEveryMonth1.setOnEditorActionListener(new EditRecurrenceEditorFirstAltListener(this));
			
			monthlyEveryMonth2 = (EditText) findViewById(R.id.et_monthly_every_month2);
			monthlyEveryMonth2.setImeOptions(EditorInfo.IME_ACTION_DONE);
			monthlyEveryMonth2.setOnEditorActionListener(new EditRecurrenceEditorSecondListener(this));
			
			monthlyEveryLabel = (TextView) findViewById(R.id.tv_monthly_every);
			
			if(AppUtils.isSyncModeAuto())
			{
				monthlyEveryLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				monthlyEveryLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			monthlyEveryLabel.setOnClickListener(new EditRecurrenceMonthlyNthDayListener(this));
			
			monthlyDayLabel = (TextView) findViewById(R.id.tv_monthly_day);
			
			if(AppUtils.isSyncModeAuto())
			{
				monthlyDayLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				monthlyDayLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			monthlyDayLabel.setOnClickListener(new EditRecurrenceMonthlyWeekdayListener(this));
			// Yearly Setting Layout
			yearlyEveryYears = (EditText) findViewById(R.id.et_yearly_every_years);
			yearlyEveryYears.setImeOptions(EditorInfo.IME_ACTION_DONE);
			yearlyEveryYears.setOnEditorActionListener(new EditRecurrenceEditorRecalcListener(this));
			
			yearlyDay = (EditText) findViewById(R.id.et_yearly_day);
			yearlyDay.setImeOptions(EditorInfo.IME_ACTION_DONE);
			yearlyDay.setOnEditorActionListener(new EditRecurrenceEditorYearlyListener(this));
			
			yearlyOnLabel = (TextView) findViewById(R.id.tv_yearly_on);
			
			if(AppUtils.isSyncModeAuto())
			{
				yearlyOnLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				yearlyOnLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			yearlyOnLabel.setOnClickListener(new RecurrenceYearlyMonthClickListener(this));
			
			yearlyTheLabel = (TextView) findViewById(R.id.tv_yearly_the);
			
			if(AppUtils.isSyncModeAuto())
			{
				yearlyTheLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				yearlyTheLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			yearlyTheLabel.setOnClickListener(new RecurrenceYearlyNthDayClickListener(this));
			
			yearlyDayLabel = (TextView) findViewById(R.id.tv_yearly_day);
			
			if(AppUtils.isSyncModeAuto())
			{
				yearlyDayLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				yearlyDayLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			yearlyDayLabel.setOnClickListener(new RecurrenceYearlyWeekdayClickListener(this));
			
			yearlyMonthLabel = (TextView) findViewById(R.id.tv_yearly_month);
			
			if(AppUtils.isSyncModeAuto())
			{
				yearlyMonthLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				yearlyMonthLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			yearlyMonthLabel.setOnClickListener(new RecurrenceOnMonthClickListener(this));
			
			yearlyOn = (RadioButton) findViewById(R.id.rb_yearly_on);
			yearlyOnThe = (RadioButton) findViewById(R.id.rb_yearly_on_the);
			yearlyRegenerate = (RadioButton) findViewById(R.id.rb_yearly_regenerate);
			
			LinearLayout pnl_yearly_regenerate = (LinearLayout) findViewById(R.id.ll_yearly_regenerate);
			if(isTask)
				pnl_yearly_regenerate.setVisibility(View.VISIBLE);
			
			yearlyRegenerateCount = (EditText) findViewById(R.id.et_yearly_regenerate);
			yearlyRegenerateCount.setImeOptions(EditorInfo.IME_ACTION_DONE);
			yearlyRegenerateCount.setOnEditorActionListener(new RecurrenceDoneEditorActionListener(this));
			
			yearlyOn.setOnClickListener(new RecurrenceYearlyOnClickListener(this));
			yearlyOnThe.setOnClickListener(new RecurrenceYearlyOnTheClickListener(this));
			yearlyRegenerate.setOnClickListener(new RecurrenceYearlyRegenerateClickListener(this));

			// Range Pattern Setting Layout
			startDateLabel = (TextView) findViewById(R.id.tv_startdate);
			
			if(AppUtils.isSyncModeAuto())
			{
				startDateLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				startDateLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			startDateLabel.setOnClickListener(new RecurrenceStartDialogClickListener(this));
			
			endByLabel = (TextView) findViewById(R.id.tv_end_by);
			
			if(AppUtils.isSyncModeAuto())
			{
				endByLabel.setBackgroundResource(R.drawable.custom_button_gray);
			}
			else
			{
				endByLabel.setBackgroundResource(R.drawable.custom_button_dark);
			}
			
			endByLabel.setOnClickListener(new RecurrenceEndDialogClickListener(this));
			rangeOccurrence = (EditText) findViewById(R.id.et_range_occurrence);
			rangeOccurrence.setImeOptions(EditorInfo.IME_ACTION_DONE);
			rangeOccurrence.setOnEditorActionListener(new RecurrenceRadioEditorActionListener(this));
			rangeNoEnd = (RadioButton) findViewById(R.id.rb_range_no_end_date);
			rangeEndAfter = (RadioButton) findViewById(R.id.rb_range_end_after);
			rangeOnThe = (RadioButton) findViewById(R.id.rb_range_on_the);
			
			rangeNoEnd.setOnClickListener(new RecurrenceRangeNoEndClickListener(this));
			rangeEndAfter.setOnClickListener(new RecurrenceRangeEndAfterClickListener(this));
			rangeOnThe.setOnClickListener(new RecurrenceRangeOnTheClickListener(this));

			removeButton = (Button) findViewById(R.id.btn_remove);
			removeButton.setOnClickListener(new RecurrenceFinishClickListener(this));
			// On tablet screens, the main frame is sized through AppUtils.setMainFrameSize.
			if(AppUtils.isTabletScreen(this))
			{
				LinearLayout main_ll = (LinearLayout) 
						findViewById(
								R.id.main_ll);
				AppUtils.setMainFrameSize(this, main_ll);
			}
			
		}
		

	    /**
	     * Finishes with the custom result code 5 and an empty bundle.
	     */
	    void finishWithCode5()
	    {
			Bundle bundle = new Bundle();
			
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(5, mIntent);
			finish();
	    			
	    }

    /**
     * Routes child results by request code. 201 and 202 from the calendar dialog set the start and
     * end dates; 3 and 4 from TimeDialog set the start and end times.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 3 from any child, or a non-OK result for request 109, closes this
		// screen with code 3. The checks below still run, because finish only schedules the close.
		if(resultCode==3||(requestCode==109&&resultCode!=Activity.RESULT_OK))
		{	
			Intent intent = new Intent();
			setResult(3, intent);
			finish();
		}
    
		//Start Date
		if(requestCode==201&&resultCode==Activity.RESULT_OK)
		{
			Bundle bund = data.getExtras();

			String strDate = bund.getString("DATE");
			if(strDate!=null)
			{
				updateStartDate(
						AppUtils.parseDate2(strDate));
			}
		}
		
		//End Date
		if(requestCode==202&&resultCode==Activity.RESULT_OK)
		{
			Bundle bund = data.getExtras();

			String strDate = bund.getString("DATE");
			if(strDate!=null)
			{
				updateEndDate(
						AppUtils.parseDate2(strDate));
			}
		}
		
		// getInt returns 0 for a missing hour or minute; any other failure here is ignored.
		if(requestCode==3&&resultCode==Activity.RESULT_OK)
		{
			try
			{
      		  Bundle bundle = data.getExtras();   
      		  int hr = bundle.getInt("HOUR");
      		  int min = bundle.getInt("MINUTE");
      		  setStartTime(hr,min);
			}
			catch(Exception ex)
			{}
		}
		if(requestCode==4&&resultCode==Activity.RESULT_OK)
		{
			try
			{
      		  Bundle bundle = data.getExtras();   
      		  int hr = bundle.getInt("HOUR");
      		  int min = bundle.getInt("MINUTE");
      		  setEndTime(hr,min);
			}
			catch(Exception ex)
			{}
		}
    }
    
    /**
     * Setup order: license prompt, layout, screen receiver, duration tables, database, extras into
     * ee, widgets, defaults and, in edit mode, the loaded pattern.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	 AppUtils.promptLicense(this);
    	 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.log("EditRecurrence onCreate");
        setContentView(R.layout.recurrencepattern);
        setTitle(R.string.recurrence);
      
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter); 
        
        // Minutes for each duration choice; for example, 1440 is one day and 10080 is one week.
        durationValues = new int[] { 0, 5, 10, 15, 30, 60, 120, 180, 240,
				300, 360, 420, 480, 540, 600, 660, 720, 1080, 1440, 2880,
				4320, 5760, 10080, 20160 };

		// Labels match durationValues by position: position 16 reads as half a day for 720
		// minutes, and position 17 as 18 hours for 1080.
		durationLabels = new String[] {
				"0 " + getString(R.string.opt_minute),
				"5 " + getString(R.string.opt_minute),
				"10 " + getString(R.string.opt_minute),
				"15 " + getString(R.string.opt_minute),
				"30 " + getString(R.string.opt_minute),
				"1 " + getString(R.string.opt_hour),
				"2 " + getString(R.string.opt_hours),
				"3 " + getString(R.string.opt_hours),
				"4 " + getString(R.string.opt_hours),
				"5 " + getString(R.string.opt_hours),
				"6 " + getString(R.string.opt_hours),
				"7 " + getString(R.string.opt_hours),
				"8 " + getString(R.string.opt_hours),
				"9 " + getString(R.string.opt_hours),
				"10 " + getString(R.string.opt_hours),
				"11 " + getString(R.string.opt_hours),
				"0.5 " + getString(R.string.opt_days),
				"18 " + getString(R.string.opt_hours),
				"1 " + getString(R.string.opt_day),
				"2 " + getString(R.string.opt_days),
				"3 " + getString(R.string.opt_days),
				"4 " + getString(R.string.opt_days),
				"1 " + getString(R.string.opt_week),
				"2 " + getString(R.string.opt_weeks) };
    	
    	screenHelper = new ContactDatabase(this);
    	screenHelper.open();
    	
        Bundle bExtras = getIntent().getExtras();
        
        // Each extra is read in its own try, so one bad value does not stop the rest from loading.
        if(bExtras!=null)
        {
        	try
        	{
        		calendarId = bExtras.getLong("calendar_id");
        	}
        	catch(Exception ex)
        	{}
        	
        	try
        	{
        		timeZoneStartId = bExtras.getString("tz_start_id");
        	}
        	catch(Exception ex)
        	{
        		timeZoneStartId = null;
        	}
        
        	try
        	{
        		timeZoneEndId = bExtras.getString("tz_end_id");
        	}
        	catch(Exception ex)
        	{
        		timeZoneEndId = null;
        	}
        	
        	try
        	{
        		isTask = 
        				bExtras.getBoolean("TASK");
        	}
        	catch(Exception ex)
        	{
        		isTask = false;
        	}
        	
        	try
        	{
            	String xml = bExtras.getString("PATTERN");
            	Logger.log("onCreate strXML:"+xml);
            	
            	// With no PATTERN, a new pattern is built from START_TIME and END_TIME as
            	// yyyyMMddHHmm keys. The start date is their first eight characters plus "0000",
            	// and the duration is their gap in minutes, so 09:00 to 10:30 gives 90.
            	if(AppUtils.isNullOrEmpty(xml))
            	{
	        		ee.patternStartDate = 
	        				bExtras.getString(
	        						"START_TIME").substring(0,8)+"0000";
	        		ee.fromTime = bExtras.getString("START_TIME");
	        		ee.setEndTime(bExtras.getString("END_TIME"));
	        		try
	        		{
		        		ee.patternDuration = 
		        				Long.toString(
		        						CalendarEventHelper.minutesBetween(
		        								bExtras.getString("END_TIME"),
		        								  ee.fromTime));
	        		}
	        		catch(Exception ex)
	        		{Logger.log("onCreate COnver PatternDuration Error:"+ex.getMessage());}
		        		editMode = 0;
        		}	
            	else
            	{
        			// With a PATTERN, ee and originalMain parse the same XML so they start out
        			// equal, and the end time is recomputed from fromTime.
        			ee.setRecurrencePattern(xml);
        			originalMain.setRecurrencePattern(xml);
        			ee.setEndTime(AppUtils.formatDateTimeNoSeconds(ee.getEndCalendar(ee.fromTime)));
            		
        			editMode = 1;
            	}
	        	
	        	ee.isRecurring = "True";
	        	
	        	ee.logPattern();
        	}
        	catch(Exception ex)
        	{
        		Logger.log("onCreate pattern XML Error:"+ex.getMessage());
        	}
	        	
	        try
	        {
                      // ROWID identifies the stored entry; trySave and onKeyDown ask for
                      // confirmation only when it is 0 or more.
                      noteId = bExtras.getLong("ROWID");
	        }
	        catch(Exception ex)
	        {}
        }
        
    	// initViews must come first because newPatternInit writes into the widgets it finds.
    	initViews();
		newPatternInit();
    	
		if(editMode==1)
			setPattern(true);

              try {
                      TextView tvLabel = (TextView) findViewById(R.id.tv_pattern_label);
                      tvLabel.setFocusableInTouchMode(true);
                      tvLabel.requestFocusFromTouch();
              } catch(Exception ex) {}

    }
    
    /**
     * Fills the range and time widgets with defaults: the start date from getInitStartDate, an
     * end-by date ten days later, 10 occurrences with end-after selected, the daily defaults, and
     * times from ee or else 08:00 to 08:30. In edit mode it then picks the event's range option
     * and applies the loaded range through fillFields.
     */
    void newPatternInit()
    {
    	try
    	{
    		
    		SimpleDateFormat dbFormat = 
    				new SimpleDateFormat(AppUtils.longDateFormat);
    			
    			String strInitDate = getInitStartDate();
    			Calendar cTemp = AppUtils.parseDate2(strInitDate);
    			    			
    			startDateLabel.setTag(
    					strInitDate.subSequence(0,8)+"0000");
    			
    			startDateLabel.setText(dbFormat.format(cTemp.getTime()));
    			// The default end-by date is the start plus 10 days.
    			cTemp.add(Calendar.DAY_OF_YEAR, 10);
    			
    			endByLabel.setTag(AppUtils.formatDateKey(cTemp)+"0000");
    			endByLabel.setText(
    					dbFormat.format(cTemp.getTime()));
    			
    			rangeOccurrence.setText("10");
    			rangeOccurrence.setTag(10);
    			
    			rangeNoEnd.setChecked(false);
    			rangeEndAfter.setChecked(true);
    			rangeOnThe.setChecked(false);
    			
    			initDailyDefaults();
    			
    			patternLabel.setTag(0);
    			
    	    	SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
    	    	
                try {
                        startTimeLabel.setText(
                                        timeFormat.format(
                                                        AppUtils.parseDateKey(ee.fromTime).getTime()));

                        startTimeLabel.setTag(ee.fromTime);
                } catch(Exception ex) {
                        Logger.log("SetPattern tv_start:"+ex.getMessage());
                        Calendar cStartTime = Calendar.getInstance();
                        cStartTime.set(Calendar.HOUR_OF_DAY, 8);
                        cStartTime.set(Calendar.MINUTE, 0);

                        startTimeLabel.setText(timeFormat.format(cStartTime.getTime()));
                        startTimeLabel.setTag(AppUtils.formatDateTimeNoSeconds(cStartTime));
                }

                try {
                        endTimeLabel.setText(
                                        timeFormat.format(
                                                        ee.getEndCalendar().getTime()));
                        endTimeLabel.setTag(ee.getEndTimeKey());
                } catch(Exception ex) {
                        Logger.log("SetPattern tv_end:"+ex.getMessage());
                        Calendar cEndTime = Calendar.getInstance();
                        cEndTime.set(Calendar.HOUR_OF_DAY, 8);
                        cEndTime.set(Calendar.MINUTE, 30);

                        endTimeLabel.setText(timeFormat.format(cEndTime.getTime()));
                        endTimeLabel.setTag(AppUtils.formatDateTimeNoSeconds(cEndTime));
                }
                
                durationLabel.setText(ee.getDurationString(this));
                durationLabel.setTag(ee.getDuration());
    			
                if(editMode==1)
                {
                		// For events, the stored end date is compared with the one the occurrence
                		// count would give.
                		String strEnd = computeEndDate(ee,ee.patternStartDate);
                		
                		Logger.log("strEnd:"+strEnd);
                		
                		if(!isTask)
                		{
	                		if(AppUtils.parseBoolean(ee.noEndDate))
	                		{
	                			rangeNoEnd.setChecked(true);
	                			rangeEndAfter.setChecked(false);
	                			rangeOnThe.setChecked(false);
	                			
	                		}
	                		else
	                		{
	                			// Only the yyyyMMdd parts are compared. Equal dates mean the
	                			// pattern ends after a count; different dates mean it has an
	                			// explicit end date.
	                			if(ee.patternEndDate.substring(0,8).compareTo(strEnd.substring(0,8))!=0)
	                			{
	                				rangeNoEnd.setChecked(false);
	                				rangeEndAfter.setChecked(false);
	                				rangeOnThe.setChecked(true);
	                			}
	                			else
	                			{
	                				rangeNoEnd.setChecked(false);
	                				rangeEndAfter.setChecked(true);
	                				rangeOnThe.setChecked(false);
	                			}
	                		}                		

		    			durationLabel.setText(ee.getDurationString(this));
		    			durationLabel.setTag(ee.getDuration());
                		}
                		
		    			fillFields(ee,true);
                }    			
    	}
    	catch(Exception ex)
    	{
    		Logger.log("NewPattern Error:"+ex.getMessage());
    	}
    }

    /**
     * Legacy managed dialogs: 201 and 202 build date pickers from the start and end date tags, and
     * 3 and 4 build time pickers from characters 8–11 of the time tags. Any exception, including a
     * missing or short time tag, makes this return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	dialogId = id;
    	try
    	{
        if (id==201) {
        	String strStartDate = ((String) startDateLabel.getTag());
        	if(strStartDate==null)
        		strStartDate = "";
        	parseDate(strStartDate);
       		
            return new DatePickerDialog(this, dateSetListener, dialogYear, dialogMonth, dialogDay);
        }
        else
        if (id==202) {
        	String strEndDate = ((String) endByLabel.getTag());
        	if(strEndDate==null)
        		strEndDate = "";
        	parseDate(strEndDate);
       		
            return new DatePickerDialog(this, dateSetListener, dialogYear, dialogMonth, dialogDay);
        }
        else
        if (id==3) {
        	String strTime = ((String) startTimeLabel.getTag()).substring(8, 12);
            
       		parseTime(strTime);
       		
            return new TimePickerDialog(this, startTimeSetListener, hour, minute,
            	      DateFormat.is24HourFormat(this));
        }
        else
        if (id==4) {
        	String strTime = ((String) endTimeLabel.getTag()).substring(8, 12);
            
       		parseTime(strTime);
       		
            return new TimePickerDialog(this, endTimeSetListener, hour, minute,
            	      DateFormat.is24HourFormat(this));
        }
    	}
    	catch(Exception ex)
    	{}
        return null;
    }

	/**
	 * Runs before each reuse of a managed dialog, so the pickers are reset to the current tag
	 * values rather than the ones they were built with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		try
		{
			if(id==201) {
			    	String strStartDate = ((String) startDateLabel.getTag());
			    	if(strStartDate==null)
			    		strStartDate = "";
			    	parseDate(strStartDate);
		       		
		    	((DatePickerDialog)dialog).updateDate(dialogYear, dialogMonth, dialogDay);
		    }
			if(id==202) {
		    	String strEndDate = ((String) endByLabel.getTag());
		    	if(strEndDate==null)
		    		strEndDate = "";
		    	parseDate(strEndDate);
	       		
	    	((DatePickerDialog)dialog).updateDate(dialogYear, dialogMonth, dialogDay);
		}
		if(id==3)
		{
	    	String strTime = ((String) startTimeLabel.getTag()).substring(8, 12);
   		
	   		parseTime(strTime);
	   		
	    	((TimePickerDialog) dialog).updateTime(hour, minute);
		}
		
		if(id==4)
		{
	    	String strTime = ((String) endTimeLabel.getTag()).substring(8, 12);
	
	    	parseTime(strTime);
	    	((TimePickerDialog) dialog).updateTime(hour, minute);
		}
	}
	catch(Exception ex)
	{}	
}

	

	/**
	 * Adds Save as id 3 and Cancel as id 4, the ids handleMenuItem handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 3, 0, R.string.save);
        menu.add(0, 4, 0, R.string.cancel);
        return true;
	}

	/**
	 * Closes the database and unregisters the screen receiver; any error here is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try
		{
			if(screenHelper!=null)
			{
				screenHelper.close();
				screenHelper = null;
			}
			
	    	if(screenReceiver!=null)
	    		unregisterReceiver(screenReceiver);
		}
		catch(Exception ex)
		{}
		
	}

	
	 /**
	  * Back after the pattern changed, on an existing stored non-task entry, opens
	  * confirmSaveDialog and consumes the key. Otherwise the default Back handling runs.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {	    
	       
	        if(keyCode==KeyEvent.KEYCODE_BACK)
	        {
	        	
	        	if(!originalMain.isSamePattern(ee))
			{
				if(editMode==1&&noteId>=0
	 					&&!isTask)
		    	{
		    		confirmSaveDialog();
		    	        return true;
	 			}
	        	
			}
	        }

	        return super.onKeyDown(keyCode,event);

	    }

	 
	/**
	 * Save and Cancel are handled by handleMenuItem; any other item goes to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(
			int featureId, 
			MenuItem item) {
		 if( handleMenuItem(item.getItemId()) == true ) return true;
		 
		    return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Before resuming, asks for the password again if ScreenReceiver reports the screen was off.
	 */
	@Override
	protected void onResume()
	{
		if(ScreenReceiver.wasScreenOff())
  		{
  			attachScreenHelper();
  		}
		
		super.onResume();
	}

}
