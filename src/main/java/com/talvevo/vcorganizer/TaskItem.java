/*
 * Holds one task record and moves it between three forms. The first is a string of vc_-prefixed
 * tags, written by toXml and recurrenceToXml and read back by loadXml and loadRecurrence through
 * AppUtils.extractVcTagValue. The second is readable multi-line display text from toDisplayText,
 * which calls getRecurrenceDesc and its label helpers. The third is a log dump. isSameContent and
 * isSameRecurring compare two records field by field to decide whether their content differs. The
 * three date fields are private so their setters can cut values to an 8-character prefix, although
 * loadXml writes them directly. Many methods catch their own exceptions and fall back to an empty
 * string, zero or false instead of throwing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskItem {
	/**
	 * Written as the _id tag by toXml but not read back by loadXml.
	 */
	public long rowId;
	public long primaryFolder;
	public String entryId;
	public String storeId;
	public String subject;
	public String status;
	/**
	 * Private so the setters can cut each date to its first 8 characters. loadXml assigns these
	 * fields directly and afterwards cuts only startDate and dueDate.
	 */
	private String startDate;
	private String dueDate;
	private String dateCompleted;
	public String categories;
	public String body;
	public String lastModified;
	public String importance;
	public String reminderTime;
	public String reminderSet;
	public String sensitivity;
	public String notes;
	/**
	 * Reset to 0 by clearRecurrence. Apart from that it appears only in dumpToLog in this class.
	 */
	public int source;

	//recurrence info
	public String isRecurring;
	public String patternStartDate;
	public String patternEndDate;
	public String noEndDate;
	/**
	 * A bit set read by dayOfWeekLabel and weekdayNames, with 1 for Sunday, doubling per day up to
	 * 64 for Saturday. The int recurrence fields start at 0, which is also what loadRecurrence
	 * stores when a tag is missing or not numeric.
	 */
	public int dayOfWeekMask = 0;
	public int recurrenceType = 0;
	public int interval = 0;
	public int instance = 0;
	public int dayOfMonth = 0;
	public int monthOfYear = 0;
	public int occurrences = 0;
	public int endKind = 0;
	public int occurrencesOrg = 0;
	public String regenerate;
	/**
	 * -1 until assigned. clearRecurrence restores -1.
	 */
	public long listRowId = -1;

	public String itemIcon = null;
	public String slinkGuids = null;
	public String slinkLinks = null;

	/**
	 * toXml does not write these share fields and loadXml does not read them. clearShareInfo
	 * resets all five together.
	 */
	public String guid = null;
	public String shareOwner = null;
	public String shareWith = null;
	public int shareMode = 0;
	public boolean shareReadWrite = false;

	/**
	 * Within this class these lists appear only in dumpToLog.
	 */
	public String attachFiles = null;
	public String deleteFiles = null;

	/**
	 * Numbers are rendered in decimal and can never be null. Int and long fields therefore always
	 * produce a tag, even when they are 0.
	 */
	private String getXMLField(String fieldName, int value){
		return getXMLField(fieldName, Integer.toString(value));
	}

	private String getXMLField(String fieldName, long value){
		return getXMLField(fieldName, Long.toString(value));
	}

	/**
	 * Wraps the value as <vc_name>value</vc_name>, for example ("title", "Buy") gives
	 * "<vc_title>Buy</vc_title>". A null value returns the empty string, so that field's tag is
	 * left out of the output.
	 */
	private String getXMLField(String fieldName, String value){
		try{
			String str = "";
			if (value != null)
				str = "<vc_" + fieldName + ">" + value + "</vc_" + fieldName + ">";
			return str;
		}catch(Exception ex){
			Logger.log("getXMLField Error:" + ex.getMessage());
			return "";
		}
	}

	/**
	 * Concatenates tags in a fixed order, then appends the recurrence block whether or not
	 * IsRecurring is true. rowId is always written because it is a long. storeId, primaryFolder,
	 * notes, source, share and attachment fields are not included. If an exception occurs, the
	 * tags built so far are returned.
	 */
	public String toXml(){
		String str = "";
		try{
			str += getXMLField("_id", rowId);
			str += getXMLField("entryid", entryId);
			str += getXMLField("title", subject);
			str += getXMLField("status", status);
			str += getXMLField("start_task", startDate);
			str += getXMLField("duedate", dueDate);
			str += getXMLField("DateCompleted", dateCompleted);
			str += getXMLField("categories", categories);
			str += getXMLField("body", body);
			str += getXMLField("lmtime", lastModified);
			str += getXMLField("importance", importance);
			str += getXMLField("remindertime", reminderTime);
			str += getXMLField("reminderset", reminderSet);
			str += getXMLField("Sensitivity", sensitivity);
			str += getXMLField("item_icon", itemIcon);
			str += getXMLField("slink_guids", slinkGuids);
			str += getXMLField("slink_links", slinkLinks);
			str += getXMLField("IsRecurring", isRecurring);
			str += recurrenceToXml();
		}catch(Exception ex){
			Logger.log("getXML Error:" + ex.getMessage());
		}
		return str;
	}

	/**
	 * Returns nothing when AppUtils.isDateOutOfRange rejects patternStartDate. Otherwise the three
	 * string fields are written only when non-null, but the nine int fields are always written. A
	 * task with a valid pattern start but no recurrence therefore still emits tags holding zeros.
	 * An exception returns the partial string without logging.
	 */
	public String recurrenceToXml(){
		String str = "";
		try{
			if (AppUtils.isDateOutOfRange(patternStartDate))
				return "";
			str += getXMLField("Regenerate", regenerate);
			str += getXMLField("PatternStartDate", patternStartDate);
			str += getXMLField("PatternEndDate", patternEndDate);
			str += getXMLField("EndKind", endKind);
			str += getXMLField("NoEndDate", noEndDate);
			str += getXMLField("RecurrenceType", recurrenceType);
			str += getXMLField("Interval", interval);
			str += getXMLField("Instance", instance);
			str += getXMLField("DayOfMonth", dayOfMonth);
			str += getXMLField("MonthOfYear", monthOfYear);
			str += getXMLField("Occurrences", occurrences);
			str += getXMLField("DayOfWeekMask", dayOfWeekMask);
			str += getXMLField("OccurrencesOrg", occurrencesOrg);
		}catch(Exception ex){
		}
		return str;
	}

	/**
	 * Returns at once when logging is disabled, so the long string is not built. Otherwise it logs
	 * every field, including body and share data, one bracketed value per CRLF-terminated line.
	 */
	public void dumpToLog(){
		if (!Logger.isEnabled())
			return;
		String str = "";
		String linefeed = "\r\n";
		str += "####### TASK #######" + linefeed;
		str += "rowId[" + rowId + "]" + linefeed;
		str += "primary_folder[" + primaryFolder + "]" + linefeed;
		str += "entryID[" + entryId + "]" + linefeed;
		str += "storeID[" + storeId + "]" + linefeed;
		str += "source[" + source + "]" + linefeed;
		str += "title[" + subject + "]" + linefeed;
		str += "status[" + status + "]" + linefeed;
		str += "starttaskdate[" + startDate + "]" + linefeed;
		str += "duedate[" + dueDate + "]" + linefeed;
		str += "datecompleted[" + dateCompleted + "]" + linefeed;
		str += "category[" + categories + "]" + linefeed;
		str += "body[" + body + "]" + linefeed;
		str += "lmt[" + lastModified + "]" + linefeed;
		str += "importance[" + importance + "]" + linefeed;
		str += "remindertime[" + reminderTime + "]" + linefeed;
		str += "reminderset[" + reminderSet + "]" + linefeed;
		str += "sensitivity[" + sensitivity + "]" + linefeed;
		str += "IsRecurring[" + isRecurring + "]" + linefeed;
		str += "listRowID[" + listRowId + "]" + linefeed;
		str += "Regenerate[" + regenerate + "]" + linefeed;
		str += "PatternStartDate[" + patternStartDate + "]" + linefeed;
		str += "PatternEndDate[" + patternEndDate + "]" + linefeed;
		str += "NoEndDate[" + noEndDate + "]" + linefeed;
		str += "RecurrenceType[" + recurrenceType + "]" + linefeed;
		str += "Interval[" + interval + "]" + linefeed;
		str += "Instance[" + instance + "]" + linefeed;
		str += "DayOfMonth[" + dayOfMonth + "]" + linefeed;
		str += "MonthOfYear[" + monthOfYear + "]" + linefeed;
		str += "Occurrences[" + occurrences + "]" + linefeed;
		str += "DayOfWeekMask[" + dayOfWeekMask + "]" + linefeed;
		str += "EndKind[" + endKind + "]" + linefeed;
		str += "OccurrencesOrg[" + occurrencesOrg + "]" + linefeed;
		str += "guid[" + guid + "]" + linefeed;
		str += "share_with[" + shareWith + "]" + linefeed;
		str += "share_mode[" + shareMode + "]" + linefeed;
		str += "share_readwrite[" + shareReadWrite + "]" + linefeed;
		str += "icon[" + itemIcon + "]" + linefeed;
		str += "link_guids[" + slinkGuids + "]" + linefeed;
		str += "link_links[" + slinkLinks + "]" + linefeed;
		str += "attach_files[" + attachFiles + "]" + linefeed;
		str += "delete_files[" + deleteFiles + "]" + linefeed;
		str += "##########################" + linefeed;
		Logger.log(str);
	}

	/**
	 * True only for an exact, case-sensitive match with "olTaskComplete". Null, empty and every
	 * other status give false.
	 */
	public boolean isCompleted(){
		String status = this.status;
		if (AppUtils.isNullOrEmpty(status))
			return false;
		return ("olTaskComplete".compareTo(status) == 0)? true: false;
	}

	public String getStartDate(){
		return this.startDate;
	}

	/**
	 * Keeps the first 8 characters of the value, for example a 12-character value becomes its
	 * first 8 characters. Null or anything shorter than 8 becomes null, so a 5-character value is
	 * dropped. setDueDate and setDateCompleted apply the same rule.
	 */
	public void setStartDate(String startDate){
		try{
			this.startDate = (startDate == null || startDate.length() < 8)? null: startDate.substring(0, 8);
		}
		catch(Exception ex){
			this.startDate = null;
		}
	}

	public String getDueDate(){
		return this.dueDate;
	}

	public void setDueDate(String dueDate){
		try{
			this.dueDate = (dueDate == null || dueDate.length() < 8)? null: dueDate.substring(0, 8);
		}
		catch(Exception ex){
			this.dueDate = null;
		}
	}

	public String getDateCompleted(){
		return this.dateCompleted;
	}

	public void setDateCompleted(String dateCompleted){
		try{
			this.dateCompleted = (dateCompleted == null || dateCompleted.length() < 8)? null: dateCompleted.substring(0, 8);
		}
		catch(Exception ex){
			this.dateCompleted = null;
		}
	}

	/**
	 * Any exception from the index lookup returns IconManager.warningIcon, so the caller always
	 * gets an icon id.
	 */
	public int getIconId(){
		try{
			return IconManager.iconIdForIndex(this.itemIcon);
		}
		catch(Exception ex){
			return IconManager.warningIcon;
		}
	}

	/**
	 * Converts the stored value in place. Each call reapplies the conversion, so calling it twice
	 * shifts the time twice. It is meant to alternate with toUtcReminder.
	 */
	public void toLocalReminder() {
		this.reminderTime =  AppUtils.convertFromUtc(this.reminderTime);
	}

	public void toUtcReminder() {
		this.reminderTime =  AppUtils.convertToUtc(this.reminderTime);
	}

	public void clearShareInfo(){
		guid = null;
		shareOwner = null;
		shareWith = null;
		shareMode = 0;
		shareReadWrite = false;
	}

	/**
	 * Besides the pattern fields, this also resets listRowId to -1 and source to 0. Share
	 * information is left untouched.
	 */
	public void clearRecurrence(){
		isRecurring = null;
		patternStartDate = null;
		patternEndDate = null;
		noEndDate = null;
		dayOfWeekMask = 0;
		recurrenceType = 0;
		interval = 0;
		instance = 0;
		dayOfMonth = 0;
		monthOfYear = 0;
		occurrences = 0;
		occurrencesOrg = 0;
		endKind = 0;
		regenerate = null;
		listRowId = -1;
		source = 0;
	}

	/**
	 * The four string fields take whatever extractVcTagValue returns. Each integer is parsed in
	 * its own try, so a missing or non-numeric tag sets only that field to 0. For example,
	 * Interval "x" gives interval 0 while the other fields still load.
	 */
	public void loadRecurrence(String xml){
		patternStartDate = AppUtils.extractVcTagValue(xml, "PatternStartDate");
		patternEndDate = AppUtils.extractVcTagValue(xml, "PatternEndDate");
		regenerate = AppUtils.extractVcTagValue(xml, "Regenerate");
		noEndDate = AppUtils.extractVcTagValue(xml, "NoEndDate");
		try{
			recurrenceType = Integer.parseInt(AppUtils.extractVcTagValue(xml, "RecurrenceType"));
		}catch(Exception ex){
			recurrenceType = 0;
		}
		try{
			interval = Integer.parseInt(AppUtils.extractVcTagValue(xml, "Interval"));
		}catch(Exception ex){
			interval = 0;
		}
		try{
			instance = Integer.parseInt(AppUtils.extractVcTagValue(xml, "Instance"));
		}catch(Exception ex){
			instance = 0;
		}
		try{
			dayOfMonth = Integer.parseInt(AppUtils.extractVcTagValue(xml, "DayOfMonth"));
		}catch(Exception ex){
			dayOfMonth = 0;
		}
		try{
			monthOfYear = Integer.parseInt(AppUtils.extractVcTagValue(xml, "MonthOfYear"));
		}catch(Exception ex){
			monthOfYear = 0;
		}
		try{
			occurrences = Integer.parseInt(AppUtils.extractVcTagValue(xml, "Occurrences"));
		}catch(Exception ex){
			occurrences = 0;
		}
		try{
			dayOfWeekMask = Integer.parseInt(AppUtils.extractVcTagValue(xml, "DayOfWeekMask"));
		}catch(Exception ex){
			dayOfWeekMask = 0;
		}
		try{
			endKind = Integer.parseInt(AppUtils.extractVcTagValue(xml, "EndKind"));
		}catch(Exception ex){
			endKind = 0;
		}
		try{
			occurrencesOrg = Integer.parseInt(AppUtils.extractVcTagValue(xml, "OccurrencesOrg"));
		}catch(Exception ex){
			occurrencesOrg = 0;
		}
	}

	/**
	 * Reads back the tags toXml writes, except _id. Recurrence is parsed only when IsRecurring
	 * parses as true; otherwise earlier recurrence values stay. Date fields bypass the setters, so
	 * a short value is kept as read rather than nulled. Because of the outer try, an exception
	 * partway leaves earlier fields updated and later ones unchanged.
	 */
	public void loadXml(String str){
		try{
			Logger.log("LoadXML:" + str);
			this.entryId = AppUtils.extractVcTagValue(str, "entryid");
			isRecurring = AppUtils.extractVcTagValue(str, "IsRecurring");
			if (AppUtils.parseBoolean(isRecurring))
				loadRecurrence(str);
			itemIcon = AppUtils.extractVcTagValue(str, "item_icon");
			slinkGuids = AppUtils.extractVcTagValue(str, "slink_guids");
			slinkLinks = AppUtils.extractVcTagValue(str, "slink_links");
			this.subject = AppUtils.extractVcTagValue(str, "title");
			this.status = AppUtils.extractVcTagValue(str, "status");
			this.body = AppUtils.extractVcTagValue(str, "body");
			this.categories = AppUtils.extractVcTagValue(str, "categories");
			this.lastModified = AppUtils.extractVcTagValue(str, "lmtime");
			this.importance = AppUtils.extractVcTagValue(str, "importance");
			// Unlike start and due dates, dateCompleted is not cut to 8 characters below.
			this.dateCompleted = AppUtils.extractVcTagValue(str, "DateCompleted");
			this.startDate = AppUtils.extractVcTagValue(str, "start_task");
			this.dueDate = AppUtils.extractVcTagValue(str, "duedate");
			this.reminderTime = AppUtils.extractVcTagValue(str, "remindertime");
			this.reminderSet = AppUtils.extractVcTagValue(str, "reminderset");
			this.sensitivity = AppUtils.extractVcTagValue(str, "Sensitivity");
			Logger.log("EventEntity LoadXML title:" + AppUtils.nullToEmpty(this.subject));
			// Each cut has its own try. A null or shorter than 8 character value is left uncut
			// without affecting the other.
			try{
				this.startDate = this.startDate.substring(0, 8);
			}catch(Exception e3){
				Logger.log("Load start/end date error:" + e3.getMessage());
			}
			try{
				this.dueDate = this.dueDate.substring(0, 8);
			}catch(Exception e3){
				Logger.log("Load start/end date error:" + e3.getMessage());
			}
		}catch (Exception ex){
			Logger.log("LoadXML Error:" + ex.getMessage());
		}
	}

	/**
	 * Parses the stored string each time, so the result follows AppUtils.parseBoolean.
	 */
	public boolean isRecurring(){
		return AppUtils.parseBoolean(this.isRecurring);
	}

	/**
	 * A pattern whose original count is a single occurrence.
	 */
	public boolean isOneTime(){
		return occurrencesOrg == 1;
	}

	/**
	 * Compares subject and status exactly, with null treated as empty. Start and due dates go
	 * through AppUtils.isSameDate, then the raw IsRecurring strings, then the recurrence. Body,
	 * categories, importance and reminder are not compared. isSameRecurring runs even when both
	 * tasks are non-recurring, so leftover pattern values still matter. A null task throws and
	 * yields false.
	 */
	public boolean isSameContent(TaskItem task){
		try{
			if (!isEqualStr(subject, task.subject))
				return false;
			if (!isEqualStr(status, task.status))
				return false;
			if (!AppUtils.isSameDate(startDate, task.startDate))
				return false;
			if (!AppUtils.isSameDate(dueDate, task.dueDate))
				return false;
			if (!isEqualStr(isRecurring, task.isRecurring))
				return false;
			if (!isSameRecurring(task))
				return false;
		}
		catch(Exception ex){
			Logger.log("isSameContent4Sync Error:" + ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Common checks come first: recurring flag, type, end kind, pattern start, the end condition
	 * and Regenerate. When Regenerate is true, each type compares only interval. Otherwise weekly
	 * adds the mask, monthly dayOfMonth, nth-of-month mask and instance, and both yearly types
	 * dayOfMonth and monthOfYear. Type 4 and unlisted types match once the common checks pass.
	 * Example: two regenerating weekly tasks with interval 2 and masks 2 and 4 compare equal.
	 */
	public boolean isSameRecurring(TaskItem task){
		try{
			Logger.log("isSameRecurring");
			if (AppUtils.parseBoolean(isRecurring) != AppUtils.parseBoolean(task.isRecurring))
				return false;
			if (task.recurrenceType != recurrenceType)
				return false;
			if (task.endKind != endKind)
				return false;
			// The end condition compared depends on endKind, which already matches. 1 compares
			// occurrences only, 2 compares patternEndDate only, and 0 compares the parsed
			// NoEndDate flags.
			try{
				if (!AppUtils.isSameDate(patternStartDate, task.patternStartDate))
					return false;
			}catch(Exception ex1){
				return false;
			}
			// end by count
			if ((endKind == 1) &&
				occurrences != task.occurrences)
				return false;
			// end by date
			if ((endKind == 2) &&
				!AppUtils.isSameDate(patternEndDate, task.patternEndDate))
				return false;
			// no end
			if ((endKind == 0) &&
				(AppUtils.parseBoolean(noEndDate) != AppUtils.parseBoolean(task.noEndDate)))
				return false;
			// Different Regenerate
			boolean regene = AppUtils.parseBoolean(regenerate);
			// Parsed booleans are compared, so two different strings that parse the same way count
			// as equal.
			if (regene != AppUtils.parseBoolean(task.regenerate))
				return false;
			// Daily compares interval whether or not Regenerate is set, because both cases would
			// check the same field.
			switch(recurrenceType){
				case 0: // daily
				{
					if (interval != task.interval)
						return false;
					break;
				}
				case 1: // weekly
				{
					if (regene){
						if (interval != task.interval)
							return false;
					}else{
						// Different Interval
						if (interval != task.interval)
							return false;
						// Different DayOfWeekMask
						if (dayOfWeekMask != task.dayOfWeekMask)
							return false;
					}
					break;
				}
				case 2: // monthly
				{
					if (regene){
						if (interval != task.interval)
							return false;
					}else{
						// Different Interval
						if (interval != task.interval)
							return false;
						// Different DayOfMonth
						if (dayOfMonth != task.dayOfMonth)
							return false;
					}
					break;
				}
				case 3: // nth day of month
				{
					if (regene){
						if (interval != task.interval)
							return false;
					}else{
						// Different Interval
						if (interval != task.interval)
							return false;
						// Different DayOfWeekMask
						if (dayOfWeekMask != task.dayOfWeekMask)
							return false;
						// Different Instance
						if (instance != task.instance)
							return false;
					}
					break;
				}
				case 5: // yearly
				{
					if (regene){
						if (interval != task.interval)
							return false;
					}else{
						// Different Interval
						if (interval != task.interval)
							return false;
						// Different DayOfMonth
						if (dayOfMonth != task.dayOfMonth)
							return false;
						// Different MonthOfYear
						if (monthOfYear != task.monthOfYear)
							return false;
					}
					break;
				}
				case 6: // nth day of year
				{
					if (regene){
						if (interval != task.interval)
							return false;
					}else{
						// Different Interval
						if (interval != task.interval)
							return false;
						// Different DayOfMonth
						if (dayOfMonth != task.dayOfMonth)
							return false;
						// Different MonthOfYear
						if (monthOfYear != task.monthOfYear)
							return false;
					}
					break;
				}
			}
		}
		catch(Exception ex){
			Logger.log("isSameRecurring Error:" + ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Exact comparison with line breaks kept.
	 */
	private boolean isEqualStr(String a, String b){
		return isEqualStrIgnoringLineBreaks(a, b, false);
	}

	/**
	 * Null becomes "", so null equals "". With ignoreBreaks, every \n and \r is removed first, so
	 * "a\r\nb" equals "ab". compareTo is case-sensitive.
	 */
	private boolean isEqualStrIgnoringLineBreaks(String a, String b, boolean ignoreBreaks){
		try{
			if (a == null)
				a = "";
			if (b == null)
				b = "";
			if (ignoreBreaks){
				try{
					a = a.replace("\n", "");
					a = a.replace("\r", "");
					b = b.replace("\n", "");
					b = b.replace("\r", "");
				}catch(Exception ex2){
				}
			}
			return (a.compareTo(b) == 0);
		}
		catch(Exception ex){
			Logger.log("isEqualStr Error:" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Chooses a localized format string by recurrenceType and fills it. strEvery holds interval,
	 * strEveryWho holds dayOfMonth, and pattern dates use the dateformat_ymd resource format. A
	 * type outside 0, 1, 2, 3, 5 and 6 returns "". An exception returns whatever desc held,
	 * usually "".
	 */
	public String getRecurrenceDesc(Context context){
		String desc = "";
		try{
			String strEveryWho = "";
			String strWeekdays = "";
			String strStartDate = "";
			String strEndDate = "";
			String strPattern = "";
			String strEvery = "";
			String formatDate = context.getString(R.string.dateformat_ymd);
			SimpleDateFormat sdfDate = new SimpleDateFormat(formatDate);
			SimpleDateFormat sdfTime = new SimpleDateFormat(AppUtils.timeFormat);
			try{
				strEvery = Integer.toString(this.interval);
			}catch(Exception ex1a1){
			}
			try{
				strEveryWho = Integer.toString(this.dayOfMonth);
			}catch(Exception ex1a2){
			}
			try{
				// If patternStartDate cannot be parsed, the error is logged and strStartDate stays
				// "". The end date below behaves the same way.
				Calendar catStartDate = AppUtils.parseDate2(this.patternStartDate);
				java.util.Date mustStartDate = catStartDate.getTime();
				strStartDate = sdfDate.format(mustStartDate);
			}catch(Exception ex1a){
				Logger.log("Date Error:" + ex1a.getMessage());
			}
			try{
				Calendar catEndDate = AppUtils.parseDate2(this.patternEndDate);
				java.util.Date mustEndDate = catEndDate.getTime();
				strEndDate = sdfDate.format(mustEndDate);
			}catch(Exception ex1b){
				Logger.log("Date Error:" + ex1b.getMessage());
			}
			boolean regene = AppUtils.parseBoolean(this.regenerate);
			boolean noEnd = AppUtils.parseBoolean(this.noEndDate);
			Logger.log("PatternStartDate:" + this.patternStartDate);
			Logger.log("strEndDate:" + strEndDate);
			Logger.log("strStartDate:" + strStartDate);
			Logger.log("PatternEndDate:" + this.patternEndDate);
			switch(this.recurrenceType){
				case 0: // daily
				{
					Logger.log("olRecursDaily");
					if (regene){
						desc = String.format(context.getString(R.string.task_regenerate_day), strEvery, strStartDate);
						// Occurrences of 1 adds the one-more text even for an open end. Values
						// above 1 add the count only when an end is set, for example 3 gives the
						// x-more text with 3. A value of 0 adds nothing.
						if (this.occurrences == 1)
							desc += " " + context.getString(R.string.task_one_more_occurrence);
						else if (this.occurrences > 1 && !noEnd)
							desc += " " + String.format(context.getString(R.string.task_x_more_occurrence), occurrences);
					}else{
						// Without Regenerate, an open end picks the pattern without an end date.
						// Otherwise strEndDate is filled in, and it may be "" if it failed to
						// parse.
						if (AppUtils.parseBoolean(this.noEndDate)){
							strPattern = context.getString(R.string.task_recurring_every_x_day_no_enddate);
							desc = String.format(strPattern, strEvery, strStartDate);
						}else{
							strPattern = context.getString(R.string.task_recurring_every_x_day);
							desc = String.format(strPattern, strEvery, strStartDate, strEndDate);
						}
					}
					break;
				}
				case 1: // weekly
				{
					Logger.log("olRecursWeekly");
					strWeekdays = this.weekdayNames(context);
					if (regene){
						desc = String.format(context.getString(R.string.task_regenerate_week), strEvery, strStartDate);
						if (occurrences == 1)
							desc += " " + context.getString(R.string.task_one_more_occurrence);
						else if (occurrences > 1 && !noEnd)
							desc += " " + String.format(context.getString(R.string.task_x_more_occurrence), occurrences);
					}else{
						// An interval of 1 or less uses the pattern without a count. Interval 2
						// with mask 2 gives the every-x-week text with "2" and the Monday label.
						if (interval > 1){
							if (AppUtils.parseBoolean(this.noEndDate)){
								strPattern = context.getString(R.string.task_recurring_every_x_week_no_enddate);
								desc = String.format(strPattern, strEvery, strWeekdays, strStartDate);
							}else{
								strPattern = context.getString(R.string.task_recurring_every_x_week);
								desc = String.format(strPattern, strEvery, strWeekdays, strStartDate, strEndDate);
							}
						}else{
							if (AppUtils.parseBoolean(this.noEndDate)){
								strPattern = context.getString(R.string.task_recurring_every_x_no_enddate);
								desc = String.format(strPattern, strWeekdays, strStartDate);
							}else{
								strPattern = context.getString(R.string.task_recurring_every_x);
								desc = String.format(strPattern, strWeekdays, strStartDate, strEndDate);
							}
						}
					}
					break;
				}
				case 2: // monthly
				{
					Logger.log("olRecursMonthly");
					if (regene){
						desc = String.format(context.getString(R.string.task_regenerate_month), strEvery, strStartDate);
						if (this.occurrences == 1)
							desc += " " + context.getString(R.string.task_one_more_occurrence);
						else if (this.occurrences > 1 && !noEnd)
							desc += " " + String.format(context.getString(R.string.task_x_more_occurrence), occurrences);
					}else{
						// Placeholders are the day of month first, then the interval, then the
						// dates.
						if ((AppUtils.parseBoolean(this.noEndDate))){
							strPattern = context.getString(R.string.task_recurring_on_day_no_enddate_for);
							desc = String.format(strPattern, strEveryWho, strEvery, strStartDate);
						}else{
							strPattern = context.getString(R.string.task_recurring_on_day_for);
							desc = String.format(strPattern, strEveryWho, strEvery, strStartDate, strEndDate);
						}
					}
					break;
				}
				case 5: // yearly
				{
					Logger.log("olRecursYearly");
					if (regene){
						desc = String.format(context.getString(R.string.task_regenerate_year), strEvery, strStartDate);
						if (occurrences == 1)
							desc += " " + context.getString(R.string.task_one_more_occurrence);
						else if (occurrences > 1 && !noEnd)
							desc += " " + String.format(context.getString(R.string.task_x_more_occurrence), occurrences);
					}else{
						// The yearly interval counts months. Above 12 it is shown as whole years
						// by integer division: 24 gives "2" and 18 gives "1". Values of 12 or less
						// use the pattern without a count. The date is the month name plus
						// dayOfMonth.
						if (interval > 12){
							try{
								strEvery = Integer.toString(this.interval / 12);
							}catch(Exception ex1){
							}
							if (AppUtils.parseBoolean(this.noEndDate)){
								strPattern = context.getString(R.string.task_recurring_every_x_year_no_enddate);
								desc = String.format(strPattern, strEvery, monthName()+" "+dayOfMonth, strStartDate);
							}else{
								strPattern = context.getString(R.string.task_recurring_every_x_year);
								desc = String.format(strPattern, strEvery, monthName()+" "+dayOfMonth, strStartDate, strEndDate);
							}
						}else{
							if (AppUtils.parseBoolean(this.noEndDate)){
								strPattern = context.getString(R.string.task_recurring_every_x_no_enddate);
								desc = String.format(strPattern, monthName()+" "+dayOfMonth, strStartDate);
							}else{
								strPattern = context.getString(R.string.task_recurring_every_x);
								desc = String.format(strPattern, monthName()+" "+dayOfMonth, strStartDate, strEndDate);
							}
						}
					}
					break;
				}
				case 3: // nth day of month
				{
					Logger.log("olRecursMonthNth");
					// Ordinal plus day label, for example instance 2 with mask 4 gives the second
					// and tuesday labels. Regenerate is not consulted for this type, and interval
					// is passed as an int.
					String day = ordinalLabel(context) + " " + dayOfWeekLabel(context);
					if ((AppUtils.parseBoolean(this.noEndDate))){
						strPattern = context.getString(R.string.task_recurring_th_day_no_enddate);
						desc = String.format(strPattern, day, this.interval, strStartDate);
					}else{
						strPattern = context.getString(R.string.task_recurring_th_day);
						desc = String.format(strPattern, day, this.interval, strStartDate, strEndDate);
					}
					break;
				}
				case 6: // nth day of year
				{
					Logger.log("olRecursYearNth");
					// The month name takes the place the interval has in the monthly nth case.
					// Interval is not used here.
					String day = ordinalLabel(context) + " " + dayOfWeekLabel(context);
					if ((AppUtils.parseBoolean(this.noEndDate))){
						strPattern = context.getString(R.string.task_recurring_th_day_of_no_enddate);
						desc = String.format(strPattern, day, monthName(), strStartDate);
					}else{
						strPattern = context.getString(R.string.task_recurring_th_day_of);
						desc = String.format(strPattern, day, monthName(), strStartDate, strEndDate);
					}
					break;
				}
			}
		}catch(Exception ex){
			Logger.log("getRecurringDesc Error:" + ex.getMessage());
		}
		return desc;
	}

	/**
	 * monthOfYear 1–12 maps to Calendar months 0–11. The day is set to 1 first because, on day 31,
	 * setting a 30-day month would otherwise roll into the next month under the lenient Calendar.
	 * monthOfYear 0 wraps to December. The full name follows the default locale.
	 */
	private String monthName(){
		try{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, this.monthOfYear - 1);
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
			return sdf.format(cal.getTime());
		}catch(Exception ex){
			return "";
		}
	}

	/**
	 * Matches only single-day masks and two combinations: 62 = 2+4+8+16+32 for Monday to Friday,
	 * and 65 = 1+64 for the weekend. Any other mask, such as 6, returns "".
	 */
	private String dayOfWeekLabel(Context context){
		String day = "";
		switch(this.dayOfWeekMask){
			case 1: // Sunday
				day = context.getString(R.string.sunday);
				break;
			case 2: // Monday
				day = context.getString(R.string.monday);
				break;
			case 4: // Tuesday
				day = context.getString(R.string.tuesday);
				break;
			case 8: // Wednesday
				day = context.getString(R.string.wednesday);
				break;
			case 16: // Thursday
				day = context.getString(R.string.thursday);
				break;
			case 32: // Friday
				day = context.getString(R.string.friday);
				break;
			case 64: // Saturday
				day = context.getString(R.string.saturday);
				break;
			case 62: // Monday to Friday
				day = context.getString(R.string.weekday);
				break;
			case 65: // Saturday and Sunday
				day = context.getString(R.string.weekendday);
				break;
			default:
				break;
		}
		return day;
	}

	/**
	 * Instances 1–4 map to first through fourth, and 5 to last. Anything else returns "".
	 */
	private String ordinalLabel(Context context){
		String inst = "";
		switch(this.instance){
			case 1: inst = context.getString(R.string.day_first); break;
			case 2: inst = context.getString(R.string.day_second); break;
			case 3: inst = context.getString(R.string.day_third); break;
			case 4: inst = context.getString(R.string.day_fourth); break;
			case 5: inst = context.getString(R.string.day_last); break;
			default: break;
		}
		return inst;
	}

	/**
	 * Mask 62 short-cuts to the weekday label. Otherwise bits are walked from Saturday down to
	 * Sunday, each prepended, so days read Sunday first. Mask 42 (2+8+32) builds "friday", then
	 * "wednesday, and friday", then "monday, wednesday, and friday". Saturday plus Friday gives
	 * "friday and saturday" with no comma. Mask 0 returns "".
	 */
	private String weekdayNames(Context context){
		String day = "";
		try{
			// Monday to Friday
			if (this.dayOfWeekMask == 62)
				day = context.getString(R.string.weekday);
			else{
				// Set once an "and" has been inserted. Later days then join with a comma only, so
				// the text holds at most one "and".
				boolean andOtherDay = false;
				// Saturday
				if ((dayOfWeekMask & 64) == 64)
					day = context.getString(R.string.saturday);
				// Friday
				if ((dayOfWeekMask & 32) == 32){
					if (day.length() == 0)
						day = context.getString(R.string.friday);
					else{
						day = context.getString(R.string.friday) + " " + context.getString(R.string.and) + " " + day;
						andOtherDay = true;
					}
				}
				// Thursday
				if ((dayOfWeekMask & 16) == 16){
					if (day.length() == 0)
						day = context.getString(R.string.thursday);
					else{
						if (andOtherDay)
							day = context.getString(R.string.thursday) + ", " + day;
						else
							day = context.getString(R.string.thursday) + ", " + context.getString(R.string.and) + " " + day;
						andOtherDay = true;
					}
				}
				// Wednesday
				if ((dayOfWeekMask & 8) == 8){
					if (day.length() == 0)
						day = context.getString(R.string.wednesday);
					else{
						if (andOtherDay)
							day = context.getString(R.string.wednesday) + ", " + day;
						else
							day = context.getString(R.string.wednesday) + ", " + context.getString(R.string.and) + " " + day;
						andOtherDay = true;
					}
				}
				// Tuesday
				if ((dayOfWeekMask & 4) == 4){
					if (day.length() == 0)
						day = context.getString(R.string.tuesday);
					else{
						if (andOtherDay)
							day = context.getString(R.string.tuesday) + ", " + day;
						else
							day = context.getString(R.string.tuesday) + ", " + context.getString(R.string.and) + " " + day;
						andOtherDay = true;
					}
				}
				// Monday
				if ((dayOfWeekMask & 2) == 2){
					if (day.length() == 0)
						day = context.getString(R.string.monday);
					else{
						if (andOtherDay)
							day = context.getString(R.string.monday) + ", " + day;
						else
							day = context.getString(R.string.monday) + ", " + context.getString(R.string.and) + " " + day;
						andOtherDay = true;
					}
				}
				// Sunday
				if ((dayOfWeekMask & 1) == 1){
					if (day.length() == 0)
						day = context.getString(R.string.sunday);
					else if (andOtherDay)
						day = context.getString(R.string.sunday) + ", " + day;
					else
						day = context.getString(R.string.sunday) + ", " + context.getString(R.string.and) + " " + day;
				}
			}
		}catch(Exception ex){
		}
		return day;
	}

	/**
	 * Builds "label : value" lines ending in \n. Each optional section has its own try, so a bad
	 * field drops only that line and the text gathered so far is still returned.
	 */
	public String toDisplayText(Context context){
		String strNL = "\n";
		StringBuilder sb = new StringBuilder();
		try{
			sb.append(context.getString(R.string.title) + " : " + subject + strNL);
			// Null, empty, olTaskNotStarted and unrecognised statuses all show the not-started
			// label.
			int catIndex = R.string.task_status_not_started;
			if (!AppUtils.isNullOrEmpty(status) && status.compareTo("olTaskNotStarted") != 0){
				if (status.compareTo("olTaskInProgress") == 0)
					catIndex = R.string.task_status_in_progress;
				else if (status.compareTo("olTaskComplete") == 0)
					catIndex = R.string.task_status_completed;
				else if (status.compareTo("olTaskWaiting") == 0)
					catIndex = R.string.task_status_waiting;
				else if (status.compareTo("olTaskDeferred") == 0)
					catIndex = R.string.task_status_deferred;
			}
			if (catIndex > 0)
				sb.append(context.getString(R.string.title_status) + " : " + context.getString(catIndex) + strNL);

			//start date
			try{
				if (!AppUtils.isDateOutOfRange(startDate)){
					// The first 8 characters are parsed as yyyyMMdd and reformatted with
					// AppUtils.longDateFormat. The line is skipped when isDateOutOfRange rejects
					// the date or parsing fails. The due date below works the same way.
					String timeZoneStartDate = startDate.substring(0, 8);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					java.util.Date startDate = sdf.parse(timeZoneStartDate);
					SimpleDateFormat sdfDueDate = new SimpleDateFormat(AppUtils.longDateFormat);
					sb.append(context.getString(R.string.start_date) + " : " + sdfDueDate.format(startDate) + strNL);
				}
			}catch(Exception ex2){
			}

			//due date
			try{
				if (!AppUtils.isDateOutOfRange(dueDate)){
					String timeZoneDueDate = dueDate.substring(0, 8);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					java.util.Date dueDate = sdf.parse(timeZoneDueDate);
					SimpleDateFormat sdfDueDate = new SimpleDateFormat(AppUtils.longDateFormat);
					sb.append(context.getString(R.string.title_duedate) + " : " + sdfDueDate.format(dueDate) + strNL);
				}
			}catch(Exception ex){
			}

			//Date completed
			try{
				// Shown only when status is exactly olTaskComplete. A null status throws here and
				// the line is skipped.
				if (!AppUtils.isDateOutOfRange(dateCompleted) &&
					status.compareTo("olTaskComplete") == 0)
				{
					String timeZoneCompletedDate = dateCompleted.substring(0, 8);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					java.util.Date completedDate = sdf.parse(timeZoneCompletedDate);
					SimpleDateFormat sdfCompletedDate = new SimpleDateFormat(AppUtils.longDateFormat);
					sb.append(context.getString(R.string.completed_date) + " : " + sdfCompletedDate.format(completedDate) + strNL);
				}
			}catch(Exception ex1){
			}

			//Reminder set
			try{
				// reminderTime must parse as yyyyMMddHHmm, 12 digits. It is shown as a long date
				// followed by a time. A parse failure drops only this line.
				if (AppUtils.parseBoolean(reminderSet)){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					java.util.Date reminder = sdf.parse(reminderTime);
					SimpleDateFormat sdfDate = new SimpleDateFormat(AppUtils.longDateFormat);
					SimpleDateFormat sdfTime = new SimpleDateFormat(AppUtils.timeFormat);
					String remText = sdfDate.format(reminder) + " " + sdfTime.format(reminder);
					sb.append(context.getString(R.string.title_Reminder) + " : " + remText + strNL);
				}
			}catch(Exception ex2){
			}

			//Importance
			try{
				// Only high and low importance add a line. Any other value adds nothing, and a
				// null value throws and is skipped.
				if (importance.compareTo("olImportanceHigh") == 0 ||
					importance.compareTo("olImportanceLow") == 0)
				{
					String priority = "";
					if (importance.compareTo("olImportanceHigh") == 0)
						priority = context.getString(R.string.title_priority)+" : "+context.getString(R.string.high)+strNL;
					else
						priority = context.getString(R.string.title_priority)+" : "+context.getString(R.string.low)+strNL;
					sb.append(priority);
				}
			}catch(Exception ex3){
			}

			//Recurring info
			if (AppUtils.parseBoolean(isRecurring)){
				// The label is written even when getRecurrenceDesc returns "". The note body
				// follows on its own lines, unchanged.
				sb.append(context.getString(R.string.recurrence) + " : " + getRecurrenceDesc(context) + strNL);
			}

			//Note
			if (!AppUtils.isNullOrEmpty(body)){
				sb.append(context.getString(R.string.title_note) + " :" + strNL);
				sb.append(body + strNL);
			}
		}catch(Exception ex4){
		}
		return sb.toString();
	}
}
