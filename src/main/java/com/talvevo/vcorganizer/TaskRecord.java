package com.talvevo.vcorganizer;

/**
 * Plain holder for one task's fields. reminderTime starts at -1.
 */
public class TaskRecord {

	public long rowId;
	public String title;
	public String notes;
	public int importance;

	public String category;

	public String startDate;
	public int status =0;

	public int colorIndex;
	public long reminderTime =-1;
	public int recurrenceType =0;
	public boolean isRecurring = false;

	// An entry of a sync batch: the item's row and type, and its XML when it is already built.
	public long itemRowId = -1;
	public int itemType;
	public String xml;
	
}
