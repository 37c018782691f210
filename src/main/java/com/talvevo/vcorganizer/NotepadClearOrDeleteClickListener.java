package com.talvevo.vcorganizer;

import android.view.View;

class NotepadClearOrDeleteClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadClearOrDeleteClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
		try{
			// In link selection mode the picked links are cleared and the adapter redraws;
			// otherwise the selected notes are offered for deletion.
			if (owner.selectLink)
			{
				// Tree mode uses categoryAdapter, flat mode uses listAdapter.
				if (owner.isCategoryTreeMode())
				{
					owner.categoryAdapter.clearSelection();
					owner.categoryAdapter.notifyDataSetChanged();
				}else
				{
					owner.listAdapter.clearSelection();
					owner.listAdapter.notifyDataSetChanged();
				}
			} else if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.confirmDelete();
			}else
			{
				owner.listAdapter.confirmDelete();
			}
		}catch(Exception e){}
	}
}
