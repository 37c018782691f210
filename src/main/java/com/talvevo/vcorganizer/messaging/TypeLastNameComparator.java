package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;
import java.util.Locale;

public class TypeLastNameComparator implements Comparator
{
	/**
	 * Puts every buddy with state 5 after all others; inside each group, names compare by
	 * default-locale upper case. Any exception, such as a null name, returns -1.
	 */
	public int compareNamesTypeLast(Buddy a, Buddy b) 
	{
		try
		{
			//sort by name with state 5 last
			if (a.getState()==5 && b.getState()==5)
			{
				//both have state 5, compare name
				String name1 = a.getDisplayName().toUpperCase(Locale.getDefault());
				String name2 = b.getDisplayName().toUpperCase(Locale.getDefault());
				
				return name1.compareTo(name2);
			}
			else if (a.getState()==5)
			{
				//only a has state 5, a goes after 
				return 1;
			}
			else if (b.getState()==5)
			{
				//only b has state 5, a goes before
				return -1;
			}
			else 
			{
				String name1 = a.getDisplayName().toUpperCase(Locale.getDefault());
				String name2 = b.getDisplayName().toUpperCase(Locale.getDefault());
				
		        return name1.compareTo(name2);
			}
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareNamesTypeLast((Buddy)arg0,(Buddy) arg1);
	}
}
