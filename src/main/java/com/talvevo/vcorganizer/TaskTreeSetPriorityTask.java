package com.talvevo.vcorganizer;

import android.os.AsyncTask;

/**
 * Gives the owner's selected rows the priority passed in, off the UI thread, then reloads the
 * owner and its host on the UI thread.
 */
class TaskTreeSetPriorityTask extends AsyncTask<String, Void, String> {
	final TaskExpandableListAdapter owner;
	
	TaskTreeSetPriorityTask(TaskExpandableListAdapter p_owner)
	{
		owner = p_owner;
	}
	

	protected String doInBackground(String... params)
	{
		try
		{
			String suserdefined = params[0];

			// This must run before the loop, which reads owner.selectedRowIds.
			owner.collectSelectedRowIds();
						
		    for(int i=0;i<owner.selectedRowIds.size();i++)
		    {
		    	Logger.log("Deleting :" + String.valueOf(owner.selectedRowIds.get(i)));
		    	owner.cursor.setItemImportance("tasks", owner.selectedRowIds.get(i), suserdefined, true);
		    }		    
		    
		}
		catch (Exception ex)
		{
			// A failure stops the remaining deletions, but onPostExecute still reloads and leaves
			// multi-select.
			Logger.log("SetItemDeleteRows Error:" + ex.getMessage());
		}
		
		return null;
	}

	protected void onPostExecute(String result) {

		owner.reloadData();
		owner.notifyDataSetChanged();
		
		if(owner.usesActivity)
		{
			MainTabActivity tabs = (MainTabActivity) owner.activity;
			tabs.refreshContent(owner.currentRowId, 3, true, "");				
			tabs.refreshHeader();
		}
		else
		{
			owner.taskpad.reloadList();
		}
		owner.exitMultiSelect(false);
	}
}
