package com.talvevo.vcorganizer;

import java.util.Comparator;

/**
 * Raw Comparator; both arguments must be SyncKey or the cast throws.
 */
class TaskMapComparator implements Comparator{
	
	/**
	 * Orders by token. Any exception, such as a null token, is logged and gives -1.
	 */
	public int compareTasks(SyncKey key1,SyncKey key2) {
		try {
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
