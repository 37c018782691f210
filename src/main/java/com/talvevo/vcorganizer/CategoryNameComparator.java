/*
 * Orders NamedColor entries by title with case-sensitive String.compareTo; CategoryColors sorts
 * and binary-searches its category list with it.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class CategoryNameComparator implements Comparator {
	    public int compareByName(NamedColor o1, NamedColor o2) {
	        return o1.title.compareTo(o2.title);
	    }
	  
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByName((NamedColor)arg0, (NamedColor)arg1);
		}
}
