/*
 * Orders buddies with groups first, then by display name compared upper-cased in the default
 * locale, with null names first; any exception, such as a null buddy, yields -1.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;
import java.util.Locale;

public class BuddyNameComparator implements Comparator
{
    public int compareByName(Buddy lhs, Buddy rhs)
    {
		try
		{
			if (!lhs.group && rhs.group) return 1;
			if (lhs.group && !rhs.group) return -1;

			String lhsName = lhs.getDisplayName();
			String rhsName = rhs.getDisplayName();
			if (lhsName == null || rhsName == null) return lhsName == rhsName ? 0 : (lhsName == null ? -1 : 1);

			return lhsName.toUpperCase(Locale.getDefault()).compareTo(rhsName.toUpperCase(Locale.getDefault()));
		}
		catch (Exception e) { return -1; }
    }
	
	@Override
    public int compare(Object lhs,Object rhs)
    {
	    return this.compareByName((Buddy)lhs, (Buddy)rhs);
    }
}
