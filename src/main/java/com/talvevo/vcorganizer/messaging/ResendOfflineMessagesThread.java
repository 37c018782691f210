/*
 * Background job that resends stored offline messages to buddies waiting for them. run takes a
 * class-wide lock to claim the static bResending flag, so a second thread started while one is
 * working returns at once. It then holds a partial wake lock, opens the task database, picks the
 * buddies that need a resend, loads their messages and sends each one to a buddy whose state is 0.
 * The database is committed and closed, and the flag cleared, however the main block ends.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.os.PowerManager;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class ResendOfflineMessagesThread extends Thread
{	
	/**
	 * Compared with each buddy's client level and passed to loadMessages; the value 1 also makes
	 * the run skip while any sync session is running.
	 */
	public int syncType = 1;
	Context context;
	
	
	public ResendOfflineMessagesThread(Context context)
	{
		this.context = context;
	}
	
	@Override
    public void run() 
	{
		Logger.log("ResendOfflineMessagesThread Run, syncType:" + syncType);
		
		// The check and the set happen under one lock, so two threads cannot both see false and
		// proceed.
		synchronized(ResendOfflineMessagesThread.class)
		{
			if(bResending) 
			{
				Logger.log("ResendOfflineMessagesThread, bResending is true, skip.");
				return;
			}
			bResending = true;
		}
		
		// Sync type 1 does not resend while a sync session is running
		if(syncType == 1 && SyncSessionManager.isAnySyncRunning())
		{
			Logger.log("ResendOfflineMessagesThread, sync preocess is running, skip.");
			// The flag must be cleared on this early exit, or every later run would be skipped.
			bResending = false;
			return;
		}
		
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the work is done and is released at
		// the end of run.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vcChat Resend WakeLock");
		
		
		TaskDatabase taskDb = null;
		try 
		{
			if (!wakeLock.isHeld()) 
			{
				wakeLock.acquire();
			}
			
			taskDb = new TaskDatabase(context);
			taskDb.open();
			AppUtils.initCommon(context, taskDb);
			
			bResending = true;
			Calendar intervalTime = Calendar.getInstance();
			ChatSettings settings = ChatSettings.getInstance(context);
			XmppConnectionHolder connectionHolder = XmppConnectionHolder.getInstance(context);
			// The cutoff is 24 hours before now; a buddy last resent before it is due again.
			intervalTime.add(Calendar.HOUR, - 24);
			
			String strUsers = "";
			for(int i = 0; i < MessageHelper.buddyList.size(); i ++)
			{
				try 
				{
					Buddy buddy = MessageHelper.buddyList.get(i);
					Logger.log("Checking buddy:" + buddy.getDisplayName());
						
					boolean buddyNeedResend = false;
					// Example: with syncType 1, a buddy with needResend set, client level 1 and
					// lastResend 30 hours ago is due; the same buddy resent 2 hours ago is not.
					if(buddy.needResend && buddy.getVcClientLevel() == this.syncType)
					{
						if(buddy.lastResend == null)
						{
							buddyNeedResend = true;
							Logger.log("buddy, last resend is empty, need resend");
						}
						else if(buddy.lastResend.getTimeInMillis() < intervalTime.getTimeInMillis()) 
						{
							buddyNeedResend = true;
							Logger.log("buddy, last resend was 1 day before, need resend");
						}
					}
					
					Logger.log("buddy buddyNeedResend:" + buddyNeedResend);
					if(buddyNeedResend)
					{
						String strUserId = buddy.getUserId().replace("'", "");
						if(strUsers.length() == 0)
						{
							strUsers = "'" + strUserId + "'";
						}
						else 
						{
							strUsers += ", '" + strUserId + "'";
						}
					}
				}
				catch(Exception e1)
				{
					Logger.log("ExecuteResend User Error:" + e1.getMessage());
				}
			}
			
			Logger.log("ExecuteResend strUsers:" + strUsers);

			// When no buddy is due the list is empty and nothing is loaded.
			if(!MessageHelper.isBlank(strUsers))
			{
				ArrayList<MessageInfo> arrMessages = new ArrayList<MessageInfo>();
				taskDb.loadMessages(settings.getLogin(), strUsers, arrMessages, this.syncType);
					
				Logger.log("arrMessages size:" + arrMessages.size());
					
				for(int i = 0; i < arrMessages.size(); i ++)
				{
					try 
					{
						Logger.log("Resend Message >>>> " + arrMessages.get(i).body + ": " + arrMessages.get(i).subject);
							
						// The buddy is looked up with the message's body field.
						Buddy buddy = MessageHelper.getBuddy(arrMessages.get(i).body);
			    		if(buddy != null)
			    		{
			    			// Only a buddy in state 0 is sent to.
			    			if(buddy.getState() == 0)
							{
								// The buddy is marked as resent before sending, so an exception
								// from sendOfflineMessage still leaves needResend false.
								buddy.lastResend = Calendar.getInstance();
								buddy.needResend = false;
								MessageHelper.sendOfflineMessage(taskDb, buddy, arrMessages.get(i).sender, connectionHolder);
							}
			    			else
			    			{
			    				Logger.log("buddy is not online.");
			    			}
			    		}
			    		else
						{
							Logger.log("Cannot find buddy in buffer.");
						}
					}
					catch(Exception e) 
					{
						Logger.log("Resend Message Error: " + e.getMessage());
					}
				}
			}
		} 
		catch (Exception e2) 
		{
			Logger.log("ResendOfflineMessagesThread Run Error:" + e2.getMessage());
		}
		
		// Commit and close run even when the main block failed. Errors here are logged.
		if(taskDb != null)
		{
			try {
				taskDb.commit();
			} catch (Exception e1) {
				Logger.log("ResendOfflineMessagesThread Commit Error:" + e1.getMessage());
			}
			try {
				taskDb.close();
			} catch (Exception e1) {
				Logger.log("ResendOfflineMessagesThread Close Error:" + e1.getMessage());
			}			
		}
		
		// Cleared before the wake lock is released; a release failure, such as when acquire never
		// ran, is only logged.
		bResending = false;
		
		try 
		{
			wakeLock.release();
		} 
		catch (Exception e) 
		{
			Logger.log("Release Resend Log Error:" + e.getMessage());
		}
    }
	
	/**
	 * Shared by all instances and volatile, so other threads see the latest value outside the
	 * lock.
	 */
	public static volatile boolean bResending = false;
}
