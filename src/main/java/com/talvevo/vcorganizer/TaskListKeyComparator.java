package com.talvevo.vcorganizer;

import java.util.Comparator;

/**
 * Raw Comparator; both arguments must be SyncKey or the cast throws.
 */
class TaskListKeyComparator implements Comparator{
	
	/**
	 * Orders by token; null tokens sort first. Any other exception is logged and gives -1.
	 */
	public int compareTasks(SyncKey key1,SyncKey key2) {
		try {
			if (key1.token == null || key2.token == null) {
				return key1.token == key2.token ? 0 : (key1.token == null ? -1 : 1);
			}
			return (key1.token.compareTo(key2.token));
		} catch (Exception e) {
			Logger.log("TaskListMapComparator Error:"+e.getMessage());
			return -1;	
		}		
	}
	@Override
	public int compare(Object a, Object b){
		return compareTasks((SyncKey)a , (SyncKey)b);
	}
}
