/*
 * Holds a label, timestamp and text set once in the constructor, plus public flag and count fields
 * that can change afterward.
 */
package com.talvevo.vcorganizer;

public class SyncEntry {
	
	private String label;  
	private long timestamp; 
	private String text = "";
	public boolean flag;
	public int count = 0;

	public String getText() {
		return text;
	}


	public SyncEntry(String label, long timestamp, String txt) {

		this.label = label;
		this.timestamp = timestamp;
		this.text = txt;

	}

	public String getLabel() {
		return label;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
}
