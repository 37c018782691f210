/*
 * Handles a click on the Bluetooth radio button. It switches the sync transport and refuses
 * Bluetooth when it is not licensed. Unless a host is being added ad hoc, it saves the choice. It
 * then clears the address and searches again.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class BluetoothToggleListener implements View.OnClickListener {

    final NoteSync owner;

    BluetoothToggleListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.clearRadioButtons((RadioButton) view);
        owner.usbOnly = false;
        if (!owner.adhocAddHost) {
            //disable USB Service
            AppUtils.stopUsbService(owner);
            owner.closeServerSocket();
        }
        if (owner.bluetoothRadio.isChecked())
            owner.bluetoothSync = true;
        else
            owner.bluetoothSync = false;
        // Unlicensed Bluetooth puts the radios back to Wi-Fi and shows the purchase prompt,
        // returning before any setting is saved or a search starts.
        if (!owner.bluetoothLicensed && owner.bluetoothSync) {
            owner.bluetoothSync = false;
            owner.bluetoothRadio.setChecked(false);
            owner.wifiRadio.setChecked(true);
            owner.showBluetoothPurchase();
            return;
        }
        if (!owner.adhocAddHost) {
            if (owner.bluetoothSync) {
                owner.database.saveSetting("sync_bluetooth", "", "True");
            } else {
                owner.database.saveSetting("sync_bluetooth", "", "False");
            }
            owner.database.saveSetting("sync_address", "", "");
        }
        owner.addressEdit.setText("");
        owner.setUiOptions();
        owner.searchAddresses();
    }

}
