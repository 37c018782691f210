/*
 * Radio click handler that picks Wi-Fi or Bluetooth sync, clears the address field and starts a
 * new host search.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class WifiRadioListener implements View.OnClickListener  {
    final NoteSync sync;

	WifiRadioListener(NoteSync noteSync) {
		sync=noteSync;
	}

	public void onClick(View paramView) 
    {
		sync.usbOnly = false;
		sync.clearRadioButtons((RadioButton)paramView);
        
		// Outside the ad hoc add-host flow it also stops the USB service, closes the server socket
		// and saves the mode while clearing the saved address.
		if(sync.adhocAddHost==false)
		{
			AppUtils.stopUsbService(sync);
			sync.closeServerSocket();
		}
		// Bluetooth is chosen whenever the Wi-Fi radio ends up unchecked.
		if(sync.wifiRadio.isChecked())
		{
			sync.bluetoothSync = false;
		}
		else
		{
			sync.bluetoothSync = true;
		}
		if(sync.adhocAddHost==false)
		{
			if(sync.bluetoothSync==true)
			{
				sync.database.setSetting("sync_bluetooth", "","True");
			}
			else
			{
				sync.database.setSetting("sync_bluetooth", "","False");
			}
			sync.database.setSetting("sync_address", "","");
		}
		sync.addressEdit.setText("");
		sync.setUiOptions();
		sync.searchAddresses();
	} 
}
