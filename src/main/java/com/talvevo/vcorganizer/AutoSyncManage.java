package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for the auto sync settings (on/off, interval, days, start and end time) and the list of
 * registered hosts, each with its last sync result, counts and delete and sync-now buttons.
 */
public class AutoSyncManage extends Activity {
	final private static int START_TIME_DIALOG_ID = 3;
	final private static int END_TIME_DIALOG_ID = 4;

	ActionBar headerView;
	TextView startTimeView;
	TextView endTimeView;
	TextView intervalView;
	TaskDatabase syncDb;
	int timeHour;
	int timeMinute;
	TextView lastSyncView;
	TextView dateView;
	int syncDays = 0;
	LinearLayout hostsLayout;
	CharSequence[] intervalOptions;
	BroadcastReceiver screenReceiver;
	long selectedId = -1;
	int dialogId;
	String syncHostName = "";
	boolean resumedActivity = false;
	
	private TimePickerDialog.OnTimeSetListener startTimeListener = new AutoSyncTimeListener(this);

	private TimePickerDialog.OnTimeSetListener endTimeListener = new AutoSyncEndTimeListener(this);

	/**
	 * Reads a 24-hour "HHmm" string into timeHour and timeMinute, so "0930" gives 9 and 30. Null,
	 * empty, short or non-numeric input falls back to 08:00, because every failure lands in the
	 * catch.
	 */
	private void parseTimeString(String start) {
		try {
			if (start == null || start == "") {
				timeHour = 8;
				timeMinute = 0;
			} else {
				timeHour = Integer.parseInt(start.substring(0, 2));
				timeMinute = Integer.parseInt(start.substring(2, 4));
			}
		} catch (Exception e) {
			timeHour = 8;
			timeMinute = 0;
		}
	}

	final void openNoteSync() {
		Intent openNoteSync = new Intent(this, com.talvevo.vcorganizer.NoteSync.class);
		startActivityForResult(openNoteSync, 3);
	}

	final void confirmRemoveHost() {
		AutoSyncConfirmListener confirmDialog = new AutoSyncConfirmListener(this);
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.remove_host_from_sync) + "?")
		.setPositiveButton(R.string.yes, confirmDialog)
		.setNegativeButton(R.string.no, confirmDialog)
		.show();
	}

	final void confirmSyncNow() {
		AdhocSyncListener confirmDialog = new AdhocSyncListener(this);
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.sync_now) + " ("+ syncHostName + ")?")
		.setPositiveButton(R.string.yes, confirmDialog)
		.setNegativeButton(R.string.no, confirmDialog)
		.show();
	}

	final void updateActionBar() {
		// The slide transition is applied only above API level 5.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);			
		}
	}

	private void setActivityHeader() {
		headerView = new ActionBar();
		LinearLayout lLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay(); 	

		lLayout.addView(headerView.createBar(this, R.drawable.autosync, getString(R.string.lb_auto_sync), 
				display.getWidth(), display.getHeight(), false));				
		// A failure to attach the back handler is only logged; the header is still shown.
		try {	
			headerView.getLeftButton().setOnClickListener(new AutoSyncCloseListener(this));
		} catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
	}

	/**
	 * syncDays is a weekday bit mask: 1 is Sunday, 2 Monday, 4 Tuesday, up to 64 Saturday. Both 0
	 * and 127 (every bit) show "all", 62 (2+4+8+16+32) shows weekday and 65 (1+64) shows weekend.
	 * Any other mask is listed Monday first and Sunday last, so 10 (2+8) gives "Mon, Wed".
	 */
	final void setSyncDateLabel() {
		try {
			String label = "";
			if (syncDays == 0 ||
					(syncDays == 127) ) {
				label = getString(R.string.all);
			} else if (syncDays == 62) { //Weekday
				label = getString(R.string.weekday);
			} else if (syncDays == 65) { //Weekend
				label = getString(R.string.weekendday);
			} else {
				if ((syncDays & 2) == 2) {
					if (label.length() ==0) {
						label = getString(R.string.mon);
					} else {
						label  = label + ", " + getString(R.string.mon);
					}
				}
				if ((syncDays & 4) == 4) {
					if (label.length() ==0) {
						label = getString(R.string.tue);
					} else {
						label  = label + ", " + getString(R.string.tue);
					}
				}
				if ((syncDays & 8) == 8) {
					if (label.length() ==0) {
						label = getString(R.string.wed);
					} else {
						label  = label + ", " + getString(R.string.wed);
					}
				}
				if ((syncDays & 16) == 16) {
					if (label.length() ==0) {
						label = getString(R.string.thu);
					} else {
						label  = label + ", " + getString(R.string.thu);
					}
				}
				if ((syncDays & 32) == 32) {
					if (label.length() ==0) {
						label = getString(R.string.fri);
					} else {
						label  = label + ", " + getString(R.string.fri);
					}
				}
				if ((syncDays & 64) == 64) {
					if (label.length() ==0) {
						label = getString(R.string.sat);
					} else {
						label  = label + ", " + getString(R.string.sat);
					}
				}
				if ((syncDays & 1) == 1) {
					if (label.length() ==0) {
						label = getString(R.string.sun);
					} else {
						label  = label + ", " + getString(R.string.sun);
					}
				}
			}
			dateView.setText(label);
		} catch (Exception e) {
			Logger.log("setSyncDateLabel Error:" + e.getMessage());
		}
	}
	
	final void showIntervalPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sync_interval);

		builder.setItems(intervalOptions, new AutoSyncIntervalListener(this));

		builder.setNegativeButton(R.string.cancel, new AutoSyncDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void startAutoSync() {
		AppUtils.runAutoSync(this, syncDb);
	}
	
	/**
	 * Hides the label while no last sync time is known.
	 */
	private void displayLastSyncTime() {
		try {
			if (AppUtils.isEmpty(AppUtils.lastSyncTime)) {
				lastSyncView.setVisibility(View.GONE);
				return;
			}
			lastSyncView.setText(getString(R.string.last_sync_time) + " " + AppUtils.lastSyncTime);
			lastSyncView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.log("displayLastSyncTime Error:" + e.getMessage());
		}
		
	}


	/**
	 * Builds a "title: value" row where the value takes the remaining width. The label is always
	 * bold; the bold flag only colours the value red.
	 */
	LinearLayout createTitledRow (String title, String value, int textSize, boolean bold) {
		LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT, 1f);

		LinearLayout tRow = new LinearLayout(this);

		TextView tvLabel = new TextView(this);
		tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
		tvLabel.setTextSize(textSize);
		tvLabel.setText(title + ": ");
		tRow.addView(tvLabel);

		TextView tvValue = new TextView(this);
		if (bold) {
			tvValue.setTextColor(Color.RED);			
		}
		tvValue.setTextSize(textSize);
		tvValue.setText(value);
		tRow.addView(tvValue, lpLabel);

		return tRow;
	}

	/**
	 * Shows a header row and then insert, modify and delete counts for notes, tasks, events,
	 * contacts and categories from the given record.
	 */
	TableLayout createHistoryTable(AutoSyncHostRecord selectedSync) {
		TableLayout tl = new TableLayout(this);
		TableRow tr = new TableRow (this);
		
		tl.addView(createTableRow(getString(R.string.sync_history), getString(R.string.menu_insert), getString(R.string.modify), getString(R.string.menu_delete), true));
		tl.addView(createTableRow(getString(R.string.note_name), Integer.toString(selectedSync.noteCreates), Integer.toString(selectedSync.noteUpdates), Integer.toString(selectedSync.noteDeletes), false));
		tl.addView(createTableRow(getString(R.string.task_name), Integer.toString(selectedSync.taskCreates), Integer.toString(selectedSync.taskUpdates), Integer.toString(selectedSync.taskDeletes), false));
		tl.addView(createTableRow(getString(R.string.event_name), Integer.toString(selectedSync.eventCreates), Integer.toString(selectedSync.eventUpdates), Integer.toString(selectedSync.eventDeletes), false));
		tl.addView(createTableRow(getString(R.string.contact_name), Integer.toString(selectedSync.contactCreates), Integer.toString(selectedSync.contactUpdates), Integer.toString(selectedSync.contactDeletes), false));
		tl.addView(createTableRow(getString(R.string.category_name), Integer.toString(selectedSync.categoryCreates), Integer.toString(selectedSync.categoryUpdates), Integer.toString(selectedSync.categoryDeletes), false));
		
		return tl;
	}

	/**
	 * In the header row, trailing spaces are added to the first three cells to widen the gaps
	 * between columns; the last column needs none. The name cell is always bold, and the others
	 * are bold only in the header.
	 */
	TableRow createTableRow(String name, String insert, String modify, String delete, boolean bold) {
		TableRow tr = new TableRow(this);
		int tSize = 14;
		
		if (bold) {
			name = name + "     ";
			insert = insert + "   ";
			modify = modify + "   ";
		}
		TextView tvName = new TextView(this);
		tvName.setTextSize(tSize);
		tvName.setTypeface(Typeface.DEFAULT_BOLD);
		tvName.setText(name);
		tr.addView(tvName);

		TextView tvInsert = new TextView(this);
		tvInsert.setTextSize(tSize);
		if (bold) {
			tvInsert.setTypeface(Typeface.DEFAULT_BOLD);
		}
		tvInsert.setText(insert);
		tr.addView(tvInsert);

		TextView tvModify = new TextView(this);
		tvModify.setTextSize(tSize);
		if (bold) {
			tvModify.setTypeface(Typeface.DEFAULT_BOLD);
		}
		tvModify.setText(modify);
		tr.addView(tvModify);

		TextView tvDelete = new TextView(this);
		tvDelete.setTextSize(tSize);
		if (bold) {
			tvDelete.setTypeface(Typeface.DEFAULT_BOLD);
		}
		tvDelete.setText(delete);
		tr.addView(tvDelete);
		
		return tr;
	}

	/**
	 * Rebuilds the whole host list and can be called again, which is why all views are removed
	 * first. The list shows a header and the add and manage buttons, then either guidance text
	 * when there are no autosync rows, or one panel per row.
	 */
	void loadHosts() {
		LinearLayout tRow; 
		LinearLayout tCell;
		LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		LayoutParams lpContent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpButtonContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		lpButton.setMargins(5, 5, 5, 5);		
		lpButtonContent.setMargins(30, 5, 30, 5);
		Logger.log("loadHosts");
		hostsLayout.removeAllViews();
		//Header
		TextView tvRegisteredWith = new TextView(this);
		tvRegisteredWith.setTextColor(Color.WHITE);
		tvRegisteredWith.setGravity(Gravity.CENTER_HORIZONTAL);
		tvRegisteredWith.setTextSize(18);
		tvRegisteredWith.setTypeface(Typeface.DEFAULT_BOLD);
		tvRegisteredWith.setText(R.string.registered_outlook);
		tvRegisteredWith.setBackgroundColor(Color.GRAY);
		
		hostsLayout.addView (tvRegisteredWith, lpButton);
		
		tRow = new LinearLayout(this);
		LinearLayout.LayoutParams lpHorizontal = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		lpHorizontal.setMargins(2, 5, 2, 5);
		//Add host
		tCell = new LinearLayout(this);
		if (AppUtils.isLightTheme()) {
			tCell.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			tCell.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		tCell.setGravity(Gravity.CENTER);
		
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.addhost);			
		tCell.addView(logo);
		
		tCell.setOnClickListener(new AddHostClickListener(this));
		tRow.addView(tCell, lpHorizontal);

		tCell = new LinearLayout(this);
		if (AppUtils.isLightTheme()) {
			tCell.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			tCell.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		tCell.setGravity(Gravity.CENTER);
		
		logo = new ImageView(this);
		logo.setImageResource(R.drawable.sync48);			
		tCell.addView(logo);
		
		tCell.setOnClickListener(new ManageClickListener(this));
		tRow.addView(tCell, lpHorizontal);
		hostsLayout.addView (tRow, lpButton);

		//Get and display list of hosts
		syncDb.query("autosync", (String) null, null);

		int syncNumber = syncDb.getCount();
		Logger.log("RecordCount:" + syncNumber);

		//List all my hosts
		if (syncNumber == 0) {
			lpButton.setMargins(5, 0, 5, 0);
			//Message
			TextView message = new TextView(this);
			message.setTextColor(Color.BLUE);
			message.setTextSize(16);
			message.setText(R.string.no_sync_host);
			hostsLayout.addView(message, lpButton);
			//Message
			message = new TextView(this);
			message.setTextSize(16);
			message.setText(R.string.auto_sync_add_client);
			hostsLayout.addView(message, lpButton);
			//Message
			message = new TextView(this);
			message.setTextSize(16);
			message.setText(R.string.auto_sync_onetime);
			hostsLayout.addView(message, lpButton);
			//Message
			message = new TextView(this);
			message.setTextSize(16);
			message.setText(R.string.auto_sync_usb_warning);
			hostsLayout.addView(message, lpButton);
			//Message
			message = new TextView(this);
			message.setTextSize(16);
			message.setText("  ");
			hostsLayout.addView(message, lpButton);
			return;
		}

		syncDb.moveToFirst();

		AutoSyncHostRecord currSync = new AutoSyncHostRecord();
		while (!syncDb.isAfterLast() ) {
			try {
				// One AutoSyncHostRecord is reused for every row, so it is reset first; otherwise fields
				// missing from the current record would keep the previous host's values.
				currSync.reset();
				syncDb.readSyncRecord(currSync);
				String valueString = "";
				LinearLayout ll3 = new LinearLayout(this);
				LinearLayout l = new LinearLayout(this);
				if (AppUtils.isLightTheme()) {
					ll3.setBackgroundResource(R.drawable.my_table_no_corner);
				}
				l.setOrientation(LinearLayout.VERTICAL);

				tRow = new LinearLayout(this);
				tRow.setPadding(5, 0, 5, 0);
				if (AppUtils.isLightTheme()) {
					tRow.setBackgroundResource(R.drawable.custom_bar_gray_parent);
				} else {
					tRow.setBackgroundResource(R.drawable.custom_bar_dark_parent);
				}
				tRow.setGravity(Gravity.CENTER_VERTICAL);

				ImageView syncImage = new ImageView(this);
				// Only connection type "B" gets the Bluetooth icon; any other value gets the Wi-Fi
				// icon.
				if (currSync.mode.compareTo("B") == 0) {
					syncImage.setBackgroundResource(R.drawable.syncbt40);			
				} else {
					syncImage.setBackgroundResource(R.drawable.syncwifi40);			
				}				
				tRow.addView(syncImage);
				
				TextView tvHostLabel = new TextView(this);
				tvHostLabel.setTextSize(18);
				tvHostLabel.setTypeface(Typeface.DEFAULT_BOLD);
				tvHostLabel.setText(currSync.hostname);
				tvHostLabel.setTag(currSync.hostname);
				tRow.addView(tvHostLabel, lpLabel);
				
				LinearLayout ll2 = new LinearLayout(this);
				ll2.setGravity(Gravity.BOTTOM);
				
				TextView autoSync = new TextView(this);
				autoSync.setText(R.string.lb_auto_sync);
				autoSync.setTextSize(14);
				ll2.addView(autoSync);

				CheckBox cMulti2 = new CheckBox(this);
				cMulti2.setText("");
				cMulti2.setTextSize(18);
				if (currSync.selected) {
					cMulti2.setChecked(true);
				} else {
					cMulti2.setChecked(false);
				}
				// The check box and the delete button are tagged with the record id, and the
				// sync-now button with the host name; their listeners use these tags to tell the
				// rows apart.
				cMulti2.setTag(currSync.rowId);
				cMulti2.setOnClickListener(new AutoSyncCheckListener(this));
				ll2.addView(cMulti2);

				tRow.addView(ll2);
				l.addView(tRow,lpContent);

				ImageView line = new ImageView(this);
				line.setBackgroundResource(R.layout.line);
				line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
				l.addView(line);

				valueString = "";
				boolean isBold = false;
				// A null status is turned into an empty string so the compareTo calls below cannot
				// throw.
				if (currSync.status == null) {
					currSync.status = "";
				}
				// "S" shows success, "A" aborted and "F" failed, and the last two are shown in
				// red. Any other status leaves the value empty.
				if (currSync.status.compareTo("S") == 0) {
					//Success
					valueString = getString(R.string.success);
				} else if (currSync.status.compareTo("A") == 0) {
					//Aborted
					valueString = getString(R.string.aborted);
					isBold = true;
				} else if (currSync.status.compareTo("F") == 0) {
					//Failed
					valueString = getString(R.string.failed);
					isBold = true;
				} 
				l.addView(createTitledRow(getString(R.string.title_status), valueString, 16, isBold), lpContent);
				
				l.addView(createTitledRow(getString(R.string.message), currSync.message, 16, false), lpContent);
				
				// If the stored time is empty or cannot be converted, the raw stored string is
				// shown as it is.
				String displayStartTime  = currSync.start;
				try {
					if (!AppUtils.isEmpty(displayStartTime)) {
						Calendar startTime = AppUtils.toCalendar(currSync.start);						
						SimpleDateFormat sdfNoteDate = new SimpleDateFormat(AppUtils.dateTimeFormat);
						displayStartTime = sdfNoteDate.format(startTime.getTime());
					}
				} catch (Exception e) {
				}
				l.addView(createTitledRow(getString(R.string.title_start), displayStartTime, 16, false), lpContent);

				String displayEndTime  = currSync.end;
				try {
					if (!AppUtils.isEmpty(displayEndTime)) {
						Calendar endTime = AppUtils.toCalendar(currSync.end);						
						SimpleDateFormat sdfNoteDate = new SimpleDateFormat(AppUtils.dateTimeFormat);
						displayEndTime = sdfNoteDate.format(endTime.getTime());
					}
				} catch (Exception e) {
				}
				l.addView(createTitledRow(getString(R.string.title_end), displayEndTime, 16, false), lpContent);
				
				ImageView line2 = new ImageView(this);
				line2.setBackgroundResource(R.layout.line);
				line2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
				l.addView(line2);

				l.addView(createHistoryTable(currSync), lpButton);
	
				//Buttons
				ll2 = new LinearLayout(this);
				if (AppUtils.isLightTheme()) {
					ll2.setBackgroundResource(R.drawable.custom_bar_gray_parent);
				} else {
					ll2.setBackgroundResource(R.drawable.custom_bar_dark_parent);
				}
				ll2.setGravity(Gravity.CENTER);
				
				//Delete
				LinearLayout lDelete = new LinearLayout(this);
				if (AppUtils.isLightTheme()) {
					lDelete.setBackgroundResource(R.drawable.custom_bar_gray_parent);
				} else {
					lDelete.setBackgroundResource(R.drawable.custom_bar_dark_parent);
				}	
				
				logo = new ImageView(this);
				logo.setImageResource(R.drawable.deletehost);			
				lDelete.addView(logo);
				
				lDelete.setTag(currSync.rowId);
				lDelete.setOnClickListener(new AutoSyncRowListener(this));
				//Sync Button

				LinearLayout lSyncNow= new LinearLayout(this);
				if (AppUtils.isLightTheme()) {
					lSyncNow.setBackgroundResource(R.drawable.custom_bar_gray_parent);
				} else {
					lSyncNow.setBackgroundResource(R.drawable.custom_bar_dark_parent);
				}	
				
				logo = new ImageView(this);
				logo.setImageResource(R.drawable.sync48);			
				lSyncNow.addView(logo);
				
				lSyncNow.setTag(currSync.hostname);
				lSyncNow.setOnClickListener(new AutoSyncItemClickListener(this));
				ll2.addView(lDelete, lpButtonContent);
				ll2.addView(lSyncNow, lpButtonContent);
				l.addView(ll2, lpContent);
				ll3.addView(l, lpButton);
				hostsLayout.addView(ll3, lpButton);
			} catch (Exception e) {
				Logger.log("loadHosts Item Error:" + e.getMessage());
			}
			// The cursor advances outside the try block, so a record that throws is logged and
			// skipped instead of being read again forever.
			syncDb.moveToNext();
		}
	}

	protected void showMessageDialog(String messageTitle, final String message) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setTitle(messageTitle)
		.setCancelable(true)
		.setNeutralButton(R.string.close,
				new NoOpAutoSyncListener(this)).show();
	}

	void initViews() {
		setActivityHeader();
		LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.main_ll);
		if (AppUtils.isLightTheme()) {
			bodyLayout.setBackgroundResource(R.drawable.mybackground);
		}
		hostsLayout = (LinearLayout) findViewById(R.id.autosync_ll_hosts);
		lastSyncView =  (TextView) findViewById(R.id.tv_lastsync);

		LinearLayout banner = (LinearLayout) findViewById(R.id.ll_manage_auto_sync_banner);
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT, 1f);
		lpContent.setMargins(0, 5, 0, 5);
		if (AppUtils.isLightTheme()) {
			banner.setBackgroundResource(R.drawable.custom_bar_gray_parent);
		} else {
			banner.setBackgroundResource(R.drawable.custom_bar_dark_parent);
		}
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.autosync48);			
		banner.addView(logo);

		TextView bannerText = new TextView(this);
		bannerText.setTextSize(20);			
		bannerText.setText(R.string.lb_auto_sync);
		banner.addView(bannerText);
		
		LinearLayout ll2 = new LinearLayout(this);
		ll2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView autoSync = new TextView(this);
		autoSync.setText(R.string.enable);
		autoSync.setTextSize(14);
		ll2.addView(autoSync);

		CheckBox cMulti2 = new CheckBox(this);
		cMulti2.setText("");
		cMulti2.setTextSize(18);
		// autosync_enabled defaults to "True", so auto sync shows as enabled when the setting has
		// never been stored.
		String autoSyncEnabledString = syncDb.getSetting("autosync_enabled", "", "True");
		if (AppUtils.isTrue(autoSyncEnabledString)) {
			cMulti2.setChecked(true);
		} else {
			cMulti2.setChecked(false);
		}
		cMulti2.setOnClickListener(new AutoSyncEnabledCheckListener(this));
		ll2.addView(cMulti2);

		banner.addView(ll2, lpContent);
		
		intervalView = (TextView) findViewById(R.id.set_tv_autosync_interval);
		if (AppUtils.isLightTheme()) {
			intervalView.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			intervalView.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		// autosync_interval is an index into intervalOptions (0 to 4), not minutes. The default 3
		// is the 60-minute entry, and a stored value that is out of range or not a number also
		// falls back to 3.
		int selected = 3;
		try {
			String intervalSelectString = syncDb.getSetting("autosync_interval", "", "3");
			int interval = Integer.parseInt(intervalSelectString);
			if (interval < intervalOptions.length && interval >= 0) {
				selected = interval;
			}
		} catch (Exception v) {

		}
		intervalView.setText(intervalOptions[selected]);
		intervalView.setOnClickListener(new AutoSyncIntervalClickListener(this));

		try {
			// An autosync_date value that is not a number resets the mask to 0, which is shown as
			// "all".
			String syncDateString = syncDb.getSetting("autosync_date", "", "0");
			syncDays = Integer.parseInt(syncDateString);
		} catch (Exception e) {
			syncDays = 0;
		}
		dateView = (TextView) findViewById(R.id.set_tv_autosync_date);
		setSyncDateLabel();
		if (AppUtils.isLightTheme()) {
			dateView.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			dateView.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		dateView.setOnClickListener(new AutoSyncDayClickListener(this));

		SimpleDateFormat sdfTimeDisplay = new SimpleDateFormat(AppUtils.timeFormat);
		SimpleDateFormat sdfTime24 = new SimpleDateFormat ("HHmm");
		
		startTimeView = (TextView) findViewById(R.id.set_tv_autosync_start);
		if (AppUtils.isLightTheme()) {
			startTimeView.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			startTimeView.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		String startTimeString = syncDb.getSetting("autosync_start", "", "0900");
		parseTimeString(startTimeString);

		// Only hour and minute are set on the current date; the displayed and tagged formats use
		// nothing else.
		Date displayTime = new Date();
		displayTime.setHours(timeHour);
		displayTime.setMinutes(timeMinute);

		startTimeView.setText(sdfTimeDisplay.format(displayTime));
		// The tag keeps the time as 24-hour "HHmm", while the text uses the display format; the
		// time dialogs parse the tag, not the text.
		startTimeView.setTag (sdfTime24.format(displayTime));
		startTimeView.setOnClickListener(new AutoSyncButtonListener(this));

		endTimeView = (TextView) findViewById(R.id.set_tv_autosync_end);
		if (AppUtils.isLightTheme()) {
			endTimeView.setBackgroundResource(R.drawable.custom_bar_gray);
		} else {
			endTimeView.setBackgroundResource(R.drawable.custom_bar_dark);
		}
		
		String endTimeString = syncDb.getSetting("autosync_end", "", "2300");
		parseTimeString(endTimeString);

		Date displayTime2 = new Date();
		displayTime2.setHours(timeHour);
		displayTime2.setMinutes(timeMinute);

		endTimeView.setText(sdfTimeDisplay.format(displayTime2));
		endTimeView.setTag (sdfTime24.format(displayTime2));
		endTimeView.setOnClickListener(new AutoSyncClickListener(this));
		
		if (AppUtils.isLargeScreen(this)) {
			LinearLayout mainLayout  = (LinearLayout) findViewById(R.id.layout_main);
			AppUtils.setMainFrameSize(this, mainLayout);

			if (AppUtils.isLargeScreen(this)) {
				mainLayout.setPadding(30, 30, 30, 30);
			}

		}
	}

	void showDayPicker() {
		final CharSequence[] items = {getString(R.string.monday), 
				getString(R.string.tuesday), 
				getString(R.string.wednesday), 
				getString(R.string.thursday), 
				getString(R.string.friday),
				getString(R.string.saturday),
				getString(R.string.sunday)};

		// Picker index 0 to 5 is Monday to Saturday (bits 2 to 64), while index 6 is Sunday (bit
		// 1), so the order here differs from the bit order.
		boolean[] checked = new boolean[items.length];
		
		if ((syncDays & 2) == 2) {
			checked[0] = true;
		}
		if ((syncDays & 4) == 4) {
			checked[1] = true;
		}
		if ((syncDays & 8) == 8) {
			checked[2] = true;
		}
		if ((syncDays & 16) == 16) {
			checked[3] = true;
		}
		if ((syncDays & 32) == 32) {
			checked[4] = true;
		}
		if ((syncDays & 64) == 64) {
			checked[5] = true;
		}
		if ((syncDays & 1) == 1) {
			checked[6] = true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The same checked array goes to both listeners, so the OK handler reads the state the
		// multi-choice listener keeps.
		builder.setMultiChoiceItems(items, checked, new AutoSyncMultiChoiceListener(this, checked))
		.setPositiveButton(R.string.ok, new AutoSyncDaysListener(this, checked))
               .setNegativeButton(R.string.cancel, new AutoSyncNoopClickListener(this));
		builder.show();
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it. The resultCode will be RESULT_CANCELED if the activity explicitly
	 * returned that, didn't return any result, or crashed during its operation.
	 * <p/>
	 * <p>You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * <p/>
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 * @see #startActivityForResult
	 * @see #createPendingResult
	 * @see #setResult(int)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns 3, or request 109 ending with anything but RESULT_OK, closes this
		// screen too and passes 3 on to its own caller.
		if ((resultCode == 3)
				|| ((requestCode == 109) &&  (resultCode != RESULT_OK))) {
			//close the parent
			Intent e = new Intent();
			setResult(3, e);
			finish();
		}

		// Only requests 1 and 2 reload the host list; the note sync started with request 3 does
		// not.
		if (requestCode == 1 || requestCode == 2) {
			loadHosts();
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the views created afterwards pick it up.
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.autosync_manage);
		this.setTitle(R.string.lb_auto_sync);

		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		this.registerReceiver(screenReceiver, screenFilter);
		// The database is opened before initViews and loadHosts, because both read settings and
		// host rows from it.
		syncDb = new TaskDatabase(this);
		syncDb.open();
		// intervalOptions has to be filled before initViews, which indexes it for the interval
		// label.
		intervalOptions = new String[5];
		intervalOptions[0] = "10 " + getString(R.string.opt_minute);
		intervalOptions[1] = "15 " + getString(R.string.opt_minute);
		intervalOptions[2] = "30 " + getString(R.string.opt_minute);
		intervalOptions[3] = "60 " + getString(R.string.opt_minute);
		intervalOptions[4] = "120 " + getString(R.string.opt_minute);
		initViews();
		displayLastSyncTime();		
		loadHosts();
		// savedInstanceState is null on a first launch; the exception is caught and
		// resumedActivity stays false.
		try {
			resumedActivity = savedInstanceState.getBoolean("isResumedActivity");
		} catch (Exception e) {
			resumedActivity = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialogId = id;
		Dialog dialog;
		try {
			switch(id) {
			case START_TIME_DIALOG_ID:
				parseTimeString((String)startTimeView.getTag());
				dialog = new TimePickerDialog(this, startTimeListener, timeHour, timeMinute, false);
				return dialog;
			case END_TIME_DIALOG_ID:
				parseTimeString((String)endTimeView.getTag());
				dialog = new TimePickerDialog(this, endTimeListener, timeHour, timeMinute, false);
				return dialog;
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			//release backend database
			if (syncDb != null) {
				syncDb.close();
				syncDb = null;
			}
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
		} catch (Exception e) {
		}
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		try {
			switch(id) {
			case START_TIME_DIALOG_ID:
				parseTimeString((String)startTimeView.getTag());
				((TimePickerDialog) dialog).setTitle(R.string.title_start);
				((TimePickerDialog) dialog).updateTime(timeHour, timeMinute);
				break;
			case END_TIME_DIALOG_ID:
				parseTimeString((String)endTimeView.getTag());
				((TimePickerDialog) dialog).setTitle(R.string.title_end);
				((TimePickerDialog) dialog).updateTime(timeHour, timeMinute);
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		// Auto sync is started from here only while ScreenReceiver reports the screen as on.
		displayLastSyncTime();
		if (!ScreenReceiver.wasScreenOff()) {
			startAutoSync();
		}
		
		super.onResume();
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 * so that the state can be restored in {@link #onCreate} or
	 * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
	 * will be passed to both).
	 * <p/>
	 * <p>This method is called before an activity may be killed so that when it
	 * comes back some time in the future it can restore its state.  For example,
	 * if activity B is launched in front of activity A, and at some point activity
	 * A is killed to reclaim resources, activity A will have a chance to save the
	 * current state of its user interface via this method so that when the user
	 * returns to activity A, the state of the user interface can be restored
	 * via {@link #onCreate} or {@link #onRestoreInstanceState}.
	 * <p/>
	 * <p>Do not confuse this method with activity lifecycle callbacks such as
	 * {@link #onPause}, which is always called when an activity is being placed
	 * in the background or on its way to destruction, or {@link #onStop} which
	 * is called before destruction.  One example of when {@link #onPause} and
	 * {@link #onStop} is called and not this method is when a user navigates back
	 * from activity B to activity A: there is no need to call {@link #onSaveInstanceState}
	 * on B because that particular instance will never be restored, so the
	 * system avoids calling it.  An example when {@link #onPause} is called and
	 * not {@link #onSaveInstanceState} is when activity B is launched in front of activity A:
	 * the system may avoid calling {@link #onSaveInstanceState} on activity A if it isn't
	 * killed during the lifetime of B since the state of the user interface of
	 * A will stay intact.
	 * <p/>
	 * <p>The default implementation takes care of most of the UI per-instance
	 * state for you by calling {@link android.view.View#onSaveInstanceState()} on each
	 * view in the hierarchy that has an id, and by saving the id of the currently
	 * focused view (all of which is restored by the default implementation of
	 * {@link #onRestoreInstanceState}).  If you override this method to save additional
	 * information not captured by each individual view, you will likely want to
	 * call through to the default implementation, otherwise be prepared to save
	 * all of the state of each view yourself.
	 * <p/>
	 * <p>If called, this method will occur before {@link #onStop}.  There are
	 * no guarantees about whether it will occur before or after {@link #onPause}.
	 *
	 * @param outState Bundle in which to place your saved state.
	 * @see #onCreate
	 * @see #onRestoreInstanceState
	 * @see #onPause
	 */

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Marks the saved state so that a recreated instance reads resumedActivity as true in
			// onCreate.
			outState.putBoolean("isResumedActivity", true);
		} catch (Exception e) {
			Logger.log("onSaveInstanceState Error:" + e.getMessage());
		}

		super.onSaveInstanceState(outState);
	}
}
