/*
 * Long-press handler that vibrates briefly, makes the pressed row both current and selected,
 * redraws the list and then shows the multi-select menu.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class AirRowLongClickListener implements View.OnLongClickListener
{
	final TaskExpandableListAdapter		owner;
	
	AirRowLongClickListener( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onLongClick(View r) 
	{
		TextView tv;
		long id;
		
		try
		{
			
			Vibrator v = (Vibrator) owner.context.getSystemService(Context.VIBRATOR_SERVICE);
		    v.vibrate(50);
			tv = (TextView) ((LinearLayout)r).findViewWithTag("txtRowID");
			id = Long.parseLong( tv.getText().toString() );
			owner.currentRowId = id;
			// Outside multi-select mode earlier selections are cleared first, so the long-pressed
			// row ends up the only selected one.
			if(!owner.multiSelectMode)
				owner.clearSelection();
			if(owner.activity != null)
				WidgetHelper.updateContent(owner.activity, id, 3, true);
			// Checked first so that a row already selected stays selected rather than being
			// toggled off.
			if(!owner.isSelected(id))
				owner.toggleSelected(id);
			owner.notifyDataSetChanged();
			owner.showMultiSelectMenu();
		}catch(Exception e){}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
