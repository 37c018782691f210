/*
 * Item click handler for an icon picker: it looks up the clicked position's icon path, records
 * that path in the icon history, applies it through the owner's setIcon and then closes the
 * dialog.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class AirListPickListener implements android.widget.AdapterView.OnItemClickListener 
{
	final TaskExpandableListAdapter		owner;
	final IconAdapter	adapter;
	final AlertDialog	dialog;

	AirListPickListener( final TaskExpandableListAdapter owner, final IconAdapter adapter, final AlertDialog dialog )
	{
		this.owner = owner;
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		String iconPath = adapter.getPath(position);
		IconManager.addToHistory(owner.context, iconPath);
		owner.setIcon(iconPath);
		dialog.dismiss();
	}
}
