/*
 * Activity with no visible layout of its own that shows a date picker seeded from a
 * "currentCalendar" extra and tied to a widget id. onCreate opens the database, reads the extras
 * into widgetId and calendar, then calls showDialog(0). That call runs onCreateDialog, which turns
 * calendar into year, month and day for the picker. The chosen date and cancel/dismiss events go
 * to separate listener classes that are given this activity.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;
import java.util.Date;

public class WidgetDialog extends Activity {
	Calendar calendar;
	/**
	 * Remembers the last id passed to onCreateDialog.
	 */
	int dialogId = 0;
	private int year;
	private int month;
	private int day;

	private DatePickerDialog.OnDateSetListener dateSetListener = new WidgetDateSetListener(this);
	String widgetId = "";
	boolean initialized = false;

	// Parses a yyyyMMdd string into year, month and day, defaulting to today
	private void setDateFromString(String strDate) {
		try {
			if (strDate == null || strDate == "") {
				final Date dt = new Date();
				// Date.getYear counts from 1900 and getMonth is zero-based, matching the picker's
				// month argument.
				this.year = dt.getYear() + 1900;
				this.month = dt.getMonth();
				this.day = dt.getDate();
			} else {
				this.year = Integer.parseInt(strDate.substring(0, 4));
				// The stored month is 1 to 12, and the picker wants 0 to 11; for example "03"
				// becomes 2.
				this.month = Integer.parseInt(strDate.substring(4, 6)) - 1;
				this.day = Integer.parseInt(strDate.substring(6, 8));
			}
		} catch (Exception e2) {
			final Date dt = new Date();
			this.year = dt.getYear() + 1900;
			this.month = dt.getMonth();
			this.day = dt.getDate();
		}
	}

	ContactDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Date formats are loaded here only on tablet screens, before the superclass setup.
		if (AppUtils.isTabletScreen(this))
			AppUtils.loadDateFormats(this);

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.log("WidgetDialog onCreate");
		db = new ContactDatabase(this);
		db.open();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				widgetId = bundle.getString("WIDGETID");
			} catch (Exception ex2) {
				widgetId = "";
			}
			try {
				String strCal = bundle.getString("currentCalendar");
				Logger.log("onCreate strCal:" + strCal);
				// An empty or unparseable extra leaves the picker on the current date.
				if (!AppUtils.isNullOrEmpty(strCal)) {
					calendar = AppUtils.parseDate2(strCal);
				} else {
					calendar = Calendar.getInstance();
				}
			} catch (Exception e) {
				calendar = Calendar.getInstance();
			}
		}
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialogId = id;
		if (id == 0) {
			try {
				// The calendar is turned into a key string and parsed back, so the picker gets
				// split year, month and day values.
				setDateFromString(AppUtils.formatDateKey(calendar));
				DatePickerDialog dpd = new DatePickerDialog(this,
						dateSetListener, year, month, day);
				dpd.setCancelable(true);
				dpd.setOnCancelListener(new CancelListener(this));
				dpd.setOnDismissListener(new DismissListener(this));
				return dpd;

			} catch (Exception e2) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate; the field is nulled so a second close is not
		// attempted.
		super.onDestroy();
		try {
			if (db != null) {
				db.close();
				db = null;
			}
		} catch (Exception ex) {
		}
	}
}
