package com.talvevo.vcorganizer;

import android.view.View;

class NotepadCategorizeClickListener implements View.OnClickListener 
{ 
	final VCNotepad owner;
	NotepadCategorizeClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

    @Override
	public void onClick(View arg0) 
	{
		try{
			// Categorizes the selected items in whichever adapter matches the current mode.
			if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.showCategoryPicker();
			}else
			{
				owner.listAdapter.showCategoryPicker();
			}
		}catch(Exception e){}
	}
}
