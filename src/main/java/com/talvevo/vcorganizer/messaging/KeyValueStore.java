/*
 * Static helpers over the key_value table, using the readable and writable database handles
 * inherited from GroupItem; keys are matched with a bound "key=?" argument. A key counts as
 * present only when exactly one row matches.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

class KeyValueStore extends GroupItem
{
	public KeyValueStore(Context context)
	{
		super(context);
	}

	public static String getValue(String key)
	{
		// Returns null when no row or more than one row matches the key.
		Cursor c = readableDatabase.query("key_value", new String[]{"value"}, "key=?", new String[]{String.valueOf(key)}, null, null, null);
		if(c.getCount() == 1)
		{
			c.moveToFirst();
			String value = c.getString(0);
			c.close();
			return value;
		}
		else
		{
			c.close();
			return null;
		}
	}
	
	public static boolean insertValue(String key, String value)
	{
		ContentValues values = buildValues(key, value);
		// insert returns -1 on failure, which becomes false; no existing-key check is made here,
		// so callers wanting one row per key test hasKey first, as KeyValueManager.save does.
		return writableDatabase.insert("key_value", null, values) != -1;
	}
	
	public static boolean hasKey(String key)
	{
		Cursor c = readableDatabase.query("key_value", new String[]{"value"}, "key=?", new String[]{String.valueOf(key)}, null, null, null);
		boolean hasKey = c.getCount() == 1;
		c.close();
		return hasKey;
	}
	
	public static boolean updateValue(String key, String value)
	{
		ContentValues values = buildValues(key, value);
		// true only when exactly one row changed; a missing key gives false and inserts nothing.
		return writableDatabase.update("key_value", values, "key=?", new String[]{String.valueOf(key)}) == 1;
	}
	
	private static ContentValues buildValues(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		return values;
	}
	
}
