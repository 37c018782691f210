/*
 * Leaves search mode and, only if the search field holds text, empties it and restarts the search
 * timer; an already-empty field starts no timer.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadClearTextClickListener implements View.OnClickListener 
{
   final VCNotepad owner;
   NotepadClearTextClickListener(VCNotepad owner)
   {
	   this.owner=owner;
   }
   @Override
public void onClick(View arg0) 
   {
	try{
		owner.setSearchMode(false);
		    if (! ("".compareTo(owner.searchField.getText().toString())==0))
		    {
		        //search bar still has content
		    	owner.searchField.setText("");
		    	owner.startSearchTimer();
		    }
	}catch(Exception e)
	{
		
	}
   }
}
