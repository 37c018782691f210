/*
 * Keeps an integer XMPP status in the shared KeyValueManager under the key xmppStatus, as a
 * process-wide singleton. Creating it deletes any old xmppStatus file in the app's files
 * directory, so only the key-value store holds the value.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import java.io.File;

public class XmppStatusStore
{
	private final File statusFile;
	private static XmppStatusStore instance;
	private final KeyValueManager preferences;
	
	private XmppStatusStore(Context ctx)
	{
		File filesDir= ctx.getFilesDir();
		
		this.statusFile= new File(filesDir,"xmppStatus");
		
		//initialize KeyValueStore
		this.preferences= KeyValueManager.getInstance(ctx.getApplicationContext());
		
		if (this.statusFile.isFile())
			this.statusFile.delete();
	}
	
	public static XmppStatusStore getInstance(Context ctx)
    {
		if (instance==null)
			instance= new XmppStatusStore(ctx);
		
	    return instance;
    }
	
	public int getStatus()
	{
		//read from preferences. If does not exist, return 1

		String strValue= this.preferences.get("xmppStatus");
		
		// The default of 1 covers both a missing key and a value that fails to parse; for example,
		// "abc" logs an error and returns 1.
		int value= 1;
		
		if (strValue!=null)
		{
			try { value= Integer.parseInt(strValue); }
			catch (NumberFormatException ex) 
			{ Logger.logError("XmppStatus unable to parse integer",ex); }
		}
			
		return value;
	}
	
	public void setStatus(int value)
	{
		String status= Integer.toString(value);
		
		//write to preferences
		this.preferences.set("xmppStatus", status);
    }
}
