/*
 * Collects import result entries, each with a title, a date and a type, and counts types 1, 2 and
 * 5, which get the add, delete and pen icons. A filter picks the visible entries: filter 0 makes
 * the full list itself visible, and any other value builds a new list holding only entries of that
 * type. The getEntry accessors index the visible list, so they return default values until
 * setFilter has been called. sortEntries orders the full list by date plus title, or by title
 * alone.
 */
package com.talvevo.vcorganizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ImportReport {

	public int sortOrder;
	public int filterType = 0;

	SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.dateTimeFormat);

	int addCount = 0;
	int deleteCount = 0;
	int updateCount = 0;

	ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>();
	/**
	 * Stays null until the first setFilter call; each accessor checks for null before indexing.
	 */
	ArrayList<ReportEntry> visibleEntries = null;

	public int getVisibleCount() {
		if (visibleEntries == null) {
			return 0;
		}
		return visibleEntries.size();
	}

	/**
	 * A nonzero filter means visibleEntries is a separate copy, which is safe to clear. With
	 * filter 0 it is the entries list itself, so clearing it would erase the report.
	 */
	public void setFilter(int filter) {
		if (visibleEntries != null)
			if (filterType != 0)
				visibleEntries.clear(); // clear any previous entries.
		filterType = filter;
		// Filter 0 shares the entries list, so later adds and sorts show up at once. A filtered
		// list is a snapshot taken now that does not see later adds or reorders.
		visibleEntries = filterType != 0 ? filterEntries(filterType) : entries;
	}

	private ArrayList<ReportEntry> filterEntries(int filter) {
		ReportEntry entry;
		ArrayList<ReportEntry> tempList = new ArrayList<ReportEntry>();
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			entry = entries.get(i);
			if (entry.type == filter) {
				tempList.add(entry);
			}
		}

		return tempList;
	}

	public void addEntryFrom(Contact contact, int type) {
		addRawEntry(contact.getShortName(), contact.getPrimaryPhone(), type);
	}

	public void addEntry(String title, String date, int type) {

		ReportEntry entry = new ReportEntry();
		entry.title = title;
		entry.date = date;

		if (entry.date == null) {
			// A null date is replaced by a fixed key string, so that later sorting and date
			// parsing get a value.
			entry.date = "400000000000";
		}

		entry.type = type;

		if (type == 1)
			addCount++;
		if (type == 2)
			deleteCount++;
		if (type == 5)
			updateCount++;

		entries.add(entry);
	}

    public int getEntryType(int pos) {
		if (visibleEntries == null) {
			// Type 7 is the value the row click listener shows as the no-change hint.
			return 7; // no change.
		}
        return visibleEntries.get(pos).type;
    }

    public void clear() {
        addCount = 0;
        deleteCount = 0;
        updateCount = 0;
		entries.clear();
		if(visibleEntries != null)
			visibleEntries.clear();
	}

    /**
     * Same as addEntry except that a null date is kept as null.
     */
    public void addRawEntry(String title, String date, int type) {

		ReportEntry entry = new ReportEntry();
		entry.title = title;
		entry.date = date;
		entry.type = type;

        if (type == 1)
            addCount++;
        if (type == 2)
            deleteCount++;
        if (type == 5)
            updateCount++;

        entries.add(entry);
    }

    public String getEntryTitle(int pos) {
		if (visibleEntries == null) {
			return "";
		}
        return visibleEntries.get(pos).title;
    }

    public void sortEntries() {
        // Any sortOrder other than 0 or 2 leaves the order unchanged.
        if (sortOrder == 0) {
            Collections.sort(entries, new DateTitleComparator(this));
        }
        if (sortOrder == 2) {
            Collections.sort(entries, new TitleComparator(this));
        }
    }

    public String getEntryDate(int pos) {
		if (visibleEntries == null) {
			return "";
		}
		// With sortOrder 0 the stored date is a key that is parsed and reformatted with
		// dateTimeFormat; otherwise the raw string is shown.
		if (sortOrder == 0) {
            Calendar cal = AppUtils.parseDateKey(visibleEntries.get(pos).date);
            return dateFormat.format(cal.getTime());
        }
		return visibleEntries.get(pos).date;
    }

    public int getEntryIcon(int pos) {

		if (visibleEntries == null) {
			return R.drawable.tran24;
		}

		int type = visibleEntries.get(pos).type;

        if (type == 1) {
            return R.drawable.add24;
        }

        if (type == 2) {
            return R.drawable.delete24;
        }
        if (type == 5) {
            return R.drawable.pen24;
        }
        if (type == 6) {
            return R.drawable.exclam24;
        }
        if (type == 4) {
            return R.drawable.ban24;
        }

        return R.drawable.tran24;
    }
}
