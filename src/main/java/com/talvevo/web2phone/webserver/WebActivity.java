/*
 * Main screen for the web server: it starts and stops HTTPService and shows the addresses where
 * the portal can be reached. Whether the server is running comes from ServiceStateStore, and
 * stopServer and onCreate use it to update the button caption and the info text. When launched
 * with the CREATE_SHORTCUT action, it only returns a home-screen shortcut and finishes.
 */
package com.talvevo.web2phone.webserver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.ScreenReceiver;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.ArrayList;

public class WebActivity extends Activity 
{
	int mode = 1;

	private void createShortcut() 
	{
		final Intent startIntent = new Intent(Intent.ACTION_MAIN);
		// The shortcut's intent reopens this same activity, and the CALL_FROM_SHORTCUT extra marks
		// that launch.
		startIntent.setClassName(this, getClass().getName());
		startIntent.putExtra("CALL_FROM_SHORTCUT", true);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent returnIntent = new Intent();
		returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
		returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.web_name));

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.web_icon);
		returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);

		// Return the intent result
		this.setResult(RESULT_OK, returnIntent);
	}

	private void bindButtons() 
	{
		((Button) findViewById(R.id.btnStartStop))
				.setOnClickListener(new StartServiceClickListener(this));

		((Button) findViewById(R.id.btnSettings))
				.setOnClickListener(new SettingsClickListener(this));
	}

	final void updateStartButton(boolean serviceStarted) 
	{
		((Button) findViewById(R.id.btnStartStop)).setText(serviceStarted ? getString(R.string.stop_caption)
						: getString(R.string.start_caption));
	}

	private void setupLinks() 
	{
		TextView txtInfo = (TextView) findViewById(R.id.txtInfo);
		Linkify.addLinks(txtInfo, Linkify.ALL);
	}

	final void updateInfo(boolean serviceStarted) 
	{
		TextView adressBar = (TextView) findViewById(R.id.txtLog);

		String sText = getString(R.string.log_notrunning);

		if (serviceStarted) 
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			final boolean useSSL = settings.getBoolean("pref_ssl_key",false);

			final String strSSL = useSSL ? "https" : "http";

			ArrayList<String> ips = new ArrayList<String>();
			WebUtils.getIpAddresses(ips);

			// With no addresses found, a loopback URL on the same port is offered instead.
			if (ips.size() == 0) 
			{
				sText = getString(R.string.no_wifi_network)
						+ "\n\n";
				sText = sText
						+ strSSL
						+ "://127.0.0.1:"
						+ settings
								.getString("prefServerPort", "8833")
						+ "/portal";
			} 
			else 
			{
				sText = getString(R.string.log_running) + "\n";

				for (int i = 0; i < ips.size(); i++) 
				{
					sText = (i == 0 ? sText : sText + "\n"
							+ getString(R.string.filter_or))
							+ "\n"
							+ strSSL
							+ "://"
							+ ips.get(i)
							+ ":"
							+ settings
									.getString("prefServerPort",
											"8833")
							+ "/" + "portal";
				}
			}
		}

		// The help message is added only while the server runs.
		adressBar.setText(serviceStarted ? sText
				+ "\n\n" + getString(R.string.message_help) : sText);

		WebUtils.linkify(adressBar);
	}

	final void stopServer() 
	{
		stopService(new Intent(this, HTTPService.class));
		// The stored state is cleared right after the service stops, so a later onCreate shows the
		// start caption.
		ServiceStateStore.setServiceStarted(this, false);
		updateStartButton(false);
		updateInfo(false);
		
		WebLog.info("Sever Stopped.");
	}

	public boolean isWifiConnected(boolean showToast) 
	{
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
			if (mWifi.isConnected())
				return true;
	
			if (showToast)
				Toast.makeText(
							this,
							"Please make sure WiFi is enabled, and start the server again.",
							Toast.LENGTH_LONG).show();
			
			return false;
		}
		catch (Exception ex)
		{
			// An exception, for example a missing Wi-Fi NetworkInfo, is treated as connected, and
			// no toast is shown.
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) 
	{
		super.onActivityResult(requestCode, resultCode, arg2);

		// Result code 3 from any child, or a non-OK result for request 109, is passed up as result
		// 3 and this screen closes.
		if ((resultCode == 3)
				|| ((requestCode == 109) && (resultCode != RESULT_OK))) 
		{
			setResult(3, new Intent());
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		setTitle(R.string.web_title);

		setupLinks();

		bindButtons();

		 // The shortcut branch skips the UI refresh, because the activity finishes at once.
		 if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent().getAction()))
		 { 
			createShortcut();
			finish();
		 }
		 else
		 {
			boolean serviceStarted = ServiceStateStore
						.isServiceStarted(this);

			updateStartButton(serviceStarted);
			updateInfo(serviceStarted);
		 }
	}

	@Override
	protected void onResume() 
	{
		try
		{
			// After the screen was off, the password login is started before the activity resumes.
			if (ScreenReceiver.wasScreenOff())
			{
				TaskDatabase db = new TaskDatabase(this);
				db.open();
				AppUtils.startPasswordLogin(this, db);
				db.close();
			}
		}
		catch (Exception ex)
		{
			Logger.log("onResume  Error:" + ex.getMessage());
		}

		super.onResume();
	}
}
