/*
 * Orders EventWrapper items by delegating each comparison to CalendarEventHelper.compareEvents;
 * compare casts both arguments, so every sorted element must be an EventWrapper.
 */
package com.talvevo.web2phone.webserver;

import com.talvevo.vcorganizer.CalendarEventHelper;
import com.talvevo.vcorganizer.EventWrapper;

import java.util.Comparator;

class DateItemComparator implements Comparator{

		public int compareItems(EventWrapper item1, EventWrapper item2)
		{
			return CalendarEventHelper.compareEvents(item1, item2);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareItems((EventWrapper)lhs,(EventWrapper)rhs);
		}
		
	}
