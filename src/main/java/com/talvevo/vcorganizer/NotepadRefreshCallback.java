/*
 * When an edit-note refresh is reported, the notepad rebuilds its action menu.
 */
package com.talvevo.vcorganizer;

class NotepadRefreshCallback implements EditNoteRefreshCallback 
{
	final VCNotepad owner;
    NotepadRefreshCallback(VCNotepad owner)
    {
       this.owner=owner;
	}
	@Override
	public void onRefresh()
	{
		owner.buildActionMenu();
	}
}
