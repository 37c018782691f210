/*
 * Edits a follow-up flag on a contact: the flag text, a start date, a due date and a reminder with
 * its own date and time. onCreate takes its values either from the "contacts" record named by the
 * ROWID extra or, when there is no usable row id, from other intent extras. It then normalises the
 * reminder into separate yyyyMMdd and HHmm parts, and buildLayout creates every row in code.
 * onCreateDialog and onPrepareDialog build and refresh date and time pickers for four dialog ids,
 * seeding them from the shared string fields through parseDate and parseTime. save either hands
 * the values back to the caller in the result intent or writes them to the stored row, while
 * cancel and delete end the screen with their own result codes.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactFlag extends VCOBaseActivity {
	/**
	 * Twelve-character value that save writes when either reminder part is null; it has the same
	 * length as the reminder values onCreate accepts.
	 */
	final static String NO_REMINDER = "450101010000";

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog; the first three open a
	 * DatePickerDialog, and REMINDER_HHMM opens a TimePickerDialog.
	 */
	private final static int START_DATE = 0;
	private final static int DUE_DATE = 1;
	private final static int REMINDER_YYYYMMDD = 2;
	private final static int REMINDER_HHMM = 3;

	EditText flagEdit;

	TextView startDateView;
	TextView dueDateView;
	TextView reminderDateView;
	TextView reminderTimeView;
	CheckBox reminderCheck;
	TextView ellipsisView;

	String subject = "";
	String contactName = "";
	/**
	 * Any negative value means there is no stored contacts record. In that case save returns the
	 * values in the result intent and delete skips the database.
	 */
	Long rowId = Long.valueOf(-1);

	/**
	 * Registered in onCreate for screen on and off, and unregistered in onDestroy.
	 */
	BroadcastReceiver screenReceiver;
	/**
	 * Opened only for the length of a load or a write and set back to null afterwards; onDestroy
	 * releases it if a failed load left it open.
	 */
	private TaskDatabase db;

	String flagRequest;

	/**
	 * Raw strings from the record or the intent extras. The dates start with yyyyMMdd, and
	 * reminderSet counts as on only when it equals "True".
	 */
	String dueDate;
	String taskStartDate;
	String reminderSet;
	String reminderTime;

	/**
	 * Date and time halves of reminderTime, both null when it was missing or invalid; save
	 * combines them only when both are set.
	 */
	String reminderYyyymmdd;
	String reminderHhmm;

	private String displayName = "";

	/**
	 * The month is zero-based, as DatePickerDialog expects; parseDate fills all three fields.
	 */
	private int dateYear;
	private int dateMonth;
	private int dateDay;

	private OnDateSetListener dateSetListener = new ContactFlagDateSetListener(
			this);

	/**
	 * Hour and minute on a 24-hour clock, filled by parseTime for the TimePickerDialog.
	 */
	int timeHour;

	int timeMinute;

	private OnTimeSetListener timeSetListener = new ContactFlagTimeSetListener(
			this);

	/**
	 * Id of the dialog most recently created or prepared; one dateSetListener instance serves all
	 * three date dialogs.
	 */
	int dialogId;

	/**
	 * Reads the first four characters as HH and mm, so "0930" gives 9 and 30. A null value, or one
	 * that is too short or not numeric, falls back to 8:00.
	 */
	private void parseTime(String timeHHmm) {
		try {
			if (timeHHmm == null || timeHHmm == "") {
				timeHour = 8;
				timeMinute = 0;
			} else {
				timeHour = Integer.parseInt(timeHHmm.substring(0, 2));
				timeMinute = Integer.parseInt(timeHHmm.substring(2, 4));
			}
		} catch (Exception e) {
			timeHour = 8;
			timeMinute = 0;
		}
	}

	/**
	 * Splits yyyyMMdd into dateYear, dateMonth and dateDay, subtracting one from the month because
	 * pickers count months from zero, so a month field of 03 gives 2. Null, short or non-numeric
	 * input yields today's date, built from java.util.Date, where getYear counts from 1900 and
	 * getMonth is already zero-based.
	 */
	private void parseDate(String yyyymmdd) {
		int year;
		int month;
		int day;

		try {
			if (yyyymmdd == null || yyyymmdd == "") {
				Date date = new Date();
				year = date.getYear() + 1900;
				month = date.getMonth();
				day = date.getDate();
			} else {
				year = Integer.parseInt(yyyymmdd.substring(0, 4));
				month = Integer.parseInt(yyyymmdd.substring(4, 6)) - 1;
				day = Integer.parseInt(yyyymmdd.substring(6, 8));
			}

			dateYear = year;
			dateMonth = month;
			dateDay = day;

		} catch (Exception e) {
			Date date = new Date();
			year = date.getYear() + 1900;
			month = date.getMonth();
			day = date.getDate();

			dateYear = year;
			dateMonth = month;
			dateDay = day;
		}
	}

	/**
	 * Offers five preset flag texts taken from string resources; ContactFlagChoiceListener is
	 * given the same items array that the list shows.
	 */
	final void showFlagTypeDialog() {
		final CharSequence[] items = { getString(R.string.follow_up),
				getString(R.string.flag_call), getString(R.string.flag_meetings),
				getString(R.string.flag_send_email),
				getString(R.string.flag_send_letter) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.flag_to);
		builder.setItems(items, new ContactFlagChoiceListener(this, items));
		builder.setNegativeButton(R.string.cancel, new ContactFlagNoOpListener(this));
		builder.create().show();
	}

	/**
	 * Called from onResume only when ScreenReceiver reports that the screen was off. It passes
	 * this activity and the current db field to AppUtils.startPasswordLogin; db is usually null
	 * there, because it is closed after each use.
	 */
	private void keepScreenAwake() {
		AppUtils.startPasswordLogin(this, this.db);
	}

	/**
	 * Builds each row in code inside contact_flag_main, in this order: flag text with a ...
	 * button, start date, due date, reminder checkbox, reminder date, reminder time, then the
	 * button row. It reads the fields set by onCreate, so it must run after them.
	 */
	void buildLayout() {

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.main_ll);
		// Auto sync mode picks the gray drawables here and on every clickable row; otherwise the
		// dark ones are used.
		if (AppUtils.isSyncModeAuto()) {
			ll.setBackgroundResource(R.drawable.mybackground);
		}

		LinearLayout flagMain = (LinearLayout) findViewById(R.id.contact_flag_main);

		// One LayoutParams with weight 1 and 5-pixel margins is reused for each value view and
		// button, so they stretch to fill their row.
		LayoutParams container = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);

		container.setMargins(5, 5, 5, 5);

		LinearLayout layFlagTo = new LinearLayout(this);
		layFlagTo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		TextView labFlagTo = new TextView(this);
		labFlagTo.setText(R.string.flag_to);
		labFlagTo.setMinWidth(100);
		labFlagTo.setTextSize(18);
		layFlagTo.addView(labFlagTo);

		flagEdit = new EditText(this);
		// An empty or missing flag text falls back to the follow-up string.
		if (AppUtils.isNullOrEmpty(flagRequest))
			flagEdit.setText(R.string.follow_up);
		else
			flagEdit.setText(flagRequest);

		layFlagTo.addView(flagEdit, container);

		TextView puzzle = new TextView(this);
		// Kept as ellipsisView so focus can be moved onto it at the end of buildLayout.
		ellipsisView = puzzle;
		puzzle.setFocusableInTouchMode(true);
		puzzle.setText(" ... ");

		LinearLayout clickToTogggle = new LinearLayout(this);
		if (AppUtils.isSyncModeAuto()) {
			clickToTogggle.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			clickToTogggle.setBackgroundResource(R.drawable.custom_button_dark);
		}
		clickToTogggle
				.setOnClickListener(new ContactFlagToggleListener(this));
		clickToTogggle.setGravity(Gravity.CENTER);
		clickToTogggle.addView(puzzle);

		// A fixed 60 by 60 box keeps the ... button at one size beside the stretching text field.
		LayoutParams fixButton = new LayoutParams(60, 60);
		fixButton.setMargins(2, 0, 5, 0);
		layFlagTo.addView(clickToTogggle, fixButton);
		flagMain.addView(layFlagTo);

		LinearLayout startDateLay = new LinearLayout(this);
		startDateLay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView labStartDate = new TextView(this);
		labStartDate.setText(R.string.start_date);
		labStartDate.setMinWidth(100);
		labStartDate.setTextSize(18);
		startDateLay.addView(labStartDate);
		startDateView = new TextView(this);
		if (AppUtils.isSyncModeAuto()) {
			startDateView
					.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			startDateView.setBackgroundResource(R.drawable.custom_button_dark);
		}
		startDateView.setTextSize(18);
		startDateView
				.setOnClickListener(new ContactFlagShowFirstDialogListener(
						this));
		// Out-of-range values show opt_none. Otherwise the first eight characters are parsed as
		// yyyyMMdd and shown again in AppUtils.longDateFormat, and a parse failure also falls back
		// to opt_none.
		if (AppUtils.isDateOutOfRange(taskStartDate)) {
			startDateView.setText(R.string.opt_none);
		} else {
			try {
				DateFormat df = new SimpleDateFormat("yyyyMMdd");
				Date date = df.parse(taskStartDate.substring(0, 8));

				DateFormat toFormat = new SimpleDateFormat(
						AppUtils.longDateFormat);
				startDateView.setText(toFormat.format(date));
			} catch (Exception e) {
				Logger.log("Convert Date Error:" + e.getMessage());
				startDateView.setText(R.string.opt_none);
			}
		}
		startDateLay.addView(startDateView, container);
		flagMain.addView(startDateLay);

		LinearLayout dueDateLay = new LinearLayout(this);
		dueDateLay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView labDueDate = new TextView(this);
		labDueDate.setText(R.string.title_duedate);
		labDueDate.setMinWidth(100);
		labDueDate.setTextSize(18);
		dueDateLay.addView(labDueDate);
		dueDateView = new TextView(this);
		if (AppUtils.isSyncModeAuto()) {
			dueDateView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			dueDateView.setBackgroundResource(R.drawable.custom_button_dark);
		}
		dueDateView.setTextSize(18);
		dueDateView
				.setOnClickListener(new ContactFlagShowSecondDialogListener(
						this));
		// Same conversion as the start date row.
		if (AppUtils.isDateOutOfRange(dueDate)) {
			dueDateView.setText(R.string.opt_none);
		} else {
			try {
				DateFormat df = new SimpleDateFormat("yyyyMMdd");
				Date date = df.parse(dueDate.substring(0, 8));

				DateFormat toFormat = new SimpleDateFormat(
						AppUtils.longDateFormat);
				dueDateView.setText(toFormat.format(date));
			} catch (Exception e) {
				Logger.log("Convert Date Error:" + e.getMessage());
				dueDateView.setText(R.string.opt_none);
			}
		}

		dueDateLay.addView(dueDateView, container);
		flagMain.addView(dueDateLay);

		LinearLayout reminderSetLay = new LinearLayout(this);
		reminderCheck = new CheckBox(this);
		reminderCheck.setTextSize(18);
		try {
			if (AppUtils.isNullOrEmpty(reminderSet)) {
				reminderCheck.setChecked(false);
			} else {
				// compareTo is case-sensitive, so only exactly "True" checks the box; "true" or
				// any other text leaves it clear.
				if (reminderSet.compareTo("True") == 0)
					reminderCheck.setChecked(true);
				else
					reminderCheck.setChecked(false);
			}

		} catch (Exception e) {
			Logger.log("ReminderSet Error:" + e.getMessage());
		}
		reminderCheck
				.setOnClickListener(new ContactFlagReminderListener(this));
		reminderCheck.setText(getString(R.string.title_Reminder) + ":");
		reminderCheck.setTextSize(16);
		reminderSetLay.addView(reminderCheck);
		flagMain.addView(reminderSetLay);

		LinearLayout reminderDateLay = new LinearLayout(this);
		reminderDateLay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView labReminderDate = new TextView(this);
		labReminderDate.setText(R.string.date);
		labReminderDate.setMinWidth(100);
		labReminderDate.setTextSize(18);
		reminderDateLay.addView(labReminderDate);
		reminderDateView = new TextView(this);
		if (AppUtils.isSyncModeAuto()) {
			reminderDateView
					.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			reminderDateView
					.setBackgroundResource(R.drawable.custom_button_dark);
		}
		reminderDateView.setTextSize(18);
		reminderDateView
				.setOnClickListener(new ContactFlagReminderDialogListener(this));
		reminderDateLay.addView(reminderDateView, container);
		flagMain.addView(reminderDateLay);

		LinearLayout reminderTimeLay = new LinearLayout(this);
		reminderTimeLay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView labReminderTime = new TextView(this);
		labReminderTime.setText(R.string.time);
		labReminderTime.setMinWidth(100);
		labReminderTime.setTextSize(18);
		reminderTimeLay.addView(labReminderTime);
		reminderTimeView = new TextView(this);
		if (AppUtils.isSyncModeAuto()) {
			reminderTimeView
					.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			reminderTimeView
					.setBackgroundResource(R.drawable.custom_button_dark);
		}
		reminderTimeView.setTextSize(18);
		reminderTimeView
				.setOnClickListener(new ContactFlagShowFourthDialogListener(this));
		reminderTimeLay.addView(reminderTimeView, container);
		flagMain.addView(reminderTimeLay);

		try {
			Logger.log("strRemindertime setup control:" + reminderTime);
			boolean blnNoDate = false;

			// A null reminderTime, which onCreate leaves for a missing or malformed value, ends as
			// opt_none either here or through the catch below, since parsing null throws.
			if (AppUtils.isDateOutOfRange(reminderTime)) {
				Logger.log("strRemindertime NO_REMINDER");
				blnNoDate = true;
			}

			if (blnNoDate) {
				Logger.log("strRemindertime noDate");
				reminderDateView.setText(R.string.opt_none);
				reminderTimeView.setText(R.string.opt_none);
			} else {
				Logger.log("strRemindertime Set Time");
				// Both rows come from one parse of the full twelve characters: the date is shown
				// in longDateFormat and the time in AppUtils.timeFormat.
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
				Date date = df.parse(reminderTime);

				DateFormat toFormat = new SimpleDateFormat(
						AppUtils.longDateFormat);
				reminderDateView.setText(toFormat.format(date));

				toFormat = new SimpleDateFormat(AppUtils.timeFormat);
				reminderTimeView.setText(toFormat.format(date));

			}
		} catch (Exception e) {
			Logger.log("strRemindertime Error:" + e.getMessage());
			reminderDateView.setText(R.string.opt_none);
			reminderTimeView.setText(R.string.opt_none);
		}

		// Clear, Cancel and OK buttons
		LinearLayout layButton = new LinearLayout(this);
		layButton.setGravity(33);

		Button btnDelete = new Button(this);
		btnDelete.setWidth(80);
		btnDelete.setTextSize(18);
		btnDelete.setText(R.string.clear);
		btnDelete.setOnClickListener(new ContactFlagClearClickListener(this));
		layButton.addView(btnDelete, container);

		Button btnCancel = new Button(this);
		btnCancel.setWidth(80);
		btnCancel.setTextSize(18);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new ContactFlagClickListener(this));
		layButton.addView(btnCancel, container);

		Button btnOk = new Button(this);
		btnOk.setWidth(80);
		btnOk.setTextSize(18);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new ContactFlagSecondClickListener(this));
		layButton.addView(btnOk, container);

		LayoutParams handleDone = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		handleDone.setMargins(5, 20, 5, 0);
		flagMain.addView(layButton, handleDone);

		// Gives the initial focus to the focusable ellipsis label rather than to flagEdit.
		ellipsisView.requestFocusFromTouch();

		if (AppUtils.isTabletScreen(this)) {
			AppUtils.setMainFrameSize(this, (LinearLayout) findViewById(R.id.layout_main));
		}

	}

	/**
	 * Returns RESULT_CANCELED with an empty bundle and touches neither the database nor the
	 * fields.
	 */
	void cancel() {
		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}

	/**
	 * The flag text is taken from flagEdit at this moment, while the dates are written as the
	 * fields hold them; nothing here reads the date or time views.
	 */
	void save() {

		Intent mIntent = new Intent();

		// Without a stored row, the values go back to the caller under the same extra keys that
		// onCreate reads, including the spelling Rreminderset. A later launch with these extras
		// therefore restores them.
		if (rowId < 0) {

			Bundle bundle = new Bundle();

			bundle.putString("FlagRequest", flagEdit.getText().toString());

			bundle.putString("TaskStartDate", taskStartDate);

			String tempString = "False";
			if (reminderCheck.isChecked()) {
				tempString = "True";
			}
			bundle.putString("Rreminderset", tempString);

			tempString = NO_REMINDER;
			// A reminder needs both halves; if either is null, NO_REMINDER is returned instead.
			if (reminderYyyymmdd != null && reminderHhmm != null) {
				tempString = reminderYyyymmdd + reminderHhmm;
			}
			bundle.putString("Remindertime", tempString);

			bundle.putString("Duedate", dueDate);

			mIntent.putExtras(bundle);

		} else {

			this.db = new TaskDatabase(this);
			this.db.open();

			flagRequest = flagEdit.getText().toString();
			reminderSet = "False";
			if (reminderCheck.isChecked()) {
				reminderSet = "True";
			}

			// Same combination as in the unsaved branch, but kept in the fields before the write.
			reminderTime = NO_REMINDER;
			if (reminderYyyymmdd != null && reminderHhmm != null) {
				reminderTime = reminderYyyymmdd + reminderHhmm;
			}

			// Writes the text, both dates, the reminder flag and the reminder time to the contacts
			// row with the status literal "2". The database is opened and closed around this
			// single call.
			db.updateContactFlag("contacts", rowId,
					flagRequest, "2", taskStartDate,
					dueDate, reminderSet, reminderTime);

			this.db.close();
			this.db = null;
			AppUtils.startAddNotificationService(this, 2); // the contact's reminder is armed and listed
		}

		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Result 5 is set whether or not a stored row exists. For a stored row, the flag status changes
	 * and its reminder ends (TaskDatabase.setFlagStatus); the flag text and dates stay in the record.
	 */
	void delete() {
		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(5, mIntent);

		if (rowId >= 0) {
			this.db = new TaskDatabase(this);
			this.db.open();

			// Status "0" is the only value sent; delete reads no field other than rowId.
			db.updateFlagStatus("contacts", rowId,
					"0");

			this.db.close();
			this.db = null;

		}

		finish();
	}

	/**
	 * Result 3 from any child closes this screen with result 3 as well. For request 109, any
	 * result other than RESULT_OK does the same, and an OK result leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == 3) {
			setResult(3, new Intent());
			finish();
		} else if (requestCode == 109) {
			if (resultCode != RESULT_OK) {
				setResult(3, new Intent());
				finish();
			}
		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		// promptLicense runs before super.onCreate and before the layout is set.
		AppUtils.promptLicense(this);

		super.onCreate(icicle);

		setContentView(R.layout.contact_flag);

		setTitle(R.string.flag_contact);

		// Listens for screen on and off; onResume later asks ScreenReceiver whether the screen
		// went off.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		this.registerReceiver(screenReceiver, filter);

		Bundle extras = getIntent().getExtras();
		// With no extras, every value stays null and rowId stays -1, and buildLayout shows its
		// defaults.
		if (extras != null) {

			try {
				// A missing, empty or non-numeric ROWID becomes -1, which selects the extras
				// branch below.
				String temp = extras.getString("ROWID");

				if (AppUtils.isNullOrEmpty(temp)) {
					rowId = Long.valueOf(-1);
				} else {
					rowId = Long.parseLong(temp);
				}

			} catch (Exception e) {
				rowId = Long.valueOf(-1);
			}

			Logger.log("OnCreate mRowId:" + rowId);

			if (rowId >= 0) {
				try {
					this.db = new TaskDatabase(this);
					this.db.open();

					// Loads the row, then reads each column by name. A failure resets rowId to -1,
					// so save and delete treat the flag as unsaved while keeping any values
					// already read.
					db.loadRecord(
							"contacts",
							rowId);

					flagRequest = db.getFieldValue("FlagRequest");

					dueDate = db.getFieldValue("duedate");

					taskStartDate = db.getFieldValue("TaskStartDate");

					reminderSet = db.getFieldValue("reminderset");

					reminderTime = db.getFieldValue("contact_remindertime");

					this.db.close();
					this.db = null;

				} catch (Exception e) {
					Logger.log("onCreate Falied to Load Contact Flag:"
							+ e.getMessage());
					rowId = Long.valueOf(-1);

				}

			} else {
				try {
					// Each extra is read on its own, so one failure nulls just that value.
					flagRequest = extras.getString("FlagRequest");
				} catch (Exception e) {
					flagRequest = null;
				}

				try {
					taskStartDate = extras.getString("TaskStartDate");
				} catch (Exception e) {
					taskStartDate = null;
				}

				try {
					reminderSet = extras.getString("Rreminderset");
				} catch (Exception e) {
					reminderSet = null;
				}

				try {
					dueDate = extras.getString("Duedate");
				} catch (Exception e) {
					dueDate = null;
				}

				try {
					reminderTime = extras.getString("Remindertime");
				} catch (Exception e) {
					reminderTime = null;
				}
			}

			// Normalises reminderTime to exactly yyyyMMddHHmm. A longer value is cut to its first
			// twelve characters, and a shorter or out-of-range one is dropped. A valid one is
			// split into an eight-character date and a four-character time, so a value ending in
			// 1430 gives reminderHhmm 1430.
			try {
				if (AppUtils.isNullOrEmpty(reminderTime)) {
					reminderTime = null;
					reminderYyyymmdd = null;
					reminderHhmm = null;
				} else {
					// keep only yyyyMMddHHmm

					if (reminderTime.length() > 12) {
						reminderTime = reminderTime.substring(0, 12);
					}

					if (reminderTime.length() != 12) {
						reminderTime = null;
						reminderYyyymmdd = null;
						reminderHhmm = null;
					} else if (AppUtils.isDateOutOfRange(reminderTime)) {
						reminderTime = null;
						reminderYyyymmdd = null;
						reminderHhmm = null;
					} else {
						reminderYyyymmdd = reminderTime.substring(0, 8);
						reminderHhmm = reminderTime.substring(8, 12);

					}
				}

			} catch (Exception e) {
				reminderTime = null;
				reminderYyyymmdd = null;
				reminderHhmm = null;
			}

		}

		Logger.log("strFlagRequest:" + flagRequest);
		Logger.log("stRreminderset:" + reminderSet);
		Logger.log("strDuedate:" + dueDate);
		Logger.log("strTaskStartDate:" + taskStartDate);
		Logger.log("strRemindertime:" + reminderTime);
		Logger.log("strRemindertimeYYYYMMDD:" + reminderYyyymmdd);
		Logger.log("strRemindertimeHHMM:" + reminderHhmm);

		buildLayout();

	}

	/**
	 * Runs once per dialog id while the dialog is managed. Each date id reads its own field and
	 * replaces a null or out-of-range value with an empty string, so parseDate falls back to
	 * today; all three share dateSetListener. Any exception, or an unknown id, returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		dialogId = id;
		try {
			if (id == START_DATE || id == DUE_DATE || id == REMINDER_YYYYMMDD) {
				String dateString;
				if (id == START_DATE) {
					dateString = taskStartDate;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}

				} else if (id == DUE_DATE) {
					dateString = dueDate;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}
				} else {
					dateString = reminderYyyymmdd;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}
				}

				parseDate(dateString);

				return new DatePickerDialog(this, dateSetListener, dateYear,
						dateMonth, dateDay);
			} else if (id == REMINDER_HHMM) {
				parseTime(reminderTime);
				return new TimePickerDialog(this, timeSetListener, timeHour,
						timeMinute, false);
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Releases a database left open by a failed load and unregisters the screen receiver; errors
	 * here are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (this.db != null) {
				this.db.release();
				this.db = null;
			}

			if (screenReceiver != null) {
				this.unregisterReceiver(screenReceiver);
			}
		} catch (Exception e1) {

		}

	}

	/**
	 * Runs before every showing of a managed dialog, so it resets the picker to the current field
	 * values, which onCreateDialog applied only the first time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		try {
			if (id == START_DATE || id == DUE_DATE || id == REMINDER_YYYYMMDD) {
				String dateString;
				if (id == START_DATE) {
					dateString = taskStartDate;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}

				} else if (id == DUE_DATE) {
					dateString = dueDate;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}

				} else {
					dateString = reminderYyyymmdd;
					if (dateString == null) {
						dateString = "";
					}

					if (AppUtils.isDateOutOfRange(dateString)) {
						dateString = "";
					}
				}

				parseDate(dateString);

				((DatePickerDialog) dialog).updateDate(dateYear, dateMonth,
						dateDay);
			}

			if (id == REMINDER_HHMM) {
				// Uses the four-character reminderHhmm part; when it is null, the picker shows
				// 8:00.
				parseTime(reminderHhmm);
				((TimePickerDialog) dialog).updateTime(timeHour, timeMinute);
			}

		} catch (Exception e1) {
		}

	}

	@Override
	protected void onResume() {
		// The screen-off check and keepScreenAwake run before super.onResume.
		if (ScreenReceiver.wasScreenOff()) {
			keepScreenAwake();
		}
		super.onResume();
	}

}
