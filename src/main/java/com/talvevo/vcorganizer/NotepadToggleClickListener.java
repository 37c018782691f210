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
    		// Flips the stored view mode: 1 becomes 2, and any other value becomes 1.
    		if (NetworkUtils.getNoteViewMode(owner.dbHelper)==1)
    		{
    			NetworkUtils.setNoteViewMode(owner.dbHelper, 2);
    		}else{
    			NetworkUtils.setNoteViewMode(owner.dbHelper, 1);
    		}
    		// Reloads so the list shows the new mode.
    		owner.reloadAll();
    	  }
}
