package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceSelectListener implements AdapterView.OnItemClickListener{
	final DeviceListActivity activity;
	DeviceSelectListener(DeviceListActivity activity){
		this.activity = activity;
	}
	
    @Override    
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) { 
        // Cancel discovery
        activity.bluetoothAdapter.cancelDiscovery(); 

        // Get the device MAC address, which is the last 17 chars in the View 
        String info = ((TextView) v).getText().toString(); 
        if(info.compareTo(activity.getResources().getText(R.string.none_found).toString())==0
        		|| info.compareTo(activity.getResources().getText(R.string.none_paired).toString())==0)
        	return;
        // Create the result Intent and include the MAC address 
        Intent intent = new Intent();        
        try{
              String address = info.substring(info.length()-17);
              intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address); 
              String name = info.substring(0,info.length()-17).trim();
              intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, name); 
        } catch(Exception ex) { 
        	Logger.log("Failed to Extract Device Address" + ex.getMessage());
        	 intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ""); 
        } 
        // Set result and finish this Activity 
        activity.setResult(Activity.RESULT_OK, intent); 
        activity.finish(); 
    } 
}
