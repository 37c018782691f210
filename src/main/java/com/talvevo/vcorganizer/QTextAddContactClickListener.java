/*
 * A click on the add contact button starts contact selection on the quick text action.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class QTextAddContactClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextAddContactClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		action.selectContacts();
	}
}
