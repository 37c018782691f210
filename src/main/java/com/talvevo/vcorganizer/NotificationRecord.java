/*
 * Holds one row of the notifications table, and dump writes the row's fields as a CRLF-separated
 * block to Logger when logging is enabled.
 */
package com.talvevo.vcorganizer;

public class NotificationRecord {

	public long rowId;
	public long itemId;
	public int itemType;
	public String title;
	public String startTime;
	public String originalDate;
	public String status;
	public String reminderTime;

	public void dump() {
		// Returns before any string is built, so nothing is concatenated while logging is off.
		if(!Logger.isEnabled())
			return;
		String tmp="";
		tmp+="####### Notification #######\r\n";
		tmp+="rowId["+rowId+"]\r\n";
		tmp+="itemId["+itemId+"]\r\n";
		tmp+="itemType["+itemType+"]\r\n";
		tmp+="starttime["+startTime+"]\r\n";
		tmp+="title["+title+"]\r\n";
		tmp+="status["+status+"]\r\n";
		tmp+="remindertime["+reminderTime+"]\r\n";
		tmp+="OriginalDate["+originalDate+"]\r\n";
		tmp+="####################\r\n";
		Logger.log(tmp);
	}

}
