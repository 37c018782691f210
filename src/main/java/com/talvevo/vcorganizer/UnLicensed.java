/*
 * Shows the unlicensed screen with the device's Android ID, upper-cased, as the trial key. It also
 * wires a Buy button and a Register button to listener classes. openRegister is the entry point
 * for opening the Register activity, presumably from the register listener.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

public class UnLicensed extends Activity {

	void setupViews() {
		setContentView(R.layout.unlicensed);

		// Any failure while reading or showing the ID, such as a null ID or a missing view, is
		// swallowed, so the buttons below are still wired.
		try {
			String deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			deviceId = deviceId.toUpperCase();

			TextView licensedId = (TextView) findViewById(R.id.tv_trial_key);
			licensedId.setText("Trial Key:" + deviceId);
		} catch (Exception ex) {
		}

		Button buyBtn = (Button) findViewById(R.id.btn_buy);
		buyBtn.setOnClickListener(new BuyClickListener(this));

		Button registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(new UnLicensedClickListener(this));
	}

	// --- OPEN REGISTRATION ---
	void openRegister() {
		Intent intent = new Intent(this, Register.class);
		startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}
}
