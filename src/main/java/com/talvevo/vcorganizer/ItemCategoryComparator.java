/*
 * Orders CategoryColor entries by getLabel, then by getTimestamp ascending; CategoryColors sorts
 * and binary-searches its item cache with this order.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class ItemCategoryComparator implements Comparator {
  
	public int compareItemCategories(CategoryColor o1, CategoryColor o2) {
        if(o1.getLabel().compareTo(o2.getLabel()) == 0)
        {
        	// Comparing explicitly instead of subtracting longs keeps the int result from
        	// overflowing.
        	if(o1.getTimestamp() == o2.getTimestamp())
        		return 0;
        	else if(o1.getTimestamp() > o2.getTimestamp())
        		return 1;
        	else
        		return -1;
        	
        }
        return o1.getLabel().compareTo(o2.getLabel());
    }
  
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItemCategories((CategoryColor)arg0, (CategoryColor)arg1);
	}
	
}
