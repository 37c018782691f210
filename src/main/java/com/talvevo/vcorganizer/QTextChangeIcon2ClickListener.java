package com.talvevo.vcorganizer;

import android.view.View;

class QTextChangeIcon2ClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextChangeIcon2ClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Opens icon selection, the same action as QTextChangeIconClickListener.
		action.selectIcon();
	}
}
