/*
 * Opens an editor for a tapped group row. The text of the row's "position" child is parsed as an
 * index into the adapter's groups, and that LinkItem's row id and type become the adapter's
 * selection before the code dispatches on the type.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class LinkGroupEditClickListener implements View.OnClickListener {
	final LinksExpandableAdapter owner;

	LinkGroupEditClickListener(LinksExpandableAdapter adapter) {
		owner = adapter;
	}

  @Override
public void onClick(View v) {
	  try {
		LinearLayout babyContainer =  (LinearLayout) v;
		TextView indexField = (TextView)babyContainer.findViewWithTag("position");
		String indexString = indexField.getText().toString();
		// A missing tag view, non-numeric text or an out-of-range index throws, and the error is
		// only logged.
		int index = Integer.parseInt(indexString);
		LinkItem linkItem = owner.groups[index].getItem();
		owner.selectedId = linkItem.getRowId();
		owner.selectedType = linkItem.getType();
		// Types 0 to 3 each call their own open...Editor method with the selected id; any other
		// type only records the selection.
		switch(linkItem.getType()) {
		case 0:
			owner.openEventEditor(owner.selectedId);	
			break;
		case 1:
			owner.openTaskEditor(owner.selectedId);
			break;
		case 2:
			owner.openContactEditor(owner.selectedId);
			break;
		case 3:
		  owner.openNoteEditor(owner.selectedId);
		    break;
		}
	  }catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
	  }
  }
}
