/*
 * Handles the encryption checkbox. For an unlicensed store it unchecks the box and shows a trial
 * toast. For a licensed one it goes to confirmEncryptToggle when encryptionMode is 1, and to the
 * password dialog otherwise.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.Toast;

class TrialCheckClickListener implements View.OnClickListener {
	final VCSettings settings;
	TrialCheckClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		if (AppUtils.isLicensed(settings.store)) {
			if (AppUtils.encryptionMode == 1) {
				settings.confirmEncryptToggle(null, null);
			} else {
				settings.showEncryptPasswordDialog();
			}
		} else {
			settings.encryptCheck.setChecked(false);
			Toast.makeText(settings.getApplicationContext(), R.string.feature_not_in_trial, Toast.LENGTH_SHORT).show();
		}
	}
}
