/*
 * Queues attachment files for sync in either direction by building an AttachSyncEntity and handing
 * it to saveDB2Queue. The outgoing path reads the file from the item's local attachment folder and
 * takes its size and last-modified time from disk. The incoming path takes name, size and
 * modification text from the arguments and also stores a step count. Both paths resolve an
 * exception rowid for itemType 2 when orgDate is given and reset the entity's sync progress. Each
 * reports true only when the save succeeds, and any exception is logged and becomes false.
 */
package com.talvevo.vcorganizer;

import java.io.File;
import java.util.Calendar;

public class AttachmentQueueHelper {

	/**
	 * Requires file_androidKey and file_name; entryID, orgDate and file_outlookKey are copied into
	 * the entity as given.
	 */
	public static boolean addOutgoingAttachment(TaskDatabase db, int syncType,
			String syncKey, int itemType,
			long item_rowid, String entryID, String orgDate,
			String file_androidKey, String file_outlookKey, String file_name) {

		try {

			if (Logger.isEnabled()) {
				
				Logger.log("AddAttachmentToQueueOutgoing itemType/item_rowid:" + 
						itemType + "/" + item_rowid);
			
				Logger.log("AddAttachmentToQueueOutgoing entryID:" + 
						entryID);

				Logger.log("AddAttachmentToQueueOutgoing orgDate:" + 
						orgDate);

				Logger.log("AddAttachmentToQueueOutgoing file_andorid_key:" + 
						file_androidKey);

				Logger.log("AddAttachmentToQueueOutgoing file_outlook_key:" + 
						file_outlookKey);

				Logger.log("AddAttachmentToQueueOutgoing file_name:" + 
						file_name);

			}
			
			if (AppUtils.isNullOrEmpty(file_androidKey)) {

				return false;

			}
			
			if (AppUtils.isNullOrEmpty(file_name)) {

				return false;

			}
			
			// Example: item_rowid 42, itemType 2 and a lookup returning rowId 57 give folder 57
			// and exceptionRowid 57, while itemRowid stays 42. Without a match, the folder is 42
			// and exceptionRowid stays -1.
			long exception_rowid = -1;
			long item_folder_rowid = item_rowid;
			
			if (itemType == 2 && !AppUtils.isNullOrEmpty(orgDate)) {
				
				//need to look up event and exception
				EventData ev = db.getExceptionEvent(item_rowid, orgDate, false);
				//need to retrieve ex_rowid
				if (ev != null) {
					
					//both the exception and the folder use the event_rowid
					item_folder_rowid = ev.rowId;
					exception_rowid = item_folder_rowid;
					
				}
				
			}
			
			Logger.log("AddAttachmentToQueueOutgoing exception_rowid:" + 
					exception_rowid);

			Logger.log("AddAttachmentToQueueOutgoing item_folder_rowid:" + 
					item_folder_rowid);

			// Stops before any folder path is built when the chosen folder rowid is negative, for
			// example item_rowid -1 with no matching exception event.
			if (item_folder_rowid < 0) {
				
				return false;
				
			}
			
			String app_item_folder = AttachmentUtils.getItemFolder(db.context, 
					itemType, 
					item_folder_rowid, 
					file_androidKey, 
					false);
			
			// Only a file already present in the item folder is queued; a missing file is logged
			// and the method returns false.
			File fileAttach = new File(app_item_folder + "/" + file_name);
			
			if (fileAttach.exists()) {
				
				//Write to queue
				AttachSyncEntity fa = new AttachSyncEntity();
				fa.androidKey = file_androidKey;
				fa.outlookKey = file_outlookKey;
				fa.itemType = itemType;
				
				fa.itemRowid = item_rowid;
				fa.exceptionRowid = exception_rowid;
				fa.fileAttach = fileAttach;
				fa.fileSize = fileAttach.length();
				
				fa.itemEntryId = entryID;
				fa.itemOrgDate = orgDate;
				
				// A failure reading the modification time leaves lmt null but still queues the
				// entry.
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(fileAttach.lastModified());
					fa.lmt = AppUtils.normalizeCalendar(cal);
				} catch (Exception e) {
					Logger.log("Get file_lastModified Error:" + e.getMessage());
					fa.lmt = null;
				}
				
				// Sync progress starts cleared: index 0 and no last sync time.
				fa.nextSyncIndex = 0;
				fa.lastSyncTime = null;
				fa.outGoing = true;
				
				// The save result becomes the method's result; both paths pass the same flags and
				// -1.
				if (fa.saveDB2Queue(db,
						syncKey, 
						syncType, 
						true, 
						false, 
						-1)) {
			
					return true;
					
				} else {
					
					return false;
					
				}
				
			} else {
			
				//skip this file if it doesn't exists
				Logger.log("File doesn't exist, not added to queue:" 
							+ fileAttach.getAbsolutePath());
				
				return false;
				
			}

		} catch (Exception e) {

			Logger.log("AddAttachmentToQueueOutgoing Error: " + e.getMessage());			
			
		}
		
		return false;


	}

	/**
	 * Requires file_outlookKey and file_name; no local file is checked, so size, name and fileLMT
	 * come straight from the arguments.
	 */
	public static boolean addIncomingAttachment(TaskDatabase db,
			int syncType,
			String syncKey,
			int itemType,
			long item_rowid, 
			String entryID, 
			String orgDate,
			String file_androidKey, 
			String file_outlookKey, 
			String file_name,
			String fileLMT, 
			long file_size, 
			boolean file_hidden, 
			int outlookStepSize) {
		
		try{
			
			if (Logger.isEnabled()) {
				
				Logger.log("AddAttachmentToQueueInComing itemType/item_rowid:" + 
						itemType + "/" + item_rowid);
			
				Logger.log("AddAttachmentToQueueInComing entryID:" + 
						entryID);

				Logger.log("AddAttachmentToQueueInComing orgDate:" + 
						orgDate);

				Logger.log("AddAttachmentToQueueInComing file_andorid_key:" + 
						file_androidKey);

				Logger.log("AddAttachmentToQueueInComing file_outlook_key:" + 
						file_outlookKey);

				Logger.log("AddAttachmentToQueueInComing file_name:" + 
						file_name);
				
				Logger.log("AddAttachmentToQueueInComing outlookStepSize:" + 
						outlookStepSize);
				
			}

			if (AppUtils.isNullOrEmpty(file_outlookKey)) {

				//no outlook key, skip
				return false;

			}
			
			if (AppUtils.isNullOrEmpty(file_name)) {

				//no file name, skip
				return false;

			}
			
			// Unlike the outgoing path, a found exception event only sets exceptionRowid;
			// itemRowid keeps item_rowid and no folder rowid is computed.
			long exception_rowid = -1;
			
			if (itemType == 2 && !AppUtils.isNullOrEmpty(orgDate)) {
				
				//need to look up event and exception
				EventData ev = db.getExceptionEvent(item_rowid, orgDate, false);
				//need to retrieve ex_rowid
				if (ev != null) {
					
					//override exception_rowid with event_rowid
					exception_rowid = ev.rowId;
					
				}
			
			}
			
			Logger.log("AddAttachmentToQueueInComing exception_rowid:" + 
					exception_rowid);
			
			
			//Write to queue
			AttachSyncEntity fa = new AttachSyncEntity();
			fa.androidKey = file_androidKey;
			fa.outlookKey = file_outlookKey;
			fa.itemType = itemType;
			
			fa.itemRowid = item_rowid;
			fa.exceptionRowid = exception_rowid;
			
			
			fa.itemEntryId = entryID;
			fa.itemOrgDate = orgDate;
			fa.fileSize = file_size;
			
			fa.name = file_name;
			
			// lmt stays unset when fileLMT is empty, and a parse failure is logged without
			// stopping the save.
			try{
					
				if (!AppUtils.isNullOrEmpty(fileLMT)) {
					fa.lmt = AppUtils.parseDate(fileLMT);
				}
						
			} catch (Exception e1) {
				Logger.log("Convert fileLMT Error:" + e1.getMessage());
			}
			
			// outlookStepSize becomes the entity's step count; the outgoing path leaves steps
			// unset.
			fa.steps = outlookStepSize;
			fa.nextSyncIndex = 0;
			fa.lastSyncTime = null;
			fa.outGoing = false;
			
			if (fa.saveDB2Queue(db,
					syncKey, 
					syncType,
					true, 
					false, 
					-1)) {

				return true;
				
			} else {

				return false;
				
			}

		} catch (Exception e) {

			Logger.log("AddAttachmentToQueueInComing Error" + e.getMessage());

		}
		
		return false;

	}
	
}
