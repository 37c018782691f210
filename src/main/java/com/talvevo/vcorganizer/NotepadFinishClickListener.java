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
		// finish() only requests closing, so applySlideTransition still runs afterwards.
		owner.finish();
		owner.applySlideTransition();
	}
}
