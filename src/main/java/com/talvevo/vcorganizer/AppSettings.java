package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Application wide settings
 */
public class AppSettings {
	/**
	 * Each field caches one setting. A value of -1 (unless noted otherwise) means the setting has
	 * not been read yet, and the matching getter loads it from storage while the field is below
	 * zero. resetCachedValues puts these start values back to force a reload.
	 */
	private static int tasksSortBy = -1;
	/**
	 * Group-by fields start at -99 because -1 is the stored default. Getters reload only below -1,
	 * so a cached -1 is not mistaken for an unread value.
	 */
	private static int tasksGroupBy = -99;
	private static int hideEmptyTasks = -1;
	private static int notesSortBy = -1;
	private static int notesGroupBy = -99;
	private static int hideEmptyNotes = -1;
	private static int coreHourStart = -1;
	private static int coreHourEnd = -1;
	private static int coreHourStartLand = -1;
	private static int coreHourEndLand = -1;
	private static int tabMode = -1;
	private static int gridMode = -1;
	private static int gridModeDay = -1;
	private static int includeBirthday = -1;
	private static int updatePhotoWhenSync = -1;
	private static int displayCompletedTasks = -1;
	private static int eventDuration = -1;
	private static int eventStartMinutes = -1;
	private static int noteFontSize = -1;
	private static int noteHyperlink = -1;
	private static int noteCategoryColor = -1;
	private static int notesGridMode = -1;
	private static int diaryGridMode = -1;
	private static int textSelectable = -1;
	private static int displayTasksByCompleted = -1;
	private static int syncGoogleTask = -1;
	private static int rowHeight = -1;
	private static String encryptionKey = null;
	private static int displayAndroidCalendar = -1;
	/**
	 * -2 marks this as unread because -1 is a real result. getDefaultCalendarId returns -1 when no
	 * calendar is chosen or the Android calendar is not displayed.
	 */
	private static long defaultCalendarId = -2;
	private static int androidCalendarSet = -1;
	private static int displayCalendarEventBar = -1;
	private static int displayEventBgColor = -1;
	private static int showNotificationCheckBox = -1;
	private static String lastSentIps = null;
	private static int syncSettingFlag = -1;
	private static int useAlarmClock = -1;
	private static int autoBackup = -1;
	private static int backupGoogleDrive = -1;
	/**
	 * As with defaultCalendarId, -1 is the stored default, so -2 marks the value as unread.
	 */
	private static long defaultSyncList = -2;
	private static long backupEncrypt = -1;
	private static long syncGoogleWhenSyncOutlook = -1;
	private static long googleTasksAutoSync = -1;
	private static long userTabMode = -1;
	private static long contactFlag = -1;
	private static long contactFav = -1;
	private static int autoSnoozeMinutes = -1;
	private static int cateColorFullRow = -1;
	private static int searchIncludeCategories = -1;
	private static String phoneOnlyName = null;
	private static int searchEventSortAcc = -1;
	private static int swipeHorizontal = -1;
	private static int importEvents = -1;
	private static int importContacts = -1;
	private static String deviceUid = null;
	private static android.content.Context deviceUidContext = null;
	private static String cachedLicense = null;
	private static int askExit = -1;
	private static int showPhotoInCalendar = -1;
	private static int showPhotoWatermarkCalendar = -1;
	private static int showPhotoInNote = -1;
	private static int showPhotoWatermarkNote = -1;
	private static int showPhotoInTask = -1;
	private static int showPhotoWatermarkTask = -1;
	private static int usbLicensed = -1;
	private static int entLicensed = -1;
	/**
	 * Counts the fast-path hits in isUsbLicensed since the last full check.
	 */
	private static int usbCheckCount = 0;
	private static int syncCalendar = -1;
	private static int smallCalendar = -1;
	private static int smallCalendarSize = -1;
	private static int calendarMode = -1;
	private static int eventRowHeight = -1;
	private static int calendarFullDay = -1;
	private static int contactsLogin = -1;
	private static int lastContactTab = -1;
	private static int contactsGroupBy = -99;
	private static int hideEmptyContacts = -1;
	private static int contactsSortBy = -1;
	/**
	 * pendingFlag starts at 1, and resetCachedValues restores 1, not -1.
	 */
	private static int pendingFlag = 1;
	private static String calendarTimeZone = null;
	private static String eventTimeZone = null;
	private static String notesCategoryFilter = null;
	private static String tasksCategoryFilter = null;
	private static String eventsCategoryFilter = null;
	private static String contactsCategoryFilter = null;
	private static int entValid = -1;
	private static int googleTasksSync = -1;
	private static int syncSucceeded = -1;
	private static int fullSyncSucceeded = -1;
	
	/**
	 * Retrieve settings and determine the default event duration
	 * @param db default access to storage
	 * @return default duration of an event
	 */
	public static int getEventDuration(TaskDatabase db)
	{
		// The duration is in minutes. The range check below runs on every call, including on
		// values cached by setEventDuration. For example, setEventDuration(db, 900) stores 900,
		// but the next call returns 30 and caches 30 while storage still holds 900.
		if (eventDuration<0)
		{
			try {
				eventDuration = Integer.parseInt(db.getProperty("event_duration","events",Integer.toString(30)));
				
			} catch (Exception ex) {
				eventDuration = 30;
			}
		}
		// Accepts 0 to 600 minutes inclusive. Anything else becomes 30.
		if ((eventDuration<0) || (eventDuration>600)) eventDuration = 30; //10 hours max;
		return eventDuration;
	}
	
	/**
	 * Save the settings that whether to sync to Google task
	 * @param db default access to local storage
	 * @param sgt new settings
	 */
	public static void setGoogleTasksSync(TaskDatabase db,boolean sgt)
	{
		// Enabling also sets AppUtils.lastSyncTime to now; disabling leaves it unchanged. The
		// values "True" and "False" are read back by isGoogleTasksSync through
		// AppUtils.parseBoolean.
		if (sgt)
		{
			db.setProperty("gts","","True");
			googleTasksSync = 1;
			AppUtils.lastSyncTime = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
		}
		else
		{
			db.setProperty("gts","","False");
			googleTasksSync = 0;
		}
	}
	
	/**
	 * Determine whether category color is applied to the entire row
	 * @param c the current environment 
	 * @return true if color apply to entire row
	 */
	public static boolean isCateColorFullRow(Context c)
	{
		if (cateColorFullRow<0)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// The key "cateColorFullrow" has a lower-case r, matching setCateColorFullRow.
			cateColorFullRow = prefs.getInt("cateColorFullrow", 0);
		}
		return cateColorFullRow==1;
	}
	
	/**
	 * Store the calendar full day flag to property
	 * @param db default access to storage
	 * @param sfd new setting
	 */
	public static void setCalendarFullDay(TaskDatabase db, boolean sfd)
	{
		if (sfd)
		{
			// Storage is written only on a change. An unloaded cache (-1) differs from both 0 and
			// 1, so the first call always writes.
			if (calendarFullDay!=1)
			{
				db.setProperty("cal_full_day","events","True");
				calendarFullDay = 1;
			}
		}
		else
		{
			if (calendarFullDay!=0)
			{
				db.setProperty("cal_full_day","events","False");
				calendarFullDay = 0;
			}
		}
	}
	
	/**
	 * Determine whether to show class mode reminder
	 * @param c the current environment
	 * @return true to show class mode reminder
	 */
	public static boolean isNeedShowClassModeReminder(Context c)
	{
		// Not cached, so it is read on every call. It stays true until
		// setNeedShowClassModeReminder stores false.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("NeedShowClassModeReminder",true);
	}
	
	/**
	 * Return whether to add the completed tasks to its date
	 * @param db default access to storage
	 * @return true to add the completed tasks to it's due date
	 */
	public static boolean isDisplayCompletedTasks(TaskDatabase db)
	{
		if (displayCompletedTasks<0)
		{
			try {
				// Boolean.parseBoolean is true only for "true" in any case, so anything else,
				// including "1", reads as false. The matching setter stores "True" or "False". The
				// catch gives 0 even though the default string is "True".
				if (Boolean.parseBoolean(db.getProperty("DisplayCompletedTasks","events","True")))
				{
					displayCompletedTasks = 1;
				}
				else 
				{
					displayCompletedTasks = 0;
				}
			} catch (Exception ex) {
				displayCompletedTasks = 0;
			}
		}
		return (displayCompletedTasks==1);
	}
	
	/**
	 * Store the small calendar flag to property
	 * @param db default access to storage
	 * @param ssc new value
	 */
	public static void setSmallCalendar(TaskDatabase db, boolean ssc)
	{
		if (ssc)
		{
			if (smallCalendar!=1)
			{
				db.setProperty("small_calendar","events","True");
				smallCalendar = 1;
			}
		}
		else
		{
			if (smallCalendar!=0)
			{
				db.setProperty("small_calendar","events","False");
				smallCalendar = 0;
			}
		}
	}
	
	/**
	 * Retrieve settings, and whether user interface is tabbed
	 * @param c the current environment
	 * @return true if tab mode
	 */
	public static boolean isUserTabMode(Context c)
	{
		if (userTabMode==-1)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// Tab mode is honoured only on Honeycomb and later. Older devices cache 0 whatever the
			// preference holds.
			if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) && prefs.getBoolean("userTabMode", false))
			{
				userTabMode = 1;
			}
			else  
			{
				userTabMode = 0;
			}
		}
		return userTabMode==1;
	}
	
	/**
	 * Determine whether to update the contact photo when sync
	 * @param db default access to storage
	 * @return true to update photo
	 */
	public static boolean isUpdatePhotoWhenSync(TaskDatabase db)
	{
		if (updatePhotoWhenSync<0)
		{
			try 
			{
				if (Boolean.parseBoolean(db.getProperty("UpdatePhotoWhenSync","contacts","True")))
				{
					updatePhotoWhenSync = 1;
				}
				else 
				{
					updatePhotoWhenSync = 0;
				}
			} 
			catch (Exception ex) 
			{
				updatePhotoWhenSync = 0;
			}
		}
		return (updatePhotoWhenSync==1);
	}
	
	/**
	 * Store the hide empty contacts flag to property
	 * @param db default access to storage
	 * @param hec new flag
	 */
	public static void setHideEmptyContacts(TaskDatabase db, boolean hec)
	{
		if (hec)
		{
			if (hideEmptyContacts!=1)
			{
				// "HideEmpty" is shared by notes, tasks and contacts, told apart by the section
				// argument.
				db.setProperty("HideEmpty","contacts","True");
				hideEmptyContacts = 1;
			}
		}
		else
		{
			if (hideEmptyContacts!=0)
			{
				db.setProperty("HideEmpty","contacts","False");
				hideEmptyContacts = 0;
			}
		}
	}
	
	/**
	 * Check if it is a supported device
	 * @param c the current environment
	 * @return always true
	 */
	public static boolean isSupportedDevice(Context c)
	{
		// Always returns true; the Context is not used.
		return true;
	}
	
	/**
	 * Retrieve the multi usage property to determine whether to include birthday. This is a cached values to improve performance
	 * @param db default access to storage
	 * @return true to display birthday in calendar
	 */
	public static boolean isIncludeBirthday(TaskDatabase db)
	{
		if (includeBirthday<0)
		{
			try 
			{
				// The key "IncludeBrithday" is spelled exactly as in setIncludeBirthday. Both must
				// use the same spelling, or the saved setting is never found.
				if (Boolean.parseBoolean(db.getProperty("IncludeBrithday","events","True")))
				{
					includeBirthday = 1;
				}
				else 
				{
					includeBirthday = 0;
				}
			} catch (Exception ex) 
			{
				includeBirthday = 0;
			}
		}
		return (includeBirthday==1);
	}
	
	/**
	 * Get the last backup time
	 * @param c the current environment
	 * @return last backup time
	 */
	public static String getLastBackup(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getString("LAST_BACKUP", null);
	}
	
	/**
	 * Get the event time zone
	 * @param db default access to storage
	 * @return preferred time zone for event
	 */
	public static String getEventTimeZone(TaskDatabase db)
	{
		if (eventTimeZone==null)
		{
			try 
			{
				Logger.log("Get Event Time Zone from property");
				// An empty string means no time zone was saved. It is cached like any other value,
				// so storage is read only once.
				eventTimeZone = db.getProperty("eventTimeZone","","");
			} catch (Exception ex) 
			{
				eventTimeZone = "";
			}
		}
		return eventTimeZone;
	}
	
	/**
	 * Save whether to auto login when moving to sync contact activity
	 * @param db default access to storage
	 * @param clg the new settings
	 */
	public static void setContactsLogin(TaskDatabase db, boolean clg)
	{
		if (clg)
		{
			db.setProperty("contacts_login","","True");
			contactsLogin = 1;
		}
		else
		{
			db.setProperty("contacts_login","","False");
			contactsLogin = 0;
		}
	}
	
	/**
	 * Retrieve and return the time zone for a calendar
	 * @param db default event to database
	 * @return calendar time zone
	 */
	public static String getCalendarTimeZone(TaskDatabase db)
	{
		if (calendarTimeZone==null)
		{
			try 
			{
				Logger.log("Get Calendr Time Zone from property");
				calendarTimeZone = db.getProperty("calendarTimeZone","","");
			} catch (Exception ex) 
			{
				calendarTimeZone = "";
			}
		}
		return calendarTimeZone;
	}
	
	/**
	 * Save the current date time as last backup time
	 * @param c the current environment
	 */
	public static void setLastBackup(Context c) 
	{
		Calendar today = Calendar.getInstance();
		
		// Stored without seconds. getLastBackup returns the raw string, or null if nothing was
		// ever saved.
		Logger.log("setLastBackupYYYYMMDDHHMM:" + AppUtils.formatDateTimeNoSeconds(today));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LAST_BACKUP", AppUtils.formatDateTimeNoSeconds(today));
		editor.commit();
	}
	
	/**
	 * Return date when support view should be displayed
	 * @param c the current environment
	 * @return date when support view should be displayed
	 */
	public static Calendar getCommentDate(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String cs = prefs.getString("COMMENT_DATE", null);
		// On first use no date is stored, so a date 15 days from now is saved and returned. Later
		// calls parse the stored date.
		if (cs==null)
		{
			Calendar ds = Calendar.getInstance();
			ds.add(Calendar.DAY_OF_YEAR, 15);
			setCommentDate(c,ds);
			return ds;
		}
		return AppUtils.parseDate2(cs);
	}
	
	/**
	 * Determine whether phone has download EntExt and it is valid
	 * @param db
	 * @return
	 */
	public static boolean isEntOrUsbLicensed(TaskDatabase db)
	{
		// Only the enterprise checks run here: the cached flag from isEntValid first, then the
		// installed extension. isUsbLicensed is not consulted.
		if (isEntValid(db))
		{
			return true;
		}
		if (isEntLicensed(db))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get the default start screen
	 * @return the default start screen, value is zero based
	 */
	public static int getDefaultStart(Context c)
	{
		// Returns -1 when no start screen was ever saved.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getInt("DEFAULT_START", -1);
	}
	
	/**
	 * Get the sort by field for notes. This function is cache aware
	 * @param db
	 */
	public static int getNotesSortBy(TaskDatabase db)
	{
		if (notesSortBy<0)
		{
			try
			{
				notesSortBy = Integer.parseInt(db.getProperty("SortBy","notes",Integer.toString(12)));
			}
			catch (Exception ex)
			{
				notesSortBy = 12;
			}
		}
		return notesSortBy;
	}
	
	/**
	 * Get the group by field for notes screen. This function is cache aware
	 * @param db
	 */
	public static int getNotesGroupBy(TaskDatabase db)
	{
		if (notesGroupBy<-1)
		{
			try
			{
				notesGroupBy = Integer.parseInt(db.getProperty("GroupBy","notes",Integer.toString(-1)));
			}
			catch (Exception ex)
			{
				notesGroupBy = -1;
			}
		}
		return notesGroupBy;
	}
	
	/**
	 * Get whether directory listing is enabled
	 * @param c
	 * @return
	 */
	public static boolean isDirectoryListing(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("prefDirectotyListing", true);
	}
	
	/**
	 * Get if notes are displayed in grid mode
	 * @param c
	 * @return
	 */
	public static boolean isGridMode(Context c)
	{
		if (gridMode==-1)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			if (prefs.getBoolean("GridMode",false))
			{
				gridMode = 1;
			}
			else gridMode = 0;
		}
		return gridMode==1;
	}
	
	/**
	 * Get if to hide empty notes in the notes screen
	 * @param db
	 * @return
	 */
	public static boolean isNotesHideEmpty(TaskDatabase db)
	{
		if (hideEmptyNotes<0)
		{
			try
			{
				if (Boolean.parseBoolean(db.getProperty("HideEmpty","notes","False")))
				{
					hideEmptyNotes = 1;
				}
				else hideEmptyNotes = 0;
			}
			catch (Exception ex)
			{
				hideEmptyNotes = 0;
			}
		}
		return hideEmptyNotes==1;
	}
	
	/**
	 * Get the sort by field for task screens.  This function is cache aware
	 * @param db
	 * @return
	 */
	public static int getTasksSortBy(TaskDatabase db)
	{
		if (tasksSortBy<0)
		{
			try
			{
				tasksSortBy = Integer.parseInt(db.getProperty("SortBy","tasks",Integer.toString(0)));
			}
			catch (Exception ex)
			{
				tasksSortBy = 0;
			}
		}
		return tasksSortBy;
	}
	
	/**
	 * Determine whether notes are displayed in day in grid mode
	 * @param c
	 * @return
	 */
	public static boolean isGridModeDay(Context c)
	{
		if (gridModeDay==-1)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			if (prefs.getBoolean("GridModeDay",false))
			{
				gridModeDay = 1;
			}
			else gridModeDay = 0;
		}
		return gridModeDay==1;
	}
	
	/**
	 * Get the group by field for tasks.  This function is cache aware
	 * @param db
	 * @return
	 */
	public static int getTasksGroupBy(TaskDatabase db)
	{
		if (tasksGroupBy<-1)
		{
			try
			{
				tasksGroupBy = Integer.parseInt(db.getProperty("GroupBy","tasks",Integer.toString(-1)));
			}
			catch (Exception ex)
			{
				tasksGroupBy = -1;
			}
		}
		return tasksGroupBy;
	}
	
	/**
	 * Determine whether to display main screen in tab mode
	 * @param c
	 * @return
	 */
	public static boolean isTabMode(Context c)
	{
		if (tabMode==-1)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			
			// Requires API 14 and V2vConfig.enabled to be false. Otherwise the preference is
			// ignored and 0 is cached.
			if (!V2vConfig.enabled && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) && prefs.getBoolean("TabMode",false))
			{
				tabMode = 1;
			}
			else  
			{
				tabMode = 0;
			}
		}
		return (tabMode==1);
	}
	
	/**
	 * Determine whether to hide empty tasks 
	 * @param db
	 * @return
	 */
	public static boolean isTasksHideEmpty(TaskDatabase db)
	{
		if (hideEmptyTasks<0)
		{
			try
			{
				if (Boolean.parseBoolean(db.getProperty("HideEmpty","tasks","False")))
				{
					hideEmptyTasks = 1;
				}
				else hideEmptyTasks = 0;
			}
			catch (Exception ex)
			{
				hideEmptyTasks = 0;
			}
		}
		return hideEmptyTasks==1;
	}
	
	/**
	 * Get row height of an row. This function is cache aware
	 * @param db
	 * @return
	 */
	public static int getRowHeight(TaskDatabase db)
	{
		if (rowHeight<0)
		{
			try
			{
				rowHeight = Integer.parseInt(db.getProperty("row_height","","2"));
			}
			catch (Exception ex)
			{
				rowHeight = 2;
			}
		}
		return rowHeight;
	}
	
	/**
	 * Determine whether enterprise extension package installed on this phone
	 * @param db
	 * @return
	 */
	public static boolean isEntLicensed(TaskDatabase db)
	{
		// Once the flag is 1 or 0 it is kept until clearEntLicense or resetCachedValues sets it
		// back to -1. Until then the package manager is not asked again.
		if (entLicensed==1) return true;
		if (entLicensed<0)
		{
			Context c = db.getContext();
			Intent inEnt = new Intent();
			inEnt.setClassName("com.talvevo.vco.entext", "com.talvevo.vco.entext.License");
			List<ResolveInfo> activities = c.getPackageManager().queryIntentActivities(inEnt, PackageManager.MATCH_DEFAULT_ONLY);
			try
			{
				if (activities.size()>0)
				{
					ResolveInfo info = activities.get(0);
					PackageInfo entPackageInfo = null;
					try
					{
						entPackageInfo = c.getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
					}
					catch (Exception ex)
					{
						Logger.log("GetPackageInfo:" + ex.getMessage());
					}
					// If the shared user ID differs, entLicensed stays -1, so the next call
					// queries the package manager again.
					if (entPackageInfo.sharedUserId.compareTo("com.talvevo")==0)
					{
						if (db.getEntLicenseState()==1)
						{
							entLicensed = 1;
						}
						else entLicensed = 0;
					}
				}
				else entLicensed = 0;
			}
			catch (Exception ex)
			{
				Logger.log("Ent Check Package Info Error:" + ex.getMessage());
				entLicensed = 0;
			}
		}
		return (entLicensed==1);
	}
	
	/**
	 * Determine if the full sync succeeded. This function is cache aware
	 * @param db
	 * @return
	 */
	public static boolean isFullSyncSucceeded(TaskDatabase db)
	{
		if (fullSyncSucceeded<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("full_sync_succ","","False"))) 
			{
				fullSyncSucceeded = 1;
			}
			else fullSyncSucceeded = 0;
		}
		return (fullSyncSucceeded==1);
	}
	
	/**
	 * Get whether the sync succeeded. This function is cache aware
	 * @param db
	 * @return
	 */
	public static boolean isSyncSucceeded(TaskDatabase db)
	{
		if (syncSucceeded<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("succ_sync","","False"))) 
			{
				syncSucceeded = 1;
			}
			else syncSucceeded = 0;
		}
		return (syncSucceeded==1);
	}
	
	/**
	 * Determine whether the application is in sync with Google task. This function is cache aware
	 * @param db
	 * @return
	 */
	public static boolean isGoogleTasksSync(TaskDatabase db)
	{
		if (googleTasksSync<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("gts","","False"))) 
			{
				googleTasksSync = 1;
			}
			else googleTasksSync = 0;
		}
		return (googleTasksSync==1);
	}
	
	/**
	 * Determine if calendar full day flag is set in settings. this function is cache aware
	 * @param db
	 * @return
	 */
	public static boolean isCalendarFullDay(TaskDatabase db)
	{
		if (calendarFullDay<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("cal_full_day","events","False")))
			{
				calendarFullDay = 1;
			}
			else calendarFullDay = 0;
		}
		return calendarFullDay==1;
	}
	
	/**
	 * Determine whether the small calendar is enabled
	 * @param db
	 * @return
	 */
	public static boolean isSmallCalendar(TaskDatabase db)
	{
		if (smallCalendar<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("small_calendar","events","True")))
			{
				smallCalendar = 1;
			}
			else smallCalendar = 0;
		}
		return smallCalendar==1;
	}
	
	/**
	 * Get the event calendar cell height
	 * @param db
	 * @return
	 */
	public static int getEventRowHeight(TaskDatabase db)
	{
		if (eventRowHeight<0)
		{
			try
			{
				eventRowHeight = Integer.parseInt(db.getProperty("row_height","events",Integer.toString(2)));
			}
			catch (Exception ex)
			{
				eventRowHeight = 2;
			}
		}
		return eventRowHeight;
	}
	
	/**
	 * Obtain the calendar mode
	 * @param db
	 * @return
	 */
	public static int getCalendarMode(TaskDatabase db)
	{
		if (calendarMode<0)
		{
			try
			{
				calendarMode = Integer.parseInt(db.getProperty("calendarMode","","0"));
			}
			catch (Exception ex)
			{
				calendarMode = 0;
			}
		}
		return calendarMode;
	}
	
	/**
	 * Get the small calendar size
	 * @param db
	 * @return
	 */
	public static int getSmallCalendarSize(TaskDatabase db)
	{
		if (smallCalendarSize<0)
		{
			try
			{
				smallCalendarSize = Integer.parseInt(db.getProperty("small_calendar_size","events","1"));
			}
			catch (Exception ex)
			{
				smallCalendarSize = 1;
			}
		}
		return smallCalendarSize;
	}
	
	/**
	 * Determine whether to hide empty contacts
	 * @param db
	 * @return
	 */
	public static boolean isHideEmptyContacts(TaskDatabase db)
	{
		if (hideEmptyContacts<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("HideEmpty","contacts","False")))
			{
				hideEmptyContacts = 1;
			}
			else hideEmptyContacts = 0;
		}
		return hideEmptyContacts==1;
	}
	
	///
	///Determine sort by field for contacts screen
	///
	public static int getContactsSortBy(TaskDatabase db)
	{
		// readProperty is given no default, so a missing or non-numeric value ends in the catch
		// and yields 8. The try also covers the cache test, and the fallback is cached like a
		// value that was read.
		try
		{
			if (contactsSortBy<0)
			{
				contactsSortBy = Integer.parseInt(db.readProperty("SortBy","contacts"));
			}
		}
		catch (Exception ex)
		{
			contactsSortBy = 8;
		}
		return contactsSortBy;
	}
	
	///
	///Determine group by field for contacts screen
	///
	public static int getContactsGroupBy(TaskDatabase db)
	{
		if (contactsGroupBy<-1)
		{
			try
			{
				contactsGroupBy = Integer.parseInt(db.getProperty("GroupBy","contacts",Integer.toString(-1)));
			}
			catch (Exception ex)
			{
				contactsGroupBy = -1;
			}
		}
		return contactsGroupBy;
	}
	
	///
	///Get unique ID for current device
	///
	public static String getDeviceUid()
	{
		// Returns only the cached ID. It is null before getDeviceUniqueId or setDeviceUid has run,
		// and again after clearDeviceUid or resetCachedValues.
		return deviceUid;
	}
	
	/**
	 * Return a unique device identification string
	 * @param db
	 * @return
	 */
	public static synchronized String getDeviceUniqueId(TaskDatabase db)
	{
		// The ID is built once and persisted under DEVICE_UID. It stays the same across runs
		// unless setDeviceUid replaces it. The cached ID belongs to the application it was read from.
		if (deviceUid==null || deviceUidContext != db.context)
		{
			deviceUidContext = db.context;
			try {
				deviceUid = db.getProperty("DEVICE_UID","",null); 
				if (AppUtils.isNullOrEmpty(deviceUid))
				{
					// A UUID such as "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
					// "1B4E28BA2FA111D2883F0016D3CCA427". Its first 8 characters, "1B4E28BA",
					// follow the formatted database creation time and an underscore, and
					// buildTimestampCode is appended after them.
					String uid = UUID.randomUUID().toString().toUpperCase().replace("-", "");
					deviceUid = AppUtils.formatDateTime(db.creationDate) + "_" + uid.substring(0,8) + AppUtils.buildTimestampCode();
					db.setProperty("DEVICE_UID","",deviceUid);
				}
			} catch (Exception ex) {
				// On failure the ID is only the upper-cased creation time. It is kept in memory
				// but not stored, so a later run may produce a different ID.
				deviceUid = AppUtils.formatDateTime(db.creationDate).toUpperCase();
			}
		}
		Logger.log("getDeviceUniqueID device_unique_id:" + deviceUid);
		return deviceUid;
	}
	
	/**
	 * Save the default calendar file to connect to phone calendar
	 * @param c
	 * @param cid
	 */
	public static void setDefaultCalendarId(Context c, long cid)
	{
		AppSettings.defaultCalendarId = cid;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("defaultCalendar", defaultCalendarId);
		// commit writes synchronously and its result is not checked. The cache already holds the
		// new value even if the write fails.
		editor.commit();
	}
	
	/**
	 * Store the last sent IPs
	 * @param c
	 * @param ips
	 */
	public static void setLastSentIps(Context c, String ips)
	{
		lastSentIps = ips;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastSentIPs", lastSentIps);
		editor.commit();
	}
	
	/**
	 * Save date when to display the comment view
	 * @param c
	 * @param cd
	 */
	public static void setCommentDate(Context c, Calendar cd)
	{
		Logger.log("setShowCommentDate:" + AppUtils.formatDateKey(cd));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// Written with formatDateKey and read back by getCommentDate through parseDate2, so the
		// two formats must stay matched.
		editor.putString("COMMENT_DATE", AppUtils.formatDateKey(cd));
		editor.commit();
	}
	
	/**
	 * Whether to display the notification checkbox
	 * @param flag
	 * @param c
	 */
	public static void setShowNotificationCheckBox(Context c,boolean flag)
	{
		showNotificationCheckBox = (flag?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showNotificationCheckBox", showNotificationCheckBox);
		editor.commit();
	}
	
	public static void setImportEvents(TaskDatabase db, int ie)
	{
		db.setProperty("import_events","",Integer.toString(ie));
		importEvents = ie;
	}
	
	public static void setCoreHourStart(TaskDatabase db, int val, boolean portrait)
	{
		// Hours are clamped to 0..24, so setCoreHourStart(db, 30, true) stores 24 and a value of
		// -2 stores 0.
		if (val<0) val = 0;
		if (val>24) val = 24;
		// Portrait and landscape keep separate keys and separate caches.
		if (portrait)
		{
			// Storage is written only when the value differs from the cache. An unloaded cache
			// (-1) never equals a clamped hour, so the first call always writes.
			if (coreHourStart!=val)
			{
				db.setProperty("core_hour_start","",Integer.toString(val));
			}
			coreHourStart = val;
		}
		else
		{
			if (coreHourStartLand!=val)
			{
				db.setProperty("core_hour_start_land","",Integer.toString(val));
			}
			coreHourStartLand = val;
		}
	}
	
	public static void setDefaultSyncList(TaskDatabase db, long dsl)
	{
		db.setProperty("DEFAULT_SYNC_LIST","tasks",Long.toString(dsl));
		defaultSyncList = dsl;
	}
	
	public static void setDeviceUid(TaskDatabase db, String uid)
	{
		deviceUid = uid;
		db.setProperty("DEVICE_UID","",deviceUid);
	}
	
	public static void setCategoryFilter(TaskDatabase db, String category, String xml)
	{
		if (category.compareTo("events")==0)
		{
			eventsCategoryFilter = xml;
		}
		else if (category.compareTo("notes")==0)
		{
			notesCategoryFilter = xml;
		}
		else if (category.compareTo("tasks")==0)
		{
			tasksCategoryFilter = xml;
		}
		else if (category.compareTo("contacts")==0)
		{
			contactsCategoryFilter = xml;
		}
		// The filter is stored for any category, but only the four known names are cached.
		// getCategoryFilter returns "" for other names without reading storage.
		db.setProperty("cat_filter_xml",category,xml);
	}
	
	public static void setSearchEventSortAcc(TaskDatabase db, boolean sea)
	{
		db.setProperty("searchEventSortAcc","events",(sea?"1":"0"));
		searchEventSortAcc = (sea?1:0);
	}
	
	public static boolean isShowNotificationCheckBox(Context c)
	{
		if (showNotificationCheckBox<0)
		{
			try
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showNotificationCheckBox = prefs.getInt("showNotificationCheckBox", 1);
			}
			catch (Exception ex)
			{
				showNotificationCheckBox = 1;
			}
		}
		return (showNotificationCheckBox==1);
	}
	
	public static boolean isAvailable(Context c, int iFeature)
	{
		// Always returns true for any feature value.
		return true;
	}
	
	/**
	 * Positive results are reused for 30 calls only. After a successful check, the next 30 calls
	 * return true at once and each one raises usbCheckCount. The 31st call falls through, clears
	 * the cache and runs the full check again. A negative result is never reused, so every call
	 * made while unlicensed repeats the whole check.
	 */
	public static boolean isUsbLicensed(Context c,TaskDatabase db)
	{
		//Usb licensed is used in frequently place. Therefore, once check is ok, cache it to improve performance
		if ((usbLicensed==1) && (usbCheckCount<30))
		{
			usbCheckCount++;
			return true;
		}
		// Clearing the cache before the re-check means a failed lookup ends as -1 or 0, never as a
		// leftover 1.
		usbLicensed = -1;
		usbCheckCount = 0;
		
		// The encrypted license cached under "cache1" is checked first. The extension package is
		// queried only when that check gives no result.
		if (AppUtils.isLicensed(db))
		{
			String lic = db.getProperty("cache1", "", null);
			if (!AppUtils.isNullOrEmpty(lic)) usbLicensed = 1;
		}
		
		if (usbLicensed!=1)
		{
			Intent inEnt = new Intent();
			inEnt.setClassName("com.talvevo.vco.usbext", "com.talvevo.vco.usbext.License");
			List<ResolveInfo> activities = c.getPackageManager().queryIntentActivities(inEnt, PackageManager.MATCH_DEFAULT_ONLY);
			try
			{
				// With no matching activity the flag stays -1 and the call returns false.
				if (activities.size()>0)
				{
					ResolveInfo info = activities.get(0);
					PackageInfo entPackageInfo = null;
					try
					{
						entPackageInfo = c.getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
					}
					catch (Exception ex)
					{
						Logger.log("GetPackageInfo:" + ex.getMessage());
					}
					// The extension counts only when its package declares the expected shared user
					// ID and the database's USB license state is 1. Any other shared user ID
					// leaves the flag at -1.
					if (entPackageInfo.sharedUserId.compareTo("com.talvevo")==0)
					{
						if (db.getUsbLicenseState()==1)
						{
							usbLicensed = 1;
						}
						else usbLicensed = 0;
					}
				}
			}
			catch (Exception ex)
			{
				Logger.log("USB Check Package Info Error:" + ex.getMessage());
				usbLicensed = 0;
			}
		}
		return usbLicensed==1;
	}
	
	public static boolean isContactsLogin(TaskDatabase db)
	{
		if (contactsLogin<0)
		{
			if (AppUtils.parseBoolean(db.getProperty("contacts_login","","False")))
			{
				contactsLogin = 1;
			}
			else contactsLogin = 0;
		}
		return (contactsLogin==1);
	}
	
	/**
	 * Return what calendar file the application syncs to
	 * @param db
	 * @return
	 */
	public static int getSyncCalendar(TaskDatabase db)
	{
		if (syncCalendar<0) 
		{
			// A missing value defaults to 1.
			syncCalendar = Integer.parseInt(db.getProperty("sync_calendar", "", Integer.toString(1)));
			// A negative stored value is cached as 1.
			if (syncCalendar<0) syncCalendar = 1;
		}
		return syncCalendar;
	}
	
	/**
	 * Determine whether the cached enterprise flag is valid
	 * @param db
	 * @return
	 */
	private static boolean isEntValid(TaskDatabase db)
	{
		try
		{
			// entValid is worked out once. After that only setEntValid or resetCachedValues
			// changes it.
			if (entValid<0)
			{
				try 
				{
					String mes = null;
					String key = db.decrypt(db.getProperty("cache_ent2","",null),AppUtils.getCacheKey());
					String code = db.decrypt(db.getProperty("cache_ent1","",null),AppUtils.getCacheKey());
					mes = db.decrypt(db.getProperty("cache_ent3","",null),AppUtils.getCacheKey());
					// Because && binds tighter than ||, this reads as ((key and code non-empty) or
					// mes non-empty) and mes equals "1". Any exception in this block sets entValid
					// to 0, and that 0 is cached like a real result.
					if ((!AppUtils.isNullOrEmpty(key) && !AppUtils.isNullOrEmpty(code) || !AppUtils.isNullOrEmpty(mes)) && (mes.compareTo("1")==0))
					{
						entValid = 1;
					}
					else entValid = 0;
				}
				catch (Exception ex)
				{
					Logger.log("Sub Error:" + ex.getMessage());
					entValid = 0;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log("isEntOk Error:" + ex.getMessage());
		}
		return entValid==1;
	}
	
	public static void clearDeviceUid()
	{
		// Forces the next getDeviceUniqueId to read storage again. The stored ID itself is kept.
		deviceUid = null;
	}
	
	public static void setDefaultStartApp(Context c,int app)
	{
		Logger.log("setStartDefaultApp:" + app);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("DEFAULT_START", app);
		editor.commit();
	}
	
	public static void saveEncryptionKey(Context c,String key)
	{
		// A null or empty key is ignored and leaves the stored key untouched.
		if (AppUtils.isNullOrEmpty(key)) return;
		try
		{
			String fmCode = AesCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", key);
			String pwdKey = "";
			
			// The ciphertext is split in two. Its first 4 characters, followed by an encryption of
			// those 4 characters, go to vc_fmcode, and the remainder goes to vc_pwdkey. For a
			// 10-character ciphertext "ABCDEFGHIJ", vc_pwdkey gets "EFGHIJ" and vc_fmcode starts
			// with "ABCD". getEncryptionKey rebuilds the ciphertext from the first 4 characters of
			// vc_fmcode plus vc_pwdkey.
			if (fmCode.length()>6)
			{
				pwdKey = fmCode.substring(4) ;
				fmCode = fmCode.substring(0, 4) + AesCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", fmCode.substring(0,4));
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("vc_fmcode", fmCode);
			editor.putString("vc_pwdkey", pwdKey);
			editor.commit();
			// The cache is updated only after commit. Any exception is swallowed and leaves the
			// previous key cached.
			encryptionKey = key;
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Save whether to display the Android calendar
	 * @param flag
	 * @param c
	 */
	public static void setDisplayAndroidCalendar(Context c,boolean flag)
	{
		if (flag)
		{
			displayAndroidCalendar = 1;
		}
		else displayAndroidCalendar = 0;
		androidCalendarSet = 1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("displayAndroidCalendar", displayAndroidCalendar);
		editor.commit();
	}
	
	/**
	 * Set the import contacts value
	 * @param db
	 * @param ic
	 */
	public static void setImportContacts(TaskDatabase db, int ic)
	{
		db.setProperty("import_contacts","",Integer.toString(ic));
		importContacts = ic;
	}
	
	public static void setCoreHourEnd(TaskDatabase db, int val, boolean portrait)
	{
		// Uses the same clamping and write-on-change rule as setCoreHourStart.
		if (val<0) val = 0;
		if (val>24) val = 24;
		if (portrait)
		{
			if (coreHourEnd!=val)
			{
				db.setProperty("core_hour_end","",Integer.toString(val));
			}
			coreHourEnd = val;
		}
		else
		{
			if (coreHourEndLand!=val)
			{
				db.setProperty("core_hour_end_land","",Integer.toString(val));
			}
			coreHourEndLand = val;
		}
	}
	
	public static void setCachedLicense(TaskDatabase db, String lic)
	{
		cachedLicense = lic;
		// The license is cached in plain form and stored encrypted with AppUtils.getCacheKey under
		// "cache1". getCachedLicense decrypts it, and isUsbLicensed checks that it is non-empty.
		db.setProperty("cache1","",db.encrypt(lic,AppUtils.getCacheKey()));
	}
	
	public static void setContactFlag(TaskDatabase db,boolean cf)
	{
		db.setProperty("contact_flag","contacts",(cf?"1":"0"));
		contactFlag = (cf?1:0);
	}
	
	public static boolean isAlwaysAvailable(Context c)
	{
		// Always returns true; the Context is not used.
		return true;
	}
	
	public static boolean isMpvpLicensed(TaskDatabase db)
	{
		try
		{
			String lic = getCachedLicense(db);
			// The license needs more than 4 characters, so "MPVPx" passes while "MPVP" alone
			// returns false. The prefix comparison ignores case. A missing license arrives here as
			// "" from getCachedLicense.
			if (lic.length()>4)
			{
				if (lic.substring(0, 4).toUpperCase().compareTo("MPVP")==0)
				{
					return true;
				}
				return false;
			}
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	public static String getLastSentIps(Context c)
	{
		if (lastSentIps==null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			lastSentIps = prefs.getString("lastSentIPs", "");
		}
		return lastSentIps;
	}
	
	public static String getCachedCalendarTimeZone()
	{
		// Null until getCalendarTimeZone or setCalendarTimeZone has run.
		return AppSettings.calendarTimeZone;
	}
	
	public static String getCachedLicense(TaskDatabase db)
	{
		if (cachedLicense==null)
		{
			try 
			{
				cachedLicense = db.decrypt(db.getProperty("cache1","",null),AppUtils.getCacheKey());
				// A missing or undecryptable value is cached as "", so storage is read only once
				// until setCachedLicense or resetCachedValues runs.
				if (cachedLicense==null) cachedLicense = "";
			} catch (Exception ex) 
			{
				cachedLicense = "";
			}
		}
		return cachedLicense;
	}
	
	public static String getCategoryFilter(TaskDatabase db,String key)
	{
		if (key.compareTo("events")==0)
		{
			if (eventsCategoryFilter==null)
			{
				eventsCategoryFilter = db.getProperty("cat_filter_xml",key,"");
			}
			return eventsCategoryFilter;
		}
		else if (key.compareTo("notes")==0)
		{
			if (notesCategoryFilter==null)
			{
				notesCategoryFilter = db.getProperty("cat_filter_xml",key,"");
			}
			return notesCategoryFilter;
		}
		else if (key.compareTo("tasks")==0)
		{
			if (tasksCategoryFilter==null)
			{
				tasksCategoryFilter = db.getProperty("cat_filter_xml",key,"");
			}
			return tasksCategoryFilter;
		}
		else if (key.compareTo("contacts")==0)
		{
			if (contactsCategoryFilter==null)
			{
				contactsCategoryFilter = db.getProperty("cat_filter_xml",key,"");
			}
			return contactsCategoryFilter;
		}
		return "";
	}
	
	public static void setPasswordHint(Context c,String hint)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("vc_pHint", hint);
		editor.commit();
	}
	
	public static void setDisplayCalendarEventBar(Context c,boolean flag)
	{
		displayCalendarEventBar = (flag?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("displayCalendarEventBar", displayCalendarEventBar);
		editor.commit();
	}
	
	public static void setAutoSnoozeMinutes(TaskDatabase db,int asm)
	{
		db.setProperty("autoSnoozeMinutes","",Integer.toString(asm));
		autoSnoozeMinutes = asm;
	}
	
	public static void setContactFav(TaskDatabase db,boolean cf)
	{
		db.setProperty("contact_fav","contacts",(cf?"1":"0"));
		contactFav = (cf?1:0);
	}
	
	/**
	 * Reads the cache only. It returns false until isIncludeBirthday or setIncludeBirthday has set
	 * the cache.
	 */
	public static boolean isBirthdayIncluded()
	{
		return (includeBirthday==1);
	}
	
	public static int getImportEvents(TaskDatabase db)
	{
		if (importEvents<0)
		{
			try 
			{
				importEvents = Integer.parseInt(db.getProperty("import_events","","0"));
			} catch (Exception ex) 
			{
				importEvents = 0;
			}
		}
		return importEvents;
	}
	
	/**
	 * Reset the cached setting values
	 */
	public static void resetCachedValues()
	{
		// Only the fields listed here are cleared. Flags such as displayCompletedTasks,
		// updatePhotoWhenSync, useAlarmClock, googleTasksAutoSync, defaultCalendarId,
		// cateColorFullRow, userTabMode, and the photo and watermark flags other than
		// showPhotoInCalendar keep their cached values.
		gridModeDay = -1;
		gridMode = -1;
		tabMode = -1;
		includeBirthday = -1;
		notesSortBy = -1;
		// Group-by fields and defaultSyncList return to their own start values (-99 and -2),
		// matching the getters' below -1 test.
		notesGroupBy = -99;
		hideEmptyNotes = -1;
		tasksSortBy = -1;
		tasksGroupBy = -99;
		hideEmptyTasks = -1;
		rowHeight = -1;
		usbLicensed = -1;
		usbCheckCount = 0;
		entLicensed = -1;
		entValid = -1;
		syncCalendar = -1;
		smallCalendar = -1;
		smallCalendarSize = -1;
		calendarMode = -1;
		eventRowHeight = -1;
		calendarFullDay = -1;
		contactsLogin = -1;
		lastContactTab = -1;
		contactsGroupBy = -99;
		hideEmptyContacts = -1;
		contactsSortBy = -1;
		pendingFlag = 1;
		calendarTimeZone = null;
		eventTimeZone = null;
		notesCategoryFilter = null;
		tasksCategoryFilter = null;
		eventsCategoryFilter = null;
		contactsCategoryFilter = null;
		syncSucceeded = -1;
		fullSyncSucceeded = -1;
		coreHourStart = -1;
		coreHourEnd = -1;
		coreHourStartLand = -1;
		coreHourEndLand = -1;
		googleTasksSync = -1;
		eventStartMinutes = -1;
		eventDuration = -1;
		noteFontSize = -1;
		noteHyperlink = -1;
		noteCategoryColor = -1;
		notesGridMode = -1;
		diaryGridMode = -1;
		textSelectable = -1;
		displayTasksByCompleted = -1;
		syncGoogleTask = -1;
		syncSettingFlag = -1;
		autoBackup = -1;
		backupGoogleDrive = -1;
		defaultSyncList = -2;
		backupEncrypt = -1;
		syncGoogleWhenSyncOutlook = -1;
		contactFlag = -1;
		contactFav = -1;
		autoSnoozeMinutes = -1;
		searchIncludeCategories = -1;
		searchEventSortAcc = -1;
		swipeHorizontal = -1;
		importEvents = -1;
		importContacts = -1;
		cachedLicense = null;
		askExit = -1;
		showPhotoInCalendar = -1;
		encryptionKey = null;
		deviceUid = null;
	}
	
	/**
	 * Save whether to display the event background color
	 * @param flag
	 * @param c
	 */
	public static void setDisplayEventBgColor(Context c,boolean flag)
	{
		displayEventBgColor = (flag?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("displayEventBgColor", displayEventBgColor);
		editor.commit();
	}
	
	
	public static void setNoteFontSize(TaskDatabase db,int fontsize)
	{
		// Sizes above 3 become 0 before storing. Negative sizes pass through unchanged.
		if (fontsize>3) fontsize = 0;
		if (noteFontSize!=fontsize) db.setProperty("notefontsize","notes",Integer.toString(fontsize));
		noteFontSize = fontsize;	
	}
	
	public static void setEventTimeZone(TaskDatabase db,String s)
	{
		eventTimeZone = s;
		db.setProperty("eventTimeZone","",AppSettings.eventTimeZone);
	}
	
	public static void setGoogleTasksAutoSync(TaskDatabase db,boolean s)
	{
		db.setProperty("googleTasksAutoSync","tasks",(s?"1":"0"));
		googleTasksAutoSync = (s?1:0);
	}
	
	public static boolean isDisplayAndroidCalendar(Context c)
	{
		// Below API 14 this returns false without touching the cache.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) return false;
		if (displayAndroidCalendar <0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				displayAndroidCalendar = prefs.getInt("displayAndroidCalendar",0);
			} catch (Exception ex) {
				displayAndroidCalendar = 0;
			}
		}
		return (displayAndroidCalendar==1);
	}
	
	public static boolean isUserInInviteList(Context c,String userid)
	{
		try
		{
			Logger.log("userInInviteList userid:" + userid);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String invList = prefs.getString("FriendInviteList", "");
			if (invList==null) invList = "";
			Logger.log("userInInviteList invList:" + invList);
			// The list is stored as ",id1,id2," with a comma at both ends, so searching for ",id,"
			// matches whole IDs only. In ",12,34," a search for 3 looks for ",3," and does not
			// match.
			if (invList.indexOf("," + userid + ",")>=0) return true;
			return false;
		}
		catch (Exception ex)
		{
			Logger.log("userInInviteList Error:" + ex.getMessage());
			return false;
		}
	}
	
	public static int getImportContacts(TaskDatabase db)
	{
		if (importContacts<0)
		{
			try {
				importContacts = Integer.parseInt(db.getProperty("import_contacts","","0"));
			} catch (Exception ex) {
				importContacts = 0;
			}
		}
		return importContacts;
	}
	
	public static void addToInviteList(Context c,String userid)
	{
		try
		{
			Logger.log("addToInviteList userid:" + userid);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String invList = prefs.getString("FriendInviteList", "");
			if (invList==null) invList = "";
			if (invList.indexOf("," + userid+",")>=0)
			{
				Logger.log("User already in list, skip");
				return;
			}
			String newinvList;
			// The first entry creates both delimiters, giving ",12,". Later entries append "34,"
			// to give ",12,34,".
			if (invList.length()==0)
			{
				newinvList = "," + userid + ",";
			}
			else newinvList = invList + userid + ",";
			Logger.log("addToInviteList invList:" + newinvList);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("FriendInviteList", newinvList);
			editor.commit();
		}
		catch (Exception ex)
		{
			Logger.log("addToInviteList Error:" + ex.getMessage());
		}
	}
	
	
	public static void setShowPhotoInCalendar(Context c,boolean setting)
	{
		showPhotoInCalendar = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoInCalendar", showPhotoInCalendar);
		editor.commit();
	}
	public static void setEventStartTime(TaskDatabase db,int eventStart)
	{
		if (eventStartMinutes!=eventStart)
		{
			db.setProperty("event_start_time","events",Integer.toString(eventStart));
		}
		eventStartMinutes = eventStart;
	}
	
	public static void setCalendarTimeZone(TaskDatabase db,String s)
	{
		calendarTimeZone = s;
		db.setProperty("calendarTimeZone","",AppSettings.calendarTimeZone);
	}
	
	public static void setSyncGoogleWhenSyncOutlook(TaskDatabase db,boolean s)
	{
		db.setProperty("syncGoogleWhenSyncOutlook","",(s?"1":"0"));
		syncGoogleWhenSyncOutlook = (s?1:0);
	}
	
	public static boolean isDisplayCalendarEventBar(Context c)
	{
		if (displayCalendarEventBar<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				displayCalendarEventBar = prefs.getInt("displayCalendarEventBar", 1);
			} catch (Exception ex) {
				displayCalendarEventBar = 1;
			}
		}
		return (displayCalendarEventBar==1);
	}
	
	public static void clearEntLicense()
	{
		entLicensed = -1;
	}
	
	public static void removeFromInviteList(Context c,String userid)
	{
		try
		{
			Logger.log("removeFoInviteList userid:" + userid);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String invList = prefs.getString("FriendInviteList", "");
			if (invList==null) invList = "";
			if (invList.indexOf("," + userid + ",")<0)
			{
				Logger.log("User not in list, skip");
				return;
			}
			// Replacing ",12," with a single comma keeps the delimiters, so ",12,34," becomes
			// ",34,". Every occurrence is replaced.
			String newinvList = invList.replace("," + userid + ",", ",");
			Logger.log("removeFoInviteList invList:" + newinvList);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("FriendInviteList", newinvList);
			editor.commit();
		}
		catch (Exception ex)
		{
			Logger.log("removeFoInviteList Error:" + ex.getMessage());
		}
	}
	
	public static void setShowPhotoWatermarkCalendar(Context c,boolean setting)
	{
		showPhotoWatermarkCalendar = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoWatermarkCalendar", showPhotoWatermarkCalendar);
		editor.commit();
	}
	
	public static void setEventDuration(TaskDatabase db,int duration)
	{
		if (eventDuration!=duration)
		{
			db.setProperty("event_duration","events",Integer.toString(duration));
		}
		eventDuration = duration;
	}
	
	public static void setBackupEncrypt(TaskDatabase db, boolean encrypt)
	{
		db.setProperty("backup_encrypt","",(encrypt?"1":"0"));
		backupEncrypt = (encrypt?1:0);
	}
	
	public static boolean isDisplayEventBgColor(Context c)
	{
		if (displayEventBgColor<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				displayEventBgColor = prefs.getInt("displayEventBgColor",0);
			} catch (Exception ex) {
				displayEventBgColor = 0;
			}
		}
		return (displayEventBgColor==1);
	}
	
	public static boolean isSearchEventSortAcc(TaskDatabase db)
	{
		if (searchEventSortAcc<0)
		{
			try
			{
				// This setting is stored as "1" or "0" and parsed as an integer. A stored "True"
				// would fail to parse and fall back to 0.
				searchEventSortAcc = Integer.parseInt(db.getProperty("searchEventSortAcc","events","0"));
			}
			catch (Exception ex)
			{
				searchEventSortAcc = 0;
			}
		}
		return searchEventSortAcc==1;
	}
	
	public static int getAutoSnoozeMinutes(TaskDatabase db)
	{
		if (autoSnoozeMinutes<0)
		{
			try {
				autoSnoozeMinutes = Integer.parseInt(db.getProperty("autoSnoozeMinutes","","0"));
			} catch (Exception ex) {
				autoSnoozeMinutes = 0;
			}
		}
		return autoSnoozeMinutes;
	}
	
	public static long getDefaultCalendarId(Context c)
	{
		if (defaultCalendarId<-1)
		{
			try {
				// The calendar ID is read only when the Android calendar is displayed; otherwise
				// -1 is cached. Neither resetCachedValues nor setDisplayAndroidCalendar clears
				// this cache. It therefore reflects the display flag at the first call until
				// setDefaultCalendarId replaces it.
				if (isDisplayAndroidCalendar(c)) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
					defaultCalendarId = prefs.getLong("defaultCalendar", -1);
				} 
				else defaultCalendarId = -1;
			} catch (Exception ex) {
				defaultCalendarId = -1;
			}
		}
		return defaultCalendarId;
	}
	
	/**
	 * Set phone only name
	 */
	public static void setPhoneOnlyName(Context c, String phoneOnly)
	{
		AppSettings.phoneOnlyName = phoneOnly;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("phoneOnlyName", AppSettings.phoneOnlyName);
		editor.commit();
	}
	
	public static void setShowPhotoWatermarkNote(Context c,boolean setting)
	{
		showPhotoWatermarkNote = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoWatermarkNote", showPhotoWatermarkNote);
		editor.commit();
	}
	
	public static void setNotesSortBy(TaskDatabase db, int nsb)
	{
		// Writes are skipped when the value equals the cache, so the cache must match what is
		// stored. A never-loaded cache (-1) always triggers a write.
		if (notesSortBy!=nsb)
		{
			db.setProperty("SortBy","notes",Integer.toString(nsb));	
		}
		notesSortBy = nsb;
	}
	
	public static void setBackupGoogleDrive(TaskDatabase db,boolean backup)
	{
		db.setProperty("backup_google_drive","",(backup?"1":"0"));
		backupGoogleDrive = (backup?1:0);
	}
	
	public static void setShowPhotoInNote(Context c,boolean setting)
	{
		showPhotoInNote = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoInNote", showPhotoInNote);
		editor.commit();
	}
	
	public static void setNotesGroupBy(TaskDatabase db, int ngb)
	{
		if (notesGroupBy!=ngb)
		{
			db.setProperty("GroupBy","notes",Integer.toString(ngb));
		}
		notesGroupBy = ngb;
	}
	
	public static void setAutoBackup(TaskDatabase db,boolean autobackup)
	{
		db.setProperty("auto_backup","",(autobackup?"1":"0"));
		autoBackup = (autobackup?1:0);
	}
	
	public static boolean isShowPhotoInCalendar(Context c)
	{
		if (showPhotoInCalendar<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoInCalendar = prefs.getInt("showPhotoInCalendar",1);
			} catch (Exception ex) {
				showPhotoInCalendar = 1;
			}
		}
		return (showPhotoInCalendar==1);
	}
	
	public static boolean isContactFlag(TaskDatabase db)
	{
		if (contactFlag<0)
		{
			try 
			{
				contactFlag = Integer.parseInt(db.getProperty("contact_flag","contacts","0"));
			} catch (Exception ex) {
				contactFlag = 0;
			}
		}
		return (contactFlag==1);
	}
	
	public static void setShowPhotoWatermarkTask(Context c,boolean setting)
	{
		showPhotoWatermarkTask = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoWatermarkTask", showPhotoWatermarkTask);
		editor.commit();
	}
	
	public static void setTasksSortBy(TaskDatabase db, int tsb)
	{
		if (tasksSortBy!=tsb)
		{
			db.setProperty("SortBy","tasks",Integer.toString(tsb));
		}
		tasksSortBy = tsb;
	}
	
	public static void setUseAlarmClock(TaskDatabase db, boolean useAlarmClock)
	{
		db.setProperty("useAlarmClock","",(useAlarmClock?"1":"0"));
		AppSettings.useAlarmClock = (useAlarmClock?1:0);
	}
	
	public static boolean isShowPhotoWatermarkCalendar(Context c)
	{
		if (showPhotoWatermarkCalendar<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoWatermarkCalendar = prefs.getInt("showPhotoWatermarkCalendar",0);
			} catch (Exception ex) {
				showPhotoWatermarkCalendar = 0;
			}
		}
		return (showPhotoWatermarkCalendar==1);
	}
	
	public static boolean isContactFav(TaskDatabase db)
	{
		if (contactFav<0)
		{
			try 
			{
				contactFav = Integer.parseInt(db.getProperty("contact_fav","contacts","0"));
			} catch (Exception ex) {
				contactFav = 0;
			}
		}
		return (contactFav==1);
	}
	
	public static void setShowPhotoInTask(Context c,boolean setting)
	{
		showPhotoInTask = (setting?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showPhotoInTask", showPhotoInTask);
		editor.commit();
	}
	
	public static void setTasksGroupBy(TaskDatabase db, int tgb)
	{
		if (tasksGroupBy!=tgb)
		{
			db.setProperty("GroupBy","tasks",Integer.toString(tgb));
		}
		tasksGroupBy = tgb;
	}
	
	public static void setSyncGoogleTask(TaskDatabase db,boolean sc)
	{
		db.setProperty("sync_google_task","tasks",(sc?"1":"0"));
		syncGoogleTask = (sc?1:0);
	}
	
	public static boolean isShowPhotoWatermarkNote(Context c)
	{
		if (showPhotoWatermarkNote<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoWatermarkNote = prefs.getInt("showPhotoWatermarkNote",0);
			} catch (Exception ex) {
				showPhotoWatermarkNote = 0;
			}
		}
		return (showPhotoWatermarkNote==1);
	}
	
	public static boolean isFeatureAvailable(TaskDatabase db)
	{
		// Always returns true; the database is not used.
		return true;
	}	
	
	/**
	 * Save flag whether to ask user for confirmation when exiting program
	 * @param c
	 * @param askExitFlag
	 */
	public static void setAskExit(Context c, boolean askExitFlag)
	{
		askExit = (askExitFlag?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ask_exit", askExit);
		editor.commit();
	}
	
	/**
	 * Save row height to database
	 * @param db
	 * @param rh row height
	 */
	public static void setRowHeight(TaskDatabase db, int rh) 
	{
		// "row_height" with an empty section is a separate value from the "events" row height used
		// by getEventRowHeight.
		if (rowHeight!=rh) db.setProperty("row_height","" ,Integer.toString(rh));
		rowHeight = rh;
	}
	
	public static void setDisplayTasksByCompleted(TaskDatabase db,boolean dtc)
	{
		db.setProperty("display_tasks_by_completed","events",(dtc?"1":"0"));
		displayTasksByCompleted = (dtc?1:0);
	}
	
	public static boolean isShowPhotoInNote(Context c)
	{
		if (showPhotoInNote<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoInNote = prefs.getInt("showPhotoInNote",1);
			} catch (Exception ex) {
				showPhotoInNote = 1;
			}
		}
		return (showPhotoInNote==1);
	}
	
	/**
	 * Determine whether to auto sync with Google tasks
	 * @param db
	 */
	public static boolean isGoogleTasksAutoSync(TaskDatabase db)
	{
		if (googleTasksAutoSync<0)
		{
			try {
				googleTasksAutoSync = Integer.parseInt(db.getProperty("googleTasksAutoSync","tasks","1"));
			} catch (Exception ex) {
				googleTasksAutoSync = 1;
			}
		}
		return (googleTasksAutoSync==1);
	}
	
	public static void setSwipeHorizontal(Context c,boolean swipeHor)
	{
		swipeHorizontal = (swipeHor?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("swipe_hor", swipeHorizontal);
		editor.commit();
	}
	
	public static void setEventRowHeight(TaskDatabase db,int erh)
	{
		if (eventRowHeight!=erh) db.setProperty("row_height","events",Integer.toString(erh));
		eventRowHeight = erh;
	}
	
	public static void setTextSelectable(TaskDatabase db,boolean useSelectable)
	{
		db.setProperty("text_selectable","notes",(useSelectable?"1":"0"));
		textSelectable = (useSelectable?1:0);
	}
	
	/**
	 * Determine whether to show watermark
	 * @param c
	 * @return
	 */
	public static boolean isShowPhotoWatermarkTask(Context c)
	{
		if (showPhotoWatermarkTask<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoWatermarkTask = prefs.getInt("showPhotoWatermarkTask",0);
			} catch (Exception ex) {
				showPhotoWatermarkTask = 0;
			}
		}
		return (showPhotoWatermarkTask==1);
	}
	
	/**
	 * Determine whether to also sync with Google when syncing with Outlook
	 * @param db Default access to application storage
	 * @return true if also sync with Google
	 */
	public static boolean isSyncGoogleWhenSyncOutlook(TaskDatabase db)
	{
		if (syncGoogleWhenSyncOutlook<0)
		{
			try {
				syncGoogleWhenSyncOutlook = Integer.parseInt(db.getProperty("syncGoogleWhenSyncOutlook","","1"));
			} catch (Exception ex) {
				syncGoogleWhenSyncOutlook = 1;
			}
		}
		return (syncGoogleWhenSyncOutlook==1);
	}
	
	/**
	 * Save whether to include categories when user search
	 * @param sc true to include categories
	 */
	public static void setSearchIncludeCategories(Context c,boolean sc)
	{
		searchIncludeCategories = (sc?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("searchIncludeCategories", searchIncludeCategories);
		editor.commit();
	}
	
	/**
	 * Set the calendar mode
	 * @param db
	 * @param mode
	 */
	public static void setCalendarMode(TaskDatabase db,int mode)
	{
		if (calendarMode!=mode) db.setProperty("calendarMode","",Integer.toString(mode));
		calendarMode = mode;
	}
	
	/**
	 * Set grid mode notes 
	 * @param db
	 * @param gm
	 */
	public static void setGridMode(TaskDatabase db,boolean gm)
	{
		// Writes the database-backed notes grid flag read by isNotesGridMode. setGridModeNotes
		// writes the separate "GridMode" preference read by isGridMode.
		db.setProperty("grid_mode","notes",(gm?"1":"0"));
		notesGridMode = (gm?1:0);
	}
	
	/**
	 * Determine whether to show photo in task screen
	 * @param c
	 * @return
	 */
	public static boolean isShowPhotoInTask(Context c)
	{
		if (showPhotoInTask<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				showPhotoInTask = prefs.getInt("showPhotoInTask",1);
			} catch (Exception ex) {
				showPhotoInTask = 1;
			}
		}
		return (showPhotoInTask==1);
	}
	
	/**
	 * Determine whether backup data is encrypted or not
	 * @param db
	 * @return
	 */
	public static boolean isBackupEncrypt(TaskDatabase db)
	{
		if (backupEncrypt<0)
		{
			try {
				backupEncrypt = Integer.parseInt(db.getProperty("backup_encrypt","","1"));
			} catch (Exception ex) {
				backupEncrypt = 1;
			}
		}
		return (backupEncrypt==1);
	}
	
	public static long getDefaultSyncList(TaskDatabase db)
	{
		// Only values below -1 count as unread. The default -1 is cached as a real value.
		if (defaultSyncList<-1)
		{
			try {
				defaultSyncList = Long.parseLong(db.getProperty("DEFAULT_SYNC_LIST","tasks","-1"));
			} catch (Exception ex) {
				defaultSyncList = -1;	
			}
		}
		return defaultSyncList;
	}
	
	/**
	 * Save whether the color should be applied to entire row
	 * @param flag true to make the color apply to entire row
	 */
	public static void setCateColorFullRow(Context c, boolean flag)
	{
		cateColorFullRow = (flag?1:0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cateColorFullrow", cateColorFullRow);
		editor.commit();
	}
	
	/**
	 * Set the small calendar size
	 * @param db
	 * @param edit
	 */
	public static void setSmallCalendarSize(TaskDatabase db,int edit)
	{
		if (smallCalendarSize!=edit)  db.setProperty("small_calendar_size","events",Integer.toString(edit));
		smallCalendarSize = edit;
	}
	
	/**
	 * Set grid mode of diary
	 * @param db
	 * @param dgm
	 */
	public static void setDiaryGridMode(TaskDatabase db,boolean dgm)
	{
		db.setProperty("grid_mode","diary",(dgm?"1":"0"));
		diaryGridMode = (dgm?1:0);
	}
	
	/**
	 * Determine whether this build is a special build or not
	 * @return
	 */
	public static boolean isSpecialBuild(Context c)
	{
		// The Context is not used. Only a flag value of exactly 1 counts.
		return AppUtils.specialBuildFlag == 1;
	}
	
	/**
	 * Password hint
	 */
	public static String getPasswordHint(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getString("vc_pHint","");
	}
	
	public static void setNeedShowClassModeReminder(Context c,boolean flag)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("NeedShowClassModeReminder",flag);
		editor.commit();
	}
	
	/**
	 * Save sort by field for contacts
	 * @param db
	 * @param csb
	 */
	public static void setContactsSortBy(TaskDatabase db,int csb)
	{
		if (contactsSortBy!=csb)
		{
			db.setProperty("SortBy","contacts",Integer.toString(csb));
		}
		contactsSortBy = csb;
	}
	
	/**
	 * Save whether to use hyper link in notes screen
	 * @param hl
	 */
	public static void setNoteHyperlink(TaskDatabase db,boolean hl)
	{
		db.setProperty("notehyperlink","notes",(hl?"1":"0"));
		noteHyperlink = (hl?1:0);
	}
	
	//
	// whether to use google drive to store backup file or not
	//
	public static boolean isBackupGoogleDrive(TaskDatabase db)
	{
		if (backupGoogleDrive<0)
		{
			try
			{
				backupGoogleDrive = Integer.parseInt(db.getProperty("backup_google_drive", "", "0"));
			}
			catch (Exception ex)
			{
				backupGoogleDrive = 0;
			}
		}
		return (backupGoogleDrive==1);
	}
	
	/**
	 * Retrieve the encryption key to encrypt backup file
	 * @param c
	 * @return current encryption key or the default key
	 */
	public static String getEncryptionKey(Context c)
	{
		if (encryptionKey==null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String fmCode = prefs.getString("vc_fmcode", null);
			String pwdKey = prefs.getString("vc_pwdkey", null);
			
			// Both stored parts must be present. Otherwise the key counts as empty and the
			// built-in default below is returned.
			if ((fmCode==null) || (pwdKey==null))
			{
				encryptionKey= null;
			}
			else encryptionKey = fmCode.substring(0, 4) + pwdKey;
			if (encryptionKey==null) encryptionKey = "";
			try
			{
				if (!AppUtils.isNullOrEmpty(encryptionKey))
				{
					encryptionKey = AesCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", encryptionKey);
				}
			}
			catch (Exception ex)
			{
				// A decryption failure caches the built-in default, so later calls return it
				// without retrying until saveEncryptionKey or resetCachedValues runs.
				encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
			}
		}
		// An empty cache means no user key was saved. Callers always receive a non-empty key.
		if (AppUtils.isNullOrEmpty(encryptionKey)) return "ENCRYPTION_KEY_PLACEHOLDER";
		return encryptionKey;
	}
	
	/**
	 * Save whether to use tabbed user interface
	 * @param c
	 * @param userTabFlag
	 */
	public static void setUserTabMode(Context c,boolean userTabFlag)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("userTabMode", userTabFlag);
		editor.commit();
		// The cache takes the argument as given, without the Honeycomb check that isUserTabMode
		// applies when loading. resetCachedValues does not clear this cache.
		userTabMode = (userTabFlag?1:0);
	}
	
	/**
	 * Save group by field for current contact group
	 * @param db
	 * @param cgb current group by field
	 */
	public static void setContactsGroupBy(TaskDatabase db,int cgb)
	{
		if (contactsGroupBy!=cgb)
		{
			db.setProperty("GroupBy","contacts",Integer.toString(cgb));
		}
		contactsGroupBy = cgb;
	}
	
	/**
	 * Save whether to apply category color
	 * @param nl1
	 */
	public static void setNoteCategoryColor(TaskDatabase db,boolean nl1)
	{
		db.setProperty("notecatecolor","notes",(nl1?"1":"0"));
		noteCategoryColor = (nl1?1:0);
	}
	
	/**
	 * Get whether auto backup is enabled
	 * @param db
	 * @return
	 */
	public static boolean isAutoBackup(TaskDatabase db)
	{
		if (autoBackup<0)
		{
			try {
				autoBackup = Integer.parseInt(db.getProperty("auto_backup","","0"));
			} catch (Exception ex) {
				autoBackup = 0;
			}
		}
		return (autoBackup==1);
	}
	
	/**
	 * Save whether to use grid mode in notes screen
	 * @param c
	 * @param saveGridMode
	 */
	public static void setGridModeNotes(Context c,boolean saveGridMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// This is the "GridMode" preference read by isGridMode. It is separate from the database
		// flag written by setGridMode.
		editor.putBoolean("GridMode", saveGridMode);
		editor.commit();
		gridMode = (saveGridMode?1:0);
	}
	
	/**
	 * Save the tab that the user should be displayed during next contacts screen start
	 * @param db
	 * @param i
	 */
	public static void setLastContactTab(TaskDatabase db,int i)
	{
		if (lastContactTab!=i)
		{
			db.setProperty("last_contact_tab","contacts",Integer.toString(i));
		}
		lastContactTab = i;
	}
	
	/**
	 * Save whether to add completed task to it's due date
	 * @param db
	 * @param dct	true to add completed task on it's due date 
	 */
	public static void setDisplayCompletedTasks(TaskDatabase db,boolean dct)
	{
		db.setProperty("DisplayCompletedTasks","events",(dct?"True":"False"));
		displayCompletedTasks = (dct?1:0);
	}
	
	/**
	 * Determine whether to ask user for confirmation when exiting program
	 * @param c
	 * @return
	 */
	public static boolean isAskExit(Context c)
	{
		if (askExit<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				askExit = prefs.getInt("ask_exit",1);
			} catch (Exception ex) {
				// A missing preference gives 1, but a read failure gives 0.
				askExit = 0;
			}
		}
		return (askExit==1);
	}
	
	/**
	 * Determine whether to use alarm clock for notification
	 * @param db
	 * @return
	 */
	public static boolean isUseAlarmClock(TaskDatabase db)
	{
		if (useAlarmClock<0)
		{
			try 
			{
				useAlarmClock = Integer.parseInt(db.getProperty("useAlarmClock","","1"));
			} 
			catch (Exception ex) 
			{
				// A missing value gives 1, but a parse failure gives 0.
				useAlarmClock = 0;
			}
		}
		return (useAlarmClock==1);
	}
	
	/**
	 * Return the last import events date
	 * @param c
	 * @return
	 */
	public static Calendar getLastImportEvents(Context c)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String cs = prefs.getString("LastImportEvents", null);
			if (cs!=null)
			{
				Calendar dr = AppUtils.parseDate(cs);
				// A stored time later than now is replaced by the current time. The method returns
				// null when nothing is saved or parsing fails.
				if (dr.getTimeInMillis()>Calendar.getInstance().getTimeInMillis())
				{
					return Calendar.getInstance();
				}
				return dr;
			}
			return null;
		}
		catch (Exception ex)
		{
			Logger.log("getLastImportEvents Error:" + ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Save whether notes are displayed in day in grid mode
	 * @param c
	 * @param saveGridMode true to display in grid mode
	 */
	public static void setGridModeDay(Context c,boolean saveGridMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("GridModeDay", saveGridMode);
		editor.commit();
		gridModeDay = (saveGridMode?1:0);
	}
	
	public static void setSyncCalendar(TaskDatabase db,int syncCal)
	{
		// A negative value is cached but not stored. Because the cache is then below zero, the
		// next getSyncCalendar rereads the earlier stored value, or gives 1 if none was stored.
		syncCalendar = syncCal;
		if (syncCal>=0) db.setProperty("sync_calendar","",Integer.toString(syncCal));
	}
	
	public static void setUpdatePhotoWhenSync(TaskDatabase db,boolean upw)
	{
		db.setProperty("UpdatePhotoWhenSync","contacts",(upw?"True":"False"));
		updatePhotoWhenSync = (upw?1:0);
	}
	
	/**
	 * Get whether to sync with Google tasks
	 * @param db
	 * @return
	 */
	public static boolean isSyncGoogleTask(TaskDatabase db)
	{
		if (syncGoogleTask<0)
		{
			try {
				syncGoogleTask = Integer.parseInt(db.getProperty("sync_google_task","tasks","0"));
			} catch (Exception ex) {
				syncGoogleTask = 0;
			}
		}
		return  (syncGoogleTask==1);	
	}
	
	/**
	 * Save date and time of last import events
	 * @param c
	 */
	public static void saveLastImportEvents(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored with seconds and read back by getLastImportEvents through AppUtils.parseDate.
		editor.putString("LastImportEvents", AppUtils.formatDateTimeWithSeconds(Calendar.getInstance()));
		editor.commit();
	}
	
	/**
	 * Save whether to include the birthday information when display calendar screen
	 * @param db 
	 * @param show to include birthday when display
	 */
	public static void setIncludeBirthday(TaskDatabase db,boolean show)
	{
		db.setProperty("IncludeBrithday","events",(show?"True":"False"));
		includeBirthday = (show?1:0);
	}
	
	/**
	 * Determine whether to display completed tasks on it's due date
	 * @param db
	 * @return
	 */
	public static boolean isDisplayTasksByCompleted(TaskDatabase db)
	{
		if (displayTasksByCompleted<0)
		{
			try
			{
				displayTasksByCompleted = Integer.parseInt(db.getProperty("display_tasks_by_completed","events","0"));
			}
			catch (Exception ex)
			{
				displayTasksByCompleted = 0;
			}
		}
		return displayTasksByCompleted==1;
	}
	
	/**
	 * Return the regular work hour start time for calendar day view and week view
	 * @param db
	 * @param portrait
	 */
	public static int getCoreHourStart(TaskDatabase db,boolean portrait)
	{
		// Both orientations default to hour 8.
		if (portrait)
		{
			if (coreHourStart<0)
			{
				try
				{
					coreHourStart = Integer.parseInt(db.getProperty("core_hour_start","",Integer.toString(8)));
				}
				catch (Exception ex)
				{
					coreHourStart = 8;
				}
			}
			return coreHourStart;
		}
		else
		{
			if (coreHourStartLand<0)
			{
				try
				{
					coreHourStartLand = Integer.parseInt(db.getProperty("core_hour_start_land","",Integer.toString(8)));
				}
				catch (Exception ex)
				{
					coreHourStartLand = 8;
				}
			}
			return coreHourStartLand;
		}
	}
	
	/**
	 * Reset the last saved import events date after user deleted the imported events
	 * @param c
	 */
	public static void clearLastImportEvents(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// Putting null for a key removes it, so getLastImportEvents returns null afterwards.
		editor.putString("LastImportEvents", null);
		editor.commit();
	}
	
	/**
	 * Determine whether text is selectable
	 * @param db
	 * @return
	 */
	public static boolean isTextSelectable(TaskDatabase db)
	{
		if (textSelectable<0)
		{
			try
			{
				textSelectable = Integer.parseInt(db.getProperty("text_selectable","notes","0"));
			}
			catch (Exception ex)
			{
				textSelectable = 0;
			}
		}
		return (textSelectable==1);
	}
	
	/**
	 * Retrieve the work hour end time
	 * @param db
	 * @param portrait
	 * @return
	 */
	public static int getCoreHourEnd(TaskDatabase db,boolean portrait)
	{
		if (portrait)
		{
			if (coreHourEnd<0)
			{
				try
				{
					coreHourEnd = Integer.parseInt(db.getProperty("core_hour_end","",Integer.toString(17)));
				}
				catch (Exception ex)
				{
					coreHourEnd = 17;
				}
			}
			return coreHourEnd;
		}
		else
		{
			if (coreHourEndLand<0)
			{
				try
				{
					// The landscape default end hour is 17 when V2vConfig.enabled is set and 12
					// otherwise. A parse failure gives 12 in both cases.
					if (V2vConfig.enabled) 
					{
						coreHourEndLand = Integer.parseInt(db.getProperty("core_hour_end_land","",Integer.toString(17)));
					}
					else coreHourEndLand = Integer.parseInt(db.getProperty("core_hour_end_land","",Integer.toString(12)));
				}
				catch (Exception ex)
				{
					coreHourEndLand = 12;
				}
			}
			return coreHourEndLand;
		}
	}
	
	/**
	 * Return the last import contacts date
	 * @param c
	 * @return
	 */
	public static Calendar getLastImportContacts(Context c)
	{
		try
		{
			//Get date from property
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String cs = prefs.getString("LastImportContacts", null);
			if (cs!=null)
			{
				Calendar dr = AppUtils.parseDate(cs);
				if (dr.getTimeInMillis()>Calendar.getInstance().getTimeInMillis())
				{
					//Last import date is more than now, something is wrong
					return Calendar.getInstance();
				}
				return dr;
			}
			return null;
		}
		catch (Exception ex)
		{
			Logger.log("getLastImportContacts Error:" + ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Retrieve whether to display notes screen in grid mode
	 * @param db 
	 * @return true if is display in grid mode
	 */
	public static boolean isNotesGridMode(TaskDatabase db)
	{
		if (notesGridMode<0)
		{
			try
			{
				notesGridMode = Integer.parseInt(db.getProperty("grid_mode","notes","0"));
			}
			catch (Exception ex)
			{
				notesGridMode = 0;
			}
		}
		return (notesGridMode==1);
	}
	
	/**
	 * Store the last import contacts date to storage
	 * @param c current environment
	 */
	public static void saveLastImportContacts(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LastImportContacts", AppUtils.formatDateTimeWithSeconds(Calendar.getInstance()));
		editor.commit();
	}
	
	/**
	 * Set if user has enterprise extension installed and valid
	 * @param db
	 * @param isEntValid
	 */
	public static void setEntValid(TaskDatabase db,boolean isEntValid)
	{
		// Caches the flag and stores "1" or "0" under "cache_ent3", the property isEntValid reads
		// when its cache is unset.
		entValid = (isEntValid?1:0);
		db.setProperty("cache_ent3","",Integer.toString(entValid));
	}
	
	/**
	 * Retrieve whether diary is displayed in grid mode
	 * @param db
	 * @return
	 */
	public static boolean isDiaryGridMode(TaskDatabase db)
	{
		if (diaryGridMode<0)
		{
			try
			{
				diaryGridMode = Integer.parseInt(db.getProperty("grid_mode","diary","0"));
			}
			catch (Exception ex)
			{
				diaryGridMode = 0;
			}
		}
		return diaryGridMode==1;
	}
	
	/**
	 * Obtains and return the current font size (value 0 to 3)
	 * @param db
	 * @return current font size
	 */
	public static int getNoteFontSize(TaskDatabase db)
	{
		if (noteFontSize<0)
		{
			try
			{
				noteFontSize = Integer.parseInt(db.getProperty("notefontsize","notes","1"));
			}
			catch (Exception ex)
			{
				noteFontSize = 1;
			}
		}
		// Values above 3 fall back to 0, the same rule setNoteFontSize applies. A negative stored
		// value is returned but stays below zero, so it is read again on every call.
		if (noteFontSize>3) noteFontSize = 0;
		return noteFontSize;
	}
	
	/**
	 * Reset the last saved import contacts date after user deleted the imported contact entries
	 * @param c
	 */
	public static void clearLastImportContacts(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes the key, so getLastImportContacts returns null until saveLastImportContacts runs
		// again.
		editor.putString("LastImportContacts", null);
		editor.commit();
	}

	/**
	 * Save whether to hide empty entries in notes screen
	 * @param db
	 * @param hen
	 */
	public static void setHideEmptyNotes(TaskDatabase db,boolean hen)
	{
		db.setProperty("HideEmpty","notes",(hen?"True":"False"));
		hideEmptyNotes = (hen?1:0);
	}
	
	/**
	 * Save whether to hide empty entries in tasks screen
	 * @param db
	 * @param het
	 */
	public static void setHideEmptyTasks(TaskDatabase db,boolean het)
	{
		db.setProperty("HideEmpty","tasks",(het?"True":"False"));
		hideEmptyTasks = (het?1:0);
	}
	
	/**
	 * Determines whether horizontal swipe is enabled
	 * @param c
	 * @return
	 */
	public static boolean isSwipeHorizontal(Context c)
	{
		if (swipeHorizontal<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				swipeHorizontal = prefs.getInt("swipe_hor",1);
			} catch (Exception ex) {
				// A missing preference gives 1, but a read failure gives 0.
				swipeHorizontal = 0;
			}
		}
		return swipeHorizontal==1;
	}
	
	public static boolean isNoteHyperlink(TaskDatabase db)
	{
		if (noteHyperlink<0)
		{
			try
			{
				noteHyperlink = Integer.parseInt(db.getProperty("notehyperlink","notes","1"));
			}
			catch (Exception ex)
			{
				noteHyperlink = 1;
			}
		}
		return noteHyperlink==1;
	}
	
	/**
	 * Get phone only name from property
	 */
	public static String getPhoneOnlyName(Context c)
	{
		if (phoneOnlyName==null) 
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				phoneOnlyName = prefs.getString("phoneOnlyName",null);
			} catch (Exception ex) {
				phoneOnlyName = null;
			}
		}
		return phoneOnlyName;
	}
	
	/**
	 * Save whether the full sync operation successful
	 * @param db
	 * @param fullSyncSucc true if full sync was successful
	 */
	public static void setFullSyncSucceeded(TaskDatabase db,boolean fullSyncSucc)
	{
		if (fullSyncSucc)
		{
			db.setProperty("full_sync_succ","","True");
			fullSyncSucceeded = 1;
		}
		else
		{
			db.setProperty("full_sync_succ","","False");
			fullSyncSucceeded = 0;
		}
	}
	
	/**
	 * Determine whether to display notes in category color
	 * @param db
	 * @return
	 */
	public static boolean isNoteCategoryColor(TaskDatabase db)
	{
		if (noteCategoryColor<0)
		{
			try
			{
				noteCategoryColor = Integer.parseInt(db.getProperty("notecatecolor","notes","1"));
			}
			catch (Exception ex)
			{
				noteCategoryColor = 1;
			}
		}
		return (noteCategoryColor==1);
	}
	
	/**
	 * Retrieve the default start time for an event from storage
	 * @param db
	 * @return the default start time for an event in minute of the day
	 */
	public static int getEventStartTime(TaskDatabase db)
	{
		if (eventStartMinutes<0)
		{
			try 
			{
				eventStartMinutes = Integer.parseInt(db.getProperty("event_start_time","events","480"));
			}
			catch (Exception ex) 
			{
				eventStartMinutes = 480;
			}
		}
		// The value is in minutes after midnight, and 480 = 8 × 60. A stored 0 or anything above
		// 1440 is replaced, so midnight cannot be kept, while 1440 itself passes.
		if (eventStartMinutes<=0) eventStartMinutes = 480; //Default to 8AM
		if (eventStartMinutes>1440) eventStartMinutes = 480;
		return eventStartMinutes;
	}
	
	/**
	 * Set whether the sync operation is succeeded or not
	 * @param db
	 * @param syncSucc
	 */
	public static void setSyncSucceeded(TaskDatabase db,boolean syncSucc)
	{
		if (syncSucc)
		{
			db.setProperty("succ_sync","","True");
			syncSucceeded = 1;
		}
		else
		{
			db.setProperty("succ_sync","","False");
			syncSucceeded = 0;
		}
	}
	
	public static boolean isSearchIncludeCategories(Context c)
	{
		if (searchIncludeCategories<0)
		{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				searchIncludeCategories = prefs.getInt("searchIncludeCategories",0);
			} catch (Exception ex) {
				searchIncludeCategories = 0;
			}
		}
		return (searchIncludeCategories==1);
	}
	
	/**
	 * Return the calendar services offered when an event is edited (stored under "service_list")
	 * @param db
	 * @return
	 */
	public static String getServiceList(TaskDatabase db)
	{
		return db.getProperty("service_list","events","");
	}
	
	/** The contacts list's flag filter, which its flag button sets through updateFlagState. */
	public static boolean isFlagFilterOn(TaskDatabase db)
	{
		return NetworkUtils.isFlagFilterOn(db);
	}
	
	/** The contacts list's favorite filter, which its star button sets through updateStarState. */
	public static boolean isFavoriteFilterOn(TaskDatabase db)
	{
		return NetworkUtils.isFavoriteFilterOn(db);
	}
	
	/**
	 * Determine whether unsaved edits are kept as drafts
	 * @param c
	 * @return
	 */
	public static boolean isDraftEnabled(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("draft_enabled", true);
	}
	
	public static boolean isLinkFilter(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("link_filter", false);
	}
	
	public static boolean isFilterKeptOnSearch(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("filter_kept_on_search", false);
	}
	
	public static void setSearchFlag(Context c, boolean on)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("search_flag", on);
		editor.commit();
	}
	
	public static boolean isFolderEnabled(TaskDatabase db)
	{
		return AppUtils.parseBoolean(db.getProperty("folder_sync","","False"));
	}
	
	public static boolean isFolderSyncEnabled(TaskDatabase db)
	{
		return isFolderEnabled(db);
	}
	
	public static boolean isListEnabled(TaskDatabase db)
	{
		return AppUtils.parseBoolean(db.getProperty("list_enabled","tasks","True"));
	}
	
	public static boolean isOutlookSyncEnabled(TaskDatabase db)
	{
		return AppUtils.parseBoolean(db.getProperty("outlook_sync","","True"));
	}
	
	public static boolean isShowContactDates(TaskDatabase db)
	{
		return isIncludeBirthday(db);
	}
}
