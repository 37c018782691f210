/*
 * A click on the add button asks the notepad to start a new note through triggerNewNote.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadAddClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadAddClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	  owner.triggerNewNote();
	}
}
