package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.EditText;

class QTextSaveTextListener implements View.OnClickListener {
	final QTextAction action;
	final EditText input;
	QTextSaveTextListener(QTextAction action, EditText input) {
		this.action = action;
		this.input = input;
	}

	public void onClick(View v) {
		// The typed text is added as a contact as is. Any error is swallowed, so a failed add
		// leaves no trace.
		try {
			String contact = input.getText().toString();
			action.contactAdapter.addContact(contact, true);
		}
		catch(Exception ex)
		{}

	}
}
