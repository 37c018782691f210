package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A click switches the view mode through toggleViewMode.
 */
class NotepadReloadClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadReloadClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	  owner.toggleViewMode();
	}
}
