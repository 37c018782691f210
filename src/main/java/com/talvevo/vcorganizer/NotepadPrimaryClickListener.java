package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Forwards clicks to handlePrimaryClick on the owning notepad.
 */
class NotepadPrimaryClickListener implements View.OnClickListener {
	final VCNotepad owner;
    NotepadPrimaryClickListener(VCNotepad owner)
    {
    	this.owner=owner;
    }
       @Override
	public void onClick(View arg0) 
		   {
			   owner.openSortScreen();
		   }

}
