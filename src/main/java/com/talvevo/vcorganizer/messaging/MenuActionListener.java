/*
 * Quick-action handler for one buddy's popup menu that maps each action id to a dialog or sync
 * call in BuddyViews.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.PopupItemActionListener;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.RecordingQuickAction;

import java.util.concurrent.Callable;

/**
 * Handles quick-action ids 1 to 5 for one buddy. Other ids do nothing, and any exception is
 * logged and shown to the user.
 */
final class MenuActionListener implements PopupItemActionListener
{
	final Context context;
	final Buddy item;
	final Callable callable;
	
	MenuActionListener(Context context, Buddy item, Callable callable)
	{
		this.context = context;
		this.item = item;
		this.callable = callable;
	}
	
	@Override
	public void onItemAction(RecordingQuickAction source, int pos, int actionId)
	{
		try
		{
			// The ids are tested in separate ifs, but one call carries one id, so at most one
			// branch runs.
			if (actionId==1)
				BuddyViews.confirmDeleteBuddy(context, item, callable);
			
			if (actionId==2)
			{
				// A confirmation is shown only when syncing is on and a machine name is known;
				// otherwise the sync is removed at once.
				if (item.syncOutlook && !AppUtils.isNullOrEmpty(item.machineName))
					BuddyViews.confirmOutlookUnsync(context, item, callable);
				else 
					BuddyViews.unsyncOutlook(context, item, callable);
			}
			
			if (actionId==3)
			{
				BuddyViews.showOutlookSyncFilterDialog(context, item);
			}
			
			if (actionId==4)
			{
				BuddyViews.showOutlookFullSyncDialog(context, item);
			}
			
			if (actionId==5)
			{
				// If machineInfo is null, the exception goes to the catch below, which logs it and
				// shows the failure toast.
				AppUtils.showMessageDialog(context, context.getString(R.string.sync_synccenter_settings), item.machineInfo.describeSettings());
			}
		}
		catch (Exception ex)
		{
			Logger.log("MenuActionListener Error:" + ex.getMessage());
			Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
		}
    }
}
