/*
 * Handles a tap on a row's delete button by reading the row index stored as text in its hidden
 * "position" child, parsing it and asking the adapter's activity to remove that row; any failure
 * is only logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactRowClickListener implements View.OnClickListener 
{
	final LinkedContactListAdapter owner;
	ContactRowClickListener(LinkedContactListAdapter owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) 
	{
		try {
			LinearLayout llpen = (LinearLayout)v;
			TextView position1 = (TextView)llpen.findViewWithTag("position");
			String e = position1.getText().toString();
			int position = Integer.parseInt(e);
			
			owner.activity.removeRow(position);
		} catch (Exception err) {
			Logger.log( " setOnClickListener Error:"+err.getMessage());
		}
	}
}
