/*
 * Dialog button handler with an empty body, so pressing its button leaves only the dialog's own
 * dismissal.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener  {
    final NoteSync sync;

	DismissClickListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    public void onClick(DialogInterface dialog, int which) {
         // Just close the window.
    }
}
