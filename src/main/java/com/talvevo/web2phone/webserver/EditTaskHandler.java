/*
 * Serves the recurrence editor for tasks and events and also answers its submissions. handle
 * checks authentication and puts a ContentWriter built from this handler and the decoded URI into
 * the response. getEditTaskHTML treats itemtype 1 as a task and any other value as an event. With
 * action update it turns the submitted fields into a pattern and returns its result snippet.
 * Otherwise it builds a form that posts to editrecur with action update preset, filled from a
 * given pattern or from start and end fields.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskItem;

import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class EditTaskHandler implements HttpRequestHandler 
{
	private Context context = null;
	
	int  sequence = 0;
	
	public EditTaskHandler(Context context, int sequence)
	{
		this.context = context;
		this.sequence = sequence;
	}
	
	final String getEditTaskHTML(Uri uri)
	{
		StringBuffer s = new StringBuffer();

		String pattern = WebUtils.getParameter(uri, "pattern", "");
		
		// itemtype defaults to 1, so a request without it edits a task.
		int itemType   = WebUtils.getIntParameter(uri, "itemtype", 1);
		
		Logger.log("pattern:" + pattern);
		Logger.log("itemType:" + itemType);
		
		EventData ps = new EventData();
		boolean isTaskMode = (itemType == 1);
		
		Logger.log("isTaskMode:" + isTaskMode);
		
		
		String op = WebUtils.getParameter(uri, "action", "");
		if (op.compareTo("update") == 0) {
			// A missing or negative recurring_type means no recurrence: an empty pattern with the
			// "none" label.
			int recurring_type = WebUtils.getIntParameter(uri, "recurring_type", -1);
			if (recurring_type < 0)
				return HtmlFragments.recurrenceResult("", this.context.getString(R.string.opt_none));
				
			HtmlFragments.setRecurring(this.context, ps, uri, isTaskMode);	
			Logger.log("getEditRecurrHTML After setRecurring");
			
			// A task is described by loading the pattern into a TaskItem. An event is described by
			// the pattern itself after its duration is checked, and a negative duration gives a
			// plain error text.
			if (isTaskMode) {
				TaskItem ti = new TaskItem();
				ti.loadRecurrence(ps.getPattern());
				return HtmlFragments.recurrenceResult(ps.getPattern(), ti.getRecurrenceDesc(context));
			} else {
				if (ps.getDuration() < 0)
					return "Error: Invalid duration.";
				
				return HtmlFragments.recurrenceResult(ps.getPattern(), ps.describe(context));
			}
		} else {	
			// With no pattern, a default one is built from the start and end fields, which default
			// to the current date and to 08:00 through 08:30.
			if (AppUtils.isEmpty(pattern)) {
				Logger.log("Pattern is empty");
				ps.patternLoaded = "False";
				try {
				
					String def_start_date = AppUtils.formatDateTime(Calendar.getInstance());
					
					String startdate       = WebUtils.getParameter(uri, "startdate", def_start_date);
					String starthr         = WebUtils.getParameter(uri, "starthr", "08");
					String startmin		   = WebUtils.getParameter(uri, "startmin", "00");
					
					String def_end_date = AppUtils.formatDateTime(Calendar.getInstance());
					
					String enddate         = WebUtils.getParameter(uri, "enddate", def_end_date);
					String endhr           = WebUtils.getParameter(uri, "endhr", "08");
					String endmin          = WebUtils.getParameter(uri, "endmin", "30");
					
					// One-digit hours and minutes are zero-padded, so hour 9 and minute 5 become
					// "0905" in the time strings.
					if (starthr.length() == 1) starthr = "0" + starthr;
					if (startmin.length() == 1) startmin = "0" + startmin;
					if (endhr.length() == 1) endhr = "0" + endhr;
					if (endmin.length() == 1) endmin = "0" + endmin;
		
					startdate = HtmlFragments.normalizeDate(this.context, startdate);
					enddate = HtmlFragments.normalizeDate(this.context, enddate);
					
					Logger.log("startdate:" + startdate);
					Logger.log("starthr:" + starthr);
					Logger.log("startmin:" + startmin);
					
					Logger.log("enddate:" + enddate);
					Logger.log("endhr:" + endhr);
					Logger.log("endmin:" + endmin);

					// Times are the first 8 characters of the normalized date followed by hhmm; a
					// date shorter than 8 characters throws and lands in the fallback below. The
					// new pattern has no end date and 10 occurrences preset.
					ps.startTime = startdate.substring(0, 8) + starthr + startmin;
					ps.fromTime = ps.startTime;
									
					ps.setEndTime(enddate.substring(0, 8) + endhr + endmin);					
					ps.duration = Integer.toString(ps.getDuration());
					ps.patternStartDate = ps.startTime;
					ps.occurrences = 10;
					ps.noEndDate = "True";
					Logger.log("New Pattern:");
					ps.logPattern();
				} catch (Exception ex) {

					// Fallback pattern: today at 08:00, lasting 30 minutes.
					Calendar ct =   Calendar.getInstance();
					ct.set(Calendar.HOUR_OF_DAY, 8);
					ct.set(Calendar.MINUTE, 0);
					
					ps.fromTime = AppUtils.formatDateTime(ct);
					ps.setDuration(30);
					
					Logger.log("Init Pattern Error:" + ex.getMessage());
				}
			} else {
				Logger.log("Load Pattern");
				ps.loadPattern(pattern);
				// The End menu reads the end time, which the pattern gives as start and duration (as EditRecurrence sets it).
				ps.setEndTime(AppUtils.formatDateTimeNoSeconds(ps.getEndCalendar(ps.fromTime)));
				// patternLoaded tells the form whether it shows a loaded pattern ("True") or a
				// default one ("False").
				ps.patternLoaded = "True";
			}
		}
		
		s.append(HtmlFragments.htmlOpen());
		s.append(HtmlFragments.htmlHead(context.getString(R.string.task_name)));
		s.append(HtmlFragments.styleSheet(context));
		s.append(HtmlFragments.calendarStyle(context));
		s.append(HtmlFragments.recurScripts());
		
		s.append(HtmlFragments.getFormStart("editrecur"));
		// The form posts back with action update, so submitting it reaches the update branch
		// above.
		s.append(HtmlFragments.hiddenValueInput("action","update"));
		s.append(HtmlFragments.hiddenValueInput("itemtype", Integer.toString(itemType)));
		
		s.append(HtmlFragments.recurToolbar());
		String w1= "<input style=\"float:right;\"  type=\"submit\" value=\"" + context.getString(R.string.save) + "\"> <br>";
		s.append(w1);	
		
		s.append(HtmlFragments.recurrenceForm(context, ps, isTaskMode));
		
		s.append(HtmlFragments.formEnd());
		s.append(HtmlFragments.pageFooter(context.getString(R.string.web_title)));
		s.append(HtmlFragments.htmlClose());
		
		return s.toString();
	}

	/**
	 * A failure building the ContentWriter yields a null entity.
	 */
	private HttpEntity createEntity(Uri decodedURI, HttpResponse response) 
	{
		HttpEntity e = null;
		
		try {
			e = new EntityTemplate(new ContentWriter(this, decodedURI));
		}
		catch(Exception ex) {
			return null;
		}
		return e;
	}
	
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) 
	{
		// Unauthenticated requests get no page from this handler.
		if(!WebUtils.checkAuthentication(this.context, request, response))
		{
			WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}

		Uri decodedURI = WebUtils.getDecodedUri(request);
		HttpEntity en = createEntity(decodedURI, response);
		response.setHeader("Content-Type","text/html");  
		response.setEntity(en);
	}

}
