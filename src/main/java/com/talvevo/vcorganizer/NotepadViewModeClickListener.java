/*
 * A click on the view mode button makes the notepad toggle its view mode.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadViewModeClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadViewModeClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	  owner.toggleViewMode();
	}
}
