/*
 * Click handler for a row's check area that passes the row id and its check image to whichever of
 * taskpad and activity is set, or to both when both are.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class AirRowCheckClickListener implements View.OnClickListener
{
	final TaskExpandableListAdapter		owner;
	
	AirRowCheckClickListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) 
	{
		String rowId;
		
		try
		{
			// A view that is not a LinearLayout with a String tag fails the cast, and the error is
			// only logged.
			rowId = (String) ((LinearLayout)v).getTag();
			ImageView imgChecked = (ImageView) ((LinearLayout)v).findViewWithTag("imgChk");
			
			if(owner.taskpad != null)
				owner.taskpad.onCheckboxClickAt(rowId, imgChecked);
			if(owner.activity != null)
				WidgetHelper.onNamedCheckboxClick(owner.activity, rowId, imgChecked);
		}
		catch(Exception e){Logger.log("setOnClickListener Error:" + e.getMessage());}
	}
}
