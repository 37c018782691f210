/*
 * Background thread that fills a ReportShow's shared reportData, then sorts it and tags it with
 * the source id. Action 0 loads a range around today for the report's id, and action 2 loads
 * everything. A wake lock is held while it runs. A status reset is sent to the callback handler at
 * the end for every action, including ones that load nothing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Calendar;

class ReportWorkerThread extends Thread
	{
		final ReportShow report;
		Handler callbackHandler;
		int action;
		int sourceId;
		
		ReportWorkerThread(ReportShow parent, Handler handler, int originWefheer, int id)
		{
			super();
			action = -1;
			report = parent;
			callbackHandler = handler;
			action = originWefheer;
			sourceId = id;
		}
		
		public void run()
		{
			PowerManager.WakeLock wake_lock = null;
			// If the wake lock cannot be obtained, the failure is only logged and the load goes
			// ahead without it.
			try
			{
				wake_lock = ((PowerManager) report.getSystemService(Context.POWER_SERVICE)).newWakeLock(
							  PowerManager.FULL_WAKE_LOCK |
							  PowerManager.ON_AFTER_RELEASE, "My Tag");
				AppUtils.acquireWakeLock(wake_lock);
			}
			catch(Exception err)
			{
				Logger.log("Cannot Lock the Screen:"+ err.getMessage());
			}

  			if(action == 0)
  			{
				// The range runs from one year before to one year after now: a run on some day of
				// year Y spans that day in Y-1 to that day in Y+1.
				Calendar start_date = Calendar.getInstance(), end_date = Calendar.getInstance();
				start_date.add(Calendar.YEAR, -1);
				String start_d = AppUtils.formatDateKey(start_date), end_d;
				end_date.add(Calendar.YEAR, 1);
				end_d = AppUtils.formatDateKey(end_date);
				report.contactDatabase.loadRange(start_d, end_d, callbackHandler, false, report.reportData, null, report.id);
				// Sorting and tagging happen only after loading has returned, so readers see the
				// finished, ordered data.
				report.reportData.sort();
				report.reportData.setSource(sourceId);
  			}	
  			if(action == 2)
  			{
  				report.contactDatabase.loadAll(1, callbackHandler, true, false, report.reportData, null);
  				report.reportData.sort();
  				report.reportData.setSource(sourceId);
  			}	
  			// Runs for every action, so the caller is always told the work has ended.
  			StatusMessenger.sendStatusReset(callbackHandler);
  			AppUtils.releaseWakeLock(wake_lock);
		}
	}
