/*
 * Dialog button handler that removes one buddy from local state and storage and then starts
 * removal off the UI thread. It drops the buddy from the shared MessageHelper map and list,
 * deletes its database row and runs the caller's callback. It then starts a RemoveFriendTask
 * thread that gets this listener.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.concurrent.Callable;

final class DeleteClickListener implements DialogInterface.OnClickListener
{
	final Buddy item;
	final Context context;
	final Callable callable;
	
	DeleteClickListener(Buddy item, Context context, Callable callableList)
	{
		this.item = item;
		this.context = context;
		this.callable = callableList;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The map is keyed by user id, while the list is matched by the Buddy object itself, so
		// both removals are needed.
		MessageHelper.buddyMap.remove(item.getUserId());
		MessageHelper.buddyList.remove(item);
		
		TaskDatabase db = new TaskDatabase(context);
		db.open();
		// The row is chosen by the buddy's last-update value, not by its user id.
		db.deleteBuddy(item.getLastUpdate());
		db.close();
		
		// The callback is optional, and its failure is only logged, so the background removal
		// below still starts.
		try
		{
			if (callable!=null)
				callable.call();
		}
		catch (Exception ex)
		{
			Logger.log("Call funcAction Error:" + ex.getMessage());
		}
		
		(new Thread(new RemoveFriendTask(this))).start();
	}
}
