/*
 * Comparator that orders Buddy objects by display name, ignoring case under the default locale.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;
import java.util.Locale;

public class GroupMemberNameComparator implements Comparator
{
	public int compareNames(Buddy a, Buddy b) 
	{
		try
		{
			//sort by name, ignoring case
			String name1 = a.getDisplayName().toUpperCase(Locale.getDefault());
			String name2 = b.getDisplayName().toUpperCase(Locale.getDefault());
			
	        return name1.compareTo(name2);
		}
		catch (Exception ex)
		{
			// Any exception, such as a null display name or a non-Buddy argument cast in compare,
			// makes the first argument sort before the second.
			return -1;
		}
	}

	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareNames((Buddy)arg0,(Buddy) arg1);
	}
}
