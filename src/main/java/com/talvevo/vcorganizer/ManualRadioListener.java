/*
 * Radio click handler that selects USB-only sync: without a USB license it moves the selection
 * back to the Wi-Fi radio and shows the purchase offer; with one it sets usbOnly, clears Bluetooth
 * mode, refreshes the options and starts syncing.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class ManualRadioListener implements View.OnClickListener  {
   final NoteSync sync;

	ManualRadioListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
	public void onClick(View paramView) 
   {
		sync.clearRadioButtons((RadioButton)paramView);
       if(sync.usbLicensed == false)
       {
           sync.bluetoothSync = false;
           sync.usbRadio.setChecked(false);
           sync.wifiRadio.setChecked(true);
           sync.showUsbPurchase();
       }
       else
       {
           //set sync options
           sync.usbOnly = true;
   		sync.bluetoothSync = false;
   		sync.setUiOptions();
   		sync.startSync();
       }
   }
}
