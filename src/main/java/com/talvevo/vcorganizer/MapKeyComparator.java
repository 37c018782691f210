/*
 * Orders HashMaps by the value stored under one key, which is fixed when the comparator is built.
 * TimeZoneHelper uses it to sort and binary-search its zone lists.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;
import java.util.HashMap;

class MapKeyComparator implements Comparator {
	private String key;

	private boolean isComparable(Object x) {
		return ((x != null) && (x instanceof Comparable));
	}

	/**
	 * Example: values 5 and null give -1, so the map holding 5 sorts first. If neither value is
	 * Comparable, the result is 0.
	 */
	public int compareMaps(HashMap o1, HashMap o2) {
		int ret = 0;

		Object x1 = o1.get(key);
		Object x2 = o2.get(key);
		if (isComparable(x1)) { // values that cannot be compared sort last
			if (isComparable(x2)) {
				ret = ((Comparable) x1).compareTo(x2);
			} else {
				ret = -1;
			}
		} else if (isComparable(x2)) {
			ret = 1;
		}

		return ret;
	}

	public int compare(Object o1, Object o2) {
		return compareMaps((HashMap) o1, (HashMap) o2);
	}

	public MapKeyComparator(String key) {
		this.key = key;
	}
}
