package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A click opens the notepad sort screen through openSortScreen.
 */
class NotepadSortClickListener implements View.OnClickListener {
	final VCNotepad owner;
    NotepadSortClickListener(VCNotepad owner)
    {
    	this.owner=owner;
    }
       @Override
	public void onClick(View arg0) 
		   {
			   owner.openSortScreen();
		   }

}
