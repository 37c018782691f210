/*
 * Opens the editor for a tapped item. It reads the row's hidden position text and moves the
 * adapter's shared database cursor there. It then stores the item's id and type as the adapter's
 * selection and picks an editor by type code: 0 event, 1 task, 2 contact, 3 note.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// List item selected  
class FolderItemRowClickListener implements View.OnClickListener {
	
	final ItemsAdapter adapter;

	FolderItemRowClickListener(ItemsAdapter adapter) {
		this.adapter =adapter;
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			// The clicked view must be the row layout that holds the hidden "position" TextView;
			// any cast, lookup or parse failure is logged and no editor opens.
			LinearLayout llRow = (LinearLayout)v;
			TextView position = (TextView)llRow.findViewWithTag("position");
			int itemPosition = Integer.parseInt(position.getText().toString());
			adapter.db.moveToPosition(itemPosition);
			NotificationEntry item = adapter.db.getCurrentItem();
			adapter.selectedRowId = item.getId();
			adapter.selectedType = item.getType();
			
			// Any other type code still updates the selection but opens nothing.
			switch (item.getType()) {
			case 2: 
				adapter.openContactEditor(adapter.selectedRowId);
				break;
			case 1:
				adapter.openTaskEditor(adapter.selectedRowId);
				break;
			case 3: 
				adapter.openNoteEditor(adapter.selectedRowId);
				break;
			case 0: 
				adapter.openEventEditor(adapter.selectedRowId);
				break;
			}
		  			
		} catch (Exception e) {
			Logger.log(" setOnClickListener Error:"+e.getMessage());
		}
	}
}
