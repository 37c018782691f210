package com.talvevo.vcorganizer;

import android.view.View;

class NotepadCheckAllClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadCheckAllClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
		try{
			// In link selection mode, links are selected and the adapter redraws; otherwise
			// checkAll is used.
			if (owner.selectLink)
			{
				// Tree mode uses categoryAdapter, flat mode uses listAdapter.
				if (owner.isCategoryTreeMode())
				{
					owner.categoryAdapter.selectAllLinks();
					owner.categoryAdapter.notifyDataSetChanged();
				}else
				{
					owner.listAdapter.selectAllLinks();
					owner.listAdapter.notifyDataSetChanged();
				}
			} else if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.checkAll();
			}else
			{
				owner.listAdapter.checkAll();
			}
		}catch(Exception e){}
	}
}
