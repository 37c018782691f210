/*
 * Static helpers over the Android contacts provider's group tables. They read a raw contact's
 * account and group memberships, add and remove membership rows, and create, rename, delete and
 * look up groups. Account name and type travel together in a ClientAddress, with the name in
 * address and the type in deviceId: getContactAccount fills it, and addGroup and
 * getGroupIfSameAccount read it. Provider work sits inside try blocks that log failures and then
 * return a neutral value (-1, 0, false, "" or the given id) or simply return.
 */
package com.talvevo.vcorganizer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class ContactGroups {
	/**
	 * Fills dispResult with the raw contact's account name (address) and account type (deviceId).
	 * Both fields are reset to "" before the cursor is read, and null columns become "", so after
	 * a successful query neither field is null; if the query itself throws, dispResult is left
	 * unchanged.
	 */
	public static void getContactAccount(Context context, long rawContactId, ClientAddress dispResult) {
		Logger.log("getContactAccount rawContactId:" + rawContactId);
		try{
			Uri uriRawContacts = ContactsUris.RAW_CONTACTS_URI;
			String [] projection = new String[] { 
				RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE
			};
			
			String selection =  RawContacts._ID + "=" + rawContactId;
			
			Cursor myCursor = (context.getContentResolver().query(uriRawContacts, projection, selection, null, null));
			
			dispResult.address = "";
			dispResult.deviceId = "";
			myCursor.moveToFirst();
			if(myCursor.isAfterLast() == false)
			{
				dispResult.address = myCursor.getString(0);
				dispResult.deviceId = myCursor.getString(1);
			}
			
			myCursor.close();
			if (dispResult.address == null) dispResult.address = "";
			if (dispResult.deviceId == null) dispResult.deviceId = "";

		}catch(Exception ex)
		{
			Logger.log("getContactAccount Error:" + ex.getMessage());
		}
		
	}
	
	/**
	 * Rebuilds mList in two queries: first the group ids of the contact's membership rows are
	 * collected, then those groups are fetched and each kept group becomes a ContactRow carrying
	 * groupId and title. mList is cleared first, so a negative id leaves it empty and a failure
	 * part-way leaves only the rows added so far.
	 */
	public static void getContactGroups(Context context, ArrayList<ContactRow> mList, long rawContactId)
	{
		try{
			mList.clear();
			if(rawContactId < 0)
				return;
			
			Logger.log("getContactGroup rawContactId:" + rawContactId);
			
			// Only group-membership data rows whose group row id is above 1 are selected; the
			// membership MIME type is bound as the single '?' argument.
			String selection = ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId + " and " + Data.MIMETYPE + "=? and " + GroupMembership.GROUP_ROW_ID + ">1" ;
			
			String strIDs = "";
			Cursor myCursor;

			String [] projection = new String[] { 
				GroupMembership.GROUP_ROW_ID
			};

			myCursor = (context.getContentResolver().query(ContactsUris.DATA_URI, projection, selection, 
					new String[] {GroupMembership.CONTENT_ITEM_TYPE}, null));
			
			Logger.log("Member Count:" + myCursor.getCount());

			myCursor.moveToFirst();
			while(myCursor.isAfterLast() == false)
			{
				// Builds a comma list such as "5,12,30" for ids 5, 12 and 30, which the second
				// query places inside an IN clause.
				if(strIDs.length() == 0)
					strIDs = Long.toString(myCursor.getLong(0));
				else
					strIDs = strIDs + "," + Long.toString(myCursor.getLong(0));
				
				myCursor.moveToNext();
			}
			myCursor.close();
			
			Logger.log("All strIDs:" + strIDs);

			// With no memberships the group query is skipped and mList stays empty.
			if(strIDs.length() > 0)
			{
				selection = Groups._ID + " in (" + strIDs + ")";
				
				String [] projection2 = new String[] { 
					Groups._ID, Groups.TITLE, Groups.SYSTEM_ID
				};
				myCursor = (context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection2, selection, null, null));
			
				Logger.log("Group Count:" + myCursor.getCount());
				
				myCursor.moveToFirst();
				while( myCursor.isAfterLast() == false)
				{
					String strGroupTitle = myCursor.getString(1);
					String sysID = myCursor.getString(2);
					Logger.log("sysID:" + sysID);
					// Groups with a SYSTEM_ID set are left out; only groups whose SYSTEM_ID is
					// null or empty reach the list.
					if(AppUtils.isNullOrEmpty(sysID))
					{
						ContactRow contactRow = new ContactRow();
						contactRow.groupId = myCursor.getLong(0);
						contactRow.displayName = strGroupTitle;
						
						mList.add(contactRow);
						Logger.log("Group added: " + contactRow.groupId);
					}

					myCursor.moveToNext();
				}
				myCursor.close();
			}
		}
		catch(Exception ex)
		{
			Logger.log("getContactGroup Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Deletes the contact's membership rows for the listed groups only. Rows with a negative
	 * groupId are ignored, and if none remain, nothing is deleted. Ids are joined like "5,12" and
	 * matched against GroupMembership.DATA1, the column addGroupToContact writes the group id
	 * into.
	 */
	public static void removeGroupsFromContact(Context context, long rawContactId, ArrayList<ContactRow> groupRows)
	{
		if(rawContactId < 0)
			return;

		try{
			int i;
			String strCadID = "";
			
			for(i=0; i < groupRows.size(); i++)
			{
				if(groupRows.get(i).groupId >= 0)
				{
					if(strCadID.length() == 0)
						strCadID = Long.toString(groupRows.get(i).groupId);
					else
						strCadID = strCadID + "," + Long.toString(groupRows.get(i).groupId);
				}
			}
			
			Logger.log("removeGroupsFromContacts rawContactId:" + rawContactId);
			Logger.log("removeGroupsFromContacts strCadID:" + strCadID);

			if(strCadID.length() > 0)
			{
				String whereString = Data.RAW_CONTACT_ID + "=" + rawContactId + " and " + GroupMembership.DATA1 + " in (" + strCadID +") and " + Data.MIMETYPE + "=?";
				int row_deleted =  context.getContentResolver().delete(ContactsUris.DATA_URI, whereString, new String[] {GroupMembership.CONTENT_ITEM_TYPE});
				Logger.log("row_deleted:" + row_deleted);			
			}
		}
		catch(Exception ex)
		{
			Logger.log("removeGroupsFromContacts Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Inserts one membership data row linking the raw contact to the group, with DATA1 carrying
	 * the group id, which is the same column that removeGroupsFromContact matches on.
	 */
	public static void addGroupToContact(Context context, long groupId, long rawContactId)
	{
		try{
			Logger.log("addGroupToContact gid:" + groupId);
			Logger.log("addGroupToContact rawContactId:" + rawContactId);

			//add the group into Android Contact
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.DATA1, groupId);
			
			context.getContentResolver().insert(ContactsUris.DATA_URI, values);
			Logger.log("Group added to contact.");
		}catch(Exception ex)
		{
			Logger.log("addGroupToContact:" + ex.getMessage());
		}
	}
	
	/**
	 * Deletes every group-membership row of the raw contact, whatever the group, so it also
	 * removes memberships that getContactGroups filters out (group row id 1 or below).
	 */
	public static void removeAllGroupsFromContact(Context context, long rawContactId)
	{
		if(rawContactId < 0)
			return;

		try{
			String selection;
			int row_deleted;
			
			Logger.log("removeAllGroupsFromContacts rawContactId:" + rawContactId);
			selection = GroupMembership.RAW_CONTACT_ID + "=" + rawContactId + " and " + Data.MIMETYPE + "=?";
			row_deleted =  context.getContentResolver().delete(ContactsUris.DATA_URI, selection, new String[] {GroupMembership.CONTENT_ITEM_TYPE});
			Logger.log("row_deleted:" + row_deleted);			
		}
		catch(Exception ex)
		{
			Logger.log("removeAllGroupsFromContacts Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Returns the id of a non-deleted group with this title in dispResult's account, creating a
	 * visible group there if none exists. It returns -1 when isSyncContacts is false or on any
	 * failure.
	 */
	public static long addGroup(Context context, ContactDatabase contact, String strName, ClientAddress dispResult) {
		try{
	    	if(!AppUtils.isSyncContacts(contact)){
	    		Logger.log("addGroup, not added due to Contact2Mobile");
	    		return -1;
	    	}
	    	
			String strAccountName = dispResult.address;
			String strType = dispResult.deviceId;
			
			Logger.log("addGroup groupName:" + strName);
			Logger.log("addGroup strAccountName:" + strAccountName);
			Logger.log("addGroup strType:" + strType);
				
	    	/*Check if the new group is already in the database.*/
	    	Cursor myCursor;
	    		    	
	    	String whereClause;
	    	String[] selectionArgs;
	    	
	    	// A null account name searches for a group whose account name and type are both null
	    	// and creates one without account columns; otherwise the title, type and name must all
	    	// match.
	    	if(strAccountName == null) {
	    		whereClause = Groups.TITLE + "=? and " + Groups.ACCOUNT_TYPE + " is null and " 
	    		+ Groups.ACCOUNT_NAME + " is null and " + Groups.DELETED + "=0";
	    		selectionArgs = new String[]{strName};
	    	}
	    	else {
	    		whereClause = Groups.TITLE + "=? and " + Groups.ACCOUNT_TYPE + "=? and " + Groups.ACCOUNT_NAME + "=? and " + Groups.DELETED + "=0";
	    		selectionArgs = new String[]{strName, strType, strAccountName};
	    	}
	    	    	
	    	long gid;
	    	
	        myCursor = (context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
	        		new String[]{Groups._ID}, whereClause , selectionArgs, null));
	        try {
	        myCursor.moveToFirst();
	        if(myCursor.getCount() == 0)	{	
	        	Logger.log("Group does not exist");
	    		ContentValues values = new ContentValues();
	    		values.put(Groups.TITLE, strName);
	    		values.put(Groups.GROUP_VISIBLE, 1);
	    		
	    		if(strAccountName != null)
	    		{
	    			values.put(Groups.ACCOUNT_NAME, strAccountName);
	    			values.put(Groups.ACCOUNT_TYPE, strType);
	    		}
	    		
        	    Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
        	    gid = ContentUris.parseId(uri);
        	}
	        else {    
	        	Logger.log("Group already exists.");
	        	// When several groups match, the id of the first row returned is used.
	        	gid = myCursor.getInt(0);
	        }
	        } finally {
	        // The finally block closes the cursor on both paths, including when insert or parseId
	        // throws.
	        myCursor.close();
	        }

	        return gid;
		}catch(Exception ex)
		{
			Logger.log("addGroup Error:" + ex.getMessage());
			return -1;
		}

	}

	/**
	 * Renames a group and returns true only when an update call was made. It returns false when
	 * sync is off, the id is negative, the stored title already equals newName (compared
	 * null-safe), or an error occurs. An id with no group row still reaches the update call and
	 * returns true.
	 */
	public static boolean updateGroup(Context context, ContactDatabase contact, long groupId, String newName)
	{
		Logger.log("updateGroup groupName(" + groupId + "):" + newName);

		if(!AppUtils.isSyncContacts(contact)){
    		Logger.log("updateGroup, not updated due to Contact2Mobile");
    		return false;
    	}
		
		try{
			if(groupId < 0)
				return false;
			
			String whereClause;
			String[] whereArgs;
			
			AppUtils.getAccountName(contact);
			AppUtils.getAccountType(contact);

			whereClause = Groups._ID + "=" + groupId;
			whereArgs = null;
									
			//Is the name already exists?
			Cursor cur;
			boolean bToUpdate = true;
			
	        cur = (context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
	        		new String[]{Groups.TITLE}, whereClause, whereArgs, null));
	        
	        cur.moveToFirst();
	        if(cur.getCount() > 0)
	        {
	        	String oldName = cur.getString(0);
	        	Logger.log("oldName:" + oldName);
	        	
	        	if(AppUtils.isEqualNullSafe(oldName, newName))
	        		bToUpdate = false;
	        }
	        cur.close();
	        
	        if(bToUpdate == false)
	        {
	        	Logger.log("groupName not updated, as the name has not changed.");
	        	return false;
	        }

			try{
				Uri rawAddress;
				// The update targets the group's item URI (Groups.CONTENT_URI with the id
				// appended), so no where clause is passed.
				rawAddress = Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(groupId));
				ContentValues values = new ContentValues();
				
				values.put(Groups.TITLE, newName);
				context.getContentResolver().update(rawAddress, values, null, null);
				Logger.log("Group Updated.");
	        }catch(Exception ex)
			{
				Logger.log("updateGroup Error:" + ex.getMessage());
				return false;
			}
			return true;
		}catch(Exception ex)
		{
			Logger.log("updateGroup Error:" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Deletes the group row by id and returns the provider's deleted-row count; a negative id or
	 * an error gives 0.
	 */
	public static int deleteGroup(Context context, long groupId) {
		try{
			Logger.log("deleteGroup:" + groupId);

			if(groupId < 0)
				return 0;
			
			String whereClause = Groups._ID + "=" + groupId;
			int rowsDeleted = context.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, whereClause, null);
			Logger.log("Rows Deleted:" + rowsDeleted);
			return rowsDeleted;
		}catch(Exception ex)
		{
			Logger.log("deleteGroup Error:" + ex.getMessage());			
		}
		return 0;
	}
	
	/**
	 * Looks up a non-deleted group by title across all accounts and returns the first match's id,
	 * or -1 when there is no match or the query fails.
	 */
	public static long getGroupId(Context context, String strGroupName)
	{
		try{
			Logger.log("getGroupID:" + strGroupName);

			Cursor myCursor;
	        
	        myCursor = (context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
	        		new String[]{Groups._ID}, Groups.TITLE + "=? and " + Groups.DELETED + "=0", new String[]{strGroupName}, null));
	        myCursor.moveToFirst();

	        long gid;
	        if(myCursor.getCount() > 0)
	        	gid = myCursor.getLong(0);
	        else
	        	gid = -1;
	        
	        myCursor.close();
	        Logger.log("gid:" + gid);
	        return gid;
		}catch(Exception ex)
		{
			Logger.log("getGroupID Error:" + ex.getMessage());
			return -1;
		}
	}
	
	/**
	 * Returns the title of a non-deleted group, or "" when the id matches no group or the query
	 * fails.
	 */
	public static String getAndroidGroupName(Context context, long groupId) {
		try{
			Logger.log("getAndroidGroupName:" + groupId);

			String whereClause = Groups._ID + "=" + groupId + " and " + Groups.DELETED + "=0";
			Cursor cur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
	        		new String[]{Groups.TITLE}, whereClause, null, null);
	        
	        String name = "";
	        cur.moveToFirst();
	        if(cur.getCount() > 0)
	        {
	        	name = cur.getString(0);
	        }
	        cur.close();
			
			Logger.log("name:" + name);
			return name;
		}catch(Exception ex)
		{
			Logger.log("getAndroidGroupName Error:" + ex.getMessage());
			return "";			
		}
	}
	
	/**
	 * Keeps rvGroupId when that group's account name and type both equal dispResult's (compared
	 * null-safe). If they differ, addGroup finds or creates a same-titled group in dispResult's
	 * account and returns that id, which may be -1. A missing group row or an error returns
	 * rvGroupId unchanged.
	 */
	public static long getGroupIfSameAccount(Context context, ContactDatabase contact, long rvGroupId, String strName, ClientAddress dispResult)
	{
		try{
	        	
			Logger.log("getGroupIfDiffAccount groupid:"+rvGroupId);

			String whereClause = Groups._ID + "=" + rvGroupId;
			String[] projections = new String[]{Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE};
					
			Cursor cur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
	        		projections, whereClause, null, null);
	        
       	    cur.moveToFirst();
       	    if(!cur.isAfterLast())
       	    {
       	    	String gGroupAccountName, gGroupAccountType;
       	    	gGroupAccountName = cur.getString(0);
       	    	gGroupAccountType = cur.getString(1);
       	    	
       	    	if(!(AppUtils.isEqualNullSafe(gGroupAccountName, dispResult.address) && 
       	    			AppUtils.isEqualNullSafe(gGroupAccountType, dispResult.deviceId)))
       	    		rvGroupId = addGroup(context, contact, strName, dispResult);
       	    }
       	    else
       	    {
       	    	Logger.log("Group doesn't exist");
       	    }
       	    cur.close();
       	    
			return rvGroupId;
		}catch(Exception ex)
		{
			Logger.log("getGroupIfDiffAccount Error:" + ex.getMessage());
			return rvGroupId;
		}
	}

}
