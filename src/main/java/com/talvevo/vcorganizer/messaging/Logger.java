/*
 * Logs to the Android log under the tag "vcChat". Errors and warnings always go out; debug
 * messages need setSettings to have been called and settings.debugLog set, otherwise isReady
 * reports the missing setup with the caller's stack trace.
 */
package com.talvevo.vcorganizer.messaging;

import android.util.Log;

public class Logger 
{
	private static ChatSettings settings = null;
	
	public static void setSettings(ChatSettings am)
	{
		settings = am;
	}
	
	public static void logError(String message)
	{
		Log.e("vcChat", message);
	}
	
	public static void logError(String message, Exception ex)
	{
		Log.e("vcChat", message, ex);
	}
	
	private static boolean isReady()
	{
		if(settings == null)
		{
			Log.e("vcChat", "Using log without initialize settings manager. " + SyncMessageSender.stackTraceToString(Thread.currentThread().getStackTrace()));
			return false;
		}
		
		return true;		
	}
	 
	public static void logWarning(String message)
	{
		Log.w("vcChat", message);		
	}
	
	public static void logWarning(String message, Exception ex)
	{
		Log.w("vcChat", message, ex);
	}

	public static void logDebug(String message)
	{
		if(!isReady())
			return;
		
		// With settings present but debugLog off, the message is dropped silently.
		if(settings.debugLog)
			Log.d("vcChat", message);		
	}
}
