/*
 * Handles a tap on a task row by reading the row id from the row's txtRowID text and recording it
 * as current. In multi-select mode it toggles that row's selection; otherwise it opens the task
 * detail and updates the host.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TaskRowClickListener implements View.OnClickListener {

	final TaskListAdapter owner;
	
	TaskRowClickListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			
		LinearLayout vwParentRow = (LinearLayout) v;
		
		TextView toTxtRowID = (TextView)vwParentRow.findViewWithTag("txtRowID");
		long rowid = 0; 
		rowid = Long.parseLong(toTxtRowID.getText().toString());
		
		owner.currentRowId = rowid;
		
		// In multi-select mode the tap only toggles the selection and returns, so no detail opens.
		if(owner.multiSelectMode)
		{
			owner.toggleSelected(rowid);
			owner.notifyDataSetChanged();
			return;
		}
		
		if(owner.taskPad!=null)
		{
			
			owner.openTaskDetail(rowid);
		}
		
		if(owner.activity != null)
		{
			WidgetHelper.updateContent(owner.activity, rowid, 3, false);
		}
			
		}
		catch(Exception ex)
		{
			Logger.log(" setOnClickListener Error:" + ex.getMessage());
		}
	}
}
