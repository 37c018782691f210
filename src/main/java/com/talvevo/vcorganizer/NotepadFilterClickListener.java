/*
 * A click on the filter button calls openFilter on the notepad that owns this listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadFilterClickListener implements View.OnClickListener { 
   final VCNotepad owner;
    NotepadFilterClickListener(VCNotepad owner)
    {
       this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	  owner.openFilter();
	}
}
