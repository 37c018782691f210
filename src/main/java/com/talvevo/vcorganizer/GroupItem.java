/*
 * Mutable holder for one group or contact entry's display fields, where -1 ids mean unset.
 */
package com.talvevo.vcorganizer;

public class GroupItem {
	public GroupItem() { }
    public String displayName = null;
    public long rowId = -1;
    public long groupId = -1;
    public String colorCode = null;
    public String notes = null;
    public int priority = 0;
    public String phone = null;
    public boolean favorite = false;
    public String sortKey;
	public String photoUri = null;
	public String searchKey;
	public String email = null;
	/**
	 * Restores the initial values for reuse; sortKey and searchKey become null.
	 */
	public void reset()
	{
		notes = null;
		displayName = null;
		rowId = -1;
		groupId = -1;
		photoUri = null;
		colorCode = null;
		notes = null;
		phone = null;
		favorite = false;
		priority = 0;
		sortKey = null;
		searchKey = null;
	}
}
