/*
 * Stores a picked date into the flag screen field chosen by flag.dialogId: 0 for start date, 1 for
 * due date, 2 for reminder date. Each is saved as display text plus a yyyyMMdd string.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class ContactFlagDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ContactFlag flag;

	ContactFlagDateSetListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Date selectedDate = new Date();
		// start from the 1st so changing year/month cannot roll over
		selectedDate.setDate(1);
		// The year is offset by 1900 for Date, and monthOfYear is zero-based as Date expects.
		selectedDate.setYear(year - 1900);
		selectedDate.setMonth(monthOfYear);
		selectedDate.setDate(dayOfMonth);

		SimpleDateFormat friendlyFormat = new SimpleDateFormat(
				AppUtils.longDateFormat);
		SimpleDateFormat dbFormat = new SimpleDateFormat(
				"yyyyMMdd");

		if (flag.dialogId == 0) {
			flag.startDateView.setText(friendlyFormat
					.format(selectedDate));
			flag.taskStartDate = dbFormat.format(selectedDate);
		}
		if (flag.dialogId == 1) {
			flag.dueDateView.setText(friendlyFormat.format(selectedDate));
			flag.dueDate = dbFormat.format(selectedDate);
		}
		if (flag.dialogId == 2) {
			flag.reminderDateView.setText(friendlyFormat
					.format(selectedDate));
			flag.reminderYyyymmdd = dbFormat.format(selectedDate);
			try {
				// A reminder date with no stored time yet opens dialog 3 right away, so the time
				// is asked for next; errors from showDialog are ignored.
				if (AppUtils.isNullOrEmpty(flag.reminderHhmm)) {
					flag.showDialog(3);
				}
			} catch (Exception e) {

			}
		}
	}
}
