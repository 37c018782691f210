/*
 * Orders TaskMap objects by taskId for sorting: compare casts both arguments to TaskMap and passes
 * them to compareTasks, which handles nulls and failures.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class TaskMapIdComparator implements Comparator {
	/**
	 * Orders by taskId, with null taskIds first. Any other failure is logged and returns -1.
	 */
	private int compareTasks(TaskMap contact2_1, TaskMap contact2_2) {
		int returnValue = -1;
		try{
				if (contact2_1.taskId == null || contact2_2.taskId == null) {
					// With both taskIds null this yields 0, so two null ids count as equal.
					returnValue = (contact2_1.taskId == null ? (contact2_2.taskId == null ? 0 : -1) : 1);
				} else {
					returnValue =  contact2_1.taskId.compareTo(contact2_2.taskId);
				}
		}
		catch(Exception ex){
			Logger.log("TaskMapComparator Error:" + ex.getMessage());
			returnValue = -1;
		}
		return returnValue;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// The casts sit outside compareTasks' try, so a non-TaskMap argument throws
		// ClassCastException here.
		return compareTasks((TaskMap)lhs, (TaskMap)rhs);
	}
}
