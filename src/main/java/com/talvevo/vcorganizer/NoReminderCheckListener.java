/*
 * Saves the clicked CheckBox state under the no_reminder key as "True" or "False", passing an
 * empty second argument.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class NoReminderCheckListener implements View.OnClickListener {
	final VCSettings settings;
	NoReminderCheckListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.store.saveSetting("no_reminder", "", ((CheckBox) view).isChecked() ? "True" : "False");
	}
}
