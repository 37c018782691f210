/*
 * Holds the state of one synchronization run between the mobile side and the desktop side:
 * settings, per-type flags, counters, a timeout deadline and the parsed item lists. Callers pass
 * raw entry chunks to addEntry, one per step index, then call buildEntryList once to parse them
 * into itemList, drop repeated entry ids and sort the result. startTimeout sets a deadline, and
 * isValidSyncId checks that deadline before comparing an id with the one stored by setSyncId. For
 * on-demand runs, checkNeedOnDemandSync compares incoming per-type time strings with values saved
 * in ContactDatabase, and updateOnDemandLastSyncTimes then stores the newer ones.
 * describeSettings, logSessionState and getSyncResultSummary only turn the fields into text.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class SyncSession {
    /**
     * Static, so one value is shared by every session; it is read only when startTimeout runs, so
     * a change affects deadlines set afterwards but not ones already set.
     */
    public static int sessionTimeoutSec = 90; //session expired after 90 sec by default
	public boolean isRunning = false;
	public boolean hasErrors = false;
	public boolean cancelSync = false;
	public String sendTo = null;
    /**
     * Fixed by the first addEntry call and not changed afterwards; buildEntryList walks exactly
     * this many slots.
     */
    private int sync_total_steps;
	public String machineName = null;
	/**
	 * startTimeout stores the expiry moment here (now plus sessionTimeoutSec), not the start; null
	 * means no deadline is set, and the session then never times out.
	 */
	public Calendar sessionStartTime = null;
	public int itemCount = 0;
	public boolean isRetry = false;
	/**
	 * One raw chunk per step, indexed by the count passed to addEntry; slots never filled stay
	 * null and buildEntryList skips them.
	 */
	private String[] newEntry = null;
	/**
	 * Filled only by buildEntryList; each TaskRecord reuses fields, with title holding the entry
	 * id, notes the lmtime value and importance the item type.
	 */
	public ArrayList<TaskRecord> itemList = new ArrayList<TaskRecord>();
	public ArrayList<TaskRecord> itemList2Outlook = new ArrayList<TaskRecord>();
	public ArrayList<TaskRecord> pendingItems = new ArrayList<TaskRecord>();
	public ArrayList<TaskRecord> processedItems = new ArrayList<TaskRecord>();
	public TaskRecord currentItem;
	public int notesFolderCount = 0;
	public int tasksFolderCount = 0;
	public int eventsFolderCount = 0;
	public int contactsFolderCount = 0;
	public ArrayList<FolderItem> notesFolders = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> tasksFolders = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> eventsFolders = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> contactsFolders = new ArrayList<FolderItem>();
	/**
	 * Set on the first buildEntryList call and never cleared in this class, so the list is built
	 * at most once per session, even when that build fails.
	 */
	private boolean startBuildList = false;
	public boolean isValid = true;
	/**
	 * Read by getSyncResultSummary, which prints only counters above zero.
	 */
	public SyncSummary syncStats = new SyncSummary();
	
	
	/**
	 * index of the last handled entry
	 */
	public int lastHandledIndex = 0;
	public int failCount = 0;
	
	private String sync_id = null;
	
	/**
	 * describeSettings prints 1 and 2 as the two one-way directions; any other value prints no
	 * direction line.
	 */
	public int syncDirection = 0; //both way
	public int noteConflictRule = 2;
	public int taskConflictRule = 2;
	public int eventConflictRule = 2;
	public int contactConflictRule = 2;
	public int categoryConflictRule = 2;
	
	/**
	 * describeSettings prints 1 as an "in categories" filter and 2 as a "not in categories"
	 * filter, each with the matching category name field; any other value prints no filter line.
	 */
	public int categoryNoteFilter = 0;
	public int categoryTaskFilter = 0;
	public int categoryEventFilter = 0;
	public int categoryContactFilter = 0;
	
	public boolean doNotSyncNote = false; //Not sync notes
	public boolean doNotSyncTask = false; //Not sync tasks
	public boolean doNotSyncCalendar = false;
	public boolean doNotSyncContact = false;
	public boolean doNotSyncCat = false;
	public boolean doNotSyncImage = false;
	
	public String notesCategoryName = null;
	public String tasksCategoryName = null;
	public String eventsCategoryName = null;
	public String contactsCategoryName = null;
	
	public String taskStart = null;
	public String calendarStart = null;
	public String calendarEnd = null;
	
	public String folderpathtype = null;
	
	public boolean isOnDemandPending = false;

	
	public boolean onDemandSync = false;
	
	public String onDemandLmtNotes = null;
	public String onDemandLmtTasks = null;
	public String onDemandLmtEvents = null;
	public String onDemandLmtContacts = null;
	
	public String onDemandLdtNotes = null;
	public String onDemandLdtTasks = null;
	public String onDemandLdtEvents = null;
	public String onDemandLdtContacts = null;

	
	public String notesStoreId = null;
	public String tasksStoreId = null;
	public String eventsStoreId = null;
	public String contactsStoreId = null;
	
	public String notesLastSyncTime = null;
	public String tasksLastSyncTime = null;
	public String eventsLastSyncTime = null;
	public String contactsLastSyncTime = null;
	  
	public String categoriesLastSyncTime = null;
	public String categoriesStoreId = null;
	public int clientState = 0;
	
	public boolean deleteContactsOnOutlook = false; 
	public boolean deleteEventsOnOutlook = false;
	public boolean deleteNotesOnOutlook = false;
	public boolean deleteTasksOnOutlook = false;
	
	public boolean deleteContactsOnMobile = false; 
	public boolean deleteTasksOnMobile = false; 
	public boolean deleteNotesOnMobile = false;
	public boolean deleteEventsOnMobile = false;
	
	public ArrayList<EventData> task_list = new ArrayList<EventData>();
	public ArrayList<ItemEntity> conflictIDs = new ArrayList<ItemEntity>();
	public ArrayList<TaskItem> warning_entries = new ArrayList<TaskItem>();
	public String lastError = null;
	/**
	 * checkNeedOnDemandSync only ever sets these to true and this class never resets them, so a
	 * raised flag stays raised for the rest of the session.
	 */
	public boolean contact_sync = false;
	public boolean tasks_sync = false;
	public boolean note_sync = false;
	public boolean event_sync = false;
	public boolean contact_sync_ok = true;
	public boolean tasks_sync_ok = true;
	public boolean note_sync_ok = true;
	public boolean event_sync_ok = true;
	public long tick_start_convert = 0;
	public boolean isSyncRunning = false;
	public boolean showDetails = false;
	/**
	 * Arms the timeout with the current time plus sessionTimeoutSec seconds; with the default 90,
	 * a call at time t gives a deadline of t + 90 s. Calling it again moves the deadline forward
	 * from the new call.
	 */
	public void startTimeout(){
		sessionStartTime= Calendar.getInstance();
		sessionStartTime.add(Calendar.SECOND, sessionTimeoutSec);
	}
	
	/**
	 * Stores one chunk of raw entries at slot count. The first call sizes the array from
	 * totalSteps and later calls ignore their totalSteps, so (3, 0, a) followed by (5, 4, b) keeps
	 * a three-slot array and rejects count 4 with a log line. A repeated count overwrites the
	 * earlier chunk. A negative count raises an index error, which the catch logs, and that chunk
	 * is dropped.
	 */
	public void addEntry(int totalSteps, int count, String strEntries){
		try {
			Logger.log("AddEntry Count/total_steps:" + count + "/"
					+ totalSteps);
			Logger.log("AddEntry strEntries:" + strEntries);
			// Only the first call sets the size. A negative totalSteps makes the array creation
			// throw after sync_total_steps is already set, so newEntry stays null, the next call
			// tries to size the array again, and buildEntryList returns early on the non-positive
			// step count.
			if (newEntry == null) {
                this.sync_total_steps = totalSteps;

                newEntry = new String[this.sync_total_steps];
				Logger.log("AddEntry strEntries is inited:");
				
			}
			// Checks the index against the size fixed above; with a first totalSteps of 0, every
			// chunk is rejected here.
			if (count >= this.sync_total_steps) {
				Logger.log("Invalid Entry Count:" + count);
			} else {
				
				
				newEntry[count] = strEntries;
				

				Logger.log("entries[count]:"
						+ strEntries);
			}
		} catch (Exception ex) {
			Logger.log("AddEntry Error:" + ex.getMessage());
		}
	}
	
	
	
	public void setSyncId(String sync_id){
		this.sync_id = sync_id;
	}
	
	/**
	 * Decides whether an on-demand resync is needed. For each enabled type it checks two incoming
	 * strings, LMT and LDT, and raises that type's flag when the database has no stored value
	 * under the matching key or the incoming string sorts after the stored one. Categories are not
	 * checked. Call it before updateOnDemandLastSyncTimes: after that update stores the incoming
	 * values, stored and incoming strings are equal, compareTo returns 0 and no flag is raised.
	 */
	public boolean checkNeedOnDemandSync(ContactDatabase db){
		try {
			Logger.log("SyncSession checkNeedOnDemandSync");
			if(!doNotSyncNote){
				Logger.log("SyncSession checkNeedOnDemandSync onDemanyLastLMTNotes:" + onDemandLmtNotes);
				if (!AppUtils.isNullOrEmpty(onDemandLmtNotes)) {
					Logger.log("SyncSession onDemanyLastLMTNotes 1");
					String prefLMTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", null);
					Logger.log("SyncSession onDemanyLastLMTNotes PREF_OUTLOOK_ONDEMAND_LMT:" + prefLMTNotes);
					if (AppUtils.isNullOrEmpty(prefLMTNotes)) {
						note_sync = true;						
						Logger.log("SyncSession onDemanyLastLMTNotes 1.1");
					} else {
						// compareTo is lexicographic, so the order follows time only when both
						// strings share one fixed-width layout; for example, "9" compares after
						// "10".
						if (onDemandLmtNotes.compareTo(prefLMTNotes) > 0) {
							note_sync = true;
							Logger.log("SyncSession onDemanyLastLMTNotes 1.1");
						}
					}
				}					
				
				Logger.log("SyncSession checkNeedOnDemandSync onDemanyLastLDTNotes:" + onDemandLdtNotes);
				if (!AppUtils.isNullOrEmpty(onDemandLdtNotes)) {
					Logger.log("SyncSession onDemanyLastLMTNotes 2");
					String prefLDTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", null);
					Logger.log("SyncSession onDemanyLastLMTNotes PREF_OUTLOOK_ONDEMAND_LDT:" + prefLDTNotes);
					if (AppUtils.isNullOrEmpty(prefLDTNotes)) {						
						note_sync = true;
						Logger.log("SyncSession onDemanyLastLMTNotes 2.1");
					} else {
						if (onDemandLdtNotes.compareTo(prefLDTNotes) > 0) {
							note_sync = true;
							Logger.log("SyncSession onDemanyLastLMTNotes 2.1");
						}
					}}				
			}
		
			// Same two checks as for notes, using the tasks keys; an empty incoming value skips
			// the database lookup.
			if(!doNotSyncTask){
				if (!AppUtils.isNullOrEmpty(onDemandLmtTasks)) {
					String prefLMTTasks =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLMTTasks)){						
						tasks_sync = true;
					}else{
						if (onDemandLmtTasks.compareTo(prefLMTTasks) > 0) {
							tasks_sync = true;
						} 
					}				
				}
			
				if (!AppUtils.isNullOrEmpty(onDemandLdtTasks)) {
					String prefLDTTasks = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLDTTasks)){						
						tasks_sync = true;
					}else{
						if (onDemandLdtTasks.compareTo(prefLDTTasks) > 0) {
							tasks_sync = true;
						} 
					}					
				}
			}
			
			// Same pattern for events, gated by doNotSyncCalendar rather than a doNotSyncEvent
			// flag.
			if(!doNotSyncCalendar){
				if (!AppUtils.isNullOrEmpty(onDemandLmtEvents)) {
					String prefLMTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLMTEvents)){						
						event_sync = true;
					}else{
						if (onDemandLmtEvents.compareTo(prefLMTEvents) > 0) {
							event_sync = true;
						} 
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemandLdtEvents) ) {
					String prefLDTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLDTEvents)){						
						event_sync = true;
					}else{
						if (onDemandLdtEvents.compareTo(prefLDTEvents) > 0) {						
							event_sync = true;
						}
					}
				}
			}
			
			// Same pattern for contacts.
			if(!doNotSyncContact){
				if (!AppUtils.isNullOrEmpty(onDemandLmtContacts)) {
					String prefLMTContacts = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLMTContacts)){						
						contact_sync = true;
					}else{
						if (onDemandLmtContacts.compareTo(prefLMTContacts) > 0) {
							contact_sync = true;
						} 
					}				
				}			
				if (!AppUtils.isNullOrEmpty(onDemandLdtContacts)) {
					String prefLDTContacts =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLDTContacts)){					
						contact_sync = true;
					}else{
						if (onDemandLdtContacts.compareTo(prefLDTContacts) > 0 ) {
							contact_sync = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, such as one from the database, stops the remaining checks; the result
			// below then reflects only the flags raised before it.
			Logger.log("UpdateLMTLTD Error:" + ex.getMessage());
		}

		// Combines the flags as they now stand, including any raised by earlier calls on this
		// session.
		boolean needReSync = note_sync || tasks_sync || contact_sync || event_sync;
		Logger.log("SyncSession checkNeedOnDemandSync needReSync:" + needReSync);
		return needReSync;
	}
	
	/**
	 * Stores the incoming on-demand LMT and LDT strings for each enabled type, but only when
	 * nothing is stored yet or the incoming string sorts after the stored one. A stored value is
	 * therefore never replaced by an equal or earlier-sorting one, and empty incoming values leave
	 * the store as it is. It uses the same keys and the same lexicographic comparison as
	 * checkNeedOnDemandSync.
	 */
	public void updateOnDemandLastSyncTimes(ContactDatabase db){
		try {
			Logger.log("SyncSession UpdateLMTLDT");
			if(!doNotSyncNote){
				if(!AppUtils.isNullOrEmpty(onDemandLmtNotes)){
					String prefLMTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", null);
					if(AppUtils.isNullOrEmpty(prefLMTNotes)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", onDemandLmtNotes);
						Logger.log("onDemanyLastLMTNotes is updated:" + onDemandLmtNotes);
					}else{
						if(onDemandLmtNotes.compareTo(prefLMTNotes) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", onDemandLmtNotes);
							Logger.log("onDemanyLastLMTNotes is updated:" + onDemandLmtNotes);
						}					
					}
				}
				if(!AppUtils.isNullOrEmpty(onDemandLdtNotes)){
					String prefLDTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", null);
					if(AppUtils.isNullOrEmpty(prefLDTNotes)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", onDemandLdtNotes);
						Logger.log("onDemanyLastLDTNotes is updated:" + onDemandLdtNotes);
					}else{
						if(onDemandLdtNotes.compareTo(prefLDTNotes) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", onDemandLdtNotes);
							Logger.log("onDemanyLastLDTNotes is updated:" + onDemandLdtNotes);
						}					
					}
				}
			}
		
			if(!doNotSyncTask){
				if (!AppUtils.isNullOrEmpty(onDemandLmtTasks)) {
					String prefLMTTasks =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLMTTasks)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", onDemandLmtTasks);
						Logger.log("onDemanyLastLMTTasks is updated:" + onDemandLmtTasks);
					}
					else{
						if(onDemandLmtTasks.compareTo(prefLMTTasks) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", onDemandLmtTasks);
							Logger.log("onDemanyLastLMTTasks is updated:" + onDemandLmtTasks);
						}
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemandLdtTasks)) {
					String prefLDTTasks = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLDTTasks)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", onDemandLdtTasks);
						Logger.log("onDemanyLastLDTTasks is updated:" + onDemandLdtTasks);
					}else{
						if(onDemandLdtTasks.compareTo(prefLDTTasks) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", onDemandLdtTasks);
							Logger.log("onDemanyLastLDTTasks is updated:" + onDemandLdtTasks);
						}
					}					
				}
			}
			
			if(!doNotSyncCalendar){
				if (!AppUtils.isNullOrEmpty(onDemandLmtEvents)) {
					String prefLMTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLMTEvents)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", onDemandLmtEvents);
						Logger.log("onDemanyLastLMTEvents is updated:" + onDemandLmtEvents);
					}
					else{
						if(onDemandLmtEvents.compareTo(prefLMTEvents)>0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", onDemandLmtEvents);
							Logger.log("onDemanyLastLMTEvents is updated:" + onDemandLmtEvents);
						}
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemandLdtEvents)) {
					String prefLDTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLDTEvents)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", onDemandLdtEvents);
						Logger.log("onDemanyLastLDTEvents is updated:" + onDemandLdtEvents);
					}
					else{
						if(onDemandLdtEvents.compareTo(prefLDTEvents)>0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", onDemandLdtEvents);
							Logger.log("onDemanyLastLDTEvents is updated:" + onDemandLdtEvents);
						}
					}	
				}
			}
			
			if(!doNotSyncContact){
				if (!AppUtils.isNullOrEmpty(onDemandLmtContacts)) {
					String prefLMTContacts = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLMTContacts)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", onDemandLmtContacts);
						Logger.log("onDemanyLastLMTContacts is updated:" + onDemandLmtContacts);
					}
					else{
						if(onDemandLmtContacts.compareTo(prefLMTContacts) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", onDemandLmtContacts);
							Logger.log("onDemanyLastLMTContacts is updated:" + onDemandLmtContacts);
						}
					}				
				}			
				if (!AppUtils.isNullOrEmpty(onDemandLdtContacts)) {
					String prefLDTContacts =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLDTContacts)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", onDemandLdtContacts);
						Logger.log("onDemanyLastLDTContacts is updated:" + onDemandLdtContacts);
					}else{
						if(onDemandLdtContacts.compareTo(prefLDTContacts) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", onDemandLdtContacts);
							Logger.log("onDemanyLastLDTContacts is updated:" + onDemandLdtContacts);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception stops the remaining updates; values already written by earlier setPref
			// calls stay written.
			Logger.log("UpdateLMTLTD Error:" + ex.getMessage());
		}

	}
	
	
	/**
	 * Returns true once the current time is past the deadline stored by startTimeout, and false
	 * while no deadline is set; any exception is swallowed and also yields false.
	 */
	public boolean isSessionTimedOut(){
		boolean ret = false;
		try{
			if(sessionStartTime!=null){	        
		        if (sessionStartTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
		           ret = true;
		        }
			}        
		}catch(Exception ex){			
		}
		return ret;
	}
	
	/**
	 * A timed-out session rejects every id. Otherwise an id is accepted only while isValid is true
	 * and AppUtils.isEqualNullSafe finds it equal to the id stored by setSyncId.
	 */
	public boolean isValidSyncId(String sync_id_to_check){
		Logger.log("isValidSyncID existing, sync_id:" + sync_id);
		Logger.log("isValidSyncID checking id:" + sync_id_to_check);
		boolean ret = false;
		
		if(isSessionTimedOut()){
			Logger.log("isValidSyncID session timeouted.");
			return false;
		}
		if(isValid)
			ret = AppUtils.isEqualNullSafe(this.sync_id, sync_id_to_check);
		return ret;		
	}
	
	/**
	 * Builds a readable list of the active settings: direction, enabled item types, category
	 * filters, delete options and, when showDetails is set, the folder names for each type.
	 * Sections for a type switched off by its doNotSync flag are left out throughout.
	 */
	public String describeSettings(){
		String ret = "SyncCenter Settings:\n";
			
		if(syncDirection==0){			
			ret +=  "Sync Direction: Both\n";
		}else if(syncDirection==1){			
			ret +=  "Sync Direction: To Mobile Only\n";
		}else if(syncDirection==2){			
			ret +=  "Sync Direction: To Outlook Only\n";
		}
		
		if(onDemandSync){
			ret += "OnDemand Sync: True\n";
		}
		if(!doNotSyncNote){
			ret += " Notes\n";
		}
		
		if(!doNotSyncTask){
			ret += " Tasks\n";
		}
		
		if(!doNotSyncCalendar){
			ret += " Events\n";
		}
		
		if(!doNotSyncContact){
			ret += " Contacts\n";
		}
		
		if(!doNotSyncCat){
			ret += " Categories\n";
		}
		ret +=  "\n";
		
		// Filter lines appear only for the values 1 and 2; the category name is concatenated as it
		// is, so an unset name prints as "null".
		if(!doNotSyncNote){
			if(categoryNoteFilter == 1){
				ret += " Notes in Categories:\n  " + notesCategoryName + "\n";
			}else if(categoryNoteFilter == 2){
				ret += " Notes not in Categories:\n  " + notesCategoryName + "\n";
			}
		}	
		
		if(!doNotSyncTask){
			if(categoryTaskFilter == 1){
				ret += " Tasks in Categories:\n  " + tasksCategoryName + "\n";
			}else if(categoryTaskFilter == 2){
				ret += " Tasks not in Categories:\n  " + tasksCategoryName + "\n";
			}
		}		
		
		if(!doNotSyncCalendar){
			if(categoryEventFilter == 1){
				ret += " Events in Categories:\n  " + eventsCategoryName + "\n";
			}else if(categoryEventFilter == 2){
				ret += " Events not in Categories:\n  " + eventsCategoryName + "\n";
			}
		}		
		
		if(!doNotSyncContact){
			if(categoryContactFilter == 1){
				ret += " Contacts in Categories:\n  " + contactsCategoryName + "\n";
			}else if(categoryContactFilter == 2){
				ret += " Contacts not in Categories:\n  " + contactsCategoryName + "\n";
			}
		}	
		
		// A delete option is printed only for a type being synced, even if its delete flag is set
		// while the type is off.
		if(!doNotSyncNote){
			if(deleteNotesOnOutlook==true) ret += " Delete Notes on Outlook" + "\n";
		}
		
		if(!doNotSyncTask){
			if(deleteTasksOnOutlook==true) ret += " Delete Tasks on Outlook" + "\n";
		}
		
		if(!doNotSyncCalendar){
			if(deleteEventsOnOutlook==true) ret += " Delete Events on Outlook" + "\n";
		}
		
		if(!doNotSyncContact){
			if(deleteContactsOnOutlook==true) ret += " Delete Contacts on Outlook" + "\n";
		}
		
		if(!doNotSyncNote){
			if(deleteNotesOnMobile==true) ret += " Delete Notes on Mobile" + "\n";
		}
		
		if(!doNotSyncTask){
			if(deleteTasksOnMobile==true) ret += " Delete Tasks on Mobile" + "\n";
		}
		
		if(!doNotSyncCalendar){
			if(deleteEventsOnMobile==true) ret += " Delete Events on Mobile" + "\n";
		}
		
		if(!doNotSyncContact){
			if(deleteContactsOnMobile==true) ret += " Delete Contacts on Mobile" + "\n";
		}
		
		if(showDetails){
			if(!doNotSyncNote){
				// The count field chooses between "Default Folder" and a listing, while the names
				// come from the folder list, so a nonzero count with an empty list prints the
				// heading alone.
				if(this.notesFolderCount==0){
					ret += " Folders(Notes):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Notes):\n";
					for(int i=0;i<this.notesFolders.size();i++){
						ret += "  " + this.notesFolders.get(i).folderName + "\n";
					}
				}
			}
			
	
			
			if(!doNotSyncTask){
				if(this.tasksFolderCount==0){
					ret += " Folders(Tasks):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Tasks):\n";
					for(int i=0;i<this.tasksFolders.size();i++){
						ret += "  " + this.tasksFolders.get(i).folderName + "\n";
					}
				}
			}
			
			if(!doNotSyncCalendar){
				if(this.eventsFolderCount==0){
					ret += " Folders(Events):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Events):\n";
					for(int i=0;i<this.eventsFolders.size();i++){
						ret += "  " + this.eventsFolders.get(i).folderName + "\n";
					}
				}
			}
			
			if(!doNotSyncContact){
				if(this.contactsFolderCount==0){
					ret += " Folders(Contacts):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Contacts):\n";
					for(int i=0;i<this.contactsFolders.size();i++){
						ret += "  " + this.contactsFolders.get(i).folderName + "\n";
					}
				}
			}
		}
		
		
		

		return ret;
	}
	
	/**
	 * Writes a multi-line snapshot of the main settings and progress fields to the log. The early
	 * return avoids building the string when logging is off, and any exception is swallowed so
	 * logging cannot fail the caller.
	 */
	public void logSessionState(){
		try{
			if(!Logger.isEnabled()) return;
			
			String strSessionInfo = "###### SyncSession Log:\n";
			strSessionInfo += "sendTo:" + this.sendTo + "\n";
			strSessionInfo += "machine_name:" + this.machineName + "\n";
			strSessionInfo += "sync_total_steps:" + this.sync_total_steps + "\n";
			strSessionInfo += "itemList.size():" + this.itemList.size() + "\n";
			strSessionInfo += "startBuildList:" + this.startBuildList + "\n";
			strSessionInfo += "isValid:" + this.isValid + "\n";
			strSessionInfo += "last_handled_index:" + this.lastHandledIndex + "\n";
			strSessionInfo += "fail_count:" + this.failCount + "\n";
			strSessionInfo += "syncDirection:" + this.syncDirection + "\n";
			strSessionInfo += "noteConflictRule:" + this.noteConflictRule + "\n";
			strSessionInfo += "taskConflictRule:" + this.taskConflictRule + "\n";
			strSessionInfo += "eventConflictRule:" + this.eventConflictRule + "\n";
			strSessionInfo += "contactConflictRule:" + this.contactConflictRule + "\n";
			strSessionInfo += "sync_categoryNote:" + this.categoryNoteFilter + "\n";
			strSessionInfo += "sync_categoryTask:" + this.categoryTaskFilter + "\n";
			strSessionInfo += "sync_categoryEvent:" + this.categoryEventFilter + "\n";
			strSessionInfo += "sync_categoryContact:" + this.categoryContactFilter + "\n";
			strSessionInfo += "sync_CatNameNote:" + this.notesCategoryName + "\n";
			strSessionInfo += "sync_CatNameTask:" + this.tasksCategoryName + "\n";
			strSessionInfo += "sync_CatNameEvent:" + this.eventsCategoryName + "\n";
			strSessionInfo += "sync_CatNameContact:" + this.contactsCategoryName + "\n";
			strSessionInfo += "doNotSyncImage:" + this.doNotSyncImage + "\n";
			strSessionInfo += "task_start:" + this.taskStart + "\n";
			strSessionInfo += "calendar_start:" + this.calendarStart + "\n";
			strSessionInfo += "calendar_end:" + this.calendarEnd + "\n";
			strSessionInfo += "doNotSyncNote:" + this.doNotSyncNote + "\n";
			strSessionInfo += "doNotSyncTask:" + this.doNotSyncTask + "\n";
			strSessionInfo += "doNotSyncCalendar:" + this.doNotSyncCalendar + "\n";
			strSessionInfo += "doNotSyncContact:" + this.doNotSyncContact + "\n";
			strSessionInfo += "doNotSyncCat:" + this.doNotSyncCat + "\n";					
			strSessionInfo += "StoreIDNotes:" + this.notesStoreId + "\n";
			strSessionInfo += "StoreIDTasks:" + this.tasksStoreId + "\n";
			strSessionInfo += "StoreIDEvents:" + this.eventsStoreId + "\n";
			strSessionInfo += "StoreIDContacts:" + this.contactsStoreId + "\n";
			strSessionInfo += "strLastSyncTimeNotes:" + this.notesLastSyncTime + "\n";
			strSessionInfo += "strLastSyncTimeTasks:" + this.tasksLastSyncTime + "\n";
			strSessionInfo += "strLastSyncTimeEvents:" + this.eventsLastSyncTime + "\n";
			strSessionInfo += "strLastSyncTimeContacts:" + this.contactsLastSyncTime + "\n";
			Logger.log(strSessionInfo);			
		}catch(Exception ex){
			return;
		}

	}
	
	/**
	 * Builds the end-of-run report from syncStats and also logs it. Only counters above zero add a
	 * line, grouped by enabled type, and "None" is appended when no line was added. Conflict
	 * counts for notes and tasks show only with showDetails, event and contact conflicts show
	 * whenever they are above zero, and categories have no conflict line.
	 */
	public String getSyncResultSummary(){	
		String sync_summary = "";			 

		Date dateNow = new Date();

		sync_summary += "\n";

		sync_summary += "Synchronization Completed\n";
		
		sync_summary += "Hostname:" + this.machineName + "\n";

		sync_summary += "Items Modified on Mobile\n";
		boolean item_summary = false;
		
		if(!doNotSyncNote){			
			if (syncStats.notesAdded > 0) {
				item_summary = true;
				sync_summary += "Notes Created: " + syncStats.notesAdded + '\n';
			}

			if (syncStats.notesUpdated > 0) {
				item_summary = true;
				sync_summary += "Notes Updated: " + syncStats.notesUpdated + '\n';
			}

			if (syncStats.notesDeleted > 0) {
				item_summary = true;
				sync_summary += "Notes Deleted: " + syncStats.notesDeleted + '\n';
			}

			if (showDetails && syncStats.notesConflict > 0) {
				item_summary = true;
				sync_summary += "Notes With Conflict: "
						+ syncStats.notesConflict + '\n';
			}
		}
		
		if(!doNotSyncTask){
			if (syncStats.tasksAdded > 0) {
				item_summary = true;
				sync_summary += "Tasks Created: " + syncStats.tasksAdded + '\n';
			}
	
			if (syncStats.tasksUpdated > 0) {
				item_summary = true;
				sync_summary += "Tasks Updated: " + syncStats.tasksUpdated + '\n';
			}
	
			if (syncStats.tasksDeleted > 0) {
				item_summary = true;
				sync_summary += "Tasks Deleted: "
						+ syncStats.tasksDeleted + '\n';
			}
	
			if (showDetails && syncStats.tasksConflict > 0) {
				item_summary = true;
				sync_summary += "Tasks With Conflict: "
						+ syncStats.tasksConflict + '\n';
			}
		}
		
		if(!doNotSyncCalendar){
			if (syncStats.eventsAdded > 0) {
				item_summary = true;
				sync_summary += "Events Created: "
						+ syncStats.eventsAdded + '\n';
			}
	
			if (syncStats.eventsUpdated > 0) {
				item_summary = true;
				sync_summary += "Events Updated: "
						+ syncStats.eventsUpdated + '\n';
			}
	
			if (syncStats.eventsDeleted > 0) {
				item_summary = true;
				sync_summary += "Events Deleted: " + syncStats.eventsDeleted + '\n';
			}
			

			// Unlike notes and tasks, this conflict line does not depend on showDetails.
			if (syncStats.eventsConflict > 0) {
				item_summary = true;
				sync_summary += "Events With Conflict: "
						+ syncStats.eventsConflict + '\n';
			}		
		}

		if(!doNotSyncContact){
	        if (syncStats.contactsAdded > 0) {
				item_summary = true;
				sync_summary += "Contacts Created: "
						+ syncStats.contactsAdded + '\n';
			}
	
			if (syncStats.contactsUpdated > 0) {
				item_summary = true;
				sync_summary += "Contacts Updated: "
						+ syncStats.contactsUpdated + '\n';
			}
	
			if (syncStats.contactsDeleted > 0) {
				item_summary = true;
				sync_summary += "Contacts Deleted: "
						+ syncStats.contactsDeleted + '\n';
			}
			
			if (syncStats.contactsConflict > 0) {
				item_summary = true;
				sync_summary += "Contacts With Conflict: "
						+ syncStats.contactsConflict + '\n';
			}		
		}
		if(!doNotSyncCat){
			if (syncStats.categoriesAdded > 0) {
				item_summary = true;
				sync_summary += "Categories Created: "
						+ syncStats.categoriesAdded + '\n';
			}

			if (syncStats.categoriesUpdated > 0) {
				item_summary = true;
				sync_summary += "Categories Updated: "
						+ syncStats.categoriesUpdated + '\n';
			}

			if (syncStats.categoriesDeleted > 0) {
				item_summary = true;
				sync_summary += "Categories Deleted: " + syncStats.categoriesDeleted + '\n';
			}
		}

		// item_summary is true only if at least one counter line was written above.
		if(!item_summary) sync_summary+="None\n";
		
		Logger.log(sync_summary);

		return sync_summary;
	}
	
	public String getSyncId() {
		return this.sync_id;
	}
	
	/**
	 * Parses the chunks stored by addEntry into itemList and returns true on success. It runs once
	 * per session, and a second call returns false without touching the list. Each chunk is split
	 * on the closing entry tag, each piece is read for its type, entry id and lmtime, and pieces
	 * of types 1, 2, 3, 4 and 7 become TaskRecords. The list is then sorted with NameComparator,
	 * adjacent equal titles are reduced to one, and it is sorted again with DateComparator.
	 */
	public boolean buildEntryList(){
		try {			
			Logger.log("BuildEntryList sync_total_steps:" + this.sync_total_steps);
			if(startBuildList){
				Logger.log("BuildEntryList startBuildList is true, return");
				return false;
			}
			// Set before any work, so a build that fails, or that finds no steps, still blocks
			// later calls.
			startBuildList = true;
			itemList.clear();
			// With no steps recorded, the list stays empty and the build still counts as a
			// success.
			if(this.sync_total_steps <= 0) {
				Logger.log("BuildEntryList , sync_total_steps=0, no need to build entries.");
				return true;
			}

			String strEntry = null;
			
			for (int i = 0; i < this.sync_total_steps; i++) {
				Logger.log("BuildEntryList Entry (" + i + ")");
				if (this.newEntry[i] == null) {
					Logger.log("BuildEntryList Entry (" + i
							+ ") is null.");
				} else {
					strEntry = this.newEntry[i];
					// String.split drops trailing empty strings, so a chunk ending in the closing
					// tag gives no empty last piece, while any text after the last closing tag
					// becomes a piece of its own.
					String[] allItems = strEntry.split("</vc_msg_sync_entry>");
					for (int j = 0; j < allItems.length; j++) {
						try {

							String datItem = allItems[j];
							Logger.log("BuildEntryList processing Item:" + allItems[j]);
							String strItemType = AppUtils
									.extractVcTagValue(datItem,
											"msg_item_type");
							String title = AppUtils
									.extractVcTagValue(datItem, "entryid");
							String valueLMT = AppUtils
									.extractVcTagValue(datItem, "lmtime");
							int msg_item_type;							
							// A piece without a type or an entry id is skipped; a non-numeric type
							// makes parseInt throw, and the per-item catch logs it and skips only
							// that piece.
							if (AppUtils.isNullOrEmpty(strItemType)
									|| AppUtils.isNullOrEmpty(title)) {
								Logger.log("BuildEntryList Invalid Item:"
										+ allItems[j]);
								continue;
							} else {
								msg_item_type = Integer
										.parseInt(strItemType);

								// Only item types 1, 2, 3, 4 and 7 are taken into the list
								if (msg_item_type == 4
										|| msg_item_type == 2
										|| msg_item_type == 3
										|| msg_item_type == 1
										|| msg_item_type == 7) {
									// Handle this entry

									TaskRecord task_entry = new TaskRecord();
									task_entry.title = title;// entry_id;
									task_entry.notes = valueLMT; // lmt
									task_entry.importance = msg_item_type;
									
									// Type 7 entries also carry a delete flag, an id and recurrence info
									if(msg_item_type == 7){
										// Defaults set before parsing, so a type 7 entry with no
										// deleteflag or modified tag comes out with status 0 and
										// not recurring.
										task_entry.isRecurring = false;
										task_entry.status = 0;
										
										try{
											// An empty or missing deleteflag leaves status at 0,
											// and then no _id is read.
											String strReccurence = AppUtils.extractVcTagValue(datItem, "deleteflag");
											if(!AppUtils.isNullOrEmpty(strReccurence))
												task_entry.status = Integer.parseInt(strReccurence);
											
											// If _id does not parse, status stays 1 while
											// rowId keeps its prior value,
											// because the catch below swallows the error.
											if(task_entry.status == 1){
												String strIDEvent = AppUtils.extractVcTagValue(datItem, "_id");
												task_entry.rowId = Long.parseLong(strIDEvent);
											}
										}catch(Exception ex){
										}
										//<modified>1</modified> for recurring
										String strCat = AppUtils.extractVcTagValue(datItem, "categories");
										
										task_entry.category = strCat;
										
										// The modified tag is looked up inside the categories
										// value, not in the whole item, and isRecurring becomes
										// true only when parseBoolean accepts it.
										if(AppUtils.parseBoolean(AppUtils.extractVcTagValue(strCat,"modified"))){
											task_entry.isRecurring = true;
										}
									}
									// Only entries of the accepted types reach the list;
									// duplicates are handled after every chunk has been read.
									this.itemList.add(task_entry);
								} else {
									Logger.log("BuildEntryList Invalid ItemType:"
											+ msg_item_type);
									continue;
								}							
							}

						} catch (Exception ex) {
							Logger.log("BuildEntryList Split Item Error:"
									+ ex.getMessage());
						}
					}
				}
			}			
	        /// Sort items, by name
	        Logger.log("Sorting the entries and remove duplicates");	      
	        
	        // The duplicate pass below merges only entries whose equal titles end up next to each
	        // other after this sort.
	        Collections.sort(itemList,new NameComparator(this));
	        
	        // Go through the list and remove duplicates
	        for (int i = this.itemList.size() -2; i >= 0; i--)
	        {
	        	// The loop runs backwards from the second-to-last index, so removing slot i+1
	        	// never shifts an index still to be visited, and lists of zero or one entry skip
	        	// it. For titles a, a, a, i=1 removes slot 2 and i=0 removes slot 1, leaving the a
	        	// at slot 0, so the first of each run is kept.
	        	try{
		        	//If the current item has the same name as the next item, remove the next item
		            if (itemList.get(i).title.compareTo(itemList.get(i+1).title) == 0)	            	
		            {
		                // Delete the next item
		        		Logger.log(i + ") entry is duplciated:" + itemList.get(i).title);  
		                itemList.remove(i+1);
		            }
	        	}catch(Exception ex){
	    			Logger.log("Remove Entry Item Error:"
							+ ex.getMessage());
	    		}
	        }
	        
	        // Reorders the remaining entries with DateComparator, so the final order is the one
	        // this comparator defines, not the order used for deduplication.
	        Collections.sort(itemList,new DateComparator(this));
	        
			Logger.log("itemList size:" + itemList.size());
			return true;

		} catch (Exception ex) {
			// Any error outside the per-item handling returns false, and startBuildList stays
			// true, so this session cannot retry the build.
			Logger.log("BuildEntryList Error:" + ex.getMessage());
			return false;
		}
	}

}
