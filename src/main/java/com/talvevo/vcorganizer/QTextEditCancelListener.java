package com.talvevo.vcorganizer;

import android.view.View;

class QTextEditCancelListener implements View.OnClickListener {
	final QTextAction action;
	QTextEditCancelListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Leaves the editor without saving the widget.
		action.finish();
	}
}
