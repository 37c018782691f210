/*
 * Background task that writes one due date onto every selected task through its own TaskDatabase
 * connection, then on the UI thread reloads the adapter, refreshes the activity or taskpad and
 * leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetDueDateTask extends AsyncTask<String, String, String> 
{
	final TaskExpandableListAdapter		owner;

	SetDueDateTask( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	protected String setDueDate(String... params) 
	{
		String newDate;
		TaskDatabase dbAsynch;
		
		try
		{
			// params[0] is the new due date string, passed unchanged to each TaskItem's
			// setDueDate.
			newDate = params[0];
			Logger.log("SetDueDateTask doInBackground");
			owner.collectSelectedRowIds();
			Logger.log("SetDueDateTask arr_rowids.size():" + owner.selectedRowIds.size() );
			// With no rows selected, the database is never opened.
			if(owner.selectedRowIds.size() > 0)
			{
            	dbAsynch = new TaskDatabase(owner.context);
            	// The nested finally blocks end the transaction even when a task fails to load or
            	// save, and then close the connection, always in that order.
            	try
            	{
            	dbAsynch.beginTransaction();
            	try
            	{
            	AppUtils.initCommon(owner.context, dbAsynch);
				for(int i=0;i < owner.selectedRowIds.size();++i)
				{
					// Each task is read by its id, given the new date and written back one at a
					// time inside the single transaction.
					TaskItem item = dbAsynch.getTask(owner.selectedRowIds.get(i), true);
					item.setDueDate(newDate);
					dbAsynch.updateTask(owner.selectedRowIds.get(i), item, null, false, new ItemDetails());
				}
            	}
            	finally
            	{
            	dbAsynch.endTransaction();
            	}
            	}
            	finally
            	{
            	dbAsynch.close();
            	}
			}
			if(AppUtils.eventsChanged)
				AppUtils.startUpdateWidgetsService(owner.context);
		}catch(Exception e){Logger.log("SetDueDateTask Error:" + e.getMessage());}
		return null;
	}

	protected void refreshAfterTask( final String param )
	{
		owner.reloadData();
		owner.notifyDataSetChanged();
		if(owner.usesActivity)
		{
			MainTabActivity mta = ((MainTabActivity)owner.activity);
			mta.showItemDetails(owner.currentRowId, 3, true, "");
			mta.refreshViews();				
		}
		else
			owner.taskpad.refreshList();
		owner.exitMultiSelect(false);
	}

	@Override
	protected void onPostExecute(String param) 
	{
		refreshAfterTask(param);
	}
	
    @Override
    protected String doInBackground(String... params) 
    {
        return setDueDate(params);
    }
}
