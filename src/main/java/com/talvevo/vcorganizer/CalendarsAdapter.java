/*
 * Lists the device's calendars in a dropdown from one cursor queried in the constructor over
 * CalendarEventHelper.CALENDARS_URI with no selection, so it returns every row. getView,
 * getCalendarId and getCalendarName all move that shared cursor to the requested position before
 * reading: column 0 as the id, 1 as the name, 2 as the account text under it and 3 as the chip
 * color. closeCursor ends the adapter's use of the cursor; after it, getCount reports 0 and the
 * position readers can no longer be called.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CalendarsAdapter extends BaseAdapter {

	Context context;
	Cursor cursor;
	/**
	 * Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
	 * right-hand corners are rounded, with radius 5.
	 */
	private static final float[] OUTER_RIM_CORNERS = new float[] { 0, 0, 5, 5,
			5, 5, 0, 0 };
	private final LayoutInflater inflater;

	
	private static Drawable createColorChip(int color) {
		Logger.log("getColorChip color:" + color);
		// Drops any alpha so three fixed alphas can be applied. For example, 0x80123456 becomes
		// 0x123456, then 0xff123456, 0xb4123456 and 0x96123456, which fade from left to right.
		color &= 0xffffff;

		int lightColor = 0xff000000 | color;
		int darkColor = 0xb4000000 | color;
		int outerColor = 0x96000000 | color;

		int[] outerColors = { lightColor, darkColor, outerColor };

		GradientDrawable outerRim = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, outerColors);
		outerRim.setCornerRadii(OUTER_RIM_CORNERS);
		return outerRim;
	}
	public CalendarsAdapter(Context context) {
		this.context = context;
		this.cursor = context.getContentResolver().query(CalendarEventHelper.CALENDARS_URI, CalendarEventHelper.CALENDAR4_PROJECTION,null,null, null);
		
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public long getCalendarId(int position){
		// The position must lie in 0..getCount()-1; the result of moveToPosition is not checked.
		this.cursor.moveToPosition(position);
		return this.cursor.getLong(0);
	}
	public void closeCursor(){
		this.cursor.close();
		this.cursor =null;
	}
	public String getCalendarName(int position) {
		this.cursor.moveToPosition(position);
		return this.cursor.getString(1);
	}

	public String getItemLabel(int index) {
		return "";
	}

	@Override
	public int getCount() {
		// Returns 0 after closeCursor has nulled the cursor, or if counting throws.
		try {
			if (cursor == null)
				return 0;

			return cursor.getCount();
		} catch (Exception e) {

		}

		return 0;
	}

	@Override
	public Object getItem(int index) {
		return getItemLabel(index);

	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
		
	        if (convertView == null) {
	      
	            // With attachToRoot false, the parent supplies layout parameters without adding
	            // the view itself.
	            view = inflater.inflate(R.layout.acal_calendars_dropdown_item, parent, false);
	        }
	        
	        // Must come before the column reads below, because the cursor is shared with the other
	        // accessors.
	        cursor.moveToPosition(position);
	        
			View colorView = view.findViewById(R.id.color);

			if (colorView != null) {
				colorView.setBackgroundDrawable(createColorChip(cursor
						.getInt(3)));
			}
			TextView calendarNameView = (TextView) view
					.findViewById(R.id.calendar_name);
			if (calendarNameView != null) {
				String name = cursor.getString(1);
				Logger.log("CalendarsAdapter displayName:"
						+ name);
				calendarNameView.setText(name);
				calendarNameView.setTextColor(Color.BLACK);
				
				// Only looked up when the name view exists; on any exception the view is returned
				// with whatever a recycled view already showed.
				TextView accountNameView = (TextView) view
						.findViewById(R.id.account_name);
				if (accountNameView != null) {
					Logger.log("CalendarsAdapter owner:"
							+ cursor.getString(2));
					Resources resources = context.getResources();
					accountNameView.setText(cursor
							.getString(2));
					accountNameView.setVisibility(View.VISIBLE);

					accountNameView.setTextColor(resources
							.getColor(R.color.calendar_owner_text_color));

				} else {
					Logger.log("CalendarsAdapter accountName is null.");

				}
		        return view;
			}
				
		} catch (Exception e) {
			Logger.log("CalendarsAdapter getView Erorr:" + e.getMessage());
		}
		return view;
	}
}
