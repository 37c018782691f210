package com.talvevo.vcorganizer.messaging;

import org.jivesoftware.smack.packet.Presence;

import java.util.Comparator;

/**
 * Compares presences by sender address. Any failure in the comparison yields -1.
 */
class NameComparator implements Comparator{

	public int compareByName(Presence p1, Presence p2)   {
		try
		{
		return p1.getFrom().compareTo(p2.getFrom());
		} catch(Exception ex)
		{
			return -1;
		}
	   }
	
	@Override
	public int compare(Object p1, Object p2) {
		// A non-matching argument type throws ClassCastException, because the cast is outside the
		// try.
		return compareByName((Presence)p1,(Presence)p2);
	}

}
