/*
 * Caches folders in three ways. A list holds every folder loaded by row id and grows until
 * clearFolderBuffer is called, and two single-entry memos, keyed on machine row id and folder
 * entry id, spare repeated database lookups for the same folder. getFolderRowId and
 * getFolderByEntryId each keep their own memo in static fields, and resetFolderCache clears both
 * memos without touching the list. All of this state is static and shared by every caller.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class FolderCache 
{
	private static ArrayList<FolderEntity> folderBuffer = new ArrayList<FolderEntity>();
	static long lastMachineId=-8888;
	static String lastEntryId=null;
	static long lastRowId =-1;
	static long lastFolderRef =-1;
	static FolderEntity lastFolder=null;

	public static long getFolderRowId(TaskDatabase db,FolderEntity fixedFolder, long pMachineRowId)
	{
		Logger.log("COMM_FOLDER getFolderRowID +++++++++++++++++++ last_rowid: "+lastRowId);
		// A hit needs the same machine id and entry id as the last lookup and a stored row id of
		// at least 0, so a negative row id is never served from the memo. On a hit, the cached
		// folder reference and row id are copied into fixedFolder. The key uses
		// fixedFolder.machineRowId, while the database lookup passes pMachineRowId.
		if (lastMachineId==fixedFolder.machineRowId && AppUtils.isEqualNullSafe(lastEntryId,fixedFolder.folderEntryId) && lastRowId>=0)
		{
			Logger.log("COMM_FOLDER getFolderRowID return last row id:"+fixedFolder.folderName);
			fixedFolder.primaryFolderId=lastFolderRef;
			fixedFolder.rowId = lastRowId;
		} else {
			lastRowId=db.resolveFolderRowId(fixedFolder,pMachineRowId);
			lastMachineId=fixedFolder.machineRowId;
			lastEntryId=fixedFolder.folderEntryId;
			lastFolderRef = fixedFolder.primaryFolderId;
		}
		return lastRowId;
	}
	public static FolderEntity getFolder(TaskDatabase db, long pRowId)
	{
		try{
			//loop through folder buffer first
			Logger.log("getFolder rowID:"+pRowId);
			
			// Scans the buffer linearly by row id. Folders found in the database are appended,
			// while a missing folder or an exception returns null and caches nothing.
			for (int i = 0; i< folderBuffer.size(); i++)
			{
				if (folderBuffer.get(i).rowId == pRowId)
				{
					Logger.log("Folder found:"+folderBuffer.get(i).folderName);
					return folderBuffer.get(i);
				}
			}
			
			//not found in buffer, read folder from db  
			Logger.log("Folder is not in buffer, fetching it from db.");
			
			FolderEntity folder =  db.loadFolder(pRowId);
			if (folder !=null)
			{
				Logger.log("Add Folder to Buffer:"+folder.folderName);
				folderBuffer.add(folder);
				return folder;
			}
			Logger.log("Folder doesnt exist:"+pRowId);
		} catch (Exception ex)
		{
			Logger.log("getFolder Error:"+ex.getMessage());
		}

		return null;
	}
	public static FolderEntity getFolderByEntryId(TaskDatabase db,FolderEntity folder, long pMachineRowId, String pEntryID)
	{
		Logger.log("COMM_FOLDER getFolderByEntryID +++++++++++++++++++ entryID: "+pEntryID);
		Logger.log("COMM_FOLDER getFolderByEntryID +++++++++++++++++++ machine_id: "+pMachineRowId);
		Logger.log("COMM_FOLDER getFolderByEntryID +++++++++++++++++++ last_folder_entityid: "+lastEntryId);


		// Reuses the last folder only when both machine id and entry id match. A negative result
		// from loadFolderByEntryId returns null and keeps the previous memo. Callers receive the
		// cached instance itself, so changes made to it show up in later hits.
		if (lastFolder != null && lastFolder.machineRowId == pMachineRowId && AppUtils.isEqualNullSafe(lastFolder.folderEntryId, pEntryID))
		{
			Logger.log("COMM_FOLDER getFolderByEntryID return last folder:"+lastFolder.folderPath);
		} else {
			Logger.log("COMM_FOLDER getFolderByEntryID, getting folder from db");
			FolderEntity dbFolder = new FolderEntity("","");
			if (db.loadFolderByEntryId(dbFolder,pMachineRowId, pEntryID)<0)
			{

				return null;
			}
			lastFolder = dbFolder;
			Logger.log("Saving last ID");
		}
		return lastFolder;
	}

	public static void clearFolderBuffer()
	{
		Logger.log("clearFolderBuffer");
		folderBuffer.clear();
	}
    
    public static void resetFolderCache()
    {
    	// Restores the memo fields to their starting values; the folder buffer is emptied
    	// separately by clearFolderBuffer.
    	lastMachineId=-8888;
    	lastEntryId=null;
    	lastRowId =-1;
    	lastFolderRef =-1;
    	lastFolder=null;
    }
}
