/*
 * Date picker callback for NoteSync: it stores the picked year, month and day, and when dialogId
 * is 1 it shows the date in AppUtils.longDateFormat, keeps a yyyyMMdd copy as startDateView's tag
 * and then opens the time picker.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class NoteSyncDateSetListener implements DatePickerDialog.OnDateSetListener {
    final NoteSync sync;

	NoteSyncDateSetListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
    	sync.pickYear=year;
    	sync.pickMonth=monthOfYear;
    	sync.pickDay=dayOfMonth;
    	
    	Logger.log("OnDateSetListener year: "+year);
    	Logger.log("OnDateSetListener monthOfYear: "+monthOfYear);
    	Logger.log("OnDateSetListener dayOfMonth: "+dayOfMonth);
    	Calendar pickeddate=Calendar.getInstance();
    	pickeddate.set(Calendar.YEAR,year);
    	// monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged; month 0
    	// becomes "01" in the yyyyMMdd tag.
    	pickeddate.set(Calendar.MONTH,monthOfYear);
    	pickeddate.set(Calendar.DATE,dayOfMonth);
        SimpleDateFormat longDateFormat = new SimpleDateFormat(AppUtils.longDateFormat);
        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyyMMdd");
        if(sync.dialogId==1)
        {
            try
            {
            	sync.startDateView.setText(longDateFormat.format(pickeddate.getTime()));
            	sync.startDateView.setTag(sqlDateFormat.format(pickeddate.getTime()));
        		sync.showTimePicker();
            }
            catch(Exception e)
            {
            	Logger.log("onDateSet Error:"+e.getMessage());
            }
        }
    }
}
