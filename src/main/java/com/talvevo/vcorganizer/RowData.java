/*
 * Holds one row's id, title, notes, share mode and checked flag, with getters that turn missing
 * values into fixed defaults.
 */
package com.talvevo.vcorganizer;

class RowData
{
	final TaskExpandableListAdapter		owner;
		public long	rowId;
		public boolean checked;
		public String 	title;
		public String 	notes;
		public String 	shareMode;
	
	public RowData( final TaskExpandableListAdapter owner, long id, String title, String notes, String sm )
	{
		this.owner = owner;
		rowId = id;
		this.title = title;
		this.notes = notes;
		this.setShareMode(sm);
	}
	
	public String getShareMode()
   	{
   		return shareMode;
   	}
   	public void setShareMode(String sm)
   	{
   		// Null or empty share modes become "0", both here and through the constructor, which calls
   		// this setter.
   		shareMode = sm;
		if(AppUtils.isNullOrEmpty(shareMode))
			shareMode = "0";
   	}
	
	public void setChecked( boolean checked )
	{
		this.checked = checked;
	}
	public boolean isChecked()
	{
		return checked;
	}
	
	public String getNotes()
	{
		if(notes == null)
			return "";
		return notes;
	}
	
	public long getId()
	{
		 return rowId;
	}
	
	public String getTitle()
	{
		 // A negative row id gives an empty title, whatever title holds.
		 if(rowId < 0)
			 return "";
		 return title;
	}
}
