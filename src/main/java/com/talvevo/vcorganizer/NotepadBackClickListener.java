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
			// Link selection mode closes the screen; otherwise the active adapter leaves
			// multi-select.
			if (owner.selectLink)
			{
				owner.finish();
			}else if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.exitMultiSelect(true);
			}else
			{
				owner.listAdapter.exitMultiSelect(true);
			}
		}catch(Exception e){}
	}
}
