package com.talvevo.vcorganizer;

import android.view.View;

class NotepadFlagClickListener implements View.OnClickListener 
{ 
	final VCNotepad owner;
	NotepadFlagClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

    @Override
	public void onClick(View arg0) 
	{
		try{
			// Flags checked items in whichever adapter matches the current tree or list mode.
			if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.flagChecked();
			}else
			{
				owner.listAdapter.flagChecked();
			}
		}catch(Exception e){}
	}
}
