/*
 * Plain data holder that pairs an id and a type code with a line of text.
 */
package com.talvevo.vcorganizer;

public class CalendarListItem {
	
	public long id;
	public int type;
	public String text;
	
}
