/*
 * Plain record of one sync entry; numeric fields start at -1, name at null and enabled at false.
 */
package com.talvevo.vcorganizer;

public class SyncRecord {
	public int id = -1;
	public long lastModified = -1;
	public String name = null;

	public long startTime = -1;
	public long endTime = -1;

	public long size = -1;
	public boolean enabled = false;

}
