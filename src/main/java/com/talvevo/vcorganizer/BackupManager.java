/*
 * Backs up the app database as one XML file per table, plus contact-picture files and an info
 * file, into a folder on external storage, and restores it from that folder; a DriveBackupManager,
 * when supplied, mirrors each file up on backup and downloads it before each read on restore.
 * performBackup first moves the previous run's loose files into a timestamped subfolder and prunes
 * old subfolders, then writes the info file, the tables in a fixed order and the pictures.
 * restoreBackup clears the database and replays the tables in the same order, then pictures and
 * attachments. Restore keeps its working state in static fields (the row buffer, the recorded
 * failure and the saved cache settings), so two restores running at once would overwrite each
 * other's state. The BACKUP_DIRTY preference is cleared after each successful backup or restore
 * and feeds needAutoBackup.
 */
package com.talvevo.vcorganizer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class BackupManager {
	/**
	 * In-memory copy of the BACKUP_DIRTY preference; it is refreshed on every isBackupDirty call,
	 * so the preference, not this field, is what is actually used.
	 */
	private static boolean backupDirty = true;
	/**
	 * Reads the flag fresh from the default preferences on each call; when it has never been
	 * stored the default true is returned, so a fresh install counts as needing a backup.
	 */
	public static boolean isBackupDirty(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		BackupManager.backupDirty = preferences.getBoolean("BACKUP_DIRTY", true);	
		return BackupManager.backupDirty;
	}
	public static void setBackupDirty(Context context, boolean backupDirty){
		// Compares against the stored value, which also refreshes the cached field, and skips the
		// preference write when nothing changes.
		if (backupDirty == isBackupDirty(context)){
			return;
		}
		
		BackupManager.backupDirty = backupDirty;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
			
		editor.putBoolean("BACKUP_DIRTY", BackupManager.backupDirty);
		// commit() writes synchronously, so the new flag is already on disk when needAutoBackup
		// next reads it.
		editor.commit();
		Logger.log("markBackupDirty isBackupDirty:"+backupDirty);
	}
	
	/**
	 * Looks up one value in vc_backup_info.xml under backupLocation, first downloading that file
	 * when a drive manager is given. The tag searched is "vc_field_" plus strField; for example,
	 * "check_sum" reads vc_field_check_sum. It returns "" when the file is absent, when any
	 * exception occurs, or with whatever getXMLValue yields for a missing tag.
	 */
	private static String readBackupField(String strField, String backupLocation, DriveBackupManager drive) {
		String backupPath = backupLocation;

		try {
			String strFileName = backupPath+"/vc_backup_info.xml";
			File file = new File(strFileName);
			if (drive!=null){
				drive.downloadFileFromBackup(file);
			}
			if (!file.exists()) {
				return "";
			}
			FileInputStream fStream = new FileInputStream(file.getAbsolutePath());
			
			InputStreamReader iStream = new InputStreamReader(fStream, "UTF-8");
			BufferedReader reader = new BufferedReader(iStream);
			String strRead = "";
			String data = reader.readLine();
			while (data != null) {
				// Lines are joined with no separator; this is harmless because writeBackupInfo
				// puts every field on the single line after the XML header.
				strRead += data;
				data = reader.readLine();
			}

			iStream.close();
			fStream.close();

			return AppUtils.getXMLValue(strRead, "vc_field_" + strField);

		} catch (Exception e) {
			Logger.log("getBackupField:" + e.getMessage());
		}

		return "";

	}
	/**
	 * Stores the custom root under the setting key backup_folder; getBackupPath appends the backup
	 * prefix to it.
	 */
	public static void setBackupFolder(ContactDatabase db, String location){
		db.putSetting("backup_folder","", location);
	}
	/**
	 * Builds the backup folder as the custom root from backup_folder, or the external storage root
	 * when that setting is empty, in either case followed by "/" and AppUtils.getBackupPrefix().
	 * For example, a setting of "/mnt/x" yields "/mnt/x/" plus the prefix.
	 */
	public static String getBackupPath(TaskDatabase db){
		 String strBackupPath = db.getSetting("backup_folder", "", "");
		 
	 	 String backupPath = strBackupPath;
		 
		 if (AppUtils.isNullOrEmpty(strBackupPath)) {
			 File backupBase = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AppUtils.getBackupPrefix());
			 backupPath = backupBase.getPath();
		 }else{
			 backupPath = backupPath + "/"+AppUtils.getBackupPrefix();
		 }
		 return backupPath;
	}
	/**
	 * Returns true only when every step finishes and no table or field failure was recorded. Any
	 * exception, including a rethrown recorded failure, is reported to the handler as "Restore
	 * Error" and gives false. The password must be the plain backup password; an empty one falls
	 * back to AppUtils.getVcoItemsFolderName(), which is the same default performBackup encrypts
	 * with when no password is stored.
	 */
	public static boolean restoreBackup(Context context, Handler handler, ContactDatabase db, String password, String restorePath, boolean restoreFromGoogleDrive, String folderName){
		Logger.log("restoreNow restoreFromGoogleDrive:"+restoreFromGoogleDrive);
		    String backupPassword = password;
			String customFolder = restorePath;
			DriveBackupManager drive = null;
			
		try{
			if (restoreFromGoogleDrive){
    			drive = new DriveBackupManager(db.context);
				drive.initRestoreFolders(folderName);			
				// The checksum check runs only for drive restores. verifyPassword passes when the
				// info file has no check_sum, and fails when the stored one differs from the
				// checksum of the currently saved password.
				if (!verifyPassword(customFolder, db, drive, handler)) return false;
			}
			

			if (AppUtils.isNullOrEmpty(backupPassword)){
				backupPassword = AppUtils.getVcoItemsFolderName();
			}
			
			if (AppUtils.isNullOrEmpty(customFolder)){
				customFolder = getBackupPath(db);
			}
			
			Logger.log("restoreNow restorePath:"+customFolder);
			
			// A drive restore creates the local folder so that the downloads have somewhere to
			// land.
			if (restoreFromGoogleDrive){
				File backupBase = new File(customFolder);
				backupBase.mkdirs();
			}
			
			String strDeletedItemFileName = customFolder + "/vc_deleted_items.xml";
			File deletedItem = new File(strDeletedItemFileName);
			// vc_deleted_items.xml serves as the marker of a local backup, the same test hasBackup
			// uses. Drive restores skip this test because their files have not been downloaded
			// yet.
			if (!deletedItem.exists() && !restoreFromGoogleDrive) {
				StatusMessenger.sendTitledMessage(handler,"Restore Failed","There is no Backup Image.");
				return false;
			}
			// Drafts are deleted before any data is touched, so none can refer to rows that are
			// about to be replaced.
			DraftStore.deleteAllDrafts(context);
	
		    
		    // The six cache settings are read here and written back after clearAllData wipes the
		    // database. loadCacheState must therefore run before clearAllData, or the values saved
		    // would already be gone.
		    loadCacheState(db);
	        // restoreRecord calls rowValues.clear() on every row, so this buffer must exist before
	        // the first restoreTable call. restoreFailure is reset so that a failure left over
	        // from an earlier restore is not reported again.
	        rowValues = new ContentValues();
	        restoreFailure = null;
	        
	        
	        // This comes from the info file: it is true unless the file says backup_encrypt is
	        // false, so a missing info file is treated as an encrypted backup.
	        boolean encryptedMode = isBackupEncrypted(customFolder, drive);
	        Logger.log("restoreNow encryptedMode:"+encryptedMode);

			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_db));
			StatusMessenger.sendStatusProgress(handler, 1, 14);
			db.clearAllData();
			
			saveCacheState(db);

			// The attachment vault is emptied so that the attachments restored later replace the
			// current ones rather than merging with them.
			AttachmentUtils.deleteRecursively(new File(AttachmentUtils.getVaultPath(context, false)));
			
			//Insert Task Rows
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_task));
			StatusMessenger.sendStatusProgress(handler, 2, 14);
			// Tables are restored in the same order performBackup writes them. Each call downloads
			// its file first when a drive manager is present, and a missing file is skipped
			// silently.
			restoreTable(db, "tasks", customFolder, backupPassword, encryptedMode, drive);
	
			//Insert Note Rows
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_note));
			StatusMessenger.sendStatusProgress(handler, 3, 14);
			restoreTable(db, "notes", customFolder, backupPassword,encryptedMode, drive);
			
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_event));
			StatusMessenger.sendStatusProgress(handler, 4, 14);
			restoreTable(db, "events", customFolder, backupPassword, encryptedMode, drive);
			
			//Insert Contact Rows
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_contact));
			StatusMessenger.sendStatusProgress(handler, 5, 14);
			restoreTable(db, "contacts", customFolder, backupPassword,encryptedMode, drive);

			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_widget));
			StatusMessenger.sendStatusProgress(handler, 6, 14);
			restoreTable(db, "widgets", customFolder, backupPassword, encryptedMode, drive);
	
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_category));
			StatusMessenger.sendStatusProgress(handler, 7, 14);
			restoreTable(db, "categories", customFolder, backupPassword, encryptedMode, drive);
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_deleted));
			StatusMessenger.sendStatusProgress(handler, 8, 14);
			restoreTable(db, "deleted_items", customFolder, backupPassword, encryptedMode, drive);
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_item_cat));
			StatusMessenger.sendStatusProgress(handler, 9, 14);
			restoreTable(db, "item_categories", customFolder, backupPassword, encryptedMode, drive);
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_event_map));
			StatusMessenger.sendStatusProgress(handler, 10, 14);
			restoreTable(db, "events_map", customFolder, backupPassword, encryptedMode, drive);
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_group));
			StatusMessenger.sendStatusProgress(handler, 11, 14);
			restoreTable(db, "sync_group", customFolder, backupPassword, encryptedMode, drive);
	
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_machine));
			StatusMessenger.sendStatusProgress(handler, 12, 14);
			restoreTable(db, "sync_machine", customFolder, backupPassword, encryptedMode, drive);
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_folder));
			StatusMessenger.sendStatusProgress(handler, 13, 14);
			restoreTable(db, "sync_folder", customFolder, backupPassword, encryptedMode, drive);
	
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_sync_item));
			StatusMessenger.sendStatusProgress(handler, 14, 14);
			restoreTable(db, "sync_item", customFolder, backupPassword, encryptedMode, drive);

			Logger.log("Restoring :google_tasklists");
			restoreTable(db, "google_tasklists", customFolder, backupPassword, encryptedMode, drive);
			Logger.log("Restoring :google_tasks");
			restoreTable(db, "google_tasks", customFolder, backupPassword, encryptedMode, drive);
			
			Logger.log("Restoring :im_message");
			restoreTable(db, "im_message", customFolder, backupPassword, encryptedMode, drive);
			Logger.log("Restoring :im_request");
			restoreTable(db, "im_request", customFolder, backupPassword, encryptedMode, drive);
			Logger.log("Restoring :im_user");
			restoreTable(db, "im_user", customFolder, backupPassword, encryptedMode, drive);
			
			// When any sync_item rows came back, Google task sync is switched on again.
			if (db.countSyncItems()> 0){
				NetworkUtils.setSyncGoogleTask(db,true);
			}
			
				db.finishTableRestore("tasks");
			

			if (AppUtils.encryptionMode == 1){
				db.refreshIndexes();
			}
			
			StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.restore_contact_photo));
			StatusMessenger.sendStatusProgress(handler, 15, 14);
			// Runs after the contacts table is restored because restoreImages walks the contacts
			// rows and matches each picture file by the row's _id.
			restoreImages(db, customFolder, drive);
			
			AttachmentUtils.restoreAttachmentsFromBackup(handler, db, backupPassword, encryptedMode, drive);			

			if (rowValues != null) {
				rowValues.clear();
				rowValues = null;
			}
			
			if (V2vConfig.enabled){
				AppUtils.resetSyncFlags();
			}
			
			db.commit();
			CalendarCache.rebuildCache(context);
			db.setLastRestorePath(null);
			setBackupDirty(context, false);
			ContactViewBuilder.clearVersionBuffer();
			CalendarEventHelper.clearVersionBuffer();
			// A failure recorded during the table replay is thrown only after commit and the cache
			// rebuild, so the data already restored is kept, but the caller sees "Restore Error"
			// and false.
			if (restoreFailure != null) throw restoreFailure;
			return true;
		}catch(Exception e){
			StatusMessenger.sendTitledMessage(handler,"Restore Error",e.getMessage());
		}

		return false;
	}

	/**
	 * Keeps only the newest AppUtils.pageSize backup subfolders. Subdirectories whose names start
	 * with "2" are collected, sorted lexicographically ascending, and the first count minus
	 * pageSize are deleted. For example, with pageSize 5 and 7 such folders, the 2 that sort first
	 * are removed. A subdirectory with an empty name throws inside substring; that exception is
	 * logged and the directory is skipped.
	 */
	private static void deleteOldBackups(String strBackupPath){
		try{
			java.util.ArrayList<String> filesToDelete = new ArrayList<String>();
			File backupPathDir  = new File(strBackupPath);
			File[] children = backupPathDir.listFiles();
			if (children != null){
				for(File child:children){
					if (child.isDirectory()){
						try{
						    if (child.getName().substring(0,1).compareTo("2") == 0){
							    filesToDelete.add(child.getName());
						    }
					    }catch(Exception e0){
						   	Logger.log("deleteOldBackup Error ("+child.getAbsolutePath()+"):"+e0.getMessage());
					    }
					}
				}
				
				Collections.sort(filesToDelete);
				int iCount=filesToDelete.size();
				Logger.log("File Count:"+iCount);
				if (iCount > AppUtils.pageSize){
					for (int i=0;i<(iCount - AppUtils.pageSize);i++){
						File deleteFile = new File(strBackupPath+"/"+filesToDelete.get(i));
						Logger.log(deleteFile.getPath());
						deleteDirectory(deleteFile);
					}
				}
			}
		}catch(Exception e){
		    Logger.log("deleteOldBackup Error:"+e.getMessage());
		}
	}

	/**
	 * Moves every plain file directly in the backup folder into a new subfolder named by
	 * AppUtils.getUtcTimestamp(), then prunes the subfolders. performBackup calls this before
	 * writing, so the new files start in an empty top level and the previous backup survives as a
	 * subfolder. Directories are left where they are.
	 */
	private static void moveOldBackups(String strBackupPath){
			
			try{
				File backupPathDir  = new File(strBackupPath);
				File[] prefFiles = backupPathDir.listFiles();
				
				if (prefFiles==null){
					Logger.log("MoveOldBackup prefFiles is null");
				}else{
					Logger.log("MoveOldBackup Files count:"+prefFiles.length);
					String strFolderName = AppUtils.getUtcTimestamp();
					File newFolder = new File(strBackupPath+"/"+strFolderName);
					newFolder.mkdirs();
					
					for(File prefFile:prefFiles){
						if (!prefFile.isDirectory()){
							try{
								prefFile.renameTo(new File(strBackupPath+"/"+strFolderName+"/"+prefFile.getName())); 
							}catch(Exception e){
								Logger.log("Move File Error ("+prefFile.getAbsolutePath()+"):"+e.getMessage());
							}
						}
					}
					

				}
				deleteOldBackups(strBackupPath);
			}catch(Exception e){
				Logger.log("MoveOldBackup Error:"+e.getMessage());
			}
	}
	
	/**
	 * Writes one table to vc_<table>.xml by walking the database cursor until isEof. In encrypted
	 * mode each row, with all its fields, goes on one line, because restoreTable reads encrypted
	 * files line by line. In plain mode the row tags sit on their own lines, because
	 * restoreRecordsFromFile matches lines that are exactly those tags. Returns the file, or null
	 * after reporting an error.
	 */
	private static File writeTableBackup(Handler handler, ContactDatabase db, String tableName, String backupBasePath,String backupPassword, boolean encrypt, DriveBackupManager drive) {
		  db.setTableName(tableName);
		  try{
			  File backupBase = new File(backupBasePath);
			  try{
				  backupBase.mkdirs();
			  }catch(Exception eDir){}

			  File f = new File(backupBasePath + "/vc_" + tableName + ".xml");
			  FileOutputStream fStream = new FileOutputStream(f.getAbsolutePath());
			  OutputStreamWriter oStream = new OutputStreamWriter(fStream,"UTF-8");
			 
			  int iCount = db.getRowCount();
			  int iProgress = 0;
			  oStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			  oStream.write("<vc_table_"+tableName+">");
			  while(!db.isEof()){ 
				   iProgress++;
				   // Progress is reported per row against getRowCount, for example 3 of 40.
				   StatusMessenger.sendStatusProgress(handler, iProgress, iCount);
				   if (encrypt){
					   oStream.write("<vc_row_"+tableName+">");
				   }else{
					   oStream.write("\n<vc_row_"+tableName+">\n");
				   }
				   for (int i=0; i<db.getColumnCount();i++) {
					   String strColumnName = db.getColumnName(i);
					   if (strColumnName.compareTo("ContactPicture")==0){
						   // contact pictures are written as separate image files
					   }else{
						   String value = db.getColumnValue(i);
						   // Plain backups always store encrypted as "0" because their memo values
						   // are written as plaintext below.
						   if (strColumnName.compareTo("encrypted")==0){
							   if (!encrypt){
								   value = "0"; 
							   }
						   }
						   
						   if (value!=null){
							   // The title is encrypted with the backup password only in encrypted
							   // mode and only when it is non-empty; restoreRecord decrypts only
							   // non-empty values, which mirrors this.
							   if (strColumnName.compareTo("title")==0){
								   if (encrypt){
									   if (value.length() > 0){
									       value = AesCrypto.encrypt(backupPassword, value);
									   }
								   }
							   }
							    
							    boolean isMemo = false;
							    
							    // These four columns are the memo fields. Only their non-empty
							    // values go through the decrypt/encrypt path below.
							    if ((strColumnName.compareTo("body")==0
							    	    || strColumnName.compareTo("ContactNote")==0
							    	    || strColumnName.compareTo("message")==0
							    	    || strColumnName.compareTo("msg_xml")==0)
							    	    && value.length() > 0
							    	    ){
							    	   isMemo = true;
							    }

							    // When the row's encrypted flag is 1, the memo is first decrypted
							    // with the device key, so the file holds either plaintext or text
							    // encrypted with the backup password, never text encrypted with
							    // the device key. If reading the flag fails, the row is treated as
							    // not encrypted.
							    if (isMemo) {
								    int iEncrypted = 0;
									try{
										if (db.getIntValue("encrypted") == 1){
											iEncrypted = 1;
										}
									}catch(Exception e){
									}
									
	                                if (iEncrypted == 1){		
	                                	   value = AesCrypto.decrypt(NetworkUtils.getEncryptionKey(db.context), value);
								    }
									
	                                if (encrypt){
	                                	value = AesCrypto.encrypt(backupPassword, value);
	                                }
							    }
							    
							    oStream.write("<vc_field_"+strColumnName+">"+value+"</vc_field_"+strColumnName+">");
						   }
					   }		
				   }		  
				   if (encrypt){
				       oStream.write("</vc_row_"+tableName+">\n");
				   }else{
				       oStream.write("\n</vc_row_"+tableName+">\n");
				   }
				   
				   db.moveNext();
			  } 

			  oStream.write("</vc_table_"+tableName+">");
			  oStream.flush();
			  oStream.close();
			  fStream.flush();
			  fStream.close();
			  
			  Logger.log("File stream is closed:"+tableName);
			  // The upload happens only after both streams are closed, so the complete file is
			  // copied.
			  if (drive!=null){
				  drive.copyFileToBackup(f);
			  }
			  return f;
			}catch(Exception e){
				StatusMessenger.sendTitledMessage(handler,"Backup Error",e.getMessage());
			}
		  return null;
	}
	
	/**
	 * Returns false when the backup folder is not writable or when any exception reaches the outer
	 * catch. The return values of the individual table writes are not checked, so one failed table
	 * does not stop the others.
	 */
	public static boolean performBackup(Handler handler, ContactDatabase db, boolean backupToGoogleDrive) {
        try{
    		Logger.log("backupNow backupToGoogleDrive:"+backupToGoogleDrive);
    		DriveBackupManager drive = null;
			
			// Drive is used only when the caller asks for it and the drive-backup setting is on;
			// otherwise drive stays null and every drive step below is skipped.
			if (backupToGoogleDrive){
				if (NetworkUtils.isBackupGoogleDrive(db)){
    			  drive = new DriveBackupManager(db.context);
    			  drive.initNewBackupFolder();
				}
			}	
			String backupPath = getBackupPath(db);
			Logger.log("backupNow backupPath:"+backupPath);
			File backupBase = new File(backupPath);
			
			backupBase.mkdirs();
			// Must run before any new file is written; otherwise the new files would be moved into
			// the archive subfolder along with the old ones.
			moveOldBackups(backupPath);

			Logger.log("backupNow backupBase.canWrite():"+backupBase.canWrite());
			
			if (backupBase.canWrite()) {
				
				// Default password, replaced below when a backup password is stored; the stored
				// value is kept encrypted, as getEncryptedPassword also assumes.
				String strBackupPassword = AppUtils.getVcoItemsFolderName();

				Logger.log("Check backup  Encryption Key");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(db.context);
                String strBackupPassword2 = preferences.getString("bak_password", "");
     	        Logger.log("strBackupPassword set:" + !AppUtils.isNullOrEmpty(strBackupPassword2));
     	        if (!AppUtils.isNullOrEmpty(strBackupPassword2)){
     		       strBackupPassword = AesCrypto.decrypt("YOUR_BACKUP_PASSWORD_KEY", strBackupPassword2);
     		       Logger.log("Use Backup Encryption Key");
     	        }
     	        
     	       // Written first so that a restore can read the encryption flag and password
     	       // checksum before opening any table file.
     	       writeBackupInfo(db, backupPath, drive);
     	       
     	       boolean backupEncryption = NetworkUtils.isBackupEncrypt(db);
     	       
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_task));
     	       writeTableBackup(handler, db, "tasks", backupPath, strBackupPassword, backupEncryption, drive);
     	       
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_note));
     	       writeTableBackup(handler, db, "notes", backupPath, strBackupPassword, backupEncryption, drive);
     	       
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_event));
     	       writeTableBackup(handler, db, "events", backupPath, strBackupPassword, backupEncryption, drive);

     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_contact));
     	       writeTableBackup(handler, db, "contacts", backupPath, strBackupPassword, backupEncryption, drive);
	
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_widget));
     	       writeTableBackup(handler, db, "widgets", backupPath, strBackupPassword, backupEncryption, drive);
             
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_category));
     	       writeTableBackup(handler, db, "categories", backupPath, strBackupPassword, backupEncryption, drive);
             			
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_deleted));
     	       writeTableBackup(handler, db, "deleted_items", backupPath, strBackupPassword, backupEncryption, drive);
             
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_item_cat));
     	       writeTableBackup(handler, db, "item_categories", backupPath, strBackupPassword, backupEncryption, drive);
             
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_event_map));
     	       writeTableBackup(handler, db, "events_map", backupPath, strBackupPassword, backupEncryption, drive);
             	
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_group));
     	       writeTableBackup(handler, db, "sync_group", backupPath, strBackupPassword, backupEncryption, drive);

     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_machine));
     	       writeTableBackup(handler, db, "sync_machine", backupPath, strBackupPassword, backupEncryption, drive);
             	
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_folder));
     	       writeTableBackup(handler, db, "sync_folder", backupPath, strBackupPassword, backupEncryption, drive);
             	
     	       StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_sync_item));
     	       writeTableBackup(handler, db, "sync_item", backupPath, strBackupPassword, backupEncryption, drive);

     	       writeTableBackup(handler, db, "google_tasklists", backupPath, strBackupPassword, backupEncryption, drive);
     	       writeTableBackup(handler, db, "google_tasks", backupPath, strBackupPassword, backupEncryption, drive);

     	       writeTableBackup(handler, db, "im_message", backupPath, strBackupPassword, backupEncryption, drive);
     	       writeTableBackup(handler, db, "im_request", backupPath, strBackupPassword, backupEncryption, drive);
     	       writeTableBackup(handler, db, "im_user", backupPath, strBackupPassword, backupEncryption, drive);

	     	   StatusMessenger.sendStatusMessage(handler, db.context.getString(R.string.copy_contact_photo));
	    	   backupContactImages(db, backupPath, drive);
			    
		       // The last-backup date and the clean flag are set before the attachments are
		       // copied, so a failure while copying attachments still leaves the backup marked as
		       // done.
		       NetworkUtils.setLastBackup(db.context);
		       setBackupDirty(db.context, false);
		       AttachmentUtils.copyAttachments2Backup(handler,db, strBackupPassword, backupEncryption, drive);
		       return true;
		}else{
			return false;
		}
       }catch (Exception e){
    	   StatusMessenger.sendTitledMessage(handler,"Backup Error","Could not write file " + e.getMessage());	
    	   return false;
      }
	}
	/**
	 * Deletes the plain files directly inside path and then path itself. Nested directories are
	 * not emptied, so in that case the final delete leaves the folder and returns false. A path
	 * that does not exist also returns false.
	 */
	private static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      Logger.log("deleteDirectory: "+path.getPath());
	      File[] files = path.listFiles();
	      for(int i=0; i<files.length; i++) {
	         if(!files[i].isDirectory()) {
	             files[i].delete();
	         }
	      }
	    }
	    return( path.delete() );
	  }
	
	/**
	 * For each contact row, reads vc_contacts_img_<_id> (after downloading it when a drive manager
	 * is given) and stores the bytes as that contact's picture through setBlob, keyed by the
	 * parsed _id. A missing file makes FileInputStream throw; the error is logged and only that
	 * contact is skipped.
	 */
	private static void restoreImages(ContactDatabase db, String restorePath, DriveBackupManager drive){
		db.setTableName("contacts");
		
		db.moveToFirst();
		try{
			//Update Images from Backup location
			File f;
			FileInputStream fStream;
			
			File backupBase = new File(restorePath);
			backupBase.mkdirs();
			
			while (!db.isEof()) {
				try{
				  byte[] imageData = db.getBlob("ContactPicture");

				  String imageName = db.getString("_id");

				  String strFileName = restorePath+"/vc_contacts_img_"+imageName;
				  f = new File(strFileName);
				  
				  if (drive!=null){
					  drive.downloadContactImage(f);
				  }
				  Logger.log("Restoring imagefile:"+f.getAbsolutePath());
				  byte[] bytFileData = new byte[(int)f.length()];
				  
				  fStream = new FileInputStream(f.getAbsolutePath());
				  fStream.read(bytFileData);
				  fStream.close();
				  
				  db.setBlob(Long.parseLong(imageName), bytFileData);

			    }catch(Exception eFile){
			    	Logger.log("Cannot Write Image Error:"+eFile.getMessage());
				  //skip missing file
			    }
				db.moveNext();
			} 
		
		}catch(Exception e){
			Logger.log("Backup Error:"+e.getMessage());
		}
	}
	/**
	 * Row buffer shared by every restoreRecord call; it is created in restoreBackup and released
	 * there once all tables are done.
	 */
	private static ContentValues rowValues = null;
	// A table or field that could not be restored; the restore goes on and then reports it.
	private static Exception restoreFailure = null;
	/**
	 * Inserts one row from text holding both the open and close row tags of this table; any other
	 * line, such as the XML header or the table tags, is ignored. For each field, the name runs
	 * from "<vc_field_" to the next ">", and the value runs to the next "</vc_field_". For
	 * example, "<vc_field_title>abc</vc_field_title>" gives title = abc. The search for the next
	 * field resumes past that close tag.
	 */
	private static void restoreRecord(ContactDatabase db, String tableName, String strLine, String backupPassword, boolean encryption){
		Logger.log("RestoreTableLine:"+strLine);
		String strDBFieldOpen = "<vc_field_";
		String strDBFieldClose = "</vc_field_";
		String strDBRowOpen = "<vc_row_"+tableName+">";
		String strDBRowClose = "</vc_row_"+tableName+">";
		if (strLine == null){
			return;
		}
		if (strLine.indexOf(strDBRowOpen) < 0){
			return;
		}
		if (strLine.indexOf(strDBRowClose) < 0){
			return;
	    }
		rowValues.clear();
		int iFieldPos = strLine.indexOf(strDBFieldOpen,0); 
		while(iFieldPos >= 0){
			  int iEndTagPos = strLine.indexOf(">", iFieldPos);
		      String fieldName = "";
		      String fieldValue = "";
		      int iEndRowPos = strLine.indexOf(strDBFieldClose,strDBFieldOpen.length()+iFieldPos);
		      fieldName = strLine.substring(iFieldPos + strDBFieldOpen.length(),iEndTagPos);
		      fieldValue = strLine.substring(iEndTagPos+1, iEndRowPos);
		      
		      try{
		         // In encrypted mode the title and memo fields are decrypted with the backup
		         // password. A failure records restoreFailure and stores an empty value, so the
		         // row is still inserted and the error is reported at the end of the restore.
		         if ((fieldName.compareTo("title")==0)
		        		 ||(fieldName.compareTo("body")==0)
		        	     ||(fieldName.compareTo("ContactNote")==0)
		        	     ||(fieldName.compareTo("message")==0)
		        	     ||(fieldName.compareTo("msg_xml")==0)
		        	     ){
		        	 if (encryption){
				         try{

				        	 if (fieldValue.length()>0){
				        	     fieldValue = AesCrypto.decrypt(backupPassword, fieldValue);
				        	 }
				         }catch(Exception eDecrypt){
				        	 restoreFailure = new IllegalStateException("Cannot decrypt field " + fieldName, eDecrypt);
				        	 fieldValue = "";
				         }
		        	 }
		         }
		         
		         // Restored values are plaintext, so the flag is always reset to 0 whatever the
		         // backup holds.
		         if (fieldName.compareTo("encrypted")==0){
		        	 fieldValue = "0";
		         }

		         rowValues.put(fieldName, fieldValue);
		      }catch(Exception eRestoreBackup){
		  	     Logger.log("RestoreTableLine:"+eRestoreBackup.getMessage());
		      }
		      iFieldPos = strLine.indexOf(strDBFieldOpen,strDBFieldClose.length()+iEndRowPos);
		}
		// The row is inserted even when some fields failed to parse, carrying whatever fields were
		// gathered.
		db.insertRow(tableName, rowValues);
	}
	
	/**
	 * Parses the plain format. A line exactly equal to the open row tag starts a buffer, each
	 * following line is appended with "\n", and a line equal to the close tag completes the row
	 * and hands it to restoreRecord with no decryption. Because the lines are rejoined, a field
	 * value that contains line breaks comes back intact. A missing file returns without recording
	 * a failure.
	 */
	private static void restoreRecordsFromFile(ContactDatabase db, String tableName, String restorePath){
		String strFileName = restorePath+"/vc_"+tableName+".xml";
		File f = new File(strFileName);
		if (!f.exists()) return;
		
		FileInputStream fStream;
		String strDBRowOpen = "<vc_row_"+tableName+">";
		String strDBRowClose = "</vc_row_"+tableName+">";
		StringBuilder buf = null;
	  try {
		fStream = new FileInputStream(f.getAbsolutePath());
		InputStreamReader iStream = new InputStreamReader(fStream,"UTF-8");
		BufferedReader reader = new BufferedReader(iStream);
		String data = reader.readLine(); 
		while (data!=null){
				Logger.log("Line:"+data);
				// The close check runs before the append and the open check after it, so neither
				// tag is added to the buffer twice.
				if ((data!=null)&&(data.compareTo(strDBRowClose)==0)){
					Logger.log("End Record ============== ");
				    if (buf != null){
				    	buf.append(strDBRowClose);
				    	restoreRecord(db,tableName,buf.toString(),"",false);
				    	buf = null;
				    }
				}
				
		      	if (buf != null){
		      		Logger.log("Adding to Buffer");
		      		buf.append(data);
		      		buf.append("\n");
		      	}

				if ((data!=null)&&(data.compareTo(strDBRowOpen)==0)){
					Logger.log("New Record Start ============== ");
			      	buf = new StringBuilder();
			      	buf.append(strDBRowOpen);
				}
				
				data = reader.readLine();
		}

		iStream.close();
		fStream.close();
	  }catch(Exception eReadAll){
		 Logger.log("RestoreTable:"+eReadAll.getMessage());
		 restoreFailure = eReadAll;
	  }
	}
	/**
	 * Downloads the table file first when a drive manager is present, then chooses the parser:
	 * plain files go to restoreRecordsFromFile, while encrypted files are fed line by line to
	 * restoreRecord. The line-by-line path relies on writeTableBackup putting each encrypted row
	 * on a single line.
	 */
	private static void restoreTable(ContactDatabase db, String tableName, String customFolder, String backupPassword, boolean encryption, DriveBackupManager drive) {
		String strFileName = customFolder+"/vc_"+tableName+".xml";
		if (drive!=null){
			File backupFile = new File(strFileName);
			drive.downloadFileFromBackup(backupFile);
		}
		if (!encryption){
			restoreRecordsFromFile(db, tableName, customFolder);
			return;
		}
		
		
		File f = new File(strFileName);
		if (!f.exists()) return;
				
		FileInputStream fStream;
		
	  try {
		fStream = new FileInputStream(f.getAbsolutePath());
		InputStreamReader iStream = new InputStreamReader(fStream,"UTF-8");
		
		BufferedReader reader = new BufferedReader(iStream);
		
		// reading the data one by one
	
		String data = reader.readLine(); 
		while (data!=null){
			restoreRecord(db, tableName, data, backupPassword, true);
		    data = reader.readLine();

		}

		iStream.close();
		fStream.close();

	  }catch(Exception eReadAll){
		 Logger.log("RestoreTable:"+eReadAll.getMessage());
		 restoreFailure = eReadAll;
	  }
	}
	

	/**
	 * Returns the stored preference as it is, that is, the encrypted form; getEncryptedPassword
	 * turns it into the plain password.
	 */
	public static String getBackupPassword(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("bak_password", "");
	}
	
	/**
	 * Checks only for the marker file vc_deleted_items.xml, the same test restoreBackup makes for
	 * local restores.
	 */
	public static boolean hasBackup(String customFolder){
		try{
			String strDeletedItemFileName = customFolder + "/vc_deleted_items.xml";
			File deletedItem = new File(strDeletedItemFileName);

			if (!deletedItem.exists()) {
				return false;
			}else{
				return true;
			}

		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * writeBackupInfo writes backup_encrypt only as False, so an absent or empty field means
	 * encrypted. "False" is lowercased and parsed to false; any other value parses to false too,
	 * since parseBoolean accepts only "true".
	 */
	public static boolean isBackupEncrypted(String customFolder, DriveBackupManager drive){
		String strReturn = readBackupField("backup_encrypt", customFolder, drive);
		try{
			if (AppUtils.isNullOrEmpty(strReturn)) {
				return true;
			}else{
				return Boolean.parseBoolean(strReturn.toLowerCase());
			}
		}catch(Exception e){
			return true;
		}
	}
	
	/**
	 * Returns false after telling the handler when the backup's check_sum differs from the
	 * checksum of the saved password. An empty or missing check_sum passes, because backups made
	 * without a password or without encryption carry none.
	 */
	private static boolean verifyPassword(String customFolder, ContactDatabase db, DriveBackupManager drive,Handler handler){
		String restorePath = customFolder;
		
		if (AppUtils.isNullOrEmpty(customFolder)){
		    restorePath = getBackupPath(db);
		}
		
		String strBackupFileCheckSum = readCheckSum(restorePath, drive);

		if ((AppUtils.isNullOrEmpty(strBackupFileCheckSum))){
			//not set
			Logger.log("verifyPassword strBackupFileCheckSum is empty.");
		}else{
			// The checksum is taken of the stored encrypted password string, the same input
			// writeBackupInfo used, so equal stored passwords give matching values.
			String strCheckSum = getPasswordChecksum(db.context);
			if (!AppUtils.isEqualNullSafe(strBackupFileCheckSum, strCheckSum)){
		 			StatusMessenger.sendTitledMessage(handler,"Restore Failed", "Invalid Backup Encryption Password.");
		 			return false;
			}
			Logger.log("verifyPassword strBackupFileCheckSum is valid.");
		}
		return true;
	}
	
	public static String readCheckSum(String customFolder, DriveBackupManager drive){
		return readBackupField("check_sum", customFolder, drive);
	}
	/**
	 * Writes each contact's picture bytes to vc_contacts_img_<_id> and uploads it when a drive
	 * manager is given. Contacts with no picture get no file, and restoreImages then skips them.
	 */
	private static void backupContactImages(ContactDatabase db, String backupPath, DriveBackupManager drive){
		db.setTableName("contacts");
			
		db.moveToFirst();
		try{
			File f;
			FileOutputStream fStream;
			
			File backupBase = new File(backupPath);
			backupBase.mkdirs();

			while (!db.isEof()) {
				try{
					byte[] imageData = db.getBlob("ContactPicture");
					String imageName = db.getString("_id");

					String strFileName = backupPath+"/vc_contacts_img_"+imageName;
					f = new File(strFileName);

					if (imageData != null){
						fStream = new FileOutputStream(f.getAbsolutePath());
						fStream.write(imageData);
						fStream.flush();
						fStream.close();
						if (drive!=null){
							drive.copyContactImageToGoogleDrive(f);
						}
					}

				}catch(Exception eFile){
					Logger.log("Cannot Write Image Error:"+eFile.getMessage());
					//skip missing file
				}
				db.moveNext();
			} 
		
		}catch(Exception e){
			Logger.log("Backup Error:"+e.getMessage());
		}
	}
	/**
	 * Hold the six cache settings across clearAllData during a restore: they are filled by
	 * loadCacheState and written back by saveCacheState.
	 */
	private static String savedCache0;
	private static String savedCache2;
	private static String savedCache1;
	private static String savedCacheEnt0;
	private static String savedCacheEnt2;
	private static String savedCacheEnt1;
	
	private static void loadCacheState(ContactDatabase db) {
		savedCache0 = db.getSetting("cache0","",null);
		savedCache2 = db.getSetting("cache2","",null);
		savedCache1 = db.getSetting("cache1","",null);
		savedCacheEnt0 = db.getSetting("cache_ent0","",null);
		savedCacheEnt2 = db.getSetting("cache_ent2","",null);
		savedCacheEnt1 = db.getSetting("cache_ent1","",null);
	}

	
	private static void saveCacheState(ContactDatabase db) {
		db.putSetting("cache0","",savedCache0);
		db.putSetting("cache2","",savedCache2);
		db.putSetting("cache1","",savedCache1);
		
		db.putSetting("cache_ent0","",savedCacheEnt0);
		db.putSetting("cache_ent2","",savedCacheEnt2);
		db.putSetting("cache_ent1","",savedCacheEnt1);
		
	}
	
	/**
	 * Writes the info file on one line after the header. check_sum and hint_desc are written only
	 * when a password is stored and encryption is on, and backup_encrypt False only when
	 * encryption is off. Errors are only logged, so the backup goes on without an info file, which
	 * a restore then treats as encrypted.
	 */
	private static void writeBackupInfo(ContactDatabase db,String backupPath, DriveBackupManager drive) {

		try{

			File f;
			FileOutputStream fStream;

			File backupBase = new File(backupPath);
			backupBase.mkdirs();
			String strFileName = backupPath+"/vc_backup_info.xml";
			f = new File(strFileName);

			fStream = new FileOutputStream(f.getAbsolutePath());
			OutputStreamWriter oStream = new OutputStreamWriter(fStream,"UTF-8");
			oStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			oStream.write("<vc_table_backup_info>");
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(db.context);
			String backupPassword = preferences.getString("bak_password", "");
			String hintDesc = preferences.getString("bak_password_hint", "");
			
			if (!AppUtils.isNullOrEmpty(backupPassword)){
				if (NetworkUtils.isBackupEncrypt(db)){
					oStream.write("<vc_field_check_sum>"+getPasswordChecksum(db.context)+"</vc_field_check_sum>");
					oStream.write("<vc_field_hint_desc>"+hintDesc+"</vc_field_hint_desc>");
					}
			}
			
			if (!NetworkUtils.isBackupEncrypt(db)){
				oStream.write("<vc_field_backup_encrypt>False</vc_field_backup_encrypt>");
			}
           
			oStream.write("</vc_table_backup_info>");
			oStream.flush();
			oStream.close();
			
			if (drive!=null){
				drive.copyFileToBackup(f);
			}

		}catch(Exception e){
			Logger.log("BackupInfo Error:"+e.getMessage());
		}
	
	}
	
	/**
	 * Returns true when no last-backup date exists. Otherwise it returns true when today's key
	 * sorts after the first eight characters of the stored date and the data is dirty, or, failing
	 * that, when more than seven days have passed since the last backup. For example, a clean
	 * database backed up eight days ago still gets backed up. A date that cannot be parsed gives
	 * false.
	 */
	public static boolean needAutoBackup(Context context){
	   String strDate = NetworkUtils.getLastBackup(context);
	   
	   Calendar today = Calendar.getInstance();
	   String strDate2 = AppUtils.formatDateKey(today);
	    
	   Logger.log("needAutoBackup lastBackup today:"+strDate2);
	   Logger.log("needAutoBackup lastBackup strDate:"+strDate);
	   Logger.log("needAutoBackup getBackupDirty:"+isBackupDirty(context));
	   
	   boolean needBackup = true;
	   if ( strDate != null){
		   try{
			   Calendar sevenDaysLater = AppUtils.parseDate2(strDate);
			   sevenDaysLater.add(Calendar.DAY_OF_YEAR, 7);
			   
			   // A lexicographic comparison, so AppUtils.formatDateKey must produce keys that sort
			   // the same way as the eight-character prefix of the stored date.
			   if ((strDate2.compareTo(strDate.substring(0,8))>0)
					   && (isBackupDirty(context))){
				   needBackup = true;
			   }else{
				   needBackup = false;
				   if (today.getTimeInMillis() > sevenDaysLater.getTimeInMillis()){
					   Logger.log("needAutoBackup hasn't backup since last 7 days, force to backup");
					   needBackup = true;
				   }
			   }
		   }catch(Exception e){
		   	   Logger.log("needAutoBackup Error:"+e.getMessage());
		       needBackup = false;
		   }
	   }
	   Logger.log("needAutoBackup:"+	needBackup);
	   return needBackup;
	    
	}

	public static String getPasswordChecksum(Context context){
		String strPassword = getBackupPassword(context);
		return shortChecksum(strPassword);
	}
	/**
	 * Returns four characters, one from each computeChecksumLetter call with 1 to 4 as the last
	 * argument. Empty input or any exception gives "".
	 */
	public static String shortChecksum(String strText){
		try{
			if (AppUtils.isNullOrEmpty(strText)){
				return "";
			}
			return AppUtils.computeChecksumLetter(strText,0,1)+AppUtils.computeChecksumLetter(strText,0,2)+AppUtils.computeChecksumLetter(strText,0,3)+AppUtils.computeChecksumLetter(strText,0,4);
		}catch(Exception e){
		}
		return "";
	}
	

	/**
	 * Encrypts the plain password with the same fixed key that performBackup decrypts with, then
	 * takes the checksum, so the result is computed from the encrypted form, as
	 * getPasswordChecksum is. Any failure gives "".
	 */
	public static String makePasswordCheckSum(String strPassword){
		String strReturn = "";
		try{
		    String encrypted =  AesCrypto.encrypt("YOUR_BACKUP_PASSWORD_KEY", strPassword);
			strReturn = shortChecksum(encrypted);			
		}catch(Exception e){
		}
		return strReturn;
	}

	/**
	 * Returns the plain password, decrypted from the stored preference, or "" when decryption
	 * throws.
	 */
	public static String getEncryptedPassword(Context context){
		String encrypted = getBackupPassword(context);
		String password = "";
		try{
		    password = AesCrypto.decrypt("YOUR_BACKUP_PASSWORD_KEY", encrypted);
		}catch(Exception e){
			
		}
		return password;
	}
	
	
	/**
	 * Reads only the local info file; no drive download takes place.
	 */
	public static String readBackupCheckSum(String backupDir){
		return readCheckSum(backupDir, null);
	}
	
	/**
	 * Returns the hint saved in the local info file, or "" when there is none.
	 */
	public static String readHintDesc(String backupDir){
		return readBackupField("hint_desc", backupDir, null);
	}
}
