package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

/**
 * Orders buddies by user id. Null ids sort first; any other failed comparison returns -1.
 */
public class BuddyIdComparator implements Comparator
{
    public int compareByUserId(Buddy lhs, Buddy rhs)
    {
		try
		{
	        if (lhs.getUserId() == null || rhs.getUserId() == null)
	            return (lhs.getUserId() == null ? 0 : 1) - (rhs.getUserId() == null ? 0 : 1);
	        return lhs.getUserId().compareTo(rhs.getUserId());
		}
		catch (Exception e) { return -1; }
    }

	@Override
    public int compare(Object lhs,Object rhs)
    {
	    return this.compareByUserId((Buddy)lhs, (Buddy)rhs);
    }
}
