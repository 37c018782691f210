/*
 * Dialog button handler that calls NoteSync.openUsbMarket, ignoring which button was pressed and
 * the dialog itself.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SecondaryActionListener implements DialogInterface.OnClickListener  {
    final NoteSync sync;

	SecondaryActionListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	sync.openUsbMarket();
         return;
    }
}
