/*
 * Holds one notification's id, title, body and type, set once by the constructor; getters expose
 * the type, the id and a trimmed title.
 */
package com.talvevo.vcorganizer;

public class NotificationEntry {
	private int type = 0;
	private long id = -1;
	private String title = "";
	private String body = "";
	int tag = -1433892728; 
	
	public NotificationEntry(long id, String title, String body, int type) {
		this.id = id;
		this.title = title;
		this.body = body;
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTitle() {
		// A null title comes back as an empty string, so callers never get null.
		return title == null ? "" : title.trim();
	}
	
	public long getId() {
		return id;
	}
}
