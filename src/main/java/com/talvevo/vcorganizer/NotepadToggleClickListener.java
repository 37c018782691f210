package com.talvevo.vcorganizer;

import android.view.View;

class NotepadToggleClickListener implements View.OnClickListener {
	final VCNotepad owner;
    NotepadToggleClickListener(VCNotepad owner)
    {
    	this.owner=owner;
    }
    	@Override
	public void onClick(View view) 
    	  {
    		// Flips the stored row height: 1 becomes 2, and any other value becomes 1.
    		if (AppSettings.getRowHeight(owner.dbHelper)==1)
    		{
    			AppSettings.setRowHeight(owner.dbHelper, 2);
    		}else{
    			AppSettings.setRowHeight(owner.dbHelper, 1);
    		}
    		// Reloads so the list shows the new row height.
    		owner.reloadAll();
    	  }
}
