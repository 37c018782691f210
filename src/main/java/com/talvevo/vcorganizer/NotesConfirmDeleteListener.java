/*
 * A click asks the adapter for the fragment's current mode, tree or list, to run its delete
 * confirmation. Any exception is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotesConfirmDeleteListener implements View.OnClickListener {
	final TitlesFragmentNotes notes;

	NotesConfirmDeleteListener(TitlesFragmentNotes notes) {
		super();
		this.notes = notes;
	}

	@Override
	public void onClick(View view) {
		try
		{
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
