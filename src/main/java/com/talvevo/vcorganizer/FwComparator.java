/*
 * Orders ContactData by sort key, optionally with "|" and the primary folder ID appended so
 * entries with equal keys are then ordered by folder.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class FwComparator implements Comparator
{
    boolean withSuffix=false;
    final ContactDatabase database;

	public FwComparator(ContactDatabase contactDatabase,boolean suffix) {
		database=contactDatabase;
		withSuffix=suffix;
	}

	public int compareKeys(ContactData o1, ContactData o2) 
    {
        String key1;
        String key2;
        if(withSuffix)
        {
        	// Folder IDs compare as text, so "key|12" sorts before "key|3". Arguments that are not
        	// ContactData make compare throw ClassCastException.
        	key1=o1.getSortKey()+"|"+o1.primaryFolderId;
        	key2=o2.getSortKey()+"|"+o2.primaryFolderId;
        }
        else
        {
        	key1=o1.getSortKey();
        	key2=o2.getSortKey();
        }
        return key1.compareTo(key2);
    }

	public int compare(Object lhs, Object rhs) {
		return(compareKeys((ContactData)lhs,(ContactData)rhs));
	}

}
