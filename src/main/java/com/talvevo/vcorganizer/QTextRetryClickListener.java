package com.talvevo.vcorganizer;

import android.view.View;

class QTextRetryClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextRetryClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Opens icon selection, the same action as QTextReloadClickListener.
		action.selectIcon();
	}
}
