/*
 * Builds a new row view for each position, and convertView is never reused. Each row holds an
 * 8-pixel marker strip, then a vertical block with the item's subject and its formatted start.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Rows of the calendar search: the second child of each row carries the found item as tag.
 */
class SearchResultAdapter extends BaseAdapter {
    final VCCalendar calendar;
    final ArrayList<EventItem> results;
    final int fontSize;

    SearchResultAdapter(VCCalendar calendar, ArrayList<EventItem> results, int fontSize) {
        this.calendar = calendar;
        this.results = results;
        this.fontSize = fontSize;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem item = results.get(position);
        LinearLayout row = new LinearLayout(calendar);
        row.setPadding(10, 8, 10, 8);
        LinearLayout marker = new LinearLayout(calendar);
        // The marker is 8 pixels wide and fills the row's height. Nothing is drawn in it here.
        row.addView(marker, new LinearLayout.LayoutParams(8, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(calendar);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setTag(item);
        TextView title = new TextView(calendar);
        // The text size grows by 2 per fontSize step: 0 gives 12 and 2 gives 16.
        title.setTextSize(12.0F + 2.0F * fontSize);
        title.setText(item.getSubject());
        content.addView(title);
        TextView when = new TextView(calendar);
        // The start as the calendar's rows write a full date: date, then time unless all day.
        java.util.Calendar start = AppUtils.parseDateKey(item.getStartDateTime());
        String format = item.isAllDay() ? AppUtils.dateFormat : AppUtils.dateFormat + ", " + AppUtils.timeFormat;
        // When parseDateKey returns null, the raw start string is shown unformatted.
        when.setText(start == null ? item.getStartDateTime() : new java.text.SimpleDateFormat(format).format(start.getTime()));
        content.addView(when);
        // A weight of 1 gives the content block all the width left after the marker.
        row.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        return row;
    }
}
