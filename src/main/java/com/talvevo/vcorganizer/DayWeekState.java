/*
 * Holds the settings of a day or week display: the calendar, the hour range (8 to 17 by default),
 * zoom, center point, and the number of days shown (7 by default).
 */
package com.talvevo.vcorganizer;

import java.util.Calendar;

public class DayWeekState {
	public Calendar calendar;
	public int startHour = 8;
	public int endHour = 17;
	float zoomScalePixX = 0;
	float zoomScalePixY = 0;
	float centX = 0;
	float centY = 0;
	public int numDaysShow = 7;	

	/** Drops the saved scroll and zoom; day, hours and days shown stay. */
	public void reset() {
		zoomScalePixX = 0;
		zoomScalePixY = 0;
		centX = 0;
		centY = 0;
	}
	public void printLog(){	
		// Returns before any string is built when logging is off. The identity hash tells separate
		// instances apart in the log.
		if(!Logger.isEnabled())
			return;
		Logger.log("### DayWeekState printLog System.identityHashCode:"+System.identityHashCode(this));
		Logger.log("cal:"+AppUtils.formatDateKey(calendar));
		Logger.log("startHour/endHour:"+startHour+"/"+endHour);
		Logger.log("zoomScalePixX/zoomScalePixY:"+zoomScalePixX+"/"+zoomScalePixY);
		Logger.log("centX/centY:"+centX+"/"+centY);
		Logger.log("numDaysShow:"+numDaysShow);
	}
}
