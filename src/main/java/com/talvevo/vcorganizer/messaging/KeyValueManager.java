/*
 * Lazily created singleton over KeyValueStore that refuses keys or values containing a single
 * quote; constructing it builds one KeyValueStore, which is discarded, only for the effects of its
 * constructor.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;

public class KeyValueManager
{
	private static KeyValueManager instance = null;
	
	private KeyValueManager(Context context)
	{
		new KeyValueStore(context);
	}

	public static KeyValueManager getInstance(Context context)
	{
		// The first caller's context is the one used; later contexts are ignored.
		if (instance == null)
		{
			instance = new KeyValueManager(context);
		}
		
		return instance;
	}
	
	private void save(String key, String value)
	{
		// Update when the key exists, insert otherwise, so each key stays on one row.
		if (KeyValueStore.hasKey(key))
		{
			KeyValueStore.updateValue(key, value);
		}
		else
		{
			KeyValueStore.insertValue(key, value);
		}
	}
	
	public String get(String key)
	{
		if (!key.contains("'"))
		{
			return KeyValueStore.getValue(key);		
		}
		else
		{
			return null;
		}
	}
	
	public boolean set(String key, String value)
	{
		// false means the pair was rejected; true means it was passed to the store, whose own
		// result is not checked.
		if (key.contains("'") || value.contains("'"))
		{
			return false;
		}
		else
		{
			save(key, value);
			return true;
		}
	}
}
