package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class TaskListSetPriorityTask extends AsyncTask<String, Void, String> {
	final TaskListAdapter owner;
	
	TaskListSetPriorityTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	

	protected String doInBackground(String... params)
	{
		try
		{
			// params[0] is passed unchanged to every setItemImportance call.
			String suserdefined = params[0];

			// The selection is gathered first because the loop reads owner.rowIds. An error stops
			// the remaining updates.
			owner.getSelectedRowIds();
						
		    for(int i=0;i<owner.rowIds.size();i++)
		    {
		    	Logger.log("Deleting :" + String.valueOf(owner.rowIds.get(i)));
		    	owner.cursor.setItemImportance("tasks", owner.rowIds.get(i), suserdefined, true);
		    }			    
		}
		catch (Exception ex)
		{
			Logger.log("SetItemDeleteRows Error:" + ex.getMessage());
		}
		
		return null;
	}

	protected void onPostExecute(String result) {

		owner.requery();
		owner.notifyDataSetChanged();
		
		if(owner.usesActivity)
		{
			MainTabActivity tabs = (MainTabActivity) owner.activity;
			// Unlike DeleteAllItemsTask, this keeps currentRowId when refreshing, even though that
			// row may now be gone.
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
