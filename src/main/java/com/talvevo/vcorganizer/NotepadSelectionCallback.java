/*
 * Forwards range selections to the owner's handleMenuItem, passing the menu id and ignoring the
 * count.
 */
package com.talvevo.vcorganizer;

class NotepadSelectionCallback implements EditNoteValueCallback 
{
final VCNotepad owner;
	NotepadSelectionCallback(VCNotepad owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void onItemSelected(int whichMenu)
	{
		//not used.
	}
	
	@Override
	public void onItemRangeSelected(int count,int whichMenu)
	{
		owner.handleMenuItem(whichMenu);
	}

}
