/*
 * Handles a tap in the icon grid by looking up the icon path at that position. It records the path
 * in the icon history, applies it to the owner and closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class ItemPickListener implements AdapterView.OnItemClickListener {
	final TaskListAdapter owner;
	final IconAdapter adapter;
	final AlertDialog dialog;
	
	ItemPickListener(TaskListAdapter p_owner, 
			IconAdapter adp,
			AlertDialog dlg)
	{
		owner = p_owner;
		adapter = adp;
		dialog = dlg;
	}
	
	@Override
	public void onItemClick(AdapterView<?> par, View vw, int position, long id) {
		String iconpath = adapter.getPath(position);
		IconManager.addToHistory(owner.context, iconpath);
		owner.setIcon(iconpath);
		dialog.dismiss();
	}
}
