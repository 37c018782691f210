/*
 * Refresh callback that rebuilds the search screen's action menu whenever onRefresh runs.
 */
package com.talvevo.vcorganizer;

class SearchpadCallback implements EditNoteRefreshCallback 
{
final VCSearchpad owner;
SearchpadCallback(VCSearchpad owner)
{
	this.owner=owner;
}

@Override
public void onRefresh()
{
	owner.buildActionMenu();
}
}
