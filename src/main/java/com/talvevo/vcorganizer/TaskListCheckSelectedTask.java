/*
 * Marks the owner's selected rows completed or not completed, according to the Boolean passed in,
 * on a background thread. It then reloads the owner and the host on the UI thread.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class TaskListCheckSelectedTask extends AsyncTask<Boolean, Void, String> {
	final TaskListAdapter owner;

	TaskListCheckSelectedTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	protected String doInBackground(Boolean... params)
	{
		try
		{
			// params[0] is unboxed here, so a null argument throws and the error is only logged.
			boolean ischeck = params[0];
				
			owner.getSelectedRowIds();
			
		    owner.cursor.setCompleted(owner.rowIds, ischeck);
			
		    // Widgets are refreshed only when the shared eventsChanged flag is set.
		    if(AppUtils.eventsChanged) AppUtils.startUpdateWidgetsService(owner.context);			
		}
		catch (Exception ex)
		{
			Logger.log("CheckSelectedTask Error:" + ex.getMessage());
		}
		
		return null;
	}

	protected void onPostExecute(String result) {
		
		owner.requery();
		owner.notifyDataSetChanged();
		
		if(owner.usesActivity)
		{
			MainTabActivity tabs = (MainTabActivity) owner.activity;
			tabs.refreshContent(owner.currentRowId, 3, true, "");				
			tabs.refreshHeader();
		}
		else
		{
			owner.taskPad.reloadList();
		}
	
		owner.exitMultiSelect(false);
	}
}
