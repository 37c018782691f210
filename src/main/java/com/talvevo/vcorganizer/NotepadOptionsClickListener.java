package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A click starts a new note through triggerNewNote.
 */
class NotepadOptionsClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadOptionsClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	  owner.triggerNewNote();
	}
}
