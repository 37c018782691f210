/*
 * Shows the folder chosen at index which in the dialog on the owner's folder label, storing its
 * rowId as the tag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailCategoryListener implements DialogInterface.OnClickListener 
{
final VCNotedetail owner;
NoteDetailCategoryListener(VCNotedetail owner)
{
	this.owner=owner;
}
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			owner.folderLabel.setTag(Long.valueOf(owner.folderItems.get(which).rowId));
			owner.folderLabel.setText(owner.folderItems.get(which).getDisplayName(owner.dbHelper, true));
		}catch(Exception nfe)
		{
			owner.folderLabel.setTag(Long.valueOf(-1));
			owner.folderLabel.setText(owner.getString(R.string.title_primary_group));
		}
	}
}
