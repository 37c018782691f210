/*
 * Lets the user pick a Bluetooth device: onCreate fills one list with bonded devices and wires a
 * second list for devices found by scanning, which doDiscovery2 starts. Both lists share one click
 * listener. A single DeviceDiscoveryReceiver is registered in onCreate for the device-found and
 * discovery-finished broadcasts and unregistered in onDestroy. The result starts as cancelled; if
 * bonded devices cannot be read, the activity finishes at once with a distinct result code.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";

	BluetoothAdapter bluetoothAdapter;
	ArrayAdapter<String> newDevicesAdapter;
	private ArrayAdapter<String> pairedDevicesAdapter;
	private AdapterView.OnItemClickListener deviceClickListener = new DeviceSelectListener(this);
	private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);

	/**
	 * Shows the progress indicator, the scanning title and the new-devices heading, then restarts
	 * discovery; devices found afterwards reach discoveryReceiver through the broadcasts
	 * registered in onCreate. Requires onCreate to have set bluetoothAdapter.
	 */
	final void doDiscovery2() {
		Log.d("DeviceListActivity", "doDiscovery()");

		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// A scan that is already running is cancelled first so startDiscovery begins a fresh one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Set<BluetoothDevice> pairedDevices;

		setContentView(R.layout.device_list);

		this.setTitle("Select Sync Device");

		// Defaults the result to cancelled, so leaving without a selection reports that.
		setResult(Activity.RESULT_CANCELED);

		final Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanButtonClickListener(this));

		pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);

		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no Bluetooth adapter, getDefaultAdapter returns null and getBondedDevices throws;
		// the catch sets pairedDevices to null, and the activity finishes with RESULT_FIRST_USER +
		// 3, which is 4.
		try {
			pairedDevices = bluetoothAdapter.getBondedDevices();
		} catch (Exception e) {
			pairedDevices = null;
			Logger.log("onCreate getBondedDevices Error:" + e.getMessage());
		}

		if (pairedDevices == null) {
			setResult(Activity.RESULT_FIRST_USER + 3, new Intent());
			DeviceListActivity.this.finish();
		} else {

			if (pairedDevices.size() > 0) {
				findViewById(R.id.title_paired_devices).setVisibility(
						View.VISIBLE);
				// Each row holds the device name and address on two lines.
				for (BluetoothDevice device : pairedDevices) {
					pairedDevicesAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
			} else {
				// An empty bond set still gets one placeholder row, so the list is not blank.
				String noDevices = getResources().getText(R.string.none_paired)
						.toString();
				pairedDevicesAdapter.add(noDevices);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// bluetoothAdapter is null when no adapter was found, so the cancel is guarded; the
		// receiver was registered earlier in onCreate and is unregistered unconditionally.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(discoveryReceiver);
	}
}
