/*
 * Builds the calendar's day lists, event rows and read-only event details, and writes events into
 * the Android calendar provider. getCalendarItems reads events, tasks and contact dates from a
 * TaskDatabase. Through addEventToBuffer it expands each recurring series master with
 * addRecurringOccurrences into dated copies, using advanceToStart and addOccurrence.
 * expandToDisplayItems then turns every item into one EventWrapper per day it covers, keyed by its
 * yyyyMMdd day; executeDisplayQuery picks one day out of that list, while bindEventRow and
 * fillReadOnly render items. All members are static and share process-wide state:
 * visibleCalendarColors (written by getVisibleCalendarIds, read by getCalendarColor),
 * eventVersionHashes (kept by addVersion, hasVersionChanged and clearVersionBuffer) and the lazily
 * loaded reminder option arrays.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class CalendarEventHelper {
	
	public static boolean initialized;
	static Uri providerUri;
	public static final TreeMap<Long,Integer> calendarColors = new TreeMap<Long,Integer>();
	/**
	 * Maps an event id to the MD5 digest hashEvent made for it. addVersion stores only non-null
	 * digests, hasVersionChanged compares against them, and clearVersionBuffer empties the map so
	 * every id reads as changed again.
	 */
	public static final TreeMap<Long,byte[]> eventVersionHashes = new TreeMap<Long,byte[]>();
	
	/**
	 * The provider authority is "com.android.calendar" on Froyo and later and "calendar" before
	 * it. getEventsUri and getRemindersUri repeat the same test at call time through
	 * AppUtils.getSdkVersion instead of reading this constant.
	 */
	public static final String calendarAuthority = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? "com.android.calendar" : "calendar";

	public static final Uri CALENDARS_URI = Uri.parse("content://" + calendarAuthority + "/calendars");
	
	/**
	 * Calendar column names carry the calendar_ prefix only above GINGERBREAD_MR1. The constants
	 * here choose the spelling once, at class load, and feed CALENDAR4_PROJECTION.
	 */
	public static final String ACC_LEVEL  = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? "calendar_access_level" : "access_level";
	public static final String DISPLAY_NAME  = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? "calendar_displayName" : "displayName";
	public static final String COLOR = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? "calendar_color" : "color";
	
    public static final String VISIBLE = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? "visible" : "visible"; 
    public static final String selection = ACC_LEVEL + ">=500";
    /**
     * getVisibleCalendarIds and getVisibleCalendars read this cursor by position: index 0 as the
     * id, 1 as the display name and 3 as the colour. Any reordering must update those getLong,
     * getString and getInt calls.
     */
    public static final String [] CALENDAR4_PROJECTION = new String [] {
		"_id",
		DISPLAY_NAME,
		"ownerAccount",
		COLOR,
		VISIBLE
	};
    
    /**
     * Maps a calendar id to its darkened colour; written by getVisibleCalendarIds and read by
     * getCalendarColor. getVisibleCalendarIds adds or replaces entries but never removes one, so a
     * calendar hidden after an earlier call keeps its colour here.
     */
    public static TreeMap<Long,Integer> visibleCalendarColors = new TreeMap<Long,Integer>();
	/**
	 * Number of days executeDisplayQuery asks loadDayEvents for when the calendar cache is off. It
	 * is a mutable static, so a change affects every later load.
	 */
	public static int daysToLoad = 7;
	/**
	 * Parallel arrays filled together by getReminderText on first use. reminderMinutes[i] is the
	 * minute value shown as reminderLabels[i], so both must keep the same length and order.
	 */
	public static CharSequence[] reminderLabels;
	public static int[] reminderMinutes;
	
	
	/**
	 * An id missing from visibleCalendarColors makes get return null, and unboxing that null to
	 * int throws, so the catch turns it into the opaque grey 0xff888888. The map holds only what
	 * earlier getVisibleCalendarIds calls stored.
	 */
	public static int getCalendarColor(long calendarID) {
		try {
			return visibleCalendarColors.get(calendarID);
		}catch(Exception e) {
			return 0xff888888;
		}
	}
	
	
	
	//sort by: 1) day, 2) progress, 3) all day flag, 4) priority, 5) start
    public static int compareEvents(EventWrapper e1,EventWrapper e2) 
    {
    	int res = 0;
    	
    	try {
    		// Items on different days order purely by the day part of their group keys; every
    		// later rule applies only within one day.
    		res = SearchAscendingEventComparator.datePart(e1.getGroupKey()).compareTo(SearchAscendingEventComparator.datePart(e2.getGroupKey()));
    		if (res != 0) {
    			return res;
    		}
    		
    		// With equal progress, progress 1 puts timed items before all-day ones, then orders by
    		// importance, then by the day part of the start, then by body text. Progress 0
    		// compares the full start strings. Any other progress value uses importance and then
    		// the start's day part.
    		if (e1.getProgress() == e2.getProgress()) {
    			if (e1.getProgress() == 1) {
    				if (e1.isAllDay() == e2.isAllDay()) {
	    				if (e1.getItem().getImportance() != e2.getItem().getImportance()) {
	    					// Higher importance sorts first: with importances 2 and 1, e1's value
	    					// is not less, so -1 is returned and e1 comes before e2.
	    					if (e1.getItem().getImportance() < e2.getItem().getImportance()) {
	    						return 1;
	    					}else {
	    						return -1;
	    					}
	    				}
	    				res = SearchAscendingEventComparator.datePart(e1.getItem().getStartDateTime()).compareTo(SearchAscendingEventComparator.datePart(e2.getItem().getStartDateTime()));
	    				if (res == 0) {
	    					return e1.getBody().compareTo(e2.getBody()); //sort by title
	    				}else {
				    		return res;
	    				}
    				}else if (e1.isAllDay()) {
    					return 1;
    				}else {
    					return -1;
    				}
    			}else if (e1.getProgress() == 0) {
    				res = e1.getItem().getStartDateTime().compareTo(e2.getItem().getStartDateTime());
    				return res;
    			}else {
    				if (e1.getItem().getImportance() != e2.getItem().getImportance()) {
    					if (e1.getItem().getImportance() < e2.getItem().getImportance()) {
    						return 1;
    					}else {
    						return -1;
    					}
    				}
    				
    				res = SearchAscendingEventComparator.datePart(e1.getItem().getStartDateTime()).compareTo(SearchAscendingEventComparator.datePart(e2.getItem().getStartDateTime()));
		    		return res;
    			}
    		}else {
    			// Different progress values order ascending, so an item with progress 2 sorts
    			// after one with progress 1 regardless of any other field.
    			return e1.getProgress() > e2.getProgress() ? 1 : -1;
    		}
    		
    	}catch(Exception e) {
    		// Null text throws here. The titles are logged and -1 is returned
    		// whatever the argument order.
    		try {
	    		Logger.log("e1.Title()" + e1.getBody());
	    		Logger.log("e2.Title()" + e2.getBody());
    		}catch(Exception e3) {
    		}
    		Logger.log("EventComparator Error:" + e.getMessage());
    		return -1;
    	}	
    }
	
	/**
	 * Parses both keys with AppUtils.parseDateKey and returns the absolute gap in whole minutes,
	 * so argument order does not matter. Example: 202401010900 and 202401011030 give 90. Any parse
	 * failure gives 0.
	 */
	public static long minutesBetween(String sDateKey,String eDateKey) {
		long res = 0;
		try {
			Calendar t1 = AppUtils.parseDateKey(sDateKey);
			Calendar t2 = AppUtils.parseDateKey(eDateKey);
			
			res = (t2.getTimeInMillis() - t1.getTimeInMillis()) / (60 *1000);
			res = Math.abs(res);
		}catch(Exception e) {
			res = 0;
		}
		return res;
		
	}
	
	/**
	 * Counts month boundaries between two dates from their year and month fields only, ignoring
	 * the day. 31 January to 1 February gives 1, and 1 January to 31 January gives 0.
	 * advanceToStart divides this by the interval for monthly and yearly patterns.
	 */
	public static long monthsBetween(Calendar startDate,Calendar endDate) {
		int year1 = startDate.get(Calendar.YEAR);
		int year2 = endDate.get(Calendar.YEAR);
		int month1 = startDate.get(Calendar.MONTH);
		int month2 = endDate.get(Calendar.MONTH);

		// difference between two dates in months
		if(year1 != year2){
		    // This sums the months left in the first year, the months reached in the second and 12
		    // for each full year between, which equals (year2 - year1) * 12 + month2 - month1.
		    // Example: November 2023 (month 10) to February 2024 (month 1) gives 0 + 1 + 2 = 3.
		    return ((year2 - year1 - 1)*12 + (12 - month1 -1) + (month2 + 1));
		}else{
		    return (month2 - month1);
		}
	}
	
	
	/**
	 * A text size of -1 makes the three-argument version use the Large text appearance instead of
	 * a fixed size.
	 */
	public static LinearLayout getAttendeesLayout(Activity a,String attendees) {
		return getAttendeesLayout(a,attendees,-1);
	}
	
	/**
	 * Reads a RecipientCount tag and then RecipientEntry_0 up to RecipientEntry_(count-1) from the
	 * attendees text with AppUtils.extractVcTagValue. Each entry gives a RecipientType and a
	 * RecipientName, which become one horizontal row of icon and name. Null or empty input returns
	 * null.
	 */
	public static LinearLayout getAttendeesLayout(Activity a,String attendees,int textSize) {
		LinearLayout result = null;
		
		try {
			if (AppUtils.isNullOrEmpty(attendees)) {
				return null;
			}
			result = new LinearLayout(a);
			int rCount = 0;
			String attXML = "";
			String attName = "";
			String attType = "";
			ImageView img;
			LinearLayout ll;
			TextView tv;
			
			result.setOrientation(LinearLayout.VERTICAL);
			
    		// A missing or non-numeric count throws here. The outer catch logs it, and the method
    		// returns the vertical layout already created, with no rows, rather than null.
    		rCount = Integer.parseInt(AppUtils.extractVcTagValue(attendees, "RecipientCount"));
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Logger.log("attendeesXML:" + attendees);
			Logger.log("rCount:" + rCount);
    		// Each attendee is wrapped in its own try, so one bad entry is logged and skipped
    		// while the rest are still added. An empty entry is skipped silently.
    		for (int i=0;i<rCount;i++) {
    			try {
    				Logger.log("getAttendeesLayout i:" + i);
    				attXML = AppUtils.extractVcTagValue(attendees, "RecipientEntry_" + i);
    				Logger.log("attXML:" + attXML);
    				if (AppUtils.isNullOrEmpty(attXML)) {
    					continue;
    				}
    				
    				attType = AppUtils.extractVcTagValue(attXML, "RecipientType");
    				attName = AppUtils.extractVcTagValue(attXML, "RecipientName");
    				img = null;
    				// Types 0 to 3 choose the organizer, required, optional and resource icons.
    				// Any other number leaves img null, so the row shows only the name. A
    				// non-numeric type throws and drops that attendee.
    				switch(Integer.parseInt(attType)) {
    					case 0:	
    						img = new ImageView(a);
    						img.setImageResource(R.drawable.organizer15b);
    						break;
    					case 1:	
    						img = new ImageView(a);
    						img.setImageResource(R.drawable.required15b);
    						break;
    					case 2:	
    						img = new ImageView(a);
    						img.setImageResource(R.drawable.optional15b);
    						break;	
    					case 3:	
    						img = new ImageView(a);
    						img.setImageResource(R.drawable.resource15b);
    						break;
    				}
    	            
    	            Logger.log("attType:" + attType);
    	            Logger.log("attName:" + attName);
    	            ll = new LinearLayout(a);
    	            ll.setGravity(android.view.Gravity.CENTER_VERTICAL);
    	            tv = new TextView(a);
    	            tv.setText(attName);
    	            // A positive textSize sets the size directly; zero or a negative value falls
    	            // back to the Large appearance.
    	            if (textSize > 0) {
    	            	tv.setTextSize(textSize);
    	            }else {
    	            	tv.setTextAppearance(a, android.R.style.TextAppearance_Large);
    	            }
    	            tv.setLines(1);
    	            tv.setBackgroundResource(R.drawable.custom_bar_text_bg);
    	            // Each name is registered for the activity's context menu and passed to
    	            // AppUtils.addLinks, so long-pressing a name opens that menu.
    	            a.registerForContextMenu(tv);
    	            AppUtils.addLinks(tv, true);
    	            if (img != null) {
    	            	ll.addView(img);
    	            }
					ll.addView(tv,p2);
    				result.addView(ll,p);
    			}catch(Exception e) {
    				Logger.log("getAttendeesLayout get attendee Error:" + e.getMessage());
    			}
	
    		}
    		
		}catch(Exception e) {
			Logger.log("getAttendeesLayout Error:" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Reuses rowLayout when one is given and inflates row_event otherwise. The row is tagged with
	 * the wrapper and ll_check with the EventItem, so code holding only the view can get the item
	 * back. Mind the setting mapping below: the local showContactPhoto holds the watermark setting
	 * and is passed as bindEventRow's showPhotoWatermark, while showPhotoInCalendar is passed as
	 * its showContactPhoto.
	 */
	public static LinearLayout fillEventRow(Context context, EventWrapper inObject, LinearLayout rowLayout, int viewMode, boolean highlight) {
	
		if (rowLayout == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowLayout = (LinearLayout)inflater.inflate(R.layout.row_event, null);
		}
		rowLayout.setTag(inObject);
		
		EventItem ei = inObject.getItem();
		
		LinearLayout ll = (LinearLayout)rowLayout.findViewById(R.id.ll_check);
		ll.setTag(ei);
		
		Boolean showContactPhoto = AppSettings.isShowPhotoWatermarkCalendar(context);
		Boolean showPhotoInCalendar = AppSettings.isShowPhotoInCalendar(context);
		Boolean cateFullRow = AppSettings.isCateColorFullRow(context);
		bindEventRow(context, rowLayout, ei, viewMode, showPhotoInCalendar, cateFullRow, false, showContactPhoto, highlight,false);
		return rowLayout;
	}
	
	/**
	 * For weekly patterns, finds the first date on or after startDate (times cleared) whose
	 * weekday is in dayOfWeekMask. That date is returned in patternStartDate, with a running count
	 * in occurrences. It walks the rest of the pattern's first week. If that is still short of
	 * startDate, it jumps whole interval-week blocks and walks back seven days to the earliest
	 * match in the last block.
	 */
	private static EventData findNextOccurrence(EventData ee,Calendar startDate) {
		EventData result = new EventData();
		result.patternStartDate = ee.patternStartDate;
		result.occurrences = 0;
		
		int x;
		Calendar calStart = AppUtils.parseDateKey(ee.patternStartDate);
		AppUtils.clearTimeOfDay(calStart);
		Calendar tmpStartDate = (Calendar)startDate.clone();
		AppUtils.clearTimeOfDay(tmpStartDate);
	
		int dow = calStart.get(Calendar.DAY_OF_WEEK);		
		Calendar nextStart = (Calendar) calStart.clone(); 

		
		// Weekday bits follow Calendar.DAY_OF_WEEK: Sunday (1) is bit 1, Monday 2, Tuesday 4 and
		// so on, up to Saturday (7) at 64, so 127 is every day. dow starts at the pattern start's
		// weekday and ends this walk after Saturday.
		while((calStart.getTimeInMillis() < tmpStartDate.getTimeInMillis()) && dow <= 7) {
			x = (int) Math.pow(2, calStart.get(Calendar.DAY_OF_WEEK) - 1);
			if ((ee.dayOfWeekMask & x) == x) {
				result.occurrences++;
				nextStart = (Calendar) calStart.clone();
			}
			calStart.add(Calendar.DATE, 1);
			dow++;
		}
		
		// Example used below: pattern start Wednesday the 3rd, mask Monday+Wednesday (2 + 8 = 10),
		// interval 1, window from Monday the 15th. The first walk counts only the 3rd and stops on
		// Sunday the 7th, so the count drops here from 1 to 0.
		if (result.occurrences > 0) {
			result.occurrences--;
		}
		
		Calendar calTmp = (Calendar) startDate.clone();
		
		if (calStart.getTimeInMillis() < tmpStartDate.getTimeInMillis()) {
			int tmpCount=0;
			// tmpCount is the number of mask days in any seven consecutive days, taken from the
			// seven days starting at startDate. In the running example, Monday and Wednesday give
			// 2.
			for(int i=1;i<=7;i++) {
				x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
				if ((ee.dayOfWeekMask & x) == x) {
					tmpCount++;
				}
				calTmp.add(Calendar.DATE, 1);
			}
			// weeks rounds the gap up to whole interval blocks, with interval 0 counting as 1. In
			// the example the gap from Sunday the 7th to Monday the 15th is 8 days, so weeks is
			// ceil(8 / 7) = 2 and the count becomes 0 + 2 * 2 = 4.
			long days = daysBetween(calStart,tmpStartDate);
			int weeks;
			if (ee.interval == 0) {
				weeks = (int)Math.ceil(days / (double)7);
			}else {
				weeks = (int)Math.ceil(days / (double)(ee.interval * 7));
			}
			result.occurrences += (tmpCount * weeks);
			// The jump lands on the last day of the final block: Saturday the 20th in the example
			// (7th + 13). Walking back seven days decrements the count for each match and leaves
			// nextStart on the earliest one, Monday the 15th, with the count ending at 2.
			calStart.add(Calendar.DATE, (ee.interval == 0 ? weeks : weeks * ee.interval) * 7 - 1);
			
			for(int i=7;i>=1;i--) {
				x = (int) Math.pow(2, calStart.get(Calendar.DAY_OF_WEEK) - 1);
				if ((ee.dayOfWeekMask & x) == x) {
					result.occurrences--;
					nextStart = (Calendar) calStart.clone();
				}
				calStart.add(Calendar.DATE, -1);
			}
			
		}

		result.patternStartDate = AppUtils.formatDateTimeNoSeconds(nextStart);
		return result;
	}
	
	/**
	 * Returns the label of the first option, from index 1 on, whose minutes are at least
	 * reminderMinutes2, so a value between two options shows the larger one. Example: with
	 * neighbouring options of 5 and 15 minutes, 7 shows the 15-minute label. A value above every
	 * option, reminderSet false or any error gives "None". The label arrays are loaded once, from
	 * the first Activity passed in, and kept in the statics.
	 */
	private static String getReminderText(Activity a,int reminderMinutes2,boolean reminderSet) {
		String result = "None";
		
		try {
			if (reminderLabels == null) {
				reminderLabels = AppUtils.getReminderOptions(a);
				reminderMinutes = AppUtils.getReminderMinutesOptions();
			}
			
			if (reminderSet) {
				for (int i=1;i<reminderLabels.length;i++) {
					if (reminderMinutes2 <= reminderMinutes[i]) {
						result = reminderLabels[i].toString();
						break;
					}
				}
			}else {
				result = "None";
			}
		}catch(Exception e) {
				result = "None";
		}
		return result;
	}
	
	/**
	 * Moves startDate (parsed with AppUtils.parseDate2) forward to the first date the pattern
	 * allows, by recurrenceType: 1 by weekday mask, 2 by day of month, 3 n-th day or weekday of
	 * the month, 5 a day of the year, 6 n-th day or weekday of a given month. The result is a day
	 * key plus "0000". Any other type, or an error, returns startDate unchanged.
	 */
	public static String getNewStartDate(EventData ee,String startDate) {
		String result = startDate;
		try {
			int x;
			Calendar calTmp = AppUtils.parseDate2(startDate);
			switch(ee.recurrenceType) {
				case 1:
					// Interval 0 takes the first Monday-to-Friday day (DAY_OF_WEEK 2 to 6) within
					// seven days. Otherwise it takes the first day within seven whose bit is in
					// dayOfWeekMask.
					if (ee.interval == 0) {
						for (int i=0;i<7;i++) {
							int dow = calTmp.get(Calendar.DAY_OF_WEEK);				
							if (dow > 1 && dow < 7) {
								result = AppUtils.formatDateKey(calTmp);
								result += "0000";
								break;
							}
							calTmp.add(Calendar.DATE, 1);
						}
					}else {
						for (int i=0;i<7;i++) {
							x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
							if ((ee.dayOfWeekMask & x) == x) {
								result = AppUtils.formatDateKey(calTmp);
								result += "0000";
								break;
							}
							calTmp.add(Calendar.DATE, 1);
						}
					}
					// Both scans leave calTmp on the matching day, or seven days later when none
					// matched, and the result is always rebuilt from calTmp here.
					result = AppUtils.formatDateKey(calTmp);
					result += "0000";
					break;
				case 2:
					// A start on or before dayOfMonth keeps this month; a later start moves
					// interval months on. Example: starting on the 20th with dayOfMonth 15 and
					// interval 2 gives the 15th two months later. Calendar is lenient by default,
					// so day 31 in a 30-day month rolls into the next month's 1st.
					if (calTmp.get(Calendar.DATE) <= ee.dayOfMonth) {
						calTmp.set(Calendar.DATE, ee.dayOfMonth);
					}else {
						calTmp.set(Calendar.DATE, ee.dayOfMonth);
						calTmp.add(Calendar.MONTH, ee.interval);
					}
					result = AppUtils.formatDateKey(calTmp);
					result += "0000";
					break;
				case 3:
					if (ee.dayOfWeekMask == 127) {
						Logger.log("x day of month");
						// instance 5 means the last day of the month; 1 to 4 mean day 1 to
						// 4.
						if (ee.instance == 5) {
							int lastDay = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH) ;
							calTmp.set(Calendar.DATE, lastDay);
						}else {
							Calendar tmp2 = (Calendar) calTmp.clone();
							tmp2.set(Calendar.DATE, 1);
							tmp2.add(Calendar.DATE, (ee.instance-1));
							
							// A start past day n of this month moves to day n, interval months
							// later; a start on or before it keeps this month. Example: from the
							// 10th with instance 3 and interval 1, the result is the 3rd of next
							// month.
							if (calTmp.get(Calendar.DATE) > tmp2.get(Calendar.DATE)) {
								calTmp.set(Calendar.DATE, tmp2.get(Calendar.DATE));
								calTmp.add(Calendar.MONTH, ee.interval);
							}else {
								calTmp.set(Calendar.DATE, tmp2.get(Calendar.DATE));
							}
						}
					}else {
						Logger.log("Monday, Tue .... Sunday");
						// Passing -1 as monthOfYear makes getWeekdayOccurrence and
						// getLastMatchingDay keep calTmp's own month.
						if (ee.instance < 5) {
							calTmp = getWeekdayOccurrence(calTmp,ee.dayOfWeekMask,ee.instance,ee.interval,-1);
						}else {
							calTmp = getLastMatchingDay(calTmp,ee.dayOfWeekMask,ee.instance,ee.interval,-1);
						}
						
					}
					result = AppUtils.formatDateKey(calTmp);
					result += "0000";
					break;
				case 5:
					//e.g. 22 April	
					Calendar calDayOfYear;
					calDayOfYear = (Calendar) calTmp.clone();
					Logger.log("calDayOfYear:" + AppUtils.formatDateKey(calDayOfYear));
					Logger.log("eeTmp.MonthOfYear:" + ee.monthOfYear);
					// Day and month are set on a copy of the start, keeping its year. When the
					// start is already past that date, ee.interval is added in months, so an
					// interval of 12 moves to the same date next year.
					calDayOfYear.set(Calendar.DATE, ee.dayOfMonth);
					calDayOfYear.set(Calendar.MONTH, ee.monthOfYear-1);
					Logger.log("calDayOfYear:" + AppUtils.formatDateTimeWithSeconds(calDayOfYear));
					Logger.log("calTmp:" + AppUtils.formatDateTimeWithSeconds(calTmp));
					if (calTmp.getTimeInMillis() <= calDayOfYear.getTimeInMillis()) {
						Logger.log("1");
					}else {
						Logger.log("2");
						Logger.log(" eeTmp.Interval:" + ee.interval);
						calDayOfYear.add(Calendar.MONTH, ee.interval);
					}
					
					
					result = AppUtils.formatDateKey(calDayOfYear);
					result += "0000";
					break;
				case 6:
					//e.g. the second saturday of April
					if (ee.dayOfWeekMask == 127) {
						Logger.log("x day of month");
						if (ee.instance == 5) {
							// For the last day, the month is set to monthOfYear and the day to
							// that month's length. A start past that date moves interval months
							// on.
							calDayOfYear = (Calendar) calTmp.clone();
							calDayOfYear.set(Calendar.MONTH, ee.monthOfYear-1);
							int lastDay = calDayOfYear.getActualMaximum(Calendar.DAY_OF_MONTH) ;
							calDayOfYear.set(Calendar.DATE, lastDay);
							
							if (calTmp.getTimeInMillis() > calDayOfYear.getTimeInMillis()) {
								calDayOfYear.add(Calendar.MONTH, ee.interval);
							}
						}else {
							calDayOfYear = (Calendar) calTmp.clone();
							// Setting the day to 1 before the month keeps a late day from rolling
							// over: from 31 January, setting February directly would resolve to
							// early March. instance n then counts n - 1 days on from the 1st.
							calDayOfYear.set(Calendar.DATE, 1);
							calDayOfYear.set(Calendar.MONTH, ee.monthOfYear-1);
							calDayOfYear.add(Calendar.DATE, (ee.instance-1));
							
							if (calTmp.getTimeInMillis() > calDayOfYear.getTimeInMillis()) {
								calDayOfYear.add(Calendar.MONTH, ee.interval);
							}							
						}
					}else {
						Logger.log("Monday, Tue .... Sunday");
						if (ee.instance < 5) {
							// Passing monthOfYear makes the helpers search that month instead of
							// the start's month.
							calDayOfYear = getWeekdayOccurrence(calTmp,ee.dayOfWeekMask,ee.instance,ee.interval,ee.monthOfYear);
						}else {
							calDayOfYear = getLastMatchingDay(calTmp,ee.dayOfWeekMask,ee.instance,ee.interval,ee.monthOfYear);
						}
						
					}
					result = AppUtils.formatDateKey(calDayOfYear);
					result += "0000";
					break;
				default:
					break;
			}
					
		}catch(Exception e) {
			Logger.log("getNewStartDate Error:" + e.getMessage());
		}
		return result;
		
	}
	
	/**
	 * Queries the provider for calendars with visible=1 and returns their ids joined by commas,
	 * skipping skipCalendarID, for example "3,5,8". It also caches each listed calendar's darkened
	 * colour in visibleCalendarColors. No match gives an empty string. An error midway is logged,
	 * and the ids gathered so far are returned.
	 */
	public static String getVisibleCalendarIds(Context context, long skipCalendarID) {
		String result = "";
		try {
			String query = VISIBLE + "=1";
			Cursor calCursor = context.getContentResolver().query(CALENDARS_URI, CALENDAR4_PROJECTION, query, null, null);
			
			calCursor.moveToFirst();
			long calID;
			int calColor;
			while (!calCursor.isAfterLast()) {
				calID = calCursor.getLong(0);
				if (calID != skipCalendarID) {
					calColor = AppUtils.darkenColor(calCursor.getInt(3));
					if (result.length() == 0) {
					result += "" + calID;
					}else {
					result += "," + calID;
					}
					if (visibleCalendarColors.containsKey(calID)) {
						visibleCalendarColors.remove(calID);
					}
					visibleCalendarColors.put(calID, calColor);
				}
				calCursor.moveToNext();
			}
			calCursor.close();
		}catch(Exception e) {
			Logger.log("getVisibleCalendarID get CID Eerror: " + e.getMessage());
		}
		
		return result;
		
	}
	
	/**
	 * Clears ll and fills it with a header and one labelled row per non-empty field. The rows are
	 * title, location, show-as, all-day flag, categories, start, end, reminder, priority,
	 * recurrence, note, attendees and links, in that order, with a separator before each row after
	 * the title. The returned text holds title, location, all-day flag, start, end, priority and
	 * note for sharing; the other rows appear on screen only.
	 */
	public static String fillReadOnly(TaskDatabase myDB, EventData ee, Activity a, ContentEvent viewEvent, LinearLayout ll, String highlight, String originalDate, boolean hasLinks) {
		Logger.log("COMM_EVENT fillReadOnly");
		ee.prepareForDisplay();
		// Removing old children first lets the same container be refilled when the event is shown
		// again.
		ll.removeAllViews();
		int titleWidth = a.getResources().getDimensionPixelSize(R.dimen.title_width_task);
		LinearLayout.LayoutParams pFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		
		LinearLayout llHeader = new LinearLayout(a);
		llHeader.setGravity(android.view.Gravity.CENTER_VERTICAL);
		if (AppUtils.isLargeScreen(a)) {
			llHeader.setPadding(15, 10, 10, 15);
		}else {
			llHeader.setPadding(10, 0, 5, 0);
		}
		llHeader.setBackgroundResource(R.drawable.grid_dark_background);
		llHeader.setTag("HEADER");
		ImageView imgHeader = new ImageView(a);
		imgHeader.setBackgroundResource(R.drawable.calendar32);
		llHeader.addView(imgHeader);
		// The calendar icon is added but hidden, so only the bold Event label and, for a private
		// event, the lock icon show in the header.
		imgHeader.setVisibility(View.GONE);
		TextView tvHeader = new TextView(a);
		tvHeader.setPadding(5, 0, 2, 0);
		tvHeader.setText(R.string.event);
		tvHeader.setTextAppearance(a, android.R.style.TextAppearance_Large);
		tvHeader.setTextColor(Color.WHITE);
		tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
		llHeader.addView(tvHeader, pFill);
		if (ee.isPrivate()) {
			ImageView imgLock = new ImageView(a);
			imgLock.setImageResource(R.drawable.lock);
			LinearLayout.LayoutParams pLock = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pLock.setMargins(5, 0, 10, 0);
			llHeader.addView(imgLock, pLock);
		}
		ll.addView(llHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).setMargins(10, 5, 5, 0);
		
		String shareText = a.getString(R.string.event) + ":\n";
		LinearLayout.LayoutParams pRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pRow.setMargins(10, 10, 10, 10);
		
		// title
		String title = ee.title;
		TextView tvTitle = new TextView(a);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		AppUtils.setHighlightedText(tvTitle, title, highlight);
		tvTitle.setTextAppearance(a, android.R.style.TextAppearance_Large);
		AppUtils.addLinks(tvTitle, true);
		// registerRowContextMenu gives the value text the row background. It routes the long-press
		// menu to viewEvent when one is given, and to the activity otherwise.
		registerRowContextMenu(a, viewEvent, tvTitle);
		LinearLayout llTitle = new LinearLayout(a);
		llTitle.setPadding(15, 5, 15, 5);
		ll.addView(llTitle, pRow);
		llTitle.setOrientation(LinearLayout.HORIZONTAL);
		llTitle.setGravity(android.view.Gravity.CENTER_VERTICAL);
		TextView tvTitleLabel = new TextView(a);
		tvTitleLabel.setText(R.string.title);
		// Large screens align values by giving labels a minimum width; small screens make labels
		// bold instead. Labels are white unless AppUtils.isSyncModeAuto() holds. Every row below
		// repeats this pattern.
		if (AppUtils.isLargeScreen(a)) {
			tvTitleLabel.setMinimumWidth(titleWidth);
		}else {
			tvTitleLabel.setTypeface(Typeface.DEFAULT_BOLD);
		}
		tvTitleLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
		if (!AppUtils.isSyncModeAuto()) tvTitleLabel.setTextColor(Color.WHITE);
		llTitle.addView(tvTitleLabel);
		llTitle.addView(tvTitle, pFill);
		shareText = shareText + title + "\n";
		if (ee.itemIcon != null) {
			ImageView imgIcon = new ImageView(a);
			LinearLayout.LayoutParams pIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pIcon.setMargins(5, 0, 10, 0);
			imgIcon.setImageResource(IconManager.iconIdForIndex(ee.itemIcon));
			llTitle.addView(imgIcon, pIcon);
		}
		
		// location
		String location = ee.location;
		if (!AppUtils.isNullOrEmpty(location)) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_location);
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			TextView tvValue = new TextView(a);
			tvValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			AppUtils.setHighlightedText(tvValue, location, highlight);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llRow.addView(tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			AppUtils.linkifyLocation(tvValue);
			registerRowContextMenu(a, viewEvent, tvValue);
			shareText = shareText + location + "\n";
		}
		
		// show as
		if (!AppUtils.isNullOrEmpty(ee.busyStatus)) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_show_as);
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			TextView tvValue = new TextView(a);
			tvValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Busy values map to text: olTentative, olFree and olOutOfOffice each get their own
			// string. Anything else, including unknown values, shows as busy.
			tvValue.setText(ee.busyStatus.compareTo("olTentative") == 0 ? R.string.value_show_as_tentative
					: ee.busyStatus.compareTo("olFree") == 0 ? R.string.value_show_as_free
					: ee.busyStatus.compareTo("olOutOfOffice") == 0 ? R.string.value_show_as_OutOfOffice
					: R.string.value_show_as_busy);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llRow.addView(tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			registerRowContextMenu(a, viewEvent, tvValue);
		}
		
		// all day event
		String allDay = ee.getAllDayEvent();
		// Only the exact string "True" shows the all-day row. The same test later picks date-only
		// start and end text.
		if (allDay.compareTo("True") == 0) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_alldayevent);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			ImageView imgCheck = new ImageView(a);
			imgCheck.setBackgroundResource(R.drawable.check24);
			llRow.addView(imgCheck);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			shareText = shareText + a.getString(R.string.title_alldayevent) + "\n";
		}
		
		// categories
		String categories = ee.categories;
		if (!AppUtils.isNullOrEmpty(categories)) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			llRow.setGravity(android.view.Gravity.TOP);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.categories);
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			LinearLayout llCategories = new LinearLayout(a);
			llCategories.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llCategories.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams pCategories = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pCategories.setMargins(0, 5, 5, 10);
			llRow.addView(llCategories, pCategories);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			AppUtils.fillCategories(myDB, a, llCategories, categories);
		}
		
		// for an occurrence, start and end follow the original date
		String startDate = ee.startDateTime;
		String endDate = ee.endDateTime;
		// A recurring event opened for one occurrence shows that occurrence's times: the day comes
		// from originalDate and the time of day from the stored start. With a non-negative
		// duration, the end is start plus duration. Example: start 202401101400, duration 90 and
		// original day 20240117 give 202401171400 to 202401171530. Otherwise the end keeps the
		// stored end time and shifts by the same day gap as the stored start and end dates.
		if (ee.hasRecurrencePattern() && !AppUtils.isNullOrEmpty(originalDate)) {
			try {
				startDate = originalDate.substring(0, 8) + ee.startDateTime.substring(8);
				if (ee.getDurationMinutes() >= 0) {
					Calendar calStart = AppUtils.parseDateKey(startDate);
					calStart.add(Calendar.MINUTE, ee.getDurationMinutes());
					endDate = AppUtils.formatDateTimeNoSeconds(calStart);
				}else {
					Calendar t1 = AppUtils.parseDate2(ee.startTime.substring(0, 8));
					Calendar t2 = AppUtils.parseDate2(ee.getEndDateTime().substring(0, 8));
					Calendar calOriginal = AppUtils.parseDate2(originalDate);
					calOriginal.setTimeInMillis(calOriginal.getTimeInMillis() + (t2.getTimeInMillis() - t1.getTimeInMillis()));
					endDate = AppUtils.formatDateKey(calOriginal) + ee.getEndDateTime().substring(8);
				}
				// For all-day occurrences the start drops to midnight. The end is moved one day
				// minus one minute forward and reduced to its day key plus 0000.
				if (AppUtils.parseBoolean(ee.getAllDayEvent())) {
					startDate = startDate.substring(0, 8) + "0000";
					Calendar calEnd = AppUtils.parseDate2(endDate);
					calEnd.add(Calendar.DATE, 1);
					calEnd.add(Calendar.MINUTE, -1);
					endDate = AppUtils.formatDateKey(calEnd) + "0000";
				}
			}catch(Exception e) {
				Logger.log("copyStartEndFromEE strOrgDate Error:" + e.getMessage());
			}
		}
		Logger.log("strStartDate:" + startDate);
		Logger.log("strEndDate:" + endDate);
		
		// start
		String strTvStartTime = "";
		String strTvStartDate = "";
		try {
			Calendar calStart = AppUtils.parseDateKey(startDate);
			strTvStartDate = new SimpleDateFormat(AppUtils.longDateFormat).format(calStart.getTime());
			strTvStartTime = new SimpleDateFormat(AppUtils.timeFormat).format(calStart.getTime());
		}catch(Exception e) {
			// A start that fails to parse or format is blanked here. That hides the start row and,
			// because the end row also tests startDate, the end row too.
			startDate = "";
		}
		// A start equal to the fixed key 450101010000 hides both the start and end rows, just like
		// an empty start.
		if (!AppUtils.isNullOrEmpty(startDate) && startDate.compareTo("450101010000") != 0) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_start);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			LinearLayout llValues = new LinearLayout(a);
			llValues.setOrientation(LinearLayout.VERTICAL);
			TextView tvValue = new TextView(a);
			// Timed events show date and time, all-day events the date alone. A valid start time
			// zone adds its display name as a smaller second line.
			tvValue.setText(allDay.compareTo("True") != 0 ? strTvStartDate + ", " + strTvStartTime : strTvStartDate);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llValues.addView(tvValue);
			try {
				if (AppUtils.isValidTimeZone(ee.timeZoneStart)) {
					TextView tvTimeZone = new TextView(a);
					tvTimeZone.setTextAppearance(a, android.R.style.TextAppearance_Small);
					tvTimeZone.setText(AppUtils.getTimeZoneDisplayName(ee.timeZoneStart));
					llValues.addView(tvTimeZone);
				}
			}catch(Exception e) {
			}
			llRow.addView(llValues);
			registerRowContextMenu(a, viewEvent, tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			shareText = shareText + a.getString(R.string.start) + " :" + tvValue.getText().toString() + "\n";
		}
		
		// end
		String strTvEndDateTime = "";
		String strTvEndDate = "";
		try {
			Calendar calEnd = AppUtils.parseDateKey(endDate);
			if (allDay.compareTo("True") == 0) {
				// All-day end dates are shown one day earlier, so an all-day event whose end key
				// is 202401180000 shows the 17th as its last day.
				calEnd.add(Calendar.DATE, -1);
			}
			strTvEndDate = new SimpleDateFormat(AppUtils.longDateFormat).format(calEnd.getTime());
			strTvEndDateTime = new SimpleDateFormat(AppUtils.timeFormat).format(calEnd.getTime());
		}catch(Exception e) {
			endDate = "";
		}
		Logger.log("strTvEndDate ==========:" + strTvEndDate);
		Logger.log("strTvEndDateTime ==========:" + strTvEndDateTime);
		if (!AppUtils.isNullOrEmpty(endDate) && startDate.compareTo("450101010000") != 0) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_end);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			LinearLayout llValues = new LinearLayout(a);
			llValues.setOrientation(LinearLayout.VERTICAL);
			TextView tvValue = new TextView(a);
			if (allDay.compareTo("True") == 0) {
				tvValue.setText(strTvEndDate);
			}else {
				tvValue.setText(strTvEndDate + ", " + strTvEndDateTime);
			}
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llValues.addView(tvValue);
			try {
				if (AppUtils.isValidTimeZone(ee.timeZoneEnd)) {
					TextView tvTimeZone = new TextView(a);
					tvTimeZone.setTextAppearance(a, android.R.style.TextAppearance_Small);
					tvTimeZone.setText(AppUtils.getTimeZoneDisplayName(ee.timeZoneEnd));
					llValues.addView(tvTimeZone);
				}
			}catch(Exception e) {
			}
			llRow.addView(llValues);
			registerRowContextMenu(a, viewEvent, tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			shareText = shareText + a.getString(R.string.end) + " :" + tvValue.getText().toString() + "\n";
		}
		
		// reminder
		String strReminderSet = ee.reminderSet;
		String strReminderMinutes = ee.reminderMinutes;
		String reminderText = "";
		// A null reminderSet counts as "False", and a null or empty minute string counts as 0. If
		// the minutes are not numeric, parseInt throws before showReminder is set, so no reminder
		// row appears.
		String reminderFlag = strReminderSet == null ? "False" : strReminderSet;
		boolean showReminder = false;
		try {
			if (reminderFlag.compareTo("True") == 0) {
				if (strReminderMinutes == null) {
					strReminderMinutes = "0";
				}
				reminderText = getReminderText(a, Integer.parseInt(strReminderMinutes.compareTo("") == 0 ? "0" : strReminderMinutes), true);
				showReminder = true;
			}else {
				showReminder = false;
			}
		}catch(Exception e) {
		}
		if (showReminder) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_Reminder);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			TextView tvValue = new TextView(a);
			tvValue.setText(reminderText);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llRow.addView(tvValue);
			registerRowContextMenu(a, viewEvent, tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
		}
		
		// priority
		String importance = ee.importance;
		// Only high and low importance get a row; normal or any other value shows nothing.
		if (!AppUtils.isNullOrEmpty(importance) && (importance.compareTo("olImportanceHigh") == 0 || importance.compareTo("olImportanceLow") == 0)) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_priority);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			TextView tvValue = new TextView(a);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			tvValue.setTypeface(Typeface.DEFAULT_BOLD);
			if (importance.compareTo("olImportanceHigh") == 0) {
				// -65536 is 0xFFFF0000, opaque red, used for high importance; low importance is
				// black.
				tvValue.setTextColor(-65536);
				tvValue.setText(R.string.high);
			}else if (importance.compareTo("olImportanceLow") == 0) {
				tvValue.setTextColor(Color.BLACK);
				tvValue.setText(R.string.low);
			}
			llRow.addView(tvValue);
			registerRowContextMenu(a, viewEvent, tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			shareText = shareText + a.getString(R.string.title_priority) + " :" + tvValue.getText().toString() + "\n";
		}
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// recurrence
		if (ee.isRecurring()) {
			String recurrenceText = ee.getRecurrenceText(a);
			if (!AppUtils.isNullOrEmpty(recurrenceText)) {
				LinearLayout llRow = new LinearLayout(a);
				llRow.setPadding(15, 5, 15, 5);
				llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				llRow.setOrientation(LinearLayout.HORIZONTAL);
				TextView tvLabel = new TextView(a);
				tvLabel.setText(R.string.recurrence);
				tvLabel.setText(tvLabel.getText());
				if (AppUtils.isLargeScreen(a)) {
					tvLabel.setMinimumWidth(titleWidth);
				}else {
					tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
				}
				tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
				if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
				llRow.addView(tvLabel);
				TextView tvValue = new TextView(a);
				tvValue.setText(recurrenceText);
				tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
				llRow.addView(tvValue, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
				registerRowContextMenu(a, viewEvent, tvValue);
				AppUtils.addSeparator(a, ll, titleWidth);
				ImageView imgRepeat = new ImageView(a);
				// The repeat icon has a separate variant when ee.isException() is true.
				imgRepeat.setImageResource(ee.isException() ? R.drawable.repeat16e : R.drawable.repeat16);
				llRow.addView(imgRepeat);
				ll.addView(llRow, pRow);
			}
		}
		
		// note
		String body = ee.body;
		if (!AppUtils.isNullOrEmpty(body)) {
			LinearLayout llRow = new LinearLayout(a);
			llRow.setPadding(15, 5, 15, 5);
			llRow.setGravity(android.view.Gravity.TOP);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvLabel = new TextView(a);
			tvLabel.setText(R.string.title_note);
			tvLabel.setText(tvLabel.getText());
			if (AppUtils.isLargeScreen(a)) {
				tvLabel.setMinimumWidth(titleWidth);
			}else {
				tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
			if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
			llRow.addView(tvLabel);
			TextView tvValue = new TextView(a);
			AppUtils.setHighlightedText(tvValue, body, highlight);
			tvValue.setTextAppearance(a, android.R.style.TextAppearance_Large);
			llRow.addView(tvValue);
			registerRowContextMenu(a, viewEvent, tvValue);
			AppUtils.addSeparator(a, ll, titleWidth);
			ll.addView(llRow, pRow);
			AppUtils.addLinks(tvValue, true);
			shareText = shareText + a.getString(R.string.title_note) + ":\n" + body + "\n";
		}
		
		// attendees
		if (!AppUtils.isNullOrEmpty(ee.attendees)) {
			// getAttendeesLayout returns null for empty text, and in that case the attendees row
			// is left out.
			LinearLayout llAttendees = getAttendeesLayout(a, ee.attendees, -1);
			if (llAttendees != null) {
				LinearLayout llRow = new LinearLayout(a);
				llRow.setPadding(15, 5, 15, 5);
				llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				llRow.setOrientation(LinearLayout.HORIZONTAL);
				TextView tvLabel = new TextView(a);
				tvLabel.setText(R.string.attendees);
				if (AppUtils.isLargeScreen(a)) {
					tvLabel.setMinimumWidth(titleWidth);
				}else {
					tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
				}
				tvLabel.setTextAppearance(a, android.R.style.TextAppearance_Medium);
				if (!AppUtils.isSyncModeAuto()) tvLabel.setTextColor(Color.WHITE);
				llRow.addView(tvLabel);
				llRow.addView(llAttendees);
				AppUtils.addSeparator(a, ll, titleWidth);
				ll.addView(llRow, pRow);
			}
		}
		
		// links
		Logger.log("hasLinks:" + hasLinks);
		if (hasLinks) {
			LinearLayout llLinks = LinkUtils.getLinksLayout(a, myDB, ee.rowId, 0, null);
			if (llLinks != null) {
				// The links header reads "<label> ( n )". The label is the start title for
				// defaultLinkState 13, the due-date title for 0, and empty otherwise. Example:
				// three links with state 0 give the due-date title followed by ( 3 ). Header and
				// list are both added, but hidden when n is 0.
				String sortLabel = LinkUtils.defaultLinkState == 0 ? a.getString(R.string.title_duedate) : "";
				String headerText = (LinkUtils.defaultLinkState == 13 ? a.getString(R.string.title_start) : sortLabel) + " ( "
						+ llLinks.getChildCount() + " )";
				LinearLayout llLinksHeader = AppUtils.createSectionHeader(a, a.getString(R.string.links), -1, headerText, true);
				ll.addView(llLinksHeader, pRow);
				ll.addView(llLinks, pRow);
				if (llLinks.getChildCount() > 0) {
					llLinksHeader.setVisibility(View.VISIBLE);
					llLinks.setVisibility(View.VISIBLE);
				}else {
					llLinksHeader.setVisibility(View.GONE);
					llLinks.setVisibility(View.GONE);
				}
			}
		}
		
		// Two empty, hidden layouts tagged ll_comments and ll_friends always end the list, so they
		// can be looked up by tag and filled later.
		LinearLayout llComments = new LinearLayout(a);
		llComments.setTag("ll_comments");
		ll.addView(llComments, pRow);
		llComments.setVisibility(View.GONE);
		LinearLayout llFriends = new LinearLayout(a);
		llFriends.setTag("ll_friends");
		ll.addView(llFriends, pRow);
		llFriends.setVisibility(View.GONE);
		return shareText;
	}
	
	/**
	 * Builds a parenthesised SQL condition for searching events, or an empty string when the
	 * search is empty or just "%". Quotes are doubled and spaces become %, so "team lunch" becomes
	 * like '%team%lunch%' and finds the words in that order with anything between. Location and
	 * title are always searched. With AppUtils.checkedFlag set, the body is searched too; when
	 * encryptionMode is 1, ids from searchEncryptedIds are matched instead, and nothing is added
	 * when that search finds none.
	 */
	public static String getSearchWhere(TaskDatabase myDB, String pvSearch) {
		String strWhere = "";
		String strSearch = "";
		
		try {
			if (AppUtils.isNullOrEmpty(pvSearch)) return strWhere;
			if (pvSearch.compareTo("%") == 0) return strWhere;
			
			strSearch = " like '%" + pvSearch.trim().replace("'", "''").replace(" ", "%") + "%' COLLATE NOCASE  ";
			String fieldsWhere = "";
			if (AppUtils.checkedFlag) {
				if (AppUtils.encryptionMode == 1) {
					String idStringSearch = myDB.searchEncryptedIds("events", pvSearch.trim().replace("'", "''"));
					if(!AppUtils.isNullOrEmpty(idStringSearch)) {
						fieldsWhere = "events._id" + " in (" + idStringSearch + ") or ";
					}		
					
				}else {
					fieldsWhere += "body" + strSearch +  " or ";
					
				}
			}
			fieldsWhere = " (" + fieldsWhere;
			
			fieldsWhere += "location" + strSearch + " or ";
			fieldsWhere += "title" + strSearch;
										
			strWhere = fieldsWhere + ") ";		
			
		}catch(Exception e) {
			Logger.log("getSearchWhere Error:" + e.getMessage());
		}
		
		return strWhere;
	}

	/**
	 * Returns the items for startDate's day only. Items come from CalendarCache when its cache is
	 * on, and otherwise from loadDayEvents over daysToLoad days, narrowed by the filter when one
	 * is enabled. A SortBy setting of 3 sorts them with EntryComparator; any other or unreadable
	 * value (the default is 13) keeps the loaded order. On an error, the buffer built so far is
	 * returned, and it may span several days.
	 */
	public static ArrayList<EventWrapper> executeDisplayQuery(TaskDatabase myDB, Calendar startDate, String filter, boolean firstDayOfWeek) {
		ArrayList<EventWrapper> tmpBuffer = new ArrayList<EventWrapper>();
		ArrayList<EventWrapper> result;
		FilterCriteria objFilter;
		
		try {
			Logger.log("COMM_EVENT.ExecuteDisplayQuery");
			Logger.log("currentCalendar:" + AppUtils.formatDateKey(startDate));
			objFilter = new FilterCriteria();
			if (!AppUtils.isNullOrEmpty(filter)) {
				CalendarCache.buildEventFilter(myDB, objFilter, filter);
			}
			
			ArrayList<EventWrapper> loaded;
			if (CalendarCache.isCacheOn(myDB)) {
				loaded = CalendarCache.getCalendarItems(myDB.context, startDate, firstDayOfWeek, -1L, objFilter);
			}else {
				loadDayEvents(myDB.context, tmpBuffer, startDate, daysToLoad, filter, firstDayOfWeek, -1L);
				if (objFilter.filterEnabled) {
					loaded = CalendarCache.filterItems(tmpBuffer, objFilter, AppUtils.getShowTasks(myDB));
				}else {
					loaded = tmpBuffer;
				}
			}
			
			int sortField = 13;
			try {
				sortField = Integer.parseInt(myDB.getSetting("SortBy","events",Integer.toString(13)));
			}catch(Exception e) {
				sortField = 13;
			}
			
			if (sortField == 3) {
				try {
					ArrayList<EventWrapper> tmpBuffer2 = new ArrayList<EventWrapper>();
					// The sort runs on a copy, so the loader's list keeps its order. If sorting
					// throws, the unsorted list is used.
					for(int i=0;i<loaded.size();i++) {
						tmpBuffer2.add(loaded.get(i));
					}
					Collections.sort(tmpBuffer2, new EntryComparator());
					tmpBuffer = tmpBuffer2;
				}catch(Exception e) {
					tmpBuffer = loaded;
				}
			}else {
				tmpBuffer = loaded;
			}
			
			result = new ArrayList<EventWrapper>();
			String key = AppUtils.formatDateKey(startDate);
			// Only wrappers whose group key equals the day key are kept. Smaller keys are passed
			// over, and the scan stops at the first larger key, which relies on the list being in
			// ascending key order.
			for(int i=0;i<tmpBuffer.size();i++) {
				if (tmpBuffer.get(i).getGroupKey().compareTo(key) == 0) {
					result.add(tmpBuffer.get(i));
				}else if (tmpBuffer.get(i).getGroupKey().compareTo(key) > 0) {
					break;
				}
			}
		}catch(Exception e) {
			Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
			return tmpBuffer;
		}
		
		try {
			// The filter is reset after use, in its own try, so a failure there still returns the
			// result.
			objFilter.reset();
		}catch(Exception e) {
			Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns the last day of the month whose weekday is in the DayOfWeek mask, walking back at
	 * most seven days from the month end. monthOfYear above 0 (1-based) replaces the month. If
	 * startDate is past the result, the search is repeated interval months later.
	 */
	public static Calendar getLastMatchingDay(Calendar startDate, int DayOfWeek, int OccurrenceWeek, int interval,int monthOfYear) {
		
		Calendar calTmp = (Calendar)startDate.clone();
		int x;
		// Setting the day to 1 before the month keeps a late start day from rolling into the
		// following month.
		if (monthOfYear > 0) {
			calTmp.set(Calendar.DATE, 1);
			calTmp.set(Calendar.MONTH, monthOfYear-1);
		}
		int days = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH) ;
		calTmp.set(Calendar.DATE, days);
		
		// Walks back from the month's last day until a weekday bit matches. An empty mask stops
		// after seven steps, on the day a week before the month end.
		for(int i=0;i<7;i++) {
			x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
			if ((DayOfWeek & x) == x) {
				break;
			}

			calTmp.add(Calendar.DATE, -1);
			
		}
		
		if (startDate.getTimeInMillis() > calTmp.getTimeInMillis()) {
			calTmp = (Calendar)startDate.clone();
			calTmp.add(Calendar.MONTH, interval);
			if (monthOfYear > 0) {
				calTmp.set(Calendar.DATE, 1);
				calTmp.set(Calendar.MONTH, monthOfYear-1);
			}
			days = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH) ;
			calTmp.set(Calendar.DATE, days);
			
			for(int i=0;i<7;i++) {
				x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
				if ((DayOfWeek & x) == x) {
					break;
				}
	
				calTmp.add(Calendar.DATE, -1);
				
			}
		}
		
		return calTmp;
		
	}

	/**
	 * Empties the digest map. After that, hasVersionChanged reports every id as changed until
	 * addVersion stores a digest again.
	 */
	public static void clearVersionBuffer() {
		eventVersionHashes.clear();
	}
	
	public static void registerRowContextMenu(Activity a,ContentEvent viewEvent,TextView tv_EventsTitleLabels) {
		tv_EventsTitleLabels.setBackgroundResource(R.drawable.custom_bar_text_bg);
		if (viewEvent == null) {
			a.registerForContextMenu(tv_EventsTitleLabels);
		}else {
			viewEvent.registerForContextMenu(tv_EventsTitleLabels);
		}
	}
	
	
	
	/**
	 * Inserts one reminder row for event_id, with method 1 and the given minutes, into the
	 * provider's reminders table. Non-numeric minutes throw at parseInt; that error, like any
	 * insert error, is only logged.
	 */
	private static void addReminder(Context context,int event_id, String reminderMinutes) {
		try {
			Logger.log("addReminder eid,minutes:" + event_id + "," + reminderMinutes);
			int rm = Integer.parseInt(reminderMinutes);
			
			ContentValues vals = new ContentValues();
			vals.put("event_id", event_id);
			vals.put("method", 1);
			vals.put("minutes", rm);
			
			context.getContentResolver().insert(getRemindersUri(), vals);
		}catch(Exception e) {
			Logger.log("addReminder Error:" + e.getMessage());
		}
	}
	
	/**
	 * Despite its name, this only calls CalendarEventDeleter.deleteEvent with the same arguments;
	 * nothing is scheduled here.
	 */
	public static void scheduleReminder(Context context,long item_row_id,long calID,long dtstart,boolean deleteRecurrenceSeries) {
		
		CalendarEventDeleter.deleteEvent(context,item_row_id,calID,dtstart,deleteRecurrenceSeries);
		
		
	}

	/**
	 * Fills a row_event view for one EventItem: selection background, check box, importance and
	 * reminder icons, category icon, title and time text, colours, attachment, share and item-type
	 * icons, and the optional picture. Each part sits in its own try, so a missing view or bad
	 * field skips only that part. viewMode runs from 1 to 4 and sets text sizes. A picture path is
	 * used only when showContactPhoto is true and viewMode is 2 or more.
	 */
	public static void bindEventRow(Context context, LinearLayout viewRow,EventItem ci,int viewMode, boolean showContactPhoto,boolean cateFullRow,boolean selected,boolean showPhotoWatermark,boolean highlight,boolean hideCheck) {
		boolean completed;
		String strTime = "", strName = "";
		LinearLayout ll_check;
		
		String tmpSubject="";
		LinearLayout llOnClick;
		TextView tvRowID;
		
		
		llOnClick = (LinearLayout)viewRow.findViewById(R.id.ll_onclick);
		if (selected){
			llOnClick.setBackgroundResource(R.drawable.custom_contact_row_selected);
		}else {
			llOnClick.setBackgroundResource(R.drawable.custom_contact_row);
		}
		
		String path = null;
		
		if (showContactPhoto && viewMode >= 2){
			path = ci.picturePath;
		}
		
		long item_row_id = ci.rowId;
		
		try {
			tvRowID = (TextView)viewRow.findViewById(R.id.txtRowID);
			tvRowID.setText(Long.toString(ci.rowId));
		}catch(Exception e) {
			Logger.log("Get txtRowID Error:" + e.getMessage());
		}
		
		try {
			completed = ci.isComplete();
			try {
				ll_check = (LinearLayout)viewRow.findViewById(R.id.ll_check);
				// The check box shows only for item type 1, which this method treats as a task,
				// and only when hideCheck is false.
				if (ci.getItemType() == 1 && !hideCheck) {
					ll_check.setVisibility(View.VISIBLE);
				}else {
					ll_check.setVisibility(View.GONE);
				}
				
				ImageView img_check = (ImageView)viewRow.findViewById(R.id.img_check);
				if (!completed) {
					if (ci.isRecurring()) {
						img_check.setBackgroundResource(R.drawable.ticknotstarted32r);
					}else {
						img_check.setBackgroundResource(R.drawable.ticknotstarted32);
					}
				}else {
					img_check.setBackgroundResource(R.drawable.tickcompleted32);
				}
			}catch(Exception e) {
				Logger.log("Set Check Image Error:" + e.getMessage());
			}
		}catch(Exception e) {
			Logger.log("Set Check Layout Error:" + e.getMessage());
		}
		
		try {
			ImageView imgImportant = (ImageView)viewRow.findViewById(R.id.img_important);
			ImageView imgReminder = (ImageView)viewRow.findViewById(R.id.img_reminder);
			imgImportant.setVisibility(View.GONE);		
			imgReminder.setVisibility(View.GONE);		
			
			
			// A null importance name throws in compareTo, and the catch then leaves both icons
			// hidden.
			if ("olImportanceHigh".compareTo(ci.getImportanceName()) == 0) {
				imgImportant.setImageResource(R.drawable.high);
				imgImportant.setVisibility(View.VISIBLE);		
				
			}else if ("olImportanceLow".compareTo(ci.getImportanceName()) == 0) {
				imgImportant.setImageResource(R.drawable.low);
				imgImportant.setVisibility(View.VISIBLE);		
				
			}
	
			if (ci.isReminderSet()) {
				imgReminder.setImageResource(R.drawable.reminder);
				imgReminder.setVisibility(View.VISIBLE);		
			}
		}catch(Exception e) {
			Logger.log("Set Important/Reminder Error:" + e.getMessage());
		}
		try {
			ImageView img_catIcon = (ImageView)viewRow.findViewById(R.id.img_icon);
			
			if (AppUtils.isNullOrEmpty(ci.icon)) {
				img_catIcon.setVisibility(View.GONE);
			}else {
				img_catIcon.setVisibility(View.VISIBLE);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes the icon at half its width and height, which is a quarter
				// of the pixels.
				options.inSampleSize = 2;
				
				img_catIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), IconManager.iconIdForIndex(ci.icon), options));
				
			}
		}catch(Exception e) {
			Logger.log("Set Icon Error:" + e.getMessage());
		}
		
		try {
			
			strName =ci.getSubject();
			// An item with no subject shows its attendees as the name instead.
			if (AppUtils.isNullOrEmpty(strName)) {
				strName = ci.getAttendees();
			}
			strTime = "";
			// Time text is built only for item type 0 with both dates, and the keys are read as
			// yyyyMMddHHmm by position. A timed event on one day shows just the times; one
			// spanning days in the same year adds day and month; one crossing years adds the full
			// date. All-day events get no time text. Example: 202401101400 to 202401101530 shows
			// the two times joined by " - ".
			if (ci.getItemType() == 0 && !AppUtils.isNullOrEmpty(ci.getStartDateTime()) && !AppUtils.isNullOrEmpty(ci.getEndDateTime())) {
				Calendar calStart = new GregorianCalendar(Integer.parseInt(ci.getStartDateTime().substring(0,4)),Integer.parseInt(ci.getStartDateTime().substring(4,6))-1,
															Integer.parseInt(ci.getStartDateTime().substring(6,8)),Integer.parseInt(ci.getStartDateTime().substring(8,10)),Integer.parseInt(ci.getStartDateTime().substring(10,12)));
				
				if (!ci.isAllDay()) {
					Calendar eiS = new GregorianCalendar(Integer.parseInt(ci.getEndDateTime().substring(0,4)),Integer.parseInt(ci.getEndDateTime().substring(4,6))-1, Integer.parseInt(ci.getEndDateTime().substring(6,8)),Integer.parseInt(ci.getEndDateTime().substring(8,10)),Integer.parseInt(ci.getEndDateTime().substring(10,12)));
				
					if (calStart.get(Calendar.YEAR) == eiS.get(Calendar.YEAR) && calStart.get(Calendar.MONTH) == eiS.get(Calendar.MONTH) && calStart.get(Calendar.DAY_OF_MONTH) == eiS.get(Calendar.DAY_OF_MONTH)) {
						SimpleDateFormat df2 = new SimpleDateFormat(AppUtils.timeFormat);
						strTime = df2.format(calStart.getTime()) + " - " + df2.format(eiS.getTime());
					}else if (calStart.get(Calendar.YEAR) == eiS.get(Calendar.YEAR)) {
						SimpleDateFormat df2 = new SimpleDateFormat(AppUtils.dayMonthFormat + ", " + AppUtils.timeFormat);
						strTime = df2.format(calStart.getTime()) + " - " + df2.format(eiS.getTime());
					}else {
						SimpleDateFormat df2 = new SimpleDateFormat(AppUtils.dateFormat + ", " + AppUtils.timeFormat);
						strTime = df2.format(calStart.getTime()) + " - " + df2.format(eiS.getTime());
					}
				}
				
				
				try {
					// Attendees join the time text only when a subject exists, since without a
					// subject they are already the name.
					if (!AppUtils.isNullOrEmpty(ci.getSubject()) && !AppUtils.isNullOrEmpty(ci.getAttendees())) {
						if (strTime.length() > 0) {
							strTime += ", " + ci.getAttendees();
						}else {
							strTime = ci.getAttendees();
						}
					}
				}catch(Exception e) {
				}
			}
		}catch(Exception e) {
			Logger.log("Set Title Error:" + e.getMessage());
		}
		
		try {
			int bgColor = 0;
			
			// Android events use their own colour, and other items use getDataKey when a display
			// name is present. Otherwise the colour stays 0, which is fully transparent.
			if (ci.androidEventId >= 0) {
				bgColor = ci.androidColor;
			}else if (!AppUtils.isNullOrEmpty(ci.getDisplayName(context))) {
				bgColor = ci.getDataKey(context);
			}
			
			// -1 is 0xFFFFFFFF, white, the default text colour. Black is chosen when no bare photo
			// sits behind the text, the row is not fully tinted by a category (or has no display
			// name), sync mode is auto and highlight is off. A completed task turns grey (-7829368
			// is 0xFF888888).
			int textColor = -1;
			if (showPhotoWatermark || AppUtils.isNullOrEmpty(path) || viewMode == 1) {
				if ((!cateFullRow || AppUtils.isNullOrEmpty(ci.getDisplayName(context))) && (AppUtils.isSyncModeAuto() && !highlight)) {
					textColor = Color.BLACK;
				}
				
				if (ci.getItemType() == 1 && ci.isComplete()) {
					textColor = -7829368;
				}
			}
			
			try {
				LinearLayout catColor = (LinearLayout)viewRow.findViewById(R.id.ll_cate);
				catColor.setBackgroundColor(bgColor);
			}catch(Exception e) {
				Logger.log("Set catcolor Error:" + e.getMessage());
			}
			
			RelativeLayout myFrame = (RelativeLayout)viewRow.findViewById(R.id.rl_frame);
			
			try {
				ImageView picAtt = (ImageView)myFrame.findViewById(R.id.img_att);
				
				// The attachment icon shows only when there is no picture path, so a photo takes
				// its place.
				if (ci.hasAttachments && AppUtils.isNullOrEmpty(path)) {
					picAtt.setVisibility(View.VISIBLE);
				}else {
					picAtt.setVisibility(View.GONE);
				}
			}catch(Exception e) {
				Logger.log("set Att Error:" + e.getMessage());
			}
			
			try {
				CategoryColor sui = CategoryInfo.findItemCategory(context,"events", item_row_id);
				ImageView imgShare = (ImageView)llOnClick.findViewById(R.id.img_share);
				// The share icon is shown only in view modes 2 and up, and only when
				// MessageHelper.setShareIcon returns true for the item's share mode and read/write
				// flag.
				if (viewMode >= 2) {
					if (MessageHelper.setShareIcon(context, imgShare, ci.shareMode, ci.shareReadWrite ? 1 : 0, sui)) {
						imgShare.setVisibility(View.VISIBLE);
					}else {
						imgShare.setVisibility(View.GONE);
					}
					
				}else {
					imgShare.setVisibility(View.GONE);
				}
			}catch(Exception e) {
				Logger.log("set share Error:" + e.getMessage());
			}
			
			try {
				String todayStr;
				int dateComp = 0;
				ImageView imgItemType = (ImageView)myFrame.findViewById(R.id.img_itemtype);
				if (ci.getItemType() == 1) {
					//Task
					Calendar tmp = Calendar.getInstance();
					todayStr = AppUtils.formatDateKey(tmp);
					
				try {
						// Day keys are fixed-width yyyyMMdd, so a string compare orders them by
						// date. A start day before today marks an incomplete task as overdue, with
						// the red icon.
						dateComp = ci.getStartDateTime().substring(0, 8).compareTo(todayStr);
						if (dateComp < 0) {
							dateComp = 1;
						}else {
							dateComp = 0;
						}
					} catch (Exception e) {
						Logger.log("Check Overdue Error:" + e.getMessage());
						dateComp = 0;
					}
					if (dateComp != 0 && !ci.isComplete()) {
						imgItemType.setImageResource(R.drawable.task16red);
					}else if (!ci.isComplete()) {
						if (ci.recurrenceState == 0) {						
							imgItemType.setImageResource(R.drawable.task16);
						}else {
							imgItemType.setImageResource(R.drawable.task16r);
						}
					}else {
						imgItemType.setImageResource(R.drawable.task16g);
					}
					
				}else if (ci.getItemType() == 2) {

					// Contact dates (item type 2) show the celebration icon for busy status 101,
					// the birthday icon for 100, and a contact icon otherwise.
					if (ci.getBusyStatus() == 101) {
						imgItemType.setImageResource(R.drawable.celebration16);
					}else if (ci.getBusyStatus() == 100) {
						imgItemType.setImageResource(R.drawable.birthday16);
					}else {
						imgItemType.setImageResource(R.drawable.contacts16);
					}
				}else {
					
					// For events, Android calendar items are checked first. Then recurrenceState 1
					// (series occurrences) and 2 (exceptions) each get their own icon.
					if (ci.androidEventId >= 0) {
						imgItemType.setImageResource(R.drawable.android16);
					}else if (ci.recurrenceState == 1) {
						imgItemType.setImageResource(R.drawable.cal16r);
					}else if (ci.recurrenceState == 2) {
						imgItemType.setImageResource(R.drawable.cal16e);
					}else {
						imgItemType.setImageResource(R.drawable.cal16);
					}
				
				}
			}catch(Exception e) {
				Logger.log("Set Item Type Image Error:" + e.getMessage());
			}
			
			try {
			TextView txtRegItem = (TextView)llOnClick.findViewById(R.id.tv_title);
			TextView txtRegItemS  = (TextView)myFrame.findViewById(R.id.tv_title_small);
			TextView txtTempItem = (TextView)llOnClick.findViewById(R.id.tv_title_time);
			TextView txtTempItemS  = (TextView)myFrame.findViewById(R.id.tv_title_small_time);
			
			// View modes 1 to 4 step the title and time texts from Small up to Large; any other
			// mode keeps the layout's own sizes.
			if (viewMode == 1) {
				txtRegItem.setTextAppearance(context, android.R.style.TextAppearance_Small);
				txtTempItem.setTextAppearance(context, android.R.style.TextAppearance_Small);
				txtRegItemS.setTextAppearance(context, android.R.style.TextAppearance_Small);
				txtTempItemS.setTextAppearance(context, android.R.style.TextAppearance_Small);
			}else if (viewMode == 2) {
				txtRegItem.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				txtTempItem.setTextAppearance(context, android.R.style.TextAppearance_Small);
				txtRegItemS.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				txtTempItemS.setTextAppearance(context, android.R.style.TextAppearance_Small);
			}else if (viewMode == 3) {
				txtRegItem.setTextAppearance(context, android.R.style.TextAppearance_Large);
				txtTempItem.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				txtRegItemS.setTextAppearance(context, android.R.style.TextAppearance_Large);
				txtTempItemS.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			}else if (viewMode == 4) {
				txtRegItem.setTextAppearance(context, android.R.style.TextAppearance_Large);
				txtTempItem.setTextAppearance(context, android.R.style.TextAppearance_Large);
				txtRegItemS.setTextAppearance(context, android.R.style.TextAppearance_Large);
				txtTempItemS.setTextAppearance(context, android.R.style.TextAppearance_Large);
			}
			
			txtRegItem.setTextColor(textColor);
			txtRegItem.setLines(1);
			txtRegItemS.setTextColor(textColor);
			// The time line stands outside rl_frame, on the row's own background, never on the category colour.
			txtTempItem.setTextColor(textColor == -1 && AppUtils.isSyncModeAuto() && !highlight ? Color.BLACK : textColor);
			txtTempItemS.setTextColor(textColor);
			// 0x55555555 is a grey at about one third opacity, placed behind the small overlay
			// texts that sit over the picture.
			txtRegItemS.setBackgroundColor(0x55555555);
			txtTempItemS.setBackgroundColor(0x55555555);
			
			tmpSubject = strName;
			
			txtRegItem.setText(tmpSubject);
			txtRegItemS.setText(tmpSubject);
			
			tmpSubject = strTime;
			
			txtTempItem.setText(tmpSubject);
			txtTempItemS.setText(tmpSubject);
			
			// Strike-through is set on or off explicitly for all four texts, so a reused row never
			// keeps the previous item's state.
			if (ci.getItemType() == 1 && ci.isComplete()) {
				txtRegItem.getPaint().setStrikeThruText(true);
				txtRegItemS.getPaint().setStrikeThruText(true);
				txtTempItem.getPaint().setStrikeThruText(true);
				txtTempItemS.getPaint().setStrikeThruText(true);
			}else {
				txtRegItem.getPaint().setStrikeThruText(false);
				txtRegItemS.getPaint().setStrikeThruText(false);
				txtTempItem.getPaint().setStrikeThruText(false);
				txtTempItemS.getPaint().setStrikeThruText(false);
			}
			
			if (ci.hasLinks) {
				AppUtils.setStrikeThrough(txtRegItem, true);
				AppUtils.setStrikeThrough(txtRegItemS, true);
			}else {
				AppUtils.setStrikeThrough(txtRegItem, false);
				AppUtils.setStrikeThrough(txtRegItemS, false);
			}
			
	    	// With a picture and no watermark, the large title is made INVISIBLE (keeping its
	    	// space) and the small overlay texts inside the frame show instead. Otherwise the
	    	// large texts show, and the title gets two lines when there is no time text.
	    	if (!showPhotoWatermark && !AppUtils.isNullOrEmpty(path)) {
	    		txtRegItem.setVisibility(View.INVISIBLE);
	    		txtTempItem.setVisibility(View.GONE);
	    		txtRegItemS.setVisibility(View.VISIBLE);
	    		if (!AppUtils.isNullOrEmpty(strTime)) {
	    			txtTempItemS.setVisibility(View.VISIBLE);
	    		}else {
	    			txtTempItemS.setVisibility(View.GONE);
	    		}
	    	}else {
	    		txtRegItem.setVisibility(View.VISIBLE);
	    		int lines;
	    		if (AppUtils.isNullOrEmpty(strTime)) {
	    			txtTempItem.setVisibility(View.GONE);
	    			lines = 2;
	    		}else {
	    			txtTempItem.setVisibility(View.VISIBLE);
	    			lines = 1;
	    		}
	    		txtRegItem.setLines(lines);
	    		txtRegItemS.setVisibility(View.GONE);
	    		txtTempItemS.setVisibility(View.GONE);
	    	}
			
			}catch(Exception e) {
				Logger.log("Get strName Error:" + e.getMessage());
			}
	    	
	    	// DrawRowPictureTask.startDraw receives the frame in view modes 2 and up, with a null
	    	// path when no picture applies.
	    	if (viewMode >= 2) {
	    	   	DrawRowPictureTask.startDraw(myFrame, path, false, showPhotoWatermark);
	    	}
	    	
			final int transparentColor = 0x00000000;
			// With cateFullRow the whole frame takes the category colour. Otherwise it is cleared
			// to transparent, again so reused rows do not keep an old tint.
			if (cateFullRow) {
				myFrame.setBackgroundColor(bgColor);
			}else {
				myFrame.setBackgroundColor(transparentColor);
			}
		}catch(Exception e) {
			Logger.log("setContactRow Error:" + e.getMessage());
		}
	}

	/**
	 * Builds provider values with setAndroidEventValues and inserts the event, skipping any event
	 * whose end precedes its start. When ee.calendarId is negative, the values lack dtstart and
	 * dtend: getAsLong returns null, unboxing throws, and the catch logs it with nothing inserted.
	 * After inserting, the new row's _id is read back from the returned URI and used to add a
	 * reminder when reminderSet parses as true.
	 */
	public static void createAndroidEvent(Context context, EventData ee,boolean deleteOldEvent) {

		try {
			if (Logger.isEnabled()) {
				Logger.log("CreateEventToAndroid :" + ee.title);
			}
			ContentValues values = new ContentValues();
			setAndroidEventValues(ee, values, deleteOldEvent);
			if (values.getAsLong("dtend") < values.getAsLong("dtstart")) {
				Logger.log("Invalid Event Date Error, event not added");
				return;
			}
			
			Uri uri = context.getContentResolver().insert(getEventsUri(), values);			
			
			
			String[] PROJECTION = new String[]{
					"_id"
			};
			
			Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, null);
			c.moveToFirst();
			int event_id =  c.getInt(0);
			
			c.close();
			
			Logger.log("new event_id:" + event_id);
			
			if (AppUtils.parseBoolean(ee.reminderSet) && event_id >= 0) {
				addReminder(context,event_id, ee.reminderMinutes);
			}
			
			
		}catch(Exception e) {
			Logger.log("CreateEventToAndroid Error:" + e.getMessage());
		}
	}

    /**
     * Counts visible calendars through getVisibleCalendars. A provider error leaves the list empty
     * and gives 0.
     */
    public static int getCalendarCount(Context context) {
    	ArrayList<CalendarListItem> calendars = new ArrayList<CalendarListItem>();
    	getVisibleCalendars(context, calendars, -1L);
    	return calendars.size();
    }

    /**
     * Appends one item per visible calendar except ignoreCalendarID, without clearing cList first.
     * Each item holds the display name as text and the darkened colour in type.
     */
    public static void getVisibleCalendars(Context context, ArrayList<CalendarListItem> cList, long ignoreCalendarID) {
    	try {
    		Logger.log("getVisibleCalendars ignoreCalendarID:" + ignoreCalendarID);
    		CalendarListItem si;
    		String query = VISIBLE + "=1";
			Cursor calCursor = context.getContentResolver().query(CALENDARS_URI, CALENDAR4_PROJECTION, query, null, null);
			
			calCursor.moveToFirst();
			while (!calCursor.isAfterLast()) {
				si = new CalendarListItem();
				si.id = calCursor.getLong(0);
				si.text = calCursor.getString(1);
				si.type = AppUtils.darkenColor(calCursor.getInt(3));
				
				if (si.id != ignoreCalendarID) {
					cList.add(si);
				}
				calCursor.moveToNext();
			}
			calCursor.close();
		}catch(Exception e) {
			Logger.log("getVisibleCalendars get CID Eerror: " + e.getMessage());
		}
    	
    	Logger.log("getVisibleCalendars  cList.size():" + cList.size());
    	
    }
    
	/**
	 * The end is startDate's day at midnight plus days; for example, 7 days from 10 January gives
	 * 17 January 00:00. getCalendarItems then widens it by one more day.
	 */
	public static void loadDayEvents(Context context, ArrayList<EventWrapper> result, Calendar startDate, int days, String filter,boolean firstDayOfWeek,long parentEventRowID) {
	
		Calendar endDate = AppUtils.parseDateKey(AppUtils.formatDateKey(startDate) + "0000");
		endDate.add(Calendar.DATE, days);
		getCalendarItems(context, result, startDate, endDate,firstDayOfWeek,parentEventRowID,-1L,-1);
	
	}

	
	/**
	 * Clears calBuffer, then fills it with day rows for the range, sorted by CalendarBufferEventComparator.
	 * taskCriteria below 0 loads everything and 0 loads only events. 1 and 2 run the task and
	 * contact query with that value, and birthdays and anniversaries are added only for below 0 or
	 * 2. Tasks and contacts load only when firstDayOfWeek is true. The method opens and closes its
	 * own TaskDatabase.
	 */
	public static void getCalendarItems(Context context, ArrayList<EventWrapper> calBuffer, Calendar startCal, Calendar endCal, boolean firstDayOfWeek, long parentEventRowID, long calendarID, int taskCriteria) {

		ArrayList<EventItem> tmpBuffer;
		String todayStr="";
		String checkDue = "";
		
		EventItem ei = null;		
		
		String startKey = "";
 		String eDateKey = "";
		String strStartDate = "";
		String strEndDate = "";
		boolean _displayOverDueItem = false;
		TaskDatabase myDB = null;
		long primary_folder_rowid; 
		
	    try {
	    	Logger.log("COMM_EVENT GetCalendarItems startCal:" + AppUtils.formatDateKey(startCal));
	    	Logger.log("COMM_EVENT parentID:" + parentEventRowID);
	    	Logger.log("COMM_EVENT childID:" + calendarID);
	    	myDB = new TaskDatabase(context);
	    	myDB.open();
			boolean displayByCompleted = AppSettings.isDisplayTasksByCompleted(myDB);
			 _displayOverDueItem = AppUtils.getShowOverDue(myDB); 
	
		    startKey = AppUtils.formatDateKey(startCal);
		    startKey += "0000";
		    // endCal is the caller's object and is moved one day forward in place, so the range
		    // checks and expandToDisplayItems below all see the later end. From loadDayEvents with
		    // 7 days from 10 January, the end becomes 18 January and eDateKey 202401180000.
		    endCal.add(Calendar.DATE, 1);
		    eDateKey = AppUtils.formatDateKey(endCal);
		    eDateKey += "0000";
		    todayStr = AppUtils.formatDateKey(Calendar.getInstance());
		    Calendar todayCal = Calendar.getInstance();
		    AppUtils.clearTimeOfDay(todayCal);
		    
		    // Overdue tasks are shown only when the loaded range contains today, compared as
		    // yyyyMMdd strings.
		    if (_displayOverDueItem) {
			    if (startKey.substring(0,8).compareTo(todayStr) <= 0 && eDateKey.substring(0,8).compareTo(todayStr) >= 0) {
			    	_displayOverDueItem = true;
			    }else {
			    	_displayOverDueItem = false;
			    }
		    }		    
		    tmpBuffer = new ArrayList<EventItem>();
	    	tmpBuffer.clear();		    
	
	    	// Its return value is not used here; the event loaders below read
	    	// AppSettings.getCachedCalendarTimeZone instead.
	    	AppSettings.getCalendarTimeZone(myDB);
	    	        
	    	if(taskCriteria < 0 || taskCriteria == 0) {  
	    		// queryEvents leaves its rows on myDB's cursor. addEventToBuffer reads the current
	    		// row, so moveToNext must follow each call.
	    		myDB.queryEvents(startKey, eDateKey, false, firstDayOfWeek, 0, parentEventRowID,calendarID);
	    		while (!myDB.isAfterLast()) {
		    		addEventToBuffer(myDB, tmpBuffer, startCal, endCal);
		    		myDB.moveToNext();
		    	}

	    		if (AppSettings.isDisplayAndroidCalendar(myDB.context)) {
	    			myDB.addAndroidEvents(startKey, eDateKey, tmpBuffer, null);
	    		}
	    	}
	    	Logger.log("COMM_EVENT GetCalendarItems  tmpBuffer size:" + tmpBuffer.size());
	    	if((taskCriteria < 0 || taskCriteria == 1 || taskCriteria == 2) && firstDayOfWeek) {    
	    		myDB.queryTasksAndContacts(startKey, eDateKey, false,0,_displayOverDueItem, calendarID, taskCriteria,displayByCompleted);
	    		Logger.log("GetCalendarItems AllTaskContact Count:" + myDB.getCount());
		    	// The loop reads task rows until the cursor ends. Only then, inside the
		    	// isAfterLast branch, does it run the contact query and break.
		    	while (true) {
		    		if (myDB.isAfterLast()) {
		    			// after the tasks, add contact birthdays and anniversaries
		    			if ((taskCriteria < 0 || taskCriteria == 2) && AppSettings.isShowContactDates(myDB)) {
		    				try {
		    					String startDay = startKey.substring(0, 8);
		    					String endDay = eDateKey.substring(0, 8);
		    					String contactWhere = "Anniversary<='" + endDay + "' ";
		    					contactWhere = contactWhere + " or  Birthday<='" + endDay + "' ";
		    					// A positive calendarID is reused here as a contacts _id,
		    					// restricting the dates to one contact.
		    					if (calendarID > 0) {
		    						contactWhere = "(" + contactWhere + ") and _id=" + calendarID;
		    					}
		    					myDB.queryTable("contacts", contactWhere, null);
		    					while (!myDB.isAfterLast()) {
		    						try {
		    							String birthday = myDB.getString("Birthday");
		    							String anniversary = myDB.getString("Anniversary");
		    							Contact contact = new Contact();
		    							myDB.readContact(contact, false);
		    							if (!AppUtils.isDateOutOfRange(birthday)) {
		    								if (birthday.length() > 8) {
		    									birthday = birthday.substring(0, 8);
		    								}
		    								if (birthday.length() == 8) {
		    									// The birthday's month and day are placed in the
		    									// range's start year and, failing that, in its end
		    									// year. Example: range 20231228 to 20240104 and
		    									// birthday 19900102 give 20230102, which is outside,
		    									// then 20240102, which is inside and is used. A date
		    									// in neither year is dropped.
		    									String dateThisYear = startDay.substring(0, 4) + birthday.subSequence(4, 8);
		    									String dateNextYear = endDay.substring(0, 4) + birthday.subSequence(4, 8);
		    									if (dateThisYear.compareTo(startDay) < 0 || dateThisYear.compareTo(endDay) > 0) {
		    										if (dateNextYear.compareTo(startDay) >= 0 && dateNextYear.compareTo(endDay) <= 0) {
		    											dateThisYear = dateNextYear;
		    										}else {
		    											dateThisYear = "";
		    										}
		    									}
		    									if (dateThisYear.length() > 0) {
		    										// Contact dates are added as one-day all-day items
		    										// of type 2, titled with the contact's name and the
		    										// birthday hint.
		    										ei = new EventItem(contact.rowId, dateThisYear + "0000", dateThisYear + "0000",
		    												contact.getDisplayName() + " (" + context.getString(R.string.hint_KEY_CONTACT_Birthday) + ")",
		    												"True", 2, "", "False", "", "", "");
		    										ei.folderRowId = contact.folderRowId;
		    										ei.hasLinks = LinkUtils.hasLink(myDB.getString("slinks"));
		    										ei.icon = null;
		    										ei.shareMode = myDB.getInt("item_share_mode");
		    										ei.shareReadWrite = myDB.getInt("item_share_readwrite") == 1;
		    										ei.setBusyStatus("birthday");
		    										tmpBuffer.add(ei);
		    									}
		    								}
		    							}
		    							if (!AppUtils.isDateOutOfRange(anniversary)) {
		    								if (anniversary.length() > 8) {
		    									anniversary = anniversary.substring(0, 8);
		    								}
		    								if (anniversary.length() == 8) {
		    									String dateThisYear = startDay.substring(0, 4) + anniversary.subSequence(4, 8);
		    									String dateNextYear = endDay.substring(0, 4) + anniversary.subSequence(4, 8);
		    									if (dateThisYear.compareTo(startDay) < 0 || dateThisYear.compareTo(endDay) > 0) {
		    										if (dateNextYear.compareTo(startDay) >= 0 && dateNextYear.compareTo(endDay) <= 0) {
		    											dateThisYear = dateNextYear;
		    										}else {
		    											dateThisYear = "";
		    										}
		    									}
		    									if (dateThisYear.length() > 0) {
		    										ei = new EventItem(contact.rowId, dateThisYear + "0000", dateThisYear + "0000",
		    												contact.getDisplayName() + " (" + context.getString(R.string.hint_KEY_CONTACT_Anniversary) + ")",
		    												"True", 2, "", "False", "", "", "");
		    										ei.folderRowId = contact.folderRowId;
		    										ei.hasLinks = LinkUtils.hasLink(myDB.getString("slinks"));
		    										ei.icon = null;
		    										ei.shareMode = myDB.getInt("item_share_mode");
		    										ei.shareReadWrite = myDB.getInt("item_share_readwrite") == 1;
		    										ei.setBusyStatus("anni");
		    										tmpBuffer.add(ei);
		    									}
		    								}
		    							}
		    						}catch(Exception e) {
		    							Logger.log("Load Contacts Birthday Error:" + e.getMessage());
		    						}
		    						myDB.moveToNext();
		    					}
		    				}catch(Exception e) {
		    					Logger.log("Load Contacts Error:" + e.getMessage());
		    				}
		    			}
		    			break;
		    		}
		    		
		    		primary_folder_rowid = 0;
		    	    try {
		    	    	checkDue = myDB.getString("primary_folder_rowid");
		    	    	if (!AppUtils.isNullOrEmpty(checkDue)) {
		    	    		primary_folder_rowid = Long.parseLong(checkDue); 
		    	    	}
		    	    }catch(Exception e) {
		    		}
		    		
		    		try {
			    		boolean isTask =  false;
			    		int itemtype = myDB.getInt("itemtype");
						String status = myDB.getString("status");
						if (status == null) status = "";
			    		// With that setting on, completed tasks are placed on their DateCompleted
			    		// day instead of their start and end.
			    		if (displayByCompleted && itemtype == 1 && status.compareTo("olTaskComplete") == 0) {
		                       //completed Tasks display by dateCompleted        
		                       strStartDate = myDB.getString("DateCompleted");
		                       strEndDate = myDB.getString("DateCompleted");
					    }else{
		                    strStartDate = myDB.getDateString("start",itemtype);
		                    strEndDate = myDB.getDateString("end",itemtype);
					    }
						
						Logger.log("Title: " + myDB.getString("title"));
		                Logger.log("tmpStart: " + strStartDate);
		                Logger.log("tmpEnd: " + strEndDate);
		                ei = new EventItem(
		                        myDB.getLong("_id"),  
		                        strStartDate, 
		                        strEndDate, 
		                        myDB.getString("title"), 
		                        myDB.getString("alldayevent"), 
		                        itemtype, 
		                        myDB.getString("importance"),
		                        myDB.getString("reminderset"),
		                        myDB.getString("status"),
		                        myDB.getString("location"),
		                        myDB.getString("entryid"));
		                ei.taskListRowId = myDB.getLongValue("tasklist_row_id", -1L);
		                ei.folderRowId = primary_folder_rowid;
		                ei.hasLinks = LinkUtils.hasLink(myDB.getString("slinks"));
		                ei.shareMode = myDB.getInt("item_share_mode");
		                ei.shareReadWrite = myDB.getInt("item_share_readwrite") == 1;
		                if (itemtype == 1) {
		                	ei.picturePath = AttachmentUtils.getItemDefaultPicture(myDB.context, ei.rowId, 3, myDB.getString("att_files"));
		                }
		                
		                if (itemtype == 1 || itemtype == 2) {
		                	ei.hasAttachments =   AttachmentUtils.hasAttachments(myDB.getString("att_files")); 
		                } 
		                if (itemtype == 1) {
		                	ei.icon =   myDB.getString("item_icon");
		                }else {
		                	ei.icon = null;
		                } 
		                Logger.log("GetCalendarItems hasLink:[" +  myDB.getString("slinks") + "]");
		                
		                
		                // Despite the variable's name, isTask only records IsRecurring, which
		                // gives recurrenceState 1 or 0.
		                if (AppUtils.parseBoolean(myDB.getString("IsRecurring"))) {
							isTask = true;
						}
		                if (isTask) {
		                	ei.recurrenceState = 1;
		                }else {
		                	ei.recurrenceState = 0;
		                }
						
			    		tmpBuffer.add(ei);
		    		}catch(Exception e) {
		    			Logger.log(e.getMessage());
		    		}
		    		myDB.moveToNext();
		    	}
	    	}
	    	
	    	// calBuffer is cleared only after every query succeeded, so an earlier failure leaves
	    	// it with its old contents.
	    	calBuffer.clear();
	    	expandToDisplayItems(tmpBuffer,calBuffer,startCal,endCal, firstDayOfWeek, _displayOverDueItem);
	    	
	    	Logger.log("COMM_EVENT GetCalendarItems  calBuffer size:" + calBuffer.size());
	    	tmpBuffer.clear();
		    // CalendarBufferEventComparator runs after expansion, so the per-day wrappers are
		    // ordered, not the raw items.
		    Collections.sort(calBuffer, new CalendarBufferEventComparator());
	    	Logger.log("COMM_EVENT GetCalendarItems  calBuffer size after sorting:" + calBuffer.size());
		    myDB.close();
	    }catch(Exception e) {
	    	Logger.log("GetCalendarItems Error:" + e.getMessage());
	    	try {
	    		if (myDB != null) {
	    			myDB.close();
	    		}
	    	}catch(Exception e2) {
	    	}
	    }
	}
	
	/**
	 * Fills provider columns from ee. A negative calendarId returns before anything is put, which
	 * createAndroidEvent then meets as missing dtstart and dtend.
	 */
	private static void setAndroidEventValues(EventData ee,ContentValues values, boolean deleteOldEvent) {
	    Calendar calStart;
	    Calendar calEnd;
	    	
		Logger.log("setAndroidEventValues:" + ee.title);
		if (ee.calendarId < 0) {
			Logger.log("setAndroidEventValues, calendar id is invalid");
			return;
		}
		values.put("calendar_id", ee.calendarId);
		
		values.put("title", ee.title);
		values.put("description", ee.body);
		int isAllDay = AppUtils.parseBoolean(ee.getAllDayEvent()) ? 1 : 0; 
		Logger.log("isAllDay:" + isAllDay);
		values.put("allDay", isAllDay);
		values.put("eventLocation", ee.location);
		try {
		    int useAvailability = 0;
		    // Availability is 1 for olFree, 2 for olTentative and 0 otherwise. A null busyStatus
		    // throws, and the column is left out.
		    if (ee.busyStatus.compareTo("olFree") == 0) {
		        useAvailability = 1;
		    }else if (ee.busyStatus.compareTo("olTentative") == 0) {
		        useAvailability = 2;
		    }
		    values.put("availability", useAvailability);
		}catch(Exception e) {
		    
		}
		
		calStart = ee.getStartCalendar(ee.patternStartDate);
		calEnd = ee.getEndCalendar(ee.patternStartDate);
    	
		Logger.log("setAndroidEventValues ee.android_time_tz_start:" + ee.timeZoneStart);
		// All-day events are stored with the UTC zone. Timed events use the event's start zone, or
		// the device default when it has none. On API 14 and up, the end zone column gets the same
		// value.
		String android_time_tz_start;
		//Time zone	
		if (AppUtils.isNullOrEmpty(ee.timeZoneStart)) {
			android_time_tz_start = TimeZone.getDefault().getID();
		}else {
			android_time_tz_start = ee.timeZoneStart;
		}
		if(AppUtils.parseBoolean(ee.getAllDayEvent())) {
			values.put("eventTimezone", "UTC");
		}else {
			values.put("eventTimezone", android_time_tz_start);
		}
		

		
		if (AppUtils.supportsApi14()){
			if(AppUtils.parseBoolean(ee.getAllDayEvent())) {
				values.put("eventEndTimezone","UTC");
			}else {
				values.put("eventEndTimezone",android_time_tz_start);
			}
			
		}
		
		if (Logger.isEnabled()) {
			String tarStart = null;
			String tarEnd = null;
			Logger.log("tarStart:" + tarStart);
			Logger.log("tarEnd:" + tarEnd);
			Logger.log("calStart:" + AppUtils.formatDateTimeNoSeconds(calStart));
			Logger.log("calEnd:" + AppUtils.formatDateTimeNoSeconds(calEnd));
		}
		if (isAllDay == 1) {
			// All-day start and end pass through AppUtils.convertFromUtc before their millisecond
			// values are taken.
			calStart = AppUtils.parseDateKey(AppUtils.convertFromUtc(AppUtils.formatDateTimeNoSeconds(calStart)));
			calEnd = AppUtils.parseDateKey(AppUtils.convertFromUtc(AppUtils.formatDateTimeNoSeconds(calEnd)));
			Logger.log("All Day");
			Logger.log("calStart:" + AppUtils.formatDateTimeWithSeconds(calStart));
			Logger.log("calEnd:" + AppUtils.formatDateTimeWithSeconds(calEnd));
		}else {
			Logger.log("Normal");
			Logger.log("calStart:" + AppUtils.formatDateTimeWithSeconds(calStart));
			Logger.log("calEnd:" + AppUtils.formatDateTimeWithSeconds(calEnd));
			if (!AppUtils.isNullOrEmpty(ee.timeZoneStart)) {
				// Timed starts and ends are adjusted with AppUtils.adjustForDst for their own
				// zones when those are set. Otherwise the parsed times are used as they are.
				String newStart = AppUtils.adjustForDst(AppUtils.formatDateTimeNoSeconds(calStart), ee.timeZoneStart);
				
				Logger.log("calStart (converted):" + newStart);
				calStart = AppUtils.parseDateKey(newStart);
			}
						
		}
		values.put("dtstart", calStart.getTimeInMillis());
		Logger.log("Write endtime");
		if (!AppUtils.isNullOrEmpty(ee.timeZoneEnd) && isAllDay == 0) {
			String newEnd = AppUtils.adjustForDst(AppUtils.formatDateTimeNoSeconds(calEnd), ee.timeZoneEnd);
			Logger.log("calEnd (converted):" + newEnd);
			calEnd = AppUtils.parseDateKey(newEnd);
		}
		values.put("dtend", calEnd.getTimeInMillis());

		// hasAlarm is set only when a reminder is on; createAndroidEvent adds the reminder row
		// itself after the insert.
		if (AppUtils.parseBoolean(ee.reminderSet)) {
			values.put("hasAlarm", 1);
		}			
		
		if (!AppUtils.supportsApi14()) {
			values.put("transparency", 1);
		}
		
		// Recurring events carry an RRULE from ee.toRRule, which is the only place deleteOldEvent
		// is used.
		if (ee.isRecurring()) {
			values.put("rrule", ee.toRRule(deleteOldEvent));
		}
	}
	
	

	/**
	 * Adds one copy per interval days, starting from the candidate advanceToStart finds and
	 * counting on from its occurrences value. Interval 0 returns at once: adding 0 days would
	 * never move calTmp, so the loop could not end for an endless series.
	 */
	private static void addDailyOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		Calendar calTmp;
		Calendar maxEnd;
		int i = 0;

		try {
			EventData eeTmp = advanceToStart(ee,startDate);
			String nextStartTime = eeTmp.patternStartDate;
			i = eeTmp.occurrences;
			
			calTmp = AppUtils.parseDateKey(nextStartTime.substring(0,8) + ee.startTime.substring(8, 12));  
			maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
	
			if (ee.interval == 0) {
				return;
			}
			
			boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
			
			// && binds tighter than ||, so the second test reads (not endless and count below
			// occurrences and not past the pattern end day) or endless. Every occurrence must also
			// start before endDate.
			while ((calTmp.getTimeInMillis() < endDate.getTimeInMillis()) && 
					(!pEndless && i < ee.occurrences && calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis() || pEndless)) {
				
				if (isInRange(calTmp,startDate,endDate) && !isExcluded(resultDates,calTmp)) {
					addOccurrence(calBuffer,ei,ee,calTmp);
				}
				
				i++;
				calTmp.add(Calendar.DATE,ee.interval);
			}
		}catch(Exception e) {
			Logger.log("AddRecurringDaily Error:" +e.getMessage());
		}
		
	}
	
	

	/**
	 * Replaces result with search hits. Events come first, skipping deleted-occurrence rows.
	 * Android calendar events over the last 20 and next 10 years follow when that display is on,
	 * then, with searchTask, tasks with a due date that AppUtils.isDateOutOfRange accepts. The
	 * list is finally sorted ascending or descending by setting. A null or empty value returns
	 * before result is cleared or the value is recorded in SearchHistory. strSort is passed on
	 * when the trimmed value is empty or the include-categories setting is on.
	 */
	public static void addTaskSearch(TaskDatabase myDB, String strSort, String searchValue, ArrayList<EventItem> result,boolean searchTask) {

		boolean reminderSet = false;
		String addSQL="";
		
		EventItem ei;
		
		try {
			if (AppUtils.isNullOrEmpty(searchValue)) return;
			searchValue = searchValue.trim();
		
			SearchHistory.add(searchValue);
			
			result.clear();
			
			if (AppUtils.isNullOrEmpty(searchValue) || AppSettings.isSearchIncludeCategories(myDB.context)) {
				addSQL = strSort;
			}
			myDB.search("events", getSearchWhere(myDB, searchValue),(String) null, addSQL);
			while (!myDB.isAfterLast()) {
				// A deleted occurrence's marker row is skipped, as the day loader does.
				if ("DeletedRecurring".equals(myDB.getString("reminderset"))) {
					myDB.moveToNext();
					continue;
				}
				reminderSet = false;
				if (AppUtils.parseBoolean(myDB.getString("reminderset")) || AppUtils.parseBoolean(myDB.getString("remindersent")) ) {
					reminderSet = true;
				}
				
				ei = new EventItem(myDB.getLong("_id"),
						myDB.getDateString("start",0),
						myDB.getDateString("end",0),
						myDB.getString("title"),
						myDB.getString("alldayevent"),
						0,
						myDB.getString("importance"),
						reminderSet ? "True" : "False",
						myDB.getString("status"),
						myDB.getString("location"),
						myDB.getString("entryid"));
				ei.icon = myDB.getString("item_icon");
				ei.picturePath = AttachmentUtils.getItemDefaultPicture(myDB.context, ei.rowId, 2, myDB.getString("att_files"));
				ei.hasAttachments = AttachmentUtils.hasAttachments(myDB.getString("att_files")); 

				// A recurring row with a ParentRowID is an exception (recurrenceState 2); one
				// without a ParentRowID is the series itself (recurrenceState 1).
				if (AppUtils.parseBoolean(myDB.getString("IsRecurring"))) {
					long parentID = -1;
					try {
						String recurringItemID = myDB.getString("ParentRowID");
						if (!AppUtils.isNullOrEmpty(recurringItemID)) {
							parentID = Long.parseLong(recurringItemID);
						}
					}catch(Exception e) {
						parentID = -1;
					}
					if (parentID >=  0) {
						ei.recurrenceState = 2;
					}else {
						ei.recurrenceState = 1;
					}
					
				}else {
					ei.recurrenceState = 0;
				}
	
				ei.shareMode = 0;
				result.add(ei);
				myDB.moveToNext();
			}

			try {
				if(AppSettings.isDisplayAndroidCalendar(myDB.context)) {
					Calendar calStart = Calendar.getInstance();
					Calendar calEnd = Calendar.getInstance();
					calStart.add(Calendar.YEAR, -20);
					calEnd.add(Calendar.YEAR, 10);
					String startDate = AppUtils.formatDateKey(calStart);
					String endDate = AppUtils.formatDateKey(calEnd);
					myDB.addAndroidEvents(startDate, endDate, result, searchValue);
				}
			}catch(Exception e) {
				Logger.log("Add Andriod Events Error:" + e.getMessage());
			}
			if(searchTask) {
				myDB.search("tasks", getTaskSearchWhere(myDB, searchValue), null, addSQL);
				String startCell;
				while (!myDB.isAfterLast()) {
					// Tasks use their due date as both start and end, are always marked all-day,
					// and get item type 1.
					startCell = myDB.getDateString("duedate",1);
					if(!AppUtils.isDateOutOfRange(startCell)) {
						reminderSet = false;
						if (AppUtils.parseBoolean(myDB.getString("reminderset")) || AppUtils.parseBoolean(myDB.getString("remindersent"))) {
							reminderSet = true;
						}
						ei = new EventItem(myDB.getLong("_id"),
										startCell,
										startCell,
										myDB.getString("title"),
										"True",
										1,
										myDB.getString("importance"),
										reminderSet ? "True" : "False",
										myDB.getString("status"),
										"",
										myDB.getString("entryid"));
						ei.hasAttachments = AttachmentUtils.hasAttachments(myDB.getString("att_files"));
						ei.picturePath = AttachmentUtils.getItemDefaultPicture(myDB.context, ei.rowId, 3, myDB.getString("att_files"));
						ei.icon = myDB.getString("item_icon");
						if (AppUtils.parseBoolean(myDB.getString("IsRecurring"))) {
							ei.recurrenceState = 1;
						}else {
							ei.recurrenceState = 0;
						}
						ei.shareMode = 0;
						result.add(ei);
					}
					myDB.moveToNext();
				}
			}
			
			Comparator<EventItem> c;
			if (AppSettings.isSearchEventSortAcc(myDB)) {
				c = new SearchAscendingEventComparator(); 
			}else {
				c = new SearchDescendingEventComparator(); 
			}
			Collections.sort(result,c);
		}catch(Exception e) {
			Logger.log("ExecuteSearchSQL Error:" + e.getMessage());
		}
	}

	/**
	 * Turns the current row of myDB's cursor into buffer items. A recurring row without a parent
	 * is a series master and is expanded into its occurrences. Any other row becomes one item when
	 * its span overlaps the window. Rows marked "DeletedRecurring" are skipped.
	 */
	public static void addEventToBuffer(TaskDatabase myDB,ArrayList<EventItem> tmpBuffer, Calendar startDate, Calendar endDate) {
		boolean addFlag = false;
		boolean isAllDay = false;
		String tempStart;
		String tempEnd;
		boolean reminderSet = false;
		
		try {	
			boolean showit = true;
		
			boolean isRecurring = AppUtils.parseBoolean(myDB.getString("IsRecurring"));
		    
			long iParent = -1;
			try {
				String tmp = myDB.getString("ParentRowID");
				if (!AppUtils.isNullOrEmpty(tmp)) {
					iParent = Long.parseLong(tmp);
				}
			}catch(Exception e1) {
				iParent = -1;
			}
			
			long item_row_id = 0;   
			
    	    try {
    	    	String checkDue = myDB.getString("primary_folder_rowid");
    	    	if (!AppUtils.isNullOrEmpty(checkDue)) {
    	    		item_row_id = Long.parseLong(checkDue); 
    	    	}
    	    }catch(Exception e) {
    	    	item_row_id = 0;
    	    }

			// A series master is read fully into an EventData. The expansion gets a template item
			// plus the list of excluded dates; nothing else is added for the master row itself.
			if (isRecurring && iParent < 0) {
				// series master: expand its occurrences into the buffer
				EventData eeTmp = new EventData();
				myDB.readEvent(eeTmp,false,true,true);
				// The expansion reads the stored start as startTime, and the exception dates
				// wrapped in '#' (see isExcluded).
				eeTmp.startTime = eeTmp.start;
				String resultDates = "#" + myDB.getExceptionDates(eeTmp.rowId, eeTmp.timeZoneStart).replace(",", "#") + "#";
				EventItem ei = new EventItem(eeTmp.rowId, 
											eeTmp.startDate, 
											eeTmp.endDate,
											eeTmp.title,
											eeTmp.getAllDayEvent(),
											0,
											eeTmp.importance,
											eeTmp.reminderSet,
											"",
											eeTmp.location,
											String.valueOf(eeTmp.entryId));	
				ei.setReminderMinutes(eeTmp.reminderMinutes);
				ei.isOccurrence = true;
				ei.parentRowId = -1;
				ei.recurrenceState = 1;
				ei.folderRowId = item_row_id;
				ei.setBusyStatus(eeTmp.busyStatus);
				ei.hasLinks = eeTmp.hasLinks;
				ei.icon = eeTmp.itemIcon;
				ei.shareMode = eeTmp.shareMode;
				eeTmp.shareReadWrite = eeTmp.shareReadWrite;
				
				ei.picturePath = AttachmentUtils.getItemDefaultPicture(myDB.context, ei.rowId, 2, eeTmp.attachmentFiles);
				ei.hasAttachments = AttachmentUtils.hasAttachments(eeTmp.attachmentFiles);
				addRecurringOccurrences(eeTmp,ei,tmpBuffer,startDate, endDate,resultDates);
				
				return;
			}
			
			addFlag = true;
			// A deleted occurrence is kept as an exception row marked "DeletedRecurring".
			if (isRecurring || iParent > 0) {
				try {
					String tmp = myDB.getString("reminderset");
					if ("DeletedRecurring".equals(tmp)) {
						addFlag = false;
					}
				}catch(Exception e) {
					addFlag  =  true;
				}
			}
			
			if (addFlag) {
				isAllDay = AppUtils.parseBoolean(myDB.getString("alldayevent"));
					tempStart = ""; 
					tempEnd = "";

				// All-day events, and timed events without a calendar zone, use the stored date
				// strings (an all-day event keeps its days in any zone). Otherwise the raw UTC values
				// are converted to the event's zone and on to the calendar zone.
				if(isAllDay || AppUtils.isNullOrEmpty(AppSettings.getCachedCalendarTimeZone())) {
					tempStart = myDB.getDateString("start",0);
					tempEnd = myDB.getDateString("end",0);
				}else {
					String timeZoneStart = myDB.getRawString("android_tz_start");
					String timeZoneEnd = myDB.getRawString("android_tz_end");
					
					String start = myDB.getRawString("start");
					String end = myDB.getRawString(("end"));
					
					tempStart = start;
					tempStart = AppUtils.convertTimeFromUtc(tempStart, timeZoneStart);
					if (!isAllDay) {
						tempStart = AppUtils.convertTimeZone(tempStart, timeZoneStart, AppSettings.getCachedCalendarTimeZone());
					}					
					tempEnd = end;
					tempEnd = AppUtils.convertTimeFromUtc(tempEnd, timeZoneEnd);
					if (!isAllDay) {
						tempEnd = AppUtils.convertTimeZone(tempEnd, timeZoneEnd, AppSettings.getCachedCalendarTimeZone());
					}
				}
				
				try {
					Calendar eiS = AppUtils.parseDateKey(tempStart);
					Calendar eiE = AppUtils.parseDateKey(tempEnd);
					
					// The span overlaps the window when the window ends after the earlier of start
					// and end and begins before the later of them. If either date fails to parse,
					// showit stays true and the row is still added.
					if((endDate.getTimeInMillis() > eiS.getTimeInMillis() || endDate.getTimeInMillis() > eiE.getTimeInMillis())
							&& (startDate.getTimeInMillis() < eiS.getTimeInMillis() || startDate.getTimeInMillis() < eiE.getTimeInMillis())) {
						showit = true;							
					}else {
						showit = false;
					}
				}catch(Exception e) {
					Logger.log("Compare Error:" + e.getMessage());
				}
				if (showit) {
					reminderSet = false;
					if (AppUtils.parseBoolean(myDB.getString("reminderset")) || AppUtils.parseBoolean(myDB.getString("remindersent"))) {
						reminderSet = true;
					}
					EventItem ei = new EventItem(myDB.getLong("_id"),
													tempStart,
													tempEnd,
													myDB.getString("title"),
													myDB.getString("alldayevent"),
													0,
													myDB.getString("importance"),
													reminderSet ? "True" : "False",
													"",
													myDB.getString("location"),
													myDB.getString("entryid"));
					ei.folderRowId = item_row_id;
					ei.hasLinks = LinkUtils.hasLink(myDB.getString("slinks"));
					ei.icon = myDB.getString("item_icon");
					ei.shareMode = myDB.getInt("item_share_mode");
					ei.shareReadWrite = myDB.getInt("item_share_readwrite") == 1;
					ei.picturePath = AttachmentUtils.getItemDefaultPicture(myDB.context, ei.rowId, 2, myDB.getString("att_files"));
					ei.hasAttachments = AttachmentUtils.hasAttachments(myDB.getString("att_files")); 
					
					ei.setReminderMinutes(myDB.getString("ReminderMinutesBeforeStart"));
					String originalStart = "";
					
					// Exception rows keep their parent id, plus an original start converted with
					// convertTimeZone2 to the row's zone. Other rows get an empty original date.
					if (isRecurring) {
						ei.recurrenceState = 2;
						ei.parentRowId = myDB.getLongValue("ParentRowID", -1L);
						originalStart = AppUtils.convertTimeZone2(myDB.getString("OriginalDate"), myDB.getString("android_tz_start"));
					}else {
						ei.recurrenceState = 0;
					}
					
					ei.setBusyStatus(myDB.getString("BusyStatus"));
					ei.setOriginalDate(originalStart);
					tmpBuffer.add(ei);
				}
			}
		}catch(Exception e) {
			Logger.log("addEvent2TmpBuffer Error:" + e.getMessage());
		}
	}
	
	
	/**
	 * Copies the template ei for one occurrence day. The start is that day plus the series' HHmm
	 * (startTime characters 8 to 12). The end is the start plus the duration or, when the duration
	 * is negative, plus the stored start-to-end gap. Example: startTime 202401101400, duration 60
	 * and day 20240124 give 202401241400 to 202401241500.
	 */
	private static void addOccurrence(ArrayList<EventItem> calBuffer, EventItem ei, EventData ee, Calendar dateToAdd) {
		String strDate;
			
		strDate = AppUtils.formatDateKey(dateToAdd);
					
		EventItem eiS = new EventItem();
		eiS.copyFrom(ei);
		eiS.parentRowId = ee.rowId;
		eiS.hasLinks  = ee.hasLinks;
		eiS.icon = ee.itemIcon;
		eiS.shareMode = ee.shareMode;
		eiS.shareReadWrite = ee.shareReadWrite;
		eiS.picturePath = ei.picturePath;
		eiS.hasAttachments = ei.hasAttachments;
		
		strDate += ee.startTime.substring(8, 12);	
		eiS.setStartDateTime(strDate);
		
		Calendar eiE;
		
		if(ee.getDurationMinutes() >= 0) {
			eiE = AppUtils.parseDateKey(strDate);
			eiE.add(Calendar.MINUTE, ee.getDurationMinutes());
		}else {
			Calendar t1 = AppUtils.parseDateKey(ee.startTime);
			Calendar t2 = AppUtils.parseDateKey(ee.getEndTime()); 
			
			eiE = AppUtils.parseDateKey(strDate);
			long tmpDiff = t2.getTimeInMillis() - t1.getTimeInMillis();
			eiE.setTimeInMillis(eiE.getTimeInMillis() + tmpDiff);
		}
		
		eiS.setEndDateTime(AppUtils.formatDateTimeNoSeconds(eiE));
		// The original start, end and date are recorded before any zone conversion, so they stay
		// in the event's own zone.
		eiS.setOriginalStart(eiS.getStartDateTime());
		eiS.setOriginalEnd(eiS.getEndDateTime());
		eiS.setOriginalDate(AppUtils.formatDateTimeNoSeconds(dateToAdd));
		
		
		// Timed occurrences are then converted from the event's zones to the calendar zone, or to
		// the device default when no calendar zone is cached. All-day occurrences keep their
		// dates.
		String tz = AppSettings.getCachedCalendarTimeZone();
		
		if(!AppUtils.parseBoolean(ee.getAllDayEvent())) {
			eiS.setStartDateTime(AppUtils.isNullOrEmpty(tz) ? AppUtils.convertTimeZoneToDefault(eiS.getStartDateTime(), ee.timeZoneStart) : AppUtils.convertTimeZone(eiS.getStartDateTime(), ee.timeZoneStart, tz));
		}
		
		if(!AppUtils.parseBoolean(ee.getAllDayEvent())) {
			eiS.setEndDateTime(AppUtils.isNullOrEmpty(tz) ? AppUtils.convertTimeZoneToDefault(eiS.getEndDateTime(), ee.timeZoneEnd) : AppUtils.convertTimeZone(eiS.getEndDateTime(), ee.timeZoneEnd, tz));
		}
		

		eiS.isOccurrence = true;
		eiS.recurrenceState = 1;
		
		calBuffer.add(eiS);
	}
	
	/**
	 * Returns true when no digest is stored for the id, when the stored bytes differ, or on any
	 * error, so unknown events always count as changed.
	 */
	public static boolean hasVersionChanged(long event_id, byte[] version_bytes) {
		try {
			byte[] oldBytes = eventVersionHashes.get(event_id);
			if (oldBytes == null) {
				return true;
			}
			return !Arrays.equals(oldBytes, version_bytes);
		}catch(Exception e) {
			Logger.log("VersionBufferChanged Error:" + e.getMessage());
			return true;
		}
	}
	
	/**
	 * A date is within the series when it is on or after the pattern start and either the series
	 * is endless, or the date is not past the pattern's end day (at the start time) and iCount is
	 * still below occurrences.
	 */
	private static boolean isWithinRecurrence(EventData ee,Calendar evDate, int iCount) {
		Calendar maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
		
		boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
		
		Calendar startDate = AppUtils.parseDate2(ee.patternStartDate);
		if (evDate.getTimeInMillis() >= startDate.getTimeInMillis() && 
				(!pEndless && evDate.getTimeInMillis() <= maxEnd.getTimeInMillis() && iCount < ee.occurrences || pEndless)) {
				return true;
		}else {
			return false;
		}
	}
	
	/**
	 * resultDates holds occurrence dates wrapped in '#', so a day is excluded when "#" + its day
	 * key starts one of them. A null list throws and counts as not excluded.
	 */
	private static boolean isExcluded(String resultDates,Calendar evDate) {
	    //Do we need to exclude this one
	    try {
		    if (resultDates.indexOf("#" + AppUtils.formatDateKey(evDate)) >= 0) {
		    	return true;
			}else {
				return false;
			}
	    }catch(Exception e) {
	    	return false;
	    }
	}

	/**
	 * The range is half-open: a date equal to startDate counts, but one equal to endDate does not.
	 */
	private static boolean isInRange(Calendar evDate,Calendar startDate, Calendar endDate) {
	    //Is it between startDate and endDate?
		if (evDate.getTimeInMillis() >= startDate.getTimeInMillis() && evDate.getTimeInMillis() < endDate.getTimeInMillis()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Joins the fields, each preceded by "|" with null as empty text, and returns the MD5 digest
	 * of the UTF-8 bytes. Example: row 5, title A, all other strings null and isAllDay false hash
	 * "|5|A|||||false|". Any failure gives null, which addVersion does not store.
	 */
	public static byte[] hashEvent(
			String row_id, 
			String strTitle,
			String strNote, 
			String strLocation,
			String strStart,
			String strEnd, 
			boolean isAllDay,
			String importance) {
		
		String str = "";
		byte[] md5raw;
		
		try {
			str = "|" + (row_id == null ? "" : row_id);
			str += "|" + (strTitle == null ? "" : strTitle);
			str += "|" + (strNote == null ? "" : strNote);
			str += "|" + (strLocation == null ? "" : strLocation);
			str += "|" + (strStart == null ? "" : strStart);
			str += "|" + (strEnd == null ? "" : strEnd);
			str += "|" + isAllDay;
			str += "|" + (importance == null ? "" : importance);
			
			Logger.log("ConvertEvent2MD5 str:" + str);
			
			md5raw = MessageDigest.getInstance("MD5").digest((str).getBytes("UTF-8"));
			
		}catch(Exception e) {
			Logger.log("ConvertEvent2Bytes Error:" + e.getMessage());
			return null;
		}
		return md5raw;
	}
	
	   /**
	    * Counts days from startDate to endDate by walking a copy forward: whole years while the
	    * two are more than 12 months apart, then whole months while the month gap exceeds 1, then
	    * single days until the copy is no longer before endDate. Equal day keys give 0. Example in
	    * 2024: 10 January to 5 March adds January's 31 days, reaching 10 February, then 24 single
	    * days, giving 55. The day loop compares instants, so the callers here clear the times
	    * first.
	    */
	   public static long daysBetween(Calendar startDate, Calendar endDate) {
	        long res = 0;
	        if (AppUtils.formatDateKey(startDate).compareTo(AppUtils.formatDateKey(endDate)) == 0) return 0;
	        Calendar cal = (Calendar) startDate.clone();
	        int y1 = cal.get(Calendar.YEAR);
	        int y2 = endDate.get(Calendar.YEAR);
	        int m1 = cal.get(Calendar.MONTH);
	        int m2 = endDate.get(Calendar.MONTH);

	        //remove years if more than 0
	        while(((y2 - y1) * 12 + (m2 - m1)) > 12) {
	            if (cal.get(Calendar.MONTH) == Calendar.JANUARY && cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMinimum(Calendar.DAY_OF_MONTH)) {
	                res += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
	                cal.add(Calendar.YEAR, 1);
	            }else {
	                int days = cal.getActualMaximum(Calendar.DAY_OF_YEAR) + 1 - cal.get(Calendar.DAY_OF_YEAR);
	                res += days;
	                cal.add(Calendar.DAY_OF_YEAR, days);
	            }
	            y1 = cal.get(Calendar.YEAR);
	        }


	        while (((m2 - m1) % 12) > 1) {
	            res += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	            cal.add(Calendar.MONTH, 1);
	            m1 = cal.get(Calendar.MONTH);
	        }


	        while(cal.before(endDate)) {
	            cal.add(Calendar.DAY_OF_MONTH, 1);
	            res++;
	        }
	        return res;
	    }
	   
	   /**
	    * Builds the reminders URI with the same authority choice as calendarAuthority. It reads
	    * the SDK level through AppUtils.getSdkVersion at call time and falls back to
	    * com.android.calendar on error.
	    */
	   public static Uri getRemindersUri() {
			Uri result = null;
			String providerRelease = "com.android.calendar";
			
			try {
				
				providerRelease = AppUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO ? "com.android.calendar" : "calendar";
			}catch(Exception e) {
				Logger.log("Get Provider Release Error:" + e.getMessage());
				providerRelease = "com.android.calendar";
			}
			result = Uri.parse("content://" + providerRelease + "/reminders");
			return result;
	   	} 

	/**
	 * Returns the first candidate date for the pattern at or after startDate in patternStartDate,
	 * plus a count in occurrences that the expanders use as their starting value. A pattern
	 * starting at or after startDate, an interval of 0 or less, or an unhandled type returns the
	 * pattern start with a count of 0. Weekly patterns go to findNextOccurrence.
	 */
	private static EventData advanceToStart(EventData ee,Calendar startDate) {
		EventData result = new EventData();
		result.patternStartDate = ee.patternStartDate;
		result.occurrences = 0;

		try {
			Calendar calTmpDate = AppUtils.parseDateKey(ee.patternStartDate);
			if (calTmpDate.getTimeInMillis() >= startDate.getTimeInMillis()) {
				return result;
			}
			AppUtils.clearTimeOfDay(calTmpDate);
			
			Calendar tmpStartDate = (Calendar)startDate.clone();
			AppUtils.clearTimeOfDay(tmpStartDate);
			
			String nextStartTime;
			switch(ee.recurrenceType) {
			case 0:
				if (ee.interval <= 0) {
					return result;
				}
					
				// For daily patterns the step count is ceil(days / interval). Example: pattern
				// start 1 January, interval 3 and window 10 January give ceil(9 / 3) = 3, a
				// candidate of 10 January and a count of 2 after the decrement.
				result.occurrences = (int)Math.ceil(daysBetween(calTmpDate,tmpStartDate) / (double)ee.interval);
				calTmpDate.add(Calendar.DATE, result.occurrences * ee.interval);
				result.occurrences--; //this way if they are on the same day (weeks), it won't be counted
				nextStartTime = AppUtils.formatDateTimeNoSeconds(calTmpDate);
				break;
				
			case 1:
				result = findNextOccurrence(ee, startDate);
				return result;
	
			case 2:
				if (ee.interval > 0) {
					// Monthly and yearly types step interval months at a time using monthsBetween,
					// which ignores the day of month. The candidate may therefore fall before
					// startDate within its month; the expanders' range checks skip such dates.
					result.occurrences = (int)Math.ceil(monthsBetween(calTmpDate,tmpStartDate) / (double)ee.interval);
					calTmpDate.add(Calendar.MONTH, result.occurrences * ee.interval);
					result.occurrences--;
					nextStartTime = AppUtils.formatDateTimeNoSeconds(calTmpDate);
				}else {
					return result;
				}
				
				break;
			case 3:
				if (ee.interval > 0) {
					result.occurrences = (int)Math.ceil(monthsBetween(calTmpDate,tmpStartDate) / (double)ee.interval);
					calTmpDate.add(Calendar.MONTH, result.occurrences * ee.interval);
					result.occurrences--;
					// Types 3 and 6 move the candidate to the 1st, since
					// addMonthlyWeekdayOccurrences picks the day within each month itself.
					calTmpDate.set(Calendar.DATE, 1);
					nextStartTime = AppUtils.formatDateTimeNoSeconds(calTmpDate);
	
				}else {
					return result;
				}
				break;
			case 5:
				if (ee.interval > 0) {
					result.occurrences = (int)Math.ceil(monthsBetween(calTmpDate,tmpStartDate) / (double)ee.interval);
					calTmpDate.add(Calendar.MONTH, result.occurrences * ee.interval);
					result.occurrences--;
					nextStartTime = AppUtils.formatDateTimeNoSeconds(calTmpDate);
	
				}else {
					return result;
				}
				break;
	    
			case 6:
				if (ee.interval > 0) {
					result.occurrences = (int)Math.ceil(monthsBetween(calTmpDate,tmpStartDate) / (double)ee.interval);
					calTmpDate.add(Calendar.MONTH, result.occurrences * ee.interval);
					result.occurrences--;
					calTmpDate.set(Calendar.DATE, 1);
					nextStartTime = AppUtils.formatDateTimeNoSeconds(calTmpDate);
	
				}else {
					return result;
				}
				break;
			default:
				return result;
			}
			result.patternStartDate = nextStartTime;
			return result;
		}catch(Exception e) {
			Logger.log("AddRecurringEventsToBuffer Error:" + e.getMessage());

		}
		return result;
	}
   
   /**
    * Same construction as getSearchWhere, but for the tasks table. Only the title is always
    * searched, plus the body or encrypted ids under AppUtils.checkedFlag; there is no location
    * term.
    */
   public static String getTaskSearchWhere(TaskDatabase myDB, String pvSearch) {
		String strWhere = "";
		String strSearch = "";
		
		try {
			if (AppUtils.isNullOrEmpty(pvSearch)) return strWhere;
			if (pvSearch.compareTo("%") == 0) return strWhere;
			
			strSearch = " like '%" + pvSearch.trim().replace("'", "''").replace(" ", "%") + "%' COLLATE NOCASE  ";
			String fieldsWhere = "";
			if (AppUtils.checkedFlag) {
				if (AppUtils.encryptionMode == 1) {
					String idStringSearch = myDB.searchEncryptedIds("tasks", pvSearch.trim().replace("'", "''"));
					if(!AppUtils.isNullOrEmpty(idStringSearch)) {
						fieldsWhere = "tasks._id" + " in (" + idStringSearch + ") or ";
					}		
					
				}else {
					fieldsWhere += "body" + strSearch +  " or ";
					
				}
			}
			fieldsWhere = " (" + fieldsWhere;
			
			fieldsWhere += "title" + strSearch;
										
			strWhere = fieldsWhere + ") ";		
			
		}catch(Exception e) {
			Logger.log("getSearchWhere Error:" + e.getMessage());
		}
		
		return strWhere;
	}
	
   
	/**
	 * Returns the OccurrenceWeek-th day matching the DayOfWeek mask in startDate's month, or in
	 * monthOfYear (1-based) when that is above 0. If startDate is already past it,
	 * the same is worked out interval months later, so the result is never before startDate.
	 */
	public static Calendar getWeekdayOccurrence(Calendar startDate, int DayOfWeek, int OccurrenceWeek, int interval, int monthOfYear) {
		Calendar calTmp = (Calendar)startDate.clone();
		// The 1st is set before the month so a late start day cannot roll into the next month. The
		// first mask match is then found within the first seven days.
		calTmp.set(Calendar.DATE, 1);
		if (monthOfYear > 0) {
			calTmp.set(Calendar.MONTH, monthOfYear-1);
		}
		int x;
		
		for(int i=0;i<7;i++) {
			x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
			if ((DayOfWeek & x) == x) {
				break;
			}

			calTmp.add(Calendar.DATE, 1);
			
		}
		// Whole weeks are added for later instances: a first matching Friday on the 2nd with
		// OccurrenceWeek 4 gives the 23rd.
		calTmp.add(Calendar.DATE, (OccurrenceWeek - 1) * 7);
		
		if (startDate.getTimeInMillis() > calTmp.getTimeInMillis()) {
			calTmp = (Calendar)startDate.clone();
			calTmp.add(Calendar.MONTH,interval);
			calTmp.set(Calendar.DATE, 1);
			if (monthOfYear > 0) {
				calTmp.set(Calendar.MONTH, monthOfYear-1);
			}
			
			for(int i=0;i<7;i++) {
				x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
				if ((DayOfWeek & x) == x) {
					break;
				}
	
				calTmp.add(Calendar.DATE, 1);
				
			}
			calTmp.add(Calendar.DATE, (OccurrenceWeek - 1) * 7);
			
		}
		
		return calTmp;
	}

	/**
	 * Stores a non-null digest for the event id, replacing any older one. With logging on, a null
	 * array throws at the length log and is caught, so a null is never stored either way.
	 */
	public static void addVersion(long event_id, byte[] version_bytes) {
		
		try {
			if (Logger.isEnabled()) {
				Logger.log("VersionBufferAdd event_id:" + event_id);
				Logger.log("VersionBufferAdd version_bytes.length:" + version_bytes.length);
			}
			if (version_bytes != null) {
				eventVersionHashes.put(event_id, version_bytes);
			}
			
		}catch(Exception e) {
			Logger.log("VersionBufferAdd Error:" + e.getMessage());
		}
	}

	/**
	 * Walks week by week from the candidate advanceToStart returns. Each pass scans from firstDay
	 * to Saturday, adding mask days inside the recurrence and counting them, then skips interval -
	 * 1 further weeks. Example: interval 2 starting on a Sunday scans that week, lands on the next
	 * Sunday, and skips 7 days to the Sunday after.
	 */
	private static void addWeeklyOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		Calendar calTmp;
		Calendar maxEnd;
		int i = 0;
		int x;

		try {
			EventData eeTmp = advanceToStart(ee,startDate);
			String nextStartTime = eeTmp.patternStartDate;
			i = eeTmp.occurrences;
			
			calTmp = AppUtils.parseDateKey(nextStartTime.substring(0,8) + ee.startTime.substring(8, 12));  
			maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
			
			boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
			// the first week starts at the weekday of the first date, later weeks start on Sunday
			int firstDay = calTmp.get(Calendar.DAY_OF_WEEK) - 1;
			
			while ((calTmp.getTimeInMillis() < endDate.getTimeInMillis()) && 
					(!pEndless && i < ee.occurrences && calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis() || pEndless)) {
				
				// i rises for every matching day within the recurrence, even one outside the
				// window or excluded, so count-limited series stop after the right number.
				for (int day = firstDay; day <= 6; day++) {
					x = (int) Math.pow(2, calTmp.get(Calendar.DAY_OF_WEEK) - 1);
					if ((ee.dayOfWeekMask & x) == x && isWithinRecurrence(ee, calTmp, i)) {
						if (isInRange(calTmp,startDate,endDate) && !isExcluded(resultDates,calTmp)) {
							addOccurrence(calBuffer,ei,ee,calTmp);
						}
						i++;
					}
					calTmp.add(Calendar.DATE, 1);
				}
				// Later passes start at Sunday because the previous pass ended after Saturday.
				// Interval 0 skips nothing and behaves like interval 1.
				firstDay = 0;
				
				if (ee.interval > 0) {
					calTmp.add(Calendar.DATE, (ee.interval - 1) * 7);
				}
			}
		}catch(Exception e) {
			Logger.log("AddRecurringDaily Error:" +e.getMessage());
		}
	}

	public static Uri getEventsUri() {
		Uri result = null;
		String providerRelease = "com.android.calendar";
		
		try {
			providerRelease = AppUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO ? "com.android.calendar" : "calendar";
		}catch(Exception e) {
			Logger.log("Get Provider Release Error:" + e.getMessage());
			providerRelease = "com.android.calendar";
		}
		result = Uri.parse("content://" + providerRelease + "/events");
		return result;
	}

	/**
	 * Steps interval months from the advanceToStart candidate, keeping dayOfMonth, or the month's
	 * last day when the month is shorter. Dates before startDate, and excluded dates, are counted
	 * but not added. Interval 0 returns without adding anything.
	 */
	private static void addMonthlyOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		Calendar calTmp;
		Calendar maxEnd;
		int i = 0;

		try {
			EventData eeTmp = advanceToStart(ee,startDate);
			String nextStartTime = eeTmp.patternStartDate;
			i = eeTmp.occurrences;
			
			calTmp = AppUtils.parseDateKey(nextStartTime.substring(0,8) + ee.startTime.substring(8, 12));  
			maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
			
			if (ee.interval == 0) {
				Logger.log("Return as Interval == 0");
				return;
			}
			
			boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
			
			while ((calTmp.getTimeInMillis() < endDate.getTimeInMillis()) && 
					(!pEndless && i < ee.occurrences && calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis() || pEndless)) {
				
				if (calTmp.getTimeInMillis() >= startDate.getTimeInMillis() && !isExcluded(resultDates,calTmp)) {
					addOccurrence(calBuffer,ei,ee,calTmp);
				}
				
				i++;
				// Adding months first clamps to the month's end, and dayOfMonth is then restored
				// whenever it fits. Example: dayOfMonth 31 from 31 March gives 30 April, then 31
				// May.
				calTmp.add(Calendar.MONTH, ee.interval);
				// keep the day of month, limited to the length of the month
				int lastDay = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (ee.dayOfMonth <= lastDay) {
					lastDay = ee.dayOfMonth;
				}
				calTmp.set(Calendar.DATE, lastDay);
			}
		}catch(Exception e) {
			Logger.log("AddRecurringDaily Error:" +e.getMessage());
		}
	}

	/**
	 * Steps interval months from the candidate, then forces monthOfYear and dayOfMonth. With
	 * interval 12, monthOfYear 4 and dayOfMonth 22, each step gives 22 April of the next year.
	 */
	private static void addYearlyOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		Calendar calTmp;
		Calendar maxEnd;
		int i = 0;

		try {
			EventData eeTmp = advanceToStart(ee,startDate);
			String nextStartTime = eeTmp.patternStartDate;
			i = eeTmp.occurrences;
			
			calTmp = AppUtils.parseDateKey(nextStartTime.substring(0,8) + ee.startTime.substring(8, 12));  
			maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
			
			if (ee.interval == 0) {
				Logger.log("Return as Interval == 0");
				return;
			}
			
			boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
			
			while ((calTmp.getTimeInMillis() < endDate.getTimeInMillis()) && 
					(!pEndless && i < ee.occurrences && calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis() || pEndless)) {
				
				if (calTmp.getTimeInMillis() >= startDate.getTimeInMillis() && !isExcluded(resultDates,calTmp)) {
					addOccurrence(calBuffer,ei,ee,calTmp);
				}
				
				i++;
				calTmp.add(Calendar.MONTH, ee.interval);
				calTmp.set(Calendar.MONTH, ee.monthOfYear - 1);
				// The lenient Calendar rolls an impossible day forward, so dayOfMonth 29 with
				// monthOfYear 2 becomes 1 March in a non-leap year.
				calTmp.set(Calendar.DATE, ee.dayOfMonth);
			}
		}catch(Exception e) {
			Logger.log("AddRecurringDaily Error:" +e.getMessage());
		}
	}

	/**
	 * Expands month-by-weekday patterns (types 3 and 6) one month per step. In each month it picks
	 * the n-th or last day that fits dayOfWeekMask; instance 1 to 4 means n-th and 5 means
	 * last. The count i rises for every occurrence inside the recurrence, even when that date is
	 * outside the window or excluded, so count-limited series end on the right occurrence.
	 */
	private static void addMonthlyWeekdayOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		Calendar calTmp;
		Calendar maxEnd;
		int i = 0;
		int x;

		try {
			EventData eeTmp = advanceToStart(ee,startDate);
			String nextStartTime = eeTmp.patternStartDate;
			i = eeTmp.occurrences;
			
			calTmp = AppUtils.parseDateKey(nextStartTime.substring(0,8) + ee.startTime.substring(8, 12));  
			maxEnd = AppUtils.parseDateKey(ee.patternEndDate.substring(0,8) + ee.startTime.substring(8, 12));
			
			boolean pEndless = AppUtils.parseBoolean(ee.noEndDate);
			
			while ((calTmp.getTimeInMillis() < endDate.getTimeInMillis()) && 
					(!pEndless && i < ee.occurrences && calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis() || pEndless)) {
				
				// monthStart and monthEnd bound the month of calTmp, and each branch below picks
				// at most one date in it.
				int lastDay = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH);
				Calendar monthEnd = (Calendar) calTmp.clone();
				monthEnd.set(Calendar.DATE, lastDay);
				Calendar monthStart = (Calendar) calTmp.clone();
				monthStart.set(Calendar.DATE, 1);
				
				int mask = ee.dayOfWeekMask;
				// Mask 127 has all seven weekday bits set, so it means any day. instance n
				// picks day n of the month (n - 1 days after the 1st), and 5 picks the last day.
				if (mask == 127) {
					// n-th (or last) day of the month
					Calendar evDate;
					if (ee.instance == 5) {
						evDate = (Calendar) monthEnd.clone();
					}else {
						evDate = (Calendar) monthStart.clone();
						evDate.add(Calendar.DATE, ee.instance - 1);
					}
					if (isWithinRecurrence(ee, evDate, i) && evDate.getTimeInMillis() <= monthEnd.getTimeInMillis()) {
						if (isInRange(evDate,startDate,endDate) && !isExcluded(resultDates,evDate)) {
							addOccurrence(calBuffer,ei,ee,evDate);
						}
						i++;
					}
				}else if (mask != 2 && mask != 4 && mask != 8 && mask != 16 && mask != 32 && mask != 64 && mask != 1) {
					// several weekdays: n-th (or last) day of the month matching any of them
					boolean counted = false;
					// With more than one weekday bit, this takes the n-th day from the 1st whose
					// weekday is in the mask. With instance 5 it takes the first match
					// walking back from the month end. Example: Saturday + Sunday is 64 + 1 = 65,
					// and instance 2 picks the second weekend day of the month.
					int days = monthEnd.get(Calendar.DATE);
					if (ee.instance < 5) {
						Calendar evDate = (Calendar) monthStart.clone();
						int matchCount = 0;
						for (int d = 0; d <= days - 1; d++) {
							x = (int) Math.pow(2, evDate.get(Calendar.DAY_OF_WEEK) - 1);
							if ((mask & x) == x) {
								matchCount++;
								if (matchCount == ee.instance) {
									if (isWithinRecurrence(ee, evDate, i) && evDate.getTimeInMillis() <= monthEnd.getTimeInMillis()) {
										if (isInRange(evDate,startDate,endDate) && !isExcluded(resultDates,evDate)) {
											addOccurrence(calBuffer,ei,ee,evDate);
										}
										counted = true;
									}
									break;
								}
							}
							evDate.add(Calendar.DATE, 1);
						}
					}else {
						Calendar evDate = (Calendar) monthEnd.clone();
						for (int d = 0; d <= days - 1; d++) {
							x = (int) Math.pow(2, evDate.get(Calendar.DAY_OF_WEEK) - 1);
							if ((mask & x) == x) {
								if (isWithinRecurrence(ee, evDate, i) && evDate.getTimeInMillis() <= monthEnd.getTimeInMillis()) {
									if (isInRange(evDate,startDate,endDate) && !isExcluded(resultDates,evDate)) {
										addOccurrence(calBuffer,ei,ee,evDate);
									}
									counted = true;
								}
								break;
							}
							evDate.add(Calendar.DATE, -1);
						}
					}
					if (counted) {
						i++;
					}
				}else if (ee.instance < 5) {
					// single weekday: n-th one in the month
					Calendar evDate = (Calendar) calTmp.clone();
					evDate.set(Calendar.DATE, 1);
					for (int d = 0; d <= 6; d++) {
						x = (int) Math.pow(2, evDate.get(Calendar.DAY_OF_WEEK) - 1);
						if ((mask & x) == x) {
							break;
						}
						evDate.add(Calendar.DATE, 1);
					}
					// This is the first matching weekday plus whole weeks. Example: the first
					// Tuesday falls on the 5th, so instance 3 gives 5 + 14 = 19. The
					// seven-day scan that follows meets only that same day, because one weekday
					// matches once in any seven days.
					evDate.add(Calendar.DATE, (ee.instance - 1) * 7);
					for (int d = 0; d <= 6; d++) {
						x = (int) Math.pow(2, evDate.get(Calendar.DAY_OF_WEEK) - 1);
						if ((mask & x) == x && isWithinRecurrence(ee, evDate, i) && evDate.getTimeInMillis() <= monthEnd.getTimeInMillis()) {
							if (isInRange(evDate,startDate,endDate) && !isExcluded(resultDates,evDate)) {
								addOccurrence(calBuffer,ei,ee,evDate);
							}
							i++;
						}
						evDate.add(Calendar.DATE, 1);
					}
				}else {
					// single weekday: last one in the month
					Calendar evDate = (Calendar) monthEnd.clone();
					for (int d = 0; d <= 6; d++) {
						x = (int) Math.pow(2, evDate.get(Calendar.DAY_OF_WEEK) - 1);
						if ((mask & x) == x && isWithinRecurrence(ee, evDate, i) && evDate.getTimeInMillis() <= monthEnd.getTimeInMillis()) {
							if (isInRange(evDate,startDate,endDate) && !isExcluded(resultDates,evDate)) {
								addOccurrence(calBuffer,ei,ee,evDate);
							}
							i++;
						}
						evDate.add(Calendar.DATE, -1);
					}
				}
				
				// calTmp goes back to the 1st before interval months are added, so the step never
				// clamps at a month end and every pass starts on a 1st.
				calTmp.add(Calendar.DATE, (calTmp.get(Calendar.DATE) - 1) * -1);
				calTmp.add(Calendar.MONTH, ee.interval);
			}
		}catch(Exception e) {
			Logger.log("AddRecurringDaily Error:" +e.getMessage());
		}
	}

	/**
	 * Converts the window into the event's start and end zones with convertTimeZone2. It then
	 * hands the window to the expander for recurrenceType: 0 daily, 1 weekly mask, 2 monthly by
	 * day, 3 and 6 by weekday in a month, 5 yearly. Other types add nothing.
	 */
	private static void addRecurringOccurrences(EventData ee,EventItem ei,ArrayList<EventItem> calBuffer,Calendar startDate, Calendar endDate, String resultDates) {
		try {
			String strStart = AppUtils.formatDateTimeNoSeconds(startDate);
			String strEnd = AppUtils.formatDateTimeNoSeconds(endDate);
			String tzStart = AppUtils.convertTimeZone2(strStart, ee.timeZoneStart);
			String tzEnd = AppUtils.convertTimeZone2(strEnd, ee.timeZoneEnd);
			Calendar calStart = AppUtils.parseDateKey(tzStart);
			Calendar calEnd = AppUtils.parseDateKey(tzEnd);
			// widen the range by a day on each side
			calStart.add(Calendar.DATE, -1);
			calEnd.add(Calendar.DATE, 1);
			switch (ee.recurrenceType) {
				case 0:
					addDailyOccurrences(ee, ei, calBuffer, calStart, calEnd, resultDates);
					break;
				case 1:
					addWeeklyOccurrences(ee, ei, calBuffer, calStart, calEnd, resultDates);
					return;
				case 2:
					addMonthlyOccurrences(ee, ei, calBuffer, calStart, calEnd, resultDates);
					return;
				case 3:
				case 6:
					addMonthlyWeekdayOccurrences(ee, ei, calBuffer, calStart, calEnd, resultDates);
					return;
				case 5:
					addYearlyOccurrences(ee, ei, calBuffer, calStart, calEnd, resultDates);
					return;
				default:
					return;
			}
		}catch(Exception e) {
			Logger.log("AddRecurringEventsToBuffer Error:" + e.getMessage());
		}
	}
   
   /**
    * Turns each buffer item into one EventWrapper per day it covers, keyed yyyyMMdd. Starts before
    * the window are clipped to the window's first day, and the end limit is the day after endDate.
    * Events (type 0) stop before their end instant, so one from 202401101400 to 202401120000 gets
    * keys 20240110 and 20240111; other types include their end day. Zero-length items get 1 ms
    * added so they still cover their own day.
    */
   public static void expandToDisplayItems(ArrayList<EventItem> calTempBuffer,ArrayList<EventWrapper> result,Calendar startDate, Calendar endDate, boolean firstDayOfWeek,boolean _displayOverDueItem) {
		Calendar maxEnd;
		Calendar calTmp;
		EventItem ei;
		Calendar tmpStart, tmpEnd;
		
		
	    // from here on only whole days are compared
	    maxEnd = AppUtils.parseDateKey(AppUtils.formatDateKey(endDate) + "0000");
	    maxEnd.add(Calendar.DAY_OF_YEAR,1);
	    Calendar startDatePlusTime = AppUtils.parseDateKey(AppUtils.formatDateKey(startDate) + "0000");
	    
	    int tmpBufferSize = calTempBuffer.size();
	    Calendar updateCal = Calendar.getInstance();
	    AppUtils.clearTimeOfDay(updateCal);
	    String todayStr = AppUtils.formatDateKey(Calendar.getInstance());
	    for (int tmpIndex = 0; tmpIndex < tmpBufferSize; tmpIndex++) {
	    	ei = calTempBuffer.get(tmpIndex);
		    												
	       	tmpStart = AppUtils.parseDateKey(ei.getStartDateTime());
	        tmpEnd = AppUtils.parseDateKey(ei.getEndDateTime());
	        if(tmpStart.getTimeInMillis() == tmpEnd.getTimeInMillis()) { //if both are the same add 1 mili second
	        	tmpEnd.add(Calendar.MILLISECOND, 1);
	        }
	        
	        
			calTmp = tmpStart.before(startDatePlusTime) ? (Calendar)startDatePlusTime.clone() : tmpStart;
	        AppUtils.clearTimeOfDay(calTmp);
	        
	        // When firstDayOfWeek is true and overdue display is on, an incomplete task starting
	        // today or earlier gets a single wrapper under today's key instead of its own dates.
	        if (firstDayOfWeek && !ei.isComplete() && _displayOverDueItem && (tmpStart.getTimeInMillis() <= updateCal.getTimeInMillis()) && ei.getItemType() == 1) {
	        	result.add(new EventWrapper(todayStr, ei));
	        }else {
				while (
						((ei.getItemType() == 0) && (calTmp.getTimeInMillis() < maxEnd.getTimeInMillis()) && 
								(calTmp.getTimeInMillis() < tmpEnd.getTimeInMillis()))
								||  
								((ei.getItemType() != 0) && (calTmp.getTimeInMillis() <= maxEnd.getTimeInMillis()) && 
										(calTmp.getTimeInMillis() <= tmpEnd.getTimeInMillis()))) {
					
			        	String key = AppUtils.formatDateKey(calTmp);
			        	result.add(new EventWrapper(key, ei));
			        	calTmp.add(Calendar.DATE, 1);
				}
	        }
	    }	
	}

}
