/*
 * Whichever dialog button is pressed, the quick text action opens its editor; the button index is
 * not checked.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextEditListener implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextEditListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) {
		action.openEditor();
	}
}
