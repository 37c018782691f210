/*
 * Edits a single meeting attendee's name and type and hands them back to the caller as the "name"
 * and "type" extras of the result Intent. onCreate builds the views through setViews, then
 * preloads any name and type passed in. The name can also be picked from VCContactpad, whose
 * answer arrives in onActivityResult under request code 0. Back saves with RESULT_OK, while the
 * cancel menu item returns RESULT_CANCELED. A screen on/off receiver lives from onCreate to
 * onDestroy, and onResume starts a password login when ScreenReceiver reports the screen went off.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class EditAttendee extends Activity {
	EditText attendeeEditText;
	BroadcastReceiver screenReceiver;
	ActionBar headerView;
	RadioButton requiredButton;
	RadioButton optionalButton;
	RadioButton resourceButton;
	RadioButton organizerButton;
	String attendeeName;
	/**
	 * Type codes shared by onCreate and saveAttendee: 0 is organizer, 1 required, 2 optional and 3
	 * resource.
	 */
	int attendeeType;

	/**
	 * Request code 0 is what onActivityResult matches when it copies the chosen name into the text
	 * field.
	 */
	final void selectAttendee() {
		Intent intent = new Intent(this, VCContactpad.class);
		intent.putExtra("SELECT_ATTENDEE", true);
		startActivityForResult(intent, 0);
	}

	final void applySlideTransition() {
		// The slide transition is applied only above API level 5 (ECLAIR).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	private void setActivityHeader() {
		headerView = new ActionBar();

		LinearLayout headerBar = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		// The header bar is sized from the display's current width and height.
		headerBar.addView(headerView.createBar(this,
				R.drawable.calendar, getString(R.string.attendees),
				display.getWidth(), display.getHeight(), false));
		// A failure while wiring the header's left button is logged, and the rest of setViews
		// still runs.
		try {
			headerView.getLeftButton().setOnClickListener(
					new AttendeeDoneClickListener(this));
		} catch (Exception error) {
			Logger.log("setActivityHeader SetBack Error:" + error.getMessage());
		}
	}

	private void refreshLayout() {
		// Starts the password login with no database; onResume calls this after the screen was
		// off.
		AppUtils.startPasswordLogin((Activity) this, (ContactDatabase) null);
	}

	void setViews() {
		try {
			setActivityHeader();

			LinearLayout layout = (LinearLayout) findViewById(R.id.main_ll);

			// Auto sync mode uses the drawable background; any other mode uses plain black.
			if (AppUtils.isSyncModeAuto()) {
				layout.setBackgroundResource(R.drawable.mybackground);
			} else {
				layout.setBackgroundColor(Color.BLACK);
			}
			AppUtils.setMainFrameSize(this, layout);

			LinearLayout userLayout = (LinearLayout) findViewById(R.id.ll_user);
			userLayout.setBackgroundResource(R.drawable.custom_bar_text_bg);
			userLayout.setOnClickListener(new AttendeePickClickListener(this));

			attendeeEditText = (EditText) findViewById(R.id.et_attendee);

			requiredButton = (RadioButton) findViewById(R.id.rb_required);
			// Required is checked by default; onCreate overrides it only when a non-empty name
			// arrives.
			requiredButton.setChecked(true);
			requiredButton.setOnClickListener(new RequiredTypeClickListener(this));

			optionalButton = (RadioButton) findViewById(R.id.rb_optional);
			optionalButton.setOnClickListener(new OptionalTypeClickListener(this));

			resourceButton = (RadioButton) findViewById(R.id.rb_resource);
			resourceButton.setOnClickListener(new ResourceTypeClickListener(this));

			organizerButton = (RadioButton) findViewById(R.id.rb_organizer);
			organizerButton.setOnClickListener(new OrganizerTypeClickListener(this));
		} catch (Exception error) {
			Logger.log("SetViews Error:" + error.getMessage());
		}
	}

	/**
	 * Encodes the radio buttons into the type code, then returns RESULT_OK and finishes. For
	 * example, with resource and organizer both checked the type is 0. Errors are only logged,
	 * which leaves the activity open.
	 */
	void saveAttendee() {
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();

			bundle.putString("name", attendeeEditText.getText().toString());
			requiredButton.isChecked();
			// Organizer wins over resource, resource over optional; required is the default
			int n = optionalButton.isChecked() ? 2 : 1;
			n = resourceButton.isChecked() ? 3 : n;
			bundle.putInt("type", organizerButton.isChecked() ? 0 : n);
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		} catch (Exception error) {
			Logger.log("onKeyDown Error:" + error.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle;

		// Result code RESULT_FIRST_USER + 2, which is 3, from any child, or a non-OK result for
		// request 109, is passed up and this activity finishes. The method does not return here,
		// so the request-0 check below still runs.
		if (resultCode == Activity.RESULT_FIRST_USER + 2
				|| requestCode == 109 && resultCode != Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_FIRST_USER + 2, new Intent());
			this.finish();
		}
		if (requestCode == 0
				&& resultCode == Activity.RESULT_OK) {
			// Only a non-empty name replaces the text, so an empty pick keeps what was typed.
			bundle = data.getExtras();
			String attendeeName = bundle.getString("name");
			if (!AppUtils.isNullOrEmpty(attendeeName))
				attendeeEditText.setText(attendeeName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The license prompt and the no-title request run before super.onCreate and
		// setContentView; the no-title request must, because window features have to be requested
		// before content is set.
		AppUtils.promptLicense(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.edit_attendee);
		this.setTitle(R.string.attendees);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);

		// setViews must run before the extras are applied, because it assigns the text field and
		// radio buttons used below.
		this.setViews();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			try {
				this.attendeeName = bundle.getString("name");
			} catch (Exception error) {
				this.attendeeName = "";
			}

			try {
				// Bundle.getInt yields 0 when "type" is absent, and the switch below treats 0 as
				// organizer.
				this.attendeeType = bundle.getInt("type");
			} catch (Exception error) {
				this.attendeeType = 1;
			}

			if (!AppUtils.isNullOrEmpty(this.attendeeName)) {
				try {
					attendeeEditText.setText(attendeeName);
					// An unknown code leaves the required selection set by setViews.
					switch (attendeeType) {
					case 1: {
						requiredButton.setChecked(true);
						optionalButton.setChecked(false);
						resourceButton.setChecked(false);
						organizerButton.setChecked(false);
						break;
					}
					case 2: {
						requiredButton.setChecked(false);
						optionalButton.setChecked(true);
						resourceButton.setChecked(false);
						organizerButton.setChecked(false);
						break;
					}
					case 3: {
						requiredButton.setChecked(false);
						optionalButton.setChecked(false);
						resourceButton.setChecked(true);
						organizerButton.setChecked(false);
						break;
					}
					case 0: {
						requiredButton.setChecked(false);
						optionalButton.setChecked(false);
						resourceButton.setChecked(false);
						organizerButton.setChecked(true);
						break;
					}
					}
				} catch (Exception error) {
					Logger.log("set attendee Error:" + error.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item;

		// Item id 2 is the one onMenuItemSelected treats as cancel.
		item = menu.add(1, 2, 0, R.string.cancel);
		item.setIcon(R.drawable.cancel);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The null check covers onCreate stopping before the receiver was created; any
			// exception from unregistering is ignored.
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
		} catch (Exception error) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.log("onKeyDown");

		// Back saves and finishes with RESULT_OK before super handles the key, so backing out
		// returns the entry rather than a cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.saveAttendee();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		default: {
			return super.onMenuItemSelected(featureId, item);
		}
		case 2: {
			// Cancel returns RESULT_CANCELED with an empty extras bundle.
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
			break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		// refreshLayout runs before super.onResume whenever ScreenReceiver.wasScreenOff() is true.
		if (ScreenReceiver.wasScreenOff())
			refreshLayout();
		super.onResume();
	}
}
