/*
 * Listener for a delete-confirmation dialog; the row id it deletes is read from the owner when the
 * button is pressed, not when the dialog is built.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NotepadConfirmDeleteListener implements DialogInterface.OnClickListener 
{
final VCNotepad owner;
NotepadConfirmDeleteListener(VCNotepad owner)
{
	this.owner=owner;
}
	public void onClick(DialogInterface dialog, int which)
	{
      switch (which)
      {
      // BUTTON1 is the positive button; only it deletes iSelectedRowId.
      case DialogInterface.BUTTON1:
    	owner.deleteNote(owner.iSelectedRowId);
    	break;
	 default:   
	    break;
      }

	}
}
