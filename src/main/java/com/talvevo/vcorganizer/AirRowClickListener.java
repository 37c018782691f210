/*
 * Row click handler that records the clicked row's id on the owner, then either toggles its
 * selection in multi-select mode or opens the row's details.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class AirRowClickListener implements View.OnClickListener
{
	final TaskExpandableListAdapter		owner;
	
	AirRowClickListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View r) 
	{
		long id;
		TextView tv;
		
		try
		{
			tv =  (TextView) ((LinearLayout)r).findViewWithTag("txtRowID");
			// The id comes from the text of the child tagged "txtRowID"; non-numeric text throws
			// and is only logged.
			id = Long.parseLong( tv.getText().toString() );
			owner.currentRowId = id;
			if(owner.multiSelectMode)
			{
				owner.toggleSelected(id);
				owner.notifyDataSetChanged();
				return;
			}
			if(owner.taskpad != null)
				owner.openTaskDetail(id);
			if(owner.activity != null)
				WidgetHelper.updateContent(owner.activity, id, 3, false);
		}
		catch(Exception e){Logger.log(" setOnClickListener Error:" + e.getMessage());}
	}
}
