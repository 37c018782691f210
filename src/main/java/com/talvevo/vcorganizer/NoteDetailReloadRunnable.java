/*
 * Runnable that refreshes the owner's list with refreshList(false), then shows its attachment
 * list.
 */
package com.talvevo.vcorganizer;

class NoteDetailReloadRunnable implements Runnable {
	final VCNotedetail owner;
    NoteDetailReloadRunnable(VCNotedetail owner)
    {
    	this.owner=owner;
    }
   	public void run() 
   	{
   			owner.refreshList(false);
   			owner.showAttachmentList();
   	}
}
