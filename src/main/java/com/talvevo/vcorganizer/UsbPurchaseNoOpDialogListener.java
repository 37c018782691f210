/*
 * Dialog button handler with an empty body; pressing its button just lets the dialog close,
 * without calling NoteSync.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class UsbPurchaseNoOpDialogListener implements DialogInterface.OnClickListener  {
    final NoteSync sync;

	UsbPurchaseNoOpDialogListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    public void onClick(DialogInterface dialog, int which) {
         // No operation is required - just return.
    }
}
