/*
 * Holds one folder record as public fields. loadFromXml fills the machine, entry id, name and path
 * fields from tagged XML text. getDisplayName builds a label that can put a machine name from
 * MachineCache in front of the folder name, and dumpToLog writes the fields to the log.
 */
package com.talvevo.vcorganizer;

public class FolderEntity {
	
	
	/**
	 * Only storeId and itemType are set here; the other fields keep their defaults until
	 * loadFromXml runs or they are assigned directly.
	 */
	public FolderEntity (String storeId, String itemType) {
		this.storeId = storeId;
		this.itemType = itemType;
	}
	
	/**
	 * With shortname true and a non-empty displayName, that name is returned. Otherwise the result
	 * is folderName, with "machine: " in front when the lookup gives a non-empty name, e.g.
	 * machine "Office" and folder "Inbox" give "Office: Inbox".
	 */
	public String getDisplayName(TaskDatabase db,boolean shortname) {
		if (!shortname || AppUtils.isNullOrEmpty(displayName))  {
			String machineName = MachineCache.getMachineName(db, machineRowId);
			if (AppUtils.isNullOrEmpty(machineName)) {
				return folderName;
			}
			else {
				return machineName +": "+folderName;
			}
		}
		else {
			return displayName;
		}		
	}
	
	public void dumpToLog() {
		
		// Returns early so the long string is not built when logging is off.
		if (!Logger.isEnabled())
			return;
		
		String logData="";
		logData = logData + "####### " + "FolderEntity" + " #######\r\n";	
		logData = logData + "rowId["+rowId+"]\r\n";
		logData = logData + "itemType["+itemType+"]\r\n";
		logData = logData + "machine_rowid["+machineRowId+"]\r\n";
		logData = logData + "storeid["+storeId+"]\r\n";
		logData = logData + "folder_entryid["+folderEntryId+"]\r\n";
		logData = logData + "folder_name["+folderName+"]\r\n";
		logData = logData + "folder_display_name["+displayName+"]\r\n";
		logData = logData + "folder_path["+folderPath+"]\r\n";
		logData = logData + "last_sync_time["+lastSyncTime+"]\r\n";
		logData = logData + "lmt["+lmt+"]\r\n";
		logData = logData + "primary_folderid["+primaryFolderId+"]\r\n";
		logData = logData + "server_type["+serverType+"]\r\n";
		logData = logData + "##########################\r\n";	
		Logger.log(logData);
	}

	public void loadFromXml(TaskDatabase db, String xml) {
		try {
			Logger.log("FolderEntity LoadXML:"+xml);
			// The XML carries a machine name, which MachineCache turns into a row id.
			machineRowId = MachineCache.getMachineRowId(db, AppUtils.extractVcTagValue(xml, "machine_name"),"");
			folderEntryId = AppUtils.extractVcTagValue(xml, "folder_entryid");
			// Missing tags leave empty strings instead of null, so folderName is non-null after a
			// load that completes.
			if (folderEntryId == null)
				folderEntryId = "";
			folderName = AppUtils.extractVcTagValue(xml, "folder_name");
			if (folderName == null)
				folderName = "";
			folderPath = AppUtils.extractVcTagValue(xml, "folder_path");
			if (folderPath == null)
				folderPath = "";	
		} catch (Exception e) {
			// An exception stops the load partway and leaves the remaining fields as they were.
			Logger.log("FolderEntity LoadXML Error:"+e.getMessage());
		}
	}

	public String itemType;
	public long machineRowId = 0;
	public String storeId;	
	public String folderEntryId;
	public String folderName;
	public String displayName;
	public String folderPath;
	public String lastSyncTime;
	public String lmt;
	public int serverType = 1;
	public int status = 0;
	public long primaryFolderId = -1;
	public int colorIndex = -1;
	public long rowId;
}
