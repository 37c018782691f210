package com.talvevo.vcorganizer.messaging;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a colon-delimited name into parts.
 */
public class DelimitedName
{
	private final String rawValue;

	Conversation conversation;

	private String[] parts;
	private final String suffix;

	public DelimitedName(String nameWithDelimiter, String suffix)
	{
		// Null becomes "" and whitespace is trimmed. Empty input splits into no parts, so
		// getFirstPart then throws.
		rawValue = nameWithDelimiter==null ? "" : nameWithDelimiter.trim();
		this.suffix = suffix;
		parts = rawValue==null ? new String[]{""} : TextUtils.split(rawValue, ":");
	}

	public DelimitedName(String partOne, String partTwo, String suffix)
	{
		// Example: ("a", "b") gives "a:b", and a null partTwo gives "a:". A null partOne becomes
		// "null" by string concatenation.
		this(partOne + ":" + (partTwo == null ? "" : partTwo), suffix);
	}

	////////////////////////////////////
	// Client convenience methods
	////////////////////////////////////
	private String dropLeading(int n)
	{
		// Works on a copy, so parts is never changed. Dropping more parts than exist yields "".
		List<String> partList = new ArrayList<>(Arrays.asList(parts));
		for (int i = 0; i < n; i++)
		{
			if (partList.size() > 0)
			{
				partList.remove(0);
			}
		}
		return partList.size() > 0 ? TextUtils.join(":", partList) : "";
	}

	/**
	 * Get the string before the first delimiter.
	 * @return The part of the string before the first delimiter.
	 */
	public String getFirstPart()
	{
		return parts[0];
	}

	/** The string after the first delimiter, or "" if there is none. */
	public String getRest()
	{
		// Example: "a:b:c" gives "b:c", and "a" gives "".
		return dropLeading(1);
	}
}
