/*
 * Orders BuddyGroup objects by name, ignoring case, by upper-casing both names in the default
 * locale. Any exception, such as a null name, yields -1.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;
import java.util.Locale;

class GroupNameComparator implements Comparator {

	public int compareGroups(BuddyGroup b1, BuddyGroup b2) {
		try {
			return (b1.getGroupName().toUpperCase(Locale.getDefault())).compareTo(b2.getGroupName()
					.toUpperCase(Locale.getDefault()));
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareGroups((BuddyGroup) arg0, (BuddyGroup) arg1);
	}
}
