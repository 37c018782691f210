package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VCEventpad extends VCOBaseActivity {
	EventData eventData = new EventData();
	/**
	 * -1 means no database row is loaded.
	 */
	long rowId = -1L;
	String sensitivity = null;
	
	boolean isModified = false;
	boolean isAttendeesModified = false;
	boolean isEventModified = false;
	
	ActionBar headerBar;
	MessageEntity messageEntity;
	DatabaseHelper dbHelper;
	AttachmentHandler attachmentHandler = new AttachmentHandler(this);
	
	private EditText titleEdit;
	private TextView importanceText;
	TextView showAsView;
	EditText locationEdit;
	TextView startDateView;
	private TextView startTimeView;
	TextView endDateView;
	private TextView endTimeView;
	private TextView recurrenceText;
	private CheckBox allDayCheck;
	TextView statusText;
	TextView summaryText;
	ImageView iconView;
	
	LinearLayout detailLayout;
	LinearLayout commentButton;
	LinearLayout attendeeContainer;
	TableLayout detailsTable;
	LinearLayout attachmentLayout;
	LinearLayout mainLayout;
	LinearLayout bottomLayout;
	LinearLayout editButton;
	HorizontalListView attachList;
	ImageView emailLinkIcon;
	ImageView inviteIcon;
	ImageView contactsIcon;
	ImageView lockIcon;
	ProgressDialog progressDialog;
	/**
	 * -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
	 */
	LinearLayout.LayoutParams fillWidthParams = new LinearLayout.LayoutParams(-1, -2);
	
	private int currentActivity;
	int selectedIndex;
		
	boolean isCreateMode = false;
	private String categories = "";

	
	boolean isEditOccurrence = true;
	
	boolean isCopy = false;
	boolean isMove = false;
	
	int defaultSetting = 2;	
	
	boolean isReadOnly = false;
	SharedItemInfo sharedItem = null;
	boolean isLoaded = false;
	boolean isSaved = false;
	ArrayList<Attendee> attendeeList = null;
	boolean isRefreshing = false;
	boolean isDeleted = false;
	boolean isSaveHidden = false;
	boolean isClosed = false;
	String linksData = null;
	boolean hasEmailLinks = false;
	boolean hasAttachments = false;
	String draftKey = "";
	boolean exitOnEdit = false;
	boolean isDiary = false;
	boolean isEditable = true;
	int action = -1;
	long existingId = -1L;

	
	private void sendChatIfNecessary() {
		try {			
			Logger.log("SendChatIfNecessary strNewLink: " + linksData);
			Logger.log("SendChatIfNecessary paraAction: " + action );
			
			if (action == 1 && !isCopy && !isMove ) {			
				// Only an edit (action 1) that is neither a copy nor a move can notify. It does so
				// when links were set, or when a non-editable view had its attachment row updated.
				if (linksData != null || (!isEditable && attachmentHandler.rowUpdated)) { //only send link when it is edit
					Logger.log("SendChatIfNecessary link_links: " + eventData.links);
					
					if (AppUtils.isValidId(dbHelper.accountId)) {					
						// The sync message goes out only when the links differ from the stored
						// ones or attachments changed. Paired clients below are synced whenever
						// the outer branch is reached.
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
	
	
	
	final void showDeleteConfirmation(){
		DialogInterface.OnClickListener dialogClickListener = new ConfirmSaveDialogListener(this);
					
		AlertDialog.Builder builder;	
		if (eventData.isRecurringEvent()) {
			// The message names the occurrence or the series depending on isEditOccurrence.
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
	final void showSendOptions() {
		// The click listener receives the item index, so this order fixes which action each index
		// means. Index 3 exists only with attachments.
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
	
	final void showEmailOptions() {
		// The listener receives the index, so the order is fixed. Index 2 exists only with email
		// links.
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
	
	private void showOpenRecurringDialog() {
		String[] items;
				
		// The array length and the meaning of each index depend on draftKey: with no draftKey,
		// index 0 is the series; otherwise index 0 is the occurrence and index 1 the series. The
		// toggle listener gets only the index, so this layout and the listener must stay in step.
		items = new String[AppUtils.isEmpty(draftKey)?1:2];
		
		if (AppUtils.isEmpty(draftKey)) {
			items[0] = getString(R.string.del_recurring_series);
		}
		else {
			items[0] = getString(R.string.del_recurring_occur);
			items[1] = getString(R.string.del_recurring_series);			
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		String small_title = eventData.title;
		try {
			// Titles over 30 characters are cut to 30 plus "...", so a 45-character title becomes
			// 33 characters. A null title throws here and falls back to "This".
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
	private void confirmDelete() {
		// Recurring events first ask whether to act on the occurrence or the series.
		if (eventData.isRecurringEvent()) {
			showOpenRecurringDialog();
		}
		else {
			showDeleteConfirmation();
		}
	}
	
	final void applyDeviceSettings() {
		// The slide transition is applied only on API level 6 and above.
		if (Build.VERSION.SDK_INT > 5) {
		 	WidgetHelper.applySlideRightTransition(this);
		}		
	}
	final void buildActionMenu() {
		try {
			//Set top button
			headerBar.clearMenu();
			
			// Editable or existing items get save and cancel. For an existing item the save slot
			// appears only when mobile sync is allowed, and it is labelled as sync. Other items
			// get share, resend, edit, cancel and, unless read-only, delete.
			if (isEditable || existingId > 0) {
				if (!isSaveHidden) {
					if (existingId > 0) {
						if (com.talvevo.vcorganizer.messaging.MessageHelper.canSyncMobile(this, eventData.ownerId)) {
							headerBar.addMenuItem(4, R.string.menu_syncmobile, R.drawable.ic_save32); 
						}
					}
					else {
						headerBar.addMenuItem(4, R.string.save, R.drawable.ic_save32); 
					}
				}
							
				headerBar.addMenuItem(5, R.string.cancel, R.drawable.ic_cancel32);
			}
			else {
				if (com.talvevo.vcorganizer.messaging.MessageHelper.canShareToFriend(this, eventData.ownerId, eventData.shareStatus, eventData.shareType)) {
					headerBar.addMenuItem(16, R.string.send_to_friend, R.drawable.share2users);
				}		
				
				if (com.talvevo.vcorganizer.messaging.MessageHelper.canResend(this, eventData.ownerId, eventData.shareStatus)) {
					headerBar.addMenuItem(17, R.string.resend_item, R.drawable.update_share);					
				}
				
				headerBar.addMenuItem(6, R.string.menu_edit, R.drawable.ic_edit32);

				headerBar.addMenuItem(5, R.string.cancel, R.drawable.ic_cancel32);
				
				if (!isReadOnly) {
					headerBar.addMenuItem(14, R.string.menu_delete, R.drawable.ic_delete32);
				}  					
			}
		}
		catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}
	
	private void setupHeader () {		
		headerBar = new ActionBar();
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_activity_header);

		Display display = getWindowManager().getDefaultDisplay(); 
		View headerView;		
		
		if (isDiary) {
			headerView = headerBar.createHeaderView(this, R.drawable.diary, getString(R.string.diary_name), display.getWidth(), display.getHeight(), true);
		}	
		else {
			headerView = headerBar.createHeaderView(this, R.drawable.calendar, getString(R.string.event), display.getWidth(), display.getHeight(), true);
		}
		
		ll.addView(headerView);
		
		//Set top button
		headerBar.setActionListener( new EventpadRefreshListener(this) );
		headerBar.setMenuListener( new EventpadValueListener(this) );

				
		try {
			headerBar.getBackButton().setOnClickListener( new EventpadSaveClickListener(this));						
			
		}
		catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}

		// Create (action 0) or existing items get save and cancel buttons. Anything else gets an
		// edit button, kept in editButton.
		if (action == 0 || existingId > 0) {
			if (!isSaveHidden) {
				if (existingId > 0) {
					headerBar.addButton(R.drawable.ic_save32,  R.string.menu_syncmobile).setOnClickListener(new EventpadCloseClickListener(this));
				}
				else {
					headerBar.addButton(R.drawable.ic_save32,  R.string.save).setOnClickListener(new EventpadCloseClickListener(this));
				}
			}

			try {
				headerBar.addButton(R.drawable.ic_cancel32,  R.string.cancel).setOnClickListener(new EventpadCancelClickListener(this));				
			}
			catch (Exception e) {
				Logger.log("setActivityHeader SetDelete Error:" + e.getMessage());
			}
		}
		else {
			try {
				editButton = headerBar.addButton(R.drawable.ic_edit32,  R.string.menu_edit);
				editButton.setOnClickListener(new EventpadNextClickListener(this));				
			}
			catch (Exception e) {
				Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
			}
		}		
		
		// Only a negative existingId resets the form; an id of 0 does not.
		if (existingId < 0) // create new
		{
			resetFormFields();
		}
		
	}	
	

	/**
	 * Returns an HHmm string for the start time plus the configured duration. With an empty start,
	 * the configured start time in minutes is used: 540 gives 09:00, and a 60-minute duration then
	 * gives "1000". Any failure returns "0830".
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
				// The start is parsed against today's date and only the time of day is output, so
				// an end past midnight wraps: "2330" plus 60 minutes gives "0030".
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
	

	void updateShowAs() {
		try {
			if (AppUtils.isEmpty(eventData.showAs)) {
				showAsView.setText(R.string.value_show_as_busy);
			}
			else {
				if (eventData.showAs.compareTo("olFree")==0) {
					showAsView.setText(R.string.value_show_as_free);
					// The tag is set only for recognised values. An empty or unknown showAs shows
					// Busy but leaves whatever tag the view already had.
					showAsView.setTag("olFree");	
				}
				else if (eventData.showAs.compareTo("olTentative")==0) {
					showAsView.setText(R.string.value_show_as_tentative);
					showAsView.setTag("olTentative");
				}
				else if (eventData.showAs.compareTo("olOutOfOffice")==0) {
					showAsView.setText(R.string.value_show_as_OutOfOffice);
					showAsView.setTag("olOutOfOffice");
				}
				else if (eventData.showAs.compareTo("olBusy")==0) {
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
		try {
			Logger.log("OpenImportEventPage messageRowID:" + pMessageRowID);

			// An imported event is not tied to any database row.
			rowId = -1;	
			
			messageEntity = new MessageEntity();					
			dbHelper.loadMessage(pMessageRowID, messageEntity);
						
			String extraStr;
			extraStr = AppUtils.extractXmlSection(messageEntity.content, "events");
			eventData.loadFromXml(this, extraStr, false);
			// Ownership passes to the current account before the import reset runs.
			eventData.ownerId = com.talvevo.vcorganizer.messaging.AccountManager2.getInstance(VCEventpad.this).getAccountId();
			eventData.resetForImport();
						
			if (exitOnEdit){
				setEditMode(true);	
			}
			else {
				setEditMode(false);							
			}
			
			loadAttendees(false);
			
			attachmentHandler.loadFromMessage(dbHelper, messageEntity);
			if (attachmentHandler.getCount() > 0) {
				// The attachment list is refreshed after 300 ms, and only when there are
				// attachments.
				attachList.postDelayed(new DelayedRefreshRunnable(this), 300L);
			}
			

			// Cleared after loading so the freshly loaded state counts as unchanged.
			isModified = false;
			
			isEventModified = false;
			
			//. Set mode
			setCurrentMode(2);
			
			// Moves focus onto the lock icon so no edit field holds it once the page is loaded.
			lockIcon.setFocusableInTouchMode(true);
			lockIcon.requestFocusFromTouch();				
			
		} catch (Exception ex) {
			Logger.log("OpenEditPage Error " + ex.getMessage());
		}
		
	}

	protected void openEditEventPage(long pRowID, boolean bLoadReccurence) {
		try {
			Logger.log("OpenEditEventPage pRowID:" + pRowID);
			rowId = pRowID;
			dbHelper.selectRow("events", rowId);
			dbHelper.readEvent(eventData, true, true, true);
			
			attachmentHandler.loadAttachments(pRowID, 2, eventData.attachments, false);
			attachmentHandler.loadImages(pRowID, 2, eventData.embeddedImages);
			
			if (eventData.hasRecurrencePattern() && bLoadReccurence) {
				// A stored exception row for this occurrence, matched by entry id, draftKey and
				// original start, replaces both the series data and rowId.
				long occurRowID = dbHelper.findExceptionRowId(this.eventData.entryId, draftKey, this.eventData.originalStart);
				
				if (occurRowID >=0 ) {
					Logger.log("Exception found, loading Exception event");
					rowId = occurRowID;
					dbHelper.selectRow("events", rowId);
					dbHelper.readEvent(eventData, true, true, true);
				}
			}
								
			boolean loadAttendees = false;									
			// Without a linked account the link icons are turned off, both option flags are false,
			// and loadAttendees is called with false.
			if (AppUtils.isEmpty(dbHelper.getLinkedAccount() )) {
				LinkUtils.updateEmailIcon(false, emailLinkIcon);
				LinkUtils.updateInviteIcon(false, inviteIcon);
				
				hasEmailLinks = false;
				hasAttachments = false;
			}
			else {
				LinkUtils.updateEmailIcon(true, emailLinkIcon);
				LinkUtils.updateInviteIcon(true, inviteIcon);
				LinkUtils.updateContactsIcon(true, contactsIcon);
				
				hasEmailLinks = true;
				hasAttachments = true;
				loadAttendees = true;
			}
						
			if (exitOnEdit){
				setEditMode(true);	
			}
			else {
				setEditMode(false);							
			}
			
			loadAttendees(loadAttendees);							
			
			// The comment button appears only for share status 1 or 2 on an event owned by the
			// current account.
			if (eventData.shareStatus == 1 || eventData.shareStatus == 2) {
				if (AppUtils.isSame(eventData.ownerId, com.talvevo.vcorganizer.messaging.AccountManager2.getInstance(this).getAccountId())) {
					
					commentButton.setVisibility(LinearLayout.VISIBLE);
				}
			}
			
			isModified = false;		
			
			isEventModified = false; 
			
			//. Set mode
			setCurrentMode(1);
			
			lockIcon.setFocusableInTouchMode(true);
			lockIcon.requestFocusFromTouch();	
			
			
			
			// Copy and move open straight into editing and are marked modified after the reset
			// above, so the page treats them as unsaved changes. A moved recurring event uses
			// recurring edit mode.
			if (isCopy || isMove) {
				if (isMove && eventData.hasRecurrencePattern()) {
					setRecurringEditMode(true);	
				}
				else {
					setEditMode(true);					
				}			
					
				isModified = true;			
				isEventModified = true;
			}		
			
			
			if (attachmentHandler.getCount() > 0) {
				attachList.postDelayed(new DelayedEditRefreshRunnable(this), 300L);
			}						
		} catch (Exception ex) {
			Logger.log("OpenEditPage Error " + ex.getMessage());
		}
		
	}
	
	//Restore the edit page from a saved bundle
	protected void restoreEditEventPage(Bundle paraBundle) {
		try {
			Logger.log("RestoreEditEventPage");
			
			//1. Restore XML
			try {
				// Each restore step has its own try so one bad value does not stop the rest. If
				// parsing fails, eventData stays a new empty EventData.
				String xml = paraBundle.getString("xml");
				eventData = new EventData();
				eventData.parseXml(xml);
			}
			catch (Exception e) {				
			}
							
			//2. Restore rowid, if exists
			try {
				rowId = paraBundle.getLong("mRowId");
			}
			catch (Exception e) {
				rowId = -1;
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
				recurrenceText.setText(eventData.getRecurrenceDescription(this));
				
				if (eventData.isRecurringEvent()) {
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
			
			
			initFormFields();
						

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
			
			// An empty or missing importance falls back to normal.
			if (str == null || str.compareTo("") == 0) {
				str =  "olImportanceNormal";
			}
			
			setImportance(str);
	
			//. Set all-day
			
			if (allDayCheck.isChecked()) {
				setAllDay(true);		
			}
			else {
				setAllDay(false);
			}		
			
			//. Set start date
			String strStartDate = (String)startDateView.getTag();
			Logger.log("RestoreEditEventPage strStartDate:" + strStartDate);
			
			// An empty tag or this fixed value counts as no start date, so the prompt is shown and
			// both tags are cleared.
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
			
			updateCategories(categories, "");		
		
			if (isEditable) {
				setEditMode(true);
			}
				
			isModified = paraBundle.getBoolean("isModified");
			
			isEventModified = paraBundle.getBoolean("isEventModified");
			
			int savedActivity = paraBundle.getInt("mCurrentActivity");
			// The mode is reapplied only when it differs from the current one.
			if (savedActivity != currentActivity) {
				//.Set mode		
				setCurrentMode(savedActivity);
			}
		
			
			isAttendeesModified = paraBundle.getBoolean("isAttendeesModified");
			// Attendees are rebuilt from the bundle only when they had been changed before the
			// state was saved.
			if (isAttendeesModified) {
				fillAttendees(paraBundle.getString("attendees"));
			}
		} catch (Exception ex) {
			showAlert("Error ", ex.getMessage());
		}	
		
		// Runs outside the main try so the icon is restored even if the steps above failed.
		try {
			eventData.icon = paraBundle.getString("icon");
			updateIconView();
		}
		catch (Exception e){					
		}
		
	}	
}
