/*
 * Takes the date chosen in the picker and stores its fields on the task. It then sends a Calendar
 * to one date updater, chosen by the task's dialogId. Whatever the id, the task is marked modified
 * at the end.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class TaskDueDateSetListener implements DatePickerDialog.OnDateSetListener
{
	
	final VCTaskdetail task;
	TaskDueDateSetListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	{
		task.pickerYear=year;
		task.pickerMonth=monthOfYear;
		task.pickerDay=dayOfMonth;
		Logger.log("Duedate year:"+year);
		Logger.log("Duedate monthOfYear:"+monthOfYear);
		Logger.log("Duedate dayOfMonth:"+dayOfMonth);
		// The Calendar starts at the current moment, so only year, month and day are replaced and
		// the current time of day stays.
		Calendar calPicker = Calendar.getInstance();
		calPicker.set(Calendar.YEAR,year);
		// monthOfYear is zero-based, as Calendar.MONTH expects; March arrives as 2.
		calPicker.set(Calendar.MONTH,monthOfYear);
		calPicker.set(Calendar.DAY_OF_MONTH,dayOfMonth);
		SimpleDateFormat fmt=new SimpleDateFormat(AppUtils.longDateFormat);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
		// Ids 200, 204, 205 and 201 pick the due, start, completed and reminder updaters. Any
		// other id only stores the picker fields and sets the flags.
		if (task.dialogId==200)
		{
			task.updateDueDate(calPicker);
		}
		if (task.dialogId==204)
			task.updateStartDate(calPicker);
		if (task.dialogId==205)
			task.updateCompletedDate(calPicker);
		if (task.dialogId==201)
		{
			task.updateReminderDate(calPicker);
		}
		task.isModified=true;
		task.isTaskModified=true;
	}
}
