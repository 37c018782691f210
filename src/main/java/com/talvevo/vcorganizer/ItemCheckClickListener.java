/*
 * Handles a tap on a row's check area. It reads the row index from the view's tag and finds the
 * row's check image, then passes both to the pad, the host activity, or both, whichever are set.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class ItemCheckClickListener implements View.OnClickListener {
	final TaskListAdapter owner;
	
	ItemCheckClickListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	@Override
	public void onClick(View v)
	{
		try{	
			LinearLayout vwParentRow = (LinearLayout) v;
			int row = 0; 
			// The clicked view must be a LinearLayout tagged with an Integer; otherwise a cast
			// throws and the error is only logged.
			row = (Integer) v.getTag();
			
			ImageView imgChk = (ImageView)vwParentRow.findViewWithTag("imgChk");
			
			if(owner.taskPad!=null)
			{
				owner.taskPad.onCheckboxClick(row, imgChk);
			}
			
			if(owner.activity != null)
			{
				WidgetHelper.onCheckboxClick(owner.activity, row, imgChk);
			}
			
		}
		catch(Exception ex)
		{
			Logger.log("setOnClickListener Error:" + ex.getMessage());
		}
		
	}
}
