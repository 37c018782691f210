/*
 * Orders EventWrapper objects using CalendarEventHelper.compareEvents. compare casts both
 * arguments, so passing anything else throws ClassCastException.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class EventComparator implements Comparator {

    public int compareItems(EventWrapper dd1, EventWrapper dd2) {

        return(

			   CalendarEventHelper.compareEvents(dd1, dd2)
        
           );

    }      

	@Override
	public int compare(Object arg0, Object arg1) {		
		return(compareItems((EventWrapper)arg0,(EventWrapper) arg1));	
	} 
}
