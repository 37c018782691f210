/*
 * Checked exception that only carries the NoteSync it was created for, with no message.
 */
package com.talvevo.vcorganizer;

class SyncException extends Exception
{
    final NoteSync sync;

	SyncException(NoteSync noteSync) {
		sync=noteSync;
	}
}
