/*
 * Opens folder selection for the contacts category by calling VCSettings.selectFolder with the key
 * "contacts".
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsFilterClickListener implements View.OnClickListener {
	final VCSettings settings;
	ContactsFilterClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.selectFolder( "contacts");
	}

}
