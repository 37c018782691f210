/*
 * Background task that empties a roster group by removing each of its entries, marks the group
 * store dirty and then, back on the UI thread, refreshes the adapter so the list reloads. The
 * group name is its first parameter. A blank name skips the roster work, and errors are only
 * logged, but the refresh in onPostExecute still runs in both cases.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

import com.talvevo.vcorganizer.Logger;

class DeleteGroupTask
        extends AsyncTask<String, Integer, Void>
{
        final GroupExpandableAdapter adapter;

        DeleteGroupTask(GroupExpandableAdapter adapter)
        {
            super();
            this.adapter = adapter;
        }

	@Override
	protected Void doInBackground(String params[])
	{
		String groupName = params[0];
		try
		{
			Logger.log((new StringBuilder("AsyncTaskDeleteGroup groupName:")).append(groupName).toString());
			if(MessageHelper.isBlank(groupName))
				return null;
			org.jivesoftware.smack.RosterGroup rosterGroup = XmppConnectionHolder.getInstance(this.adapter.activity).getRoster().getGroup(groupName);
			for(org.jivesoftware.smack.RosterEntry entry : rosterGroup.getEntries())
			{
				rosterGroup.removeEntry(entry);
			}
			this.adapter.groupStore.markDirty();
		}
		catch(Exception ex)
		{
			Logger.log((new StringBuilder("AsyncTaskDeleteGroup Error:")).append(ex.getMessage()).toString());
		}
		return null;
	}

    @Override
    protected void onPostExecute(Void result)
    {
        onDeleted(result);
    }

    protected void onDeleted(Void result)
    {
        adapter.refresh();
    }
	
	}
