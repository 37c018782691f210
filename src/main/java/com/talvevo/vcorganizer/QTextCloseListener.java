/*
 * Finishes the quick-text action screen when the dialog button is pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextCloseListener  implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextCloseListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		action.finish();
	}

}
