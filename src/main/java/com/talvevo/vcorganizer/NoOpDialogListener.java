/*
 * Dialog click listener that ignores every click; neither constructor stores anything, including
 * the one taking a context.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	NoOpDialogListener() {
	}

	NoOpDialogListener(Context context) {
	}

	public void onClick(DialogInterface dlg, int sumthin) {
	}
}
