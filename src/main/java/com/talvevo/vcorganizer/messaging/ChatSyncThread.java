/*
 * Runs one Outlook sync session on a background thread, holding a partial wake lock and its own
 * ContactDatabase for the whole run. run() first imports the device calendar and contacts when the
 * session allows it. It then walks syncSession.itemList, the entries Outlook reported, and decides
 * for each whether to request it from Outlook. Next it queries local categories, notes, tasks,
 * events and contacts that need sending and passes each list to send2Outlook, which sends one item
 * at a time and waits for an acknowledgement. Entries gathered in pendingItems are checked against
 * Outlook by checkOutlookDeletedItem, which feeds checkItemCount and processDeleteEntry; all wait
 * loops poll a status field that must be changed outside this thread.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.os.PowerManager;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachmentRequest;
import com.talvevo.vcorganizer.AttachmentUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.FolderEntity;
import com.talvevo.vcorganizer.GoogleTasksSync;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncItem;
import com.talvevo.vcorganizer.SyncSession;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskRecord;
import com.talvevo.vcorganizer.ViewRefresher;

import java.util.ArrayList;

/**
 * Every method except run() is a private helper that run() calls on this same thread, and these
 * helpers read and reset shared syncSession fields such as lastHandledIndex, failCount and
 * currentItem.
 */
public class ChatSyncThread extends Thread {
	
	/**
	 * This device's id from ChatSettings, read once in the constructor; sendMessage uses it as the
	 * local side of every chat message it records.
	 */
	String deviceId ;
    /**
     * Number of one-second polls each item request or send waits for an entry's status to leave 0,
     * so an unanswered item costs about 60 seconds before it counts as a failure.
     */
    int maxAckWaits = 60;
    /**
     * Number of one-second polls for each delete-check batch in checkOutlookDeletedItem, about
     * five minutes per batch of up to 500 entry ids.
     */
    int maxOutlookWaits = 300;

	Context context;
	SyncSession syncSession;
	/**
	 * Session id captured at construction; the loops pass it to syncSession.isValidSyncId and stop
	 * once the session no longer accepts this id.
	 */
	String syncId;
	/**
	 * Reads the session id and the device id up front, so every later check compares against the
	 * values this thread started with.
	 */
	public ChatSyncThread(Context context, SyncSession syncSession){
		this.context = context;
		this.syncSession = syncSession;
		syncId = syncSession.getSyncId();
		ChatSettings am = ChatSettings.getInstance(this.context);
		deviceId = am.getDeviceId();
	}
	
	/**
	 * Records a plain text line in the chat with the Outlook peer, using fixed action and item
	 * type codes and no item GUID or share id; isOwn picks the direction as in sendMessage.
	 */
	private long sendText(ContactDatabase db, String message, boolean isOwn) {
		return sendMessage(db,
                message, isOwn,
				1100, 8, null, null);

	}
	/**
	 * Builds an AttachmentRequest with sync type 2, stores it with db.insertMessage and returns
	 * the row id that call gives back. The buddy's last-message preview is then pointed at that
	 * row; a failure there is only logged, so the returned row id does not depend on it.
	 */
	private long sendMessage(ContactDatabase db, String message, boolean isOwn, int action, int itemType, String itemGUID, String shareId)
    {
        AttachmentRequest r = new AttachmentRequest();
        r.itemType = itemType;
        r.message = message;
        r.messageAction = action;
        r.syncType = 2;
        r.guid = itemGUID;
        r.shareId = shareId;
        String sender = "";
        String receiver = "";
        // When isOwn is true the message is recorded as sent by the Outlook peer
        // (syncSession.sendTo) to this device; when false, as sent from this device to the peer.
        if (isOwn)
        {
            sender = syncSession.sendTo;
            receiver = deviceId;
        }
        else
        {
            sender = deviceId;
            receiver = syncSession.sendTo;
        }
        long output = db.insertMessage(sender, receiver, r, 2);
        try
        {
            Buddy contact = MessageHelper.getBuddy(syncSession.sendTo);
            if (contact != null)
            {
                contact.setLastMessage(r.message);
                contact.lastMessageStatus = 2;
                contact.lastMessageRowId = output;
                db.saveBuddy(contact);
                Logger.log("Last Message is updated.");
            }
        }
        catch (Exception e)
        {
            Logger.log("Update Last Message is Error:" + e.getMessage());
        }
        return output;
    }
	@Override
	public void run() {
		Logger.log("ChatSyncThread Running");
		PowerManager.WakeLock mWakeLock = null;
		// A failure here is only logged, so the sync still runs without a wake lock; mWakeLock can
		// then be non-null but not held, and the release at the end catches the exception that
		// release throws in that case.
		try {
			PowerManager pm = (PowerManager) this.context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"vcChat Sync WakeLock");
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
				Logger.log("ChatSyncThread WakeLock acquired.");
			}
		} catch (Exception e) {
			Logger.log("Cannot acquire wakelock:" + e.getMessage());
		}
		// Cancels any waits still pending in SyncSessionManager before this session starts its own
		// polling.
		SyncSessionManager.cancelAllWaits();
		
		
		// The blocked state is read once here; at the end it decides whether queued messages of
		// each synced type are marked as sent.
		Buddy contact = MessageHelper.getBuddy(syncSession.sendTo);
        boolean isBlocked = false;
        if (contact != null)
        {
            isBlocked = contact.blocked;
        }
        
		syncSession.logSessionState();		
		
		ContactDatabase db = null;
		// -9999 stays in place when not merging; in merge mode it is replaced by the machine
		// record's row id, and the inbound phase below runs in merge mode only when that id is
		// above 0.
		long machine_rowid = -9999;
		boolean doMerge = false;
				
		syncBody: try {

			db = new ContactDatabase(this.context);
			db.open();
            AppUtils.initCommon(this.context, db);
            
            // Merge mode ties sync state to a per-machine record and to per-folder sync times,
            // instead of one LASTSYNC value per table.
            doMerge =  NetworkUtils.isEntOrUsbLicensed(db);            
            if (doMerge)
            {
	            machine_rowid = db.getMachineRecord(syncSession.machineName).rowId;
            }
            // isFirstRun stays true for the whole sync and is reset after the syncBody block, on
            // the abort path as well.
            AppUtils.isFirstRun = true;

            // The observer service is stopped for the sync and is restarted through
            // AppUtils.startListeners near the end, unless NetworkUtils.isObserverDisabled reports
            // it disabled.
            AppUtils.stopObserverService(this.context);            
            
            Logger.log("ChatSyncThread machine_rowid:" + machine_rowid);
            Logger.log("ChatSyncThread syncSession.itemList.size():" + syncSession.itemList.size());
            
            // First progress notification; the item loop and send2Outlook later replace it with
            // their own notifications.
            SyncSessionManager.showNotification(this.context, syncSession.sendTo, this.context.getString(R.string.menu_sync), "Processing Outlook reply , please wait ...");

			try
			{

				// The calendar import runs only when the session syncs the calendar and
				// NetworkUtils.isTaskSortOrderEnabled returns 0. On-demand syncs import only if no
				// earlier import time is stored, while other syncs also import when the session
				// has no errors. For example, a scheduled sync with hasErrors false imports even
				// when an import time exists.
				if (!syncSession.doNotSyncCalendar) {
					
					
				    if (NetworkUtils.isTaskSortOrderEnabled(db) ==0)
					{
						if (syncSession.onDemandSync){
							
		                    if(NetworkUtils.getLastImportEvents(this.context) == null)
		                    {
			                    db.importCalendarRange(
			                			syncSession.calendarStart, syncSession.calendarEnd, null, false, null, syncSession, -1L);			    	
		                    }
                            
                        }
                        else
                        {
                            if ((NetworkUtils.getLastImportEvents(this.context) == null) ||
                                    (syncSession.hasErrors == false))
                            {			    	
				    			db.importCalendarRange(
					    			syncSession.calendarStart, syncSession.calendarEnd, 
					    			null, false, null, syncSession, -1L);
                            }                            
                        }			    	
					}						
			
				}
			}
			catch(Exception e)
			{
				// A failed import is only logged, and the sync carries on to the contact import
				// and the item lists.
				Logger.log("ChatSyncThread Import Events Error:" + e.getMessage());
			}
			
			try
			{
				// Follows the same rule as the calendar import, but is gated by
				// NetworkUtils.getContactImportMode returning 0 and by the stored contact import
				// time; importSource is called with source 1.
				if (!syncSession.doNotSyncContact) {
					if (NetworkUtils.getContactImportMode(db) == 0)
					{
						if (syncSession.onDemandSync){
							
		                    if(NetworkUtils.getLastImportContacts(this.context) == null)
		                    {			    	
			                    db.importSource(1, null, false, false, null, syncSession);			    	
		                    }
		                    
		                }
		                else
		                {      
		                    if ((NetworkUtils.getLastImportContacts(this.context) == null) ||
		                            (syncSession.hasErrors == false))
		                    {			    	
		                    	db.importSource(1, null, false, false, null, syncSession);	                               
		                    }        				
		                }			    	
					
					}
				}
			}
			catch(Exception e)
			{
				Logger.log("ChatSyncThread Import Contacts Error:" + e.getMessage());
			}
			Logger.log("syncSession.doNotSyncNote:" + syncSession.doNotSyncNote);
			Logger.log("syncSession.doNotSyncTask:" + syncSession.doNotSyncTask);
			Logger.log("syncSession.doNotSyncCalendar:" + syncSession.doNotSyncCalendar);
			Logger.log("syncSession.doNotSyncContact:" + syncSession.doNotSyncContact);
			
            // Each collectUnsynced call fills a different session list, given in a different
            // argument slot: notes go into conflictIDs, tasks into warning_entries and events into
            // task_list.
            if (syncSession.doNotSyncNote == false)
            {
	            db.collectUnsynced(machine_rowid, "notes", syncSession.conflictIDs, null, null);
	            Logger.log("ChatSyncThread syncSession.unSyncNoteList.size():" + syncSession.conflictIDs.size());
            }
            
            if (syncSession.doNotSyncTask == false)
            {
	            db.collectUnsynced(machine_rowid, "tasks",null, syncSession.warning_entries, null);
	            Logger.log("ChatSyncThread syncSession.unSyncTaskList.size():" + syncSession.warning_entries.size());
            }
        
            if (syncSession.doNotSyncCalendar == false)
            {
	            db.collectUnsynced(machine_rowid, "events", null, null, syncSession.task_list);
	            Logger.log("ChatSyncThread syncSession.unSyncEventList.size():" + syncSession.task_list.size());
            }
            
            
            // The inbound phase runs when not merging, or when merging with a machine row above 0;
            // merge mode without one skips straight to sending local items.
            if (doMerge == false || (doMerge==true && machine_rowid > 0))
            {
			    // clearTable is called on all five tables before the counting pass and the item
			    // loop read them.
			    db.clearTable("notes");
			    db.clearTable("tasks");
			    db.clearTable("events");
			    db.clearTable("contacts");
			    db.clearTable("categories");

	    		Logger.log("Calculate the items to be synced from Outlook.");

	            // Reset so that the counting pass and the later item loop both start from the
	            // first Outlook entry.
	            syncSession.lastHandledIndex = 0;
	            
	            int note_count = 0;
	            int task_count = 0;
	            int event_count = 0;
	            int contact_count = 0;
	            
	            // the first failing entry ends the counting
	            try
	            {
	            // Counts entries per type only for the chat report and the size limit below. An
	            // entry counts when findItemRowId finds no row and, for non-category entries, the
	            // row read back has an lmtime that sorts before the entry's notes stamp. In merge
	            // mode such an entry also needs isOutlookModified to agree. Found rows, a null
	            // lmtime and older or equal stamps are not counted.
	            for (int i=0;i<syncSession.itemList.size();i++)
	            {
	                TaskRecord syncEntry = syncSession.itemList.get(i);
	                if (syncEntry != null)
	                {
	                    boolean addItem = false;

	                    int rowid = db.findItemRowId(machine_rowid, syncEntry.title);
	                    
	                    if (rowid <= 0)
	                    {
	                        addItem = true;
	                        // Category entries (importance 7) skip the row lookup; their addItem
	                        // stays true, but no counter below matches 7, so they are never
	                        // counted.
	                        if (syncEntry.importance != 7)
	                        {
	                        // Merge mode calls insertItem with the machine row, otherwise
	                        // removeItemByGuid; either way the code then reads _id and lmtime from
	                        // db's current row, unless isAtEnd reports that there is none.
	                        if (doMerge==true)
	                            db.insertItem(machine_rowid,syncEntry.title, AppUtils.getTableName(syncEntry.importance));
	                        else
	                            db.removeItemByGuid(AppUtils.getTableName(syncEntry.importance), syncEntry.title);
	                        
	                        if (db.isAtEnd() == false)
	                        {
	                            syncEntry.rowId = db.getLongColumn("_id");
	                            // lmtime and the entry's notes are compared as strings, so both
	                            // stamps must share one fixed-width format for compareTo to order
	                            // them; a notes value that sorts after lmtime means Outlook holds
	                            // the newer copy.
	                            String itemLmt = db.getStringColumn("lmtime");
	                            if (itemLmt == null)
	                            { 
	                                addItem = false;
	                            }
	                            else if (syncEntry.notes.compareTo(itemLmt) > 0)
	                            {
	                                if (doMerge==true)
	                                {
	                                    addItem = SyncSessionManager.isOutlookModified(
	                                        db, machine_rowid,
	                                    		AppUtils.getTableName(syncEntry.importance), 
	                                        syncEntry.rowId, syncEntry.notes);

	                                }
	                            }
	                            else
	                            {
	                                addItem = false; // item in VCO is newer
	                            }
	                        }
	                        }
	                    }

	                    // Type codes 1, 3, 2 and 4 feed the note, task, event and contact
	                    // counters, and the same codes pick the table through
	                    // AppUtils.getTableName throughout this class.
	                    if (addItem == true)
	                    {
	                        if (syncEntry.importance == 1)
	                            note_count++;
	                        if (syncEntry.importance == 3)
	                            task_count++;
	                        if (syncEntry.importance == 2)
	                            event_count++;
	                        if (syncEntry.importance == 4)
	                            contact_count++;
	                    }
	                }
	            }
	            }
	    		catch(Exception e)
	            {
	    			Logger.log("Calculate Outlook sync count Error:" + e.getMessage());
	            }
	            
	            // Each non-zero count is posted as one chat line marked as coming from the peer;
	            // for example, 12 counted notes give the formatted
	            // sync_outlook_item_sent_from_outlook text for notes followed by ": 12".
	            if (note_count > 0) 
	            	sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_from_outlook), this.context.getString(R.string.note_name))+ ": " + note_count,true);

	            if (task_count > 0) 
	            	sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_from_outlook), this.context.getString(R.string.task_name))+ ": " + task_count,true);

	            if (event_count > 0) 
	            	sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_from_outlook), this.context.getString(R.string.event_name))+ ": " + event_count,true);                        

	            if (contact_count > 0) 
	            	sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_from_outlook), this.context.getString(R.string.contact_name))+ ": " + contact_count,true);                        
	         
	            // Scheduled syncs always continue; on-demand syncs continue only with at most 100
	            // counted events and at most 100 counted contacts. For example, an on-demand sync
	            // that counts 101 events takes the else branch, which ends the session and reports
	            // failure to the peer.
	            if (syncSession.onDemandSync == false || (event_count <= 100 && contact_count<=100)){

        			syncSession.lastHandledIndex = 0;

		            TaskRecord outlookSyncEntry = null;
				
		            // The category ids stored for this machine, as one string; a category entry is
		            // reprocessed when its title is not a substring of this string or its
		            // isRecurring flag is set.
		            String strVCOCatIDs = db.getCategoryIds(machine_rowid);
		            Logger.log("strVCOCatIDs:" + strVCOCatIDs);

		    		SyncSessionManager.showNotification(this.context, syncSession.sendTo, this.context.getString(R.string.menu_sync),
							"Sync items from Outlook");
		            // Collects the categories that Outlook reported with status 1; after the loop
		            // they go to updateSyncHistory.
		            ArrayList<SyncItem> catList = new ArrayList<SyncItem>();
		            
		            int count = 0;
		            // count drives the progress bar and the loop's end, while the entry actually
		            // read sits at syncSession.lastHandledIndex. Both start at 0 and advance
		            // together at the bottom of each pass, even when the pass throws.
		            while (count < syncSession.itemList.size()) 
		            {					            			
		            	if (syncSession.isValidSyncId(syncId) == false)
		            	{
		            		break;
		            	}
		            	if (Logger.isEnabled())
		            	{
							Logger.log("syncSession.itemListFromOutlook.size():"
									+ syncSession.itemList.size());
							Logger.log("syncSession.last_handled_index:"
									+ syncSession.lastHandledIndex);
							Logger.log(" syncSession.getSyncID():"
									+ syncSession.getSyncId());
							Logger.log("count:" + count);
		            	}
						try
						{
						// Stops the loop instead of throwing when the session index has run past
						// the end of the list.
						if (syncSession.lastHandledIndex >= syncSession.itemList.size())
						{
							Logger.log("ChatSyncThread, last_handled_index is larger then the array size. stop sync");
							break;
						}
						outlookSyncEntry = syncSession.itemList
								.get(syncSession.lastHandledIndex);
						// A null entry is only logged; both counters still advance, so the entry
						// is skipped.
						if (outlookSyncEntry == null) {
							Logger.log("ChatSyncThread, cannot get sync entry.");
						}
						else
						{
						
						if (outlookSyncEntry.importance != 7)
						{					
								SyncSessionManager
								.showNotificationProgress("Sync "
										+ AppUtils
												.getTableName(outlookSyncEntry.importance)
										+ " from Outlook",
										syncSession.itemList.size(), count);
						}
						else
						{
							SyncSessionManager
							.showNotificationProgress("Processing categoryies.",
									syncSession.itemList.size(), count);						
						}	
						
						Logger.log("ChatSyncThread process syncEntry (itemtype="
								+ outlookSyncEntry.importance + "):"
								+ outlookSyncEntry.title
								+ ", syncEntry.modified: " + outlookSyncEntry.isRecurring);

						if (outlookSyncEntry.importance != 7) {
							// status 0: the item still has to be requested from Outlook
							outlookSyncEntry.status = 0;

							int rowid = db.findItemRowId(machine_rowid,
									outlookSyncEntry.title);
	                        if (rowid <= 0)
	                        {
	                            if (doMerge==true)		                    	
									db.insertItem(
											machine_rowid,
											outlookSyncEntry.title,
											AppUtils.getTableName(outlookSyncEntry.importance));
	                            else
	                            {
		                            db.removeItemByGuid(
		                            		AppUtils.getTableName(outlookSyncEntry.importance),
											outlookSyncEntry.title);
	                            }                            
	                        
		                        // Outcomes for a row that was read back: status 1 when either
		                        // stamp is null, 5 when Outlook's stamp sorts earlier, and 7 when
		                        // the stamps are equal, with the row marked synced. Status 8
		                        // applies in merge mode when Outlook's stamp is later but
		                        // isOutlookModified reports no change, and the row is marked
		                        // synced. A later stamp without merging, or with a reported
		                        // change, leaves status 0, so the item is requested.
		                        if (db.isAtEnd() == false)
		                        {
		                        	outlookSyncEntry.rowId = db.getLongColumn("_id");
		                        	String item_lmt = db.getStringColumn("lmtime");
		                        	Logger.log("ChatSyncThread, item already exists in VCO (rowid = "+ outlookSyncEntry.rowId+"), lmt: " + item_lmt);
		 
		                        	if (item_lmt == null || outlookSyncEntry.notes == null)
		                        	{
		                        		Logger.log("ChatSyncThread, item_lmt or  syncEntry.lmt is null, skip this one");
										outlookSyncEntry.status = 1;
		                        	}
		                        	else
		                        	{
			                        	if (outlookSyncEntry.notes.compareTo(item_lmt) < 0)
			                            {
			                                Logger.log("ChatSyncThread, item in Outlook is old, skip this one");
		                                    outlookSyncEntry.status = 5;
			                            }
			                            else if (outlookSyncEntry.notes.compareTo(item_lmt) == 0)
			                            {
			                                Logger.log("ChatSyncThread, item in Outlook and VCO are the same in LMT, marked as synced.");

											db.setItemSyncState(
		   										AppUtils
		   												.getTableName(outlookSyncEntry.importance),
		   												outlookSyncEntry.rowId, 1);                                    
											outlookSyncEntry.status = 7;

			                            }
			                            else
			                            {
											if (doMerge)
											{
												Logger.log("ChatSyncThread, item in Outlook with larger LMT, checking if it has been updated in outlook since last sync.");

												boolean oModified = SyncSessionManager
														.isOutlookModified(db,
																machine_rowid,
																AppUtils.getTableName(outlookSyncEntry.importance),
																outlookSyncEntry.rowId,
																outlookSyncEntry.notes);

												if (oModified == false)
												{

													outlookSyncEntry.status = 8;
													db.setItemSyncState(AppUtils
																.getTableName(outlookSyncEntry.importance),
															outlookSyncEntry.rowId, 1);
													
												}
											}	                            	
			                            }
		                        	}
		                        	
		                        }

								// Each request starts after a half-second pause; the loop that
								// follows polls status once a second for up to maxAckWaits seconds
								// and relies on status being changed outside this thread when
								// Outlook answers.
								if (outlookSyncEntry.status == 0) {

									Logger.log("ChatSyncThread, request item from Outlook");
									Thread.sleep(500);
		                            Logger.log("ChatSyncThread, sending item request:" + outlookSyncEntry.title);
									SyncMessageSender.sendSyncOutlookItemRequest(
											db, syncSession.sendTo,
											syncSession.machineName, syncSession.getSyncId(),
											outlookSyncEntry);

									Logger.log("ChatSyncThread, item request sent:" + outlookSyncEntry.title);

									for (int i = 0; i < maxAckWaits; i++) {
										if (syncSession.isValidSyncId(syncId) == false)
										{
											break;
										}

										try {
											Logger.log("ChatSyncThread, waiting for request ("					
		                                                    + i + "):" + outlookSyncEntry.title);
											Thread.sleep(1000);
											if (outlookSyncEntry.status != 0) {
												Logger.log("ChatSyncThread, item request is ackED:"
														+ outlookSyncEntry.title);

												break;
											}
										} catch (Exception e) {
											Logger.log("Sleep exception:"
													+ e.getMessage());
										}

									}
									
									// An unanswered request raises the session's failCount; once
									// it passes 3 the break leaves the item loop, and the rest of
									// itemList stays unprocessed.
									if (outlookSyncEntry.status == 0)
									{
										syncSession.failCount += 1;
										if (syncSession.failCount > 3)
										 {
											Logger.log("ChatSyncThread, cannot received item from Outlook, abort the sync process, syncSession.fail_count:" + syncSession.failCount);
											 break;
										 }
									}

								}
	                        }
							else
							{
	                            // When findItemRowId returns a positive row, nothing is inserted
	                            // or requested and the entry gets status 2.
	                            outlookSyncEntry.status = 2;
								Logger.log("ChatSyncThread, Deleted Item ");
							}						
						}					
						else
						{
							// Categories that Outlook marked with status 1 are queued for
							// updateSyncHistory by row id instead of being parsed here.
							if (outlookSyncEntry.status == 1) {
								catList.add(new SyncItem(1,
										outlookSyncEntry.rowId, null, null));
							} else if (strVCOCatIDs.indexOf(outlookSyncEntry.title) < 0 
										|| outlookSyncEntry.isRecurring)
							{
								Logger.log("ChatSyncThread, syncCategory");
								// Judging by the counters it feeds, processCategoryXml returns 1
								// for an added category and 2 for an updated one; only those two
								// results post a chat message.
								int catAddResult = db.processCategoryXml(
										outlookSyncEntry.category,
										syncSession.categoriesStoreId,
										machine_rowid);

								if (catAddResult == 1)
								{
									syncSession.syncStats.categoriesAdded += 1;
								}
								if (catAddResult == 2)
								{
									syncSession.syncStats.categoriesUpdated += 1;
								}
								if (catAddResult == 1 || catAddResult == 2) {

									AttachmentRequest r = new AttachmentRequest();

									// The message carries item type 7 and row -1 instead of a
									// local item row, and its text is the category's name tag
									// taken from the entry's xml.
									r.itemRowId = -1;
									r.itemType = 7;

									r.message = AppUtils.extractVcTagValue(outlookSyncEntry.category, "name");
									r.messageAction = 0;
									r.syncType = 2;
									r.shareReadWrite = false;
									
									db.insertMessage(this.syncSession.sendTo, deviceId, r, 2);		
								}
							}
						}
						}
						}
						catch(Exception e)
	                    {
							Logger.log("ChatSyncThread handle sync item error:" + e.getMessage());
	                    }
						
						count += 1;
						syncSession.lastHandledIndex += 1;
					}

		            // After the loop, the category history is updated from catList. Each entry
		            // that comes back flagged for deletion with a positive rowId posts a message
		            // with action 11 and type 7, carrying a GUID built from the device id and that
		            // row.
		            if (syncSession.doNotSyncCat == false)
		            {
					try
					{

						SyncSessionManager.updateSyncHistory(null, db, catList,
								"categories",syncSession.categoriesStoreId, machine_rowid, this.syncSession.syncStats, false);
		
						for (int j = 0; j < catList.size(); j++) {
							if (catList.get(j).deleteFlag && catList.get(j).rowId > 0) {
								
								long outlook_itemRowId = catList.get(j).rowId;
								String strTitle = catList.get(j).title;
								Logger.log("Deleting category in VCO, strTitle:" + strTitle);
								sendMessage(db, strTitle,
										true, 11, 7, 
	                                    AppUtils.buildItemGuid(this.context, deviceId, 7, catList.get(j).rowId), 
	                                    AppUtils.getItemShareId(this.context));
							}
						}
					}
					catch(Exception e)
	                {
	    	        	Logger.log("Delete categoryin VCO Error:" + e.getMessage());
	                }
		            }
	            }
				else
				{
					// Abort path: it posts which limit was hit, marks the session invalid and not
					// running, shows the failure notification, posts the summary, restarts the
					// listeners if allowed and sends the success message with false.
					if (event_count > 100)
					{
							sendText(db, "Too many events to be sycned from Outlook, please perform a full sync.",true);
					}
					if (contact_count > 100)
					{
							sendText(db, "Too many contacts to be sycned from Outlook, please perform a full sync.",true);
					}
	                        
					syncSession.isValid = false;
					AppUtils.isFirstRun = false; 
					syncSession.isRunning = false;
					SyncSessionManager.showNotificationComplete("Sync failed.");

		           	sendText(db, syncSession.getSyncResultSummary(), false);
					BuddyViews.showBuddyMessageNotification(db, db.context, syncSession.sendTo,
							"Too many items to be sycned from Outlook, please perform a full sync.");
						
					if (!NetworkUtils.isObserverDisabled(db))
					{
						AppUtils.startListeners(this.context);
					}
					SyncMessageSender.sendSyncOutlookSyncSuccess(
							db, syncSession.sendTo, syncSession.machineName,
							syncSession.getSyncId(), false);
		           	// Jumps to the cleanup after syncBody, skipping the outbound phases and the
		           	// final completion message.
		           	break syncBody;
				}
            }

			
			// sendCompleteEmail becomes false when a phase ends with failCount above 3. Every
			// later phase and all of the completion bookkeeping require it, so the first such
			// phase skips everything after it.
			boolean sendCompleteEmail;
			// The outbound phases run only for sync directions 0 and 2, and only while the session
			// still accepts syncId.
			if ((syncSession.syncDirection == 0 || syncSession.syncDirection == 2)
					&& !syncSession.doNotSyncCat && syncSession.isValidSyncId(syncId))
			{
				Logger.log("Sync Categories to Outlook");
				String lastCategorySync = "||" + db.getProperty("LASTSYNC-" + syncSession.machineName, "categories", "19000101000000");
				// The category query gets a fixed since-value instead of a stored last-sync time,
				// and each row it returns is filtered below.
				db.querySyncItems(machine_rowid, null, "categories", "", syncSession.categoriesStoreId, 0, "19000101000000", "", "",
						false, false, false);
				Logger.log("Sync Categoriese count:" + db.getRowCount());
				db.getRowCount();
				syncSession.itemList2Outlook.clear();
				while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
				{
					String strName = db.getStringColumn("name");
					String strCatID = db.getStringColumn("catid");
					int delete_flag = db.getInt("deleteflag");
					Logger.log("Sync Categoriese strName:" + strName);
					Logger.log("Sync Categoriese strCatID:" + strCatID);
					Logger.log("Sync Categoriese delete_flag:" + delete_flag);
					boolean bSync;
					// A category is skipped only when it already has a catid, its delete flag is
					// not 1 and it is not modified; a row with no catid, a delete flag of 1 or a
					// modified value is sent.
					if (!AppUtils.isNullOrEmpty(strCatID) && delete_flag != 1
							&& !AppUtils.isTrue(db.getStringColumn("modified")))
					{
						bSync = false;
					}
					else
					{
						bSync = true;
					}
					Logger.log("Sync Categoriese bSync:" + bSync);
					if (bSync)
					{
						TaskRecord outlookSyncEntry = new TaskRecord();
						outlookSyncEntry.importance = 7;
						// Deleted categories carry their xml in category, with rowId -1 and
						// colorIndex 11, the value at which send2Outlook prefixes the machine
						// info. Other rows go by _id with colorIndex 1005.
						if (delete_flag == 1)
						{
							outlookSyncEntry.rowId = -1L;
							outlookSyncEntry.category = db.buildItemXml(2, -1, machine_rowid, "categories", null);
							outlookSyncEntry.colorIndex = 11;
						}
						else
						{
							outlookSyncEntry.rowId = db.getLongColumn("_id");
							outlookSyncEntry.colorIndex = 1005;
						}
						syncSession.itemList2Outlook.add(outlookSyncEntry);
						Logger.log("Category Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.rowId);
					}
					db.moveToNext();
				}
				// The count is posted before sending, so it gives the entries queued, not the ones
				// Outlook acknowledged.
				if (syncSession.itemList2Outlook.size() > 0)
				{
					sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_to_outlook),
							this.context.getString(R.string.category_name)) + ": " + syncSession.itemList2Outlook.size(),
							false);
				}
				// send2Outlook resets failCount to 0 on entry, so the check below sees only
				// failures from this category push.
				send2Outlook(syncSession.sendTo, db, syncSession.itemList2Outlook, machine_rowid, doMerge, "categories", syncSession.categoriesStoreId);
				if (syncSession.failCount > 3)
				{
					sendCompleteEmail = false;
				}
				else
				{
					sendCompleteEmail = true;
				}
			}
			else
			{
				sendCompleteEmail = true;
			}

			// In the notes phase, changed notes are queued by row id. When deletions are pushed
			// and the session has no errors or is on demand, each row of a second query becomes a
			// deletion entry built from getDeletedItemXml.
			if (sendCompleteEmail && (syncSession.syncDirection == 0 || syncSession.syncDirection == 2)
					&& !syncSession.doNotSyncNote && syncSession.isValidSyncId(syncId))
			{
				Logger.log("Sync Notes to Outlook");
				Logger.log("syncSession.notesFolders.size():" + syncSession.notesFolders.size());
				db.querySyncItems(machine_rowid, syncSession.notesFolders, "notes", syncSession.notesCategoryName, syncSession.notesStoreId,
						syncSession.categoryNoteFilter, syncSession.notesLastSyncTime, "", "", false, false, false);
				Logger.log("Sync Notes count:" + db.getRowCount());
				db.getRowCount();
				syncSession.itemList2Outlook.clear();
				// The count text uses the first query's row count only, before any deletion
				// entries are added.
				if (db.getRowCount() > 0)
				{
					sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_to_outlook),
							this.context.getString(R.string.note_name)) + ": " + db.getRowCount(), false);
				}
				while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
				{
					TaskRecord outlookSyncEntry = new TaskRecord();
					outlookSyncEntry.rowId = db.getLongColumn("_id");
					outlookSyncEntry.importance = 1;
					outlookSyncEntry.colorIndex = 1005;
					syncSession.itemList2Outlook.add(outlookSyncEntry);
					Logger.log("Note Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.rowId);
					db.moveToNext();
				}
				if (syncSession.deleteNotesOnOutlook && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					db.querySyncItems(machine_rowid, syncSession.notesFolders, "notes", syncSession.notesCategoryName, syncSession.notesStoreId,
							syncSession.categoryNoteFilter, syncSession.notesLastSyncTime, "", "", true, true, false);
					while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
					{
						TaskRecord outlookSyncEntry = new TaskRecord();
						outlookSyncEntry.rowId = -1L;
						outlookSyncEntry.importance = 1;
						outlookSyncEntry.category = db.getDeletedItemXml("notes");
						outlookSyncEntry.colorIndex = 11;
						syncSession.itemList2Outlook.add(outlookSyncEntry);
						Logger.log("Note Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntry.category);
						db.moveToNext();
					}
				}
				send2Outlook(syncSession.sendTo, db, syncSession.itemList2Outlook, machine_rowid, doMerge, "notes", syncSession.notesStoreId);
				if (syncSession.failCount > 3)
				{
					sendCompleteEmail = false;
				}
				// Deleting on the mobile side is only prepared here: getUnsyncItems adds
				// candidates to the shared pendingItems list, which gathers entries from all four
				// phases for a single checkOutlookDeletedItem call after the contacts phase.
				if (sendCompleteEmail && syncSession.deleteNotesOnMobile && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					Logger.log("Note, retrieving items for checkng delete.");
					SyncSessionManager.getUnsyncItems(db, machine_rowid, new ArrayList<FolderEntity>(syncSession.notesFolders), "notes",
							syncSession.notesStoreId, "", "", false, syncSession.categoryNoteFilter, syncSession.notesCategoryName,
							syncSession.pendingItems);
					Logger.log("Note, retrieving items for checkng delete, syncSession.pendingItems.size() "
							+ syncSession.pendingItems.size());
				}
			}
			Logger.log("After sync notes, syncSession.fail_count:" + syncSession.failCount);

			// The tasks phase follows the notes phase, except that its change query also passes
			// syncSession.taskStart.
			if (sendCompleteEmail && (syncSession.syncDirection == 0 || syncSession.syncDirection == 2)
					&& !syncSession.doNotSyncTask && syncSession.isValidSyncId(syncId))
			{
				Logger.log("Sync Tasks to Outlook");
				Logger.log("syncSession.tasksFolders.size():" + syncSession.tasksFolders.size());
				db.querySyncItems(machine_rowid, syncSession.tasksFolders, "tasks", syncSession.tasksCategoryName, syncSession.tasksStoreId,
						syncSession.categoryTaskFilter, syncSession.tasksLastSyncTime, syncSession.taskStart, "", false, false, false);
				Logger.log("Sync Tasks count:" + db.getRowCount());
				db.getRowCount();
				syncSession.itemList2Outlook.clear();
				if (db.getRowCount() > 0)
				{
					sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_to_outlook),
							this.context.getString(R.string.task_name)) + ": " + db.getRowCount(), false);
				}
				while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
				{
					TaskRecord outlookSyncEntry = new TaskRecord();
					outlookSyncEntry.rowId = db.getLongColumn("_id");
					outlookSyncEntry.importance = 3;
					outlookSyncEntry.colorIndex = 1005;
					syncSession.itemList2Outlook.add(outlookSyncEntry);
					Logger.log("Tasks Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.rowId);
					db.moveToNext();
				}
				if (syncSession.deleteTasksOnOutlook && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					db.querySyncItems(machine_rowid, syncSession.tasksFolders, "tasks", syncSession.tasksCategoryName, syncSession.tasksStoreId,
							syncSession.categoryTaskFilter, syncSession.tasksLastSyncTime, "", "", true, true, false);
					while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
					{
						TaskRecord outlookSyncEntry = new TaskRecord();
						outlookSyncEntry.rowId = -1L;
						outlookSyncEntry.importance = 3;
						outlookSyncEntry.category = db.getDeletedItemXml("tasks");
						outlookSyncEntry.colorIndex = 11;
						syncSession.itemList2Outlook.add(outlookSyncEntry);
						Logger.log("Task Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntry.category);
						db.moveToNext();
					}
				}
				send2Outlook(syncSession.sendTo, db, syncSession.itemList2Outlook, machine_rowid, doMerge, "tasks", syncSession.tasksStoreId);
				if (syncSession.failCount > 3)
				{
					sendCompleteEmail = false;
				}
				if (sendCompleteEmail && syncSession.deleteTasksOnMobile && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					Logger.log("Task, retrieving items for checkng delete.");
					SyncSessionManager.getUnsyncItems(db, machine_rowid, new ArrayList<FolderEntity>(syncSession.tasksFolders), "tasks",
							syncSession.tasksStoreId, "", "", false, syncSession.categoryTaskFilter, syncSession.tasksCategoryName,
							syncSession.pendingItems);
					Logger.log("Tasks, retrieving items for checkng delete, syncSession.pendingItems.size() "
							+ syncSession.pendingItems.size());
				}
			}
			Logger.log("After sync tasks, syncSession.fail_count:" + syncSession.failCount);

			// The events phase follows the notes phase, except that the calendar range is passed
			// to both queries and to getUnsyncItems, so only events in that window are considered.
			if (sendCompleteEmail && (syncSession.syncDirection == 0 || syncSession.syncDirection == 2)
					&& !syncSession.doNotSyncCalendar && syncSession.isValidSyncId(syncId))
			{
				Logger.log("Sync Events to Outlook");
				Logger.log("syncSession.eventsFolders.size():" + syncSession.eventsFolders.size());
				db.querySyncItems(machine_rowid, syncSession.eventsFolders, "events", syncSession.eventsCategoryName, syncSession.eventsStoreId,
						syncSession.categoryEventFilter, syncSession.eventsLastSyncTime, syncSession.calendarStart,
						syncSession.calendarEnd, false, false, false);
				Logger.log("Sync Events count:" + db.getRowCount());
				db.getRowCount();
				syncSession.itemList2Outlook.clear();
				if (db.getRowCount() > 0)
				{
					sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_to_outlook),
							this.context.getString(R.string.event_name)) + ": " + db.getRowCount(), false);
				}
				while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
				{
					TaskRecord outlookSyncEntry = new TaskRecord();
					outlookSyncEntry.rowId = db.getLongColumn("_id");
					outlookSyncEntry.importance = 2;
					outlookSyncEntry.colorIndex = 1005;
					syncSession.itemList2Outlook.add(outlookSyncEntry);
					Logger.log("Events Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.rowId);
					db.moveToNext();
				}
				if (syncSession.deleteEventsOnOutlook && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					db.querySyncItems(machine_rowid, syncSession.eventsFolders, "events", syncSession.eventsCategoryName, syncSession.eventsStoreId,
							syncSession.categoryEventFilter, syncSession.eventsLastSyncTime, syncSession.calendarStart,
							syncSession.calendarEnd, true, true, false);
					while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
					{
						TaskRecord outlookSyncEntry = new TaskRecord();
						outlookSyncEntry.rowId = -1L;
						outlookSyncEntry.importance = 2;
						outlookSyncEntry.category = db.getDeletedItemXml("events");
						outlookSyncEntry.colorIndex = 11;
						syncSession.itemList2Outlook.add(outlookSyncEntry);
						Logger.log("Event Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntry.category);
						db.moveToNext();
					}
				}
				send2Outlook(syncSession.sendTo, db, syncSession.itemList2Outlook, machine_rowid, doMerge, "events", syncSession.eventsStoreId);
				if (syncSession.failCount > 3)
				{
					sendCompleteEmail = false;
				}
				if (sendCompleteEmail && syncSession.deleteEventsOnMobile && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					Logger.log("Event, retrieving items for checkng delete.");
					SyncSessionManager.getUnsyncItems(db, machine_rowid, new ArrayList<FolderEntity>(syncSession.eventsFolders), "events",
							syncSession.eventsStoreId, syncSession.calendarStart, syncSession.calendarEnd, false,
							syncSession.categoryEventFilter, syncSession.eventsCategoryName, syncSession.pendingItems);
					Logger.log("Event, retrieving items for checkng delete, syncSession.pendingItems.size() "
							+ syncSession.pendingItems.size());
				}
			}
			Logger.log("After sync events, syncSession.fail_count:" + syncSession.failCount);

			// The contacts phase follows the notes phase with no date range.
			if (sendCompleteEmail && (syncSession.syncDirection == 0 || syncSession.syncDirection == 2)
					&& !syncSession.doNotSyncContact && syncSession.isValidSyncId(syncId))
			{
				Logger.log("Sync Contacts to Outlook");
				Logger.log("syncSession.contactsFolders.size():" + syncSession.contactsFolders.size());
				db.querySyncItems(machine_rowid, syncSession.contactsFolders, "contacts", syncSession.contactsCategoryName,
						syncSession.contactsStoreId, syncSession.categoryContactFilter, syncSession.contactsLastSyncTime, "", "",
						false, false, false);
				Logger.log("Sync Events count:" + db.getRowCount());
				db.getRowCount();
				syncSession.itemList2Outlook.clear();
				if (db.getRowCount() > 0)
				{
					sendText(db, String.format(this.context.getString(R.string.sync_outlook_item_sent_to_outlook),
							this.context.getString(R.string.contact_name)) + ": " + db.getRowCount(), false);
				}
				while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
				{
					TaskRecord outlookSyncEntry = new TaskRecord();
					outlookSyncEntry.rowId = db.getLongColumn("_id");
					outlookSyncEntry.importance = 4;
					outlookSyncEntry.colorIndex = 1005;
					syncSession.itemList2Outlook.add(outlookSyncEntry);
					Logger.log("Contacts Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.rowId);
					db.moveToNext();
				}
				if (syncSession.deleteContactsOnOutlook && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					db.querySyncItems(machine_rowid, syncSession.contactsFolders, "contacts", syncSession.contactsCategoryName,
							syncSession.contactsStoreId, syncSession.categoryContactFilter, syncSession.contactsLastSyncTime, "",
							"", true, true, false);
					while (!db.isAtEnd() && syncSession.isValidSyncId(syncId))
					{
						TaskRecord outlookSyncEntry = new TaskRecord();
						outlookSyncEntry.rowId = -1L;
						outlookSyncEntry.importance = 4;
						outlookSyncEntry.category = db.getDeletedItemXml("contacts");
						outlookSyncEntry.colorIndex = 11;
						syncSession.itemList2Outlook.add(outlookSyncEntry);
						Logger.log("Contact Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntry.category);
						db.moveToNext();
					}
				}
				send2Outlook(syncSession.sendTo, db, syncSession.itemList2Outlook, machine_rowid, doMerge, "contacts", syncSession.contactsStoreId);
				if (syncSession.failCount > 3)
				{
					sendCompleteEmail = false;
				}
				if (sendCompleteEmail && syncSession.deleteContactsOnMobile && (!syncSession.hasErrors || syncSession.onDemandSync))
				{
					Logger.log("Contact, retrieving items for checkng delete.");
					SyncSessionManager.getUnsyncItems(db, machine_rowid, new ArrayList<FolderEntity>(syncSession.contactsFolders), "contacts",
							syncSession.contactsStoreId, "", "", false, syncSession.categoryContactFilter,
							syncSession.contactsCategoryName, syncSession.pendingItems);
					Logger.log("Contact, retrieving items for checkng delete, syncSession.pendingItems.size() "
							+ syncSession.pendingItems.size());
				}
			}
			// Runs the delete check once for all gathered types; the check resets lastHandledIndex
			// and failCount for its own batches.
			if (syncSession.pendingItems.size() > 0)
			{
				checkOutlookDeletedItem(syncSession.sendTo, db, syncSession.pendingItems, machine_rowid, deviceId, doMerge);
			}
			Logger.log("After sync contacts, syncSession.fail_count:" + syncSession.failCount);
			// cleanupTable runs on the four item tables whether or not the earlier phases
			// succeeded.
			db.cleanupTable("notes");
			db.cleanupTable("tasks");
			db.cleanupTable("events");
			db.cleanupTable("contacts");
			// Sync times and the initial-sync and Outlook-sync flags are written only when every
			// phase stayed within the failure limit and the session still accepts syncId.
			if (sendCompleteEmail && syncSession.isValidSyncId(syncId))
			{
				syncSession.updateOnDemandLastSyncTimes(db);
				if (!syncSession.doNotSyncNote)
				{
					// For a blocked buddy, queued messages of this type are marked as sent, using
					// the same type codes as the counters: 1 here, then 3, 2 and 4 for tasks,
					// events and contacts.
					if (isBlocked)
					{
						SyncSessionManager.markMessagesInQueuesAsSent(db, syncSession.sendTo, 1, 2);
					}
					// Merge mode saves a time per folder; otherwise one LASTSYNC-<machine name>
					// value per table stores the current time.
					if (doMerge)
					{
						db.saveFolderSyncTimes(syncSession.notesFolders, machine_rowid);
					}
					else
					{
						db.setSyncValue("LASTSYNC-" + syncSession.machineName, "notes", AppUtils.getCurrentTime());
					}
				}
				if (!syncSession.doNotSyncTask)
				{
					if (isBlocked)
					{
						SyncSessionManager.markMessagesInQueuesAsSent(db, syncSession.sendTo, 3, 2);
					}
					if (doMerge)
					{
						db.saveFolderSyncTimes(syncSession.tasksFolders, machine_rowid);
					}
					else
					{
						db.setSyncValue("LASTSYNC-" + syncSession.machineName, "tasks", AppUtils.getCurrentTime());
					}
				}
				if (!syncSession.doNotSyncCalendar)
				{
					if (isBlocked)
					{
						SyncSessionManager.markMessagesInQueuesAsSent(db, syncSession.sendTo, 2, 2);
					}
					if (doMerge)
					{
						db.saveFolderSyncTimes(syncSession.eventsFolders, machine_rowid);
					}
					else
					{
						db.setSyncValue("LASTSYNC-" + syncSession.machineName, "events", AppUtils.getCurrentTime());
					}
				}
				if (!syncSession.doNotSyncContact)
				{
					if (isBlocked)
					{
						SyncSessionManager.markMessagesInQueuesAsSent(db, syncSession.sendTo, 4, 2);
					}
					if (doMerge)
					{
						db.saveFolderSyncTimes(syncSession.contactsFolders, machine_rowid);
					}
					else
					{
						db.setSyncValue("LASTSYNC-" + syncSession.machineName, "contacts", AppUtils.getCurrentTime());
					}
				}
				if (!syncSession.doNotSyncCat)
				{
					// Categories store db.getTimestamp() instead of AppUtils.getCurrentTime(), and
					// they are written in both merge and non-merge mode.
					db.setSyncValue("LASTSYNC-" + syncSession.machineName, "categories", db.getTimestamp());
				}
				NetworkUtils.setInitialSyncDone(db, true);
				NetworkUtils.setOutlookSyncDone(db, true);
			}
			if (syncSession.categoryConflictRule < 2)
			{
				// With categoryConflictRule below 2, the updated-categories statistic is replaced
				// by the machine's total category count instead of the count gathered during the
				// item loop.
				syncSession.syncStats.categoriesUpdated = db.countCategories(machine_rowid);
			}
			Logger.log("COMM.isSyncDirtyTasks:" + AppUtils.isSyncDirtyTasks);
			// The Google task sync runs only when both Google settings are on and
			// AppUtils.isSyncDirtyTasks is set.
			if (NetworkUtils.isGoogleSyncEnabled(db) && NetworkUtils.isGoogleTaskSyncEnabled(db) && AppUtils.isSyncDirtyTasks)
			{
				Logger.log("Tasks has been updated, sycn with Google");
				try
				{
					AppUtils.isSyncingGoogle = true;
					GoogleTasksSync.syncGoogleTasksFull(null, db, null, null, true, false, syncSession);
					AppUtils.isSyncingGoogle = false;
					// The dirty flag is cleared only when GoogleTasksSync.syncGoogleTasksFull returns normally, so a
					// failed run is retried next time. isSyncingGoogle is reset on both paths.
					AppUtils.isSyncDirtyTasks = false;
				}
				catch (Exception e)
				{
					Logger.log("Sync Outlook, sync google Error:" + e.getMessage());
					AppUtils.isSyncingGoogle = false;
				}
			}

			// Views and widgets are refreshed, and listeners restarted, on every path that reaches
			// this point, whether it succeeded or failed.
			ViewRefresher.refresh(this.context, null, true);
			AppUtils.refreshWidgets(this.context);
			if (!NetworkUtils.isObserverDisabled(db))
			{
				AppUtils.startListeners(this.context);
			}
			syncSession.logSessionState();

			try
			{
				String notifyText;
				if (sendCompleteEmail && syncSession.isValidSyncId(syncId))
				{
					notifyText = "Sync completed successfully.";
				}
				else
				{
					notifyText = "Sync failed.";
				}
				SyncSessionManager.showNotificationComplete(notifyText);
			}
			catch (Exception e)
			{
				Logger.log("set notify error:" + e.getMessage());
			}

			// The pauses space out the completion notification, the summary chat line and the
			// message to Outlook; sendSyncOutlookSyncSuccess carries sendCompleteEmail as its
			// success flag.
			Thread.sleep(1500);
			sendText(db, syncSession.getSyncResultSummary(), false);
			MessageHelper.broadcastMessageUpdate(db.context, syncSession.sendTo, null, true);
			Thread.sleep(1000);
			Logger.log("Send Sync Complete ACK to Outlook");
			SyncMessageSender.sendSyncOutlookSyncSuccess(
					db, syncSession.sendTo, syncSession.machineName,
					syncSession.getSyncId(), sendCompleteEmail);

			if (sendCompleteEmail)
			{
				// The sync is marked complete for the peer only after a full success.
				db.markSyncComplete(syncSession.sendTo);
			}
		}
		catch (Exception e) 
		{
			Logger.log("Error, syncSession.getSyncID():" + syncSession.getSyncId());
			Logger.log("ChatSyncThread Error:" + e.getMessage());
		}
		
		// Reached after the main block completes, stops early, or its catch logs an error. isFirstRun and
		// isSyncing are reset here for both paths.
		AppUtils.isFirstRun = false;
		
		syncSession.isRunning = false;
    	
		// The attachments service is scheduled only while the session's isSyncRunning flag is
		// still set.
		if (syncSession.isSyncRunning)
		{
			AttachmentUtils.startAttachmentsServiceSoon(this.context);      
		}
		
		AppUtils.updateSyncSettings(this.context, db);	
        AppUtils.startAddNotificationService(context, -1);
        
        
		// Release is tried whenever a wake lock object exists; releasing one that was never
		// acquired throws, and the exception is only logged.
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
                Logger.log("ChatSyncThread WakeLock released.");
			} catch (Exception e) {
				Logger.log("Cannot release wakelock:" + e.getMessage());
			}
		}		
		
		// endTransaction is called before close on this thread's own database, and an exception
		// from either call is logged.
		if (db != null)
		{
			try
			{
				db.endTransaction();
				db.close();
			}
			catch (Exception e) {
				Logger.log("Cannot release database:" + e.getMessage());
			}
		}
		Logger.log("ChatSyncThread, sync process completed.");
	}
	/**
	 * Asks Outlook which of the given entries no longer exist, in batches, and deletes the
	 * matching local items. Each batch sets syncSession.currentItem to a fresh record with status
	 * 0 and the share reference in startDate, then polls it; status 1 means currentItem.title
	 * holds the returned entry list. The per-type caps from checkItemCount are applied before
	 * processDeleteEntry deletes anything.
	 */
	private void checkOutlookDeletedItem(String otlSyncId, ContactDatabase db, 
			ArrayList<TaskRecord> itemListDelete, long machine_rowid, String syncFromDeviceId, boolean doMerge) {
		
		
		try
		{
			ArrayList<TaskRecord> itemNeedDeleteInVCO = new ArrayList<TaskRecord>();
			Logger.log("checkOutlookDeletedItem itemListDelete.size():" + itemListDelete.size());
			Logger.log("checkOutlookDeletedItem  syncSession.isValid:" + syncSession.isValid);
			
			// Both counters are reset, so failures from the last send2Outlook call do not count
			// against the delete check.
			syncSession.lastHandledIndex = 0;
			syncSession.failCount = 0;
			if (itemListDelete.size() > 0)
			SyncSessionManager.showNotification(this.context, syncSession.sendTo, this.context.getString(R.string.menu_sync),
					"Checking deleted items in Outlook.");

			// entry ids are sent to Outlook in batches of 500
			int command_count = (int)Math.ceil((float)itemListDelete.size()/500);

			// For example, 1201 entries give ceil(1201/500) = 3 batches, which cover indices
			// 0-499, 500-999 and 1000-1200; the float division keeps the partial last batch.
			for(int mm=0;mm<command_count;mm++)
			{
				if (syncSession.isValidSyncId(syncId) == false)
				{
					break;
				}
				
				Logger.log(
						mm + ") checkOutlookDeletedItem");
            	// Progress here counts batches, not entries.
            	SyncSessionManager.showNotificationProgress(
            			null,
                        command_count, mm);

				String strEntryIDs = "";
				
				int folderItemStartIndex = mm * 500; 
				

			    // Each entry adds one msg_item_xml field holding its entry id (title) and item
			    // type (importance); the whole batch is then wrapped once in msg_sync_entry_ids.
			    for (int i=folderItemStartIndex;i<(mm+1)*500 && i < itemListDelete.size();i++)
			    {
			    	strEntryIDs += AppUtils.wrapXMLField("msg_item_xml", 
			    			AppUtils.wrapXMLField("entryid", itemListDelete.get(i).title) + 
			    			AppUtils.wrapXMLField("item_type", Integer.toString(itemListDelete.get(i).importance)));
			    }
			    
			    // An empty batch sends nothing, waits for nothing and does not count as a failure.
			    if (AppUtils.isNullOrEmpty(strEntryIDs) == false)
			    {
			    	strEntryIDs = AppUtils.wrapXMLField("msg_sync_entry_ids", strEntryIDs);
			    
	    			Logger.log(
	    					mm + ") checkOutlookDeletedItem strEntryIDs:" + strEntryIDs);
					// The reference id is a GUID for item type 8 built from the batch number, and
					// orignRefId is a fresh share id that stays in currentItem.startDate while the
					// wait loop runs.
					String refId = AppUtils.buildItemGuid(this.context, ChatSettings.getInstance(this.context).getDeviceId(), 
                            8, mm);
                    String orignRefId = AppUtils.getItemShareId(db.context);
		            syncSession.currentItem = new TaskRecord();
		            syncSession.currentItem.startDate = orignRefId;
		            syncSession.currentItem.status = 0;

					SyncMessageSender.sendSyncOutlookItemDeleteCheck(
			    			db, otlSyncId,
								syncSession.machineName,syncSession.getSyncId(), refId, orignRefId,
					strEntryIDs);	
					
					// Polls once a second for up to maxOutlookWaits seconds. The loop ends early
					// when status leaves 0 or the session rejects syncId, but only status 1 adds
					// entries.
					for (int i = 0; i < maxOutlookWaits && syncSession.currentItem.status == 0
							&& syncSession.isValidSyncId(syncId); i++) {
						try {
							Logger.log(
									"ChatSyncThread, waiting for request (" + i
											+ ") syncSession.waitingEntry.share_id:" + syncSession.currentItem.startDate);
							Thread.sleep(1000);
							if (syncSession.currentItem.status == 1) {
								addDeleteItems(itemNeedDeleteInVCO, syncSession.currentItem.title);
								Logger.log(
										"ChatSyncThread, item request is ackED:"
                                                    + syncSession.currentItem.title);

								break;
							}

						} catch (Exception e) {
							Logger.log(
									"Sleep exception:" + e.getMessage());
						}
					}
					// A batch still at status 0 counts as a failure; once failCount passes 3 no
					// more batches are sent, but checkItemCount and processDeleteEntry still run
					// on what was collected.
					if (syncSession.currentItem.status == 0)
					{
						syncSession.failCount += 1;
						if (syncSession.failCount > 3)
						{
							Logger.log(
									"ChatSyncThread, cannot received item delete response from Outlook, abort the sync process, syncSession.fail_count:" + syncSession.failCount);
							 break;

						}
					}
			   }
			}

			// The cap is applied only to the types this session syncs, using the same type codes
			// as the counters in run().
			if (syncSession.doNotSyncNote == false)
			{
				checkItemCount(db, itemNeedDeleteInVCO, 1);
			}
			if (syncSession.doNotSyncTask == false)
			{
				checkItemCount(db, itemNeedDeleteInVCO, 3);
			}
			if (syncSession.doNotSyncCalendar == false)
			{
				checkItemCount(db, itemNeedDeleteInVCO, 2);
			}
			if (syncSession.doNotSyncContact == false)
			{
				checkItemCount(db, itemNeedDeleteInVCO, 4);
			}
			processDeleteEntry(db, machine_rowid, syncFromDeviceId, itemNeedDeleteInVCO);
		}
		catch(Exception e)
        {
			Logger.log("checkOutlookDeletedItem Error:" + e.getMessage());
        }
	}

	/**
	 * Removes every pending deletion of one item type when the deletions would take too much of
	 * that type's table. Tables with 20 rows or fewer are never capped. For example, with 50 rows
	 * the limit is (int)(50 * 0.8) = 40, so 40 deletions pass, while 41 remove every entry of that
	 * type from the list. Errors are logged and leave the list as it stood at that point.
	 */
	private void checkItemCount(ContactDatabase db, ArrayList<TaskRecord> itemNeedDeleteInVCO, int item_type)
	{
		try
		{
			Logger.log("checkItemCount item_type:" + item_type);
			// The count is taken from the whole table for this type.
			int item_count = db.countItems(AppUtils.getTableName(item_type));
			Logger.log("checkItemCount item_count:" + item_count);
			if (item_count > 20)
			{
				int delete_count = 0;
				for (int i = 0; i < itemNeedDeleteInVCO.size(); i++) {
					TaskRecord syncEntry = itemNeedDeleteInVCO.get(i);
					if (syncEntry.importance == item_type)
					{
						delete_count += 1;

					}

				}
				Logger.log("checkItemCount delete_count:" + delete_count);

				// refuse deleting more than 80% of the items of one type
				if (delete_count > (int)(item_count * 0.8))
				{
					Logger.log("checkItemCount too much items to be deleted, remove these items from the deletelist");
					Logger.log("checkItemCount itemNeedDeleteInVCO.size(), before:" + itemNeedDeleteInVCO.size());

					// Walks backwards, so removing by index does not shift entries that have not
					// been visited yet.
					for (int i = itemNeedDeleteInVCO.size()-1; i >= 0; i--) {
						TaskRecord syncEntry = itemNeedDeleteInVCO.get(i);
						if (syncEntry.importance == item_type)
						{
							itemNeedDeleteInVCO.remove(i);

						}

					}					
					
					Logger.log("checkItemCount itemNeedDeleteInVCO.size(), after:" + itemNeedDeleteInVCO.size());					
				}                
			}
		}
		catch(Exception e)
        {
    		Logger.log("checkItemCount Error:" + e.getMessage());
        }
		
	}
	/**
	 * Parses an Outlook reply into TaskRecords, with the entry id in title and the item type in
	 * importance. The text is split on the closing msg_item_xml tag and each piece is read with
	 * extractVcTagValue. A piece whose type fails to parse gets type -1, a piece without an entry
	 * id is dropped, and a bad piece is logged while the rest are still read.
	 */
	private void addDeleteItems(ArrayList<TaskRecord> delete_items, String strEntryIDs)
	{
		try
		{
			Logger.log("addDeleteItems entryIDs:" + strEntryIDs);
			Logger.log("addDeleteItems itemNeedDeleteInVCO.size() (IN):" + delete_items.size());
			// An empty or null reply adds nothing and leaves the list unchanged.
			if (AppUtils.isNullOrEmpty(strEntryIDs) ==true)
			{
				return;
			}
			
			String[] separated;

	        // Text after the last closing tag forms one more piece, which adds nothing unless an
	        // entryid can be extracted from it.
	        separated = strEntryIDs.split("</vc_msg_item_xml>");
	
			for (int i=0;i<separated.length;i++)
			{
				try
				{
				String strItem = separated[i];
				if (AppUtils.isNullOrEmpty(strItem) ==false)
				{
					String strEntryID = AppUtils.extractVcTagValue(strItem, "entryid");
					
					// -1 stays when the type is missing or not a number; that value matches none
					// of the counters in run() or the caps applied by checkItemCount.
					int item_type = -1;
					try
					{
						item_type = Integer.parseInt(AppUtils.extractVcTagValue(strItem, "item_type"));
					}
					catch(Exception e)
					{
						Logger.log("processDeleteEntry item_type Error:" + e.getMessage());
					}
					
					if (AppUtils.isNullOrEmpty(strEntryID) == false)
					{
						TaskRecord sinkEntry = new TaskRecord();
						sinkEntry.title = strEntryID;
						sinkEntry.importance = item_type;

						delete_items.add(sinkEntry);
					}
				}
				}
				catch(Exception e)
	                {
	        			Logger.log("addDeleteItems Item Error:" + e.getMessage());
	                } 
				
			}
			
			Logger.log("addDeleteItems itemNeedDeleteInVCO.size() (OUT):" + delete_items.size());
		}
		catch(Exception e)
        {
			Logger.log("addDeleteItems Error:" + e.getMessage());
        }
	}
	/**
	 * Deletes each listed local item that is found by entry id in its type's table. It first
	 * notifies through sendItemWhenUpdate and records a delete request, then counts each
	 * successful delete per type and posts a chat message for it. Items whose row id comes back as
	 * 0 or less are skipped, and a failure on one item is logged before the loop continues.
	 */
	private void processDeleteEntry(ContactDatabase db, long machine_rowid, String sync_source,
			ArrayList<TaskRecord> tempSyncEntriesChk)
	{
		try
		{
			Logger.log("ChatSyncThread processDeleteEntry  itemNeedDeleteInVCO.size():" + tempSyncEntriesChk.size());
			
			String itemGuid = null;
			// Shadows the deviceId field with a fresh read from ChatSettings, through the same
			// getter the constructor uses.
			String deviceId = null;
			ChatSettings am = ChatSettings.getInstance(
                    db.context);
            deviceId = am.getDeviceId();

	        // One ItemDetails object is reused for every item; only importance and done are set,
	        // to 8 and true.
	        ItemDetails item = new ItemDetails();
		
	        for (int i = 0; i < tempSyncEntriesChk.size(); i++) {
				try {
	
	
					TaskRecord sinkEntry = tempSyncEntriesChk.get(i);
					String strEntryID = sinkEntry.title;
					int item_type = sinkEntry.importance;
					
					String strTable = AppUtils.getTableName(item_type);
					Logger.log("item_type: " + item_type);
					Logger.log("strEntry: " + strEntryID);
					Logger.log("strTable: " + strTable);
					long item_rowId =db.findItemRowIdInTable(machine_rowid, strTable, strEntryID);
					
					Logger.log("processDeleteEntry deleting item_rowid: " + item_rowId);
					
					
					if (item_rowId > 0)
					{
						item.importance = 8;
						item.done = true;

		            	SyncMessageSender.sendItemWhenUpdate(
	                    		db, item_type, item_rowId, item);
						
						// The stored item_guid is used when present; when it is empty, a GUID is
						// built from the device id, type and row, so the request and the message
						// still carry one.
						itemGuid = db.getItemColumn(strTable, item_rowId, "item_guid");
						boolean opResult;
						
						if (AppUtils.isNullOrEmpty(itemGuid))
						{
							itemGuid = AppUtils.buildItemGuid(this.context, deviceId, item_type, item_rowId);
						}

						
						AttachmentRequest r = new AttachmentRequest();
						r.itemRowId = item_rowId;
						r.itemType = item_type;
						r.message = "";
						r.messageAction = 8;
						r.syncType = 2;
						r.shareReadWrite = false;
						r.guid = itemGuid;
						r.shareId = AppUtils.getItemShareId(this.context);
						// The request is inserted before deleteItem runs, so it is recorded even
						// when the delete then fails.
						db.insertRequest(r, machine_rowid, syncSession.machineName, syncSession.getSyncId(), sync_source);															
						r.logDetails();
						
						// deleteItem is called with the machine row, and its boolean result alone
						// decides whether the statistics and the chat message are updated.
						opResult = db.deleteItem(strTable, item_rowId, null, true, false, machine_rowid, false);
						if (opResult)
						{
							if (item_type == 1)
							{
								syncSession.syncStats.notesDeleted +=1;									
							}
							if (item_type == 3)
							{
								syncSession.syncStats.tasksDeleted +=1;									
							}
							if (item_type == 2)
							{
								syncSession.syncStats.eventsDeleted +=1;									
							}
							if (item_type == 4)
							{
								syncSession.syncStats.contactsDeleted +=1;									
							}

							db.insertMessage(this.syncSession.sendTo, deviceId, r, 2);	
							
						}
						Logger.log("itemDeleted" + opResult);
					}	
				} 
		        catch (Exception e) 
		        {
		    		Logger.log("processDeleteEntry process item Error:" + e.getMessage());
		        }
			}
			// itemGuid keeps the last GUID assigned in the loop, so one broadcast follows when at
			// least one item was found; when none was found it stays null and nothing is
			// broadcast.
			if (itemGuid != null)
			{
				MessageHelper.broadcastMessageUpdate(db.context, syncSession.sendTo, itemGuid, true);
			}
		}
		catch(Exception e)
        {
			Logger.log("processDeleteEntry Error:" + e.getMessage());
        }
		
	}
	/**
	 * Sends each queued entry to Outlook one at a time and waits for each acknowledgement. It
	 * resets lastHandledIndex and failCount and builds a machine info block once. Then, for each
	 * entry, it fetches the entry's xml, sends it with sendItemToUserWithFlags and polls the
	 * entry's status. It returns early once failCount passes 3, leaving that count for the
	 * caller's check.
	 */
	private void send2Outlook(
			String sendTo, 
			ContactDatabase db, 
			ArrayList<TaskRecord> itemList2Outlook,
			long machine_rowid, boolean doMerge, String strTable, String folder) 
	{
		try
		{
			Logger.log("send2Outlook itemList2Outlook.size():" + itemList2Outlook.size());
			Logger.log("send2Outlook  syncSession.isValid:" + syncSession.isValid);
			Logger.log("send2Outlook  strTable:" + strTable);
			String deviceId = null;
			ChatSettings am = ChatSettings.getInstance(
                    db.context);
            deviceId = am.getDeviceId();
			
			syncSession.lastHandledIndex = 0;
			ArrayList<Object> delete_updates = new ArrayList<Object>();		
			syncSession.failCount = 0;
			if (itemList2Outlook.size() > 0)
			SyncSessionManager.showNotification(this.context, syncSession.sendTo, this.context.getString(R.string.menu_sync),
					"Sync " + strTable + " to Outlook.");		

			// The block names this device, whether NetworkUtils.isEntOrUsbLicensed holds, the
			// machine name and the session id; only deletion entries send it.
			String machineInfo = "<vc_device_id>" + AppUtils.getAndroidId(this.context) + "</vc_device_id>";
			if (NetworkUtils.isEntOrUsbLicensed(db))
			{
				machineInfo += "<vc_sync_folder>True</vc_sync_folder>";				
			}
			else
			{
				machineInfo += "<vc_sync_folder>False</vc_sync_folder>";				
			}
					
			machineInfo += "<vc_machine_name>" + syncSession.machineName + "</vc_machine_name>";
			machineInfo += "<vc_outlook_sync_id>" + syncSession.getSyncId() + "</vc_outlook_sync_id>";				

			for (int i=0;i<itemList2Outlook.size();i++)
            {
				if (syncSession.isValidSyncId(syncId) == false)
				{
					break;
				}
				// The progress total is syncSession.itemList2Outlook, which is the list every call in
				// run() passes in.
				SyncSessionManager.showNotificationProgress(
            			null
                        , syncSession.itemList2Outlook.size(), i);							            	
            	
				Logger.log("send2Outlook count:" + i);
            	try
            	{
					// Stops the loop instead of throwing when the session index has run past the
					// end of the list.
					if (syncSession.lastHandledIndex >= itemList2Outlook.size())
					{
						Logger.log("ChatSyncThread, send2Outlook, last_handled_index is larger then the array size. stop sync");
						break;
					}
                    TaskRecord syncEntry = itemList2Outlook.get(syncSession.lastHandledIndex);
					if (syncEntry == null) {
						Logger.log("ChatSyncThread, send2Outlook, cannot get sync entry.");
					}
					else
					{
	                Logger.log("ChatSyncThread process syncEntry ( syncEntry.item_rowid="+ syncEntry.rowId+"):" + syncEntry.category);
				
					// Together with the poll's own one-second sleep, every acknowledged entry
					// takes at least two seconds, so 30 entries take at least a minute.
					Thread.sleep(1000);
					Logger.log("ChatSyncThread, send item to Outlook");

					// For deletion entries rowId is -1, and their content travels in
					// outlookItemEentry instead.
					String itemXml = db.getItemXmlByType(syncEntry.importance, syncEntry.rowId);
	                String item_ref_id = AppUtils.getItemShareId(db.context);
					String orignRefId = "Send Item to Outlook, reference:" + item_ref_id;
					int colorIndex = syncEntry.colorIndex;

					String outlookItemEentry = null;
					// deleted items carry the machine info together with their xml
					if (colorIndex == 11)
					{
						outlookItemEentry = machineInfo + syncEntry.category;
					}
	                // The returned value is kept in reminderTime and logged as the message row id.
	                // A value of 0 or less skips the wait entirely, so the entry counts as a
	                // failure.
	                syncEntry.reminderTime = SyncMessageSender.sendItemToUserWithFlags(db, sendTo,
	                        syncEntry.importance, syncEntry.rowId,
	                        syncEntry.colorIndex,
	                        orignRefId, itemXml, item_ref_id, deviceId,
							2,
							machine_rowid, syncSession.getSyncId(), true, outlookItemEentry, 
							null, null,null, null);

                    Logger.log("ChatSyncThread send2Outlook, sentm syncEntry.item_rowid: " + syncEntry.rowId);
					// status is set to 0 after sending, and the poll below waits for it to be
					// changed outside this thread.
					syncEntry.status = 0;

					Logger.log("ChatSyncThread, syncEntry.msg_rowid:" + syncEntry.reminderTime);

					for (int k = 0; k < maxAckWaits; k++) {
						if (syncEntry.reminderTime <=0 || 
								syncSession.isValidSyncId(syncId) == false)
						{
							break;
						}

						try {
							Logger.log("ChatSyncThread, waiting for request ("
									+ k + "):" + syncEntry.rowId);
							Thread.sleep(1000);
							if (syncEntry.status != 0) {
								Logger.log("ChatSyncThread, item request is ackED:"
										+ syncEntry.title);

								break;
							}

						} catch (Exception e) {
							Logger.log("Sleep exception:"
									+ e.getMessage());
						}
					}

					if (syncEntry.status == 0)
					{
						syncSession.failCount += 1;
						if (syncSession.failCount > 3)
						{
							Logger.log("ChatSyncThread, cannot received item from Outlook, abort the sync process, syncSession.fail_count:" + syncSession.failCount);
							return;

						}
					}
					
					Logger.log("ChatSyncThread, item ack received, syncEntry.item_rowid:" + syncEntry.rowId
							+ ",  syncSession.fail_count" + syncSession.failCount);
					// Every entry that does not hit the failure limit triggers a chat refresh
					// broadcast for the peer, whether or not Outlook acknowledged it.
					MessageHelper.broadcastMessageUpdate(db.context, syncSession.sendTo, null, true);
					}
            	}
				catch(Exception e)
                {
					Logger.log("ChatSyncThread send2Outlook item error:" + e.getMessage());
                }            	

				// The index advances even after an exception, so a failing entry is skipped
				// instead of retried.
				syncSession.lastHandledIndex += 1;     	   	
            }
		}
		catch(Exception e)
        {
			Logger.log("send2Outlook Error:" + e.getMessage());
        }
	}    

}
