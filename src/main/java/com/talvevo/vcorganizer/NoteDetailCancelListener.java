/*
 * Dialog click listener whose onClick does nothing, so its button has no effect beyond what the
 * dialog does itself.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailCancelListener implements DialogInterface.OnClickListener 
{
final VCNotedetail owner;
NoteDetailCancelListener(VCNotedetail owner)
{
	this.owner=owner;
}
	public void onClick(DialogInterface dialog, int which)
	{
		// cancel dialog
	}
}
