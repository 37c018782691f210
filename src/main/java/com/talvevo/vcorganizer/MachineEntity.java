/*
 * Holds one machine record's fields and can dump them as a labeled multi-line block through
 * Logger.
 */
package com.talvevo.vcorganizer;

public class MachineEntity  {
		public String machineName = null;
		public String displayName = null;
		public String encryptionKey = null;
		public String lastSyncTimes = null;
		/**
		 * Defaults to 1; serverType defaults to -1 and rowId to 0.
		 */
		public int flags = 1;
		public long rowId;
		public int serverType = -1;
		public void dump(){
			  // Returns before building the string, so a dump costs nothing while
			  // Logger.isEnabled() is false.
			  if (!Logger.isEnabled()) {
					return;
			  }
			  
			  String dumpString = "";
			  dumpString += "####### MachineEntity #######\r\n";
			  dumpString += "rowId[" + rowId + "]\r\n";
			  dumpString += "machine_name[" + machineName + "]\r\n";
			  dumpString += "machine_displayname[" + displayName + "]\r\n";
			  // The key itself is never written to the log.
			  dumpString += "encryption_key[" + (encryptionKey == null ? null : "****") + "]\r\n";
			  dumpString += "server_type[" + serverType + "]\r\n";
			  dumpString += "item_last_sync_times[" + lastSyncTimes + "]\r\n";
			  dumpString += "##########################\r\n";
			  Logger.log(dumpString);
		}
}
