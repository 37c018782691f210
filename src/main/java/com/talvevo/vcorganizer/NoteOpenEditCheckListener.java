/*
 * Stores the CheckBox state as "True" or "False" under note_open_edit, passing "notes" as the
 * second argument to saveSetting.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class NoteOpenEditCheckListener implements View.OnClickListener {
	final VCSettings settings;
	NoteOpenEditCheckListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.store.saveSetting("note_open_edit", "notes", ((CheckBox) view).isChecked() ? "True" : "False");
		}
}
