/*
 * Runnable whose only step asks the owning notes screen to hide its group hint.
 */
package com.talvevo.vcorganizer;

final class NotepadUpdateRunnable implements Runnable {
	final VCNotepad owner;
    NotepadUpdateRunnable(VCNotepad owner)
    {
    	this.owner=owner;
    }
   	public void run() 
   	{        
		owner.hideGroupHint();
   	}
}
