/*
 * Handles a tap on a child row built by LinksExpandableAdapter. It reads the row's hidden group
 * and child position fields and looks up that LinkItem in the adapter's child lists. It records
 * the item's row id and type on the adapter, then opens the editor that matches the type.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChildRowClickListener implements View.OnClickListener {
	final LinksExpandableAdapter adapter;
	
	ChildRowClickListener(LinksExpandableAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	@Override
	public void onClick(View v) {
		try{
			LinearLayout layout = (LinearLayout)v;
			
			//find group position
			TextView tvGN = (TextView) layout.findViewWithTag("groupPosition");
			// Positions come back as text from hidden views, so a missing tag or non-numeric text
			// throws and is only logged.
			int group =  Integer.parseInt(tvGN.getText().toString());
			
			//find child position
			TextView tvCN = (TextView) layout.findViewWithTag("childPosition");
			int child =  Integer.parseInt(tvCN.getText().toString());  
			
			LinkItem  item = adapter.childLists[group].get(child);
			
			adapter.selectedId = item.getRowId();
            adapter.selectedType = item.getType();
            
            
            // For types other than 0 to 3 no editor opens, but selectedId and selectedType are
            // already set.
            switch(item.getType()){
	                case 0: // event
	                		adapter.openEventEditor(adapter.selectedId);
	             
	                	break;
	                case 1: // task
	                		adapter.openTaskEditor(adapter.selectedId);
	                	break;
	                case 2: // contact
	                		adapter.openContactEditor(adapter.selectedId);     
	                	
	                	break;
	                case 3: // note
	                	 	adapter.openNoteEditor(adapter.selectedId);
	                	break;
            
            }
		}catch(Exception ex){
			Logger.log(" setOnClickListener Error:" + ex.getMessage());
		}
		
	}
}
