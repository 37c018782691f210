/*
 * Shows the trial-expired screen with the device id after the try_key label and sends buy-button
 * clicks to BuyClickListener. A failure while building the key label is ignored, and the view
 * keeps its layout text.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class TrialExpired extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trialexpired);
		TextView tvKey = (TextView) findViewById(R.id.trial_key);
		try{
			String key = this.getString(R.string.try_key) + ":" + AppUtils.getDeviceId((Context) this);
			tvKey.setText(key);
		}catch(Exception ee){
			
		}
		Button buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(new BuyClickListener(this));
	}  
	
	
}
