/*
 * Fills DeviceListActivity's list of new devices during Bluetooth discovery. Each found device
 * that is not yet bonded is added with its name and address. When discovery ends, the spinner is
 * hidden, the title is reset, and a "none found" row is added if the list stayed empty.
 */
package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceDiscoveryReceiver extends BroadcastReceiver{
	final DeviceListActivity activity;
	DeviceDiscoveryReceiver(DeviceListActivity activity){
		this.activity = activity;
	}
    @Override    
    public void onReceive(Context context, Intent intent) { 
        String action = intent.getAction(); 
        // When discovery finds a device 
        if(BluetoothDevice.ACTION_FOUND.equals(action)) { 
             // Get the BluetoothDevice object from the Intent 
             BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
             // If it's already paired, skip it
             if (device.getBondState() != BluetoothDevice.BOND_BONDED) { 
                 // The address goes last, after a newline, so the 17-character MAC is the tail
                 // that DeviceSelectListener cuts off.
                 activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress()); 
             } 
        // When discovery is finished, change the Activity title 
        }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { 
             activity.setProgressBarIndeterminateVisibility(false); 
             activity.setTitle(R.string.select_device);
             // The placeholder is an ordinary adapter row, which is why DeviceSelectListener
             // compares tapped text against it.
             if (activity.newDevicesAdapter.getCount() == 0) { 
            	 String noDevices = activity.getResources().getText(R.string.none_found).toString();
                 activity.newDevicesAdapter.add(noDevices);
             }
        } 
   }
}
