/*
 * Opens folder selection for the notes category through VCSettings.selectFolder("notes").
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotesFilterClickListener implements View.OnClickListener {
	final VCSettings settings;
	NotesFilterClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.selectFolder("notes");
	}

}
