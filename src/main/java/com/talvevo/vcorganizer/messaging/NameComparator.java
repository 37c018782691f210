package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

/**
 * Compares by the strings from k(). Any failure in the comparison yields -1.
 */
class NameComparator implements Comparator{

	public int compareByName(org.jivesoftware.smack.d.o p1, org.jivesoftware.smack.d.o p2)   {
		try
		{
		return p1.k().compareTo(p2.k());
		} catch(Exception ex)
		{
			return -1;
		}
	   }
	
	@Override
	public int compare(Object p1, Object p2) {
		// A non-matching argument type throws ClassCastException, because the cast is outside the
		// try.
		return compareByName((org.jivesoftware.smack.d.o)p1,(org.jivesoftware.smack.d.o)p2);
	}

}
