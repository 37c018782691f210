/*
 * Dialog button handler that calls NoteSync.openBluetoothMarket, ignoring which button was pressed
 * and the dialog itself.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmSyncListener implements DialogInterface.OnClickListener  {
    final NoteSync sync;

	ConfirmSyncListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	sync.openBluetoothMarket();
         return;
    }
}
