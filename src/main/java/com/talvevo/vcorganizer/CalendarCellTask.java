/*
 * When run, it asks its CalendarDiaryAdapter to apply the row background for the stored date and
 * cell, passing false as the third argument.
 */
package com.talvevo.vcorganizer;

import android.widget.LinearLayout;

import java.util.Calendar;

class CalendarCellTask implements Runnable{
    final Calendar date;
    final LinearLayout cell;
    final CalendarDiaryAdapter owner;
    CalendarCellTask(CalendarDiaryAdapter adapter, Calendar date, LinearLayout cell) {
        owner = adapter;
        this.date = date;
        this.cell = cell;
    }
    @Override
    public void run() {
        owner.setRowBackground(date, cell, false);
    }
}
