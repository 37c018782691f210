package com.talvevo.vcorganizer;

import android.view.View;

class QTextReloadClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextReloadClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Opens icon selection, the same action as QTextRetryClickListener.
		action.selectIcon();
	}
}
