/*
 * Builds each row of the selected day's list from scratch with plain views, ignoring convertView,
 * so no row is recycled and every scroll creates new views. Items of type 1 get a check image
 * whose click forwards the tagged item and the image to checkListener. The listener may be set
 * after rows exist, because it is read at click time rather than when the row is built.
 */
package com.talvevo.vcorganizer;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Rows of the month view's day list: one per item of the selected day. Tasks get a check box that
 * reports to the check listener. Each row carries its item as tag.
 */
class DayEventsAdapter extends BaseAdapter {
    final VCCalendar calendar;
    final ArrayList<EventWrapper> items;
    public int fontSize;
    OnImageBindListener checkListener = null;

    /**
     * Keeps the caller's list itself; changes to it show only after the owner calls
     * notifyDataSetChanged.
     */
    DayEventsAdapter(VCCalendar calendar, ArrayList<EventWrapper> items, int fontSize) {
        this.calendar = calendar;
        this.items = items;
        this.fontSize = fontSize;
    }

    void setOnCheckListener(OnImageBindListener listener) {
        checkListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is asked for.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventWrapper item = items.get(position);
        LinearLayout row = new LinearLayout(calendar);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(10, 8, 10, 8);
        if (item.getItem().getItemType() == 1) {
            ImageView check = new ImageView(calendar);
            // The check state is fixed when the row is built; a toggled item shows its new state
            // only after the list is redrawn.
            check.setImageResource(item.getItem().isComplete() ? R.drawable.btn_check_on : R.drawable.btn_check_off);
            check.setTag(item.getItem());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener == null)
                        return;
                    Object tag = v.getTag();
                    checkListener.onBindImage(tag instanceof EventItem ? (EventItem) tag : null, (ImageView) v);
                }
            });
            row.addView(check);
        }
        TextView title = new TextView(calendar);
        // font size setting 1 to 4 gives 14 to 20 sp
        title.setTextSize(12.0F + 2.0F * fontSize);
        title.setText(item.getSubject());
        row.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        row.setTag(item);
        return row;
    }
}
