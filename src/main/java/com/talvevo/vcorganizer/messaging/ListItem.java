/*
 * Plain holder for a list entry's display name and enabled flag.
 */
package com.talvevo.vcorganizer.messaging;

public class ListItem
{
	public String name;
	public boolean enabled;
}
