/*
 * Orders FolderEntity objects by their short display names, compared as case-sensitive strings,
 * using the database for machine-name lookups.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class FolderEntityComparator implements Comparator{

	private TaskDatabase db;
	
	public FolderEntityComparator(TaskDatabase db) {
		this.db = db;
	}
	
	public int compareFolders(FolderEntity entity1, FolderEntity entity2) {
		return (entity1.getDisplayName(db, true).compareTo(entity2.getDisplayName(db,true)));
	}
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareFolders((FolderEntity) obj1,(FolderEntity) obj2);
	}
}
