package com.talvevo.vcorganizer;

import android.view.View;

class NotesPrimaryActionListener implements View.OnClickListener {
	final TitlesFragmentNotes notes;

	NotesPrimaryActionListener(TitlesFragmentNotes notes) {
		super();
		this.notes = notes;
	}

	@Override
	public void onClick(View view) {
		try
		{
			// Routes to the tree adapter or noteListAdapter to match the view mode. Errors are
			// ignored.
			if(notes.isTreeMode())
			{
				notes.treeAdapter.confirmDelete();
			}
			else
			{
				notes.noteListAdapter.confirmDelete();
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
