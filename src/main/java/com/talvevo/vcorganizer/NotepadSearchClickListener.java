/*
 * When searchMode is 1 a click runs the search now; any other mode just switches search mode on.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadSearchClickListener implements View.OnClickListener {
	final VCNotepad owner;
    NotepadSearchClickListener(VCNotepad owner)
    {
    	this.owner=owner;
    }
	   @Override
	public void onClick(View arg0) 
	   {
		try{
			if (owner.searchMode==1)
			{
				//used the search button
				owner.scheduleSearch(true);
			}else
			{
				owner.setSearchMode(true);
			}
		}catch(Exception e){}
	   }
}
