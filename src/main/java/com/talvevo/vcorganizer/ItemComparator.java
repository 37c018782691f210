package com.talvevo.vcorganizer;

import java.util.Comparator;

/**
 * Orders EventWrapper objects with CalendarEventHelper.compareEvents. compare casts both
 * arguments, so other types throw ClassCastException.
 */
class ItemComparator implements Comparator
{
	public int compareItems(EventWrapper e1, EventWrapper e2)
	{
		return CalendarEventHelper.compareEvents(e1, e2);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItems((EventWrapper) arg0, (EventWrapper) arg1);				
	}
}
