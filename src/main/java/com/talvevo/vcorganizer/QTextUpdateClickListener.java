/*
 * Returns the quick-text action's result when the attached view is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class QTextUpdateClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextUpdateClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		action.returnResult();
	}
}
