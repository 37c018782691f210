/*
 * Lets the user type a new password, retype it and edit its hint, with the mode extra choosing
 * between the backup password (1) and the app password (any other value). onCreate parses the
 * mode, loads the layout and title, opens the settings database, and then calls setupViews, which
 * reads the hint from the default shared preferences or from that database and attaches the save,
 * cancel and clear listeners. The database is closed in onDestroy.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VCChangePassword extends Activity
{
	/*
	 * Task application data database
	 */
	TaskDatabase			settings;

	/* Save buttons */
	private Button			saveButton;
	private Button			cancelButton;
	private Button			clearButton;

	EditText				hintInput;

	/* the new passwords */
	EditText				newPasswordInput;
	EditText				retypeInput;

	ActionBar				headerBar;						// Component

	int						passwordMode	= 0;

	/************
	 * Apply window style
	 */
	final void applySlideTransition()
	{
		// Applied only above API level 5 (ECLAIR).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
		{
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	/************
	 * setHeader Title on top
	 */
	private void setupHeader()
	{
		headerBar = new ActionBar();
		LinearLayout planner_bar = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		View actionBar = headerBar.createBar(this, R.drawable.organizer, getString(R.string.app_name), width, height, false);
		planner_bar.addView(actionBar);
		try
		{
			// If the bar has no usable left button, the error is logged and the header stays
			// without a back handler.
			headerBar.getLeftButton().setOnClickListener(new PasswordHeaderBackListener(this));
		} catch (Exception e)
		{
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
	}

	/***********
	 * setupViews Base
	 */
	private void setupViews()
	{

		/* Header */
		setupHeader();

		TextView hintLabel = (TextView) findViewById(R.id.pass_hint_lb);
		TextView labelView1 = (TextView) findViewById(R.id.pass_new_password_lb);
		TextView labelView2 = (TextView) findViewById(R.id.pass_retype_password_lb);

		hintInput = (EditText) findViewById(R.id.pass_hint);
		// Mode 1 shows the bak_password_hint preference; every other mode shows app_password_hint
		// from the settings database, which onCreate has to open before this runs.
		if (passwordMode == 1)
		{
			SharedPreferences tdbPrefs = PreferenceManager.getDefaultSharedPreferences(VCChangePassword.this);
			String backupPasswordHint = tdbPrefs.getString("bak_password_hint", "");
			hintInput.setText(backupPasswordHint);
		} else
		{
			hintInput.setText(settings.getSetting("app_password_hint", "", ""));
		}

		newPasswordInput = (EditText) findViewById(R.id.pass_new_password);
		retypeInput = (EditText) findViewById(R.id.pass_retype_password);

		/* Buttons */
		saveButton = (Button) findViewById(R.id.pass_btn_save);
		cancelButton = (Button) findViewById(R.id.pass_btn_cancel);
		clearButton = (Button) findViewById(R.id.pass_btn_clear);

		// The buttons' work is done in these listeners, each of which receives this activity.
		clearButton.setOnClickListener(new ClearClickListener(this));
		saveButton.setOnClickListener(new PasswordSaveListener(this));
		cancelButton.setOnClickListener(new PasswordCancelListener(this));
	}

	/**********************
	 * showErrorDialog
	 * 
	 * @param title
	 * @param message
	 */
	protected void showErrorDialog(String title, String message)
	{
		// Cancelable dialog whose single neutral button uses the platform cancel label.
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(true).setNeutralButton(android.R.string.cancel, new DialogNeutralListener(this)).show(); // show()
																																															// it
	}

	/* **** CLASS overrides ******** */

	/**************
	 * onCreate Activity: reads the password mode from the extras
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppUtils.promptLicense(this);
		/* Set up the window parameters */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			try
			{
				// The mode arrives as a string: "1" selects the backup mode, a missing key leaves
				// 0, and a non-number makes parseInt throw, which also leaves 0.
				String pwdmode = extras.getString("mode");
				if (pwdmode != null)
				{
					passwordMode = Integer.parseInt(pwdmode);
				}
			} catch (Exception e)
			{
			}
		}
		Logger.log("password_mode:" + passwordMode);
		/* The view for our app */
		setContentView(R.layout.change_password);
		setTitle(passwordMode == 1 ? R.string.title_enter_backup_password : R.string.title_enter_password);

		/* Open the settings database */
		settings = new TaskDatabase(this);
		// Opened before setupViews, which reads the hint from it.
		settings.open();

		/* Call Setup Views for the main UI */
		setupViews();
	}

	/*************
	 * onDestroy DB close
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (settings != null)
			{
				// Cleared so a repeated destroy does not close the database twice.
				settings.close();
				settings = null;
			}
		} catch (Exception ex)
		{
		}
	}
}
