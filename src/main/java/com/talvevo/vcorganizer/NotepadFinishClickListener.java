package com.talvevo.vcorganizer;

import android.view.View;

class NotepadFinishClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadFinishClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

    @Override
	public void onClick(View arg0) 
	{
		// finish() only requests closing, so applyWindowStyle still runs afterwards.
		owner.finish();
		owner.applyWindowStyle();
	}
}
