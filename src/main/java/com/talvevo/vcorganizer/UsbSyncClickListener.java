/*
 * Applies the USB sync checkbox after it toggles. Checked and licensed saves sync_USB as True and
 * starts sync. Checked but unlicensed reverts the box and shows the extension dialog. Unchecked
 * saves False and stops the USB service.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class UsbSyncClickListener implements View.OnClickListener {
	final VCSettings settings;
	UsbSyncClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		try {
			if (settings.usbSyncCheck.isChecked()) {
				if (AppSettings.isUsbLicensed(settings, settings.store)) {
					settings.store.saveSetting("sync_USB", "", "True");
					AppUtils.initSync(settings, settings.store);
				} else {
					settings.usbSyncCheck.setChecked(false);
					settings.showUsbExtDialog();
				}
			} else {
				settings.store.saveSetting("sync_USB", "", "False");
				AppUtils.stopUsbService(settings);
			}
		} catch (Exception e)
		{
			Logger.log("UsbSyncClickListener Changing the USB sync setting failed: " + e.getMessage());
		}
	}
}
