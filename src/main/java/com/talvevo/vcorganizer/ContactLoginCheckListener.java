/*
 * Stores the contacts login setting from a checkbox: each click writes the box's new checked state
 * into the settings store.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class ContactLoginCheckListener implements View.OnClickListener {
	final VCSettings settings;
	ContactLoginCheckListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		if (((CheckBox) view).isChecked())
		{
			AppSettings.setContactsLogin(settings.store, true);
		} else
		{	
			AppSettings.setContactsLogin(settings.store, false);
		}
	}
}
