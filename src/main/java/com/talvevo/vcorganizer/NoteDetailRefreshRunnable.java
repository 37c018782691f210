/*
 * Runnable that calls refreshList(false) and then showAttachmentList on the owning note-detail
 * screen.
 */
package com.talvevo.vcorganizer;

class NoteDetailRefreshRunnable implements Runnable {
	final VCNotedetail owner;
	NoteDetailRefreshRunnable(VCNotedetail owner)
	{
		this.owner=owner;
									}
   	public void run() 
   	{
   			owner.refreshList(false);
   			owner.showAttachmentList();
   	}
}
