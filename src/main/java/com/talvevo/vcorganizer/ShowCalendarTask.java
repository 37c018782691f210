/*
 * Creates the month adapter in the background, then attaches it to the grid afterwards on the UI
 * thread. doInBackground and onPostExecute just delegate to buildAdapter and attachAdapter.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

import java.util.Calendar;

class ShowCalendarTask extends AsyncTask<Void, Void, Void>
{
	final CalendarDialog dialog;
	ShowCalendarTask(CalendarDialog calendar){
		this.dialog=calendar;
	}

	protected Void buildAdapter(Void[] params)
	{
		Logger.log("ShowCalendar doInBackground");
		// Starts from the current date when no initial calendar was given.
		if (this.dialog.initCalendar==null){
			this.dialog.initCalendar=Calendar.getInstance();
		}					 		

		
		// Each cell gets a sixth of the grid height, so a 600 px grid gives 100 px per cell.
		int cellHeight=this.dialog.gridHeight/6;
		this.dialog.monthAdapter = new MonthAdapter(this.dialog, this.dialog.initCalendar,cellHeight,AppUtils.isSundayFirst(this.dialog.helper));
		
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}						
		
		return null;
	}


	protected void attachAdapter(Void result)
	{
		Logger.log("ShowCalendar onPostExecute");
		this.dialog.grid.setAdapter(this.dialog.monthAdapter);		
		this.dialog.grid.setSelection(1073741823);
		this.dialog.monthAdapter.notifyDataSetChanged();		
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		return buildAdapter(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		attachAdapter(result);		
	}

	
		
	
}
