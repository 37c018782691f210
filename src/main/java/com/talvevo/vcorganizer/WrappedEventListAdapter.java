/*
 * Feeds a list view with rows inflated from R.layout.row_event, one per EventWrapper in the list
 * it was given, which it holds without copying. getView inflates a row only when no view is
 * recycled and attaches a TaskCheckListener to its check area once. bindRow then tags the row and
 * hands the drawing to CalendarEventHelper.bindEventRow.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WrappedEventListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<EventWrapper> items;
    public int displayMode;
    SimpleDateFormat longDateFormat;
    SimpleDateFormat weekdayFormat;
    SimpleDateFormat isoDateFormat;
    /**
     * TaskCheckListener reads this on each click; while it is null, check clicks have no effect.
     */
    OnImageBindListener listener = null;
    public WrappedEventListAdapter(Context context, ArrayList<EventWrapper> events,int initMode) {
        longDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        weekdayFormat = new SimpleDateFormat("E");
        isoDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        items = events;
        displayMode = initMode;
        this.context = context;
        this.init();
        // Initializes the bitmap cache class that matches the device's API level before any row is
        // bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) BitmapCache.init();
        else SupportBitmapCache.init();
    }
    private void init()
    {
    }
    public void setListener(OnImageBindListener listener1) {
        this.listener = listener1;
    }
    @Override
    public int getCount() {
        // A null list shows as empty.
        if (items == null) return 0;
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0; row data is reached through the tags set
        // in bindRow.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void bindRow(LinearLayout row, int position)
    {
        try {

            // The row is tagged with the wrapper and the check area with the EventItem, which
            // TaskCheckListener reads on click.
            row.setTag(items.get(position));

            EventItem item = items.get(position).getItem();
            LinearLayout llChk = (LinearLayout) row.findViewById(R.id.ll_check); llChk.setTag(item);
            //bind
            boolean showPeriod = NetworkUtils.isShowPhotoWatermarkCalendar(context);
            boolean showPhoto = NetworkUtils.isShowPhotoInCalendar(context);
            boolean showFullCate = NetworkUtils.isCateColorFullRow(context);
            // displayMode is public, so a caller can change it and have rows drawn differently on
            // the next bind.
            CalendarEventHelper.bindEventRow(context,row,item,this.displayMode,showPhoto,showFullCate,false,showPeriod,false, false);

        } catch (Exception ex) {
            // A failure in one row is logged, and the view is returned as it stands.
            Logger.log("setRowUI Error:" + ex.getMessage());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try
        {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView  = (LinearLayout) vi.inflate(R.layout.row_event,null);
                LinearLayout llChk = (LinearLayout) convertView.findViewById(R.id.ll_check);
                // The listener is attached only when a row is inflated; recycled rows keep it, and
                // it reads the current item from the tag that bindRow sets.
                llChk.setOnClickListener(new TaskCheckListener(this));
            }

            bindRow((LinearLayout)convertView,position);
        } catch (Exception ex) {
            Logger.log("TaskListAdapter getView Error:" + ex.getMessage());
        }
        return convertView;
    }
}
