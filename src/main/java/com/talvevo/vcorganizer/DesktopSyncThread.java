/*
 * Runs one desktop sync session on a background thread. run() opens a Bluetooth, USB-mode or TCP
 * link and does a handshake (password, versions, direction, host). It then syncs categories,
 * notes, events, tasks and contacts in that fixed order, each phase first receiving items from the
 * peer and then sending local changes. Every exchange is lockstep: each write is answered by a
 * read, so the order of writeString, readSocketChunk and sendXml calls must match the peer
 * exactly. Progress and outcome reach the UI only as Handler messages, and the fields response,
 * rowId, index and count are scratch state shared by all phases.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import com.talvevo.vcorganizer.messaging.AesCrypto;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

class DesktopSyncThread extends Thread {
	/**
	 * Entry id and last-modified time split out of the peer's reply to a sent category; only
	 * syncCategories fills them.
	 */
	String entryId;
	String lastModTime;
	/**
	 * Row id of the local record under the send cursor. Removal loops set it to -1, because a
	 * deletion row is not a record sent in full.
	 */
	Long rowId;
	/**
	 * Last string read from the peer, shared across methods. syncCategories decides whether to
	 * skip from the value run() left here, so adding or removing a read between run() and that
	 * call changes the decision.
	 */
	String response;
	/**
	 * Loop position and item total of the current phase, shared by all phases; each loop resets
	 * index before use, and count is what the peer is told to expect.
	 */
	int index, count;
	/**
	 * Written only at the start of run() and by setSyncState; nothing in this class reads it.
	 */
	int syncState;
	int bufferSize = 4*1024;
	char[] buffer =  new char[bufferSize];
	/**
	 * Receives every status message; the int under "action" in each Bundle tells the receiver
	 * which kind of update it carries.
	 */
	Handler handler;
	/**
	 * Owner activity. It holds the streams, the database, the sync stats and the flags (aborted,
	 * logLevel, upgradeMode, folderOnly, overwriteSync) that every phase reads.
	 */
	final NoteSync noteSync;
	
	DesktopSyncThread(NoteSync ns,Handler h) {
		 noteSync = ns;
		handler = h;
	}
	
	/**
	 * Posts action 7 with no payload; run() sends it only from its AppException handler, after the
	 * post-sync refresh.
	 */
	private void sendStatusAbort() {
		Logger.log("SetStatusAbort");
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 7);                                  
		m.setData(b);
		handler.sendMessage(m);				

	}
	
	/**
	 * Category phase. Both sides first agree on a change flag; then, depending on direction,
	 * categories are received and, if either side changed, the local ones are sent. The stored
	 * LASTSYNC value for categories is the whole category text saved at the end of the last run,
	 * not a time, so equal text means no local change.
	 */
	private void syncCategories(long machine_rowid, String strHostname, int syncDirection) throws AppException,IOException {
		boolean isOutLookCatChanged;
		
		String strMobileCategories;
		String mobileLastSyncTime;
		
		// A SKIP reply skips the whole phase with no acknowledgement, so the peer must not expect
		// one.
		if (response.compareTo("SKIP") == 0)
			return ;
		
		Logger.log("Sync Categories");
		String serverLastSyncTime = noteSync.readSocketChunk();
		Logger.log("serverLastSyncTime:" + serverLastSyncTime);
		
		// True from the peer means its categories changed; any other value lets the phone decide
		// from its own text.
		if (serverLastSyncTime.compareTo("True") != 0) {
			strMobileCategories = noteSync.database.getCategoriesText();
			mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + strHostname, "categories", "19000101000000");
			// Compares the current text with the text stored at the end of the last sync. For
			// example, stored text X and current text X send False; any difference sends True.
			if (strMobileCategories.compareTo(mobileLastSyncTime) == 0) {
				isOutLookCatChanged = false;
				noteSync.writeString("False");
			}
			else {
				isOutLookCatChanged = true;
				noteSync.writeString("True");
			}
		}
		else {
			isOutLookCatChanged = true;
			noteSync.writeString("True");
		}			
		
		Logger.log("isOutLookCatChanged:" + isOutLookCatChanged);
		
		// The peer's store id list; it is passed on to the category processor and to the send
		// cursor.
		String strCatStoreID = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
		
		noteSync.writeString(noteSync.nextTag());
		// categoriesSynced is read later by syncContacts when it imports phone contacts.
		noteSync.database.beginCategorySync();
		noteSync.categoriesSynced = true;
		
		noteSync.database.prepareSync("categories");
		
		// Direction 0 or 1 receives from the peer and 0 or 2 sends to it; the same tests appear in
		// every phase, so 1 is receive-only and 2 send-only.
		if (syncDirection == 0 || syncDirection == 1)  {    
			Logger.log("========================================");
			Logger.log("Sync Categories from Outlook");
			Logger.log("========================================");
			setStatusMessage("Sync Categories from Outlook");
    		response = noteSync.readSocketChunk();
    		noteSync.writeString(noteSync.nextTag());
			Logger.log("rtnStr 2 "+response);
			// A peer count of 0 also clears the change flag, so when nothing changed locally
			// either, the send step below answers with 0 instead of the category list.
			if (response != "") {
				if (response.compareTo("0") == 0)
					isOutLookCatChanged = false;
				else
					isOutLookCatChanged = true;
				count = Integer.parseInt(response);
				setStatusMessage("Sync Categories iCount:" + count);
				// Each item is read, acknowledged only for peers at level 7 or above, and
				// processed in its own try, so one bad item is logged and the loop goes on.
				for (index = 0; index < count; index++)  {    		
					setStatusProgress((index+1),count);
					
    				response = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
    				if (noteSync.logLevel >= 7)
    					noteSync.writeString("NEXT CATEGORY");
					// Either an [ABORT] item from the peer or a local cancel (noteSync.aborted)
					// ends the whole session through AppException.
					if ((response.compareTo("[ABORT]") == 0) || noteSync.aborted) throw new AppException();
					try {
						// 1 counts as an update and 2 as an add; any other result is not counted.
						int iTmp = noteSync.database.processCategoryXml(response,strCatStoreID,machine_rowid);
						if (iTmp == 1)
							noteSync.syncStats.categoriesUpdated += 1;
						if (iTmp == 2)
							noteSync.syncStats.categoriesAdded += 1;
					}
					catch (Exception e) {
						Logger.log("syncCategory Error:"+e.getMessage());
					}
				}    		
			}
		}
		
		//Sync to Outlook
		Logger.log("========================================");
		Logger.log("Sync Categories to Outlook");
		Logger.log("========================================");
		setStatusMessage("Sync Categories to Outlook");
		
	    // Read again because the receive step may have changed the local categories.
	    strMobileCategories = noteSync.database.getCategoriesText();
	    mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + strHostname, "categories", "19000101000000");
	    
	    Logger.log("currentCategories:" + strMobileCategories);
	    Logger.log("mobileLastSyncTime:" + mobileLastSyncTime);
	    
	    // The list is skipped only when neither side changed: the peer's prompt is read and
	    // answered with a count of 0.
	    if (!isOutLookCatChanged && AppUtils.sameText(strMobileCategories, mobileLastSyncTime)) {
			Logger.log("Categories Not Changed Since Last Sync");
			noteSync.readSocketChunk();
			noteSync.writeString("0");
	    }
	    else {
			noteSync.readSocketChunk();
			if (syncDirection == 0 || syncDirection == 2)  {    
				// Opens a cursor over all categories; the far-past time and the empty filters
				// select every row, not only changed ones.
				noteSync.database.openSyncCursor(machine_rowid, null, "categories", "", strCatStoreID, 0, "19000101000000", "", "", false, false, false);
					
				count = noteSync.database.getCursorCount();
				setStatusProgress(0,count);
				
				Logger.log("Record iCount  "+Integer.toString(count));
				noteSync.writeString(Integer.toString(count));
    		
    			index = 0;
    			// Per row: wait for the peer's prompt, check for a local cancel, send the XML in
    			// chunks, then read the outcome. The outcome is acknowledged before it is
    			// examined.
    			while (noteSync.database.isCursorAfterLast() == false) {    	 
    				index+=1;
					setStatusProgress(index,count);
    				rowId = noteSync.database.getCursorLong("_id");    		
    				response = noteSync.database.getRecordXml(2,-1,machine_rowid,"categories",null);
				   
    				noteSync.readSocketChunk();
    				if (noteSync.aborted) {
    					noteSync.writeString("[ABORT]");
    					throw new AppException();
    				}
    				sendXml(response);
    				
    				response = noteSync.readSocketChunk();
    				noteSync.writeString(noteSync.nextTag());

    				Logger.log("Update Result: " + response);
    				if (response.compareTo("[ABORT]") == 0) throw new AppException();
    				// [Deleted] queues a type 1 entry for the row; [MarkDeleted] queues a type 2
    				// entry keyed by catid; any other reply except [Error] queues a type 0 entry
    				// with entry id and modified time. updateOutlookItems writes this queue
    				// afterwards.
    				if (response.compareTo("[Deleted]") == 0) {
    					if (syncDirection == 0 || syncDirection == 1)
    						noteSync.syncEntries.add(new SyncItem(1, rowId.longValue(), null, null));
    				}
    				else if (response.compareTo("[MarkDeleted]") == 0) {
    					if (syncDirection == 0 || syncDirection == 2)
    						noteSync.syncEntries.add(new SyncItem(2, -1L, noteSync.database.getCursorString("catid"), null));
    				}
    				else
					if (response.compareTo("[Error]") == 0) {
						Logger.log("Reading  Outlook Failed to process the XML");
					}
    				else {
						// In folder sync the time comes from an lmtime tag and the whole reply is
						// kept as the entry id. Otherwise the reply is a 14-character timestamp
						// followed by the entry id, so 14 time characters plus K1 give entryId K1.
						if (NetworkUtils.isFolderSync(noteSync.database)) {
							lastModTime = AppUtils.getTagValue(response, "lmtime");
							entryId = response;
					    } else {
					    	lastModTime = response.substring(0, "yyyyMMddHHmmss".length());
					    	entryId = response.substring("yyyyMMddHHmmss".length());
					    }
    					Logger.log("Update Category " + rowId.toString());
						Logger.log("Update Category strEntryID:" + entryId);
    					Logger.log("Update Category strLastMod:" + lastModTime);
    					noteSync.syncEntries.add(new SyncItem(0, rowId.longValue(), entryId, lastModTime, -1L));
    				}   		
    				noteSync.database.cursorNext();
    			}
    	
    			// Writes the queued entries into the sync history for this table and machine.
    			updateOutlookItems("categories",strCatStoreID,machine_rowid);
    			noteSync.database.cursorClose();
    		}
    		else {
    			Logger.log("Sending 0 count to SyncCenter");
    			noteSync.writeString("0");
    		}
	    }
		
		// Observers are told only if some category was added, updated or deleted.
		if (noteSync.syncStats.categoriesAdded + noteSync.syncStats.categoriesUpdated + noteSync.syncStats.categoriesDeleted > 0)
			DesktopSyncChangeHelper.notifyTableChanged(noteSync.database, "categories", "19000101000000", null);
		
		// Stores the category text itself; the next sync compares against it to detect local
		// changes.
		noteSync.database.putSetting("LASTSYNC-" + strHostname, "categories", noteSync.database.getCategoriesText());
	}
	
	
    
	/**
	 * Receives the peer's attachments of one item. The callers pass iTableID 1 for notes, 2 for
	 * events, 3 for tasks and 4 for contacts. The peer first lists its files; each is matched to
	 * the local files of the same occurrence and then deleted, linked or transferred in chunks.
	 * Every error is logged and swallowed, so a failed attachment never aborts the item sync;
	 * iMobileReader and host_name are not used.
	 */
	private void syncFilesFromOutlook(AesCrypto cryptoObj,int iMobileReader, int iTableID, long item_rowid, String host_name, SyncSummary calc_info) {
		try {
	    	String strKey,strXML;
	    	String strContent;   	
	    	String strFileName,strSteps;
	    	
			Logger.log("SyncFilesFromOutlook last_processed_rowid:" + item_rowid);
	    	strKey = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);

	    	// A negative row id means the item was not stored locally. An empty x_afolkey tag then
	    	// tells the peer there is nothing to receive, and its file list is not examined.
	    	if (item_rowid < 0) {
		    	noteSync.writeString(AppUtils.makeTag("x_afolkey", ""));
	    		Logger.log("SyncFilesFromOutlook, invalid  last_processed_rowid, skip.");
	    		return;
	    	}
	    	
			AttachmentManager outlookAttInfo = new AttachmentManager(noteSync.getApplicationContext());
			
			outlookAttInfo.loadOutlookFilesFromXml(strKey);
			
			// Local sync info is loaded only when the peer listed files, using the source and
			// entry id keys taken from that list.
			if (outlookAttInfo.outlookFiles.size() > 0) 
				outlookAttInfo.loadAttachmentsSyncInfo(noteSync.database, item_rowid, iTableID, outlookAttInfo.sourceKey, outlookAttInfo.entryIdKey);
		
			for (int i= 0; i < outlookAttInfo.outlookFiles.size(); i++) {
				
				Logger.log("## Checking Outlook Item:" + i + " #######################");
				outlookAttInfo.outlookFiles.get(i).logDetails();
				Logger.log("#########################");
				
				// Attachments are grouped per occurrence: orgDate picks the matching entry. With
				// no match the file is skipped without a word to the peer.
				ItemAttachments effectiveAttachedFiles = outlookAttInfo.getEffectiveAttachedFiles(noteSync.database, outlookAttInfo.outlookFiles.get(i).orgDate);
				
    			if (effectiveAttachedFiles == null) {
    				Logger.log("Cannot find the effectiveAttachedFiles, skip this item.");
    				continue;
    			}

				Logger.log(" effectiveAttachedFiles.item_rowid:" + effectiveAttachedFiles.itemRowId);
	    		
				// For a file the peer deleted: if deleteFileFromSync succeeds, the local
				// attachment is removed and the sync info saved. Nothing is sent to the peer for
				// it.
				if (outlookAttInfo.outlookFiles.get(i).deleted) {
	    			Logger.log("Handle Delete Attachment");
	    			
	    			if (effectiveAttachedFiles != null) 
	    				if (effectiveAttachedFiles.deleteFileFromSync(noteSync.database, outlookAttInfo.outlookFiles.get(i), effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey)) {
	    					//outlook attachment is deleted, remove the attached files
	    					noteSync.database.removeAttachments(iTableID, effectiveAttachedFiles.itemRowId, effectiveAttachedFiles, false);
	        					effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId,iTableID,effectiveAttachedFiles.sourceKey,effectiveAttachedFiles.entryIdKey);
	    				}
	    			continue;
	    		}
				
				// itemType 2 means the file already exists on both sides, so only the key pair is
				// sent back. 1 means it must be received, with position pointing to the existing
				// local file or below 0 for a new one. Any other value skips the file.
				PendingSelection syncState = effectiveAttachedFiles.fileNeedToSync(outlookAttInfo.outlookFiles.get(i));
				Logger.log("needSync:" + syncState.itemType);
				
				if (syncState.itemType == 2 && effectiveAttachedFiles.itemRowId >= 0) {
					effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId,iTableID,effectiveAttachedFiles.sourceKey,effectiveAttachedFiles.entryIdKey);

					noteSync.writeString(AppUtils.makeTag("x_afolkey", outlookAttInfo.outlookFiles.get(i).outlookKey) +
							AppUtils.makeTag("x_afankey", effectiveAttachedFiles.attachedFiles.get(syncState.position).androidKey));

	    			noteSync.readSocketChunk();
	    			
					continue;
				}
				
				if (syncState.itemType != 1 || effectiveAttachedFiles.itemRowId < 0)
					continue;
					
				// Requests the file by its key. The peer echoes the key, then sends an info XML
				// whose content holds the part count under x_afinfo/x_afsteps.
				noteSync.writeString(AppUtils.makeTag("x_afolkey", outlookAttInfo.outlookFiles.get(i).outlookKey));
				
				strKey = AppUtils.getTagValue(noteSync.readSocketChunk(), "x_afolkey");
				Logger.log("strKey:" + strKey);
				
				noteSync.writeString("Hello, key received:" + strKey);

				strXML = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
				noteSync.writeString("Hello, into received.");
				
				Logger.log("infoXML:" + strXML);
					
				try {
					AttachEntity mobileAttFile;
					String strNewFileName;
					int iSteps;
					
					strFileName = AppUtils.getTagValue(strXML, "x_afname");
					strContent = AppUtils.getTagValue(strXML, "x_afcontent"); 
					// A decryption failure is ignored and the raw text is used.
					if (cryptoObj != null) {
						try {
							strContent = cryptoObj.decrypt(strContent);
						} catch (Exception e) {
							
						}
					}
					
					strSteps =  AppUtils.getTagValue(AppUtils.getTagValue(strContent,"x_afinfo"), "x_afsteps");
					
					if (!AppUtils.isEmpty(strSteps) && !AppUtils.isEmpty(strFileName))  {
						// Drops the extension: report.pdf gives report. A name with no dot makes
						// substring throw, which the catch below logs, skipping the rest of this
						// file's exchange.
						strNewFileName =  strFileName.substring(0, strFileName.lastIndexOf('.'));
						iSteps = Integer.parseInt(strSteps);
						
						// position >= 0 reuses the matched local file; otherwise a new local entry
						// is created with the peer's keys.
						if (syncState.position >= 0)
							mobileAttFile = effectiveAttachedFiles.attachedFiles.get(syncState.position);
						else
							mobileAttFile = effectiveAttachedFiles.addFileFromSync(noteSync.database, effectiveAttachedFiles.itemRowId, iTableID, strNewFileName, outlookAttInfo.outlookFiles.get(i).outlookKey, outlookAttInfo.outlookFiles.get(i).androidKey, true);
						
						// The info part is saved as a chunk before the step parts arrive.
						AttachmentUtils.saveChunkFile(noteSync, effectiveAttachedFiles.itemRowId,iTableID,mobileAttFile.androidKey,strFileName,strContent, null);
					}
					else {
						// Without a step count or a name nothing is stored, but the loop below
						// runs zero times and the closing handshake still takes place.
						strNewFileName = null;
						mobileAttFile = null;
						iSteps = 0;
					}
					
        			setStatusMessage("Receiving File: " + strNewFileName);
					
					// Reads exactly iSteps parts and acknowledges each with its index; a part is
					// saved only when a local file entry exists.
					for (int p = 0; p < iSteps; p++)  {
	        			setStatusProgress((p+1),iSteps);
	        			Logger.log("chunkId:" + p);

						String strChunkXML = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
		    			
		    			strFileName = AppUtils.getTagValue(strChunkXML, "x_afname");
		    			strContent = AppUtils.getTagValue(strChunkXML, "x_afcontent"); 
		    			if (cryptoObj != null) {
							try {
								strContent = cryptoObj.decrypt(strContent);
							} catch (Exception e) {
								
							}
						}
		    			if (mobileAttFile != null) 
		    				AttachmentUtils.saveChunkFile(noteSync, effectiveAttachedFiles.itemRowId, iTableID,mobileAttFile.androidKey, strFileName, strContent, null);
		    			
		    			Logger.log("strContent:" + strContent);
		    			noteSync.writeString("Hello, attachment chuck received:" + p);
					}
					
	    			setStatusProgress(100,100);
		
					// strFileName now holds the name of the last part read, so the file is
					// assembled only when parts arrived and the last one had a name.
					if (iSteps > 0 && !AppUtils.isEmpty(strFileName)) {
	    					// Defaults to now; the peer's lastModified becomes the file time when
	    					// it is present and parses.
	    					Calendar file_mdt = Calendar.getInstance();
						try {
		    				if (!AppUtils.isEmpty(outlookAttInfo.outlookFiles.get(i).lastModified)) {
		    					file_mdt = AppUtils.parseDateTime(outlookAttInfo.outlookFiles.get(i).lastModified);
		    					Logger.log("file_lmt is set:" + mobileAttFile.lastModified);
		    				}
						}
						catch (Exception eLMT) {
							
						}
						
						// Only when the chunks were joined and the entry is marked modified is it
						// added to the list and the item's att_files column rewritten.
						if (AttachmentUtils.convertChunksToFile(noteSync, effectiveAttachedFiles.itemRowId, iTableID, mobileAttFile.androidKey, strNewFileName, null, file_mdt) && mobileAttFile.modified) {
							effectiveAttachedFiles.attachedFiles.add(mobileAttFile);
					    	String attachedFiles = effectiveAttachedFiles.processAttachedFiles(noteSync.getApplicationContext(),effectiveAttachedFiles.itemRowId,iTableID);
					    	noteSync.database.updateField(AppUtils.tableName(iTableID), effectiveAttachedFiles.itemRowId, "att_files", attachedFiles);
					    	Logger.log("New Attachment is added.");
						}
						
	        			// Sync info is saved with the list-level keys, and filesReceived counts
	        			// the file even if it was not added above.
	        			effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId,iTableID,outlookAttInfo.sourceKey, outlookAttInfo.entryIdKey);
	        			calc_info.filesReceived++;
					}
					
					// Closing handshake for this file: the local key, or an empty tag, tells the
					// peer which key to store.
					noteSync.readSocketChunk();
					if (mobileAttFile != null && mobileAttFile.androidKey != null)
						noteSync.writeString(AppUtils.makeTag("x_afankey", mobileAttFile.androidKey));
					else
						noteSync.writeString(AppUtils.makeTag("x_afankey", ""));
					
					noteSync.readSocketChunk();
				}
				catch (Exception e) {
					Logger.log("Get Steps Error:"+e.getMessage());
				}
			}
			// An empty key ends the peer's file list for this item.
			noteSync.writeString(AppUtils.makeTag("x_afolkey", ""));
    	}
    	catch (Exception e) {
    		Logger.log("SyncFilesFromOutlook Error:"+e.getMessage());
    	}   	
	}
    
	/**
	 * Note phase. Order: SKIP check, sync time agreement, store id and folders, four option
	 * replies, receive loop, removal flag, send loop and removal loop, then deletion of phone
	 * notes the peer no longer has. Folder sync reads the conflict rule from the store XML
	 * (default 2) and may stop after the folders when folderOnly is set.
	 */
	private void syncNotes(AesCrypto androidSyncCrypto, int iMobileReader, long machine_rowid, String refHostname, int syncDirection) throws AppException,IOException {
		String maxRowidString = "";
		boolean removeOutlookNotes,removeMobileNotes,restoreDeletedNotes,refreshMobileNotes;
		int conflictRule,sync_categoryNote;
		boolean syncAttachmentsVCO;
		
		ArrayList<FolderItem> ol_folders = new ArrayList<FolderItem>();
		
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		// A SKIP reply skips the whole body, leaving only the change notification at the end.
		if (response.compareTo("SKIP") != 0) {
		
		if (NetworkUtils.isFolderSync(noteSync.database)) 
			noteSync.database.loadFolders("notes");
		// Despite its name, maxRowidString holds the sync-since time for this phase.
		maxRowidString = noteSync.readSocketChunk();
		String mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + refHostname, "notes", "19000101000000");		
		Logger.log("serverLastSyncTime:" + maxRowidString);
		Logger.log("mobileLastSyncTime:" + mobileLastSyncTime);
		Logger.log("bOverwriteSyncTime:" + noteSync.overwriteSync);
		Logger.log("strSyncDateTime (overwrite):" + noteSync.syncDateTime);
		// A user-set overwrite time wins. Otherwise the earlier of the peer's and the stored time
		// is used, compared as strings, which orders fixed-width yyyyMMddHHmmss values correctly.
		// A peer time later than the stored one is replaced by the stored one, so changes between
		// the two are not missed.
		if (noteSync.overwriteSync && noteSync.syncDateTime != null)
			maxRowidString = noteSync.syncDateTime; 
		else
			if (maxRowidString.compareTo(mobileLastSyncTime) >= 0)
				maxRowidString = mobileLastSyncTime;
		noteSync.writeString(maxRowidString);
		Logger.log("strLastSyncTime:" + maxRowidString);

		String refStoreID = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
		// In folder sync the store reply is XML with conflict_rule and storeid tags; a missing or
		// non-numeric rule falls back to 2.
		if (NetworkUtils.isFolderSync(noteSync.database)) {
			try {
				conflictRule = Integer.parseInt(AppUtils.getTagValue(refStoreID, "conflict_rule"));
			}
			catch (Exception e) {
				Logger.log("Invalid Conflict Rule");
				conflictRule = 2; 
			}
			String strSyncedTime = noteSync.database.syncFolders(ol_folders,refStoreID,"notes",noteSync.syncDateTime, machine_rowid);
			refStoreID = AppUtils.getTagValue(refStoreID, "storeid");
			Logger.log("iConflictRule:" + conflictRule) ;
			Logger.log("strStoreID:" + refStoreID);
			Logger.log("strSyncedTime:" + strSyncedTime);
			
			// In folder-only mode the peer gets SKIP instead of the synced time, and the phase
			// returns before endSync, the stored sync time and the notification.
			if (noteSync.folderOnly)  {
				sendXml("SKIP");
				return;
			}
			
			sendXml(strSyncedTime);
			
			if (Logger.isEnabled())
				for (int i = 0; i < ol_folders.size(); i++)
					Logger.log(i + ") syncFolders last_sync_time (utc/local):" +ol_folders.get(i).folderName+ " --> " + ol_folders.get(i).lastSyncTime + "/" + AppUtils.utcToLocal(ol_folders.get(i).lastSyncTime));
		}
		else {
			noteSync.writeString(noteSync.nextTag());
			conflictRule = 2; 
		}

		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		// Three True/False options follow, each acknowledged with nextTag: refresh phone notes,
		// restore deleted notes, and remove phone notes.
		refreshMobileNotes = (response.compareTo("True") == 0);
		Logger.log("bRefreshMobileNote:" + Boolean.toString(refreshMobileNotes));

		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		restoreDeletedNotes = (response.compareTo("True") == 0);
		Logger.log("bRestoreDeletedNote :" + Boolean.toString(restoreDeletedNotes));

		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		removeMobileNotes = (response.compareTo("True") == 0);
		Logger.log("removeMobileNotes:" + Boolean.toString(removeMobileNotes));

		response = noteSync.readSocketChunk();
		// Category filter mode: 1 or 2 as sent, anything else 0.
		if (response.compareTo("1") == 0) sync_categoryNote = 1;
		else if (response.compareTo("2") == 0) sync_categoryNote = 2;
		else sync_categoryNote = 0;
		noteSync.writeString(noteSync.nextTag());

		response = noteSync.readSocketChunk();
		String strCatNote = response;
		// A category name of - means no category filter.
		if (strCatNote.compareTo("-") == 0) strCatNote = "";
		noteSync.writeString(noteSync.nextTag());

		Logger.log("sync_categoryNote:" + Integer.toString(sync_categoryNote));
		Logger.log("sync_CatNameNote:" + strCatNote);

		if (NetworkUtils.isFolderSync(noteSync.database)) {
			setStatusMessage("Checking Unsynced Notes");
			noteSync.database.checkUnsynced(machine_rowid,"notes");
		}
		noteSync.database.prepareSync("notes");

		//============================================================================
		//Sync Notes from Outlook
		//============================================================================
		syncAttachmentsVCO = true;

		// The receive step runs only for direction 0 or 1, but the peer's count is read and
		// acknowledged within it.
		if (syncDirection == 0 || syncDirection == 1) {
			Logger.log("========================================");
			Logger.log("Sync Notes from Outlook");
			Logger.log("========================================");
			setStatusMessage("Sync Notes from Outlook");
			
			response = noteSync.readSocketChunk();
			noteSync.writeString(noteSync.nextTag());

			if (response != "") {
				// Counters on the database are reset so that the additions it makes while
				// processing can be added to the stats after the loop.
				noteSync.database.noteUpdates = 0;
				noteSync.database.noteAdds = 0;
				count = Integer.parseInt(response);
				Logger.log("Note Count: " + count);

				for (index = 0; index < count; index++)  {    		
					Logger.log("Sync Notes i: " + index);
					setStatusMessageProgress("Sync Notes from Outlook", index+1,count);
					response = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
					
					if (androidSyncCrypto != null) {
						try {
							response = androidSyncCrypto.decrypt(response);
						} catch (Exception e) {
							
						}
					}
					
					// Peers at level 7 or above state per item whether attachments follow, and the
					// phone answers True; older peers never send attachments.
					if (noteSync.logLevel >= 7) {
						syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(response, "x_sync_attachments"));
						noteSync.writeString(AppUtils.makeTag("x_sync_attachments","True"));
					}
					else
						syncAttachmentsVCO = false;
					
					if (response.compareTo("[ABORT]") == 0 || noteSync.aborted) throw new AppException();
					
					try {
						SyncItemResult itemResult = new SyncItemResult();
						itemResult.mode = 1;
						// Mode 1 is set on the result; processNoteXml fills rowId, which tells
						// syncFilesFromOutlook where the files belong. A result of 1 counts an
						// update, 2 an add and 3 a conflict.
						int iTmp = noteSync.database.processNoteXml(response,machine_rowid,refStoreID,conflictRule,refreshMobileNotes,restoreDeletedNotes,itemResult);
						if (iTmp == 1)
							noteSync.syncStats.notesUpdated++;
						if (iTmp == 2)
							noteSync.syncStats.notesAdded++;
						if (iTmp == 3)
							noteSync.syncStats.notesConflict++;
						
						if (syncAttachmentsVCO)
							syncFilesFromOutlook(androidSyncCrypto,iMobileReader,1,itemResult.rowId,refHostname,noteSync.syncStats);
					}
					catch (Exception e) {
						Logger.log("syncNote Error:"+e.getMessage());
					}
				}
				// Adds the database's own counters to the per-item counts; both can grow during
				// one run.
				noteSync.syncStats.notesUpdated = noteSync.syncStats.notesUpdated + noteSync.database.noteUpdates;
				noteSync.syncStats.notesAdded = noteSync.syncStats.notesAdded + noteSync.database.noteAdds;
			}
		}
		//============================================================================
		//Sync to Outlook
		//============================================================================
		Logger.log("========================================");
		Logger.log("Sync Notes to Outlook");
		Logger.log("========================================");
		response = noteSync.readSocketChunk();
		// The removal flag is read even when the phone does not send; in that case it is answered
		// with a count of 0.
		removeOutlookNotes = (response.compareTo("True") == 0);
		Logger.log("removeOutlookNotes:" + Boolean.toString(removeOutlookNotes));

		if (syncDirection != 0 && syncDirection != 2) {
			Logger.log("Sending 0 count to SyncCenter");
			noteSync.writeString("0");
		}
		else {
			count=0;
			// The announced count is deletion rows plus changed rows, because the peer expects
			// both loops under one count. For example, 2 deletions and 5 changes announce 7.
			if (removeOutlookNotes) {
    			noteSync.database.openSyncCursor(machine_rowid,ol_folders,"notes", strCatNote, refStoreID, sync_categoryNote,maxRowidString,"","",true,true,false);
    			count += noteSync.database.getCursorCount();
			}
	    		
    		// The changed-rows cursor is opened last, so the send loop walks it; the deletion
    		// cursor is opened again after that loop.
    		noteSync.database.openSyncCursor(machine_rowid,ol_folders,"notes", strCatNote, refStoreID, sync_categoryNote,maxRowidString,"","",false,false,false);
    		count += noteSync.database.getCursorCount();

    		setStatusMessage("Sync Notes to Outlook");
    		setStatusProgress(0,count);
			Logger.log("Record iCount  " + Integer.toString(count));
			
			noteSync.writeString(Integer.toString(count));
    		index = 0;
    		long folder_rowid = -1;
    		while (noteSync.database.isCursorAfterLast() == false)  { 
    			index+=1;
    			setStatusMessageProgress("Sync Notes to Outlook",index,count);
    			rowId = noteSync.database.getCursorLong("_id");
    				// The attachment flag used here is the one the peer gave for the previous
    				// record (or the last value of the receive step), because the peer states it
    				// for this record only in the prompt read next.
    				response = noteSync.database.getRecordXml(iMobileReader,syncAttachmentsVCO ? 1 : -1,machine_rowid,"notes",null);      	
					if (NetworkUtils.isFolderSync(noteSync.database))
						folder_rowid = noteSync.database.getCursorLong("primary_folder_rowid");
	    				
					Logger.log("=== Note Size XML: (" + response.length() + ") " + AppUtils.safeText(noteSync.database.getCursorString("title")));
    				
    				// The prompt's x_sync_attachments flag decides whether this note's files are
    				// sent after its XML.
    				syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(noteSync.readSocketChunk(), "x_sync_attachments"));

    				if (noteSync.aborted) {
    					noteSync.writeString("[ABORT]");
    					throw new AppException();
    				}
    				
    				// An encryption failure is ignored and the plain XML is sent.
    				if (androidSyncCrypto != null) {
						try {
							response = androidSyncCrypto.encrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
    				sendXml(response);

    				// Here we update the Outlook LMT to Android. Return the lmtime (outlook) with the update outlookstr_entryid
    				response = noteSync.readSocketChunk();
					noteSync.writeString(noteSync.nextTag());
    		
					Logger.log("Note Update Result: " + response);
					// Must run before cursorNext, because it reads the entry id column of the
					// current row.
					processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());
					if (syncAttachmentsVCO) {
						sendFilesToOutlook(androidSyncCrypto,1,rowId.longValue(),refHostname,noteSync.syncStats);
					}
    				noteSync.database.cursorNext();
    			} 
    	
    			// Each deletion row sends a delete XML, and its reply is handled with rowId -1;
    			// folder_rowid keeps the value of the last record sent.
    			if (removeOutlookNotes) {
    				noteSync.database.openSyncCursor(machine_rowid,ol_folders,"notes", strCatNote, refStoreID,sync_categoryNote,maxRowidString,"","",true,true,false);
    		
    				setStatusMessage("Removing Notes from Outlook");
    	    		setStatusProgress(0,count);
    		
    				index = 0;
    				while (noteSync.database.isCursorAfterLast() == false) {    	 
    					index+=1;
    	    			setStatusProgress(index,count);
    					rowId = -1L;
    		    		response = noteSync.database.getDeleteXml("notes");
    		    		noteSync.readSocketChunk();
    		    		if (noteSync.aborted) {
    		    			noteSync.writeString("[ABORT]");
    		    			throw new AppException();
    		    		}
    		    		
    		    		if (androidSyncCrypto != null) {
							try {
								response = androidSyncCrypto.encrypt(response);
							} catch (Exception e) {
								
							}
						}
        				
        				sendXml(response);
    		    		
    		    		response = noteSync.readSocketChunk();
    					noteSync.writeString(noteSync.nextTag());
        		
   						processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());
   						noteSync.database.cursorNext();
    				} 
    			}
    			noteSync.database.cursorClose();            
    			updateOutlookItems("notes",refStoreID,machine_rowid);
    		}           
    		// Only when the peer asked to remove phone notes and the phone receives: the phone
    		// lists its synced notes, the peer answers with the ids to delete, and deleteItems
    		// applies them behind its mass-delete guard.
    		if (removeMobileNotes && (syncDirection == 0 || syncDirection == 1))  {
    			String syncDeletedItems = buildDeletedItemsXml(machine_rowid,ol_folders,"notes",refStoreID,"","",false,sync_categoryNote,strCatNote,null);
    			response = noteSync.readSocketChunk();
    			sendXml(syncDeletedItems);
    			response = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
   				deleteItems(machine_rowid,"notes",response);
				noteSync.writeString(noteSync.nextTag());
    		}
    		// Closes the phase's sync state. The sync time is then saved per folder in folder
    		// mode, or as now under LASTSYNC for this host otherwise.
    		noteSync.database.endSync("notes");
    		if (NetworkUtils.isFolderSync(noteSync.database)) {
				noteSync.database.saveFolderSyncTimes(ol_folders,machine_rowid);
			}
			else {
				noteSync.database.putSetting("LASTSYNC-" + refHostname, "notes", AppUtils.nowTimestamp());
    		}
		}  		
		
		// Note observers are told only when something changed, with maxRowidString as the since
		// value.
		if (noteSync.syncStats.notesAdded + noteSync.syncStats.notesUpdated + noteSync.syncStats.notesDeleted > 0)
			DesktopSyncChangeHelper.notifyTableChanged(noteSync.database, "notes", maxRowidString, null);
	}
	
	/**
	 * Contact phase, shaped like the note phase with these differences. Phone contacts may be
	 * imported first. The conflict rule is a plain number (default 0), read in every mode. Photos
	 * travel either inside the XML or as a separate byte exchange. Each received contact ends with
	 * an extra prompt answered [conflict] or nextTag. photo_in_xml comes from the handshake in
	 * run().
	 */
	private void syncContacts(AesCrypto cryptoObj,int iMobileReader, long machine_rowid, String refHostname, int syncDirection, boolean photo_in_xml) throws AppException,IOException {
		String maxRowidString;
		boolean removeOutlookContacts,removeMobileContacts,restoreDeletedContacts,refreshMobileContact;
		int conflictRule,sync_categoryContact;
		boolean syncAttachmentsVCO,doNotSyncContactImage;
		
		ArrayList<FolderItem> ol_folders = new ArrayList<FolderItem>();
		
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		if (response.compareTo("SKIP") != 0) {
		
		if (NetworkUtils.isFolderSync(noteSync.database)) 
			noteSync.database.loadFolders("contacts");
		
		Logger.log("Sync Contacts");
		Logger.log("photo_in_xml:" + photo_in_xml);
		
		Logger.log("ImportContactMode:" + NetworkUtils.getContactImportMode(noteSync.database));
		
		// Import mode 0 copies phone contacts in first; a negative result ends the session through
		// AppException.
		if (NetworkUtils.getContactImportMode(noteSync.database) == 0) {
			setStatusMessage("Checking contacts on Android device, please wait");
			Logger.log("Import Contacts to VCOrganizer");
			if (noteSync.database.importContacts(1, handler, noteSync.categoriesSynced, false, null, null) < 0) {
				Logger.log("Fail to Copy Contact from Mobile, Sync Abort");
				throw new AppException();
			}
		}
		
		setStatusMessage("Collecting New Contacts from Outlook, please wait");
		setStatusProgress(0,0);
		
		maxRowidString = noteSync.readSocketChunk();
		String mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + refHostname, "contacts", "19000101000000");		
		Logger.log("serverLastSyncTime:" + maxRowidString);
		Logger.log("mobileLastSyncTime:" + mobileLastSyncTime);
		Logger.log("bOverwriteSyncTime:" + noteSync.overwriteSync);
		Logger.log("strSyncDateTime (overwrite):" + noteSync.syncDateTime);
		if (noteSync.overwriteSync && noteSync.syncDateTime != null)
			maxRowidString = noteSync.syncDateTime; 
		else
			if (maxRowidString.compareTo(mobileLastSyncTime) >= 0)
				maxRowidString = mobileLastSyncTime;
		noteSync.writeString(maxRowidString);
		Logger.log("strLastSyncTime:" + maxRowidString);
		String strTemp = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		
		try {
			// A non-numeric rule falls back to 0.
			conflictRule = Integer.parseInt(strTemp);
		}
		catch (Exception e) {
			Logger.log("Invalid Conflict Rule");
			conflictRule = 0; 
		}
		Logger.log("iConflictRule:" + conflictRule);
						
		try {
			// True from the peer turns photo sync off for this phase; a failed read keeps photos
			// on.
			doNotSyncContactImage = (noteSync.readSocketChunk().compareTo("True") == 0);
			noteSync.writeString(noteSync.nextTag());
		}
		catch (Exception e) {
			Logger.log("Invalid Contact Photo Sync Status");
			doNotSyncContactImage = false;
		}
		Logger.log("doNotSyncContactImage:" + doNotSyncContactImage);
		
		String refStoreID = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
		Logger.log("ReadXML strStoreID:" + refStoreID); 
		
		// Non-folder mode only acknowledges the store id and keeps the full reply as the store id.
		if (NetworkUtils.isFolderSync(noteSync.database)) {
			String strSyncedTime = noteSync.database.syncFolders(ol_folders,refStoreID,"contacts",noteSync.syncDateTime, machine_rowid);
			refStoreID = AppUtils.getTagValue(refStoreID, "storeid");
			Logger.log("strStoreID:" + refStoreID);
			Logger.log("strSyncedTime:" + strSyncedTime);
			
			if (noteSync.folderOnly)  {
				sendXml("SKIP");
				return;
			}
			
			sendXml(strSyncedTime);

			if (Logger.isEnabled())
				for (int i = 0; i < ol_folders.size(); i++)
					Logger.log(i + ") syncFolders last_sync_time (utc/local):" +ol_folders.get(i).folderName+ " --> " + ol_folders.get(i).lastSyncTime + "/" + AppUtils.utcToLocal(ol_folders.get(i).lastSyncTime));
		}
		else {
			noteSync.writeString(noteSync.nextTag());
		}
		
		response = noteSync.readSocketChunk();
		Logger.log("ReadFromSocket 1:" + response); 
		noteSync.writeString(noteSync.nextTag());
		refreshMobileContact = (response.compareTo("True") == 0);
		Logger.log("bRefreshMobileContact:" + Boolean.toString(refreshMobileContact));

		response = noteSync.readSocketChunk();
		Logger.log("ReadFromSocket 2:" + response); 
		noteSync.writeString(noteSync.nextTag());
		restoreDeletedContacts = (response.compareTo("True") == 0);
		Logger.log("bRestoreDeletedContact :" + Boolean.toString(restoreDeletedContacts));

		response = noteSync.readSocketChunk();
		Logger.log("ReadFromSocket 3:" + response); 
		noteSync.writeString(noteSync.nextTag());
		removeMobileContacts = (response.compareTo("True") == 0);
		Logger.log("removeMobileContacts:" + Boolean.toString(removeMobileContacts));

		response = noteSync.readSocketChunk();
		if (response.compareTo("1") == 0) sync_categoryContact = 1;
		else if (response.compareTo("2") == 0) sync_categoryContact = 2;
		else sync_categoryContact = 0;
		noteSync.writeString(noteSync.nextTag());

		response = noteSync.readSocketChunk();
		String strCatContact = response;
		if (strCatContact.compareTo("-") == 0) strCatContact = "";
		noteSync.writeString(noteSync.nextTag());

		Logger.log("sync_categoryContact:" + Integer.toString(sync_categoryContact));
		Logger.log("sync_CatNameContact:" + strCatContact);

		noteSync.database.prepareSync("contacts");

		//============================================================================
		//Sync Contacts from Outlook
		//============================================================================
		syncAttachmentsVCO = true;

		if (syncDirection == 0 || syncDirection == 1) {
			Logger.log("========================================");
			Logger.log("Sync Contacts from Outlook");
			Logger.log("========================================");
			response = noteSync.readSocketChunk();
			setStatusMessage("Sync Contacts from Outlook");
			noteSync.writeString(noteSync.nextTag());

			Logger.log("Sync Contact Count:" + response);
			
			if (response != "") {
				count = Integer.parseInt(response);
				// Passes 1 to processContactXml when the peer's count exceeds
				// noteSync.pendingRequestCode, else 0.
				int iCountDetMobile = count > noteSync.pendingRequestCode ? 1 : 0;
				
				noteSync.database.contactUpdates = 0;
				noteSync.database.contactAdds = 0;
				int iTmp = 0;

				for (index = 0; index < count; index++)  {    		
    			
					setStatusMessageProgress("Sync Contacts from Outlook",index+1,count);
					String strContactXML = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
    				
					if (cryptoObj != null) {
						try {
							strContactXML = cryptoObj.decrypt(strContactXML);
						} catch (Exception e) {
							
						}
					}
					
    				if (noteSync.logLevel >= 7) {
    					syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(strContactXML, "x_sync_attachments"));
						noteSync.writeString(AppUtils.makeTag("x_sync_attachments","True"));
    				}
    				else
    					syncAttachmentsVCO = false;
					if (strContactXML.compareTo("[ABORT]") == 0) throw new AppException();
					byte[] contactImage = null;
					String strContactImage = null;

					// Separate photo exchange: the peer says True or False, and on True the bytes
					// follow; level 7 peers get an IMAGE RECEIVED acknowledgement.
					if (!doNotSyncContactImage && !photo_in_xml) {
						response = noteSync.readSocketChunk();
		        		
		        		noteSync.writeString(noteSync.nextTag());
		        		
		        		if (response.compareTo("True") == 0) {
		        			contactImage = noteSync.readImageBytes();
		        			if (noteSync.logLevel >= 7)
		    					noteSync.writeString("IMAGE RECEIVED");
		        			strContactImage = "True";
		        		}
		        		else  {
		        			strContactImage = "False";
		        		}
					}

					// Photo inside the XML: hasPicture switches it on and ContactPicture holds
					// Base64 data. An empty or undecodable picture sets the image flag to False.
					if (!doNotSyncContactImage && photo_in_xml) {
						try {
							Logger.log("Get Contact Photo from XML");
							if (AppUtils.isTrue(AppUtils.getTagValue(strContactXML, "hasPicture")))
								strContactImage = "True";

							if (AppUtils.isTrue(strContactImage)) {
								String strTemp0 = AppUtils.getTagValue(strContactXML, "ContactPicture");
								if (AppUtils.isEmpty(strTemp0)) {
									strContactImage = "False";
								} else
									contactImage = Base64.decode(strTemp0, Base64.DEFAULT);
							}
						} catch (Exception e) {
							strContactImage = "False";
							Logger.log("Get Contact Image Error:" + e.getMessage());
						}
					}
    				
    				if (response.compareTo("[ABORT]") == 0 || noteSync.aborted) throw new AppException();
    				try {
    					SyncItemResult itemResult = new SyncItemResult();
    					itemResult.mode = 1;
    					// The photo flag passed on is True, False or null; null means this step
    					// sent no photo information.
    					iTmp = noteSync.database.processContactXml(strContactXML,machine_rowid,refStoreID,conflictRule,doNotSyncContactImage, strContactImage, contactImage,iCountDetMobile,refreshMobileContact,restoreDeletedContacts,noteSync.upgradeMode,itemResult);
						if (iTmp == 1) noteSync.syncStats.contactsUpdated += 1;
						if (iTmp == 2) noteSync.syncStats.contactsAdded += 1;
						if (iTmp == 3) noteSync.syncStats.contactsConflict += 1;
    					
						Logger.log("syncAttachmentsOutlook:" + syncAttachmentsVCO);
						Logger.log("syncAttachmentsVCO:" + true);
						if (syncAttachmentsVCO) 
							syncFilesFromOutlook(cryptoObj,iMobileReader,4,itemResult.rowId,refHostname,noteSync.syncStats);
    				}
    				catch (Exception e) {
    					Logger.log("syncContact Error:"+e.getMessage());
    				}

    				// Per contact the peer waits once more: [conflict] reports a conflict result
    				// (3), nextTag anything else.
    				noteSync.readSocketChunk();
    				if (iTmp == 3)
    					noteSync.writeString("[conflict]");
    				else
    					noteSync.writeString(noteSync.nextTag());
    			}
			}
			
			// Adds the database's own counters after the loop; this runs for direction 0 or 1 even
			// when the count was empty.
			noteSync.syncStats.contactsUpdated = noteSync.syncStats.contactsUpdated + noteSync.database.contactUpdates;
			noteSync.syncStats.contactsAdded = noteSync.syncStats.contactsAdded + noteSync.database.contactAdds;
		}
		//============================================================================
		//Sync Contacts to Outlook
		//============================================================================
		Logger.log("========================================");
		Logger.log("Sync Contacts to Outlook");
		Logger.log("========================================");
		response = noteSync.readSocketChunk();
		removeOutlookContacts = (response.compareTo("True") == 0);
		Logger.log("removeOutlookContacts:" + Boolean.toString(removeOutlookContacts));

		if (syncDirection != 0 && syncDirection != 2) {
			Logger.log("Sending 0 count to SyncCenter");
			noteSync.writeString("0");
		}
		else {
    		count=0;
    		if (removeOutlookContacts) {
    			noteSync.database.openSyncCursor(machine_rowid,ol_folders,"contacts", strCatContact, refStoreID,sync_categoryContact,maxRowidString,"","",true,true,false);
    			count += noteSync.database.getCursorCount();
    		}
    		noteSync.database.openSyncCursor(machine_rowid,ol_folders,"contacts", strCatContact, refStoreID,sync_categoryContact,maxRowidString,"","",false,false,false);
    		count += noteSync.database.getCursorCount();
    		
    		setStatusMessage("Sync Contacts to Outlook");
    		setStatusProgress(0,count);
			Logger.log("Record iCount  " + Integer.toString(count));
			noteSync.writeString(Integer.toString(count));
			
			// The queue for the sync history is cleared before sending, so updateOutlookItems
			// writes only this phase's rows.
			noteSync.syncEntries.clear();
    		
    		index = 0;
    		long folder_rowid = -1;
    		while (noteSync.database.isCursorAfterLast() == false)  { 
    			index+=1;
    			setStatusMessageProgress("Sync Contacts to Outlook",index,count);
    			rowId = noteSync.database.getCursorLong("_id");
    				
    				// The photo is put into the XML only when photos are on and travel inside it.
    				response = noteSync.database.getContactXml(iMobileReader,syncAttachmentsVCO ? 1 : -1,machine_rowid,"contacts",(!doNotSyncContactImage && photo_in_xml),null);
    				
    				if (NetworkUtils.isFolderSync(noteSync.database))
    					folder_rowid = noteSync.database.getCursorLong("primary_folder_rowid");
    				
    				Logger.log("=== Contact Size XML: (" + response.length() + ") " + noteSync.database.getCursorDisplayName());

    				syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(noteSync.readSocketChunk(), "x_sync_attachments"));

    				if (noteSync.aborted) {
    					noteSync.writeString("[ABORT]");
    					throw new AppException();
    				}
    				
    				if (cryptoObj != null) {
						try {
							response = cryptoObj.encrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
    				sendXml(response);
    				
	        		// Level 7 peers acknowledge the XML before the photo step.
	        		if (noteSync.logLevel >= 7)
	        			noteSync.readSocketChunk();

	        		// Sends the photo of the current cursor row, or only the skip marker when
	        		// photos are off or travel inside the XML.
	        		sendImage(!doNotSyncContactImage && !photo_in_xml);

					response = noteSync.readSocketChunk();
					noteSync.writeString(noteSync.nextTag());

					processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());

					if (syncAttachmentsVCO) {
						sendFilesToOutlook(cryptoObj,4,rowId.longValue(),refHostname,noteSync.syncStats);
					}
					
    				noteSync.database.cursorNext();
    		} 

			if (removeOutlookContacts) {
				noteSync.database.openSyncCursor(machine_rowid,ol_folders,"contacts", strCatContact, refStoreID,sync_categoryContact,maxRowidString,"","",true,true,false);

				setStatusMessage("Removing Contacts from Outlook");
	    		setStatusProgress(0,count);
		
				index = 0;
				while (noteSync.database.isCursorAfterLast() == false) {    	 
					index+=1;
	    			setStatusProgress(index,count);
					rowId = -1L;
		    		response = noteSync.database.getDeleteXml("contacts");
		    		noteSync.readSocketChunk();
		    		if (noteSync.aborted) {
		    			noteSync.writeString("[ABORT]");
		    			throw new AppException();
		    		}
		    		
		    		if (cryptoObj != null) {
						try {
							response = cryptoObj.encrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
    				sendXml(response);
    				
    				if (noteSync.logLevel >= 7)
    					noteSync.readSocketChunk();
    				
    				// Deletion rows have no photo, but the separate-photo exchange still expects a
    				// False answer, as sendImage gives for a contact without a picture.
    				if (!doNotSyncContactImage && !photo_in_xml) {
    					noteSync.writeString("False");
    					noteSync.readSocketChunk();
    					if (noteSync.logLevel >= 7)
        					noteSync.writeString("NO IMAGE");
    				} else {
    					if (noteSync.logLevel >= 7)
        					noteSync.writeString("SKIP IMAGE");
    				}
		    		
					response = noteSync.readSocketChunk();
					noteSync.writeString(noteSync.nextTag());
    		
					processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());
					noteSync.database.cursorNext();
				} 
			} 
    		noteSync.database.cursorClose();
    	
    		updateOutlookItems("contacts",refStoreID,machine_rowid);
    	} 
		
		if (removeMobileContacts && (syncDirection == 0 || syncDirection == 1))  {
			String syncDeletedItems;
			// In upgrade mode [empty] is sent instead of the phone's contact list.
			if (noteSync.upgradeMode) {
				Logger.log("Do not sync deleted items in upgrade Mode");
				syncDeletedItems = "[empty]";
			}
			else {
				Logger.log("Checking Deleted Contacts from Outlook");
				syncDeletedItems = buildDeletedItemsXml(machine_rowid,ol_folders,"contacts",refStoreID,"","",false,sync_categoryContact,strCatContact,null);
			}

			response = noteSync.readSocketChunk();
			sendXml(syncDeletedItems);
			response = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);

			Logger.log("Deleting Contacts from Mobile");
			deleteItems(machine_rowid, "contacts", response);
			noteSync.writeString(noteSync.nextTag());
		}	

		// Clears the ignore_change flag and notifies contact observers on every run that was not
		// skipped; the error handlers in run() also clear the flag.
		noteSync.database.putSetting("ignore_change", "contacts", "False");
		noteSync.database.notifyContactsChanged();
		
		if (NetworkUtils.isFolderSync(noteSync.database)) {
			noteSync.database.saveFolderSyncTimes(ol_folders,machine_rowid);
		}
		else {
			noteSync.database.putSetting("LASTSYNC-" + refHostname, "contacts", AppUtils.nowTimestamp());
		}
		}
		else {
			// A skipped phase passes null as the since value to the notification.
			maxRowidString = null;
		}
		
		// contactsPending marks the change on the owner before observers are told.
		if (noteSync.syncStats.contactsAdded + noteSync.syncStats.contactsDeleted + noteSync.syncStats.contactsUpdated > 0) {
			noteSync.contactsPending = true;
			DesktopSyncChangeHelper.notifyTableChanged(noteSync.database, "contacts", maxRowidString, null);
		}
	}
	
	/**
	 * Sends one item's attachments after its XML. The peer says whether it wants files; if so the
	 * phone sends its file list, then serves peer requests until one arrives with an empty
	 * x_afankey. Request codes are 2 for a handled delete, 3 for a new peer key and 1 to send the
	 * whole file; other codes get an error text. Every error is logged and swallowed.
	 */
	private void sendFilesToOutlook(AesCrypto androidSyncCrypto,int iMobileReader, long item_rowid, String host_name, SyncSummary calc_info) {
    	String strFileXML,strKey,strContent,strActionID;   	
    	String strFileName,strSteps,strItemEntryID,strOrgDate,strOutlookKey,strLMT;
		int iSteps;
		boolean result;
		
		try {
			Logger.log("SendFilesToOutlook :" + AppUtils.tableName(iMobileReader));

			response = noteSync.readSocketChunk();
			Logger.log("SendFilesToOutlook rtnStr:" + response); 
			noteSync.writeString("Hello");
			
			// Without x_attsync True nothing more is exchanged for this item.
			boolean bNeedSync = AppUtils.isTrue(AppUtils.getTagValue(response, "x_attsync")); 
			
			if (!bNeedSync) {
				Logger.log("SendFilesToOutlook, skip this sync");
				return ;
			}
			
			// The peer's item keys: x_iskey is the source key and x_afItemEntryID the item entry
			// id, both used to load and save the local sync info.
			response = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
			String strSourceKey = AppUtils.getTagValue(response, "x_iskey");
			
			strItemEntryID = AppUtils.getTagValue(response, "x_afItemEntryID");
			Logger.log("Process Files Sync to Outlook source_key:" + strSourceKey);	 
			
			AttachmentManager effectiveAttachedFiles = new AttachmentManager(noteSync.getApplicationContext());
			effectiveAttachedFiles.loadAttachmentsSyncInfo(noteSync.database,item_rowid,iMobileReader,strSourceKey,strItemEntryID);
			
			// The list of local files offered to the peer, built from the loaded sync info.
			strFileXML = effectiveAttachedFiles.getSyncToOutlookXml(2, noteSync.database);
			Logger.log("strFileXML:" + strFileXML);
			sendXml(strFileXML);

			response = noteSync.readSocketChunk();
			Logger.log("rtnStr:" + response); 
			strKey = AppUtils.getTagValue(response, "x_afankey");
			strActionID = AppUtils.getTagValue(response, "x_afrcode");
			strOrgDate = AppUtils.getTagValue(response, "x_afItemOrgDate");			
			Logger.log("rtnStr, strAndroidKey:"+strKey);
			Logger.log("rtnStr, strOrgDate:"+strOrgDate);

			// Request loop: each pass handles one request, answers it with sendXml or writeString,
			// then reads the next request.
			while (true) {
				if (AppUtils.isEmpty(strKey)) {
					noteSync.writeString("Files Sync is Completed");
					return;
				}
					
				ItemAttachments attFileItem = effectiveAttachedFiles.getEffectiveAttachedFiles(noteSync.database, strOrgDate);
				
    			// With no local entry for the occurrence date the request is answered with a text
    			// and nothing else is done.
    			if (attFileItem == null) {
    				Logger.log("Cannot find the effectiveAttachedFiles, skip this item.");
    				sendXml("Cannot find the exception event.");
    			}
				else if (AppUtils.sameText(strActionID, "2")) {
					Logger.log("Sending file, handle deleted request");
					sendXml("Deleted Request is handled.");
					// The peer's new modified time, if given, replaces the cached time of this
					// item in syncEntries, so the history written later carries it.
					strLMT = AppUtils.getTagValue(response, "x_aflmt");
					Logger.log("Sending file, save strLMT:" + strLMT);
					if (!AppUtils.isEmpty(strLMT)) {
						for (int i = 0; i < noteSync.syncEntries.size(); i++)
							if (noteSync.syncEntries.get(i).itemRowId == item_rowid) {
								noteSync.syncEntries.get(i).lastModTime = strLMT;
								Logger.log("Item strLMT is updated in cache:" + strLMT);
								break;
							}   		 

						try {
							String strAndroidKey = AppUtils.getTagValue(response, "x_afankey");
							Logger.log("strAndroidKey:" + strAndroidKey);					
							if (!AppUtils.isEmpty(strAndroidKey)) {
								// Drops the matching deleted-file record and saves; the local
								// attachments are removed only when isItemSynced returns false.
								for (int i = 0; i < attFileItem.deletedFiles.size(); i++) {
									Logger.log("effectiveAttachedFiles.deleted_files.get(" + i + ").file_andorid_key:" + attFileItem.deletedFiles.get(i).androidKey);
									if (AppUtils.sameText(attFileItem.deletedFiles.get(i).androidKey, strAndroidKey)) {
										attFileItem.deletedFiles.remove(i);
										attFileItem.saveAttachmentsSyncInfo(attFileItem.itemRowId, iMobileReader, strSourceKey, strItemEntryID);
										attFileItem.filesDeleted = true;
										result = AttachmentUtils.isItemSynced(noteSync, attFileItem.itemRowId, iMobileReader, strAndroidKey, strSourceKey, strItemEntryID);
										
										Logger.log("isSynced:" + result);
										
										if (!result) {
											noteSync.database.removeAttachments(iMobileReader,attFileItem.itemRowId,attFileItem,false);
											Logger.log("Key is removed from deleted list");
										}
										break;
									}
								}
							}
						}
						catch (Exception e) {
							Logger.log("Remove item sync info Error:" + e.getMessage());
						}
					}
				}
				else
				if (AppUtils.sameText(strActionID, "3")) {
					Logger.log("Sending file, handle outlook_key update request");
					strOutlookKey = AppUtils.getTagValue(response, "x_afolkey");
					Logger.log("Sending file,strOutlookKey :"+strOutlookKey);

					// Stores the peer's new key on the file whose local key matches, saving only
					// when it differs.
					if (!AppUtils.isEmpty(strOutlookKey)) 
						for (int i = 0; i < attFileItem.attachedFiles.size(); i++) {
							if (AppUtils.sameText(attFileItem.attachedFiles.get(i).androidKey, strKey)) {
								if (!AppUtils.sameText(attFileItem.attachedFiles.get(i).outlookKey, strOutlookKey)) {
									attFileItem.attachedFiles.get(i).outlookKey = strOutlookKey;											
									Logger.log("Sending file,strOutlookKey is updated.");
									attFileItem.saveAttachmentsSyncInfo(attFileItem.itemRowId, iMobileReader, strSourceKey, strItemEntryID);										
								}
								break;
							}
						}							
					sendXml("Outlook Key update request is handled.");
				} else 
				if (AppUtils.sameText(strActionID, "1"))  { //send whole file to Outlook
					Logger.log("Sending file, handle send file request, strAndroidKey:"+strKey);
					boolean bFound = false;
					
					// Part p0 is the info from getFileSyncInfo, carrying x_afsteps; parts p1..pN
					// follow, each after a peer prompt and holding chunk p-1. For example, 3 steps
					// send name.p0, then name.p1 to name.p3 with chunks 0, 1 and 2.
					for (int i = 0; i < attFileItem.attachedFiles.size(); i++)  {
						Logger.log(i + ") checking, effectiveAttachedFiles.attached_files.get(i).file_android_key:" + attFileItem.attachedFiles.get(i).androidKey);
						if (AppUtils.sameText(attFileItem.attachedFiles.get(i).androidKey, strKey))  {
							Logger.log("Sending file, key match");
							strFileName = attFileItem.attachedFiles.get(i).file.getName();
							Logger.log("Sending fileName:"+strFileName);
							
							strContent = AttachmentUtils.getFileSyncInfo(noteSync, attFileItem.attachedFiles.get(i).file);
							Logger.log("strContent p0:"+strContent);
							strSteps = AppUtils.getTagValue(strContent, "x_afsteps");
							// A missing or non-numeric step count leaves 0, so only part p0 is
							// sent.
							iSteps = 0;
							try {
								iSteps = Integer.parseInt(strSteps);
							}
							catch (Exception e) {}

							if (androidSyncCrypto != null) {
								try {
									strContent = androidSyncCrypto.encrypt(strContent);
								}
								catch (Exception e) {}
							}
							
							sendXml(AppUtils.makeTag("x_afname",strFileName + ".p0") + AppUtils.makeTag("x_afcontent",strContent));
							
							setStatusMessage("Sending File: "+strFileName);
							Logger.log("steps:"+iSteps);

							for (int p = 1; p <= iSteps; p++) {
								setStatusProgress(p+1,iSteps);
								noteSync.readSocketChunk();
								strContent = attFileItem.getFileChunk(i,p-1);
	            			
								if (androidSyncCrypto != null) {
									try {
										strContent = androidSyncCrypto.encrypt(strContent);
									}
									catch (Exception e) {}
								}
	            			
								sendXml(AppUtils.makeTag("x_afname",strFileName + ".p" + p) + AppUtils.makeTag("x_afcontent",strContent));
							}
					
							setStatusProgress(100,100);
							
							calc_info.filesSent++;
							// The peer's final reply gives the file's key on its side and the
							// item's new modified time; both are stored when present or changed.
							response = noteSync.readSocketChunk();
							noteSync.writeString("Process Attachment Response:" + response);
							strOutlookKey = AppUtils.getTagValue(response, "x_afolkey");
							if (!AppUtils.sameText(attFileItem.attachedFiles.get(i).outlookKey, strOutlookKey)) {
								attFileItem.attachedFiles.get(i).outlookKey = strOutlookKey;
								attFileItem.saveAttachmentsSyncInfo(attFileItem.itemRowId, iMobileReader,strSourceKey, strItemEntryID);
							}
							strLMT = AppUtils.getTagValue(response, "lmtime");
							if (!AppUtils.isEmpty(strLMT)) {
								for (int p2 = 0; p2 < noteSync.syncEntries.size(); p2++) {
									if (noteSync.syncEntries.get(p2).itemRowId == item_rowid) {
										noteSync.syncEntries.get(p2).lastModTime = strLMT;
										Logger.log("Item strLMT is updated in cache:" + strLMT);
										break;
									}
								}
							}
							bFound = true;
						}
					}
					// bFound is only logged.
					Logger.log("Sending file, bFound:" + bFound);
				}
				else  {
					Logger.log("Invalid Sync Code.");
					sendXml("Invalid Sync Code.");
				}
				
				response = noteSync.readSocketChunk();
				Logger.log("rtnStr:"+response); 
				strKey = AppUtils.getTagValue(response, "x_afankey");
				strActionID = AppUtils.getTagValue(response,"x_afrcode");
				strOrgDate = AppUtils.getTagValue(response, "x_afItemOrgDate");			
				Logger.log("rtnStr, strAndroidKey:" + strKey);
				Logger.log("rtnStr, strOrgDate:" + strOrgDate);
			}
    	}
    	catch (Exception e) {
    		Logger.log("SendFilesToOutlook Error:"+e.getMessage());
    	}   	
	}
	
	/**
	 * Posts action 11 with total and max; callers pass 0,0 before a count is known and 100,100
	 * once a file transfer ends.
	 */
	private void setStatusProgress(Integer total,Integer max) {
		Logger.log("SetStatusProgress:"+total+"/"+max);
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 11);
		b.putInt("total", total);
		b.putInt("max", max);
		m.setData(b);
		handler.sendMessage(m);		
	}

	/**
	 * Posts action 10 carrying only the message.
	 */
	private void setStatusMessage(String message) {
		Logger.log("SetStatusMessage:"+message);
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 10);
		b.putString("message", message);
		m.setData(b);
		handler.sendMessage(m);		
	}

	/**
	 * Posts action 16 with message, total and max in one message; the item loops use it so text
	 * and progress change together.
	 */
	private void setStatusMessageProgress(String message,Integer total,Integer max) {
		Logger.log("SetStatusMessage:"+message);
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 16);
		b.putString("message", message);
		b.putInt("total", total);
		b.putInt("max", max);
		m.setData(b);
		handler.sendMessage(m);		
	}
	
	/**
	 * Writes noteSync.syncEntries to the sync history for the table; rowid here is the machine row
	 * id, not an item.
	 */
	private void updateOutlookItems(String strTable, String refStoreID, long rowid) {
		SyncSessionManager.updateSyncHistory(noteSync.uiHandler, noteSync.database, noteSync.syncEntries, strTable, refStoreID, rowid, noteSync.syncStats);
	}
	
	/**
	 * Photo step of the separate-photo exchange for the current cursor row. With a picture: True,
	 * chunk count and byte length, each acknowledged, then raw chunks each acknowledged, then
	 * nextTag. Without one: False, its acknowledgement, then NO IMAGE for level 7 peers.
	 */
	private void sendImage(boolean sendImage) throws IOException {
		boolean imageExist = false;
		byte[] photo = null;
		int imageSize;
		int chunkSize;
		int chunk,chunks;
		
			Logger.log("SendImage syncImage:" + sendImage);
		
		// Chunks are 125 bytes over Bluetooth and 1024 otherwise.
		if (noteSync.bluetoothSync)
			chunkSize = 125;
		else
			chunkSize = 1024;

			// When photos are not exchanged this way, only level 7 peers get a SKIP IMAGE marker;
			// older peers expect nothing.
			if (!sendImage) {
    			if (noteSync.logLevel >= 7)
    				noteSync.writeString("SKIP IMAGE");
    			return;
			}
				    				
    		// A missing column or blob is logged and treated as no picture.
    		try {
    			noteSync.database.getCursorString("hasPicture").compareTo("True");
    			photo = noteSync.database.getBlob("ContactPicture");
    			if (photo != null && photo.length > 0) {
    				imageExist = true;
    			} 
    		}
    		catch (Exception e) {
    			Logger.log("SendImage Get Image Error:"+e.getMessage());
    		}
    		
		
    		if (imageExist) {
				noteSync.writeString("True");
    			noteSync.readSocketChunk();
       			imageSize = photo.length;     		
    			// Example: a 3000-byte photo over TCP is 3 chunks of 1024, 1024 and 952 bytes;
    			// over Bluetooth it is 24 chunks of 125.
    			chunks = (int)Math.ceil((double)imageSize/chunkSize);
    			
    			noteSync.writeString(Integer.toString(chunks));
	    		noteSync.readSocketChunk();
	    		
	    		noteSync.writeString(Integer.toString(photo.length));
	    		noteSync.readSocketChunk();
	    		
	    		chunk = 0; 
				
				// A write failure is logged, the remaining chunks are dropped and nextTag is still
				// written.
				try {
					while (chunk < chunks) {
						if (chunk < (chunks - 1))
							if (noteSync.bluetoothSync)
								noteSync.bluetoothHelper.writeSyncRange(photo, chunk*chunkSize, chunkSize);
							else
								noteSync.socketWriter.write(photo, chunk*chunkSize, chunkSize);
						else
							if (noteSync.bluetoothSync)
								noteSync.bluetoothHelper.writeSyncRange(photo, chunk*chunkSize, photo.length - (chunk * chunkSize));
							else
								noteSync.socketWriter.write(photo, chunk*chunkSize, photo.length - (chunk * chunkSize));
			            noteSync.readSocketChunk();
						chunk++;  
					}
				}
				catch(Exception e) {
					Logger.log("SendImage Error:"+e.getMessage());
				}
				
				noteSync.writeString(noteSync.nextTag());					
			}	
			else {
				// The no-picture answer; the peer acknowledges it before the NO IMAGE marker.
				noteSync.writeString("False"); 
    			noteSync.readSocketChunk();
    			if (noteSync.logLevel >= 7)
    				noteSync.writeString("NO IMAGE");				
			} 
	}

	/**
	 * Applies the peer's reply for the record just sent and queues the result in syncEntries.
	 * Returns SyncSessionManager's result, or false when anything throws.
	 */
	private boolean processOutlookUpdateNote(String strRtnInfo, int syncDirection, long folder_rowid, long item_rowid) {

		try {
			
			String s1 = "";
			// The entry id comes from the current cursor row, sync_entryid in folder mode and
			// entryid otherwise, so this must run before cursorNext.
			if (NetworkUtils.isFolderSync(noteSync.database))
				s1 = noteSync.database.getCursorString("sync_entryid");
			else
				s1 = noteSync.database.getCursorString("entryid");
			
			return SyncSessionManager.processOutlookUpdateNote(noteSync.syncEntries, strRtnInfo, syncDirection, folder_rowid, item_rowid, s1, NetworkUtils.isFolderSync(noteSync.database));
			 
		}
		catch (Exception e) {
			Logger.log("ProcessOutlookUpdateNote Error:"+e.getMessage());
		}
		return false;
	}

	/**
	 * Posts action 2; run() sends it once all phases and the refresh have finished.
	 */
	private void setStatusComplete() {
		Logger.log("SetStatusComplete");
		Message m =  handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 2);                                   
		m.setData(b);
		handler.sendMessage(m);				
	}
	
	/**
	 * Task phase, shaped like the note phase with three differences. A full GoogleTasksSync pass
	 * runs first when both Google options are on. The peer sends task_start, used only as the
	 * start filter of the changed-rows cursor. Upgrade mode converts stored tasks first.
	 * tasksPending is set when anything changed.
	 */
	private void syncTasks(AesCrypto androidSyncCrypto,int iMobileReader, long machine_rowid, String refHostname, int syncDirection)
	throws AppException,IOException {

    	String maxRowidString = "";
		boolean removeOutlookTasks,removeMobileTasks,restoreDeletedTasks,refreshMobileTasks;
		int conflictRule,sync_categoryTask;
		boolean syncAttachmentsVCO;
		
    	ArrayList<FolderItem> ol_folders = new ArrayList<FolderItem>();
		
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		if (response.compareTo("SKIP") != 0) {
		
		// Errors of the Google pass are logged and the desktop sync goes on.
		if (NetworkUtils.isGoogleSyncEnabled(noteSync.database) && NetworkUtils.isGoogleTasksEnabled(noteSync.database)) {
			Logger.log("Sycn with Google, before sync with Outlook");
			try {
				GoogleTasksSync.syncGoogleTasksFull(noteSync, noteSync.database, null, noteSync.uiHandler, false, true, null);
			}
			catch (Exception e) {
				Logger.log("Sync Outlook, sync google Error:" + e.getMessage());
			}
		}
		
		if (NetworkUtils.isFolderSync(noteSync.database)) 
			noteSync.database.loadFolders("tasks");
		
		Logger.log("Sync Tasks"); 
		maxRowidString = noteSync.readSocketChunk();
		String mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + refHostname, "tasks", "19000101000000");		
		Logger.log("serverLastSyncTime:" + maxRowidString);
		Logger.log("mobileLastSyncTime:" + mobileLastSyncTime);
		Logger.log("bOverwriteSyncTime:" + noteSync.overwriteSync);
		Logger.log("strSyncDateTime (overwrite):" + noteSync.syncDateTime);
		if (noteSync.overwriteSync && noteSync.syncDateTime != null)
			maxRowidString = noteSync.syncDateTime; 
		else
			if (maxRowidString.compareTo(mobileLastSyncTime) >= 0)
				maxRowidString = mobileLastSyncTime;

		noteSync.writeString(maxRowidString);
		
		Logger.log("strLastSyncTime:" + maxRowidString);
		// task_start is passed only to the changed-rows cursor; the deletion cursors use an empty
		// start.
		String task_start = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		Logger.log("task_start:" + task_start);
		
		String refStoreID = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
		if (NetworkUtils.isFolderSync(noteSync.database)) {
		try {
			conflictRule = Integer.parseInt(AppUtils.getTagValue(refStoreID, "conflict_rule"));
		}
		catch (Exception e) {
			Logger.log("Invalid Conflict Rule");
			conflictRule = 2; 
		}
		String strSyncedTime = noteSync.database.syncFolders(ol_folders,refStoreID,"tasks",noteSync.syncDateTime,machine_rowid);
		refStoreID = AppUtils.getTagValue(refStoreID, "storeid");
		
		Logger.log("iConflictRule:" + conflictRule);
		Logger.log("strStoreID:" + refStoreID);
		Logger.log("strSyncedTime:" + strSyncedTime);
		
		if (noteSync.folderOnly)  {
			sendXml("SKIP");
			return;
		}
		
		sendXml(strSyncedTime);
		
		if (Logger.isEnabled())
			for (int i = 0; i < ol_folders.size(); i++)
				Logger.log(i + ") syncFolders last_sync_time (utc/local):" +ol_folders.get(i).folderName+ " --> " + ol_folders.get(i).lastSyncTime + "/" + AppUtils.utcToLocal(ol_folders.get(i).lastSyncTime));

		}
		else {
			noteSync.writeString(noteSync.nextTag());
			conflictRule = 2; 
		}
		
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		refreshMobileTasks = (response.compareTo("True") == 0);
		
		Logger.log("bRefreshMobileTask:" + Boolean.toString(refreshMobileTasks));
			
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		restoreDeletedTasks = (response.compareTo("True") == 0);
		
		Logger.log("bRestoreDeletedTask :"+Boolean.toString(restoreDeletedTasks));

		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		removeMobileTasks = (response.compareTo("True") == 0);

		Logger.log("removeMobileTasks:" + Boolean.toString(removeMobileTasks));
 		
		response = noteSync.readSocketChunk();
		if (response.compareTo("1") == 0) sync_categoryTask = 1;
		else if (response.compareTo("2") == 0) sync_categoryTask = 2;
		else sync_categoryTask = 0;
		noteSync.writeString(noteSync.nextTag());
		
		response = noteSync.readSocketChunk();
		String strCatNoteText = response;
		if (strCatNoteText.compareTo("-") == 0) strCatNoteText = "";
		noteSync.writeString(noteSync.nextTag());

		Logger.log("sync_categoryTask:"+Integer.toString(sync_categoryTask));		
		Logger.log("sync_CatNameTask:"+strCatNoteText);		
		
		// Conversion runs before unsynced rows are checked and before any item is received.
		if (noteSync.upgradeMode)
			upgradeTasks();

		if (NetworkUtils.isFolderSync(noteSync.database)) {
			setStatusMessage("Checking Unsynced Tasks");
			noteSync.database.checkUnsynced(machine_rowid,"tasks");
		}
		noteSync.database.prepareSync("tasks");

		//============================================================================
		//Sync Tasks from Outlook
		//============================================================================
		syncAttachmentsVCO = true;
		
		if (syncDirection == 0 || syncDirection == 1) {
			Logger.log("========================================");
			Logger.log("Sync Tasks from Outlook");
			Logger.log("========================================");
			
			response = noteSync.readSocketChunk();
			setStatusMessage("Sync Tasks from Outlook"); 
			noteSync.writeString(noteSync.nextTag()); 

			// Counters on the database are reset here so that its own additions can be added to
			// the stats after the loop.
			if (response != "") {
				noteSync.database.taskUpdates = 0;
				noteSync.database.taskAdds = 0;
				count = Integer.parseInt(response);
				for (index = 0; index < count; index++)  {    		
    			
				setStatusMessageProgress("Sync Tasks from Outlook",(index+1),count);
				response = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);
				
				if (androidSyncCrypto != null) {
					try {
						response = androidSyncCrypto.decrypt(response);
					} catch (Exception e) {
						
					}
				}
				
				if (noteSync.logLevel >= 7) {
					syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(response, "x_sync_attachments"));
					noteSync.writeString(AppUtils.makeTag("x_sync_attachments","True"));
				}
				else
					syncAttachmentsVCO = false;				
				
				// Either an [ABORT] item or a local cancel ends the session; the check comes after
				// decryption and after the attachment reply.
				if (response.compareTo("[ABORT]") == 0 || noteSync.aborted) throw new AppException();

					try {
						SyncItemResult itemResult = new SyncItemResult();
						itemResult.mode = 1;
						// A result of 1 counts an update, 2 an add and 3 a conflict; rowId on the
						// result decides where received files go.
						int iTmp = noteSync.database.processTaskXml(response,machine_rowid,refStoreID,conflictRule,refreshMobileTasks,restoreDeletedTasks,noteSync.upgradeMode,itemResult);
						if (iTmp == 1) noteSync.syncStats.tasksUpdated += 1;
						if (iTmp == 2) noteSync.syncStats.tasksAdded += 1;
						if (iTmp == 3) noteSync.syncStats.tasksConflict += 1;
						
						if (syncAttachmentsVCO)
							syncFilesFromOutlook(androidSyncCrypto,iMobileReader,3,itemResult.rowId,refHostname,noteSync.syncStats);
					}
					catch (Exception e) {
						Logger.log("syncTask Error:"+e.getMessage());
					}
			}
			
			noteSync.syncStats.tasksUpdated = noteSync.syncStats.tasksUpdated + noteSync.database.taskUpdates;
			noteSync.syncStats.tasksAdded = noteSync.syncStats.tasksAdded + noteSync.database.taskAdds;
			}
		}
		
		//Sync to Outlook
		Logger.log("========================================");
		Logger.log("Sync Tasks to Outlook");
		Logger.log("========================================");
		response = noteSync.readSocketChunk();
		Logger.log("ReadFromSocket: " + response); 
		
		removeOutlookTasks = (response.compareTo("True") == 0);
		Logger.log("removeOutlookTasks:" + Boolean.toString(removeOutlookTasks));

		if (syncDirection != 0 && syncDirection != 2) {
			Logger.log("Sending 0 count to SyncCenter");
			noteSync.writeString("0");
		}
		else {
			count=0;
			// The announced count covers deletion rows and changed rows, which the two loops below
			// send under one count.
			if (removeOutlookTasks) {
				noteSync.database.openSyncCursor(machine_rowid,ol_folders,"tasks", strCatNoteText, refStoreID, sync_categoryTask,maxRowidString,"","",true,true,false);
				count += noteSync.database.getCursorCount();
			}
			
			noteSync.database.openSyncCursor(machine_rowid,ol_folders,"tasks", strCatNoteText, refStoreID, sync_categoryTask,maxRowidString,task_start,"",false,false,false);
			count += noteSync.database.getCursorCount();
			
			setStatusMessage("Sync Tasks to Outlook");
    		setStatusProgress(0,count);

			Logger.log("Record iCount  "+Integer.toString(count));
			noteSync.writeString(Integer.toString(count));
		
			// The queue for the sync history is cleared before sending, so only this phase's rows
			// are written.
			noteSync.syncEntries.clear();
			
			index = 0;
			long folder_rowid = -1;
			while (noteSync.database.isCursorAfterLast() == false)  { 
				index+=1;
				setStatusMessageProgress("Sync Tasks to Outlook",index,count);
				rowId = noteSync.database.getCursorLong("_id");
				
    			// The attachment flag used here is the one the peer gave for the previous record,
    			// since this record's flag arrives only in the prompt read next.
    			response = noteSync.database.getRecordXml(iMobileReader,syncAttachmentsVCO ? 1 : -1,machine_rowid,"tasks",null);
				
				Logger.log("=== Task Size XML: (" + response.length() + ") " + AppUtils.safeText(noteSync.database.getCursorString("title")));
				Logger.log(response);
				
				if (NetworkUtils.isFolderSync(noteSync.database))
					folder_rowid = noteSync.database.getCursorLong("primary_folder_rowid");
				
				// The prompt's x_sync_attachments flag decides whether this task's files follow
				// its XML.
				syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(noteSync.readSocketChunk(), "x_sync_attachments"));
				
				if (noteSync.aborted) {
					noteSync.writeString("[ABORT]");
					throw new AppException();
				}

				if (androidSyncCrypto != null) {
					try {
						response = androidSyncCrypto.encrypt(response);
					} catch (Exception e) {
						
					}
				}
				
				sendXml(response);

				// Here we update the Outlook LMT to Android. Return the lmtime (outlook) with the update outlookstr_entryid
				response = noteSync.readSocketChunk();
	    		noteSync.writeString(noteSync.nextTag());
  		
				Logger.log("Task Update Result: " + response);
				processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());

				if (syncAttachmentsVCO) {
					sendFilesToOutlook(androidSyncCrypto,3,rowId.longValue(),refHostname,noteSync.syncStats);
				}
				
				noteSync.database.cursorNext();
				
			} 

			// The deletion cursor is opened again, because the send loop walked the changed-rows
			// cursor; each deletion is handled with rowId -1.
			if (removeOutlookTasks) {
				noteSync.database.openSyncCursor(machine_rowid,ol_folders,"tasks", strCatNoteText, refStoreID, sync_categoryTask,maxRowidString,"","",true,true,false);
				
				setStatusMessage("Remove Tasks from Outlook");
	    		setStatusProgress(0,count);
	    		
				index = 0;
				while (noteSync.database.isCursorAfterLast() == false) {    	 
					index+=1;
	    			setStatusProgress(index,count);
					rowId = -1L;

		    		response = noteSync.database.getDeleteXml("tasks");
		    		noteSync.readSocketChunk();
		    		if (noteSync.aborted) {
		    			noteSync.writeString("[ABORT]");
		    			throw new AppException();
		    		}
		    		
		    		if (androidSyncCrypto != null) {
						try {
							response = androidSyncCrypto.encrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
    				sendXml(response);

					response = noteSync.readSocketChunk();
					noteSync.writeString(noteSync.nextTag());
					processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());
					noteSync.database.cursorNext();
				} 
			}
			noteSync.database.cursorClose();
		
			updateOutlookItems("tasks",refStoreID,machine_rowid);
		}
    	
    	// Only when the peer asked to remove phone tasks and the phone receives; the peer returns
    	// the ids to delete after seeing the phone's list.
    	if (removeMobileTasks && (syncDirection == 0 || syncDirection == 1))  {    
			setStatusMessage("Checking Deleted Tasks From Outlook");
    		setStatusProgress(0,0);
    		
			String syncDeletedItems;
    		// In upgrade mode [empty] is sent instead of the phone's task list.
    		if (noteSync.upgradeMode) {
				Logger.log("Do not sync deleted items in upgrade Mode");
				syncDeletedItems = "[empty]";
			}
			else {    		
			syncDeletedItems = buildDeletedItemsXml(machine_rowid,ol_folders,"tasks",refStoreID,"","",false,sync_categoryTask,strCatNoteText,null);
			}
    		response = noteSync.readSocketChunk();
    		sendXml(syncDeletedItems);
    		response = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
    		
    		setStatusMessage("Deleting Tasks From Mobile");
    		setStatusProgress(0,0);
    		
    		deleteItems(machine_rowid,"tasks",response);
			noteSync.writeString(noteSync.nextTag());
    	}
    	// Closes the phase's sync state, then saves the sync time per folder or under LASTSYNC for
    	// this host.
    	noteSync.database.endSync("tasks"); 

    	if (NetworkUtils.isFolderSync(noteSync.database)) {
			noteSync.database.saveFolderSyncTimes(ol_folders,machine_rowid);
		}
		else {
			noteSync.database.putSetting("LASTSYNC-" + refHostname, "tasks", AppUtils.nowTimestamp());
		}
		}
    
    	// tasksPending marks the change on the owner before observers are told.
    	if (noteSync.syncStats.tasksAdded + noteSync.syncStats.tasksDeleted + noteSync.syncStats.tasksUpdated > 0) {
			noteSync.tasksPending = true;
    		DesktopSyncChangeHelper.notifyTableChanged(noteSync.database, "tasks", maxRowidString, null);
    	}
	}
	
	/**
	 * Posts action 4 with the message; whether the run goes on or stops is up to the caller.
	 */
	private void setStatusError(String message) {
		Logger.log("SetStatusError:"+message);
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 4);
		m.setData(b);
		b.putString("message", message);
		handler.sendMessage(m);				
	}
	
	/**
	 * Runs upgradeTasks5 with the owner's UI handler; an error is logged and the sync goes on with
	 * the tasks as they are.
	 */
	private void upgradeTasks() {
		
		try {
    		noteSync.database.upgradeTasks5(noteSync.uiHandler);
		}
		catch (Exception e) {
			Logger.log("upgradeTasks5 Error:"+e.getMessage());
		}
	}
	
	/**
	 * Event phase, shaped like the note phase with these additions. The peer sends a calendar
	 * window (calendar_start, calendar_end) that filters all event cursors and the phone's
	 * deletion list. The conflict rule is a plain number (default 0). Phone calendar events may be
	 * imported first. Each received event ends with the same extra prompt as contacts.
	 */
	private void syncEvents(AesCrypto androidSyncCrypto,int iMobileReader, long machine_rowid, String refHostname, int syncDirection) 
	throws AppException,IOException {

		String maxRowidString = "";
		String calendar_start,calendar_end;
		int sync_categoryEvent;
		boolean removeOutlookEvents,removeMobileEvents,restoreDeletedEvents,refreshMobileEvent;
		boolean syncAttachmentsVCO;
		
		ArrayList<FolderItem> ol_folders = new ArrayList<FolderItem>();
		
		response = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		if (response.compareTo("SKIP") != 0) {

		if (NetworkUtils.isFolderSync(noteSync.database)) 
			noteSync.database.loadFolders("events");
		
		Logger.log("Sync Events"); 
		maxRowidString = noteSync.readSocketChunk();

		String mobileLastSyncTime = noteSync.database.getSetting("LASTSYNC-" + refHostname, "events", "19000101000000");		
		
		Logger.log("serverLastSyncTime:" + maxRowidString);
		Logger.log("mobileLastSyncTime:" + mobileLastSyncTime);
		Logger.log("bOverwriteSyncTime:" + noteSync.overwriteSync);
		Logger.log("strSyncDateTime (overwrite):" + noteSync.syncDateTime);
		if (noteSync.overwriteSync && noteSync.syncDateTime != null)
			maxRowidString = noteSync.syncDateTime; 
		else
			if (maxRowidString.compareTo(mobileLastSyncTime) >= 0)
				maxRowidString = mobileLastSyncTime;

		noteSync.writeString(maxRowidString);
		Logger.log("strLastSyncTime:" + maxRowidString);

		// The window bounds are kept as the peer sends them and passed unchanged to the import and
		// the cursors.
		calendar_start = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		calendar_end = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		int conflictRule1 = 0; 

		Logger.log("calendar_start:"+calendar_start);
		Logger.log("calendar_end:"+calendar_end);		

		// A non-numeric rule falls back to 0.
		String strConflictRule = noteSync.readSocketChunk();
		noteSync.writeString(noteSync.nextTag());
		try {
			conflictRule1 = Integer.parseInt(strConflictRule);
		}
		catch (Exception e) {
			Logger.log("Invalid Event Conflict Rule");
			conflictRule1 = 0; 
		}
		Logger.log("iConflictRule:" + conflictRule1);
		
		String refStoreID = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
		if (NetworkUtils.isFolderSync(noteSync.database)) {
	    	
			String strSyncedTime = noteSync.database.syncFolders(ol_folders,refStoreID,"events",noteSync.syncDateTime,machine_rowid);
		
			refStoreID = AppUtils.getTagValue(refStoreID, "storeid");
			Logger.log("strStoreID:" + refStoreID);		
			Logger.log("strSyncedTime:" + strSyncedTime);
			
			if (noteSync.folderOnly)  {
				sendXml("SKIP");
				return;
			}
			
			sendXml(strSyncedTime);
			
			if (Logger.isEnabled())
				for (int i = 0; i < ol_folders.size(); i++)
					Logger.log(i + ") syncFolders last_sync_time (utc/local):" + ol_folders.get(i).folderName+ " / " + ol_folders.get(i).lastSyncTime + "/" + AppUtils.utcToLocal(ol_folders.get(i).lastSyncTime));

		}
		else {
			noteSync.writeString(noteSync.nextTag());
		}
		
		refreshMobileEvent = noteSync.readSocketChunk().compareTo("True") == 0;
		noteSync.writeString(noteSync.nextTag());
		
		Logger.log("bRefreshMobileEvent:" + Boolean.toString(refreshMobileEvent));
		restoreDeletedEvents = noteSync.readSocketChunk().compareTo("True") == 0;
		noteSync.writeString(noteSync.nextTag());
		
		Logger.log("bRestoreDeletedEvent:" + Boolean.toString(restoreDeletedEvents));
		removeMobileEvents = noteSync.readSocketChunk().compareTo("True") == 0;
		noteSync.writeString(noteSync.nextTag());
 
		Logger.log("removeMobileEvents:" + Boolean.toString(removeMobileEvents));
		
		response = noteSync.readSocketChunk();		
		if (response.compareTo("1") == 0) sync_categoryEvent = 1;
		else if (response.compareTo("2") == 0) sync_categoryEvent = 2;
		else sync_categoryEvent = 0;
		noteSync.writeString(noteSync.nextTag());

		response = noteSync.readSocketChunk();
		String strCatEvent = response;
		if (strCatEvent.compareTo("-") == 0) strCatEvent = "";
		noteSync.writeString(noteSync.nextTag());

		Logger.log("sync_categoryEvent:" + Integer.toString(sync_categoryEvent));
		Logger.log("sync_CatNameEvent:" + strCatEvent);

		// Upgrade mode converts stored events instead of importing.
		if (noteSync.upgradeMode)
			upgradeEvents();
		else if (NetworkUtils.getEventImportMode(noteSync.database) == 0) {
			setStatusMessage("Checking events on Android device, please wait");
			Logger.log("Import Events to VCOrganizer");
			noteSync.database.importEvents(calendar_start, calendar_end, handler, false);

			// Any added, updated or deleted event from the import sets pendingSync, so
			// updateAfterSync rebuilds the calendar cache even if the desktop sync changed
			// nothing.
			if (noteSync.database.importedEventDeletes > 0 || noteSync.database.importedEventUpdates > 0 || noteSync.database.importedEventAdds > 0)
				noteSync.pendingSync = true;
		}
		
		setStatusMessage("Checking Unsynced Events");
		
		// Unlike notes and tasks, unsynced events are checked in both folder and plain mode.
		noteSync.database.checkUnsynced(machine_rowid,"events");
		noteSync.database.prepareSync("events");
		
		//============================================================================
		//Sync Events from Outlook
		//============================================================================
		syncAttachmentsVCO = true;
		
		if (syncDirection == 0 || syncDirection == 1) {
    		Logger.log("========================================");
			Logger.log("Sync Events from Outlook");
			Logger.log("========================================");
			
			// The status is set before the count is read, since the peer may take a while to count
			// its events.
			setStatusMessage("Calculating Outlook Events Count");
	    	setStatusProgress(0,0);
			
			response = noteSync.readSocketChunk();
			noteSync.writeString(noteSync.nextTag());
			
			setStatusMessage("Sync Events from Outlook");

			if (response != "") {
				noteSync.database.eventUpdates = 0;
				noteSync.database.eventAdds = 0;
				count = Integer.parseInt(response);
				int iTmp = 0;
				for (index = 0; index < count; index++)  {    		
    			
					setStatusMessageProgress("Sync Events from Outlook",index+1,count);
					response = noteSync.readXmlList(noteSync.socketReader,noteSync.socketWriter);

					if (androidSyncCrypto != null) {
						try {
							response = androidSyncCrypto.decrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
					if (noteSync.logLevel >= 7) {
						syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(response, "x_sync_attachments"));
						noteSync.writeString(AppUtils.makeTag("x_sync_attachments","True"));
					}
					else
						syncAttachmentsVCO = false;
    				
    				if (response.compareTo("[ABORT]") == 0 || noteSync.aborted) throw new AppException();
    				
    				try {
    					SyncItemResult itemResult = new SyncItemResult();
    					itemResult.mode = 1;
    					// A result of 1 counts an update, 2 an add and 3 a conflict; rowId on the
    					// result decides where received files go.
    					iTmp = noteSync.database.processEventXml(response,machine_rowid,refStoreID,conflictRule1,refreshMobileEvent,restoreDeletedEvents,noteSync.upgradeMode,itemResult);
						if (iTmp == 1) noteSync.syncStats.eventsUpdated += 1;
						if (iTmp == 2) noteSync.syncStats.eventsAdded += 1;
						if (iTmp == 3) noteSync.syncStats.eventsConflict += 1;
						
						if (syncAttachmentsVCO)
							syncFilesFromOutlook(androidSyncCrypto,iMobileReader,2,itemResult.rowId,refHostname,noteSync.syncStats);
    				}
    				catch (Exception e) {
    					Logger.log("syncEvent Error:"+e.getMessage());
    				}
    				
    				// After each received event the peer waits for one more reply: [conflict] when
    				// the result was 3, nextTag otherwise.
    				noteSync.readSocketChunk();
					if (iTmp == 3)
						noteSync.writeString("[conflict]");
					else
						noteSync.writeString(noteSync.nextTag());
					Logger.log("syncEvent sum_event_update:" + noteSync.syncStats.eventsUpdated);					
    			}
				// Adds the database's own counters to the per-item counts after the loop.
				noteSync.syncStats.eventsUpdated = noteSync.syncStats.eventsUpdated + noteSync.database.eventUpdates;
				noteSync.syncStats.eventsAdded = noteSync.syncStats.eventsAdded + noteSync.database.eventAdds;
				
				Logger.log("syncEvent sum_event_update final:" + noteSync.syncStats.eventsUpdated);
			}
		}
		//============================================================================
		//Sync Events to Outlook
		//============================================================================
		Logger.log("========================================");
		Logger.log("Sync Events to Outlook");
		Logger.log("========================================");
		
		removeOutlookEvents = noteSync.readSocketChunk().compareTo("True") == 0;
		Logger.log("removeOutlookEvents:" + Boolean.toString(removeOutlookEvents));

		// count is reset before the direction test, so a receive-only run leaves it 0.
		count=0;
		if (syncDirection != 0 && syncDirection != 2) {
			Logger.log("Sending 0 count to SyncCenter");
			noteSync.writeString("0");
		}
		else {
			// Deletion rows and changed rows are counted together, both limited to the calendar
			// window.
			if (removeOutlookEvents) {
	    		noteSync.database.openSyncCursor(machine_rowid,ol_folders,"events", strCatEvent, refStoreID, sync_categoryEvent,maxRowidString,calendar_start,calendar_end,true,true,false);
	    		
	    		count += noteSync.database.getCursorCount();
			}
    		noteSync.database.openSyncCursor(machine_rowid,ol_folders,"events", strCatEvent, refStoreID, sync_categoryEvent,maxRowidString,calendar_start,calendar_end,false,false,false);
    		count += noteSync.database.getCursorCount();
    		setStatusMessage("Sync Events to Outlook");
    		setStatusProgress(0,count);

			Logger.log("Record iCount  "+Integer.toString(count));
			noteSync.writeString(Integer.toString(count));

			index = 0;
			// The queue for the sync history is cleared before sending, so only this phase's rows
			// are written.
			noteSync.syncEntries.clear();  
			long folder_rowid = -1;
			
			while (noteSync.database.isCursorAfterLast() == false) { 
				index+=1;
				setStatusMessageProgress("Sync Events to Outlook",index,count);
				rowId = noteSync.database.getCursorLong("_id");
	    		
				// The attachment flag used here is the one the peer gave for the previous record,
				// since this record's flag arrives only in the prompt read next.
				response = noteSync.database.getRecordXml(iMobileReader,syncAttachmentsVCO ? 1 : -1,machine_rowid,"events",null);
				
				Logger.log("Return from CursorGetRecordXML");

				if (NetworkUtils.isFolderSync(noteSync.database))
					folder_rowid = noteSync.database.getCursorLong("primary_folder_rowid");
				
				if (Logger.isEnabled()) {
					Logger.log("=== Event Size XML: (" + response.length() + ") " + AppUtils.safeText(noteSync.database.getCursorString("title")));
					Logger.log("Event Title:" + noteSync.database.getCursorString("title"));
					Logger.log("Event LMT:" + noteSync.database.getCursorString("lmtime"));
				}
				
				syncAttachmentsVCO = AppUtils.isTrue(AppUtils.getTagValue(noteSync.readSocketChunk(), "x_sync_attachments"));
				
				if (noteSync.aborted) {
					noteSync.writeString("[ABORT]");
					throw new AppException();
				}
				
				if (androidSyncCrypto != null) {
					try { 
						response = androidSyncCrypto.encrypt(response);
					} catch (Exception e) {
						
					}
				}
				
				sendXml(response);
				
				Logger.log("Event sent");
				
				response = noteSync.readSocketChunk();

				noteSync.writeString(noteSync.nextTag());
				processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());

				if (syncAttachmentsVCO) {
					sendFilesToOutlook(androidSyncCrypto,2,rowId.longValue(),refHostname,noteSync.syncStats);
				}
				noteSync.database.cursorNext();
			}

			// The deletion cursor is opened again for the removal loop; each deletion is handled
			// with rowId -1.
			if (removeOutlookEvents) {
				noteSync.database.openSyncCursor(machine_rowid,ol_folders,"events", strCatEvent, refStoreID,sync_categoryEvent,maxRowidString,calendar_start,calendar_end,true,true,false);
				
				setStatusMessage("Remove Events from Outlook");
	    		setStatusProgress(0,count);
				
				index = 0;
				while (noteSync.database.isCursorAfterLast() == false) {    	 
					index+=1;
					
					setStatusProgress(index,count);
					
					rowId = -1L;
		    		response = noteSync.database.getDeleteXml("events");
		    		
		    		noteSync.readSocketChunk();
		    		if (noteSync.aborted) {
		    			noteSync.writeString("[ABORT]");
		    			throw new AppException();
		    		}
		    		
		    		if (androidSyncCrypto != null) {
						try {
							response = androidSyncCrypto.encrypt(response);
						} catch (Exception e) {
							
						}
					}
    				
    				sendXml(response);
    				
    				response = noteSync.readSocketChunk();
					noteSync.writeString(noteSync.nextTag());
					
					processOutlookUpdateNote(response,syncDirection,folder_rowid,rowId.longValue());
					noteSync.database.cursorNext();
				} 
			}
			noteSync.database.cursorClose();
			updateOutlookItems("events",refStoreID,machine_rowid);
		}    	
		
		// Only when the peer asked to remove phone events and the phone receives; the phone's list
		// is limited to the calendar window.
		if (removeMobileEvents && (syncDirection == 0 || syncDirection == 1))  
		{    
			setStatusMessage("Checking Deleted Events From Outlook");
    		setStatusProgress(0,0);
			
	    	String syncDeletedItems;
			if (noteSync.upgradeMode) {
				Logger.log("Do not sync deleted items in upgrade Mode");
				syncDeletedItems = "[empty]";
			}
			else {    		
			// Lists the phone's synced events in the window, so the peer can name those it no
			// longer has.
			syncDeletedItems = buildDeletedItemsXml(machine_rowid,ol_folders,"events",refStoreID,calendar_start,calendar_end,false,sync_categoryEvent,strCatEvent,null);
			Logger.log("Checking for delete strUnsyncEntryID:" + syncDeletedItems);
			}
			
	    	response = noteSync.readSocketChunk();
    		sendXml(syncDeletedItems);			
    		response = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
			Logger.log("Checking for delete rtnStr:" + response);
			
			setStatusMessage("Deleting Events From Mobile");
    		setStatusProgress(0,0);
			
    		deleteItems(machine_rowid,"events",response);
			noteSync.writeString(noteSync.nextTag());
        }
    	// Closes the phase's sync state, then saves the sync time per folder or under LASTSYNC for
    	// this host.
    	noteSync.database.endSync("events"); 

    	if (NetworkUtils.isFolderSync(noteSync.database)) {
			noteSync.database.saveFolderSyncTimes(ol_folders,machine_rowid);
		}
		else {
			noteSync.database.putSetting("LASTSYNC-" + refHostname, "events", AppUtils.nowTimestamp());
		}
		}
        
    	// eventsPending marks the change on the owner before observers are told.
    	if (noteSync.syncStats.eventsAdded + noteSync.syncStats.eventsDeleted + noteSync.syncStats.eventsUpdated > 0) {
			noteSync.eventsPending = true;
    		DesktopSyncChangeHelper.notifyTableChanged(noteSync.database, "events", maxRowidString, null);
    	}
	}
	
	/**
	 * Chunked transfer of one string as UTF-8. Chunk count and byte length are each sent and
	 * acknowledged, then the raw chunks follow, each acknowledged, then nextTag. An empty string
	 * sends count 0 and length 0 and no chunk.
	 */
	private void sendXml(String strSend) throws IOException {
		int chunk,chunkSize;
		int sendByteLength,chunks;
		byte[] sendBytes = null;
		
		// Chunks are 512 bytes over Bluetooth and 1024 otherwise.
		if (noteSync.bluetoothSync)
			chunkSize = 512;
		else
			chunkSize = 1024;
		
			try {
				sendBytes = strSend.getBytes("UTF-8");
			} catch (Exception e1) {
				Logger.log("SendXML sendBytes Error:"+e1.getMessage());
			}

			sendByteLength = sendBytes.length;
			// Example: 2500 bytes over TCP give 3 chunks, sent as 1024, 1024 and 452 bytes.
			chunks = (int)Math.ceil((double)sendByteLength/chunkSize);
			
			// The count is sent in characters as a decimal string, and the peer's acknowledgement
			// is read before the length.
			noteSync.writeString(Integer.toString(chunks));
    		noteSync.readSocketChunk();
    		
    		noteSync.writeString(Integer.toString(sendByteLength));
    		noteSync.readSocketChunk();
    		
    		chunk = 0;  		
			try {
				while (chunk < chunks) {
					// Every chunk but the last is full size; the last carries the remainder,
					// sendByteLength minus chunk times chunkSize.
					if (chunk < (chunks - 1))
						if (noteSync.bluetoothSync)
							noteSync.bluetoothHelper.writeSyncRange(sendBytes, chunk*chunkSize, chunkSize);
						else
							noteSync.socketWriter.write(sendBytes, chunk*chunkSize, chunkSize);
					else
						if (noteSync.bluetoothSync)
							noteSync.bluetoothHelper.writeSyncRange(sendBytes, chunk*chunkSize, sendByteLength - (chunk * chunkSize));
						else
							noteSync.socketWriter.write(sendBytes, chunk*chunkSize, sendByteLength - (chunk * chunkSize));
		            	// The peer acknowledges each chunk before the next is written.
		            	noteSync.readSocketChunk();
		            	chunk+=1;  
				}
			}
			catch(Exception e) {
				// A failed write drops the remaining chunks, but the trailing tag is still
				// written.
				Logger.log("SendXML Error:"+e.getMessage());
			}
			// The trailing nextTag closes the transfer for the peer.
			noteSync.writeString(noteSync.nextTag());					
	}
	
	/**
	 * Converts events, then their exceptions, then their alarms; the first failure stops the rest
	 * and is only logged.
	 */
	private void upgradeEvents() {
    	
    	try {
    		noteSync.database.upgradeEvents5(noteSync.uiHandler);
    		noteSync.database.upgradeEventExceptions5(noteSync.uiHandler);
    		noteSync.database.upgradeEventAlarms5(noteSync.uiHandler);
    	} catch (Exception e) {
    		Logger.log("upgradeEvents5 Error:"+e.getMessage());
    	}
	}
  	   
	/**
	 * Tells the peer whether folder sync and folder-only mode are on. Example: folder sync on and
	 * folderOnly off give
	 * <vc_sync_folder>True</vc_sync_folder><vc_sync_folder_only>False</vc_sync_folder_only>.
	 */
	private String buildSyncFolderXml() {
		String strText;
		
		if (NetworkUtils.isFolderSync(noteSync.database))
			strText = "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">"; 
		else
			strText = "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
					
		if (noteSync.folderOnly)  
			strText += "<vc_" + "sync_folder_only" + ">True</vc_" + "sync_folder_only" + ">"; 
		else
			strText += "<vc_" + "sync_folder_only" + ">False</vc_" + "sync_folder_only" + ">"; 		
		
		return strText;		
	}
	
	/**
	 * Refresh after a run; run() also calls it after failures unless skipRefresh is set. Errors
	 * are logged only.
	 */
	private void updateAfterSync() {
		Logger.log("updateAfterSync");
		try {
			AppUtils.isFirstRun = false;
			// The calendar cache is rebuilt only when events, tasks or contacts changed or an
			// import set pendingSync, which is then cleared.
			if (noteSync.hasEventChanges() || noteSync.hasTaskChanges() || noteSync.hasContactChanges() || noteSync.pendingSync) {
				setStatusMessage("Rebuilding Calendar Cache");
				setStatusProgress(0,0);
				CalendarCache.rebuildCacheWithProgress(noteSync, noteSync.uiHandler, true);
				noteSync.pendingSync = false;
			}

			noteSync.updateNotifications();

			AppUtils.getDeviceId(noteSync);
			
			if (!NetworkUtils.isCheckServiceDisabled(noteSync.database))
				AppUtils.restartChkService(noteSync);

			noteSync.syncStats.markEnd();
			AppUtils.delayStartClientSyncV2(noteSync.database, null, noteSync.syncStats.getSummary());
		} catch (Exception e) {
			Logger.log("updateAfterSync Error:" + e.getMessage());
		}

	}
	
	/**
	 * Lists the phone's synced items for the peer to compare. The folder list is copied into a
	 * FolderEntity list for SyncSessionManager.getUnsyncItems.
	 */
	public String buildDeletedItemsXml(long machine_rowid,ArrayList<FolderItem> ol_folders,String strTable,String storeID,String calendar_start,String calendar_end,boolean bRecurrence, int iCategorySettings,String strCatNameSettings,ArrayList<TaskRecord> sync_entries) {
		return SyncSessionManager.getUnsyncItems(noteSync.database,machine_rowid,new ArrayList<FolderEntity>(ol_folders),strTable,storeID,calendar_start,calendar_end,bRecurrence,iCategorySettings,strCatNameSettings,sync_entries);
	}
	
	/**
	 * Not called from this class.
	 */
	public void setSyncState(int newState) {
		syncState = newState;
	}

	
	/**
	 * Deletes the comma-separated items the peer returned and adds each count from
	 * deleteSyncedItem to the table's deleted stat. Errors are logged and end the loop.
	 */
	public void deleteItems(long machine_rowid, String strTable, String strUnsync) {
		
		try {
			Logger.log("deleteItems strTable:" + strTable);
			
			// [empty] deletes nothing.
			if (strUnsync.compareTo("[empty]") == 0)
				return;

    		int total_count;
    		// An empty string still splits into one blank entry, which the loop below skips.
    		String[] strItem = strUnsync.split(",");
    		
    		boolean isSkip = false;
    		
					try {
						int delete_count = strItem.length;
						total_count = noteSync.database.countItems(strTable);
						Logger.log("deleteItems delete_count:" + delete_count);
						Logger.log("deleteItems total_count:" + total_count);
						// Mass-delete guard: with more than 20 items in the table, a list longer
						// than 80% of them is ignored whole. For example, 100 items and 81 ids are
						// skipped, while 80 ids are deleted; a table of 20 or fewer is never
						// guarded. If counting fails, deletion goes ahead.
						if (total_count > 20 && delete_count > (int)(total_count * 0.8)) {
							Logger.log("deleteItems too many items to be deleted, skip.");
							isSkip = true;
						}
					}
					catch (Exception eCheckDeleteCount) {
						Logger.log("Check Delete Count Error:" + eCheckDeleteCount.getMessage());
					}

    		if (isSkip)
    			return;
    	
    		Logger.log("Number of items to be deleted: "+strItem.length);
    		int iLoop = 0;
  		
    		while  (iLoop < strItem.length) {
    			// Blank entries, such as one after a trailing comma, are skipped.
    			if (!AppUtils.isEmpty(strItem[iLoop])) {

	    			Logger.log("Deleting Item:" + iLoop + ") " + strItem[iLoop]);
	
	    			// Counts go to the stat matching the table name; any other table name is
	    			// deleted but not counted.
	    			int iCount = noteSync.database.deleteSyncedItem(machine_rowid,strTable,strItem[iLoop]);
	    	    	if (iCount > 0) {
		    	    		if (strTable.compareTo("notes") == 0)
			    	    	noteSync.syncStats.notesDeleted += iCount;
			    	    	if (strTable.compareTo("tasks") == 0)
			    	    		noteSync.syncStats.tasksDeleted += iCount;
			    	    	if (strTable.compareTo("events") == 0)
			    	    		noteSync.syncStats.eventsDeleted += iCount;
			    	    	if (strTable.compareTo("contacts") == 0)
			    	    		noteSync.syncStats.contactsDeleted += iCount;
	    			}
    			}
    			
    			iLoop++;
    		}
    	}
    	catch (Exception e) {
    		Logger.log("deleteItems Error:"+e.getMessage());
    	}
	}

	/**
	 * Session driver: resets flags, opens the link, does the handshake, runs the phases in order,
	 * then refreshes and reports. Failures are sorted by type. SyncException reports a version
	 * error without refresh. AppException (abort, cancel, failed import, history mismatch)
	 * refreshes and posts the abort message. Anything else refreshes and posts its message as an
	 * error.
	 */
	@Override
	public void run() {
		syncState = 1;
		Integer syncRequest = 0;
		
		// Clears cancel flags left by an earlier run; noteSync.aborted is what every send loop
		// checks between records.
		noteSync.cancelRequested = false;
		noteSync.aborted = false;
		Socket strServerTag = null;
		
		try {
			// Waits a second before starting; an interrupted sleep is ignored.
			Thread.sleep(1000); 
		} catch (Exception e) {
			
		}

		SyncSessionManager.cancelAllWaits();
		
		// The sync record is filled from the owner's fields and edit boxes before connecting.
		noteSync.syncRecord.hostname = noteSync.lastSyncHostname;
		noteSync.syncRecord.address = noteSync.addressEdit.getText().toString();
		noteSync.syncRecord.password = noteSync.passwordEdit.getText().toString();
		noteSync.syncRecord.mode = noteSync.bluetoothSync ? "B" : "W";
		noteSync.syncRecord.syncTime = AppUtils.formatTimestamp(Calendar.getInstance());

		Logger.log("Start Sync");
		Logger.log("Android DeviceAPILevel (SDK):" + AppUtils.getDeviceApiLevel());
		
		int io;
		try {
			AppUtils.isFirstRun = true;
			// Bluetooth opens no socket here; sendXml and sendImage write to
			// noteSync.bluetoothHelper directly in that mode.
			if (!noteSync.bluetoothSync) {
				if (noteSync.usbOnly) {
					try {
						// serverClosed is set while the old streams and server socket are closed.
						// A thread still blocked in accept() on that socket sees the flag in its
						// catch and returns quietly, and this run clears it again after half a
						// second.
						noteSync.serverClosed = true;
						
						if (noteSync.socketWriter != null)
							noteSync.socketWriter.close();

						if (noteSync.socketReader != null)
							noteSync.socketReader.close();

						if (noteSync.socketInput != null)
							noteSync.socketInput.close();
						
						if (noteSync.serverSocket != null && !noteSync.serverSocket.isClosed())
							noteSync.serverSocket.close();
					}
					catch (Exception eClose) {
						Logger.log("Close Socket Error:" + eClose.getMessage());
					}
					
					try {
						Thread.sleep(500);
						noteSync.serverClosed = false;
						Logger.log("NoteSync USB Mode");
						setStatusMessage(noteSync.usbMode ? "Please click \"Start USB Sync\" button in SyncCenter if the sync doesn't start within 10 sec ..." : "Please make sure you are using SyncCenter version 6 or above, and click \"Start USB Sync\" button in SyncCenter.\n\nIf you want to start USB Sync automatically when your device is plugged to your PC, please enable \"USB Sync\" in VCO Settings.\n\nWaiting ...");
						// Listens on a fixed local port and waits up to three minutes for one
						// connection.
						noteSync.serverSocket = new ServerSocket(38383);
						noteSync.serverSocket.setSoTimeout(180000); //3 minutes
						Logger.log("NoteSync Waiting for USB Connection");

						// Blocks until the peer connects; a timeout, or a close by a newer run,
						// lands in the catch below.
						strServerTag = noteSync.serverSocket.accept();
						
						Logger.log("ServerThread Connected");
						noteSync.socketWriter = new DataOutputStream(strServerTag.getOutputStream());
						noteSync.socketReader = new BufferedReader(new InputStreamReader(strServerTag.getInputStream()));
						noteSync.socketInput = strServerTag.getInputStream();
					}
					catch (Exception e) {
						
						// The flag set by a newer run: this older thread stops without posting an
						// error.
						if (noteSync.serverClosed) {
							Logger.log("NoteSync Stopping old USB thread");
							noteSync.serverClosed = false;
			        		AppUtils.isFirstRun = false;
							return;
						}						

						// A real wait failure (timeout or socket error) posts an error and ends
						// the run without the abort message.
						Logger.log("NoteSync USB Wait Error:" + e.getMessage());
						setStatusError("Sync Wait Timeout, please start again");
						AppUtils.isFirstRun = false;
						return;
					}
				}
				else {
					setStatusMessage("Connecting to Outlook");
					Logger.log("Creating Socket");
					// Plain network mode connects to the typed address, trimmed, with a 10-second
					// timeout.
					strServerTag = new Socket();
					strServerTag.bind(null);
					Logger.log("Socket Binded");
					
					strServerTag.connect((new InetSocketAddress(noteSync.addressEdit.getText().toString().trim(), noteSync.syncPort)), 10000);
				
					Logger.log("Socket Connected");
					noteSync.socketWriter = new DataOutputStream(strServerTag.getOutputStream());
					noteSync.socketReader = new BufferedReader(new InputStreamReader(strServerTag.getInputStream()));
					noteSync.socketInput = strServerTag.getInputStream();
				}
			}
	        
			setStatusMessage("Checking Sync Information.");
			
			// Without folder sync, any existing sync history rows stop the run with an error and
			// the abort path.
			if (!NetworkUtils.isFolderSync(noteSync.database)) {
				io = noteSync.database.getSyncHistoryCount();
				if (io > 0) {
					setStatusError(noteSync.getString(R.string.sync_hsitory_doesnt_match_pro));
					throw new AppException();
				}
			}
			
			Logger.log("Sending Sync Message");
			// VCO-SYNC opens the exchange; the peer's reply carries the tags that decide
			// encryption.
			noteSync.writeString("VCO-SYNC");
			response = noteSync.readSocketChunk();
			String strTemp1 = AppUtils.getTagValue(response, "vv_duid");
			String strTemp2 = AppUtils.getTagValue(response, "vv_ssync");
			// Secure sync is on only when vv_duid or vv_ssync is present and vv_ssync is true;
			// with neither tag it is off.
			boolean bUseSecureSync = AppUtils.isEmpty(strTemp1) && AppUtils.isEmpty(strTemp2) ? false : AppUtils.isTrue(strTemp2);
			
			Logger.log("Sending Sync Password");

			String strPassword = noteSync.passwordEdit.getText().toString();

			// An empty password is sent as [NONE].
			if (strPassword == null || strPassword.compareTo("") == 0)
				strPassword = "[NONE]";
			
			AesCrypto androidSyncCrypto = null;
			
			Logger.log("bUseSecureSync:" + bUseSecureSync);
			
			// In secure mode the AesCrypto key and the encrypted password both come from the
			// password with a fixed suffix. The password field becomes a tag set with the device
			// id, the secure flag and the encrypted password. The same crypto object encrypts and
			// decrypts item XML in every phase.
			if (bUseSecureSync) {
				androidSyncCrypto = new AesCrypto(strPassword + "vc0rgan1zer2vco");
				
				strPassword = AppUtils.makeTag("vv_duid", NetworkUtils.getDeviceUniqueId(noteSync.database)) + AppUtils.makeTag("vv_ssync", "True") + AppUtils.makeTag("vv_pwd", androidSyncCrypto.encrypt(strPassword + "vc0rgan1zer2vco"));
				
			}
				
	    	noteSync.writeString(strPassword);
	    	response = noteSync.readSocketChunk();
			Logger.log("Password Verification:" + response);
	       	// FAILED closes the socket and returns without the abort message or the refresh.
	       	if (response.compareTo("FAILED") == 0) {
				setStatusError("Invalid Password");
				if (strServerTag != null)
					strServerTag.close();
				return;
	       	}
	       	
       		noteSync.writeString(noteSync.nextTag()); 
            response = noteSync.readSocketChunk();
            // The direction read here drives every phase: 0 both ways, 1 from the peer only, 2 to
            // the peer only. A non-number throws into the general error handler.
            syncRequest = Integer.parseInt(response);
            Logger.log("Sync Direction = "+syncRequest.toString());
            noteSync.writeString(noteSync.nextTag());
			
			response = noteSync.readSocketChunk();
			noteSync.writeString(noteSync.nextTag());
			response = noteSync.readSocketChunk();
	        String strOL_Version = response;
	        Logger.log("SyncCenter Version:" + strOL_Version);
				// The peer's version number becomes noteSync.logLevel, which every level 7 check
				// reads; a non-number gives 0.
				try {
					noteSync.logLevel = Integer.parseInt(strOL_Version);
				} catch (Exception e1) {
					noteSync.logLevel = 0;
				}

	        Logger.log("SyncCenter Version SYNCCENTER_VERSION_CODE:" + noteSync.logLevel);
			
	        noteSync.writeString(NoteSync.syncVersion);
			response = noteSync.readSocketChunk();
			
			// Peers below level 7 must confirm 5.2 for the phone's version; otherwise FAILED is
			// sent and the run stops.
			if (response.compareTo("5.2") != 0 && noteSync.logLevel < 7) {
				noteSync.writeString("FAILED");
				setStatusError(NetworkUtils.isFolderSync(noteSync.database) ? "Invalid SyncCenter Version on your PC, please download the latest SyncCenter (7 or above) from http://www.syncvendor.example/downloads.php" : "Invalid SyncCenter Version on your PC, please download the latest SyncCenter (5.1.49 or above) from http://www.syncvendor.example/downloads.php");
				if (strServerTag != null)
					strServerTag.close();
				return;
			}
			noteSync.writeString("OK");
            
			response = noteSync.readSocketChunk();
			// Upgrade mode is on if the peer says so or the local comp_need_upg5 setting is True;
			// the result is echoed to the peer and the setting cleared after success.
			noteSync.upgradeMode = AppUtils.isTrue(response);
			Logger.log("upgradeMode:" + Boolean.toString(noteSync.upgradeMode));
			if (!noteSync.upgradeMode)
				noteSync.upgradeMode = AppUtils.isTrue(noteSync.database.getSetting("comp_need_upg5", "", "False"));
			
			noteSync.writeString(noteSync.upgradeMode ? "True" : "False");
			Logger.log("synced upgradeMode:" + Boolean.toString(noteSync.upgradeMode));
			
			//Check Outlook Version
			response = noteSync.readSocketChunk();
	        
			// Answers the peer's version message with the folder sync flag.
			noteSync.writeString(NetworkUtils.isFolderSync(noteSync.database) ? "True" : "False");
			
			// A non-numeric version defaults to 2; a value below 2 makes the run rebuild
			// categories at the end.
			int Ol_Version = 0;
			try {
				Ol_Version = Integer.parseInt(response);
			}
			catch (Exception e) {
				Logger.log("Invalid OutlookVersion");
				Ol_Version=2; 
			}
			Logger.log("Outlook Version:"+Ol_Version);
			
			String refStoreID = "";
			String strHostname = noteSync.readSocketChunk();
			
			// A True reply means the peer wants the folder-flag XML and answers with its machine
			// name and store id. Any other reply is the host name itself, which folder sync
			// rejects with SyncException.
			if (AppUtils.isTrue(strHostname)) {
				sendXml(buildSyncFolderXml());
				
				String strXML = noteSync.readXmlList(noteSync.socketReader, noteSync.socketWriter);
				
				strHostname = AppUtils.getTagValue(strXML, "machine_name");
				refStoreID = AppUtils.getTagValue(strXML, "storeid");
				
				Logger.log("strHostname:" + strHostname);
				Logger.log("refStoreID:" + refStoreID);
			}
			else {
				if (NetworkUtils.isFolderSync(noteSync.database)) 
				    throw new SyncException(noteSync);
			}
			Logger.log("Sending Device ID");
			
			Logger.log("SyncCenter Hostname:" + strHostname);
			long machine_rowid;
			// Folder sync looks up the machine row for host and store; plain mode uses the fixed
			// -9999.
			if (NetworkUtils.isFolderSync(noteSync.database)) {
				MachineCache.clearBuffer();
				machine_rowid = MachineCache.getMachineRowId(noteSync.database, strHostname, refStoreID);
			}
			else
				machine_rowid = -9999L;

			if (AppUtils.isEmpty(noteSync.syncRecord.hostname))
				noteSync.syncRecord.hostname = strHostname;
		
			// Falls back to a fixed text when the platform gives no Android id.
			String device_id = Settings.Secure.getString(noteSync.getContentResolver(), Settings.Secure.ANDROID_ID);
	        if (device_id == null) device_id = "null-device-id";
	        Logger.log("Sending Device ID:"+device_id);
	        noteSync.writeString(device_id);

			Logger.log("Getting Trace Eanbled");
			noteSync.readSocketChunk();
			
			try {
				Logger.log("VCOrganizer Version Name:"+noteSync.getPackageManager().getPackageInfo(noteSync.getPackageName(), 0).versionName);
			}
			catch (Exception e) {
				
			}
					
			noteSync.writeString("True");
			// Whether contact photos travel inside the contact XML; syncContacts uses it.
			boolean contact_photo_in_xml = AppUtils.isTrue(noteSync.readSocketChunk());
			Logger.log("photo_in_xml:" + contact_photo_in_xml);

			String strAPI = Integer.toString(AppUtils.getApiLevel());
			Logger.log("strAPI:"+strAPI);
			// The phone's API level is the last handshake value before the phases.
			noteSync.writeString(strAPI);
			response = noteSync.readSocketChunk();

			noteSync.writeString(noteSync.nextTag());

			AppUtils.updateAppInfo(noteSync);

			FolderCache.resetFolderCache();
			FolderCache.clearFolderBuffer();

			// The user-set sync time is kept only for an overwrite sync.
			if (!noteSync.overwriteSync)
				noteSync.syncDateTime = null;
			
			// Phases run in this fixed order with iMobileReader 2; each must use exactly the
			// messages the peer sends for it.
			syncCategories(machine_rowid,strHostname,syncRequest.intValue());
    								    			
			syncNotes(androidSyncCrypto,2,machine_rowid,strHostname,syncRequest.intValue());
    			
			syncEvents(androidSyncCrypto,2,machine_rowid,strHostname,syncRequest.intValue());
			
			// tasksSyncing is cleared on every path. AppException and IOException still end the
			// session, while other task errors are only logged so contacts still sync.
			try {
				AppUtils.tasksSyncing = true;
				syncTasks(androidSyncCrypto,2,machine_rowid,strHostname,syncRequest.intValue());
				AppUtils.tasksSyncing = false;
			}
			catch (Exception e) {
				Logger.log("SyncTasks Error:"+e.getMessage());
				AppUtils.tasksSyncing = false;
				if (e instanceof AppException || e instanceof IOException) throw e;
			}
			
    		syncContacts(androidSyncCrypto,2,machine_rowid,strHostname,syncRequest.intValue(), contact_photo_in_xml);
					
			// Runs after all phases and before the category rebuild.
			AppUtils.checkFiles(noteSync, noteSync.database);
			
			// Replaces categoriesAdded with the rebuild result.
			if (Ol_Version < 2)
			{
				setStatusMessage("Rebuilding Categories");
				noteSync.syncStats.categoriesAdded = noteSync.database.rebuildCategories(machine_rowid);
			}
			
			// Marked only after all five phases finished without an exception.
			NetworkUtils.setSyncedWithOutlook(noteSync.database, true);
			NetworkUtils.setSyncCompleted(noteSync.database, true);

			Logger.log("COMM.isSyncDirtyTasks:" + AppUtils.showHolidays);
			
			if (NetworkUtils.isGoogleSyncEnabled(noteSync.database)) {
				// A second Google task pass runs only when AppUtils.showHolidays is set; it is
				// cleared after a successful pass.
				if (NetworkUtils.isGoogleTasksEnabled(noteSync.database) && AppUtils.showHolidays) {
    				Logger.log("Tasks has been updated, sycn with Google");
    				
    				try {
    					AppUtils.tasksSyncing = true;
						GoogleTasksSync.syncGoogleTasksFull(noteSync, noteSync.database, null, noteSync.uiHandler, true, false, null);
						
						AppUtils.tasksSyncing = false;
						AppUtils.showHolidays = false;
    				}
    				catch (Exception e) {
    					Logger.log("Sync Outlook, sync google Error:" + e.getMessage());
    					AppUtils.tasksSyncing = false;
    				}
				}
			}
			
			// With skipRefresh set, the cache rebuild, notifications and follow-up sync are left
			// out.
			if (!noteSync.skipRefresh) 
				updateAfterSync();
			
			setStatusComplete();
			Logger.log("Completed");
			// The stored upgrade request is cleared only after a complete run.
			if (noteSync.upgradeMode) {
				noteSync.database.putSetting("comp_need_upg5", "", "False");
				
				noteSync.upgradeMode = false;
			}
			
	    	// Bluetooth has no socket here, so it is stopped through its helper instead.
	    	if (strServerTag != null && !noteSync.bluetoothSync) {
	    		strServerTag.close();
	    		Logger.log("clientSocket Closed");
	    		strServerTag = null;
	    	}
	    	
	    	// Stops the Bluetooth service once the run is done.
	    	if (noteSync.bluetoothHelper != null && noteSync.bluetoothSync) {
	    		noteSync.bluetoothHelper.stop();
	    		Logger.log("Bluetooth Service Stopped");
	    	}
		}
		catch (SyncException e) {
			// Version mismatch: clears the contact ignore flag and reports the error, without
			// refresh or abort message.
			AppUtils.isFirstRun = false;
			noteSync.database.putSetting("ignore_change", "contacts", "False");
	    	setStatusError("Invalid Center Version, please upgrade SyncCenter");
			
			try {
		    	if (strServerTag != null && !noteSync.bluetoothSync) {
		    		strServerTag.close();
		    		Logger.log("clientSocket Closed");
		    	}
		    	
		    	if (noteSync.bluetoothHelper != null && noteSync.bluetoothSync) {
		    		noteSync.bluetoothHelper.stop();
		    		Logger.log("Bluetooth Service Stopped");
		    	}
			}
			catch (Exception e1) {

			}
		}	
		catch (AppException e) {
			// Abort path: clears the flag, refreshes unless skipRefresh is set, posts the abort
			// message, then closes the link.
			AppUtils.isFirstRun = false;
			
			noteSync.database.putSetting("ignore_change", "contacts", "False");
			if (!noteSync.skipRefresh) 
				updateAfterSync();
    		sendStatusAbort();
			try {
		    	if (strServerTag != null && !noteSync.bluetoothSync) {
		    		strServerTag.close();
		    		Logger.log("clientSocket Closed");
		    	}
		    	
		    	if (noteSync.bluetoothHelper != null && noteSync.bluetoothSync) {
		    		noteSync.bluetoothHelper.stop();
		    		Logger.log("Bluetooth Service Stopped");
		    	}
			}
			catch (Exception e1) {

			}
		}	
		catch (Exception e) {
    		// Any other failure is reported with its message after the refresh; errors while
    		// reporting are ignored.
    		try {
        		AppUtils.isFirstRun = false;
    			noteSync.database.putSetting("ignore_change", "contacts", "False");
				Logger.log("Sync Error:"+e.getMessage());
				if (!noteSync.skipRefresh) 
					updateAfterSync();
    			
	    		setStatusError(e.getMessage());
    		}
    		catch (Exception x) {
    			
    		}
    		
    		// The link is closed in a separate try, so a reporting failure above cannot keep it
    		// open.
    		try {
				if (strServerTag != null && !noteSync.bluetoothSync) {
		    		strServerTag.close();
		    		Logger.log("clientSocket Closed");
		    	}
		    	
	    		if (noteSync.bluetoothHelper != null && noteSync.bluetoothSync) {
	    			noteSync.bluetoothHelper.stop();
	    			Logger.log("Bluetooth Service Stopped");
	    		}
    		}
    		catch (Exception x) {
    			
    		}
    	}
   	}

	
}
