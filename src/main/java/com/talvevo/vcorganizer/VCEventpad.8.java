package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VCEventpad extends VCOBaseActivity
{
	private EditText titleEdit;
	EditText locationEdit;
	TextView bodyText;
	ContactDatabase dbHelper;
	ImageView lockIcon;

	private TextView startTimeView;
	private TextView endTimeView;
	private TextView importanceText;

	ImageView emailLinkIcon,inviteIcon,contactsIcon;	

	TableLayout detailsTable;
	HorizontalListView attachList;	
	LinearLayout bodyLayout;
	LinearLayout attendeesLayout2;
	LinearLayout linksList;	
	TextView calendarListView;
	LinearLayout detailLayout;
	LinearLayout attendeeContainer;
	LinearLayout colorBarLayout;
	LinearLayout commentsLayout;
	private TextView recurrenceText;

	TextView headerText;
	TextView startTimeZoneText;
	TextView endTimeZoneText;
	TextView startDateView;
	TextView endDateView;
	TextView groupView;	

	ImageView reminderIcon;
	LinearLayout notesLayout;		

	boolean isCopy = false;
	boolean isMove = false;
	int defaultSetting = 2;
	boolean isReadOnly = false;
	String pendingText = null;
	boolean attachmentsChanged = false;
	boolean callFromWidget = false;
	String linksData = null;
	boolean hasLinks = false;
	boolean hasAttachments = false;	
	String copiedText = "";
	String participantsSummary = "";
	String draftKey = "";
	String attendeesXml = "";
	boolean isEditOccurrence = true;
	EventData eventData2 = new EventData();
	long rowId2 = -1;
	String sensitivity = null;
	boolean isModified = false;
	boolean isAttendeesModified=false;

	private boolean hasDiscarded = false;
	boolean isEventModified = false;
	
	LinearLayout attendeesLayout = null;
	LinearLayout readOnlyLayout = null;
	private String categories = "";
	LinearLayout friendsLayout;
	String copyStartTime = null;
	long existingId = -1;

	/**
	 * The dialog offers only a cancel button and can be dismissed.
	 */
	protected void showAlert(String title,String msg)
	{
		new AlertDialog.Builder(this)
		.setMessage(msg)    
		.setTitle(title)
		.setCancelable(true)    	             
		.setNeutralButton(android.R.string.cancel,new EmptyDialogListener4(VCEventpad.this))
		.show();
	}
	
	/************************************************************************
	 * copyStartEndFromEE
	 ***********************************************************************/	
	void applyStartEnd(boolean clear)
	{
		 Logger.log("copyStartEndFromEE copyDirect:" + clear);
		
		eventData2.prepareDates();

		String strStartDate = eventData2.startDate;
		String strEndDate = eventData2.endDate;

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
						strStartDate = draftKey.substring(0,8) + eventData2.patternStartDate.substring(8);

						// With a known duration the end is start plus that many minutes, e.g. 90
						// minutes after 0930 gives 1100. Otherwise the day gap between pattern
						// start and pattern end is added to the occurrence day, and the pattern
						// end time is kept.
						if (eventData2.getDurationMinutes()>=0)
						{
							Calendar cl = AppUtils.parseDateKey(strStartDate);
							cl.add(Calendar.MINUTE, eventData2.getDurationMinutes());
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

						// For all-day events the start is forced to 0000. The end gets one day
						// added and one minute taken off, then is cut to its date part with time
						// 0000.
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
				// moveDateBy takes the unmoved start as its reference in both calls, so the moved
				// start is kept aside until the end has been shifted. Assigning strStartDate first
				// would shift the end against the already-moved start.
				String movedStartDate = AppUtils.moveDateBy(strStartDate, copyStartTime, strStartDate);
				strEndDate = AppUtils.moveDateBy(strStartDate, copyStartTime, strEndDate);						
				strStartDate = movedStartDate;
			}
		}
		//---------------------------------------

		 Logger.log("strStartDate:" + strStartDate);
		 Logger.log("strEndDate:" + strEndDate);

		// These full-string tags are only provisional. Each branch below overwrites them with the
		// date part or with "".
		startDateView.setTag(strStartDate);
		endDateView.setTag(strEndDate);
		
		
		//SHOW START TIME INFO
		String strEntireDay = eventData2.getAllDayEvent();

		// Only the exact text "True" counts here, while the block above uses parseBoolean.
		if (strEntireDay.compareTo("True")==0)		
			setRepeatChecked(true);		
		else		
			setRepeatChecked(false);				


		// Null, empty and 450101010000 all show the placeholder texts and clear the tags, the same
		// as a parse failure.
		if (strStartDate != null && strStartDate
				.compareTo("") !=0 && strStartDate.compareTo("450101010000") !=0 )
			try {

				SimpleDateFormat dformat1 = new SimpleDateFormat("yyyyMMddHHmm");
				Calendar cl = AppUtils.parseDateKey(strStartDate);

				dformat1 = new SimpleDateFormat(AppUtils.longDateFormat);
				startDateView.setText(dformat1.format(cl.getTime()));

				SimpleDateFormat dformat2 = new SimpleDateFormat(AppUtils.timeFormat);
				startTimeView.setText(dformat2.format(cl.getTime()));

				// The tags are split into yyyyMMdd and HHmm. A string shorter than 12 characters
				// throws here and falls into the defaults below.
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

		try{

			Logger.log("LoadItemsformEntity hasLinks:" + hasLinks2);
			// A copy keeps none of the source ids, entryId or storeId.
			if (isCopy==true)
			{
				eventData2.clearIds();				
				eventData2.entryId=null; 
				eventData2.storeId=null; 		
			}	
			
			// With a copyStartTime the title stays as is. Otherwise copy and move prefix it with
			// the paste label.
			if (AppUtils.isNullOrEmpty(copyStartTime))
			{
				if (isCopy==false && isMove==false)					
					titleEdit.setText(eventData2.subject);					
				else
					titleEdit.setText( getString(R.string.paste) + ": " +eventData2.subject);
			}
			else			
			{
				titleEdit.setText(eventData2.subject);
			}
			
			updateIconView();

			updateShowAs();

			try{				
				// This leaves the caret at the start. On empty text setSelection(1) throws, and
				// the exception is swallowed.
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

			if (AppUtils.isNullOrEmpty(eventData2.note))				
				bodyText.setText(R.string.opt_none);
			else
				bodyText.setText(eventData2.note);		



			locationEdit.setText(eventData2.location);

			try{
				locationEdit.setSelection(1);locationEdit.extendSelection(0);locationEdit.setSelection(0);
			}catch (Exception e) {
			}

			try{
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
			// A missing importance is shown as olImportanceNormal.
			if (strImportance == null || strImportance .compareTo("")==0)
				strImportance = "olImportanceNormal";
			setImportance(strImportance);
			
			// This runs after the copy ids are cleared and depends on draftKey and the copy and
			// move flags.
			applyStartEnd(false);

			//Alarm Icon

			updateReminderView(eventData2.reminderSet,eventData2.reminderMinutes,eventData2.reminderSound);

			// On tablets the helper rebuilds readOnlyLayout. The comments and friends layouts are
			// then looked up again by tag, because they live inside it.
			if (AppUtils.isTabletScreen(this))
			{
				participantsSummary = CalendarEventHelper.fillReadOnlyEvent(dbHelper, eventData2,this,null,readOnlyLayout,attendeesXml,draftKey,hasLinks2);			
				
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
			// The email button is added only when the attendees yield at least one address.
			if (!AppUtils.isNullOrEmpty(emails))
			{
				LinearLayout juchLinearLayout2 = new LinearLayout(this);	
				LinearLayout ll2 = new LinearLayout(this);						
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);	        			

				ll2.setGravity(Gravity.RIGHT);							
				// This local ImageView shadows the lockIcon field, and the field is not changed
				// here.
				ImageView lockIcon = new ImageView(this); 

				lockIcon.setImageResource(R.drawable.email40g);
				juchLinearLayout2.addView(lockIcon);



				ll2.addView(juchLinearLayout2);

				readOnlyLayout.addView(ll2, params2);						
				juchLinearLayout2.setBackgroundResource(R.drawable.buttonimg);
				juchLinearLayout2.setOnClickListener(new EmailButtonListener(this));
			}



			categories = eventData2.categories;
			updateCategories(categories,"");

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
		
		// While an occurrence of a recurring event is edited, time zones cannot be changed. Only a
		// warning is shown.
		if (isEditOccurrence && eventData2.isRecurring())
		{ 			
			showAlert(getString(R.string.warning),getString(R.string.change_in_series));
			return;
		}

		String timeZoneId = "";
		
		if (isStart)
		{
			// This relies on applyStartEnd having set the tag from the event's time zone.
			timeZoneId = startTimeZoneText.getTag().toString();
		}
		else
		{
			timeZoneId = endTimeZoneText.getTag().toString();
		}

		List<HashMap<String, Object>> l = TimeZoneHelper.getZonesSortedByGmt(this);      		

		String[] data = new String[l.size()];
		int index=0;

		//Calculate selected Index
		for (int i1 = 0; i1<l.size(); i1++)
		{			
			if (AppUtils.isEqualNullSafe(timeZoneId, l.get(i1).get("id").toString() ))				
				index = i1;

			data[i1] = AppUtils.getTimeZoneLabel(l.get(i1).get("id").toString());			
		}


		AlertDialog.Builder builder= new AlertDialog.Builder(this); 
		builder.setSingleChoiceItems(data, index, new PickerSelectListener(this,l,isStart));
		builder.setNegativeButton(R.string.cancel, new DismissDialogListener3(this));
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}	



	/**
	 * Only the exact value "olPrivate" makes the event private. Null, empty or any other value
	 * does not.
	 */
	boolean isPrivate()
	{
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
		try
		{
			Intent i = new Intent(this, EditNote.class);
			i.putExtra("note", eventData2.note);

			// The row id, edit type 2 and, for recurring events, the occurrence key are passed
			// only when existingId is negative.
			if (this.existingId<0)
			{
				i.putExtra("edit_rowid", rowId2);
				i.putExtra("edit_type", 2);

				if (eventData2.isRecurring())
					i.putExtra("edit_orgdate", draftKey);
			}
	
			// Request 16 is handled by the note branch of onActivityResult.
			startActivityForResult(i,16);
		}
		catch (Exception e) 
		{
			
		}
	}	
	
	/*************************************************************************
	 * showContextMenu
	 *************************************************************************/	
	
	public void showContextMenu()
	{	
		// The attachment list is shown only if it exists, is not already visible and the event has
		// a negative rowId.
		if (attachList==null) return;
		if (attachList.getVisibility()==View.VISIBLE) return;						
		if (eventData2.rowId>=0) return;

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
		try{	
			// mins is minutes after midnight, e.g. 510 gives hour 8, minute 30 and "0830". Any
			// failure falls back to "0800".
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
		// Cancelling always returns RESULT_CANCELED with an empty extras bundle.
		Bundle bundle = new Bundle();		
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);		
		finish();		
	}
		
	void launchMessaging()
	{
		MessageHelper.openEditComment(this, 2, eventData2.globalId);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		super.onActivityResult(reqCode, resultCode, data);		


		// && binds tighter than ||, so this fires on result 3 from any request, or on any non-OK
		// result of request 109. finish() does not return, so the checks below still run.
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

                	// Request 506 also refreshes the captured image after it is added.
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
			
			if (resultCode==RESULT_OK)
			{

				Bundle bundle = data.getExtras(); 
				String fileName = bundle.getString("FILE");

				if (!AppUtils.isNullOrEmpty(fileName))
				{
					eventData2.iconFile = fileName;
					updateIconView();
					isEventModified=true;
					isModified=true;
				}   		




			}  
			
		

			// Result 5 clears the icon file to "" instead of setting a new one.
			if (resultCode==5)
			{
				eventData2.iconFile = "";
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
				String strResult = mbundle.getString("isModified");					

				// Only the exact text "True" marks the note as changed. A missing value throws, is
				// logged and leaves noteModified false.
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
				
				eventData2.note = mbundle.getString("note");
				if (AppUtils.isNullOrEmpty(eventData2.note))				
					bodyText.setText(R.string.opt_none);
				else
					bodyText.setText(mbundle.getString("note"));		
			}

		}  

		//SELECT CATEGORY
		if (reqCode==4 && resultCode==RESULT_OK)
		{
			Bundle mbundle = data.getExtras();
			categories = mbundle.getString("FILTER");
			
			String color2 = mbundle.getString("OLCOLOR");
							
			isModified=true;
			isEventModified=true;

			updateCategories(categories,color2);

		}

		//ACTIVITY_SELECT_CONTACT
		if (reqCode==9 && resultCode==RESULT_OK)
		{
			try {							

				Bundle mbundle = data.getExtras();

				String name = mbundle.getString("name");				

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

			if (resultCode==RESULT_OK)
			{
				Bundle mbundle = data.getExtras();

				String xml = mbundle.getString("PATTERN");

				EventData ee_new = new EventData();

				Logger.log("strXML:" + xml);

				ee_new.setRecurrenceXml(xml);
				Logger.log("New EventEntity");				
				ee_new.prepareDates();
				Logger.log("Old EventEntity");
				eventData2.prepareDates();
				Logger.log("ACTIVITY_EDIT_RECURRENCE");

				// A changed pattern or a different exception count is taken as a new series, and
				// recurrenceChanged is set to "True".
				if ( !eventData2.hasSameRecurrence(ee_new)
						|| eventData2.exceptionCount != ee_new.exceptionCount) //Added /Deleted exception mean new series is recreated
				{	
					
					Logger.log("ACTIVITY_EDIT_RECURRENCE recurring changed");
					
					//Update Recurrence
					eventData2.setRecurrenceXml(xml);		
					
					//MODIFY FLAG SO THAT REOCCURENCE EVENT WILL UPDATE!
					eventData2.recurrenceChanged = "True";	
					
					isModified=true;
					isEventModified=true;

					updateRecurrenceText();

					//Update ALL DAY IF NEEDED!


					try{

						String start_time = eventData2.patternStartDate.substring(8, 12);
						// The event becomes all-day only when the pattern starts at 0000 and the
						// duration is a whole number of days, e.g. 2880 minutes. A duration of 0
						// also qualifies.
						int start_mod = eventData2.getDurationMinutes() % 1440;

						if (start_time.compareTo("0000")==0 && start_mod == 0 )
						{
							Logger.log("Set All Day True");
							eventData2.setAllDayEvent("True");	
							setRepeatChecked(true);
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

				// Any accepted recurrence result switches to editing the series, even when the
				// pattern is unchanged.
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
			// Links are reloaded on RESULT_OK or result 2. hasLinks and hasAttachments both follow
			// whether linksData is empty.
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
					CalendarEventHelper.fillReadOnlyEvent(dbHelper, eventData2,this,null,readOnlyLayout,attendeesXml,draftKey,!(AppUtils.isNullOrEmpty(linksData)));			
					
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

							// The title prefix depends on defaultLinkState 0 or 13. Any other
							// state leaves it empty.
							if (LinkUtils.defaultLinkState == 0)							
								dateTitle = getString(R.string.title_duedate);

							if (LinkUtils.defaultLinkState == 13)							
								dateTitle = getString(R.string.title_start);

							String linkTitle = dateTitle + " ( " + linksList.getChildCount() + " )";

							AppUtils.createGroupBarInto(this, getString(R.string.links), -1, linkTitle, true, attendeesLayout2);

							// The group bar and list are hidden when no link rows were built.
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

			// defaultSetting 1 opens contact selection (request 12) and 2 opens contact editing
			// (request 11). The field starts at 2.
			if (defaultSetting == 1)
				LinkUtils.startLinkContactsSelect(this, 12, rowId, type, participantsSummary);

			if (defaultSetting == 2)
				LinkUtils.startLinkContactsEdit(this, 11, rowId, type, participantsSummary);							

		}

		if (reqCode==15 && resultCode==RESULT_OK)
		{
			Bundle mbundle = data.getExtras();
			String rowIds = mbundle.getString("ROWIDS");
			String emails = dbHelper.getEmails(rowIds);
			// The summary is trimmed before it is shown with the looked-up emails.
			if (participantsSummary!=null) participantsSummary=participantsSummary.trim();				
			AppUtils.showMessageDialog(this, emails, participantsSummary);
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		switch (item.getItemId()) {
		// Menu item 13 copies copiedText to the clipboard.
		case 13:			
			AppUtils.copyToClipboard(this, copiedText);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

}
