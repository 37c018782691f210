/*
 * Sets the same due date on each selected task in the background. It loads, changes and saves
 * every task through its own TaskDatabase connection, then reloads the owner and the host on the
 * UI thread.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class TaskListSetDueDateTask extends AsyncTask<String, Void, String> {
	final TaskListAdapter owner;

	TaskListSetDueDateTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	protected String doInBackground(String... params)
	{
		try
		{
			String duedate = params[0];	
			Logger.log("SetDueDateTask doInBackground");
					
			owner.getSelectedRowIds();	
			Logger.log("SetDueDateTask arr_rowids.size():" + owner.rowIds.size());	
			
			// An empty selection skips opening the database altogether.
			if(owner.rowIds.size()>0)
			{
				ItemDetails writedetails = new ItemDetails();

				TaskDatabase sqlDB = new TaskDatabase(owner.context);
				sqlDB.open();
				try
				{
				// initCommon runs with the opened database before any task is read.
				AppUtils.initCommon(owner.context, sqlDB);

				TaskItem item = null;
				// One ItemDetails object is shared by every updateTask call in this loop.
				for (int a = 0; a < owner.rowIds.size(); a++)
				{									
					item = sqlDB.getTask(owner.rowIds.get(a), true);						
					item.setDueDate(duedate);
					sqlDB.updateTask(owner.rowIds.get(a), item, null, true, writedetails);						
				}
				}
				finally
				{
					// The finally block closes the database even if a lookup or update throws, and
					// the outer catch then logs the error.
					sqlDB.close();
				}
				sqlDB.endTransaction();
			}
									
		    if(AppUtils.eventsChanged)
		    {
		    	AppUtils.startUpdateWidgetsService(owner.context);
		    }
		}
		catch (Exception ex)
		{
			Logger.log("SetDueDateTask Error:" + ex.getMessage());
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
