/*
 * Sorts ListItem objects by name and never throws, since any failure while comparing becomes -1.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

public class ItemComparator implements Comparator
{
    @Override
    public int compare(final Object o1, final Object o2) 
    {
        return this.compareItems((ListItem)o1, (ListItem)o2);
    }

    public int compareItems(final ListItem buddy, final ListItem buddy2) 
    {
    	// Case-sensitive order by name. Null names sort first; any other exception returns -1.
    	try
    	{
    		if (buddy.name == null || buddy2.name == null)
    		{
    			// Gives -1 when only the first name is null, 1 when only the second is, and 0 when
    			// both are.
    			return (buddy.name == null ? 0 : 1) - (buddy2.name == null ? 0 : 1);
    		}
    		return buddy.name.compareTo(buddy2.name);
    	}
    	catch(Exception e)
    	{
    		return -1;
    	}
    }
}
