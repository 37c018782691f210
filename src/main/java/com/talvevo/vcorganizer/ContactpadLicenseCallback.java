package com.talvevo.vcorganizer;

import android.content.Intent;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.j;

/**
 * Licence check result for the contacts pad. Only the allowed path marks the pad licensed; a refusal
 * opens the unlicensed screen, and an error leaves the pad unlicensed.
 */
class ContactpadLicenseCallback implements LicenseCheckerCallback {
	final VCContactpad contactpad;

	ContactpadLicenseCallback(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	@Override
	public void a(j reason) {
		Logger.log("Contactpad license check error:" + reason);
		contactpad.licensed = false;
	}

	@Override
	public void a(String signedData) {
		contactpad.licensed = true;
	}

	@Override
	public void b(String signedData) {
		contactpad.licensed = false;
		if (contactpad.isFinishing())
			return;
		try {
			contactpad.startActivity(new Intent(contactpad, UnLicensed.class));
		} catch (Exception ex) {
			Logger.log("Contactpad unlicensed Error:" + ex.getMessage());
		}
	}
}
