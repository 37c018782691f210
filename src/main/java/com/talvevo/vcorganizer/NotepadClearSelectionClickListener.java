/*
 * In link-selection mode the click closes the screen with selection -1; otherwise it clears the
 * selection in the category-tree or list adapter, whichever is active.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadClearSelectionClickListener implements View.OnClickListener { 
	final VCNotepad owner;
	NotepadClearSelectionClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

    @Override
	public void onClick(View arg0) 
	{
		try{
			if (owner.selectLink)
			{
				owner.finishWithSelection(-1);
			}else if (owner.isCategoryTreeMode())
			{
				owner.categoryAdapter.clearSelection();
			}else
			{
				owner.listAdapter.clearSelection();
			}
		}catch(Exception e){}
	}
}
