/*
 * Turns trace logging to file and LogCat on or off from a CheckBox, but only with storage
 * permissions. Without them the box is unchecked and logging stays as it was.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SettingsWriteTraceCheckListener implements View.OnClickListener {
	final VCSettings settings;
	SettingsWriteTraceCheckListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		if (!PermissionUtils.hasStoragePermissions(settings))
		{
			((CheckBox) view).setChecked(false);
			return;
		}
		if (((CheckBox) view).isChecked()) {
			Logger.enableFileWriting(settings);
			Logger.enableLogCat();
		}
		else
		{
			Logger.disableFileWriting();
			Logger.disableLogCat();
		}
	}
}
