/*
 * Plain holder for one report row: a title, a date string, and a type that is -1 until set.
 */
package com.talvevo.vcorganizer;

public class ReportEntry {

	public String title;
	public String date;

	public int type = -1;
}
