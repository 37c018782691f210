/*
 * Click handler that passes every click on its view to VCSettings.pickBackupFolder on the settings
 * screen it holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class BackupFolderClickListener implements View.OnClickListener {
	final VCSettings settings;
	BackupFolderClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.pickBackupFolder();
	}
}
