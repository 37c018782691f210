/*
 * Sets one icon path on each of the owner's selected task rows in the background. It then reloads
 * the owner and the host on the UI thread and leaves multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class TaskListSetIconTask extends AsyncTask<String, Void, String> {
	final TaskListAdapter owner;
	
	TaskListSetIconTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	protected String doInBackground(String... params)
	{
		try{	
			String icon = params[0];
			
			owner.getSelectedRowIds();
		    // An error on one row stops the loop and leaves later rows unchanged; it is only
		    // logged.
		    for(int i=0;i<owner.rowIds.size();i++)
		    {
		    	owner.cursor.setIcon("tasks", owner.rowIds.get(i), icon); 
		    }
		}
		catch(Exception ex)
		{
			Logger.log("SetIconTask Error:" + ex.getMessage());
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
