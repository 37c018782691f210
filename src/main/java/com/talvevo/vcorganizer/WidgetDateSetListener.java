/*
 * Turns the date picked for a widget into a Calendar and, when dialogId is 0, moves the widget
 * named by widgetId to that date; the dialog finishes in every case.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

class WidgetDateSetListener implements DatePickerDialog.OnDateSetListener
{
		final WidgetDialog dialog;
		WidgetDateSetListener(WidgetDialog d)
		{
			dialog = d;
		}
		public void onDateSet(DatePicker view, int year, int month,  int day) {
		
		   Date lDate = new Date();
		   // The day is set to 1 first so a current day such as 31 cannot roll over when an April
		   // month is set, which would land on 1 May.
		   lDate.setDate(1);
		   lDate.setYear(year - 1900);
		   // month is 0-based as DatePicker reports it; the time of day stays at the current time.
		   lDate.setMonth(month);
		   lDate.setDate(day);
		   Calendar cal = Calendar.getInstance();
		   cal.setTime(lDate);
		   if (dialog.dialogId ==0)
		   {
			   try
			   {
				   Logger.log("OnDateSetListener strWidgetID:"+dialog.widgetId);
				   AppWidgetManager widgetManager = AppWidgetManager.getInstance(dialog);
				   // widgetId is a string; a value that does not parse as an int is caught and
				   // logged.
				   WidgetEventsProvider.updateWidgetDate(dialog,widgetManager,Integer.parseInt(dialog.widgetId), cal);			   
			   } catch (Exception ex)
				{
					Logger.log("onDateSet DueDate Error:"+ex.getMessage());
				}
		   }
		   dialog.finish();
	   }
	}
