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
    	// Case-sensitive order by name. Any exception, such as a null name, returns -1.
    	try
    	{
    		return buddy.name.compareTo(buddy2.name);
    	}
    	catch(Exception e)
    	{
    		return -1;
    	}
    }
}
