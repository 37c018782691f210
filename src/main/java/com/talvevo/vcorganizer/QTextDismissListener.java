package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextDismissListener implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextDismissListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) {
		// This button opens the editor rather than closing anything.
		action.openEditor();
	}
}
