package com.talvevo.vcorganizer;

/**
 * After a note edit refresh, rebuilds the notepad action menu.
 */
class NotepadCloseCallback implements EditNoteRefreshCallback 
{
	final VCNotepad owner;
    NotepadCloseCallback(VCNotepad owner)
    {
       this.owner=owner;
	}
	@Override
	public void onRefresh()
	{
		owner.buildActionMenu();
	}
}
