/*
 * Holds a name and its aliases, all lowercased at construction, with a settable code and label and
 * an extras list.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import java.util.ArrayList;

public class NamedItem
{
	private static Context appContext;

	private final String name;
	private final String[] aliases;
	private int code;
	private String label;
	private final ArrayList<Object> extras;

	NamedItem(String name, String... aliases)
	{
		// The name and every alias must be non-null or toLowerCase throws; lowercasing uses the
		// default locale.
		this.name = name.toLowerCase();
		this.aliases = new String[aliases.length];
		for (int i = 0; i < aliases.length; i++)
		{
			this.aliases[i] = aliases[i].toLowerCase();
		}
		this.extras = new ArrayList<Object>();
	}

	/**
	 * Set the Android application context.
	 */
	public static void setAppContext(Context context)
	{
		appContext = context;
	}

	public String getName()
	{
		return name;
	}

	public void setCodeAndLabel(int code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String[] getAliases()
	{
		// Returns the internal array itself, so changes made by a caller show up in this item.
		return aliases;
	}
}
