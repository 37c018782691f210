/*
 * Holds one shared message record and converts it to and from a tagged XML string. loadXml splits
 * an incoming string into a share_msg_info block, which loadInfo parses into guid, share id,
 * creator, send time, type, status and action, and a share_msg_xml body. getMessageXmlWithInfo
 * rebuilds the same two blocks, with getShareInfo producing the info block. For the actions 1020
 * to 1023 the body is replaced by XML from an AttachSyncEntity; for item types 0, 6, 9 and 10 a
 * file path and its Base64 content are appended, and SaveVoiceToFile later writes that content
 * back to disk. All methods share the public fields, so loadXml must run before SaveVoiceToFile
 * reads messageXml.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.io.File;

import com.talvevo.vcorganizer.messaging.AesCrypto;

public class AttachmentRequest {
	public long rowId = -1;
	public int itemType = 0;
	public int syncType = 0;
	public String toUser = null;
	public String fromUser = null;
	public String message;
	public String messageXml;
	public String strFile;
	
	/**
	 * Text tags that are absent or empty become null. Numeric tags that are absent, empty or not
	 * integers fall back to defaults: type 0, status -99, action 0.
	 */
	private void loadInfo(String s)
	{
		Logger.log("loadInfoXML:" + s);
		// The extraction calls below always receive a non-null string.
		if (s == null) {
			s = "";
		}
		String v = AppUtils.extractVcTagValue(s, "MSG_GUID");
		if (AppUtils.isNullOrEmpty(v)) {
			guid = null;
		}
		else {
			guid = v;
		}
		
		v = AppUtils.extractVcTagValue(s, "MSG_SHARE_ID");
		if (AppUtils.isNullOrEmpty(v)) {
			shareId = null;
		}
		else {
			shareId = v;
		}
		v = AppUtils.extractVcTagValue(s, "item_creator");
		if (AppUtils.isNullOrEmpty(v)) {
			creator = null;
		}
		else {
			creator = v;
		}
		v = AppUtils.extractVcTagValue(s, "msg_sent_at");
		if (AppUtils.isNullOrEmpty(v)) {
			sentAt = null;
		}
		else {
			sentAt = v;
		}
		try {
			v = AppUtils.extractVcTagValue(s, "MSG_TYPE");
			if (AppUtils.isNullOrEmpty(v)) {
				itemType = 0;
			}
			else {
				itemType = Integer.parseInt(v);
			}
		}
		catch (Exception e) {
			Logger.log("Invalid Item Type");
			itemType = 0;
		}
		try {
			v = AppUtils.extractVcTagValue(s, "msg_status");
			if (AppUtils.isNullOrEmpty(v)) {
				status = -99;
			}
			else {
				status = Integer.parseInt(v);
			}
		}
		catch (Exception e) {
			Logger.log("Invalid Item staus");
			status = -99;
		}
		
		try {
			v = AppUtils.extractVcTagValue(s, "MSG_ACTION");
			if (AppUtils.isNullOrEmpty(v)) {
				messageAction = 0;
			}
			else {
				messageAction = Integer.parseInt(v);
			}
		}
		catch (Exception e) {
			Logger.log("Invalid Item Type");
			messageAction = 0;
		}
	
		
		// Only action 1 grants read-write sharing; any other value, including the 0 default, gives
		// false.
		if (messageAction == 1) {
			shareReadWrite = true;
		}
		else {
			shareReadWrite = false;
		}
		
			
	}
	public String getItemXmlPrefix() {
		String x = "";
		x += AppUtils.wrapXMLField("item_type", Integer.toString(itemType));
		x += messageXml;
		return x;
	}
	/**
	 * Starts from messageXml, may replace or extend it, then wraps it as share_msg_xml after a
	 * freshly built share_msg_info block.
	 */
	public String getMessageXmlWithInfo(Context c) {
		String x = messageXml;
		
		try {
			// Pairing actions carry a sync entity instead of a file
			if (messageAction == 1020 ||
				messageAction == 1021 ||
				messageAction == 1023 ||
				messageAction == 1022 
			) {
				AttachSyncEntity aEntity = new AttachSyncEntity();
				String s = AppUtils.extractVcTagValue(messageXml, "x_afSyncEntity");
				aEntity.loadXML(c, s);
				// An entity with a negative itemType leaves x as the original messageXml.
				if (aEntity.itemType >= 0) {
				
					// The direction decides which builder runs; only the outgoing one needs the
					// context.
					if (aEntity.outGoing) {
						x = aEntity.getMessageXMLOutgoing(c, syncType);
					}
					else {
						x = aEntity.getMessageXMLIncoming(syncType);
					}
				}
				
			}	
			else if (AppUtils.isNullOrEmpty(strFile) == false && (itemType == 9 || itemType == 6 || itemType == 10 || itemType == 0)) {
				File f = new File(strFile);
				if (f.exists()) {
					// messageXml may never have been set, so x starts empty and the appended
					// fields are not preceded by the text "null".
					if (x == null) {
						x = "";
					}
					x += AppUtils.wrapXMLField("msg_file", strFile);
					x += AppUtils.wrapXMLField("msg_file_meta", AesCrypto.fileToBase64(strFile));
				}
				else {
					Logger.log("getMessageXMLWithInfo, file doesn't exist:" + strFile);
				}
			}
			
		}
		catch (Exception e) {
			// An error in either branch keeps x as built so far, and the wrapper below is still
			// produced. For example, if fileToBase64 throws, x already holds msg_file but has no
			// msg_file_meta.
			Logger.log("getMessageXMLWithInfo, attach file error:" + e.getMessage());
		}
		// The info block comes first and the body second; loadXml finds each one again by its tag
		// name.
		x = AppUtils.wrapXMLField("share_msg_info", getShareInfo(c)) + AppUtils.wrapXMLField("share_msg_xml", x);
		
		Logger.log("getMessageXMLWithInfo:" + x);
		return x;
	}
	public String packetId = null;
	public String guid = null;
	public String shareId = null;
	public String creator = null;
	public String sentAt = null;
	public String createAt;
	
	/**
	 * -99 is the value used when msg_status is absent or invalid. getShareInfo writes the status
	 * only when it is positive, so this value never goes out in a message.
	 */
	public int status = -99;
	
	
	public String commentItemInfo = null;
	public String messageInfo = null;
	public int messageAction = 0;
	public boolean shareReadWrite = false;
	public int shareMode = 0;
	public AttachSyncEntity attachEntity = null;
	
	/**
	 * Null or empty input returns without touching any field, so a reused object keeps its earlier
	 * values.
	 */
	public void loadXml(String xmlMessage) {
		Logger.log("MessageEntity loadXML:" + xmlMessage);
		if (AppUtils.isNullOrEmpty(xmlMessage)) {
			return;
		}
		String s = AppUtils.extractVcTagValue(xmlMessage, "share_msg_info");
		
		// loadInfo must run first, because the itemType it sets decides whether strFile is read
		// below.
		loadInfo(s);
		messageXml = AppUtils.extractVcTagValue(xmlMessage, "share_msg_xml");
		
		// For other item types, strFile keeps whatever value it had before.
		try {
			if (itemType == 9 || itemType == 6 || itemType == 10 || itemType == 0) {
				strFile = AppUtils.extractVcTagValue(messageXml, "msg_file");
			}
		}
		catch (Exception e) {
			
		}
		 
	}
	public String getShareWithSender() {
		
		if (fromUser == null)
			return "";
		else
			return 
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<USERS>"
				+ "<USER>" + fromUser + "</USER>"
				+ "</USERS>"
				;
			
	}
	
	/**
	 * device_id is always written first and MSG_ACTION is always written. Empty text fields are
	 * left out, and MSG_TYPE is left out when it is 0, which loadInfo turns back into 0. Example:
	 * status -99 is not written, so reloading the block gives -99 again.
	 */
	public String getShareInfo(Context c) {
		String x = "";
		
		x += AppUtils.wrapXMLField("device_id", AppUtils.getAndroidId(c));
		
		if (!AppUtils.isNullOrEmpty(guid))
			x += AppUtils.wrapXMLField("MSG_GUID", guid);
		
		if (!AppUtils.isNullOrEmpty(shareId))
			x += AppUtils.wrapXMLField("MSG_SHARE_ID", shareId);

		
		if (!AppUtils.isNullOrEmpty(sentAt))
			x += AppUtils.wrapXMLField("msg_sent_at", sentAt);
			
		
		if (!AppUtils.isNullOrEmpty(creator)) {
			x += AppUtils.wrapXMLField("item_creator", creator);
		}
			
		if (itemType != 0)
			x += AppUtils.wrapXMLField("MSG_TYPE", Integer.toString(itemType));
		
		x += AppUtils.wrapXMLField("MSG_ACTION", Integer.toString(messageAction));
		
		if (status > 0) {
			x += AppUtils.wrapXMLField("msg_status", Integer.toString(status));
		}
		
		return x;
	}
	public boolean SaveVoiceToFile(String strDestFile){
		try {
			Logger.log("SaveVoiceToFile strDestFile:" + strDestFile);
			// messageXml must already hold the msg_file_meta field added by getMessageXmlWithInfo.
			// Any exception is logged and returned as false.
			String strBase64 = AppUtils.extractVcTagValue(messageXml, "msg_file_meta");
			Logger.log("SaveVoiceToFile strBase64.lenght():" + strBase64.length());
			
			return AesCrypto.saveBase64ToFile(strBase64, strDestFile);
		}
		catch (Exception e) {
			Logger.log("SaveVoiceToFile Error:" + e.getMessage());
			return false;
		}
		
	}
	public void logDetails() {
	  // The string is not built at all when the logger is neither enabled nor writable.
	  if (!Logger.isEnabled() && !Logger.isWritable()) {
	    return;
	  }
	  String s = "";
	  s += "rowId[" + rowId + "]\r\n";
	  s += "packetID[" + packetId + "]\r\n";
	  s += "fromUser[" + fromUser + "]\r\n";
	  s += "toUser[" + toUser + "]\r\n";
	  s += "message[" + message + "]\r\n";
	  s += "message_xml[" + messageXml + "]\r\n";
	  s += "status[" + status + "]\r\n";
	  s += "strFile[" + strFile + "]\r\n";
	  s += "item_rowid[" + itemRowId + "]\r\n";
	  s += "item_type[" + itemType + "]\r\n";
	  s += "sync_type[" + syncType + "]\r\n";
	  s += "guid[" + guid + "]\r\n";
	  s += "creator[" + creator + "]\r\n";
	  s += "sent_at[" + sentAt + "]\r\n";
	  s += "create_at[" + createAt + "]\r\n";
	  s += "share_id[" + shareId + "]\r\n";
	  s += "getShareWithSender[" + getShareWithSender() + "]\r\n";
	  s += "share_readwrite[" + shareReadWrite + "]\r\n";
	  s += "comment_item_info[" + commentItemInfo + "]\r\n";
	  s += "message_info[" + messageInfo + "]\r\n";
	  s += "message_action[" + messageAction + "]\r\n";
	  
	  if (attachEntity != null) {
	    s += "aEntity:" + attachEntity.getXML() + "\r\n"; 
	  }
	  Logger.log(s);
	}
	
	public long itemRowId = -1;
	
	
}
