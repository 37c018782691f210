/*
 * Handles a tap on a group row's delete button: it parses the group index from the hidden
 * "position" view inside the tapped button and passes it to the linkpad's deleteRow, and any
 * failure is only logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class LinkDeleteClickListener implements View.OnClickListener {
	final LinksExpandableAdapter adapter;
	
	LinkDeleteClickListener(LinksExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		try{
			LinearLayout layout = (LinearLayout)v;
			
			//find position
			TextView tv = (TextView) layout.findViewWithTag("position");
			int position =  Integer.parseInt(tv.getText().toString());

            adapter.linkpad.deleteRow(position);
		}catch(Exception ex){
			Logger.log(" setOnClickListener Error:" + ex.getMessage());
		}
		
	}

}
