/*
 * Holds one attachment's sync state and converts it to and from tagged XML for the message queue.
 * loadXML reads back the persisted form that getXML writes inside x_afSyncEntity, and for outgoing
 * entries it rebuilds fileAttach under the item's folder. loadXML4VCOIncomingRequest does the same
 * for a request, but relies on itemType and itemRowid already set by the caller.
 * getMessageXMLIncoming and getMessageXMLOutgoing build the x_afile payload for one transfer step;
 * the outgoing one sends the file's sync info at nextSyncIndex 0 and chunk nextSyncIndex-1 after
 * that. saveDB2Queue checks the entity, skips it when an equal file is already queued, and hands
 * it to SyncMessageSender.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AttachSyncEntity {
	public String androidKey;
	public String outlookKey;
	public int itemType;
	public long itemRowid;
	/**
	 * -1 means no exception row; getXML writes it only when it is at least 0 and itemOrgDate is
	 * set, and loadXML reads it only for entries with an original date.
	 */
	public long exceptionRowid =-1;
	public String itemOrgDate;
	public String itemEntryId;
	/**
	 * Stays -1 until x_cfsize is loaded; getXML writes it as is, so an unknown size round-trips as
	 * -1.
	 */
	public long fileSize = -1;
	
	
	public java.util.Calendar lmt = null;
	public java.io.File fileAttach = null;
	
	/**
	 * Step pointer for outgoing transfers: 0 sends the file's sync info, and any n above 0 sends
	 * chunk n-1, so 3 sends chunk 2.
	 */
	public int nextSyncIndex = 0;
	public int reserved = 0;
    public Calendar lastSyncTime = null;
    
    public boolean outGoing = false;
    
    public String name = null;
    
    public boolean overflow = false;
    
    /**
     * -1 means unknown; getXML omits x_afsteps while it is negative, but getMessageXMLIncoming
     * writes it in every case.
     */
    public int steps = -1;
    
    /**
     * A negative value makes getXML and getMessageXMLOutgoing emit err_code, and in the outgoing
     * message it takes the place of x_afcontent; loadXML resets it to 0 before reading.
     */
    public int errCode = 0;
    
    /**
     * Builds the step message for an incoming, named attachment: identity, lmt, overflow flag and
     * step position, with no file content. Any exception yields an empty string.
     */
    public String getMessageXMLIncoming(int codepage){
    	String result = "";
    	try{
    		
    		
    		result += AppUtils.wrapXMLField("x_afname", name);
    		result += AppUtils.wrapXMLField("x_afItemEntryID", itemEntryId);
    		result += AppUtils.wrapXMLField("x_afItemType", Integer.toString(itemType));
    		// With codepage 1 the keys trade tags, so outlookKey goes out as x_afankey and
    		// androidKey as x_afolkey; other codepages keep each key under its own tag.
    		if(codepage == 1){//send to Android
    			if(outlookKey != null)
    				result += AppUtils.wrapXMLField("x_afankey", outlookKey);
    			if(androidKey != null)
    				result += AppUtils.wrapXMLField("x_afolkey", androidKey);
    		}
    		else{//send to Outlook
	    		if(androidKey != null)
	    			result += AppUtils.wrapXMLField("x_afankey", androidKey);
	    		if(outlookKey != null)
	    			result += AppUtils.wrapXMLField("x_afolkey", outlookKey);
    		}

    		if(!AppUtils.isNullOrEmpty(itemOrgDate)){
    			result += AppUtils.wrapXMLField("x_afItemOrgDate", itemOrgDate);
    		}
    		
    		if(lmt != null){
    			result += AppUtils.wrapXMLField("x_aflmt", AppUtils.formatDateTimeWithSeconds(lmt));
    		}
    		
    		if(this.overflow)
    			result += AppUtils.wrapXMLField("x_afoverflow", "True");
    		result +=  AppUtils.wrapXMLField("x_afNextSyncIndex", Integer.toString(nextSyncIndex));
    		result +=  AppUtils.wrapXMLField("x_afsteps", Integer.toString(steps));
    		
    	}
    	catch(Exception ex){
    		Logger.log("AttachSyncEntity getMessageXMLIncoming Error:" + ex.getMessage());
    		result = "";
    	}
    	
    	// Only a non-empty body is wrapped, so an error gives the caller an empty string rather
    	// than an empty x_afile element.
    	if(!AppUtils.isNullOrEmpty(result))
    		result = AppUtils.wrapXMLField("x_afile", result);
    	
    	
    	return result;
    }
    
	/**
	 * 
	 * @param codepage 1 to send to Android, otherwise to Outlook
	 * @return XML string wrapped in x_afile, or empty on error
	 */
	public String getMessageXMLOutgoing(Context context, int codepage){
		String result = "";
		try{
			Logger.log("getMessageXMLOutgoing");
			
			if(fileAttach!=null)
			{
				Logger.log("getMessageXMLOutgoing fileAttach.getAbsolutePath():"+fileAttach.getAbsolutePath());
			}
			String strContent = "";
			String strContent2 = "";
			// At index 0 the payload is the sync info itself; later indexes send chunk
			// nextSyncIndex-1, so index 1 sends chunk 0. Both branches fetch the info because the
			// chunk count is read from it.
			if(nextSyncIndex==0)
			{
				strContent=AttachmentUtils.getFileSyncInfo(context, fileAttach);
				strContent2=strContent;
			}
			else
			{
				strContent=AttachmentUtils.getFileSyncInfo(context, fileAttach);
				strContent2=AttachmentUtils.getFileChunk(context, fileAttach, nextSyncIndex-1);
			}
			Logger.log("strContent p0:"+strContent);
			String numChunks=AppUtils.extractVcTagValue(strContent, "x_afsteps");
			// A missing x_afsteps in the info is sent as 0 chunks.
			if(AppUtils.isNullOrEmpty(numChunks))
			{
				numChunks="0";
			}
	    	
			// The part name carries the step, so report.pdf at index 2 becomes report.pdf.p2. This
			// needs fileAttach set; a failure anywhere in the try returns an empty string.
			result += AppUtils.wrapXMLField("x_afname", fileAttach.getName() + ".p" + nextSyncIndex); 
			result += AppUtils.wrapXMLField("x_afItemEntryID", itemEntryId);
			// Same key swap for codepage 1 as in getMessageXMLIncoming.
			if(codepage == 1){//send to Android
				if(outlookKey != null)
					result += AppUtils.wrapXMLField("x_afankey", outlookKey);
				if(androidKey != null)
					result += AppUtils.wrapXMLField("x_afolkey", androidKey);
			}
			else{///send to outlook
				if(androidKey != null)
					result += AppUtils.wrapXMLField("x_afankey", androidKey);
	    		if(outlookKey != null)
					result += AppUtils.wrapXMLField("x_afolkey", outlookKey);
			}
			
			// A negative errCode sends err_code in place of content, so no chunk data goes with
			// it.
			if (errCode<0)
			{
				result += AppUtils.wrapXMLField("err_code", Integer.toString(errCode));
			}
			else
			{
				result += AppUtils.wrapXMLField("x_afcontent", strContent2);
			}
			
			if(!AppUtils.isNullOrEmpty(itemOrgDate)){
				result += AppUtils.wrapXMLField("x_afItemOrgDate", itemOrgDate);
			}
			
			result += AppUtils.wrapXMLField("x_afNextSyncIndex", Integer.toString(nextSyncIndex));
			result += AppUtils.wrapXMLField("x_afsteps", numChunks);
			
			if(lmt != null)
				result += AppUtils.wrapXMLField("x_aflmt", AppUtils.formatDateTimeWithSeconds(lmt));
			
			if(!AppUtils.isNullOrEmpty(name))
				result += AppUtils.wrapXMLField("x_afname",name);
    	}
    	catch(Exception ex){
    		Logger.log("AttachSyncEntity getMessageXML Error:" + ex.getMessage());
    		result = "";
    	}
		
		if(!AppUtils.isNullOrEmpty(result))
    		result = AppUtils.wrapXMLField("x_afile", result);
		
		
		return result;
	}
	
	/**
	 * Restores the persisted form written by getXML. itemType starts at -1, so empty input or a
	 * failure caught by the outer catch leaves the entity marked invalid, and saveDB2Queue then
	 * refuses it.
	 */
	public void loadXML(Context context, String xml){
		try{
			//reset itemtype
			itemType = -1;
			
			Logger.log("AttachSyncEntity LoadXML:" + xml);
			if(AppUtils.isNullOrEmpty(xml))
				return;
			androidKey = AppUtils.extractVcTagValue(xml, "x_afankey"); 
			outlookKey = AppUtils.extractVcTagValue(xml, "x_afolkey");
			// Type and row id share one guard: if the type parses but the row id does not,
			// itemType keeps its new value and itemRowid keeps its old one.
			try{
				itemType = Integer.parseInt(AppUtils.extractVcTagValue(xml, "x_afItemType"));
	    		itemRowid = Long.parseLong(AppUtils.extractVcTagValue(xml, "x_afItemRowid"));
			}
			catch(Exception ex1){
				Logger.log("AttachSyncEntity itemType and item_rowid are not loaded.");
			}
			itemOrgDate = AppUtils.extractVcTagValue(xml, "x_afItemOrgDate");
			itemEntryId = AppUtils.extractVcTagValue(xml, "x_afItemEntryID");
			
			try{
				// The exception row is read only when an original date is present, matching
				// getXML, which writes it only then.
				if(!AppUtils.isNullOrEmpty(itemOrgDate)){
					String tmp = AppUtils.extractVcTagValue(xml, "x_afExceptionRowid");
					if(!AppUtils.isNullOrEmpty(tmp))
						exceptionRowid = Long.parseLong(tmp);
				}
			}
			catch(Exception ex1){
				Logger.log("Get Exception RowID Error:" + ex1.getMessage());
			}
			
			try{
				String tmp = AppUtils.extractVcTagValue(xml, "x_cfsize");
				if(!AppUtils.isNullOrEmpty(tmp))
					fileSize = Long.parseLong(tmp);
			}
			catch(Exception ex){
				Logger.log("Load File Size Error:" + ex.getMessage());
			}

			try{
				// Reset first so a missing err_code leaves 0 instead of an earlier error.
				errCode=0;
				String tmp = AppUtils.extractVcTagValue(xml, "err_code");
				if(!AppUtils.isNullOrEmpty(tmp))
					errCode = Integer.parseInt(tmp);
			}
			catch(Exception ex){
				Logger.log("Load Error Size Error:" + ex.getMessage());
			}

			try{
				String tmp = AppUtils.extractVcTagValue(xml, "x_afsteps");
				if(!AppUtils.isNullOrEmpty(tmp))
					steps = Integer.parseInt(tmp);
			}
			catch(Exception ex){
				Logger.log("Load Step Size Error:" + ex.getMessage());
			}

			
			String str = AppUtils.extractVcTagValue(xml, "x_aflmt");
	    	if(AppUtils.isNullOrEmpty(str))
	        {
	        	lmt = null;
	        }
	        else
	        	lmt = AppUtils.parseDate(str);
	    	
	    	overflow = AppUtils.parseBoolean(AppUtils.extractVcTagValue(xml, "x_afoverflow"));
	    	
	    	// This parse has no guard of its own: a value that does not parse lands in the outer
	    	// catch and sets itemType to -1.
	    	nextSyncIndex = Integer.parseInt(AppUtils.extractVcTagValue(xml, "x_afNextSyncIndex"));
			str = AppUtils.extractVcTagValue(xml, "x_aflastSyncTime");
			if(AppUtils.isNullOrEmpty(str))
	        {
	        	lastSyncTime = null;
	        }
	        else
	        	lastSyncTime = AppUtils.parseDate(str);
			outGoing = AppUtils.parseBoolean(AppUtils.extractVcTagValue(xml, "x_afoutGoing"));
	        
	        if(outGoing){
		        //for out going, derive file path 
		        long row_id_2use = itemRowid;
		        // A type-2 entry with an original date keeps its files under the exception row's
		        // folder, not under the parent item's folder.
		        if(itemType == 2 && !AppUtils.isNullOrEmpty(itemOrgDate))
		        {
					row_id_2use = exceptionRowid;
		        }
				final String filename = AppUtils.extractVcTagValue(xml, "x_afname");
				final String path = AttachmentUtils.getItemFolder(context, itemType, row_id_2use, androidKey, false);
				// resolveItemFile throws if the name points outside that folder, and that also
				// ends in the outer catch with itemType -1.
				this.fileAttach = resolveItemFile(path, filename);
	        }
	        else{//incoming
	        	// Incoming entries keep only the name; no local file is resolved for them.
	        	name = AppUtils.extractVcTagValue(xml, "x_afname");
	        }
		}
		catch(Exception ex){
    		itemType = -1;
    		Logger.log("AttachSyncEntity LoadXML Error:" + ex.getMessage());
    	}
		
	}
	
	/**
	 * Fills an entity for an incoming request. itemType and itemRowid are not read from the XML,
	 * so the caller must set them first. The exception row comes from the calendar database, not
	 * from the XML.
	 */
	public void loadXML4VCOIncomingRequest(ContactDatabase calDb, Context context, String xml){
		try{
			Logger.log("LoadXML4VCOIncomingRequest LoadXML:" + xml);
			if(AppUtils.isNullOrEmpty(xml))
				return;
			androidKey = AppUtils.extractVcTagValue(xml, "x_afankey"); 
			outlookKey = AppUtils.extractVcTagValue(xml, "x_afolkey");
			itemOrgDate = AppUtils.extractVcTagValue(xml, "x_afItemOrgDate");
			itemEntryId = AppUtils.extractVcTagValue(xml, "x_afItemEntryID");
			
			try{
				if(!AppUtils.isNullOrEmpty(itemOrgDate) && this.itemType == 2){
					// Only a type-2 entry with an original date is looked up; a null event leaves
					// exceptionRowid unchanged.
					EventData ev = calDb.getEvent(this.itemRowid, this.itemOrgDate, false);
					if(ev != null)
						exceptionRowid = ev.rowId;
				}
			}
			catch(Exception ex2){
				Logger.log("Get Exception RowID Error:" + ex2.getMessage());
			}

			String str = AppUtils.extractVcTagValue(xml, "x_aflmt");
	    	if(AppUtils.isNullOrEmpty(str))
	        {
	        	lmt = null;
	        }
	        else
	        	lmt = AppUtils.parseDate(str);
	    	
	    	// As in loadXML, a value that does not parse ends in the outer catch and sets itemType
	    	// to -1.
	    	nextSyncIndex = Integer.parseInt(AppUtils.extractVcTagValue(xml, "x_afNextSyncIndex"));
			
			try{
				String tmp = AppUtils.extractVcTagValue(xml, "x_afsteps");
				if(!AppUtils.isNullOrEmpty(tmp))
					steps = Integer.parseInt(tmp);
			}
			catch(Exception ex){
				Logger.log("Load Step Size Error:" + ex.getMessage());
			}
	    	
			str = AppUtils.extractVcTagValue(xml, "x_aflastSyncTime");
			if(AppUtils.isNullOrEmpty(str))
	        {
	        	lastSyncTime = null;
	        }
	        else
	        	lastSyncTime = AppUtils.parseDate(str);
	        
	        //derive file path for the incoming request
	        long row_id_2use = itemRowid;
	        // Same folder choice as loadXML: a type-2 entry with an original date uses the
	        // exception row.
	        if(itemType == 2 && !AppUtils.isNullOrEmpty(itemOrgDate))
	        {
				row_id_2use = exceptionRowid;
	        }
			final String filename = AppUtils.extractVcTagValue(xml, "x_afname");
			final String path = AttachmentUtils.getItemFolder(context, itemType, row_id_2use, androidKey, false);
			this.fileAttach = resolveItemFile(path, filename);
			
			Logger.log("LoadXML4VCOIncomingRequest file_android_key:" + androidKey);
			Logger.log("LoadXML4VCOIncomingRequest filename:" + path + "/" + filename);
			Logger.log("LoadXML4VCOIncomingRequest file exists:" + path + "/" + fileAttach.exists());
	        
	        	
		}
		catch(Exception ex){
    		itemType = -1;
    		Logger.log("AttachSyncEntity LoadXML4VCOIncomingRequest Error:" + ex.getMessage());
    	}
		
	}
	
	/**
	 * Builds path/filename and accepts it only if its canonical path lies inside the canonical
	 * folder; a name such as ../other.txt resolves outside it and throws IOException.
	 */
	private static File resolveItemFile(String path, String filename) throws IOException {
		File file = new java.io.File(path + "/" + filename);
		String basePath = new File(path + "/").getCanonicalPath();
		// The trailing separator stops a sibling folder with a longer name from passing the prefix
		// test: with base /a/item1, the file /a/item10/x would otherwise match.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("Attachment name outside item folder: " + filename);
		return file;
	}
	
	/**
	 * Returns true only when the entity is valid, is not a copy of a queued message, and
	 * SyncMessageSender returns 0 or more. Any exception is logged and gives false.
	 */
	public boolean saveDB2Queue(TaskDatabase contactDB, String userid, int fileAction, boolean bCheck4ExistingFile, boolean flush_now, long group_id){
		boolean bSucc = false;
		try{
			userid = MessageHelper.getUserId(userid);
			Logger.log("SaveDB2Queue userid:" + userid);
			Logger.log("SaveDB2Queue checkExist4NewItem:" + bCheck4ExistingFile);
			
			//do not save - invalid parameter
			if(itemType < 0 || itemRowid <0 || AppUtils.isNullOrEmpty(androidKey)){
				Logger.log("SaveDB2Queue, invalid item info, skip.");
				return false;
			}
			
			//check to see if we already have same file in sync queue to prevent huge file may be transmitted multiple times.
			//doing so by check items in outbox with item_rowid and item_type.
			
			if(bCheck4ExistingFile){
				try{
					// The queued message is looked up by user, action, row id, type and
					// androidKey, and its XML is compared with this entity's lmt and name.
					MessageEntity tmpME = contactDB.getMessage(userid, fileAction, itemRowid, itemType, androidKey);
					if(tmpME != null){
						Logger.log("SaveDB2Queue tmpME.message_xml:" + tmpME.messageXml);
						String org_lmt = AppUtils.extractVcTagValue(tmpME.messageXml, "x_aflmt");
						String org_name = AppUtils.extractVcTagValue(tmpME.messageXml, "x_afname");
						boolean org_Outgoing = AppUtils.parseBoolean(AppUtils.extractVcTagValue(tmpME.messageXml, "x_afoutGoing"));
						
						String new_lmt = AppUtils.formatDateTimeWithSeconds(lmt);
						String new_name="";
						// Outgoing entities compare the local file's name and incoming ones the
						// name field, the same choice getXML makes for x_afname.
						if(outGoing)
							new_name = fileAttach.getName();
						else
							new_name = name;
						
						Logger.log("SaveDB2Queue org_lmt/new_lmt:" + org_lmt + "/" + new_lmt);
						Logger.log("SaveDB2Queue org_name/new_name:" + org_name + "/" + new_name);
						Logger.log("SaveDB2Queue org_Outgoing/outGoing:" + org_Outgoing + "/" + outGoing);
						
						//a missing lmt on either side counts as the same lmt
						boolean bSameLmt = true;
						if(AppUtils.isNullOrEmpty(org_lmt) || AppUtils.isNullOrEmpty(new_lmt))
							bSameLmt = true;
						else{
							bSameLmt = AppUtils.isEqualNullSafe(new_lmt, org_lmt);
						}
						
						// Example: a queued a.pdf with no lmt against a new a.pdf gives bSameLmt
						// and bSameName true, so it is skipped; a new b.pdf would be queued.
						boolean bSameName = AppUtils.isEqualNullSafe(new_name, org_name);
						
						//nothing is different, do not queue it again.
						if(bSameLmt && bSameName){
							Logger.log("SaveDB2Queue, same file with same lmt, skip.");
							return false;
						}
					}
				}	
				catch(Exception ex){
					// A failed check is logged and the entity is queued anyway.
					Logger.log("SaveDB2Queue, check same file error:" + ex.getMessage());
				}
			}
			
			if(SyncMessageSender.sendAttachmentToOutlook(contactDB, userid, fileAction, this, flush_now, group_id) >= 0)
				bSucc = true;
			
			if(bSucc)
				Logger.log("SaveDB2Queue, saved");
			
			return bSucc;
		}
		catch(Exception ex){
			Logger.log("AttachSyncEntity SaveDB2Queue Error:" + ex.getMessage());
		}
		
		return bSucc;
	}
	
	/**
	 * Writes the persisted form that loadXML reads back, with each key under its own tag and no
	 * codepage swap. Optional fields are left out by the same rules loadXML relies on, and any
	 * exception yields an empty string.
	 */
	public String getXML(){
		String sXML = "";
		try {
			if(this.androidKey != null)
				sXML = AppUtils.wrapXMLField("x_afankey", androidKey);
			if(this.outlookKey != null)
				sXML += AppUtils.wrapXMLField("x_afolkey", outlookKey);
			
			sXML += AppUtils.wrapXMLField("x_afItemType", Integer.toString(this.itemType));
			sXML += AppUtils.wrapXMLField("x_afItemRowid", Long.toString(this.itemRowid));
			
			if(this.exceptionRowid >=0 && !AppUtils.isNullOrEmpty(itemOrgDate))
				sXML += AppUtils.wrapXMLField("x_afExceptionRowid", Long.toString(this.exceptionRowid));
			
			sXML += AppUtils.wrapXMLField("x_afItemEntryID", itemEntryId);
			sXML += AppUtils.wrapXMLField("x_afItemOrgDate", itemOrgDate);
			sXML += AppUtils.wrapXMLField("x_cfsize",Long.toString(fileSize));
			if(steps >=0){
				sXML += AppUtils.wrapXMLField("x_afsteps", Integer.toString(steps));
			}
			if (errCode<0)
			{
				sXML += AppUtils.wrapXMLField("err_code",Long.toString(errCode));
			}
			
			if(lmt != null)
				sXML += AppUtils.wrapXMLField("x_aflmt", AppUtils.formatDateTimeWithSeconds(lmt));
			
			// Outgoing entities store the file's name and incoming ones the name field; loadXML
			// uses this value to rebuild fileAttach or to restore name.
			if(outGoing){
				if(fileAttach != null)
				{
					sXML += AppUtils.wrapXMLField("x_afname",fileAttach.getName());
				}
			}
			else if(!AppUtils.isNullOrEmpty(name))
			{
				sXML += AppUtils.wrapXMLField("x_afname",name);
			}
			
			if(this.overflow)
				sXML += AppUtils.wrapXMLField("x_afoverflow", "True");
			
			sXML += AppUtils.wrapXMLField("x_afNextSyncIndex", Integer.toString(nextSyncIndex));
			if (lastSyncTime!=null)
			{
				sXML += AppUtils.wrapXMLField("x_aflastSyncTime", AppUtils.formatDateTimeWithSeconds(lastSyncTime));
			}
			if(this.outGoing)
				sXML += AppUtils.wrapXMLField("x_afoutGoing","True");
			
			sXML = AppUtils.wrapXMLField("x_afSyncEntity", sXML);
		}
		catch(Exception ex){
			Logger.log("AttachSyncEntity getXML Error:" + ex.getMessage());
			sXML = "";
		}
		return sXML;
	}		
	
	/**
	 * Reads the chunk count from the sidecar file beside the attachment, so /x/doc.pdf is paired
	 * with /x/doc.pdf.vc_info. A missing file or tag, an unparsable value or a null fileAttach
	 * returns 0.
	 */
	public int getFileStepsSize()
	{
		try
		{
			String fInfoPath=fileAttach.getAbsolutePath() + ".vc_info";
			String strContent = AppUtils.readFileText(fInfoPath);

			return Integer.parseInt(AppUtils.extractVcTagValue(strContent, "x_afsteps"));
		} 
		catch (Exception ex) 															  
		{																	
			Logger.log("getFileStepsSize Error:" +  ex.getMessage());						
		}										
		return 0;
	}	
}
