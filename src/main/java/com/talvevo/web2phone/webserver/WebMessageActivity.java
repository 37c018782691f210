/*
 * Shows a text message passed in the intent extra "web2phone-message", under a fixed title.
 */
package com.talvevo.web2phone.webserver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talvevo.vcorganizer.R;

public class WebMessageActivity extends Activity 
{

	private void showTitle() 
	{
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText(getString(R.string.message_title));
	}

	private void showMessage() 
	{
		String msg = null;
		Bundle bundle = getIntent().getExtras();
		// Without extras the message view keeps its layout text and only a log line is written; a
		// bundle that lacks the key shows null.
		if (bundle != null) 
		{
			msg = bundle.getString("web2phone-message");

			WebLog.info("Web2Phone Message: " + msg);

			((TextView) findViewById(R.id.txtMessage)).setText(msg);
		} 
		else 
			WebLog.info("Activity has no extras!");
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message);

		showMessage();

		showTitle();
	}
}
