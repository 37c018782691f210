package com.talvevo.vcorganizer;

import java.io.Serializable;
import java.util.Calendar;

/**
 * No serialVersionUID is declared, so changing the fields changes the default serial version of
 * stored instances.
 */
public class GoogleTaskSyncRecord implements Serializable {
	// A task read from Google Tasks: id, itemName (title), note, tag (status), path (parent),
	// hash (position), itemKey (account), createdTime (due), modifiedTime (updated), syncTime
	// (completed), deleted; rowid is the local task row it is stored in.
	public long rowid=-1;
	public String path;
	public String id;
	public String tag;
	public String hash;
	public Calendar modifiedTime=null;
	public Calendar createdTime=null;
	public Calendar syncTime=null;
    public String itemKey;
    public String itemName;
    public String note;
    public boolean deleted;
	
}
