package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Ignores every checkbox change; no state is recorded here.
 */
final class NoOpMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	public void onClick(DialogInterface dialogInterface, int which,
			boolean isChecked) {
	}
}
