/*
 * Supplies list rows for a list of NotificationRecord items. createContactRow builds a new view
 * tree when no view is recycled, and bindContactRow refills a recycled tree by finding its
 * children through string tags, so both must create and look up the same tags. Each row shows a
 * category color bar, a type icon, the title, an optional start date, the reminder time, a pen
 * button and, when the reminder day differs from the previous item's, a date header. Hidden
 * TextViews hold the row id, type and position, which the row and pen click listeners read back.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Shared with NotificationRowClickListener, which indexes it with the position stored in a
	 * row; when null, getCount reports 0 rows.
	 */
	ArrayList<NotificationRecord> items = null;
	ContactDatabase db;
	/**
	 * The same object as context, cast in init; it registers rows for the context menu, starts the
	 * detail screens, and receives selectItem from the pen listener.
	 */
	VCNotificationpad activity;
	/**
	 * Shared by every row for the reminder hour text; the date format below gives the month and
	 * day for reminders not due today.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
	/**
	 * bindContactRow and createContactRow each declare a local dateFormat for start dates, which
	 * hides this field inside those blocks.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
	int defaultTextColor = Color.BLACK;
	/**
	 * Set once in init; rows use text size 16 instead of 14 when it exceeds 480.
	 */
	int screenHeight;

	/**
	 * Filled by NotificationRowClickListener from the clicked item just before a detail screen
	 * opens; -1 and the empty string are the values before any click.
	 */
	public long selectedRowId = -1;
	public int selectedType = -1;
	public String selectedOrgDate = "";

	boolean active = true;
	boolean showHeaders = false;
	boolean showSeparators = false;
	boolean useCustomColor = false;
	/**
	 * Passed as the SEARCH extra to every detail screen.
	 */
	String searchText = "";
	
	public NotificationListAdapter(Context context, ContactDatabase _db,
			ArrayList<NotificationRecord> _items) {
		init(context, _db, _items);
	}

	/**
	 * The cast fails with ClassCastException unless context is a VCNotificationpad; screen height
	 * is read only here, so later display changes do not alter the text size.
	 */
	private void init(Context context, ContactDatabase _db,
			ArrayList<NotificationRecord> _items) {
		this.context = context;
		items = _items;
		activity = (VCNotificationpad) context;
		db = _db;
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();

	}

	@Override
	public int getCount() {
		int count = 0;

		if (items != null)
			count = items.size();

		return count;
	}

	/**
	 * Every position reports id 0; the item id travels in the hidden txtRowID view instead.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return formatPosition(position);
	}

	public String formatPosition(int position) {
		return Integer.toString(position);
	}

	/**
	 * A null convertView gets a whole new tree; a recycled one is cast to LinearLayout and rebound
	 * in place, so it must be a tree from createContactRow. Exceptions are logged and whatever
	 * view exists is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null)
				convertView = createContactRow(position);
			else
				convertView = bindContactRow((LinearLayout) convertView,
						position);
		} catch (Exception e) {
			Logger.log("SearchListAdapter getView Error:" + e.getMessage());
		}

		return convertView;
	}

	/**
	 * Turns a UTC reminder time into a header label: the local time from convertFromUtc is
	 * compared by its first 8 characters with today's and tomorrow's formatDateKey values, giving
	 * the today or tomorrow string, and any other day is formatted with longDateFormat. Any
	 * exception yields an empty string, which callers treat as no header.
	 */
	private String formatGroupDate(String reminderTimeUtc) {
		String groupDate = "";

		try {
			String id = AppUtils.convertFromUtc(reminderTimeUtc);

			Calendar calendar = Calendar.getInstance();
			String key = AppUtils.formatDateKey(calendar);

			// Calendar.add rolls over month and year ends, so the last day of a month still finds
			// the next day's key.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			String nextday = AppUtils.formatDateKey(calendar);

			if (id.substring(0, 8).compareTo(key) == 0) {
				groupDate = context.getString(R.string.group_today);
			} else if (id.substring(0, 8).compareTo(nextday) == 0) {
				groupDate = context.getString(R.string.group_tomorrow);
			} else {
				calendar = AppUtils.parseDate2(id);
				SimpleDateFormat sdf = new SimpleDateFormat(
						AppUtils.longDateFormat);
				groupDate = sdf.format(calendar.getTime());
			}
		} catch (Exception e) {

		}

		return groupDate;
	}

	/**
	 * Builds the hour and date pair tagged llTime, tvHour and tvDate, the tags bindContactRow
	 * later searches for; strReminderTime is already local time, converted by the caller. Any
	 * exception returns null instead of a view.
	 */
	private LinearLayout createReminderView (String strReminderTime)
	{
		LinearLayout ll_time;
		
		try
		{
			ll_time = new LinearLayout(context);
			ll_time.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ll_time.setPadding(2, 2, 5, 2);
			ll_time.setOrientation(LinearLayout.VERTICAL);
			TextView tvHour = new TextView(context);
			TextView tvDate = new TextView(context);
			tvHour.setTag("tvHour");
			tvDate.setTag("tvDate");
			tvHour.setTextSize(10);
			tvDate.setTextSize(12);
			ll_time.setTag("llTime");
			ll_time.addView(tvHour);
			ll_time.addView(tvDate);
			tvHour.setGravity(Gravity.RIGHT);
			tvDate.setGravity(Gravity.RIGHT);
			
			String strNow = AppUtils.formatDateTimeNoSeconds(Calendar.getInstance());
			Calendar calReminder = AppUtils.parseDateKey(strReminderTime);
			
			int textColor = defaultTextColor;
			
			// The past check comes first, so a reminder from earlier today stays dark red; only a
			// later time today turns blue, and other future days keep the default black.
			if (calReminder.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
				textColor = 0xFF990000;
			else if (strReminderTime.substring(0, 8).compareTo(strNow.substring(0, 8)) == 0)
				textColor = Color.BLUE;
			
			tvHour.setTextColor(textColor);
			tvDate.setTextColor(textColor);
			
			// Both branches show the hour; today's reminders replace the month-and-day text with
			// the today string.
			if (strNow.substring(0, 8).compareTo(strReminderTime.substring(0, 8)) == 0)
			{
				tvHour.setText(timeFormat.format(calReminder.getTime()));
				tvDate.setText(R.string.group_today);
			} else
			{
				tvHour.setText(timeFormat.format(calReminder.getTime()));
				tvDate.setText(dateFormat.format(calReminder.getTime()));
			}
		} catch (Exception e)
		{
			return null;
		}
		
		return ll_time;
	}
	
	/**
	 * Rewrites every tagged child of a recycled tree for the item at position, so no value from
	 * the row's previous item survives. Each part has its own try block, so a missing child or bad
	 * date skips only that part; the outer try catches failures such as a position outside items.
	 */
	private LinearLayout bindContactRow(LinearLayout _ll, int position) {
		try {
			Logger.log("setContactRow position:" + position);

			// _ll is the outer vertical layout; the content row inside it carries the row tag.
			LinearLayout ll = (LinearLayout) _ll.findViewWithTag("row");
			
			String catName = "";

			NotificationRecord item = items.get(position);

			long rowId = item.itemId;
			String strName = item.title;
			ImageView scImage = (ImageView) _ll.findViewWithTag("img");
			// Types 0, 1 and 2 look up the category under events, tasks and contacts and set
			// matching icons; any other type leaves catName empty and keeps the recycled row's
			// icon. This switch must match the one in createContactRow.
			switch (item.itemType) {
			case 1: {
				catName = CategoryColors.getItemCategoryName(context, "tasks", rowId);
				scImage.setImageResource(R.drawable.tickcompleted1);
				break;
			}
			case 2: {
				catName = CategoryColors.getItemCategoryName(context, "contacts", rowId);

				try {
					// A null or zero-length photo, or an exception from the lookup or decoding,
					// shows the default contacts icon.
					byte[] phtoto = db.getContactPhoto(rowId);
					if (phtoto == null)
						scImage.setImageResource(R.drawable.contacts24);
					else {
						try {

							if (phtoto.length == 0)
								scImage.setImageResource(R.drawable.contacts24);
							else {
								Bitmap bitMapPhoto = BitmapFactory.decodeByteArray(
										phtoto, 0, phtoto.length);
								scImage.setImageBitmap(bitMapPhoto);
							}
						} catch (Exception ex) {
							scImage.setImageResource(R.drawable.contacts24);
							Logger.log("convert phtoto Error:" + ex.getMessage());
						}
					}
				} catch (Exception ee) {
					scImage.setImageResource(R.drawable.contacts24);
				}
				break;
			}
			case 0: {
				catName = CategoryColors.getItemCategoryName(context, "events", rowId);
				scImage.setImageResource(R.drawable.cal24);
				break;
			}
			}

			ll.setBackgroundResource(R.drawable.custom_contact_row);

			try {
				TextView txtRowID = (TextView) ll.findViewWithTag("txtRowID");
				txtRowID.setText(Long.toString(rowId));
			} catch (Exception e) {
				Logger.log("Get txtRowID Error:" + e.getMessage());
			}	
			
			try {
				// The hidden position is rewritten on every bind, since NotificationRowClickListener reads it
				// to find the item.
				TextView txtPosition = (TextView) ll.findViewWithTag("position");
				txtPosition.setText(Integer.toString(position));
			} catch (Exception e) {
				Logger.log("Get position Error:" + e.getMessage());
			}	
			
			// Rewritten too, because a recycled row may have shown an item of another type.
			try {
				TextView viewType = (TextView) ll.findViewWithTag("type");
				viewType.setText(Integer.toString(item.itemType));
			} catch (Exception e) {
				Logger.log("Get position Error:" + e.getMessage());
			}	
			
			try {
				LinearLayout ll_cat = (LinearLayout) ll
						.findViewWithTag("ll_cat");
				ll_cat.setBackgroundColor(CategoryColors
						.getDefaultColorByName(catName));

			} catch (Exception e) {
				Logger.log("Set catcolor Error:" + e.getMessage());
			}

			try {
				LinearLayout textLayout = (LinearLayout)ll.findViewWithTag("textLayout");
				
				TextView txtName = (TextView) textLayout.findViewWithTag("strName");
				txtName.setText(strName);

				String strStartDate = "";
				
				try {
					// A start label appears only when isDateOutOfRange is false: tasks and
					// contacts parse startTime as is and show day and month, while events convert
					// it from UTC first and add the time; both begin with the start string and a
					// colon.
					if (!AppUtils.isDateOutOfRange(item.startTime))
					{
						if (item.itemType == 1
								|| item.itemType == 2)
						{
							Calendar calendar = AppUtils.parseDate2(item.startTime);

							SimpleDateFormat dateFormat = new SimpleDateFormat(
									AppUtils.dayMonthFormat);

							strStartDate = context.getString(R.string.start)
									+ ": " + dateFormat.format(calendar.getTime());
						} else if (item.itemType == 0)
						{
							String strStartDate2 = AppUtils.convertFromUtc(item.startTime);
							Calendar calendar = AppUtils.parseDateKey(strStartDate2);

							SimpleDateFormat dateFormat = new SimpleDateFormat(
									AppUtils.dayMonthFormat + " " + AppUtils.timeFormat);

							strStartDate = context.getString(R.string.start)
									+ ": " + dateFormat.format(calendar.getTime());
						}
					}
				} catch (Exception ex) {
	
				}
				
				TextView txtStartDate = (TextView) textLayout.findViewWithTag("strStart");
				txtStartDate.setText(strStartDate);
				
				// GONE removes the empty line's space, so a row whose previous item had a start
				// date shrinks back to one line.
				if (AppUtils.isNullOrEmpty(strStartDate))
					txtStartDate.setVisibility(View.GONE);
				else
					txtStartDate.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.log("Get strName Error:" + e.getMessage());
			}


			try {
				LinearLayout llPen = (LinearLayout) ll.findViewWithTag("llpen");
				
				// NotificationPenClickListener receives llPen itself, so llPen keeps its own copy of the
				// position.
				TextView txtPosition = (TextView) llPen.findViewWithTag("position");
				txtPosition.setText(Integer.toString(position));

				// Status decides the pen; INVISIBLE rather than GONE keeps its 80-pixel slot, so
				// the title column keeps the same width in every row.
				if (AppUtils.isNullOrEmpty(item.status))
					llPen.setVisibility(View.INVISIBLE);
				else
					llPen.setVisibility(View.VISIBLE);
			
			} catch (Exception e) {
				Logger.log("Get action Error:" + e.getMessage());
			}

			try {
				LinearLayout ll_time = (LinearLayout) ll.findViewWithTag("llTime");
				TextView tvHour = (TextView) ll_time.findViewWithTag("tvHour");
				TextView tvDate = (TextView) ll_time.findViewWithTag("tvDate");
				
				int textColor = defaultTextColor;
				// Same colouring and labels as createReminderView, applied to the existing views.
				// Example: a reminder one hour ago is dark red; one later today is blue with the
				// today label; one tomorrow is black with month and day.
				String strReminderTime = AppUtils.convertFromUtc(item.reminderTime);
				
				Calendar calReminder = AppUtils.parseDateKey(strReminderTime);
				String strNow = AppUtils.formatDateTimeNoSeconds(Calendar.getInstance());
				Logger.log("setReminder Time strReminderTime:" + strReminderTime );
				
				if (calReminder.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
					textColor = 0xFF990000;
				else if (strNow.substring(0, 8).compareTo(strReminderTime.substring(0, 8)) == 0)
					textColor = Color.BLUE;

				tvHour.setTextColor(textColor);
				tvDate.setTextColor(textColor);
				
				if (strNow.substring(0, 8).compareTo(strReminderTime.substring(0, 8)) == 0)
				{
					tvHour.setText(timeFormat.format(calReminder.getTime()));
					tvDate.setText(R.string.group_today);
				} else
				{
					tvHour.setText(timeFormat.format(calReminder.getTime()));
					tvDate.setText(dateFormat.format(calReminder.getTime()));
				}
				
			} catch (Exception ex) {
				Logger.log("set ReminderTime Error:" + ex.getMessage());
			}

			try {
				// Hidden first so a recycled row that carried a header does not keep it when this
				// item starts no new day.
				TextView txtSeperator = (TextView) _ll.findViewWithTag("sepbar");
				txtSeperator.setVisibility(View.GONE);

				String groupDate = "";
				try {
					// Position 0 always gets a header; later positions get one only when their
					// local 8-character day prefix differs from the previous item's. Example:
					// items on days D, D, D+1 get headers at positions 0 and 2. Items out of day
					// order can repeat a header.
					if (position != 0) {
						NotificationRecord itemBefore = items.get(position - 1);
						String dateBefore = AppUtils
								.convertFromUtc(itemBefore.reminderTime);
						String currentDate = AppUtils
								.convertFromUtc(item.reminderTime);
						if (dateBefore.substring(0, 8).compareTo(
								currentDate.substring(0, 8)) != 0)
							groupDate = formatGroupDate(item.reminderTime);
					} else {
						groupDate = formatGroupDate(item.reminderTime);
					}
				} catch (Exception ex) {
					// dates that cannot be compared get no separator
				}

				if (!AppUtils.isNullOrEmpty(groupDate)) {
					txtSeperator.setText(groupDate);
					txtSeperator.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Logger.log("setContactRow setSeparaeter Error:" + e.getMessage());
			}

			
			// The divider line, content row and outer layout are made visible on every bind.
			ImageView scImg = (ImageView) _ll.findViewWithTag("lineImage");
			scImg.setVisibility(View.VISIBLE);
			
			ll.setVisibility(View.VISIBLE);
			_ll.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.log("setContactRow Error:" + e.getMessage());
		}
		
		return _ll;
	}
	
	/**
	 * Builds the full tree: a vertical layout holding the date header, the content row and a
	 * 2-pixel line image. The content row holds the hidden id, type and position views, the
	 * category bar, icon, title block, reminder view, a divider and the pen button. If an
	 * exception occurs partway, the bare content row is returned instead of the wrapper.
	 */
	private LinearLayout createContactRow(int position) {
		LinearLayout _ll = new LinearLayout(context);
		_ll.setBaselineAligned(false);
		// Registered on the content row, which is the view long-pressed for the context menu.
		activity.registerForContextMenu(_ll);
		_ll.setTag("row");
		LinearLayout ll;
		String catName = "";
		try {
			int textSize = 14;
			// Screens taller than 480 pixels get text sizes 16 and 12 for title and start date
			// instead of 14 and 10.
			if (screenHeight > 480)
				textSize = 16;
			LinearLayout.LayoutParams lp_weight = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			lp_weight.setMargins(5, 0, 0, 0);
			NotificationRecord item = items.get(position);

			long rowId = item.itemId;
			String strName = item.title;

			// Header choice follows the same rule as in bindContactRow.
			String groupDate = "";
			try {
				if (position != 0) {
					NotificationRecord itemBefore = items.get(position - 1);
					String dateBefore = AppUtils
							.convertFromUtc(itemBefore.reminderTime);
					String currentDate = AppUtils
							.convertFromUtc(item.reminderTime);
					if (dateBefore.substring(0, 8).compareTo(
							currentDate.substring(0, 8)) != 0)
						groupDate = formatGroupDate(item.reminderTime);
				} else{
					groupDate = formatGroupDate(item.reminderTime);
				}
			} catch (Exception ex) {
				// dates that cannot be compared get no separator
			}

			// the row itself carries the content; it is wrapped with the separator below
			ll = _ll;

			ll.setBackgroundResource(R.drawable.custom_contact_row);

			TextView txtName = new TextView(context);
			txtName.setText(strName);
			txtName.setTag("strName");
			txtName.setTextSize(textSize);
			txtName.setTextColor(defaultTextColor);
			txtName.setPadding(0, 2, 2, 2);
			txtName.setGravity(Gravity.CENTER_VERTICAL);
			txtName.setLines(1);

			String strStartDate = "";
			
			try {

				if (!AppUtils.isDateOutOfRange(item.startTime))
				{
					if (item.itemType == 1
							|| item.itemType == 2)
					{
						Calendar calendar = AppUtils.parseDate2(item.startTime);

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								AppUtils.dayMonthFormat);

						strStartDate = context.getString(R.string.start)
								+ ": " + dateFormat.format(calendar.getTime());
					} else if (item.itemType == 0)

					{
						String strStartDate2 = AppUtils.convertFromUtc(item.startTime);
						Calendar calendar = AppUtils.parseDateKey(strStartDate2);

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								AppUtils.dayMonthFormat + " " + AppUtils.timeFormat);

						strStartDate = context.getString(R.string.start)
								+ ": " + dateFormat.format(calendar.getTime());
					}
				}
			} catch (Exception ex) {

			}
			TextView txtStartDate = new TextView(context);
			txtStartDate.setText(strStartDate);
			txtStartDate.setTag("strStart");
			txtStartDate.setTextSize(textSize - 4);
			txtStartDate.setTextColor(defaultTextColor);
			txtStartDate.setPadding(0, 2, 2, 2);
			txtStartDate.setGravity(Gravity.CENTER_VERTICAL);
			txtStartDate.setLines(1);
			
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setTag("textLayout");
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.addView(txtName, lp_weight);
			textLayout.addView(txtStartDate, lp_weight);
			if (AppUtils.isNullOrEmpty(strStartDate))
				txtStartDate.setVisibility(View.GONE);

			// Hidden id, type and position views; bindContactRow rewrites them, and
			// NotificationRowClickListener reads the position to find the item.
			TextView txtRowID = new TextView(context);
			txtRowID.setTag("txtRowID");
			txtRowID.setVisibility(View.GONE);
			txtRowID.setText(Long.toString(rowId));
			ll.addView(txtRowID);

			TextView viewType = new TextView(context);
			viewType.setTag("type");
			viewType.setVisibility(View.GONE);
			viewType.setText(Integer.toString(item.itemType));
			ll.addView(viewType);
			
			TextView txtPosition = new TextView(context);
			txtPosition.setTag("position");
			txtPosition.setVisibility(View.GONE);
			txtPosition.setText(Integer.toString(position));
			ll.addView(txtPosition);


			
			// The listener gets this content row as its view, so the position child added just
			// above is the one it finds.
			ll.setOnClickListener(new NotificationRowClickListener(this));
			LinearLayout ll_cat = new LinearLayout(context);

			// The category color bar is V2vConfig.colorBarWidth pixels wide and fills the row
			// height.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp1.setMargins(2, 5, 5, 5);
			ll_cat.setTag("ll_cat");
			ImageView scImage = new ImageView(context);
			scImage.setTag("img");
			// Same type switch as in bindContactRow; both must stay in step.
			switch (item.itemType) {
			case 1: {
				catName = CategoryColors.getItemCategoryName(context, "tasks", rowId);
				scImage.setImageResource(R.drawable.tickcompleted1);
				break;
			}
			case 2: {
				catName = CategoryColors.getItemCategoryName(context, "contacts", rowId);

				try {
					byte[] phtoto = db.getContactPhoto(rowId);
					if (phtoto == null)
						scImage.setImageResource(R.drawable.contacts24);
					else {
						try {

							if (phtoto.length == 0)
								scImage.setImageResource(R.drawable.contacts24);
							else {
								Bitmap bitMapPhoto = BitmapFactory.decodeByteArray(
										phtoto, 0, phtoto.length);
								scImage.setImageBitmap(bitMapPhoto);
							}
						} catch (Exception ex) {
							scImage.setImageResource(R.drawable.contacts24);
							Logger.log("convert phtoto Error:" + ex.getMessage());
						}
					}
				} catch (Exception ee) {
					scImage.setImageResource(R.drawable.contacts24);
				}
				break;
			}
			case 0: {
				catName = CategoryColors.getItemCategoryName(context, "events", rowId);
				scImage.setImageResource(R.drawable.cal24);
				break;
			}
			}

			ll_cat.setBackgroundColor(CategoryColors
					.getDefaultColorByName(catName));
			ll.setGravity(Gravity.CENTER_VERTICAL);
			
			ll.addView(ll_cat, lp1);
			ll.addView(scImage, new LinearLayout.LayoutParams(64, 64));
			// Weight 1 lets the title block take the width left after the fixed-size views.
			ll.addView(textLayout, lp_weight);

			// =========== Add reminder time

			ll.addView(createReminderView(AppUtils.convertFromUtc(item.reminderTime)), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// A 3-pixel vertical divider between the reminder time and the pen.
			ImageView scImg = new ImageView(context);
			scImg.setBackgroundResource(R.layout.vline);
			
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(3,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams1.setMargins(0, 4, 0, 4);

			ll.addView(scImg, layoutParams1);

			ImageView scPen = new ImageView(context);
			scPen.setTag("pen");
			scPen.setImageResource(R.drawable.pen24);
			LinearLayout.LayoutParams layoutParamsPen = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsPen.setMargins(0, 10, 0, 10);
			
			LinearLayout llPen = new LinearLayout(context);
			llPen.setGravity(Gravity.CENTER);
			llPen.setBackgroundResource(R.drawable.buttonimg);
			llPen.setTag("llpen");
			llPen.addView(scPen, layoutParamsPen);
			// Fixed 80-pixel width with 20-pixel margins on both sides.
			LinearLayout.LayoutParams layoutParamsPen1 = new LinearLayout.LayoutParams(
					80, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsPen1.setMargins(20, 0, 20, 0);

			ll.addView(llPen, layoutParamsPen1);

			if (AppUtils.isNullOrEmpty(item.status))
				llPen.setVisibility(View.INVISIBLE);
			else
				llPen.setVisibility(View.VISIBLE);
			
			// The pen's click view is llPen, so it needs its own position copy for
			// NotificationPenClickListener.
			TextView txtPosition2 = new TextView(context);
			txtPosition2.setTag("position");
			txtPosition2.setVisibility(View.GONE);
			txtPosition2.setText(Integer.toString(position));
			llPen.addView(txtPosition2);
			
			llPen.setOnClickListener(new NotificationPenClickListener(this));
			
			LinearLayout command = new LinearLayout(context);
			command.setOrientation(LinearLayout.VERTICAL);
			
			// Starts GONE and is shown only when groupDate is not empty.
			TextView txtSeperator = new TextView(context);
			txtSeperator.setTag("sepbar");
			txtSeperator.setVisibility(View.GONE);

			txtSeperator.setBackgroundResource(R.drawable.grid_dark_background);
			txtSeperator.setTextColor(Color.WHITE);
			
			txtSeperator.setPadding(10, 5, 1, 5);
			txtSeperator.setTypeface(null, Typeface.BOLD);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 1, 0, 0);
			command.addView(txtSeperator, layoutParams);
			
			if (!AppUtils.isNullOrEmpty(groupDate)) {
				txtSeperator.setText(groupDate);
				txtSeperator.setVisibility(View.VISIBLE);
			}
			
			// Added after the header, so the header sits above the row.
			command.addView(ll, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			ImageView scImg2 = new ImageView(context);
			scImg2.setBackgroundResource(R.layout.line);
			scImg2.setTag("lineImage");
			scImg2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
			
			command.addView(scImg2);
			// Returning the wrapper means later convertViews are wrappers, which is why
			// bindContactRow searches _ll for the row tag.
			_ll = command;
		} catch (Exception e) {
			Logger.log("getContactRow Error:" + e.getMessage());
		}
		 
		return _ll;
	}
	
	/**
	 * Opens task detail for editing with request code 1; ROWID goes as a string and the delete
	 * option is hidden.
	 */
	protected void openTaskDetail(long rowID){
		Intent intent = new Intent(context, VCTaskdetail.class);			
		intent.putExtra("ACTION", "EDIT");
		intent.putExtra("SEARCH", searchText);
		intent.putExtra("HideDelete", true);
		intent.putExtra("ROWID", Long.toString(rowID));
		activity.startActivityForResult(intent, 1);				
	}
	
	/**
	 * Request code 3; ORG_DATE carries the clicked item's originalDate, and SKIP_SELECT is false.
	 */
	protected void openEventDetail(long rowID, String orgDate){
		Intent intent = new Intent(context, VCEventpad.class);			
		intent.putExtra("ACTION", "EDIT");
		intent.putExtra("SKIP_SELECT", false);
		intent.putExtra("SEARCH", searchText);
		intent.putExtra("HideDelete", true);
		intent.putExtra("ORG_DATE", orgDate);
		intent.putExtra("ROWID", Long.toString(rowID));
		activity.startActivityForResult(intent, 3);		
	}
	
	/**
	 * Request code 4; unlike the other two, no HideDelete extra is sent.
	 */
	protected void openContactDetail(long rowID){
		Intent intent = new Intent(context, VCContactdetail.class);			
		intent.putExtra("ACTION", "EDIT");
		intent.putExtra("SEARCH", searchText);
		intent.putExtra("ROWID", Long.toString(rowID));
		activity.startActivityForResult(intent, 4);		
	}
}
