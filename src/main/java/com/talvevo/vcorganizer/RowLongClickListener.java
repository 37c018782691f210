package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class RowLongClickListener implements View.OnLongClickListener  {

	final TaskListAdapter owner;
	
	RowLongClickListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		try
		{
			Vibrator v1 = (Vibrator) owner.context.getSystemService(Context.VIBRATOR_SERVICE);
			// A short vibration of 50 ms gives feedback for the long press.
			v1.vibrate(50);
			
			
			LinearLayout vwParentRow = (LinearLayout) v;
			TextView toTxtRowID = (TextView)vwParentRow.findViewWithTag("txtRowID");
			long rowid = 0; 
			// The row id is parsed from the child tagged "txtRowID", so that text must be numeric.
			rowid = Long.parseLong(toTxtRowID.getText().toString());
						
			owner.currentRowId = rowid;
			
			// Outside multi-select, a long press replaces the selection. Inside it, the row is
			// added.
			if(!owner.multiSelectMode)
			{
				//reset the selection
				owner.resetSelection();
			}
			
			if(owner.activity != null)
			{
				WidgetHelper.updateContent(owner.activity, rowid, 3, true);
			}
			
			if(owner.isSelected(rowid))
			{
				//nothing
			}
			else
			{
				owner.toggleSelected(rowid);
			}
			owner.notifyDataSetChanged();
			
			owner.showActionMenu();
			
		}
		catch(Exception ex)
		{
			
		}
		
		// Returning true consumes the long press, so no click follows it. Any error above is
		// swallowed, and then no menu appears.
		return true;
	}
}
