/*
 * Shows a flat list of EventItem rows. Each list cell is a vertical LinearLayout with a date
 * banner TextView at child 0 and an inflated row_event layout at child 1. getView builds that pair
 * once per cell. On every call it rewrites the banner from the first eight characters of the
 * event's start date-time, and hides it when the previous event has the same eight characters, so
 * consecutive events of one day share one banner. Row content is filled by
 * CalendarEventHelper.bindEventRow, using display preferences read from NetworkUtils at bind time.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
	ArrayList<EventItem> events;
	int viewMode;
	boolean enabled = true;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
	SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("E");
	SimpleDateFormat compactDateFormat = new SimpleDateFormat(AppUtils.BANNER_DATE_FORMAT);

	AbsListView.LayoutParams fullLayoutParams = null;
	AbsListView.LayoutParams wrapLayoutParams = null;
	AbsListView.LayoutParams matchWrapParams = null;
	private Context context;

	public EventListAdapter(Context context, ArrayList<EventItem> alist,
			int viewMode) {
		// HONEYCOMB_MR1 is API level 12; older devices initialise SupportBitmapCache instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			com.talvevo.vcorganizer.messaging.BitmapCache.init();
		} else {
			com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
		}
		events = alist;
		this.viewMode = viewMode;
		this.context = context;
		initRowParams();
	}

	private void initRowParams() {
		matchWrapParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Tags both the row and its ll_check child with the EventItem, so either view yields the event
	 * through getTag. Display preferences are re-read on every bind, so a changed setting shows on
	 * the next bound row. An exception is logged and leaves the row's previous content.
	 */
	private void bindRow(LinearLayout rl, int position) {
		try {
			EventItem item = events.get(position);

			rl.setTag(item);

			LinearLayout llCheck = (LinearLayout) rl
					.findViewById(R.id.ll_check);
			llCheck.setTag(item);

			Boolean showWatermark = NetworkUtils
					.isShowPhotoWatermarkCalendar(context);
			Boolean isPhotoShow = NetworkUtils.isShowPhotoInCalendar(context);
			Boolean isCateFillRow = NetworkUtils.isCateColorFullRow(context);
			CalendarEventHelper.bindEventRow(context, rl, item, viewMode,
					isPhotoShow, isCateFillRow, false, showWatermark, false,
					true);
		} catch (Exception e) {
			Logger.log("setRowUI Error:" + e.getMessage());
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (events == null)
			return 0;
		return events.size();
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

		// Built once per recycled cell; the banner text set here is rewritten below on each call.
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(context);
			convertView = layout;
			layout.setOrientation(LinearLayout.VERTICAL);
			Logger.log("getView eventBufferList.get(position).getStartDate():"
					+ events.get(position).getStartDateTime());
			final String today = compactDateFormat.format(AppUtils
					.parseDate2(events.get(position).getStartDateTime()
							.substring(0, 8)).getTime());

			TextView tv = new TextView(context);
			tv.setText(today);
			tv.setBackgroundColor(0xff444444);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(5, 1, 1, 1);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTag("tv_banner");
			layout.addView(tv, matchWrapParams);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout rowLayout = (LinearLayout) inflater.inflate(
					R.layout.row_event, null);
			layout.addView(rowLayout);
			layout.setLayoutParams(matchWrapParams);
		}

		LinearLayout rl = (LinearLayout) convertView;
		TextView tv = (TextView) rl.getChildAt(0);

		// startDateTime must have at least eight characters. The banner is recomputed because a
		// recycled cell may now belong to another day.
		final String today = compactDateFormat.format(AppUtils.parseDate2(
				events.get(position).getStartDateTime().substring(0, 8))
				.getTime());

		tv.setText(today);

		try {

			// 2 rows have same date, don't display second row's banner.
			boolean visible = true;
			// Position 0 always shows its banner. For example, if positions 3 and 4 share the same
			// first eight characters, position 4 hides its banner, while position 5 with a
			// different prefix shows one. This groups days only when the list is ordered by start.
			if (position > 0) {
				String strFirstDate = events.get(position - 1)
						.getStartDateTime().substring(0, 8);
				String strSecondDate = events.get(position)
						.getStartDateTime().substring(0, 8);

				if (strSecondDate.equals(strFirstDate))
					visible = false;
				else
					visible = true;

			}
			if (visible)
				tv.setVisibility(View.VISIBLE);
			else
				tv.setVisibility(View.GONE);
		} catch (Exception e) {
		}

		// Child 1 is the row_event layout added when the cell was built.
		LinearLayout ll = (LinearLayout) rl.getChildAt(1);
		bindRow(ll, position);
		return convertView;
	}

}
