/*
 * Dialog button handler that cancels its dialog, whichever button index it receives.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
