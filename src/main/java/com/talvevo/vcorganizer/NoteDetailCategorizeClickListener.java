/*
 * Click listener that passes every click to the owner's openCategorize, ignoring which view was
 * clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailCategorizeClickListener implements View.OnClickListener {
	final VCNotedetail owner;
	NoteDetailCategorizeClickListener(VCNotedetail owner)
	{
		this.owner=owner;
	}
       @Override
	public void onClick(View v) 
	   {
		   //open groups list
		   owner.openCategorize();
	   }
    }
