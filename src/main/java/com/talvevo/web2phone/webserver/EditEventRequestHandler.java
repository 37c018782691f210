/*
 * Serves the web page for viewing, creating, editing and deleting calendar events. handle checks
 * authentication and hands the decoded URI to an HtmlContentProducer, which calls
 * buildEditEventHtml only when the response body is written. buildEditEventHtml opens a
 * ContactDatabase and loads the event named by rowid. It then returns one of three things: a page
 * asking whether to open one occurrence or the whole series, the result of a save, create or
 * delete done through saveEvent or deleteEvent, or the edit form. The form posts back to the same
 * editevent path with hidden fields (action, rowid, orgdate, editoccur and the modified flags)
 * that steer the next request through those branches.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;

import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Holds only the Context and mode; each request's state is kept in locals and in a fresh EventData
 * built for that request.
 */
public class EditEventRequestHandler implements HttpRequestHandler {
	private Context context = null;
	int mode = 0;
	
	public EditEventRequestHandler(Context context, int mode)
	{
		 this.context = context;
		 this.mode = mode;
	}
	/**
	 * Builds the page shown when an existing event is opened with an orgdate but no editoccur. It
	 * posts rowid, orgdate and the chosen editoccur back to editevent: 0 for the occurrence,
	 * checked by default, or 1 for the series. The next call to buildEditEventHtml therefore skips
	 * this page and loads the chosen scope.
	 */
	private String buildOccurrenceChoiceHtml(long itemId,String occurrenceDate,String subject) {
		StringBuilder buf = new StringBuilder();
		String occurrencePrompt = context.getString(R.string.open_recurring_occur);
		String seriesPrompt = context.getString(R.string.open_recurring_series);
		buf.append(HtmlFragments.htmlOpen());
		buf.append(HtmlFragments.htmlHead(context.getString(R.string.event)));
		buf.append(HtmlFragments.styleSheet(context));
		buf.append(HtmlFragments.getFormStart("editevent"));
		buf.append(HtmlFragments.hiddenValueInput("rowid", Long.toString(itemId)));
		buf.append(HtmlFragments.hiddenValueInput("orgdate", TextUtils.htmlEncode(occurrenceDate)));
		buf.append("<div style=\"margin:40px\">");
        buf.append("<div>");
        // Subjects over 30 characters are cut to 30 plus "...", so a 45-character title shows its
        // first 30. A null subject throws here and is replaced by "This" instead of failing the
        // page.
        try {
            if (subject.length() > 30) subject = subject.substring(0,30) + "...";
        } catch(Exception e) {
        	subject = "This";
        }
		buf.append(String.format(context.getString(R.string.open_recurring_desc),TextUtils.htmlEncode(subject)));
		buf.append("<p>");
		buf.append("<input type='radio' name='editoccur' value='0' checked>");
		buf.append(HtmlFragments.labelTag(occurrencePrompt));
		buf.append("<br>");
		buf.append("<input type='radio' name='editoccur' value='1'>");
		buf.append(HtmlFragments.labelTag(seriesPrompt));
		buf.append("<br>");
        buf.append("<p><input  type=\"submit\" value=\"" + context.getString(R.string.submit) + "\">");
		buf.append("</div>");
		buf.append("<div>");
		buf.append(HtmlFragments.formEnd());
		buf.append(HtmlFragments.htmlClose());
		return buf.toString();
	}
	/**
	 * Copies the posted form fields onto ee, validates the times and writes the event through cdb.
	 * ee was either loaded by buildEditEventHtml or is blank for a new event. The method returns
	 * either an error message or reloadParentHtml, and the caller sends whichever it gets as the
	 * page body.
	 */
	private String saveEvent(Context context,Uri uri, ContactDatabase cdb, EventData ee, long itemId,String occurrenceDate,int editOccur) {
		int compareResult;
		Logger.log("getEditEventHTML save");
		ee.title=WebUtils.getParameter(uri,"subject","");
		ee.location=WebUtils.getParameter(uri,"location","");
		ee.showAs=WebUtils.getParameter(uri,"showas","");
		Logger.log("ee.title:"+ee.title);
		Logger.log("Before Start/End Date");
        // series reduces to itemId >= 0, a recurring event and editOccur != 0, so an editoccur of
        // -1 counts as series too. This matches the form, which renders Start and End only for
        // non-recurring events or editOccur 0.
        boolean series = itemId >= 0 && ee.isRecurring() 
        		 && (!ee.isRecurring() || editOccur != 0);
        if (series) {
        	//if processing the recurring event but handling the series, don't modify start/end date.  
        	//for recurring event processing series, these fields are not rendered 
        	//in the editevent UI.
        } else {
	        try {
				Logger.log("Updating Start/End Date");
				String sdate = HtmlFragments.normalizeDate(context,WebUtils.getParameter(uri,"startdate",""));
				String sHr = WebUtils.getParameter(uri,"starthr","");
				String sMin = WebUtils.getParameter(uri,"startmin","");
				String edate = HtmlFragments.normalizeDate(context,WebUtils.getParameter(uri,"enddate",""));
				String eHr = WebUtils.getParameter(uri,"endhr","");
				String eMin = WebUtils.getParameter(uri,"endmin","");
				// If any of the six fields is empty, ee keeps the start, end, all-day flag and
				// time zones it was loaded with. The later checks still run and the save goes
				// ahead.
				if (sdate.length() == 0 || sHr.length()==0 || sMin.length()==0 || edate.length()==0 || eHr.length()==0 || eMin.length()==0) {
					// do nothing,return to edit event UI
				} else {
					// Single-digit hours and minutes are padded so each key keeps a fixed width:
					// starthr 9 and startmin 5 give the date key followed by 0905.
					if (sHr.length() == 1) sHr = "0"+sHr;
					if (sMin.length() == 1) sMin = "0"+sMin;
					if (eHr.length() == 1) eHr = "0"+eHr;
					if (eMin.length() == 1) eMin = "0"+eMin;
					ee.start=sdate+sHr+sMin ;
					ee.end=edate+eHr+eMin ;
					int allDay = WebUtils.getIntParameter(uri,"allday",0) ;
			    	Logger.log("allday:"+allDay);
			    	ee.setAllDayEvent(allDay==1?"True":"False");
					Logger.log("ee.getAllDayEvent():"+ee.getAllDayEvent());
					Logger.log("ee.start: "+ee.start);
					Logger.log("ee.end: "+ee.end);
					// All-day events are stored with an end key at midnight a day past the
					// submitted end date. When the submitted end time isn't 0000, a minute is
					// taken off after the day is added and before the key is re-formatted.
					if (allDay == 1) {
						ee.start = ee.start.substring(0,8) + "0000";
						Calendar cal = AppUtils.parseDateKey(ee.end);
						cal.add(Calendar.DAY_OF_YEAR,1);
						if (ee.end.substring(8,12).compareTo("0000") != 0)
							cal.add(Calendar.MINUTE,-1);
						ee.end=AppUtils.formatDateKey(cal) + "0000";
					}
					// A time zone is replaced only when one was posted and it differs from the
					// current one. Clearing the matching TimeZoneInfo keeps it from describing the
					// old zone.
					String startTz=WebUtils.getParameter(uri,"starttz","");
					if(!AppUtils.isNullOrEmpty(startTz) 
							&& !AppUtils.isEqualNullSafe(ee.startTimeZone, startTz)){
						ee.startTimeZone=startTz;
						ee.startTimeZoneInfo=null;
					}
					String endTz=WebUtils.getParameter(uri,"endtz","");
					if(!AppUtils.isNullOrEmpty(endTz) 
							&& !AppUtils.isEqualNullSafe(ee.endTimeZone, endTz)){
						ee.endTimeZone=endTz;
						ee.endTimeZoneInfo=null;
					}
				}
			} catch (Exception e){
				// A failure while parsing keeps whichever fields were already assigned, and the
				// save continues.
				Logger.log("Get Start/End Date Error:"+e.getMessage());
			}
        }
        // An unchecked private box posts nothing, so the empty default is parsed and the event
        // goes back to olNormal.
        ee.sensitivity = AppUtils.parseBoolean(WebUtils.getParameter(uri,"sensitivity","")) ? "olPrivate":"olNormal" ;
        String importance =WebUtils.getParameter(uri,"importance","");
        Logger.log("importance:"+importance);
        String importances[] ={"olImportanceLow","olImportanceNormal","olImportanceHigh"};
        // Only the three listed importance values are accepted; anything else, including an absent
        // parameter, leaves ee.importance as loaded.
        if (importance.compareTo(importances[0]) == 0 || importance.compareTo(importances[1]) == 0 || importance.compareTo(importances[2]) == 0){
        	ee.importance = importance ;
        }
        //save event reminder
        int reminderMin = WebUtils.getIntParameter(uri,"reminder",-1);
        // A missing or negative reminder turns the reminder off but still stores 5 minutes. For
        // example, reminder=15 stores reminderSet True and reminderMinutes 15.
        if(reminderMin<0){
        	ee.reminderSet="False";
        	reminderMin=5;
        }else{
        	ee.reminderSet="True";
        }
        ee.reminderMinutes=Integer.toString(reminderMin);
        //save recurring information
        boolean isRecurModified=AppUtils.parseBoolean(WebUtils.getParameter(uri,"recur_modified","False"));
        Logger.log("recur_modified:"+isRecurModified);
        // Recurrence is touched only when the form flags it as modified, and the form starts that
        // flag empty. An empty pattern keeps the stored pattern but marks the event non-recurring.
        if(isRecurModified){
	        String recrr = WebUtils.getParameter(uri,"recur_pattern","") ;
	        if(!AppUtils.isNullOrEmpty(recrr))
	        	ee.setRecurrencePattern(recrr);
	        ee.isRecurring=AppUtils.isNullOrEmpty(recrr) ? "False":"True";
	        // A series' form has no Start or End: its Recurrence page's start time and duration move it, as the phone's recurrence editor does.
	        if (series && ee.isRecurring()) { ee.start = ee.start.substring(0, 8) + ee.fromTime.substring(8, 12); ee.setDuration(Integer.parseInt(ee.duration)); }
        }
		//update category information
        boolean isCategoryModified=AppUtils.parseBoolean(WebUtils.getParameter(uri,"categories_modified","False"));
        Logger.log("categories_modified:"+isCategoryModified);
        // Categories are overwritten only when flagged. For a new event with preset categories the
        // form sets the flag to True, so those presets are saved.
        if(isCategoryModified){
			ee.categories=WebUtils.getParameter(uri,"categories","");
		}
		//save event body
        ee.body=WebUtils.getParameter(uri,"body","");
		Logger.log("Before Save");
		ee.prepareForSave();
		
		try
		{
			// The keys are compared as strings, which orders them by time only while both share
			// the fixed-width digit layout built above. A start after the end aborts the save, and
			// the message becomes the page.
			compareResult=ee.start.compareTo(ee.end);
			if(compareResult>0){
				return context.getString(R.string.end_date_larger_start_date);
			}
			// When canMoveOccurrence rejects moving an occurrence from originalDate to the new
			// start and end, the cannot_skip_over message is returned and nothing is written.
			if(editOccur==0&&ee.isRecurring() && !ee.canMoveOccurrence(context,ee.originalDate, ee.start, ee.end)){
				return context.getString(R.string.cannot_skip_over);
			}
		}catch(Exception e){
			// Any exception during validation is reported with the same end-before-start message.
			Logger.log("Validate Start/End Date Error:"+e.getMessage());
			return context.getString(R.string.end_date_larger_start_date);
		}
		ItemDetails op= new ItemDetails();
		if (itemId >= 0)
		{
			Logger.log("Saving event");
			ee.prepareForSave();
			// Editing one occurrence of a series master inserts a new exception event linked by
			// parentId, leaving the series unchanged. Setting id to -1 makes insertEvent create a
			// row. originalDate combines the occurrence's date key with the series' stored time.
			if(ee.isRecurringMaster()&&editOccur==0&&!AppUtils.isNullOrEmpty(occurrenceDate)){
				// process: create new exception event from series, 
	    		  // then update generated exception event from content from UI 
				ee.parentId = ee.id;
	    		ee.id = -1;
				ee.originalDate = occurrenceDate.substring(0,8) + ee.originalDate.substring(8,12);
				Logger.log("Createing exception event ee.OriginalDate:" + ee.originalDate);
				cdb.insertEvent(ee, ee.folderId, null, 0, null,-1,false, null, op);
			}else {
				// Every other existing event is updated in place under itemId, including an
				// exception or a whole series. buildEditEventHtml may already have switched itemId
				// to the parent's id.
				cdb.updateEvent(itemId, ee, true, op);	
			}
		}
		else
		{
			// Only licensed setups read the posted folder choice; otherwise the folderId of the
			// fresh EventData is kept.
			if (AppSettings.isEntOrUsbLicensed(cdb)) ee.folderId = WebUtils.getLongParameter(uri,"folderid",-1);
			Logger.log("Create new event");
			cdb.insertEvent(ee, ee.folderId, null, 0, null, -1,false, null, op);
		}
		AppUtils.startAddNotificationService(context, 0); // its reminder is armed, as the phone's editor does
		return HtmlFragments.reloadParentHtml();
	}
	/**
	 * Called from HtmlContentProducer while the response is written. The event is loaded before a
	 * branch is chosen, so save, delete and the rendered form all work on the same EventData.
	 */
	final String buildEditEventHtml(Uri uri) {
		StringBuilder buf = new StringBuilder();
		int editOccur;
		ContactDatabase cdb = new ContactDatabase(context);
		cdb.open();
		EventData ee = new EventData();

		// rowid -1 means a new event, editoccur -1 means no scope has been chosen yet, and orgdate
		// names the occurrence being opened.
		long itemId = WebUtils.getLongParameter(uri,"rowid",-1);
		editOccur = WebUtils.getIntParameter(uri,"editoccur",-1);
        String occurrenceDate = WebUtils.getParameter(uri,"orgdate","");
        Logger.log("getEditEventHTML rowid:" + itemId);
        Logger.log("getEditEventHTML orgdate:" + occurrenceDate);
		if (itemId >= 0){
		     cdb.selectRow("events", itemId);
		     cdb.refresh();
		     cdb.loadEventData(ee,true,true,true);
		}

		// An existing event opened at a specific occurrence with no scope yet gets the choice page
		// first, whether or not it is recurring.
		if (itemId >= 0 && editOccur < 0 && !AppUtils.isNullOrEmpty(occurrenceDate)) {
			String result = buildOccurrenceChoiceHtml(itemId, occurrenceDate, ee.title);
			cdb.close();
			return result;
		} else {
	        // For an occurrence (0) of a master, the occurrence date is applied to ee. For a
	        // series (1 or -1) opened from an exception, ee and itemId switch to the parent, so
	        // the form and the save work on the series.
	        if (ee.isRecurring() && itemId >= 0) {
	            if (editOccur == 0) {
	        		  // editing a single occurrence of the series
	        		  if (ee.isRecurringMaster()) {
		        		  ee.applyOccurrenceDate(occurrenceDate);
	        		  } 
	            } else {
	            	if (ee.isRecurringException()) {
	            		// editing the series of an exception event: load its parent event
	            		itemId = ee.parentId ; 
	            		cdb.selectRow("events",itemId);
	            		cdb.refresh();
	            		cdb.loadEventData(ee,true,true,true);
	        		  } 
	            }
	        }
		}
		
		
        String action = WebUtils.getParameter(uri,"action","");
        Logger.log("getEditEventHTML action:" + action);
        // Any of these three actions writes the change and returns a short result instead of the
        // form. Any other value, including none, renders the form.
        if (action.compareTo("save")==0 || action.compareTo("create") == 0 || action.compareTo("delete")==0) {
        	// When AppUtils.canSyncItem returns true, nothing is changed and the trial_expired
        	// text is returned; the form hides Save and Delete in the same case.
        	if (AppUtils.canSyncItem(cdb)) return context.getString(R.string.trial_expired);
        	String reload = "";
        	if (action.compareTo("delete")==0) {
        		boolean occurrenceOnly = false;
        		// editoccur 0 deletes just the occurrence at orgdate; 1 or -1 passes false.
        		if (editOccur == 0) occurrenceOnly = true;
        		reload = deleteEvent(ee,cdb,occurrenceOnly,occurrenceDate);
        	} else {
	        	reload = saveEvent(context,uri, cdb, ee, itemId,occurrenceDate,editOccur);

        	}
        	// for both save or delete event
        	if (AppUtils.isDirty) cdb.markChanged("events");
        	cdb.close();
        	return reload;
		} else {
			try {
		        // For a new event, start comes from default_datetime or today at 0800, and end is
		        // 30 minutes later, so a start ending in 0800 gives an end ending in 0830. Any
		        // exception here is swallowed, and the form renders with whatever was set.
		        if (itemId < 0) {
					Logger.log("Init Default Value for Create");
					ee.initDefaults();
					
					//init start and end datetime
					ee.start = WebUtils.getParameter(uri,"default_datetime", AppUtils.formatDateKey(Calendar.getInstance())+"0800");
					Calendar cal = AppUtils.parseDateKey(ee.start);
					cal.add(Calendar.MINUTE,30);
					ee.end = AppUtils.formatDateTimeNoSeconds(cal);
					//init category
					ee.categories = cdb.resolveCategories(WebUtils.getParameter(uri, "ca_ids",""));
					//init group
	        	    ee.folderId = WebUtils.getLongParameter(uri,"fd_id",-1);
	        	    // A preset folder id is kept only if cdb.isRowValid accepts it; otherwise it
	        	    // becomes -1.
	        	    if (ee.folderId > 0) {
		        	    Logger.log("\tprimary_folder: "+ee.folderId);
		        	    boolean valid = cdb.isRowValid("events", ee.folderId);
		        	    Logger.log("\tisValid: "+valid);
		        	    if (!valid) ee.folderId = -1;
	        	    }
	        	}
	        	
				} catch (Exception e){
			
				}
			String localizedStr;
			buf.append(HtmlFragments.htmlOpen());
		    buf.append(HtmlFragments.htmlHead(context.getString(R.string.event)));
		    buf.append(HtmlFragments.styleSheet(context));
		    buf.append(HtmlFragments.calendarStyle(context));
			buf.append(HtmlFragments.updateValueScript());
			buf.append(HtmlFragments.setValueScript());
			buf.append(HtmlFragments.confirmDeleteItemScript());
			buf.append(HtmlFragments.newPopupScript(600, 750,"editrecur"));
			buf.append(HtmlFragments.postForm("editevent"));
			// action tells the next request whether to update or create, and rowid and editoccur
			// carry the current scope back. recur_modified starts empty. categories_modified is
			// True only for a new event with preset categories. Both matter because saveEvent
			// applies those fields only when their flags parse true.
			buf.append(HtmlFragments.hiddenValueInput("action",(itemId>=0)?"save":"create"));
			buf.append(HtmlFragments.hiddenValueInput("rowid", Long.toString(itemId)));

			//put recurring rule into a hideen input field, 
			//for passing the rule on UI from client to server
			buf.append(ee.isRecurring() ? HtmlFragments.hiddenValueInput("recur_pattern", ee.getRecurrencePattern()) :
					HtmlFragments.hiddenInput("recur_pattern"));
			//prepare a field to store modified flag of recurring
			buf.append(HtmlFragments.hiddenInput("recur_modified"));
			
			//store selected category string into a hideen input field, 
			//for passing the string on UI from client to server
			buf.append(HtmlFragments.hiddenValueInput("categories", HtmlFragments.escapeQuote(ee.categories)));
			//prepare a field to store modified flag of category
			buf.append((itemId < 0 && !AppUtils.isNullOrEmpty(ee.categories)) ? HtmlFragments.hiddenValueInput("categories_modified","True"):HtmlFragments.hiddenInput("categories_modified"));
			//posting occurrence date for processing exception event
			buf.append(HtmlFragments.hiddenValueInput("orgdate", TextUtils.htmlEncode(occurrenceDate)));
			buf.append(HtmlFragments.hiddenValueInput("editoccur", Integer.toString(editOccur)));
			// The occurrence date is URI-encoded once here for the query strings of the copy, sms
			// and scope-switch buttons.
			String encodedOccurrenceDate = Uri.encode(occurrenceDate);
			// Save appears only when canSyncItem returns false, matching the refusal in the action
			// branch.
			if (!AppUtils.canSyncItem(cdb)) {
			    buf.append(" <input style=\"float: right;margin-left:10px\" type=\"submit\" value=\"" + context.getString(R.string.save) + "\">");
			}
			buf.append("<input  style=\"float:right;;margin-left:10px\" type='button' value='" + context.getString(R.string.copy) + "' onClick=\"newPopup('copy?itemtype=0&rowid=" + itemId + "&orgdate=" + encodedOccurrenceDate + "&editoccur="+editOccur+"');\">");
			if (itemId >= 0) buf.append("<input  style=\"float:right;;margin-left:10px\" type='button' value='" + context.getString(R.string.menu_sms) + "' onClick=\"newPopup('sms?itemtype=0&rowid=" + itemId + "&orgdate=" + encodedOccurrenceDate + "&editoccur="+editOccur+"');\">");
			if (itemId >= 0 && !AppUtils.canSyncItem(cdb)){
				// The delete button's label says whether confirmDeleteItem will remove one
				// occurrence (editOccur 0) or the whole series.
				if (ee.isRecurring()) {
					if (editOccur == 0)
						buf.append("<input  style=\"float: right;\" type='button' value=\""+context.getString(R.string.del_recurring_occur) + "\" onClick=\"confirmDeleteItem();\"> ");
					else 
						buf.append("<input  style=\"float: right;\" type='button' value=\""+context.getString(R.string.del_recurring_series) + "\" onClick=\"confirmDeleteItem();\"> ");
				} else 
					buf.append("<input  style=\"float: right;\" type='button' value=\""+context.getString(R.string.menu_delete) + "\" onClick=\"confirmDeleteItem();\"> ");
			}
			// The switch button reloads editevent with the opposite editoccur and the same
			// orgdate, so the choice page is skipped.
			if (ee.isRecurring()) {
				if (editOccur == 0) {
					buf.append("<input style=\"float:right;\" type='button' value='" + context.getString(R.string.open_recurring_series) + 
							"' onClick=\"window.location='editevent?rowid=" + itemId + 
							"&editoccur=1&orgdate=" + encodedOccurrenceDate + "'\"></input>");
				} else {
					buf.append("<input style=\"float:right;\" type='button' value='" + context.getString(R.string.open_recurring_occur) + 
							"' onClick=\"window.location='editevent?rowid=" + itemId + 
							"&editoccur=0&orgdate=" + encodedOccurrenceDate + "'\"></input>");
				}
			}
			buf.append((itemId<0)?HtmlFragments.heading(context.getString(R.string.menu_create_event)):HtmlFragments.headingWithIcon(context.getString(R.string.event), ee.itemIcon));
			
			buf.append("<div class=\"panel\" >");
			
					buf.append("<br>");
					buf.append("<dl>");
					localizedStr=HtmlFragments.localizedLabel(context, R.string.title);
					buf.append("<dt>"+localizedStr+"</dt>");
					buf.append("<dd>");
					buf.append("<textarea id=\"subject\" name=\"subject\" rows=\"1\" cols=\"40\" style=\"width:100%\">" + TextUtils.htmlEncode(ee.title == null ? "" : ee.title) + "</textarea>");
					
					buf.append("</dd>");
					buf.append("</dl>");
			
					buf.append("<dl>");
					buf.append("<dt>"+HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.title_location),"'locations'")+"</dt>");
					buf.append("<dd>");
					buf.append("<textarea id=\"location\" name=\"location\" rows=\"1\" cols=\"40\" style=\"width:100%\">" + TextUtils.htmlEncode(ee.location == null ? "" : ee.location) + "</textarea>");
					
					buf.append("</dd>");
					buf.append("</dl>");
					if (AppSettings.isEntOrUsbLicensed(cdb)){
						 buf.append("<dl>");
						localizedStr=HtmlFragments.localizedLabel(context, R.string.title_group);
						buf.append("<dt>"+localizedStr+"</dt>");
						buf.append("<dd>"+HtmlFragments.folderMenu(context,cdb,"folderid","events",ee.folderId)+"</dd>");
						buf.append("</dl>");
					}

				buf.append("<dl>");
				localizedStr=HtmlFragments.localizedLabel(context, R.string.title_show_as);
				buf.append("<dt>"+localizedStr+"</dt>");
					buf.append("<dd>");
					// freebusy menu
					buf.append(HtmlFragments.freeBusySelect(context, "showas", ee.showAs, null));
					buf.append("</dd>");
				buf.append("</dl>");

					
					// event date range
					if (!ee.isRecurring() || (ee.isRecurring() && editOccur == 0)) {
						//if processing the recurring event but handling the series, don't modify start/end date.
						//  that these fields are not rendered on the editevent UI.
						buf.append("<dl>");
						// Start and End fields exist only for non-recurring events and single
						// occurrences, which are exactly the cases in which saveEvent reads them.
						localizedStr=HtmlFragments.localizedLabel(context, R.string.start);
						buf.append("<dt>"+localizedStr+"</dt>");
						buf.append("<dd>");
							buf.append(HtmlFragments.dateField("startdate",HtmlFragments.formatDate(context,ee.start))+" "+HtmlFragments.hourSelect(context, "starthr", HtmlFragments.startHour(ee.start))+" " + HtmlFragments.minuteSelect(context, "startmin", HtmlFragments.startMinute(ee.start))+"<br>");
								// For an occurrence the time zone is shown as a label, not a
								// field. No starttz is posted, so saveEvent leaves the zone
								// unchanged.
								buf.append(editOccur==0&&ee.isRecurring()?HtmlFragments.labelTag(AppUtils.getTimeZoneLabel(ee.startTimeZone)):HtmlFragments.timeZoneSelect(context, "starttz", ee.startTimeZone));
						buf.append("</dd>");
						buf.append("</dl>");
						buf.append("<dl>");
						localizedStr=HtmlFragments.localizedLabel(context, R.string.end);
						buf.append("<dt>"+localizedStr+"</dt>");
						String eventEndDateWithoutTime = ee.end;
				     			// an all-day event, end date is always the next day of last day.
				     			if (AppUtils.parseBoolean(ee.getAllDayEvent())) {
                                    // All-day ends are stored one day past the last day, so a day
                                    // is taken off for display and saveEvent adds it back.
                                    Calendar cal = AppUtils.parseDateKey(eventEndDateWithoutTime);
                                    cal.add(Calendar.DAY_OF_YEAR,-1);
                                	eventEndDateWithoutTime=AppUtils.formatDateTimeNoSeconds(cal);
                                } 
						buf.append("<dd>");
							buf.append(HtmlFragments.dateField("enddate",HtmlFragments.formatDate(context,eventEndDateWithoutTime))+" "+HtmlFragments.hourSelect(context, "endhr", HtmlFragments.startHour(eventEndDateWithoutTime))+" " + HtmlFragments.minuteSelect(context, "endmin", HtmlFragments.startMinute(eventEndDateWithoutTime))+"<br>");
								buf.append(editOccur==0&&ee.isRecurring()?HtmlFragments.labelTag(AppUtils.getTimeZoneLabel(ee.endTimeZone)):HtmlFragments.timeZoneSelect(context, "endtz", ee.endTimeZone));
						buf.append("</dd>");
						buf.append("</dl>");
						buf.append("<dl>");
						localizedStr=HtmlFragments.localizedLabel(context, R.string.title_alldayevent);
						buf.append("<dt>"+localizedStr+"</dt>");
						buf.append(AppUtils.parseBoolean(ee.getAllDayEvent()) ?"<dd><input checked type=\"checkbox\" name=\"allday\" value=1></dd>" :"<dd><input type=\"checkbox\" name=\"allday\" value=1></dd>");
						buf.append("</dl>");
					}
					// event reminder
					buf.append("<dl>");
					localizedStr=HtmlFragments.localizedLabel(context, R.string.title_Reminder);
					buf.append("<dt>"+localizedStr+"</dt>");
					buf.append("<dd>");
					// The posted reminder value is read by saveEvent, which treats a negative
					// value as reminder off.
					buf.append(HtmlFragments.reminderSelectByMinutes(context, "reminder", AppUtils.parseBoolean(ee.reminderSet), ee.reminderMinutes));
					buf.append("</dd>");
					buf.append("</dl>");
					// event priority
					buf.append("<dl>");
					localizedStr=HtmlFragments.localizedLabel(context, R.string.title_priority);
					buf.append("<dt>"+localizedStr+"</dt>");
					buf.append("<dd>"+HtmlFragments.importanceSelect(context, "importance", ee.importance)+"</dd>");
					buf.append("</dl>");
					
					// recurrent region
					
					if (!ee.isRecurring() || (ee.isRecurring() && editOccur == 1)) {
						// non-recurring event or whole series
						buf.append("<dl>");
						// Recurrence is shown only for non-recurring events and whole series
						// (editOccur 1); a recurring event opened with editOccur -1 shows neither
						// this nor Start and End. For a non-recurring event the popup is passed
						// the current start and end fields, while an existing series passes only
						// its pattern.
						if (ee.isRecurring()) {
							localizedStr=HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.recurrence),"'editrecur?itemtype=0&pattern=' + document.getElementById('recur_pattern').value");
						} else {
							localizedStr=HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.recurrence),"'editrecur?itemtype=0&startdate=' + document.getElementById('startdate').value + '&starthr=' + document.getElementById('starthr').value + '&startmin=' + document.getElementById('startmin').value + '&enddate=' + document.getElementById('enddate').value + '&endhr=' + document.getElementById('endhr').value + '&endmin=' + document.getElementById('endmin').value + '&pattern=' + document.getElementById('recur_pattern').value");
						}
						buf.append("<dt>"+localizedStr+"</dt>");
						buf.append("<dd  id=\"recur_cell\">");
						buf.append(AppUtils.parseBoolean(ee.isRecurring) ? HtmlFragments.labelTag(ee.getRecurrenceDescription(context))  : HtmlFragments.localizedLabel(context, R.string.opt_none));
						buf.append("</dd>");
						
						buf.append("</dl>");
					}
					// category menu
						buf.append("<dl>");
						// The category popup link is dropped for a recurring event opened at
						// editOccur 0 or -1; its categories are only listed.
						if (ee.isRecurring() && editOccur != 1) {
							localizedStr=HtmlFragments.localizedLabel(context, R.string.category);
						} else {
							localizedStr=HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.category),"'itemcate?categories=' + encodeURIComponent(document.getElementById('categories').value)");
						}
						buf.append("<dt>"+localizedStr+"</dt>");
						buf.append("<dd id='category_cell'>"+HtmlFragments.printItemCategories(context,cdb,ee.categories)+"</dd>");
						buf.append("</dl>");
						buf.append("<dl>");
						buf.append("<dt>"+HtmlFragments.localizedLabel(context, R.string.title_private)+"</dt>");
							// The checkbox posts True when ticked, which saveEvent turns into
							// olPrivate.
							buf.append("<dd>"+"<input type=\"checkbox\" name=\"sensitivity\" value='True' " + (AppUtils.isEqualNullSafe(ee.sensitivity, "olPrivate") ? " checked " : "") + "> "+"</dd>");
						buf.append("</dl>");

					buf.append("<div>");
					// The body is HTML-encoded inside the textarea; an empty or null body yields
					// an empty one.
					buf.append(AppUtils.isNullOrEmpty(ee.body) ? "<textarea id=\"body\" name=\"body\" rows=\"15\" style=\"width:100%\"></textarea>"
								: ("<textarea id=\"body\" name=\"body\" rows=\"15\" style=\"width:100%\">" + TextUtils.htmlEncode(ee.body) + "</textarea>"));
					buf.append("</div>");
				buf.append("<br>");
				buf.append("</div>");
				buf.append(HtmlFragments.formEnd());
				buf.append(HtmlFragments.pageFooter(context.getString(R.string.web_title)));
				buf.append(HtmlFragments.htmlClose());
				// This is the only return on the form path, and it closes the database opened at
				// the start.
				cdb.close();
				return buf.toString();
			}
		}
	/**
	 * Deletes either the single occurrence at occurrenceDate or the whole event through
	 * EventData.deleteItem. It then returns the parent-reload page, as saveEvent does on success.
	 */
	private String deleteEvent(EventData ee, ContactDatabase cdb, boolean occurrenceOnly,String occurrenceDate) {
	 	ee.deleteItem(cdb,occurrenceOnly,occurrenceDate,null,new ItemDetails());
		return HtmlFragments.reloadParentHtml();
	}
	/**
	 * The page isn't built here: the EntityTemplate calls the producer when the response body is
	 * written, so database access and rendering happen then. A failure while creating the entity
	 * returns null.
	 */
	private HttpEntity createContent(Uri uri, HttpResponse response) {
		try {
			EntityTemplate body = new EntityTemplate(
			new HtmlContentProducer(this,uri));
			return body;
		}
	    catch(Exception e) {
	        return null;
	    }
	}
	/**
	 * Unauthenticated requests return at once, leaving the response as checkAuthentication set it.
	 * Otherwise the decoded URI is wrapped in an HTML entity that is written later.
	 */
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {
		if( !WebUtils.checkAuthentication(this.context,request, response)){
            WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}

		HttpEntity entity = createContent(WebUtils.getDecodedUri(request), response);
	
		response.setHeader( "Content-Type", "text/html");
		response.setEntity(entity);
	}	
}
