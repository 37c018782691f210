/*
 * Writes the clicked CheckBox's new checked state to the settings store through
 * AppUtils.setDatePickerSetting.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class ChecksCheckListener implements View.OnClickListener {
	final VCSettings settings;
	ChecksCheckListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		try {
			// The cast assumes the listener sits on a CheckBox; a failed cast or save is caught
			// below.
			boolean checked = ((CheckBox) view).isChecked();
			AppUtils.setDatePickerSetting(settings.store, checked);
		} catch (Exception e)
		{
			
		}
	}
}
