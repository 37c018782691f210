/*
 * Click handler for the first of three icon tabs: it whitens btn1, grays btn2 and btn3, reloads
 * a_rowIDs through IconManager with typeAll, and notifies the IconAdapter to redraw.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class AirSortModeOneListener implements View.OnClickListener
{
	final TaskExpandableListAdapter		owner;
	final LinearLayout	btn1, btn2, btn3;
	final ArrayList		a_rowIDs;
	final IconAdapter	ia;
	
	AirSortModeOneListener( final TaskExpandableListAdapter owner, final LinearLayout btn1, final LinearLayout btn2, final LinearLayout btn3,
							final ArrayList a_rowIDs, IconAdapter adapter )
	{
		this.owner = owner;
		this.btn1 = btn1;
		this.btn2 = btn2;
		this.btn3 = btn3;
		this.a_rowIDs = a_rowIDs;
		this.ia = adapter;
	}
	
	@Override
	public void onClick(View v) 
	{
		try
		{
			btn1.setBackgroundColor(Color.WHITE);
			btn2.setBackgroundColor(0xFF999999);
			btn3.setBackgroundColor(0xFF999999);
			
			IconManager.loadIconList(owner.context, a_rowIDs, IconManager.typeAll);
			// Runs only after loadIconList returns; if either step throws, the exception is
			// swallowed and the tab colors already set stay as they are.
			ia.notifyDataSetChanged();
		}
		catch(Exception e){}
	}
}
