/*
 * Keeps a static, in-memory cache of calendar entries, one list per month, filled through
 * CalendarEventHelper and shared by every caller. getCalendarItems is the entry point: it loads a
 * month's padded range on first read and reloads it when flagged by markAllInvalid, when last read
 * in an earlier month or when the calendar time zone changed. It evicts the least recently read
 * month past a size limit, then drops tasks or applies a FilterCriteria built by buildEventFilter.
 * Edits are patched in without reloading: addItemToCache, deleteItemFromCache and
 * modifyItemInCache change the month lists in place, and appended items mark a list for re-sorting
 * on its next read. The cache mode is read lazily from TaskDatabase, and setCacheMode and the
 * rebuild methods clear and prefetch months around the current one.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class CalendarCache {
	/**
	 * While true, shouldSkipCache reports true, so the incremental add, modify, delete and
	 * clearCategoryInfo calls leave the buffers untouched; getCalendarItems still reads and fills
	 * them.
	 */
	public static boolean suspended = false;
	private static int monthsBack = 12;
	private static int monthsAhead = 25;


	/**
	 * -1 means not yet read; loadCacheMode fills it from the "cal_cache_mode" setting, and
	 * setCacheMode and enableCache overwrite it together with the stored value.
	 */
	private static int cacheMode = -1;
	/**
	 * Union of all month buffer ranges, computed by setBufferRange and used by addItemToCache as
	 * the span to fetch changed items for; null after clearAll.
	 */
	private static Calendar buffStart, buffEnd;
	/**
	 * Set when a buffer is added or the cache is cleared, so the next setBufferRange recomputes
	 * the union; eviction does not set it.
	 */
	private static boolean rangeStale = true;
	/**
	 * Month buffers keyed by the first six characters of AppUtils.formatDateKey for a date, the
	 * same string stored in each SearchState.query.
	 */
	private static HashMap<String, SearchState> monthBuffers = new HashMap<String, SearchState>();

	/**
	 * getCalendarItems caches only dates between 12 months before and 25 months after now; both
	 * bounds are recomputed on every call, so the window moves with the clock.
	 */
	private static Calendar getRangeStart() {
		Calendar cStart = Calendar.getInstance();
		cStart.add(Calendar.MONTH, -1 * monthsBack);
		return cStart;
	}

	private static Calendar getRangeEnd() {
		Calendar cEnd = Calendar.getInstance();
		cEnd.add(Calendar.MONTH, monthsAhead);
		return cEnd;
	}

	public static int getCacheMode() {
		return cacheMode;
	}

	/**
	 * Collects items from several month buffers for pstartDate through pendDate, inclusive by
	 * group key; with pshowAll every item of each visited month is kept instead. A new list is
	 * built unless the range lies in one month.
	 */
	public static ArrayList<EventWrapper> getCalendarItemsRange(Context context, Calendar pstartDate, Calendar pendDate,
			boolean pshowTask, FilterCriteria filterCal, boolean pshowAll) {

		try {
			Logger.log("GetCalendarItemsRange");

			String strkeyDate = AppUtils.formatDateKey(pstartDate);
			String strKeyDateEnd = AppUtils.formatDateKey(pendDate);
			Calendar calCountDate = (Calendar) pstartDate.clone();

			// When the range contains only one single month, get data directly
			// from the buffer cache.
			if (strkeyDate.substring(0, 6).compareTo(strKeyDateEnd.substring(0, 6)) == 0) {
				// The month's whole result, including the padding days around the month, is
				// returned as is, not trimmed to pstartDate and pendDate.
				return getCalendarItems(context, pstartDate, pshowTask, -1, filterCal);
			}

			Logger.log("Combine events in cache from multiple Months");

			ArrayList<EventWrapper> calItems = new ArrayList<EventWrapper>();

			// Month keys are compared with the six-character prefix of group keys below, so
			// getYearMonthKey must produce that same form.
			String strCountMonth = AppUtils.getYearMonthKey(calCountDate);
			String strMonthEnd = AppUtils.getYearMonthKey(pendDate);

			int icount = 0;

			// At most 12 months are visited: a range from January of one year to March of the next
			// stops after December, dropping the last three months.
			while (strCountMonth.compareTo(strMonthEnd) <= 0 && icount < 12) {
				Logger.log("strCountMonth:" + strCountMonth);

				ArrayList<EventWrapper> calBufferMonth = getCalendarItems(context, calCountDate, pshowTask, -1, filterCal);

				int bsize = calBufferMonth.size();

				// Each month's own items are picked out by key prefix, because a buffer also holds
				// items from the padding days of neighbouring months.
				for (int ii = 0; ii < bsize; ii++) {
					String strkey = calBufferMonth.get(ii).getGroupKey();
					// With pshowAll every item of the current month is added,
					// whatever its date within the range
					if (((strkey.compareTo(strkeyDate) >= 0) && (strkey.compareTo(strKeyDateEnd) <= 0) || (pshowAll))
							&& (strkey.substring(0, 6).compareTo(strCountMonth) == 0)) {
						calItems.add(calBufferMonth.get(ii));
						Logger.log("Item Added:" + calBufferMonth.get(ii).getBody() + " / "
								+ calBufferMonth.get(ii).getGroupKey());
					}
					// This early exit assumes the month list is in ascending key order; padding
					// items from before the month fail the prefix test and are skipped without
					// stopping.
					if ((strkey.substring(0, 6).compareTo(strCountMonth)) > 0) {
						break; // If the date key is larger than the
								// current month,break
					}
				}
				// Only the month of calCountDate is read, so day clamping when adding a month (a
				// 31st moving into a 30-day month) does no harm.
				calCountDate.add(Calendar.MONTH, 1);
				strCountMonth = AppUtils.getYearMonthKey(calCountDate);
				icount = icount + 1;
			}

			return calItems;
		} catch (Exception ex) {
			Logger.log("GetCalendarItemsRange Error:" + ex.getMessage());
			// On any error the caller still gets the start date's month, as in the single-month
			// case.
			return getCalendarItems(context, pstartDate, pshowTask, -1, filterCal);
		}

	}

	// Get items from the cache when the date is within the cached range,
	// otherwise load them directly
	public static ArrayList<EventWrapper> getCalendarItems(Context context, Calendar calDate, boolean bshowTask,
			long rowID, FilterCriteria filterCal) {
		// A null filterCal counts as no filter; filterItems is only reached when hasFilter is
		// true, so it never gets null from here.
		boolean hasFilter = false;

		if (filterCal != null) {
			hasFilter = filterCal.filterEnabled;
		}

		Logger.log("GetCalendarItems hasFilter:" + hasFilter);

		Calendar calRangeStart = getRangeStart();
		Calendar calRangeEnd = getRangeEnd();
		// These locals hide the static buffStart and buffEnd; they hold this month's padded range
		// and leave the union range untouched.
		Calendar buffStart = getBufferStart(calDate);
		Calendar buffEnd = getBufferEnd(calDate);

		// Dates outside the cached window are fetched for the month's padded range on each call
		// and never stored; bshowTask is passed through here, while cached loads always include
		// tasks.
		if (calDate.getTimeInMillis() < calRangeStart.getTimeInMillis()
				|| calDate.getTimeInMillis() > calRangeEnd.getTimeInMillis()) {
			// Get item when it's pointing to date that is out of the cached
			// range
			ArrayList<EventWrapper> calItems = new ArrayList<EventWrapper>();
			CalendarEventHelper.getCalendarItems(context, calItems, buffStart, buffEnd, bshowTask, rowID, -1, -1);
			if (hasFilter) {
				return filterItems(calItems, filterCal, bshowTask);
			} else {
				return calItems;
			}
		}

		SearchState calBufferMonth;
		String strMonth = AppUtils.formatDateKey(calDate).substring(0, 6);
		Logger.log("CAL_CACHE GetCalendarItems:" + strMonth);
		// Null here means the month is not cached, or was evicted or cleared.
		calBufferMonth = monthBuffers.get(strMonth);

		// Time zone for the reload test below: the cached calendar setting, or the device default
		// when that is empty.
		String strTZ = AppSettings.getCachedCalendarTimeZone();
		if (AppUtils.isNullOrEmpty(strTZ)) {
			strTZ = TimeZone.getDefault().getID();
		}

		if (calBufferMonth == null) {
			// The buffer doesn't exist, need to add a new buffer and get
			// relevent items
			Logger.log("strKey doesn't exist");
			// Reach the maximum buffer check, need to remove the longest
			// not accessed one
			if (monthBuffers.size() >= getCacheLimit()) {
				// Once the map holds the limit (9 in 6-month mode, 25 otherwise), one old month is
				// evicted before this one is added.
				evictLeastAccessed();
			}

			calBufferMonth = new SearchState();
			calBufferMonth.query = strMonth;
			calBufferMonth.rangeStart = buffStart;
			calBufferMonth.rangeEnd = buffEnd;

			// Cached loads always include tasks, so one buffer serves both task and non-task
			// reads; tasks are dropped per call further down.
			CalendarEventHelper.getCalendarItems(context, calBufferMonth.results, buffStart, buffEnd, true, rowID, -1,
					-1);

			Logger.log(" calBufferMonth.calBuffer:" + calBufferMonth.results.size());

			strTZ = AppSettings.getCachedCalendarTimeZone();

			if (AppUtils.isNullOrEmpty(strTZ)) {
				strTZ = TimeZone.getDefault().getID();
			}

			// lastQuery holds the time zone the buffer was built under, compared on later reads to
			// decide on a reload.
			calBufferMonth.lastQuery = strTZ;
			monthBuffers.put(strMonth, calBufferMonth);
			// A new buffer widens the union range, so setBufferRange must recompute it before the
			// next addItemToCache.
			rangeStale = true;
		} else {
			// Reload the buffer when it was marked invalid, was last accessed
			// in another month or the time zone has changed.
			String strMonthNow = AppUtils.formatDateKey(Calendar.getInstance()).substring(0, 6);
			// timestamp is refreshed on every read below, so the month test reloads a buffer whose
			// last read fell in an earlier calendar month; loaded is the flag markAllInvalid sets.
			if (calBufferMonth.loaded
					|| ((AppUtils.formatDateKey(calBufferMonth.timestamp).substring(0, 6).compareTo(strMonthNow) != 0)
							|| !AppUtils.isEqualNullSafe(calBufferMonth.lastQuery, strTZ))) {
				Logger.log("Reload Cache as it's not generated today or timezone has been changed:"
						+ calBufferMonth.query);
				calBufferMonth.results.clear();
				calBufferMonth.loaded = false;
				CalendarEventHelper.getCalendarItems(context, calBufferMonth.results, calBufferMonth.rangeStart,
						calBufferMonth.rangeEnd, true, rowID, -1, -1);
				strTZ = AppSettings.getCachedCalendarTimeZone();

				if (AppUtils.isNullOrEmpty(strTZ)) {
					strTZ = TimeZone.getDefault().getID();
				}

				calBufferMonth.lastQuery = strTZ;
				// active is the needs-sort flag; clearing it after a reload keeps the order the
				// helper produced.
				calBufferMonth.active = false;
			}
		}

		// addEventToBuffer appends items and sets active, so the list is re-sorted before anything
		// relies on its order, such as the early exits in getCalendarItemsRange and
		// filterEventByDate.
		if (calBufferMonth.active) {
			Logger.log("Buffer is dirty,need to sort again before, size:" + calBufferMonth.results.size());
			Collections.sort(calBufferMonth.results, new CalendarBufferEventComparator());
			Logger.log("Buffer is dirty,need to sort again after, size:" + calBufferMonth.results.size());
			calBufferMonth.active = false;
		}

		// Last-read time, used by the month test above and by evictLeastAccessed to pick its
		// victim.
		calBufferMonth.timestamp = Calendar.getInstance();

		// Without tasks a new list of the progress-0 items is built, so the buffer itself is not
		// handed out.
		if (!bshowTask) {
			ArrayList<EventWrapper> calItemsNoTask = new ArrayList<EventWrapper>();
			filterEventNoTasks(calBufferMonth.results, calItemsNoTask);

			if (hasFilter) {
				return filterItems(calItemsNoTask, filterCal, bshowTask);
			}
			return calItemsNoTask;
		} else {
			if (hasFilter) {
				return filterItems(calBufferMonth.results, filterCal, bshowTask);
			}
			// This returns the cached list itself; a caller that modifies it changes the cache for
			// every later reader.
			return calBufferMonth.results;
		}
	}

	/**
	 * Returns the input list unchanged when filterEnabled is false; otherwise a new list.
	 */
	public static ArrayList<EventWrapper> filterItems(ArrayList<EventWrapper> filterBuffer, FilterCriteria filterCal,
			boolean pshowTask) {
		// filterCal must be non-null; each enabled test below can only clear bFlag, so an item is
		// kept only when it passes all of them.
		if (!filterCal.filterEnabled) {
			return filterBuffer;
		}

		ArrayList<EventWrapper> rtnBuffer = new ArrayList<EventWrapper>();
		int buffCount = filterBuffer.size();
		Logger.log("FilterCalendarItems count:" + buffCount);
		Logger.log("FilterCalendarItems pshowTask:" + pshowTask);

		boolean bFlag;

		for (int i = 0; i < buffCount; i++) {
			EventWrapper cEvent = filterBuffer.get(i);
			bFlag = true;
			// startTime holds the value buildEventFilter parsed from the "groupid" tag; 0 disables
			// this test, any other value must equal the item's getStartTime.
			if (filterCal.startTime != 0 && filterCal.startTime != cEvent.getStartTime()) {
				bFlag = false;
			}

			// When the option excluded note is checked, exclude all the
			// items with row IDs >=0
			if (filterCal.modified && bFlag && cEvent.getEntryId() >= 0) {
				bFlag = false;
			}

			// Items are matched by sort key against a list chosen by progress: 0 uses selectedIds,
			// 1 pendingIds, 2 pendingDates. binarySearch needs each list sorted ascending; other
			// progress values pass.
			if (filterCal.rangeEnabled && bFlag) {
				if (cEvent.getProgress() == 0) {
					if (Collections.binarySearch(filterCal.selectedIds, cEvent.getSortKey()) < 0) {
						bFlag = false;
					}
				} else if (cEvent.getProgress() == 1) {
					if (Collections.binarySearch(filterCal.pendingIds, cEvent.getSortKey()) < 0) {
						bFlag = false;
					}
				} else if (cEvent.getProgress() == 2) {
					if (Collections.binarySearch(filterCal.pendingDates, cEvent.getSortKey()) < 0) {
						bFlag = false;
					}
				}
			}

			// Applied only when tasks are shown: endTime -1 drops items with a positive due time,
			// and a positive endTime keeps only items whose due time equals it.
			if (pshowTask && filterCal.endTime != 0) {
				if (filterCal.endTime == -1) {
					if (filterBuffer.get(i).getDueTime() > 0) {
						bFlag = false;
					}
				} else if (filterCal.endTime > 0) {
					if (filterBuffer.get(i).getDueTime() != filterCal.endTime) {
						bFlag = false;
					}
				}
			}

			if (bFlag) {
				rtnBuffer.add(filterBuffer.get(i));
			}
		}

		Logger.log("FilterCalendarItems rtnBuffer count:" + rtnBuffer.size());
		return rtnBuffer;
	}

	// A month's buffer starts seven days before the first day of the month
	public static Calendar getBufferStart(Calendar calDate) {
		// For any day in April this gives 1 April minus 7 days, that is 25 March; calDate itself
		// is not changed.
		Calendar calStart = (Calendar) calDate.clone();
		calStart.set(Calendar.DAY_OF_MONTH, 1);
		calStart.add(Calendar.DAY_OF_YEAR, -7);
		return calStart;
	}

	/**
	 * For any day in April the end is 30 April plus 14 days, that is 14 May, so a month buffer
	 * spans 7 days before to 14 days after its month.
	 */
	public static Calendar getBufferEnd(Calendar calDate) {
		Calendar calEnd = (Calendar) calDate.clone();
		calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		calEnd.add(Calendar.DAY_OF_YEAR, 14);
		return calEnd;
	}

	/**
	 * Drops every buffer, then prefetches for the current cache mode without progress messages.
	 */
	public static void rebuildCache(Context context) {
		rebuildCacheWithProgress(context, null, true);
	}

	// Remove all buffers and try to re-prepare the buffers
	public static void setCacheMode(Context context, Handler handler, TaskDatabase dbHelper, int pvalue) {
		// The mode is stored so loadCacheMode finds it later; for a nonzero mode existing buffers
		// are kept, and the prefetch fills missing months and reloads stale ones.
		cacheMode = pvalue;
		dbHelper.putString("cal_cache_mode", "", Integer.toString(pvalue));

		if (pvalue == 0) {
			// Cache is turned off, need to make sure everything are cleared
			clearAll();
		} else {
			// Cache is re-enterred
			rebuildCacheWithProgress(context, handler, false);
		}
	}

	/**
	 * Prefetches a block of months through getCalendarItems, posting progress i+1 of the count and
	 * a status line with the month name to handler when one is given; an error is logged and ends
	 * the prefetch.
	 */
	public static void rebuildCacheWithProgress(Context context, Handler handler, boolean bclear) {
		try {
			Logger.log("RebuildCache _cacheMode:" + cacheMode);

			if (bclear) {
				clearAll();
			}

			// 0:Off, 1:6Months, 2:1 Year
			if (cacheMode <= 0) {
				// Also returns while cacheMode is still -1, since this method does not call
				// loadCacheMode.
				return;
			}

			int icount;

			Calendar _buffStart = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.monthYearFormat);

			// Mode 1 loads 6 months, from two months back to three ahead; mode 2 and above loads
			// 18, from six back to eleven ahead, both below the limits of 9 and 25.
			if (cacheMode <= 1) {
				Logger.log("Rebuild 6 months");
				// Cache mode 6 months
				_buffStart.add(Calendar.MONTH, -2);

				icount = 6;

				for (int i = 0; i < icount; i++) {
					if (handler != null) {
						StatusMessenger.sendStatusProgress(handler, i + 1, icount);
						StatusMessenger.sendStatusMessage(handler, context.getString(R.string.building_cache) + " "
								+ sdf.format(_buffStart.getTime()));
					}
					// _buffStart is advanced in place after each call; getCalendarItems keeps only
					// clones of the date it gets, so stored ranges do not shift.
					getCalendarItems(context, _buffStart, true, -1, null);
					_buffStart.add(Calendar.MONTH, 1);
				}
			} else {
				// Cache mode 1 year
				Logger.log("Rebuild 12 months");
				_buffStart.add(Calendar.MONTH, -6);

				icount = 18;
				for (int i = 0; i < icount; i++) {
					if (handler != null) {
						StatusMessenger.sendStatusProgress(handler, i + 1, icount);
						StatusMessenger.sendStatusMessage(handler, context.getString(R.string.building_cache) + " "
								+ sdf.format(_buffStart.getTime()));
					}
					getCalendarItems(context, _buffStart, true, -1, null);
					_buffStart.add(Calendar.MONTH, 1);
				}

			}

		} catch (Exception ex) {
			Logger.log("RebuildCache Error:" + ex.getMessage());
		}
	}

	/**
	 * Replaces an edited item in the buffers: old entries are removed, then fresh ones are fetched
	 * and added.
	 */
	public static void modifyItemInCache(Context context, TaskDatabase dbHelper, long groupID, long rowID, int itemType,
			boolean isRecurring) {
		if (shouldSkipCache(dbHelper)) {
			return;
		}

		Logger.log("modifyItemInCache rowID/itemType:" + rowID + "/" + itemType);
		Logger.log("modifyItemInCache isRecurring:" + isRecurring);

		// The event changed, need to delete old items if it's not recurring
		if (!isRecurring) {
			// Recurring items are removed inside addItemToCache instead, by calendarID or rowID,
			// together with all their occurrences.
			deleteItemFromCache(dbHelper, rowID, itemType, -1, -1);
		}

		addItemToCache(context, dbHelper, groupID, rowID, itemType, isRecurring);
	}

	// Add the item to every buffer whose range overlaps the item dates in pEvent
	private static void addEventToBuffer(EventWrapper pEvent, boolean showOverDue) {
		// Each buffer whose padded range overlaps the item's start and end gets the same
		// EventWrapper object, so one wrapper can sit in several months. With showOverDue a
		// progress-1 item also goes into the current month's buffer. An exception ends the loop,
		// leaving earlier buffers updated.
		try {
			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;
			Calendar calEventStart = AppUtils.parseDateKey(pEvent.getItem().getStartDateTime());
			Calendar calEventEnd = AppUtils.parseDateKey(pEvent.getItem().getEndDateTime());
			String strMonthNow = AppUtils.formatDateKey(Calendar.getInstance()).substring(0, 6);

			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				if (AppUtils.overlapsRange(tmpBuffer.rangeStart, tmpBuffer.rangeEnd, calEventStart, calEventEnd)
						|| (showOverDue && (pEvent.getProgress() == 1)
								&& (tmpBuffer.query.compareTo(strMonthNow) == 0))) {
					tmpBuffer.results.add(pEvent);
					// The item was appended at the end, so the buffer is re-sorted on its next
					// read.
					tmpBuffer.active = true;
				}
			}

		} catch (Exception ex) {
			Logger.log("addEvent2Buffer Error:" + ex.getMessage());
		}
	}

	/**
	 * Sets 6-month mode and stores it, without clearing or prefetching.
	 */
	public static void enableCache(TaskDatabase dbHelper) {
		cacheMode = 1;
		dbHelper.putString("cal_cache_mode", "", Integer.toString(cacheMode));
	}

	/**
	 * Calls clearCache on cached items: on every item when catID is negative, otherwise only on
	 * items whose sort key equals catID and whose progress equals intType; items stay in their
	 * buffers.
	 */
	public static void clearCategoryInfo(TaskDatabase dbHelper, long catID, int intType) {
		try {
			if (shouldSkipCache(dbHelper)) {
				return;
			}

			Logger.log("clearCategoryInfo");

			int bSize;
			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;

			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				bSize = tmpBuffer.results.size();

				for (int i = 0; i < bSize; i++) {
					if ((catID >= 0)) {
						if ((catID != tmpBuffer.results.get(i).getSortKey())
								|| (tmpBuffer.results.get(i).getProgress() != intType)) {
							continue;
						}
						tmpBuffer.results.get(i).clearCache();
					} else {
						tmpBuffer.results.get(i).clearCache();
					}
				}

			}
		} catch (Exception ex) {
			Logger.log("RemoveCacheByMonth Error:" + ex.getMessage());
		}
	}

	// Remove the items with the given row ID or parent ID and type from all
	// buffers.
	// In Task List, rowID can be specified, so only one item needs to be
	// deleted.
	public static void deleteItemFromCache(TaskDatabase dbHelper, long rowID, int ptype, long lastModTime, long eventID) {
		// An entry matches when getSortKey or getReminderTime equals rowID and getProgress equals
		// ptype; nothing is done when shouldSkipCache is true.
		try {
			if (shouldSkipCache(dbHelper)) {
				return;
			}

			// A negative rowID is treated as nothing to delete.
			if (rowID < 0) {
				return;
			}

			Logger.log("deleteItemFromCache rowID/itemType:" + rowID + "/" + ptype);
			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;
			int delcount = 0;

			while (itr.hasNext()) {
				tmpBuffer = itr.next();

				// Walking backwards keeps the remaining indexes valid after remove(i).
				for (int i = tmpBuffer.results.size() - 1; i >= 0; i--) {
					if (((tmpBuffer.results.get(i).getSortKey() == rowID)
							|| (tmpBuffer.results.get(i).getReminderTime() == rowID))
							&& (tmpBuffer.results.get(i).getProgress() == ptype)) {

						if (Logger.isEnabled()) {
							Logger.log("Delete Title [startdate/dateidx] (rowid/parentid):"
									+ tmpBuffer.results.get(i).getBody() + "  ["
									+ tmpBuffer.results.get(i).getItem().getStartDateTime() + "/"
									+ tmpBuffer.results.get(i).getGroupKey() + "] ("
									+ tmpBuffer.results.get(i).getSortKey() + " / "
									+ tmpBuffer.results.get(i).getReminderTime() + ")");
						}

						boolean bmatched = true;
						// When lastModTime is 0 or more and eventID is not -1, a match is removed
						// only if its getLastModified equals eventID; otherwise every match is
						// removed.
						if ((lastModTime >= 0) && (eventID != -1)) {
							if (tmpBuffer.results.get(i).getLastModified() != eventID) {
								bmatched = false;
							}
						}

						if (bmatched) {
							tmpBuffer.results.remove(i);
							delcount = delcount + 1;
						}

					}
				}
			}
			Logger.log("deleteEvent delete count:" + delcount);

		} catch (Exception ex) {
			Logger.log("deleteEvent Error:" + ex.getMessage());
		}
	}

	/**
	 * Maps the type name to a progress value: "contacts" 2, "tasks" 1, "events" 0, and only events
	 * pass lastModTime and ddEventID on. Other names do nothing; a null name is caught and logged.
	 */
	public static void deleteItemByType(TaskDatabase dbHelper, long rowID, String itemType, long lastModTime,
			long ddEventID) {
		try {
			if (itemType.compareTo("contacts") == 0) {
				deleteItemFromCache(dbHelper, rowID, 2, -1, -1);
			}

			if (itemType.compareTo("tasks") == 0) {
				deleteItemFromCache(dbHelper, rowID, 1, -1, -1);
			}

			if (itemType.compareTo("events") == 0) {
				deleteItemFromCache(dbHelper, rowID, 0, lastModTime,
						ddEventID);
			}

		} catch (Exception ex) {
			Logger.log("deleteItemFromCache Error:" + ex.getMessage());
		}

	}

	/**
	 * Fills filterCal from tag values that AppUtils.extractVcTagValue reads out of filterXML, for
	 * filterItems to apply later.
	 */
	public static void buildEventFilter(TaskDatabase dbHelper, FilterCriteria filterCal, String filterXML) {
		try {
			filterCal.inited = true;
			filterCal.sortDescending = true;

			try {
				filterCal.startTime = 0;

				// A missing or non-numeric "groupid" value leaves startTime at 0, which turns that
				// test off.
				String tmpStr = AppUtils.extractVcTagValue(filterXML, "groupid");

				if (!AppUtils.isNullOrEmpty(tmpStr)) {
					filterCal.startTime = Long.parseLong(tmpStr);
				}
			} catch (Exception ex) {
				filterCal.startTime = 0;
			}

			String strCatIds = AppUtils.extractVcTagValue(filterXML, "cate_names");
			String strCatNotInIds = AppUtils.extractVcTagValue(filterXML, "cate_not_in_names");

			// selectedIds is emptied on every build, even when range filtering ends up off.
			filterCal.selectedIds.clear();

			if (AppUtils.isNullOrEmpty(strCatIds) && AppUtils.isNullOrEmpty(strCatNotInIds)) {
				Logger.log("strCatIds is empty");
				filterCal.rangeEnabled = false;
			} else {
				Logger.log("buildEventCat filterXML:" + filterXML);
				Logger.log("buildEventCat filterFolderID:" + filterCal.startTime);

				// The result of dbHelper.applyCategoryFilter, given filterCal, filterXML and the
				// show-tasks setting, turns range filtering on or off; filterCal.calendar records
				// when it was turned on.
				filterCal.rangeEnabled = dbHelper.applyCategoryFilter(filterCal, filterXML, AppUtils.getShowTasks(dbHelper));

				if (filterCal.rangeEnabled) {
					filterCal.calendar = Calendar.getInstance();
				}
			}

			try {
				// An absent "list_row_id" sets endTime to 0; a non-numeric one is only logged,
				// leaving endTime at its previous value.
				String strListRowID = AppUtils.extractVcTagValue(filterXML, "list_row_id");
				if (AppUtils.isNullOrEmpty(strListRowID)) {
					filterCal.endTime = 0;
				} else {
					filterCal.endTime = Long.parseLong(strListRowID);
				}
			} catch (Exception ex) {
				Logger.log("listRowID Error:");
			}

			// filterEnabled is set when any of the three conditions is active; filterItems returns its
			// input otherwise.
			if ((filterCal.startTime == 0) && (filterCal.rangeEnabled == false) && (filterCal.endTime == 0)) {
				filterCal.filterEnabled = false;
				return;
			} else {
				filterCal.filterEnabled = true;
			}

		} catch (Exception ex) {
			// Any other error turns the whole filter off.
			Logger.log("buildEventCat Error:" + ex.getMessage());
			filterCal.filterEnabled = false;
			filterCal.rangeEnabled = false;
		}
	}

	/**
	 * Clears pTargetbuffer and copies in only progress-0 items; an item that throws is logged and
	 * skipped.
	 */
	public static void filterEventNoTasks(ArrayList<EventWrapper> pSrcBuffer, ArrayList<EventWrapper> pTargetbuffer) {
		try {
			int buffCount = pSrcBuffer.size();
			pTargetbuffer.clear();

			for (int i = 0; i < buffCount; i++) {
				try {
					EventWrapper cEvent = pSrcBuffer.get(i);
					if (cEvent.getProgress() == 0) {
						pTargetbuffer.add(cEvent);
					}
				} catch (Exception ex) {
					Logger.log("FilterEventNoTasks Item Error:" + ex.getMessage());
				}
			}
		} catch (Exception ex) {
			Logger.log("FilterEventNoTasks Error:" + ex.getMessage());
		}
	}

	/**
	 * Copies items whose group key lies between the start and end date keys, inclusive, into a
	 * cleared pTargetbuffer.
	 */
	public static void filterEventByDate(ArrayList<EventWrapper> pSrcBuffer, ArrayList<EventWrapper> pTargetbuffer,
			Calendar startDate, Calendar endDate) {
		try {
			int buffCount = pSrcBuffer.size();
			String strStartDate = AppUtils.formatDateKey(startDate);
			String strEndDate = AppUtils.formatDateKey(endDate);

			Logger.log("FilterEventByDate:" + strStartDate + "-" + strEndDate);

			pTargetbuffer.clear();

			for (int i = 0; i < buffCount; i++) {
				try {
					String strKey = pSrcBuffer.get(i).getGroupKey();
					if ((strKey.compareTo(strStartDate) >= 0) && (strKey.compareTo(strEndDate) <= 0)) {
						pTargetbuffer.add(pSrcBuffer.get(i));
					}
					// Stopping here assumes pSrcBuffer is in ascending key order; items before the
					// start are still scanned one by one.
					if ((strKey.compareTo(strEndDate) > 0)) { // If the date key
																// is larger than
																// the end
																// date,break
						break;
					}
				} catch (Exception ex1) {
					Logger.log("FilterEventByDate Item Error:" + ex1.getMessage());
				}
			}
		} catch (Exception ex) {
			Logger.log("FilterEventByDate Error:" + ex.getMessage());
		}
	}

	/**
	 * Reads the stored mode only while cacheMode is -1, defaulting to 1; once set, even to 0, it
	 * is not read again, and only setCacheMode and enableCache change it.
	 */
	public static int loadCacheMode(TaskDatabase dbHelper) {
		// 0:Off, 1:6Months, 2:1 Year
		if (cacheMode < 0) {
			try {
				cacheMode = Integer.parseInt(dbHelper.getString("cal_cache_mode", "", "1"));
			} catch (Exception exx) {
				cacheMode = 1;
			}
			// A stored negative value is treated as mode 1, like an unreadable one.
			if (cacheMode < 0) {
				cacheMode = 1;
			}
		}

		return cacheMode;
	}

	/**
	 * True when the cache is off or any of suspended, AppUtils.isFirstRun, AppUtils.isNightMode or
	 * AppUtils.isLicensed is set; callers then leave the buffers as they are until a reload.
	 */
	private static boolean shouldSkipCache(TaskDatabase dbHelper) {
		if (!isCacheOn(dbHelper)) {
			return true;
		}

		if (suspended) {
			return true;
		}

		if (AppUtils.isFirstRun) {
			return true;
		}

		if (AppUtils.isNightMode) {
			return true;
		}
		if (AppUtils.isLicensed) {
			return true;
		}

		return false;
	}

	/**
	 * Fetches the changed item's entries across the union of all buffer ranges and adds each to
	 * the buffers it overlaps.
	 */
	public static void addItemToCache(Context context, TaskDatabase dbHelper, long calendarID, long rowID,
			int ptype, boolean isRecurring2) {
		if (shouldSkipCache(dbHelper)) {
			return;
		}

		setBufferRange();

		// With no buffers the union keeps its seeds, start 20 years ahead and end 20 years back,
		// so this returns: there is nothing to update.
		if (buffEnd.getTimeInMillis() <= buffStart.getTimeInMillis()) {
			Logger.log("Invalid buffStart and buffEnd");
			return;
		}

		Logger.log("addItemToCache rowID/itemType:" + rowID + "/" + ptype);
		Logger.log("addItemToCache isRecurring/ParentID:" + isRecurring2 + "/" + calendarID);

		ArrayList<EventWrapper> calBuffer = new ArrayList<EventWrapper>();
		boolean showOverDue = AppUtils.getShowOverDue(dbHelper);

		// For a recurring item all cached entries of the series are dropped first, keyed by
		// calendarID, or by rowID when calendarID is negative.
		if (isRecurring2) {
			if (calendarID < 0) {
				calendarID = rowID;
			}
			deleteItemFromCache(dbHelper, calendarID, ptype, -1, -1);
		}

		// Only the union range is fetched, since no buffer covers dates outside it.
		CalendarEventHelper.getCalendarItems(context, calBuffer, buffStart, buffEnd, true, calendarID, rowID, ptype);

		int calbuffersize = calBuffer.size();
		if (Logger.isEnabled()) {
			Logger.log("addItemToCache count before :" + calbuffersize);
			Logger.log("addItemToCache calBuffer.size(1):" + calBuffer.size());

			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;
			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				Logger.log("addItemToCache  tmpBuffer.strMonth size:" + tmpBuffer.query + "=" + tmpBuffer.results.size());
			}
		}

		// Entries whose entry id is 0 or more are not added to any buffer.
		for (int i = 0; i < calbuffersize; i++) {
			if (calBuffer.get(i).getEntryId() < 0) {
				addEventToBuffer(calBuffer.get(i), showOverDue);
			}
		}

		if (Logger.isEnabled()) {

			Logger.log("addItemToCache count after:" + calbuffersize);
			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;
			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				Logger.log("addItemToCache  tmpBuffer.strMonth size:" + tmpBuffer.query + "=" + tmpBuffer.results.size());
			}

		}
		calBuffer.clear();

	}

	/**
	 * Reads the field without loading it, so this is false while the mode is unread (-1);
	 * isCacheOn loads it first.
	 */
	public static boolean isCacheEnabled() {
		return cacheMode > 0;
	}

	// Mark all buffers invalid so they are reloaded on next access
	public static void markAllInvalid() {
		// Sets loaded on every buffer so getCalendarItems reloads each on its next read; buffers
		// are kept, not emptied.
		try {
			Logger.log("MarkAllInvalid");

			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState tmpBuffer;

			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				tmpBuffer.loaded = true;
			}

		} catch (Exception ex) {
			Logger.log("MarkAllInvalid Error:" + ex.getMessage());
		}
		// These AppUtils flags are set even when the loop above fails.
		AppUtils.isDirty = true;
		AppUtils.showTasks=true;
	}

	public static boolean isCacheOn(TaskDatabase dbHelper) {
		// 0:Off, 1:6Months, 2:1 Year
		return loadCacheMode(dbHelper) > 0;
	}

	public static void clearAll() {
		try {
			Logger.log("ClearAll");
			Iterator<SearchState> itr = monthBuffers.values().iterator();
			SearchState sBuffer;

			while (itr.hasNext()) {
				sBuffer = itr.next();
				sBuffer.reset();
			}

			monthBuffers.clear();
			// Nulling the union range and setting rangeStale makes setBufferRange recompute it
			// from whatever buffers exist next.
			buffStart = null;
			buffEnd = null;
			rangeStale = true;
		} catch (Exception ex) {
			Logger.log("ClearAll Error:" + ex.getMessage());
		}
	}

	/**
	 * Leaves room above the 6 and 18 months a rebuild prefetches in each mode.
	 */
	private static int getCacheLimit() {
		return cacheMode <= 1 ? 9 : 25;
	}

	/**
	 * Computes the earliest rangeStart and latest rangeEnd over all buffers, only when rangeStale
	 * is set.
	 */
	private static void setBufferRange() {
		if (!rangeStale) {
			return;
		}

		Iterator<SearchState> itr = monthBuffers.values().iterator();
		SearchState tmpBuffer;

		// Seeding start 20 years ahead and end 20 years back lets the first buffer replace both;
		// an empty map leaves end before start.
		buffStart = Calendar.getInstance();
		buffStart.add(Calendar.YEAR, 20);

		buffEnd = Calendar.getInstance();
		buffEnd.add(Calendar.YEAR, -20);

		while (itr.hasNext()) {
			tmpBuffer = itr.next();
			if (tmpBuffer.rangeStart.getTimeInMillis() < buffStart.getTimeInMillis()) {
				buffStart = tmpBuffer.rangeStart;
			}

			if (tmpBuffer.rangeEnd.getTimeInMillis() > buffEnd.getTimeInMillis()) {
				buffEnd = tmpBuffer.rangeEnd;
			}
		}

		// Cloning keeps the union from sharing Calendar objects with the buffers.
		buffStart = (Calendar) buffStart.clone();
		buffEnd = (Calendar) buffEnd.clone();
		rangeStale = false;

		if (Logger.isEnabled()) {
			Logger.log("setBuffRange buffStart:" + AppUtils.formatDateTimeNoSeconds(buffStart));
			Logger.log("setBuffRange buffEnd:" + AppUtils.formatDateTimeNoSeconds(buffEnd));
		}
	}

	/**
	 * Picks the buffer with the oldest last-read timestamp, passing over last, current and next
	 * month, and removes it.
	 */
	private static void evictLeastAccessed() {
		Logger.log(" deleteLeastAccessedBuffer, eventCache reach limited:" + monthBuffers.size());
		try {

			Calendar calLeast = Calendar.getInstance();
			// Starting a year ahead means any buffer's last-read time is earlier, so the first
			// unprotected buffer becomes the first candidate.
			calLeast.add(Calendar.YEAR, 1);
			String leastAccessIdx = null, currentIdx = null;

			SearchState tmpBuffer;

			// The window from one month back to one month ahead is kept; with the limit of 9, at
			// most 3 buffers are protected, leaving at least 6 candidates.
			Calendar calLastMonth = Calendar.getInstance();
			calLastMonth.add(Calendar.MONTH, -1);
			String strLastMonth = AppUtils.getYearMonthKey(calLastMonth);
			calLastMonth.add(Calendar.MONTH, 2);
			String strNextMonth = AppUtils.getYearMonthKey(calLastMonth);
			Logger.log("strLastMonth/strNextMonth:" + strLastMonth + "/" + strNextMonth);

			Iterator<SearchState> itr = monthBuffers.values().iterator();

			while (itr.hasNext()) {
				tmpBuffer = itr.next();
				currentIdx = tmpBuffer.query;
				Logger.log("currentIdx:" + currentIdx);
				if (currentIdx.compareTo(strLastMonth) >= 0 && currentIdx.compareTo(strNextMonth) <= 0) {
					Logger.log("Last,current,next month are kept");
					continue;
				}

				tmpBuffer = monthBuffers.get(currentIdx);

				if (tmpBuffer.timestamp.getTimeInMillis() < calLeast.getTimeInMillis()) {
					calLeast = tmpBuffer.timestamp;
					leastAccessIdx = currentIdx;
				}
			}

			// When every buffer is protected, nothing is removed and the map grows by one.
			if (leastAccessIdx != null) {
				Logger.log("leastAccessIdx to be removed:" + leastAccessIdx);
				tmpBuffer = monthBuffers.remove(leastAccessIdx);
				tmpBuffer.reset();
				Logger.log("eventCache Size:" + monthBuffers.size());
			}

		} catch (Exception ex) {
			Logger.log("Remove Least Accessed Month Error:" + ex.getMessage());
		}

		// If the removal process is not working, just remove all the buffers.
		if (monthBuffers.size() > 32) {
			Logger.log("************************************************************************");
			Logger.log("Cannot find the lastAccessed Buffer, delete all the entries from the cache.");
			monthBuffers.clear();
		}
	}

}
