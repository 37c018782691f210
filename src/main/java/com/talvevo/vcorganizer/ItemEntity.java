/*
 * A plain record of a stored item: folder, title, body, link and attachment lists, guids and sync
 * state. It has a debug dump of some of its fields, and its ordering and equality depend on the
 * title alone.
 */
package com.talvevo.vcorganizer;

public class ItemEntity implements Comparable{
	public long rowId = -1;
	public long primaryFolder = 0;
	public String lmt;
	public String entryId;
	public String storeId;
	public String category = "";
	public int syncState = 0;
	public String title;
	public String folderName = null;
	public String body;
	public String parentGuid = null;
	public String parentId = null;
	public boolean isDirty = false;
	public String linkGuids = null;
	public String linkLinks = null;
	public String attachFiles = null;
	public String deleteFiles = null;
	public String itemGuid = null;
	public String ownerGuid = null;
	public String accountId = null;
	
	public void logDetails() {
	  if (!Logger.isEnabled() && !Logger.isWritable()) {
	    return;
	  }
	  String s = "";
	  s += "rowId[" + rowId + "]\r\n";
	  s += "primary_folder[" + primaryFolder + "]\r\n";
	  s += "lmt[" + lmt + "]\r\n";
	  s += "entryID[" + entryId + "]\r\n";
	  s += "storeID[" + storeId + "]\r\n";
	  s += "category[" + category + "]\r\n";
	  s += "title[" + title + "]\r\n";
	  s += "link_guids[" + linkGuids + "]\r\n";
	  s += "link_links[" + linkLinks + "]\r\n";
	  s += "attach_files[" + attachFiles + "]\r\n";
	  s += "delete_files[" + deleteFiles + "]\r\n";
	  s += "body[" + body + "]\r\n";
	  Logger.log(s);
	}
	
	
	/**
	 * Orders items by title with String.compareTo, which is case-sensitive: "Zebra" sorts before
	 * "apple". Passing any object that is not an ItemEntity throws ClassCastException.
	 */
	public int compareTo(Object o) {
		ItemEntity ie = (ItemEntity) o;
		int i = (title.compareTo(ie.title));
		return i;
	}
	
	/**
	 * Matches compareTo: two entities with the same title are equal even if their rowId or other
	 * fields differ.
	 */
	public boolean equals(Object o) {
		if (! (o instanceof ItemEntity)) {
			return false;
		}
		return ((ItemEntity) o).title.compareTo(this.title) == 0;
		
	}
	
	
}
