/*
 * Sorts events in ascending order by start date, then item type, all-day value, full start
 * date-time and finally recurrence rule, ignoring case.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class SearchAscendingEventComparator implements Comparator {

	public int compareEvents(EventItem e1, EventItem e2) {

		try {
			// Only the first eight characters of each start string count here, so events whose
			// starts share that prefix tie and fall through to the finer keys; a string of eight
			// or fewer characters is compared whole.
			int out = datePart(e1.getStartDateTime()).compareTo(datePart(e2.getStartDateTime()));
			if (out == 0) {
				if (e1.getItemType() == e2.getItemType()) {
					if (e1.getAllDayValue() == e2.getAllDayValue()) {
						if (e1.getStartDateTime().compareTo(e2.getStartDateTime()) == 0) {
							return e1.getRecurrenceRule().compareToIgnoreCase(e2.getRecurrenceRule());
						} else {
							return e1.getStartDateTime().compareTo(e2.getStartDateTime());
						}
					} else {
						// The lower value sorts first. Equal values never reach these branches, so
						// neither returns 0.
						return e1.getAllDayValue() < e2.getAllDayValue() ? -1 : 1;
					}
				} else {
					return e1.getItemType() < e2.getItemType() ? -1 : 1;
				}
			} else {
				return out;
			}
		} catch (Exception error) {
			try {
				Logger.log("e1.Title()" + e1.getRecurrenceRule());
				Logger.log("e2.Title()" + e2.getRecurrenceRule());
			} catch (Exception err) {
			}
			Logger.log("EventComparator Error:" + error.getMessage());
			return -1;
		}
	}

	static String datePart(String s) {
		return s.length() > 8 ? s.substring(0, 8) : s;
	}

	public int compare(Object o1, Object o2) {
		EventItem e1, e2;
		e1 = (EventItem) o1;
		e2 = (EventItem) o2;

		return compareEvents(e1, e2);
	}
}
