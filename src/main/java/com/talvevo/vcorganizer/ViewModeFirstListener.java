/*
 * Switches the icon picker to the tab that lists every icon. It highlights the first of three tab
 * layouts, dims the other two, reloads the items list with all icons and tells the grid adapter to
 * redraw.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class ViewModeFirstListener implements View.OnClickListener {
	final TaskListAdapter owner;
	final LinearLayout firstLayout, secondLayout, thirdLayout;
	final ArrayList items;
	final IconAdapter adapter;
	
	ViewModeFirstListener(TaskListAdapter p_owner, 
			LinearLayout l1, LinearLayout l2, LinearLayout l3,
			ArrayList itms,
			IconAdapter adp)
	{
		owner = p_owner;
		firstLayout = l1;
		secondLayout = l2;
		thirdLayout = l3;
		items = itms;
		adapter = adp;
	}
	
	 @Override
     public void onClick(View v) {
            try
            {	
            	// White marks the active tab, and 0xFF999999, an opaque gray, marks the two
            	// inactive ones.
            	firstLayout.setBackgroundColor(Color.WHITE);
            	secondLayout.setBackgroundColor(0xFF999999);
            	thirdLayout.setBackgroundColor(0xFF999999);
              	// notifyDataSetChanged follows the reload so the grid redraws from the new list.
              	// Any error is swallowed, and the tabs keep their new colors.
              	IconManager.loadIconList(owner.context, items, IconManager.typeAll);
            	adapter.notifyDataSetChanged();
            }
            catch(Exception ex)
            {
            	
            }
     }
}
