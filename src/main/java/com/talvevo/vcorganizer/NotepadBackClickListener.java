package com.talvevo.vcorganizer;

import android.view.View;

class NotepadBackClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadBackClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

    @Override
	public void onClick(View arg0) 
	{
		try{
			// Link selection mode closes the screen; otherwise the active adapter steps back.
			if (owner.selectLink)
			{
				owner.finish();
			}else if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.goBack(true);
			}else
			{
				owner.listAdapter.goBack(true);
			}
		}catch(Exception e){}
	}
}
