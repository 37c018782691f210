package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

/**
 * Orders buddies by user id. A failed comparison, e.g. a null id, returns -1.
 */
public class BuddyIdComparator implements Comparator
{
    public int compareByUserId(Buddy lhs, Buddy rhs)
    {
		try
		{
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
