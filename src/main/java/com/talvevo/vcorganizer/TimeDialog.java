/*
 * Shows an hour and minute picker as a full-screen activity over a tinted backdrop and returns the
 * picked time. onCreate parses the TIME extra into hour and minute and sizes the panel from the
 * screen. It then stacks the header holding timeLabel, the two list pickers and an OK/Cancel row.
 * HourGridAdapter and MinuteGridAdapter start from hour and minute and report to listeners that
 * receive this activity, while updateTimeLabel formats hour and minute for the header.
 * returnResult sends the adapters' selectedHour and selectedMinute back as HOUR and MINUTE.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeDialog extends Activity {

	SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.monthYearFormat);
	ListView minuteList;
	TextView timeLabel;
	Calendar selectedTime;
	HourGridAdapter hourAdapter;
	MinuteGridAdapter minuteAdapter;

	/**
	 * These are the starting picker values. They stay 0 when no TIME extra is given, and become 8
	 * and 30 if parsing the extra throws.
	 */
	int hour = 0, minute = 0; 
	int screenWidth;
	int screenHeight;
	int listHeight;
	int dialogWidth;
	
	private TextView createLabel(int resourceID) {
		// Label backgrounds are dark gray in auto sync mode and black otherwise, the same choice
		// createHeader makes.
		int bgcolor;
		if (AppUtils.isSyncModeAuto())
			bgcolor = Color.DKGRAY;
		else
			bgcolor = Color.BLACK;
		TextView headerlabel = new TextView(this);
		headerlabel.setText(resourceID);
		headerlabel.setTextSize(16);
		headerlabel.setGravity(Gravity.CENTER);
		headerlabel.setTextColor(Color.WHITE);
		headerlabel.setBackgroundColor(bgcolor);
		headerlabel.setTypeface(null, Typeface.BOLD);
		headerlabel.setPadding(5, 5, 5, 5);
		return headerlabel;
	}
	
	private LinearLayout createButtonRow() {
		LinearLayout buttonRow = new LinearLayout(this);
		buttonRow.setBackgroundColor(Color.WHITE);
		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new TimeDialogCloseListener(this));
		Button okButton = new Button(this);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new TimeDialogApplyListener(this));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		buttonParams.setMargins(10, 10, 10, 0);
		if (AppUtils.isTabletScreen(this))
		{
			TextView tvS = new TextView(this);
			tvS.setText(" ");
			buttonRow.addView(tvS, buttonParams);
		}
		buttonRow.addView(cancelButton, buttonParams);
		buttonRow.addView(okButton, buttonParams);
		LinearLayout wrapLayout = new LinearLayout(this);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.layout.line);
		// A 2-pixel rule with small margins separates the buttons from the pickers above.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		imgParams.setMargins(5, 2, 5, 2);
		wrapLayout.addView(imageView, imgParams);
		wrapLayout.addView(buttonRow, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return wrapLayout;
	}

	private LinearLayout createPickers(int viewWidth) {
		LinearLayout.LayoutParams params;
		LinearLayout pickerLayout = new LinearLayout(this);
		// The width is split into six cells, four for the hour list and two for the minute list.
		// For example, 470 px gives 78-px cells, 312 px for hours and 156 px for minutes.
		int cellWidth = viewWidth / 6;
		LinearLayout hourLayout = new LinearLayout(this);
		hourLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerParams.setMargins(0, 1, 0, 1);
		hourLayout.addView(createLabel(R.string.opt_hour), headerParams);
		// The adapter gets the cell width and the starting hour. For example, hour 13 falls in 12
		// to 15 and selects row 3 below.
		hourAdapter = new HourGridAdapter(this, cellWidth, hour);
		hourAdapter.setListener(new TimeDialogValueListener(this));
		ListView hourList = new ListView(this);
		hourList.setAdapter(hourAdapter);
		hourList.setDivider(null);
		hourList.setDividerHeight(0);
		hourList.setCacheColorHint(Color.TRANSPARENT);
		// Scroll to the row holding the current hour (four hours per row)
		if (hour < 4)
			hourList.setSelection(0);
		else if (hour < 8)
			hourList.setSelection(1);
		else if (hour < 12)
			hourList.setSelection(2);
		else if (hour < 16)
			hourList.setSelection(3);
		else if (hour < 20)
			hourList.setSelection(4);
		else
			hourList.setSelection(5);
		
		hourLayout.addView(hourList, new LinearLayout.LayoutParams(
				cellWidth * 4, LinearLayout.LayoutParams.FILL_PARENT));
		pickerLayout.addView(hourLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1));

		LinearLayout minuteLayout = new LinearLayout(this);
		minuteLayout.setOrientation(LinearLayout.VERTICAL);
		minuteLayout.addView(createLabel(R.string.opt_minute),headerParams);
		minuteList = new ListView(this);
		minuteAdapter = new MinuteGridAdapter(this, cellWidth, minute);
		minuteAdapter.setListener(new TimeDialogScrollListener(this));
		minuteList.setAdapter(minuteAdapter);
		minuteList.setDivider(null);
		minuteList.setDividerHeight(0);
		minuteList.setCacheColorHint(Color.TRANSPARENT);
		// Minutes on a quarter hour keep the list at its top. Any other value selects row minute +
		// 2, so minute 7 selects row 9.
		if ((minute == 0) || (minute == 15) || (minute == 30) || (minute == 45))
			minuteList.setSelection(0);
		else
			minuteList.setSelection(minute + 2);
		minuteLayout.addView(minuteList, new LinearLayout.LayoutParams(
				cellWidth * 2, LinearLayout.LayoutParams.FILL_PARENT));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(2, 0, 0, 0);
		pickerLayout.addView(minuteLayout, params);
		return pickerLayout;
	}

	private boolean isSmallScreen() {
		// True in portrait, where the width is less than the height.
		return (screenWidth < screenHeight);
	}

	final void updateTimeLabel() {
		try {
			  // Uses today's date with hour and minute set, formatted by AppUtils.timeFormat. Any
			  // exception leaves the label unchanged.
			  Calendar currentTime = Calendar.getInstance(); 
			  currentTime.set(Calendar.HOUR_OF_DAY,hour);
			  currentTime.set(Calendar.MINUTE,minute);
			  SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.timeFormat);
			  timeLabel.setText(formatter.format(currentTime.getTime()));
			} catch (Exception e) {

			}
	}
	
	private LinearLayout createHeader() {

		LinearLayout headerLayout = new LinearLayout(this);
		try {
			headerLayout.setPadding(0, 0, 0, 5);
			int bgColor;
			if (AppUtils.isSyncModeAuto())
				bgColor = Color.DKGRAY;
			else
				bgColor = Color.BLACK;
			headerLayout.setBackgroundColor(bgColor);
			headerLayout.setGravity(Gravity.CENTER_VERTICAL);
			timeLabel = new TextView(this);
			timeLabel.setTextSize(22);
			timeLabel.setTextColor(Color.WHITE);
			timeLabel.setPadding(10, 5, 0, 0);
			timeLabel.setGravity(Gravity.BOTTOM);
			timeLabel.setGravity(Gravity.CENTER_VERTICAL);

			SpannableString content = new SpannableString(timeLabel.getText());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			timeLabel.setText(content);
			
			ImageView imgCal = new ImageView(this);
			imgCal.setImageResource(R.drawable.ic_clock32);
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);
			contentLayout.addView(imgCal);
			contentLayout.addView(timeLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			cParam.setMargins(10, 5, 0, 0);
			headerLayout.addView(contentLayout, cParam);

			LinearLayout.LayoutParams layHeader = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layHeader.setMargins(10, 0, 10, 0);
			
			return headerLayout;
		} catch (Exception e) {
			// On failure the header is logged and the partly built layout is still returned.
			Logger.log("initHeader Error:" + e.getMessage());
		}
		return headerLayout;
	}

	void returnResult() {
		Bundle conData = new Bundle();
		Intent intent = new Intent();
		try {
			// Reads the adapters' selections, not the hour and minute fields. If that throws, the
			// result still reports RESULT_OK but carries no time extras.
			conData.putInt("HOUR", hourAdapter.selectedHour);
			conData.putInt("MINUTE", minuteAdapter.selectedMinute);
		} catch (Exception e) {
			Logger.log("returnOK Error:" + e.getMessage());
		}
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		finish();
		// The fade-out exit animation is applied after finish().
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
					String sTime = extras.getString("TIME");
					if (sTime != null)
					{
						// TIME is appended to today's date key and parsed back, and hour and
						// minute are then read from the parsed Calendar.
						selectedTime = AppUtils.parseDateKey(AppUtils.formatDateKey(Calendar.getInstance()) + sTime);
						hour = selectedTime.get(Calendar.HOUR_OF_DAY);
						minute = selectedTime.get(Calendar.MINUTE);
					}
			} catch (Exception e) {
				hour = 8;
				minute = 30;
				selectedTime = null;
			}
		}
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Starts from the shorter side less 10. A tablet at 800x1280 gives 790, then 526, with
		// listHeight (526/7)*6 = 450. A landscape phone at 800x480 gives 470, then 376, with
		// listHeight -1, the value of MATCH_PARENT. A portrait phone at 480x800 keeps 470, with
		// listHeight (470/7)*6 = 402.
		int dialogWidth = (screenWidth < screenHeight) ? screenWidth : screenHeight;
		dialogWidth -= 10;
		// Narrower dialog on tablet and landscape screens
		if (AppUtils.isTabletScreen(this))
		{
			dialogWidth = dialogWidth * 2 / 3;
			listHeight = (dialogWidth/7)*6 ;
		}				
		else if (!isSmallScreen()) {
			dialogWidth = (int) (dialogWidth * 0.8);
			listHeight = -1;
		} else {
			listHeight = (dialogWidth/7)*6 ;
		}
		// The local dialogWidth shadows the field and is copied into it here.
		this.dialogWidth = dialogWidth;

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// A gray backdrop with partial alpha fills the screen, and TimeDialogExitListener is
		// attached to it.
		mainLayout.setBackgroundColor(0xAA666666);
		try {
			LinearLayout calendarLayout = new LinearLayout(this);
			calendarLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setOnClickListener(new TimeDialogExitListener(this));
			LinearLayout.LayoutParams layParams;
			// Portrait phones stretch the panel to the screen width, while tablets and landscape
			// phones use the computed dialogWidth.
			if (AppUtils.isTabletScreen(this))
				layParams = new LinearLayout.LayoutParams(dialogWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			else if (isSmallScreen())
				layParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			else
				layParams = new LinearLayout.LayoutParams(dialogWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(10, 10, 10, 10);
			mainLayout.addView(calendarLayout, layParams);
			this.setContentView(mainLayout);
			calendarLayout.addView(createHeader(), new LinearLayout.LayoutParams(
					dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			calendarLayout.setGravity(Gravity.CENTER);
			calendarLayout.setBackgroundColor(Color.GRAY);
			// The pickers get weight 1 with listHeight as their height, so -1 lets them fill the
			// panel in landscape.
			calendarLayout.addView(
					createPickers(dialogWidth),
					new LinearLayout.LayoutParams(dialogWidth, listHeight, 1));
			calendarLayout
					.addView(createButtonRow(), new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			Logger.log("onCreate CalendarDialog Error:" + e.getMessage());
		}
		// Writes the starting time into the header once the header has been built.
		updateTimeLabel();
	}
}
