package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Filter state. The time values are raw longs, with 0 as the default.
 */
public class FilterCriteria {

	ArrayList<Long> selectedIds = new ArrayList<Long>();

    ArrayList<Long> pendingIds   = new ArrayList<>();
    ArrayList<Long> pendingDates = new ArrayList<>();
	
	public boolean sortDescending = false;
	
	public Calendar calendar = null;
		
	public boolean filterEnabled = false;
	public boolean rangeEnabled = false;
	public long startTime = 0;
    public long endTime = 0;


	public boolean modified = false;

	/** Set once a filter text has been built into this object. */
	public boolean inited = false;

	/** The category matches are a snapshot: stale once items changed after it was taken. */
	public boolean needsReload() {
		return calendar == null || AppUtils.eventsChanged || AppUtils.tasksChanged;
	}

    /**
     * Returns every field to its declared default, including modified. A reset criteria object
     * therefore reads as unchanged.
     */
    public void reset() {
        this.selectedIds.clear();
        this.pendingIds.clear();
        this.pendingDates.clear();
        

        this.endTime = 0;

        this.sortDescending = false;
        
        this.calendar = null;
        
        
        this.filterEnabled = false;
        this.rangeEnabled = false;
        this.startTime = 0;
        this.modified = false;
        this.inited = false;
    }
}
