/*
 * Backs an effectively endless pager of date grids. getCount reports Integer.MAX_VALUE, and
 * getDateForPosition turns each position into a date counted from currentStart: in days or weeks
 * when viewType is negative, in months otherwise. Each getView builds or rebinds a LinearLayout
 * cell around a fresh DayWeekView, attaches a DayViewTouchListener that reports touches back
 * through setLastTouchView, and may start a DrawPictureTask on the view. The setters change fields
 * that only later getView calls read, so they take effect on cells bound afterwards.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

//单周，多周模式，视图布局

public class WeekAndDayAdapter extends BaseAdapter {

	public boolean showAllDay;

	public WeekAndDayAdapter(Context context,
			Calendar anchorDate, int initialPosition, boolean weekMode,
			ArrayList<EventWrapper> eventList, int eventOffset, int daysShown,
			int startHour, int endHour, int viewType,boolean showAllDay) {
		// Same cache choice as the event list: BitmapCache from API 12, SupportBitmapCache below
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			com.talvevo.vcorganizer.messaging.BitmapCache.init();
		} else {
			com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
		}
		this.viewType = viewType;
		this.showAllDay = showAllDay;
		this.context = context;
		this.weekMode = weekMode;
		this.daysShown = daysShown;
		this.eventList = eventList;
		this.eventOffset = eventOffset;
		this.startHour = startHour;
		this.endHour = endHour;
		// Also resets anchorDate; a null anchor falls back to the current time.
		setCurrentStart(anchorDate);
		this.initialPosition = initialPosition;
	}

	Calendar currentStart = Calendar.getInstance();
	Calendar anchorDate = Calendar.getInstance();
	Calendar startDate = Calendar.getInstance();
	int viewType = -1;
	public boolean autoRefresh = false;
	boolean weekMode = false;
	ArrayList<EventWrapper> eventList;
	int eventOffset;
	public int initialPosition = 100;
	public int daysShown = 7;
	public int startHour = 8;
	public int endHour = 22;
	/**
	 * Only used when viewType < 0, and only while its calendar is the same day as the cell being
	 * bound. A mismatch discards it until setWeekState supplies another.
	 */
	private DayWeekState weekState = null;
	SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private Context context;



	/**
	 * Builds the wrapper; bindCell puts the DayWeekView at child 0, where getView reads it back.
	 */
	private LinearLayout createCell(Calendar c) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		bindCell(layout, c);
		return layout;
	}

	public DayWeekView getLastTouchView() {
		return lastTouchView;
	}

	/** True when the last touch fell in the all-day band above the hour grid. */
	public boolean isAllDaySelected() {
		// The coordinates come from the last ACTION_DOWN recorded by DayViewTouchListener.
		return lastTouchView != null && lastTouchView.isInHeaderArea(lastTouchView.lastTouchX, lastTouchView.lastTouchY);
	}

	public void setEventOffset(int eventOffset) {
		this.eventOffset = eventOffset;
	}

	private DayWeekView lastTouchView;

	public void setLastTouchView(DayWeekView view) {
		try {
			lastTouchView = view;
			Logger.log(lastTouchView == null ? "setLastTouchView lastTouchView is null"
					: "setLastTouchView lastTouchView is NOT null");
		} catch (Exception e) {
			Logger.log("setLastTouchView Error:" + e.getMessage());
		}
	}

	private void bindCell(LinearLayout layout, Calendar cal) {
		try {

			// A new DayWeekView is created on every bind, even for a recycled layout.
			// removeAllViews below drops the previous one, so the new view is child 0.
			DayWeekView w = new DayWeekView(context, cal, daysShown, weekMode,
					eventList, eventOffset, startHour, endHour, viewType,this.showAllDay);
			if (viewType < 0) {
				if (weekState == null) {
					Logger.log("CalendarWeekAndDayAapter getCell dws is null");
				} else {
					if (!AppUtils.isSameDay(weekState.calendar, cal)) {
						Logger.log("CalendarWeekAndDayAapter cal:"
								+ AppUtils.formatDateKey(cal));
						weekState.printLog();
						weekState = null;
						Logger.log("CalendarWeekAndDayAapter set dws to null  due to date diff");
					}
				}

				w.restoreState(weekState);
			}
			// Every cell gets the same startDate selected, whatever date it shows.
			w.selectDate(startDate);
			w.setTag("cd");
			w.setOnTouchListener(new DayViewTouchListener(this));
			layout.removeAllViews();
			layout.addView(w, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		} catch (Exception e) {
			Logger.log("getCell Error:" + e.getMessage());
		}
	}

	public void setWeekState(DayWeekState weekState) {
		this.weekState = weekState;
	}

	public void setAnchorDate(Calendar c) {
		anchorDate = (Calendar) c.clone();
	}

	/**
	 * Only frees the bitmaps of the last touched view; other cells are left alone.
	 */
	public void refreshLastTouchView() {
		try {
			if (lastTouchView != null)
				lastTouchView.recycleBitmaps();

		} catch (Exception e) {
		}

	}

	public void setDaysShown(int daysShown) {
		this.daysShown = daysShown;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = (Calendar) startDate.clone();
	}

	public Calendar getDateForPosition(int index) {
		// 1073741823 is Integer.MAX_VALUE / 2, the middle of getCount(), which maps to
		// currentStart. When daysShown is 1, one position is one day; above 7 it is fourteen days;
		// otherwise seven. With daysShown 3, position 1073741825 gives offset 2 and a date 14 days
		// after currentStart. Views with viewType >= 0 step one month per position, so position
		// 1073741822 shows the month before.
		int offset = index - 1073741823;
		if (viewType < 0) {
			int delta = daysShown == 1 ? 1 : ((daysShown > 7) ? 14 : 7);
			Calendar c = (Calendar) currentStart.clone();
			c.add(Calendar.DAY_OF_YEAR, offset * delta);
			return c;
		} else {
			Calendar c = (Calendar) currentStart.clone();
			c.add(Calendar.MONTH, offset);
			return c;
		}
		
	}

	public void setCurrentStart(Calendar startDate) {
		Logger.log("setCurrentStart");
		currentStart = (startDate == null) ? Calendar.getInstance()
				: (Calendar) startDate.clone();
		Logger.log("CalendarWeekAndDayAdapter setCurrentStart:"
				+ AppUtils.formatDateKey(currentStart));

		setAnchorDate(currentStart);

	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Calendar c = getDateForPosition(position);

		if (c != null)
			Logger.log("WeekAndDayAdapter getView position:" + position + " / "
					+ AppUtils.formatDateKey(c));

		LinearLayout layout = null;
		DayWeekView w = null;
		// Both branches leave the new DayWeekView at child 0, which the task setup below uses.
		if (convertView == null) {
			convertView = createCell(c);
			layout = (LinearLayout) convertView;
			w = (DayWeekView) layout.getChildAt(0);
		} else {
			layout = (LinearLayout) convertView;
			bindCell(layout, c);
			w = (DayWeekView) layout.getChildAt(0);
		}
		
		try {
			// Only viewType 1 or 2, with the photo setting enabled, starts a picture task.
			if (NetworkUtils.isShowPhotoInCalendar(context) && (viewType==1 || viewType==2) ) {
				Logger.log("getView start DrawPictureTask.");
					DrawPictureTask pTask = new DrawPictureTask(this);
					pTask.view = w;
					pTask.dateKey = AppUtils.getYearMonthKey(w.selectedDate);
					Logger.log("Starting pTask :"
							+ System.identityHashCode(pTask));
					// executeOnExecutor with THREAD_POOL_EXECUTOR lets tasks for several cells run
					// at once, since from API 11 plain execute runs tasks one after another; below
					// API 11, execute is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						pTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						pTask.execute();
					}
					// The cell's tag holds the most recent task started for it, replacing any
					// earlier one.
					layout.setTag(pTask);
			} 
		} catch (Exception e) {
			Logger.log("getView start Thread Error:" + e.getMessage());
		}
		return convertView;
	}
	
	
}
