/*
 * Shows the trial reminder screen: it always hides the "plus" panel, shows the other panel, and
 * prints how many trial days remain or that the trial has expired. Two optional text views are
 * revealed only when the launching intent asks for them. The Try and Cancel buttons hand control
 * to separate listener classes that receive this activity.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrialReminder extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trialreminder);

		LinearLayout layPlus = (LinearLayout) findViewById(R.id.ll_plus);
		LinearLayout layNonPlus = (LinearLayout) findViewById(R.id.ll_non_plus);

		// Stays false when the intent has no extras; the null bundle throws inside the try and the
		// catch swallows it.
		boolean showSourceConn = false;

		Bundle extras = getIntent().getExtras();
		try {
			showSourceConn = extras.getBoolean("SHOW_CONN");
		} catch (Exception ex) {
		}

		if (showSourceConn) {
			TextView tvPlus = (TextView) findViewById(R.id.tv_trial_1);
			TextView tvNonPlus = (TextView) findViewById(R.id.tv_trial_2);
			tvPlus.setVisibility(View.VISIBLE);
			tvNonPlus.setVisibility(View.VISIBLE);
		}

		// The plus layout is hidden on every path, so only the non-plus layout is ever visible
		// here.
		layPlus.setVisibility(View.GONE);
		layNonPlus.setVisibility(View.VISIBLE);
		// For example, if TRIAL_DAYS were 30 and 12 days have passed, this is 18 and the text
		// reads "<trial_expired_in>: 18 <days>"; at 0 or below the expired string is shown
		// instead.
		long daysLeft = AppUtils.TRIAL_DAYS - AppUtils.daysSinceStartDate();
		((TextView) findViewById(R.id.tv_trial_days)).setText(daysLeft > 0 ? getString(R.string.trial_expired_in) + ": " + daysLeft + " " + getString(R.string.days) : getString(R.string.trial_expired));

		Button btnTry = (Button) findViewById(R.id.btn_try);
		btnTry.setOnClickListener(new TrialTryClickListener(this));

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new TrialCancelClickListener(this));
	}

}
