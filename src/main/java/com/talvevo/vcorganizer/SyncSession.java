package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Per-session sync state and settings. The fields are public and set from outside; the methods
 * here read them to decide what to sync, record progress and build reports.
 */
public class SyncSession {
    /**
     * Shared by all sessions, but a change only takes effect at the next startTimeout() call,
     * which copies it into that session's deadline.
     */
    public static int sessionTimeoutSec = 90; //session expired after 90 sec by default
	public boolean isRunning = false;
	public boolean errorOccurred = false;
	public boolean cancelSync = false;
	public String sendTo = null;
    private int sync_total_steps;
	public String machine_name = null;
	/**
	 * Despite the name, this holds the deadline (start time plus sessionTimeoutSec), not the
	 * start. While it is null the session never times out.
	 */
	public Calendar sessionStartTime = null;
	public int itemCount = 0;
	public boolean isRetrySession = false;
	/**
	 * One slot per step, filled by addEntry(count) and read in index order by buildEntryList. Its
	 * length is fixed by the first addEntry call.
	 */
	private String[] newEntry = null;
	public ArrayList<TaskRecord> itemList = new ArrayList<TaskRecord>();
	public ArrayList<TaskRecord> pendingItems = new ArrayList<TaskRecord>();
	public ArrayList<TaskRecord> processedItems = new ArrayList<TaskRecord>();
	public TaskRecord current_pimItem;
	public int sync_number_folder_notes = 0;
	public int sync_number_folder_task = 0;
	public int sync_number_folder_calendar = 0;
	public int sync_number_folder_contacts = 0;
	public ArrayList<FolderItem> sync_folder_notes = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> sync_folder_task = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> sync_folder_calendar = new ArrayList<FolderItem>();
	public ArrayList<FolderItem> sync_folder_contacts = new ArrayList<FolderItem>();
	/**
	 * Set once buildEntryList starts, so later calls return false and the list is only built once
	 * per session.
	 */
	private boolean startBuildList = false;
	public boolean isValid = true;
	public SyncSummary sync_stats = new SyncSummary();
	
	
	/**
	 * index of the last handled entry
	 */
	public int last_handled_index = 0;
	public int fail_count = 0;
	
	private String sync_id = null;
	
	/**
	 * 0 means both ways, 1 means to mobile only and 2 means to Outlook only; describeSettings
	 * prints no direction line for any other value.
	 */
	public int syncDirection = 0; //both way
	public int note_conflict_rule = 2;
	public int task_conflict_rule = 2;
	public int calendar_conflict_rule = 2;
	public int contact_conflict_rule = 2;
	public int category_conflict_rule = 2;
	
	/**
	 * For all four sync_category* fields, 1 means only items in the matching sync_CatName*
	 * category and 2 means items not in it. Any other value adds no category line to
	 * describeSettings.
	 */
	public int sync_categoryNote = 0;
	public int sync_categoryTask = 0;
	public int sync_categoryEvent = 0;
	public int sync_categoryContact = 0;
	
	public boolean not_sync_notes = false; //Not sync notes
	public boolean not_sync_task = false; //Not sync tasks
	public boolean not_sync_calendar = false;
	public boolean not_sync_contacts = false;
	public boolean not_sync_categories = false;
	public boolean not_sync_images = false;
	
	public String sync_CatNameNote = null;
	public String sync_CatNameTask = null;
	public String sync_CatNameEvent = null;
	public String sync_CatNameContact = null;
	
	public String task_start = null;
	public String calendar_start = null;
	public String calendar_end = null;
	
	public String folderpathtype = null;
	
	public boolean isOnDemandPending = false;

	
	public boolean onDemandSync = false;
	
	public String onDemanyLastLMTNotes = null;
	public String onDemanyLastLMTTasks = null;
	public String onDemanyLastLMTEvents = null;
	public String onDemanyLastLMTContacts = null;
	
	public String onDemanyLastLDTNotes = null;
	public String onDemanyLastLDTTasks = null;
	public String onDemanyLastLDTEvents = null;
	public String onDemanyLastLDTContacts = null;

	
	public String StoreIDNotes = null;
	public String StoreIDTasks = null;
	public String StoreIDEvents = null;
	public String StoreIDContacts = null;
	
	public String strLastSyncTimeNotes = null;
	public String strLastSyncTimeTasks = null;
	public String strLastSyncTimeEvents = null;
	public String strLastSyncTimeContacts = null;
	  
	public String strLastSyncTimeGeneral = null;
	
	public boolean delete_contact = false; 
	public boolean delete_event = false;
	public boolean delete_note = false;
	public boolean delete_task = false;
	
	public boolean delete_contact_mobile = false; 
	public boolean delete_task_mobile = false; 
	public boolean delete_note_mobile = false;
	public boolean delete_event_mobile = false;
	
	public ArrayList<EventData> task_list = new ArrayList<EventData>();
	public ArrayList<ItemEntity> conflictIDs = new ArrayList<ItemEntity>();
	public ArrayList<TaskItem> warning_entries = new ArrayList<TaskItem>();
	public String error_entry = null;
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
	 * Sets the deadline to now plus sessionTimeoutSec. For example, a call at time t with the
	 * default 90 gives a session that times out just after t + 90 s. Calling it again pushes the
	 * deadline out.
	 */
	public void startTimeout(){
		sessionStartTime= Calendar.getInstance();
		sessionStartTime.add(Calendar.SECOND, sessionTimeoutSec);
	}
	
	/**
	 * Stores one chunk of entries at position count, to be parsed later by buildEntryList. Errors
	 * are logged and not thrown, so a bad chunk is simply missing.
	 */
	public void addEntry(int totalSteps, int count, String strEntries){
		try {
			Logger.log("AddEntry Count/total_steps:" + count + "/"
					+ totalSteps);
			Logger.log("AddEntry strEntries:" + strEntries);
			// Only the first call sizes the array; totalSteps from later calls is ignored. A
			// negative first totalSteps throws, the error is caught, and newEntry stays null while
			// sync_total_steps keeps the negative value.
			if (newEntry == null) {
                this.sync_total_steps = totalSteps;

                newEntry = new String[this.sync_total_steps];
				Logger.log("AddEntry strEntries is inited:");
				
			}
			// Counts at or past the array length are dropped with a log line. A totalSteps of 0
			// therefore rejects every chunk. A negative count throws and is caught by the handler
			// below.
			if (count >= this.sync_total_steps) {
				Logger.log("Invalid Entry Count:" + count);
			} else {
				
				
				// A repeated count replaces the chunk stored earlier at that index.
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
	 * Sets the per-type *_sync flags when the LMT or LDT value sent for that type is newer than
	 * the stored pref, or when no pref is stored yet. Types switched off by not_sync_* are not
	 * checked, and categories never are.
	 */
	public boolean checkNeedOnDemandSync(ContactDatabase db){
		try {
			Logger.log("SyncSession checkNeedOnDemandSync");
			if(!not_sync_notes){
				Logger.log("SyncSession checkNeedOnDemandSync onDemanyLastLMTNotes:" + onDemanyLastLMTNotes);
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTNotes)) {
					Logger.log("SyncSession onDemanyLastLMTNotes 1");
					String prefLMTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", null);
					Logger.log("SyncSession onDemanyLastLMTNotes PREF_OUTLOOK_ONDEMAND_LMT:" + prefLMTNotes);
					if (AppUtils.isNullOrEmpty(prefLMTNotes)) {
						note_sync = true;						
						Logger.log("SyncSession onDemanyLastLMTNotes 1.1");
					} else {
						// This is a plain string comparison, so the values only order correctly if
						// they share a fixed-width format. For example, "9".compareTo("10") > 0,
						// so "9" would count as newer than "10".
						if (onDemanyLastLMTNotes.compareTo(prefLMTNotes) > 0) {
							note_sync = true;
							Logger.log("SyncSession onDemanyLastLMTNotes 1.1");
						}
					}
				}					
				
				Logger.log("SyncSession checkNeedOnDemandSync onDemanyLastLDTNotes:" + onDemanyLastLDTNotes);
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTNotes)) {
					Logger.log("SyncSession onDemanyLastLMTNotes 2");
					String prefLDTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", null);
					Logger.log("SyncSession onDemanyLastLMTNotes PREF_OUTLOOK_ONDEMAND_LDT:" + prefLDTNotes);
					if (AppUtils.isNullOrEmpty(prefLDTNotes)) {						
						note_sync = true;
						Logger.log("SyncSession onDemanyLastLMTNotes 2.1");
					} else {
						if (onDemanyLastLDTNotes.compareTo(prefLDTNotes) > 0) {
							note_sync = true;
							Logger.log("SyncSession onDemanyLastLMTNotes 2.1");
						}
					}}				
			}
		
			if(!not_sync_task){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTTasks)) {
					String prefLMTTasks =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLMTTasks)){						
						tasks_sync = true;
					}else{
						if (onDemanyLastLMTTasks.compareTo(prefLMTTasks) > 0) {
							tasks_sync = true;
						} 
					}				
				}
			
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTTasks)) {
					String prefLDTTasks = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLDTTasks)){						
						tasks_sync = true;
					}else{
						if (onDemanyLastLDTTasks.compareTo(prefLDTTasks) > 0) {
							tasks_sync = true;
						} 
					}					
				}
			}
			
			if(!not_sync_calendar){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTEvents)) {
					String prefLMTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLMTEvents)){						
						event_sync = true;
					}else{
						if (onDemanyLastLMTEvents.compareTo(prefLMTEvents) > 0) {
							event_sync = true;
						} 
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTEvents) ) {
					String prefLDTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLDTEvents)){						
						event_sync = true;
					}else{
						if (onDemanyLastLDTEvents.compareTo(prefLDTEvents) > 0) {						
							event_sync = true;
						}
					}
				}
			}
			
			if(!not_sync_contacts){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTContacts)) {
					String prefLMTContacts = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLMTContacts)){						
						contact_sync = true;
					}else{
						if (onDemanyLastLMTContacts.compareTo(prefLMTContacts) > 0) {
							contact_sync = true;
						} 
					}				
				}			
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTContacts)) {
					String prefLDTContacts =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLDTContacts)){					
						contact_sync = true;
					}else{
						if (onDemanyLastLDTContacts.compareTo(prefLDTContacts) > 0 ) {
							contact_sync = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.log("UpdateLMTLTD Error:" + ex.getMessage());
		}

		// The flags are only ever set to true here, never reset, so a true from an earlier call or
		// from the caller carries over. If an exception stops the checks partway, the flags set so
		// far still count.
		boolean needReSync = note_sync || tasks_sync || contact_sync || event_sync;
		Logger.log("SyncSession checkNeedOnDemandSync needReSync:" + needReSync);
		return needReSync;
	}
	
	/**
	 * Moves each stored LMT/LDT pref forward to the session's value, using the same string
	 * comparison as checkNeedOnDemandSync. Stored values never go backwards, and empty session
	 * values are skipped. An exception stops the remaining types but keeps the writes already
	 * made.
	 */
	public void updateOnDemandLastSyncTimes(ContactDatabase db){
		try {
			Logger.log("SyncSession UpdateLMTLDT");
			if(!not_sync_notes){
				if(!AppUtils.isNullOrEmpty(onDemanyLastLMTNotes)){
					String prefLMTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", null);
					if(AppUtils.isNullOrEmpty(prefLMTNotes)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", onDemanyLastLMTNotes);
						Logger.log("onDemanyLastLMTNotes is updated:" + onDemanyLastLMTNotes);
					}else{
						if(onDemanyLastLMTNotes.compareTo(prefLMTNotes) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "notes", onDemanyLastLMTNotes);
							Logger.log("onDemanyLastLMTNotes is updated:" + onDemanyLastLMTNotes);
						}					
					}
				}
				if(!AppUtils.isNullOrEmpty(onDemanyLastLDTNotes)){
					String prefLDTNotes = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", null);
					if(AppUtils.isNullOrEmpty(prefLDTNotes)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", onDemanyLastLDTNotes);
						Logger.log("onDemanyLastLDTNotes is updated:" + onDemanyLastLDTNotes);
					}else{
						if(onDemanyLastLDTNotes.compareTo(prefLDTNotes) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "notes", onDemanyLastLDTNotes);
							Logger.log("onDemanyLastLDTNotes is updated:" + onDemanyLastLDTNotes);
						}					
					}
				}
			}
		
			if(!not_sync_task){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTTasks)) {
					String prefLMTTasks =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLMTTasks)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", onDemanyLastLMTTasks);
						Logger.log("onDemanyLastLMTTasks is updated:" + onDemanyLastLMTTasks);
					}
					else{
						if(onDemanyLastLMTTasks.compareTo(prefLMTTasks) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "tasks", onDemanyLastLMTTasks);
							Logger.log("onDemanyLastLMTTasks is updated:" + onDemanyLastLMTTasks);
						}
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTTasks)) {
					String prefLDTTasks = db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", null);
					if(AppUtils.isNullOrEmpty(prefLDTTasks)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", onDemanyLastLDTTasks);
						Logger.log("onDemanyLastLDTTasks is updated:" + onDemanyLastLDTTasks);
					}else{
						if(onDemanyLastLDTTasks.compareTo(prefLDTTasks) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "tasks", onDemanyLastLDTTasks);
							Logger.log("onDemanyLastLDTTasks is updated:" + onDemanyLastLDTTasks);
						}
					}					
				}
			}
			
			if(!not_sync_calendar){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTEvents)) {
					String prefLMTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLMTEvents)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", onDemanyLastLMTEvents);
						Logger.log("onDemanyLastLMTEvents is updated:" + onDemanyLastLMTEvents);
					}
					else{
						if(onDemanyLastLMTEvents.compareTo(prefLMTEvents)>0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "events", onDemanyLastLMTEvents);
							Logger.log("onDemanyLastLMTEvents is updated:" + onDemanyLastLMTEvents);
						}
					}				
				}
				
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTEvents)) {
					String prefLDTEvents =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", null);
					if(AppUtils.isNullOrEmpty(prefLDTEvents)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", onDemanyLastLDTEvents);
						Logger.log("onDemanyLastLDTEvents is updated:" + onDemanyLastLDTEvents);
					}
					else{
						if(onDemanyLastLDTEvents.compareTo(prefLDTEvents)>0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "events", onDemanyLastLDTEvents);
							Logger.log("onDemanyLastLDTEvents is updated:" + onDemanyLastLDTEvents);
						}
					}	
				}
			}
			
			if(!not_sync_contacts){
				if (!AppUtils.isNullOrEmpty(onDemanyLastLMTContacts)) {
					String prefLMTContacts = db.getPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLMTContacts)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", onDemanyLastLMTContacts);
						Logger.log("onDemanyLastLMTContacts is updated:" + onDemanyLastLMTContacts);
					}
					else{
						if(onDemanyLastLMTContacts.compareTo(prefLMTContacts) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LMT", "contacts", onDemanyLastLMTContacts);
							Logger.log("onDemanyLastLMTContacts is updated:" + onDemanyLastLMTContacts);
						}
					}				
				}			
				if (!AppUtils.isNullOrEmpty(onDemanyLastLDTContacts)) {
					String prefLDTContacts =db.getPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", null);
					if(AppUtils.isNullOrEmpty(prefLDTContacts)){
						db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", onDemanyLastLDTContacts);
						Logger.log("onDemanyLastLDTContacts is updated:" + onDemanyLastLDTContacts);
					}else{
						if(onDemanyLastLDTContacts.compareTo(prefLDTContacts) > 0){
							db.setPref("OUTLOOK_ONDEMAND_SYNC_LDT", "contacts", onDemanyLastLDTContacts);
							Logger.log("onDemanyLastLDTContacts is updated:" + onDemanyLastLDTContacts);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.log("UpdateLMTLTD Error:" + ex.getMessage());
		}

	}
	
	
	/**
	 * True once the current time is past the deadline set by startTimeout. It is false if
	 * startTimeout was never called, and false if anything throws.
	 */
	public boolean isSessionTimeout(){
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
	 * A session that has timed out is rejected before the id is compared, and an invalid session
	 * (isValid false) always returns false.
	 */
	public boolean isValidSyncId(String sync_id_to_check){
		Logger.log("isValidSyncID existing, sync_id:" + sync_id);
		Logger.log("isValidSyncID checking id:" + sync_id_to_check);
		boolean ret = false;
		
		if(isSessionTimeout()){
			Logger.log("isValidSyncID session timeouted.");
			return false;
		}
		if(isValid)
			ret = AppUtils.isEqualNullSafe(this.sync_id, sync_id_to_check);
		return ret;		
	}
	
	/**
	 * Builds the readable settings report. Category, delete and folder lines appear only for types
	 * that are being synced, and folder lines only when showDetails is set.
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
		if(!not_sync_notes){
			ret += " Notes\n";
		}
		
		if(!not_sync_task){
			ret += " Tasks\n";
		}
		
		if(!not_sync_calendar){
			ret += " Events\n";
		}
		
		if(!not_sync_contacts){
			ret += " Contacts\n";
		}
		
		if(!not_sync_categories){
			ret += " Categories\n";
		}
		ret +=  "\n";
		
		if(!not_sync_notes){
			if(sync_categoryNote == 1){
				ret += " Notes in Categories:\n  " + sync_CatNameNote + "\n";
			}else if(sync_categoryNote == 2){
				ret += " Notes not in Categories:\n  " + sync_CatNameNote + "\n";
			}
		}	
		
		if(!not_sync_task){
			if(sync_categoryTask == 1){
				ret += " Tasks in Categories:\n  " + sync_CatNameTask + "\n";
			}else if(sync_categoryTask == 2){
				ret += " Tasks not in Categories:\n  " + sync_CatNameTask + "\n";
			}
		}		
		
		if(!not_sync_calendar){
			if(sync_categoryEvent == 1){
				ret += " Events in Categories:\n  " + sync_CatNameEvent + "\n";
			}else if(sync_categoryEvent == 2){
				ret += " Events not in Categories:\n  " + sync_CatNameEvent + "\n";
			}
		}		
		
		if(!not_sync_contacts){
			if(sync_categoryContact == 1){
				ret += " Contacts in Categories:\n  " + sync_CatNameContact + "\n";
			}else if(sync_categoryContact == 2){
				ret += " Contacts not in Categories:\n  " + sync_CatNameContact + "\n";
			}
		}	
		
		if(!not_sync_notes){
			if(delete_note==true) ret += " Delete Notes on Outlook" + "\n";
		}
		
		if(!not_sync_task){
			if(delete_task==true) ret += " Delete Tasks on Outlook" + "\n";
		}
		
		if(!not_sync_calendar){
			if(delete_event==true) ret += " Delete Events on Outlook" + "\n";
		}
		
		if(!not_sync_contacts){
			if(delete_contact==true) ret += " Delete Contacts on Outlook" + "\n";
		}
		
		if(!not_sync_notes){
			if(delete_note_mobile==true) ret += " Delete Notes on Mobile" + "\n";
		}
		
		if(!not_sync_task){
			if(delete_task_mobile==true) ret += " Delete Tasks on Mobile" + "\n";
		}
		
		if(!not_sync_calendar){
			if(delete_event_mobile==true) ret += " Delete Events on Mobile" + "\n";
		}
		
		if(!not_sync_contacts){
			if(delete_contact_mobile==true) ret += " Delete Contacts on Mobile" + "\n";
		}
		
		if(showDetails){
			if(!not_sync_notes){
				// A count of 0 prints "Default Folder" whatever the list holds. Otherwise the list
				// itself is printed, and its size is not compared with the count.
				if(this.sync_number_folder_notes==0){
					ret += " Folders(Notes):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Notes):\n";
					for(int i=0;i<this.sync_folder_notes.size();i++){
						ret += "  " + this.sync_folder_notes.get(i).folderName + "\n";
					}
				}
			}
			
	
			
			if(!not_sync_task){
				if(this.sync_number_folder_task==0){
					ret += " Folders(Tasks):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Tasks):\n";
					for(int i=0;i<this.sync_folder_task.size();i++){
						ret += "  " + this.sync_folder_task.get(i).folderName + "\n";
					}
				}
			}
			
			if(!not_sync_calendar){
				if(this.sync_number_folder_calendar==0){
					ret += " Folders(Events):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Events):\n";
					for(int i=0;i<this.sync_folder_calendar.size();i++){
						ret += "  " + this.sync_folder_calendar.get(i).folderName + "\n";
					}
				}
			}
			
			if(!not_sync_contacts){
				if(this.sync_number_folder_contacts==0){
					ret += " Folders(Contacts):\n  Default Folder\n";
				}
				else{
					ret += " Folders(Contacts):\n";
					for(int i=0;i<this.sync_folder_contacts.size();i++){
						ret += "  " + this.sync_folder_contacts.get(i).folderName + "\n";
					}
				}
			}
		}
		
		
		

		return ret;
	}
	
	public void logSessionState(){
		try{
			// Returns early so the long string is not built when logging is off.
			if(!Logger.isEnabled()) return;
			
			String strSessionInfo = "###### SyncSession Log:\n";
			strSessionInfo += "sendTo:" + this.sendTo + "\n";
			strSessionInfo += "machine_name:" + this.machine_name + "\n";
			strSessionInfo += "sync_total_steps:" + this.sync_total_steps + "\n";
			strSessionInfo += "itemList.size():" + this.itemList.size() + "\n";
			strSessionInfo += "startBuildList:" + this.startBuildList + "\n";
			strSessionInfo += "isValid:" + this.isValid + "\n";
			strSessionInfo += "last_handled_index:" + this.last_handled_index + "\n";
			strSessionInfo += "fail_count:" + this.fail_count + "\n";
			strSessionInfo += "syncDirection:" + this.syncDirection + "\n";
			strSessionInfo += "noteConflictRule:" + this.note_conflict_rule + "\n";
			strSessionInfo += "taskConflictRule:" + this.task_conflict_rule + "\n";
			strSessionInfo += "eventConflictRule:" + this.calendar_conflict_rule + "\n";
			strSessionInfo += "contactConflictRule:" + this.contact_conflict_rule + "\n";
			strSessionInfo += "sync_categoryNote:" + this.sync_categoryNote + "\n";
			strSessionInfo += "sync_categoryTask:" + this.sync_categoryTask + "\n";
			strSessionInfo += "sync_categoryEvent:" + this.sync_categoryEvent + "\n";
			strSessionInfo += "sync_categoryContact:" + this.sync_categoryContact + "\n";
			strSessionInfo += "sync_CatNameNote:" + this.sync_CatNameNote + "\n";
			strSessionInfo += "sync_CatNameTask:" + this.sync_CatNameTask + "\n";
			strSessionInfo += "sync_CatNameEvent:" + this.sync_CatNameEvent + "\n";
			strSessionInfo += "sync_CatNameContact:" + this.sync_CatNameContact + "\n";
			strSessionInfo += "doNotSyncImage:" + this.not_sync_images + "\n";
			strSessionInfo += "task_start:" + this.task_start + "\n";
			strSessionInfo += "calendar_start:" + this.calendar_start + "\n";
			strSessionInfo += "calendar_end:" + this.calendar_end + "\n";
			strSessionInfo += "doNotSyncNote:" + this.not_sync_notes + "\n";
			strSessionInfo += "doNotSyncTask:" + this.not_sync_task + "\n";
			strSessionInfo += "doNotSyncCalendar:" + this.not_sync_calendar + "\n";
			strSessionInfo += "doNotSyncContact:" + this.not_sync_contacts + "\n";
			strSessionInfo += "doNotSyncCat:" + this.not_sync_categories + "\n";					
			strSessionInfo += "StoreIDNotes:" + this.StoreIDNotes + "\n";
			strSessionInfo += "StoreIDTasks:" + this.StoreIDTasks + "\n";
			strSessionInfo += "StoreIDEvents:" + this.StoreIDEvents + "\n";
			strSessionInfo += "StoreIDContacts:" + this.StoreIDContacts + "\n";
			strSessionInfo += "strLastSyncTimeNotes:" + this.strLastSyncTimeNotes + "\n";
			strSessionInfo += "strLastSyncTimeTasks:" + this.strLastSyncTimeTasks + "\n";
			strSessionInfo += "strLastSyncTimeEvents:" + this.strLastSyncTimeEvents + "\n";
			strSessionInfo += "strLastSyncTimeContacts:" + this.strLastSyncTimeContacts + "\n";
			Logger.log(strSessionInfo);			
		}catch(Exception ex){
			return;
		}

	}
	
	/**
	 * Lists only counters above zero, and only for types being synced. Prints "None" when nothing
	 * was listed.
	 */
	public String getSyncResultSummary(){	
		String sync_summary = "";			 

		Date dateNow = new Date();

		sync_summary += "\n";

		sync_summary += "Synchronization Completed\n";
		
		sync_summary += "Hostname:" + this.machine_name + "\n";

		sync_summary += "Items Modified on Mobile\n";
		boolean item_summary = false;
		
		if(!not_sync_notes){			
			if (sync_stats.notesCreated > 0) {
				item_summary = true;
				sync_summary += "Notes Created: " + sync_stats.notesCreated + '\n';
			}

			if (sync_stats.notesUpdated > 0) {
				item_summary = true;
				sync_summary += "Notes Updated: " + sync_stats.notesUpdated + '\n';
			}

			if (sync_stats.notesDeleted > 0) {
				item_summary = true;
				sync_summary += "Notes Deleted: " + sync_stats.notesDeleted + '\n';
			}

			// Note and task conflicts are shown only with showDetails, while event and contact
			// conflicts are always shown.
			if (showDetails && sync_stats.notesConflicted > 0) {
				item_summary = true;
				sync_summary += "Notes With Conflict: "
						+ sync_stats.notesConflicted + '\n';
			}
		}
		
		if(!not_sync_task){
			if (sync_stats.tasksCreated > 0) {
				item_summary = true;
				sync_summary += "Tasks Created: " + sync_stats.tasksCreated + '\n';
			}
	
			if (sync_stats.tasksUpdated > 0) {
				item_summary = true;
				sync_summary += "Tasks Updated: " + sync_stats.tasksUpdated + '\n';
			}
	
			if (sync_stats.tasksDeleted > 0) {
				item_summary = true;
				sync_summary += "Tasks Deleted: "
						+ sync_stats.tasksDeleted + '\n';
			}
	
			if (showDetails && sync_stats.tasksConflicted > 0) {
				item_summary = true;
				sync_summary += "Tasks With Conflict: "
						+ sync_stats.tasksConflicted + '\n';
			}
		}
		
		if(!not_sync_calendar){
			if (sync_stats.eventsCreated > 0) {
				item_summary = true;
				sync_summary += "Events Created: "
						+ sync_stats.eventsCreated + '\n';
			}
	
			if (sync_stats.eventsUpdated > 0) {
				item_summary = true;
				sync_summary += "Events Updated: "
						+ sync_stats.eventsUpdated + '\n';
			}
	
			if (sync_stats.eventsDeleted > 0) {
				item_summary = true;
				sync_summary += "Events Deleted: " + sync_stats.eventsDeleted + '\n';
			}
			

			if (sync_stats.eventsConflicted > 0) {
				item_summary = true;
				sync_summary += "Events With Conflict: "
						+ sync_stats.eventsConflicted + '\n';
			}		
		}

		if(!not_sync_contacts){
	        if (sync_stats.contactsCreated > 0) {
				item_summary = true;
				sync_summary += "Contacts Created: "
						+ sync_stats.contactsCreated + '\n';
			}
	
			if (sync_stats.contactsUpdated > 0) {
				item_summary = true;
				sync_summary += "Contacts Updated: "
						+ sync_stats.contactsUpdated + '\n';
			}
	
			if (sync_stats.contactsDeleted > 0) {
				item_summary = true;
				sync_summary += "Contacts Deleted: "
						+ sync_stats.contactsDeleted + '\n';
			}
			
			if (sync_stats.contactsConflicted > 0) {
				item_summary = true;
				sync_summary += "Contacts With Conflict: "
						+ sync_stats.contactsConflicted + '\n';
			}		
		}
		if(!not_sync_categories){
			if (sync_stats.categoriesCreated > 0) {
				item_summary = true;
				sync_summary += "Categories Created: "
						+ sync_stats.categoriesCreated + '\n';
			}

			if (sync_stats.categoriesUpdated > 0) {
				item_summary = true;
				sync_summary += "Categories Updated: "
						+ sync_stats.categoriesUpdated + '\n';
			}

			if (sync_stats.categoriesDeleted > 0) {
				item_summary = true;
				sync_summary += "Categories Deleted: " + sync_stats.categoriesDeleted + '\n';
			}
		}

		if(!item_summary) sync_summary+="None\n";
		
		Logger.log(sync_summary);

		return sync_summary;
	}
	
	public String getSyncId() {
		return this.sync_id;
	}
	
	/**
	 * Parses the chunks stored by addEntry into itemList: one TaskRecord per valid entry, with
	 * duplicate entry ids removed, then sorted with DateComparator. Returns false if already
	 * started or on an outer error. Returns true with an empty list when there are no steps.
	 */
	public boolean buildEntryList(){
		try {			
			Logger.log("BuildEntryList sync_total_steps:" + this.sync_total_steps);
			// A second call leaves the existing itemList untouched and reports false.
			if(startBuildList){
				Logger.log("BuildEntryList startBuildList is true, return");
				return false;
			}
			startBuildList = true;
			itemList.clear();
			// This return comes before newEntry is indexed; newEntry can be null only when
			// sync_total_steps is not positive.
			if(this.sync_total_steps <= 0) {
				Logger.log("BuildEntryList , sync_total_steps=0, no need to build entries.");
				return true;
			}

			String strEntry = null;
			
			for (int i = 0; i < this.sync_total_steps; i++) {
				Logger.log("BuildEntryList Entry (" + i + ")");
				// A step whose chunk never arrived is skipped, not treated as an error.
				if (this.newEntry[i] == null) {
					Logger.log("BuildEntryList Entry (" + i
							+ ") is null.");
				} else {
					strEntry = this.newEntry[i];
					// Each piece is one entry. Text after the last closing tag becomes an extra
					// piece that fails the type/entryid check below.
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
							// Entries missing either the item type or the entry id are dropped.
							if (AppUtils.isNullOrEmpty(strItemType)
									|| AppUtils.isNullOrEmpty(title)) {
								Logger.log("BuildEntryList Invalid Item:"
										+ allItems[j]);
								continue;
							} else {
								// A non-numeric type throws here and is caught per item, so only
								// this entry is lost.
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
									// importance is reused to carry the item type. title and notes
									// likewise carry the entry id and lmtime.
									task_entry.importance = msg_item_type;
									
									// Type 7 entries also carry a delete flag, an id and recurrence info
									if(msg_item_type == 7){
										// These defaults apply when the optional tags below are
										// absent or unparsable.
										task_entry.isRecurring = false;
										task_entry.updateFlag = 0;
										
										try{
											String strReccurence = AppUtils.extractVcTagValue(datItem, "deleteflag");
											if(!AppUtils.isNullOrEmpty(strReccurence))
												task_entry.updateFlag = Integer.parseInt(strReccurence);
											
											// If _id does not parse, updateFlag stays 1 while
											// event_id_added_from_pim keeps its prior value,
											// because the catch below swallows the error.
											if(task_entry.updateFlag == 1){
												String strIDEvent = AppUtils.extractVcTagValue(datItem, "_id");
												task_entry.event_id_added_from_pim = Long.parseLong(strIDEvent);
											}
										}catch(Exception ex){
										}
										//<modified>1</modified> for recurring
										String strCat = AppUtils.extractVcTagValue(datItem, "categories");
										
										task_entry.sub_type = strCat;
										
										// The "modified" tag is looked up inside the categories
										// value, not the whole entry.
										if(AppUtils.parseBoolean(AppUtils.extractVcTagValue(strCat,"modified"))){
											task_entry.isRecurring = true;
										}
									}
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
	        
	        // The duplicate pass below only compares neighbours, so it relies on this sort placing
	        // equal titles next to each other.
	        Collections.sort(itemList,new NameComparator(this));
	        
	        // Go through the list and remove duplicates
	        for (int i = this.itemList.size() -2; i >= 0; i--)
	        {
	        	// The loop walks from the end so that removing i+1 never shifts an index not yet
	        	// visited. For example, [A, A, A]: i=1 removes index 2, i=0 removes index 1,
	        	// leaving the first A. With fewer than 2 items the loop does not run.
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
	        
	        // The final order handed to callers is this comparator's, not the name order used for
	        // removing duplicates.
	        Collections.sort(itemList,new DateComparator(this));
	        
			Logger.log("itemList size:" + itemList.size());
			return true;

		} catch (Exception ex) {
			Logger.log("BuildEntryList Error:" + ex.getMessage());
			return false;
		}
	}

}
