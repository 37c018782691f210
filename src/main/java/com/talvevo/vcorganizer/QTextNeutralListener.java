/*
 * Neutral button handler for the quick-text dialog; it performs no action and the dialog closes on
 * its own.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextNeutralListener  implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextNeutralListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) {}

}
