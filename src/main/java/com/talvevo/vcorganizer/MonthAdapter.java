/*
 * Supplies day cells for a month grid over a virtually endless range of positions. getCount
 * reports Integer.MAX_VALUE, and getDateAt maps the middle position to firstDate with each step
 * one day. resetDate moves firstDate to the grid's first column on or before the 1st, and records
 * the selection and current month. getView builds a fresh view with createCell or restyles a
 * recycled one with bindCell; both find the day and week-number TextViews by their "tvDate" and
 * "tvWeekNum" tags. Days outside currentMonth are grey, the selected day gets a blue frame, and
 * today gets its own text background.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class MonthAdapter extends BaseAdapter {
    private Context context;
    Calendar firstDate = Calendar.getInstance(); //first date shown in the grid
    /**
     * The month whose days get the normal white style; set by resetDate and setCurrentMonth.
     */
    Calendar currentMonth = Calendar.getInstance();
    Calendar selectedDate = Calendar.getInstance();
    /**
     * Taken once when the adapter is built and used to mark the today cell.
     */
    Calendar today = Calendar.getInstance();
    /**
     * When true, bindCell styles every cell as outside the month; createCell does not read it.
     */
    public boolean disabled = false;
    boolean weekStartsMonday = false;
    /**
     * Margins of 3 px let the blue cell background show as a frame around the selected day's white
     * text.
     */
    RelativeLayout.LayoutParams selectedParams;
    /**
     * No margins, so days outside the month fill the whole cell.
     */
    RelativeLayout.LayoutParams dimParams;
    RelativeLayout.LayoutParams normalParams;
    RelativeLayout.LayoutParams cellParams;
    RelativeLayout.LayoutParams weekParams;
    /**
     * The cell height in px given to each cell's AbsListView params; the constructor overwrites
     * this default.
     */
    int rowHeight = 50;
    float density;
    /**
     * Scratch field holding the day-of-month text of the cell being built or bound.
     */
    String dayText;
    public MonthAdapter(Context context, Calendar date, int rowHeight, boolean weekStartsMonday) {
        selectedParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        dimParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        normalParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.context = context;
        this.weekStartsMonday = weekStartsMonday;
        selectedParams.setMargins(3,3,3, 3);
        this.resetDate(date);

        density = this.context.getResources().getDisplayMetrics().density;
        int paddingInit = (int)(1 * density);
        this.normalParams.setMargins(paddingInit,paddingInit,paddingInit,paddingInit);
        this.rowHeight = rowHeight;

        cellParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        weekParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both text views fill the same RelativeLayout, so the week number overlays the top-left
        // corner of the day text.
        weekParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        weekParams.addRule(RelativeLayout.ALIGN_LEFT);
        weekParams.setMargins(3,3,3, 3);
    }
    /**
     * Any null gives false; otherwise year, month and day of year must all match.
     */
    private boolean isSameDay(Calendar date1, Calendar date2) {
        if ((date1 == null) || (date2 == null)) return false;
        return (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR))
            && (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH))
            && (date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) ;
    }
    /**
     * Returns 1 for the day that opens the grid's first column. When weekStartsMonday is true it
     * returns DAY_OF_WEEK unchanged, so Sunday is 1 and Saturday 7. When it is false, Monday is 1
     * and Sunday is 7.
     */
    private int getWeekdayIndex(Calendar date) {
        int wday = date.get(Calendar.DAY_OF_WEEK);
        if (weekStartsMonday == true) return wday;
        if (wday == Calendar.SUNDAY) return 7;
        return (wday-1);
    }
    /**
     * Positions count days from the middle of the Integer.MAX_VALUE range: 1073741823 is firstDate
     * and 1073741830 is one week later. Positions below 100 give null. Each call clones firstDate,
     * so callers may change the result.
     */
    public Calendar getDateAt(int index) {
        if (index < 100) return null;
        Calendar result = (Calendar) firstDate.clone();
        int deltaDays = (index - 1073741823);
        result.add(Calendar.DAY_OF_YEAR, deltaDays);
        return result;
    }
    /**
     * Builds an outer cell sized to rowHeight around an inner RelativeLayout that holds the tagged
     * day and week-number text. Exceptions are logged, and the partly built cell is still
     * returned.
     */
    private RelativeLayout createCell(Calendar date) {
        final RelativeLayout cell = new RelativeLayout(context);
        try {
            TextView text = new TextView(context);
            TextView textWeek = new TextView(context);
            dayText = Integer.toString(date.get(Calendar.DATE));

            cell.setGravity(Gravity.CENTER);


            RelativeLayout relativeLayout = new RelativeLayout(context);
            text.setText(dayText);
            text.setTag("tvDate");
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16f);
            text.setTextColor(Color.DKGRAY);

            textWeek.setTag("tvWeekNum");
            textWeek.setTextSize(12f);
            textWeek.setText("00");
            textWeek.setTextColor(Color.DKGRAY);
            {
                try {
                    // The week number shows only on the first column's day: Sunday when
                    // weekStartsMonday is true, Monday otherwise. A single digit is padded, so
                    // week 5 shows as "05".
                    if (
                        ((date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (weekStartsMonday == true))
                        || ((date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) && (weekStartsMonday == false))
                    ){
                        String weekNum = ""+date.get(Calendar.WEEK_OF_YEAR);
                        textWeek.setText(weekNum.length() ==1 ? "0"+weekNum: weekNum);
                        textWeek.setVisibility(TextView.VISIBLE);
                    } else {
                        textWeek.setVisibility(TextView.GONE);
                    }
                } catch (Exception ex) {
                    Logger.log("set tvWeekNum Error:" + ex.getMessage());
                    textWeek.setVisibility(TextView.GONE);
                }
            }

            relativeLayout.addView(text,cellParams);
            relativeLayout.addView(textWeek,weekParams);
            cell.addView(relativeLayout,cellParams);
            try {
                // Days of currentMonth get a white cell, or a blue frame when selected, and
                // Sundays among them get red text; other days are grey throughout.
                if (
                       (currentMonth.get(Calendar.MONTH) == date.get(Calendar.MONTH))
                   ) {
                    if (isSameDay(date,selectedDate)) {
                        cell.setBackgroundColor(Color.BLUE);
                        text.setLayoutParams(selectedParams);
                        text.setBackgroundColor(Color.WHITE);
                    } else {
                        cell.setBackgroundColor(Color.WHITE);
                        text.setBackgroundColor(0xEEEEEEEE);
                    }
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        text.setTextColor(Color.RED);
                    }
                } else {
                    cell.setBackgroundColor(Color.GRAY);
                    text.setLayoutParams(dimParams);
                    text.setBackgroundColor(Color.GRAY);
                    text.setTextColor(Color.DKGRAY);
                }
            } catch (Exception ex) {}
            AbsListView.LayoutParams gParam = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,rowHeight);
            cell.setLayoutParams(gParam);
            // This runs after the month styling, so today's background overrides both the selected
            // and the grey text background.
            if (AppUtils.isSameDay(date,today)) {
                text.setBackgroundColor(0xFFCCFFFF);
            }
        } catch (Exception ex) {
            Log.v("TEST","getCell Error:"+ex.getMessage());
        }
        return cell;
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
    public int getCount() {
        // The huge count lets the grid scroll far in both directions from the middle position.
        return Integer.MAX_VALUE;
    }
    public void setCurrentMonth(Calendar date) {
        currentMonth = (Calendar)date.clone();
    }
    /**
     * Restyles a recycled cell for a new date. Unlike createCell, it sets text colour and layout
     * params in every branch, because the view may still carry the style of another date.
     */
    public void bindCell(Calendar date, RelativeLayout cell) {
        try {
            TextView text = (TextView) cell.findViewWithTag("tvDate");
            dayText = Integer.toString(date.get(Calendar.DATE));
            text.setText(dayText);
            try {
                // When disabled is set, every day goes to the grey branch.
                if (
                    (currentMonth.get(Calendar.MONTH) == date.get(Calendar.MONTH))
                    && (!disabled)
                   ) {
                    if (isSameDay(date,selectedDate)) {
                        cell.setBackgroundColor(Color.BLUE);
                        text.setLayoutParams(selectedParams);
                        text.setBackgroundColor(Color.WHITE);
                    } else {
                        cell.setBackgroundColor(Color.WHITE);
                        text.setBackgroundColor(0xEEEEEEEE);
                        text.setLayoutParams(normalParams);
                    }
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        text.setTextColor(Color.RED);
                    } else {
                        text.setTextColor(Color.DKGRAY);
                    }
                } else {
                    cell.setBackgroundColor(Color.GRAY);
                    text.setLayoutParams(dimParams);
                    text.setBackgroundColor(Color.GRAY);
                    text.setTextColor(Color.DKGRAY);
                }
                if (AppUtils.isSameDay(date,today)) {
                    text.setBackgroundColor(0xFFCCFFFF);
                }
            } catch (Exception ex) {
                Log.v("TEST","setCell Set Error:"+ex.getMessage());
            }
            TextView textWeek = (TextView) cell.findViewWithTag("tvWeekNum");
            try {
                textWeek.setTag("tvWeekNum");
                textWeek.setTextSize(12f);
                textWeek.setTextColor(Color.DKGRAY);
                if (
                    ((date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (weekStartsMonday == true))
                    || ((date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) && (weekStartsMonday == false))
                    ){
                    String weekNum = ""+date.get(Calendar.WEEK_OF_YEAR);
                    textWeek.setText(weekNum.length() ==1 ? "0"+weekNum: weekNum);
                    textWeek.setVisibility(TextView.VISIBLE);
                } else {
                    textWeek.setVisibility(TextView.GONE);
                }
            } catch (Exception ex) {
                Logger.log("set tvWeekNum Error:" + ex.getMessage());
                textWeek.setVisibility(TextView.GONE);
            }
        } catch (Exception ex) {
            Log.v("TEST","setCell Error:"+ex.getMessage());
        }
    }
    /**
     * Stores a copy, so later changes to the caller's Calendar do not move the selection.
     */
    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = (Calendar)selectedDate.clone();
    }
    /**
     * True when the date has the same year and month as the selection. It is false with no
     * selection and true if the comparison throws.
     */
    public boolean isInSelectedMonth(Calendar comparedTo) {
        try {
            if (selectedDate == null) return false;
            return ((comparedTo.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR))
                && (comparedTo.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)));
        } catch (Exception ex) {
            return true;
        }
    }
    /**
     * Moves firstDate back from the 1st to the first column. With weekStartsMonday false and a
     * month that starts on Thursday, the index is 4, so it steps back 3 days to Monday. It also
     * sets the selection and the current month to date.
     */
    public void resetDate(Calendar date) {
        this.firstDate = (Calendar)date.clone();
        this.firstDate.set(Calendar.DAY_OF_MONTH, 1);
        int firstWDay = this.getWeekdayIndex(this.firstDate) - 1;
        this.firstDate.add(Calendar.DAY_OF_YEAR, (firstWDay * -1));
        this.selectedDate = (Calendar)date.clone();

        this.setCurrentMonth(date); //make current month to equal to the date
    }
    @Override
    public View getView(int p, View cv, ViewGroup vg) {
        Calendar date = getDateAt(p);
        // Positions below 100 have no date, so the current date is drawn instead.
        if (date == null) date = Calendar.getInstance();
        try {
            // A new view is built only when none is recycled. A recycled one must come from
            // createCell, because bindCell finds its parts by tag.
            if (cv == null) {
                cv = createCell(date);
            } else {
                bindCell(date, (RelativeLayout)cv);
            }
        } catch (Exception ex) {
            Log.v("TEST","getView Error:"+ex.getMessage());
        }
        return cv;
    }
}
