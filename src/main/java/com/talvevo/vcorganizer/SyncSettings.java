/*
 * Holds the settings and runtime state of one sync setup, plus a list of text summaries of past
 * syncs. addSummary puts new summaries first and drops the oldest once ten are held.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class SyncSettings {

	public boolean hasErrors = false;
	
	public String serverUrl =null;

	public String userName =null;
	public int port =38388;
	public String password =null;
	public String folderName =null;
	public int syncMode = 0;
	public String calendarName = null;
	public String lastSyncKey = null;
	public boolean autoSync = true;
	public int retryCount = 0;
	public String message = "";
	public boolean fullSync = false;
	public boolean sendEnabled = false;
	public boolean deleteOld = false;
	public boolean verbose = false;
	public boolean secureConnection = false;
	public boolean overwriteLocal = false;
	/**
	 * 1 paired and idle, 2 changes waiting for a sync, 3 syncing.
	 */
	public int status = 1;
	public boolean addressValid = false;
	public String syncId = null;
	public String sessionEncKey = null;
	public ArrayList<SyncSummary> summaries=new ArrayList<SyncSummary>();
	
	/**
	 * Joins each summary's text, each followed by a newline, in list order, so the newest comes
	 * first; an empty list gives an empty string.
	 */
	public String buildSummaryText(){
		String text = "";
		
		for(int i=0; i < summaries.size(); i++) {
			SyncSummary s =  summaries.get(i);
			text += s.getSummary() + "\n";
		}
		
		return text;
	}
	
	public void addSummary(SyncSummary summary) {
		try {
			// With ten or more entries, the last (oldest) one is removed before the new one goes
			// in at index 0. This keeps a full list at ten.
			if(summaries.size() >= 10) {
				summaries.remove(summaries.size() -1);
			} 
			summaries.add(0, summary);
		} catch (Exception e) {
			Logger.log("AddSyncSummary Error:" + e.getMessage());
		}
	}
}
