/*
 * Adapter over a ReportShow list that shows ReportData's visible entries, so count, item and row
 * position all follow the current filter and sort order. Each row is a plain TextView holding the
 * entry title, coloured by entry type.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per visible report entry: its title, coloured by type (1 added, 5 updated, 2 deleted).
 */
class ReportAdapter extends BaseAdapter {
    final ReportShow activity;
    final ReportData reportData;

    ReportAdapter(ReportShow activity, ReportData reportData) {
        this.activity = activity;
        this.reportData = reportData;
    }

    public int getCount() {
        return reportData.getVisibleCount();
    }

    public Object getItem(int position) {
        return reportData.getEntryTitle(position);
    }

    public long getItemId(int position) {
        // The id is the visible position, so it changes whenever the filter or sort order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view is replaced with a new one.
        TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(activity);
        row.setPadding(10, 8, 10, 8);
        row.setTextSize(16);
        row.setText(reportData.getEntryTitle(position));
        switch (reportData.getEntryType(position)) {
        case 1:
            row.setTextColor(Color.rgb(0, 160, 0));
            break;
        case 2:
            row.setTextColor(Color.RED);
            break;
        case 5:
            row.setTextColor(Color.rgb(0, 90, 200));
            break;
        default:
            // Other types take a colour that depends on the sync mode, dark grey or white.
            row.setTextColor(AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.WHITE);
        }
        return row;
    }
}
