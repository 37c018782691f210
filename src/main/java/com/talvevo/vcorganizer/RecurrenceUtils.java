/*
 * Computes, for a recurring event held in EventData, the date of its last occurrence and the
 * number of occurrences that fall in a date range. The public entry points getPatternEndDate and
 * countOccurrences switch on recurrenceType. Daily and plain monthly types are handled there with
 * Calendar arithmetic; weekly and nth-day-of-month types go to private walkers. The walkers step
 * day by day through weeks or months and test each day against dayOfWeekMask, where bit
 * 2^(DAY_OF_WEEK-1) marks a weekday, so Sunday is 1 and Saturday 64. Returned dates are
 * formatDateKey output with "0000" appended. Every method but getEndDate catches exceptions, logs
 * them and returns what it has so far.
 */
package com.talvevo.vcorganizer;

import java.util.Calendar;

public class RecurrenceUtils {
	
	/**
	 * Steps through months from sStart by event.interval until occurrences occurrences are
	 * found, and returns the last one. Returns sStart when the mask is 0 or above 127, or when
	 * occurrences is 0 or less. Errors are logged, and the value found so far is returned.
	 */
	private static String getMonthlyEndDate(EventData event, String sStart) {
		// Starts as sStart, so an early exception or a month with no match still returns the
		// input; each match overwrites it, so after the loop it holds the last match found.
		String strRtnDate=sStart;
		
		Logger.log("getEndDateMonthlyNth");
		
try {
		if(event.dayOfWeekMask==0) {
			return sStart;
		}else {
			if(event.dayOfWeekMask>127) {
				return sStart;
			}
		}
		
		// cStrt is the month cursor; only its month matters, because each pass rebuilds that
		// month's first and last day from it.
		Calendar cStrt = Calendar.getInstance();
		cStrt = AppUtils.parseDateKey(sStart);
		
		int x=0;
		int m=0;
		// x counts occurrences across all months visited; each month pass adds at most one.
		while(x<event.occurrences) {
			// ult_y is the length of cStrt's month, e.g. 29 for a leap-year February. startDate
			// becomes that last day and firstDate the 1st, the two anchors every branch scans
			// from.
			int ult_y = cStrt.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			Calendar ult = (Calendar) cStrt.clone();
			
			Calendar startDate = (Calendar) ult.clone();
			startDate.set(Calendar.DATE, ult_y);
			
			Calendar firstDate = (Calendar) ult.clone();
			firstDate.set(Calendar.DATE, 1);
			
			// 127 sets all seven day bits, which this branch reads as a plain day number: instance
			// 5 means the month's last day, otherwise day number instance, e.g. instance 3 gives
			// the 3rd.
			if(event.dayOfWeekMask==127) {
				Logger.log("x day of month");
				int xDayOfMon = event.instance;
				
				Calendar ultCheck = Calendar.getInstance();
				
				if(xDayOfMon==5) {
					ultCheck=(Calendar) startDate.clone();
				}else {
					int ndays=xDayOfMon - 1;
					ultCheck = (Calendar) firstDate.clone();
					ultCheck.add(Calendar.DAY_OF_YEAR,ndays);
				}
				
				strRtnDate = AppUtils.formatDateKey(ultCheck);
				strRtnDate=strRtnDate + "0000";
				x++;
				
			}else {
				// A single set bit names one weekday, e.g. 2 is Monday.
				if(event.dayOfWeekMask==2 || event.dayOfWeekMask==4 || event.dayOfWeekMask==8 || event.dayOfWeekMask==16 || event.dayOfWeekMask==32 || event.dayOfWeekMask==64 || event.dayOfWeekMask==1) {
					Logger.log("Monday, Tue .... Sunday");
					if(event.instance<5) {
						//x th Xx'day of month
						Logger.log("Monday, Tue .... Sunday: Instance<5");
						Calendar uLt1 = (Calendar) ult.clone();
						uLt1.set(Calendar.DATE, 1);
						int wDay=1;
						Calendar stX = Calendar.getInstance();
						
						//find first xx day
						for(m=0;m<=6;m++) {
							// Walks from the 1st, at most seven days, to the first day whose bit
							// is in the mask; seven consecutive days cover every weekday, so stX
							// is set for any single-bit mask.
							wDay=uLt1.get(Calendar.DAY_OF_WEEK)-1;
							wDay=(int) Math.pow(2, wDay);
							if( (event.dayOfWeekMask & wDay) == wDay) { //if mask day of week
								stX = (Calendar) uLt1.clone();
								break;
							}
							uLt1.add(Calendar.DAY_OF_YEAR, 1);
						}
						// Moves from the first such weekday to the instance-th, e.g. instance 3
						// with the first Monday on the 4th lands on the 18th.
						stX.add(Calendar.DAY_OF_YEAR,(7*(event.instance-1)));
						// With a single-bit mask only the first day of this seven-day scan
						// matches, so x rises by exactly one per month.
						for(m=0;m<=6;m++) {
							int wSelect = stX.get(Calendar.DAY_OF_WEEK)-1;
							wSelect=(int) Math.pow(2, wSelect);
							
							if( (event.dayOfWeekMask & wSelect) == wSelect) {
								x++;
								strRtnDate = AppUtils.formatDateKey(stX);
								strRtnDate=strRtnDate + "0000";
								Logger.log("strRtnDate:"+strRtnDate);
							}
							stX.add(Calendar.DAY_OF_YEAR,1);
							
							if(x>=event.occurrences) {
								break;
							}
						}
					}else {
						//Last x day of month
						Logger.log("Monday, Tue .... Sunday: last x day of month");
						// Scans back from the month's last day, at most seven days, to the last
						// day of the chosen weekday, e.g. the last Friday.
						Calendar yCh = (Calendar) startDate.clone();
						for(m=0;m<=6;m++) {
							int wSelect = yCh.get(Calendar.DAY_OF_WEEK)-1;
							wSelect=(int) Math.pow(2, wSelect);
							
							if( (event.dayOfWeekMask & wSelect) == wSelect) { //if mask day of week
								x++;
								strRtnDate = AppUtils.formatDateKey(yCh);
								strRtnDate=strRtnDate + "0000";
								if(x>=event.occurrences) {
									break;
								}
							}
							yCh.add(Calendar.DAY_OF_YEAR,-1);
							
						}
						
					}
				}else {
					//weekday and weekend
					Logger.log("weekday and weekend");
					// The masks left have several bits, such as 62 for Monday to Friday or 65 for
					// Saturday and Sunday; instance 5 or more picks the last matching day, smaller
					// values the instance-th matching day from the 1st.
					if(event.instance>=5) {
						//Last xx th
						Logger.log("weekday and weekend: last xx th");
						
						int uRtnDay = 0;
						
						int lastDay = startDate.get(Calendar.DATE);
						
						// At most lastDay steps back from the month end, so the search stays
						// inside the month; startDate is changed here, but it is rebuilt on the
						// next pass.
						for(int l=0;l<=lastDay-1;l++) {
							uRtnDay=(int) Math.pow(2, startDate.get(Calendar.DAY_OF_WEEK)-1);
							
							if( (event.dayOfWeekMask & uRtnDay) == uRtnDay) {
								x++;
								strRtnDate = AppUtils.formatDateKey(startDate);
								strRtnDate=strRtnDate + "0000";
								break;
							}
							
							startDate.add(Calendar.DAY_OF_YEAR,-1);
						}
						
					}else {
						//first xx th
						Logger.log("weekday and weekend: first xx th");
						
						int uRtnDay = 0;
						
						int lastDay = startDate.get(Calendar.DATE);
						
						int instance = 0;
						
						Calendar count = (Calendar) firstDate.clone();
						
						int l;
						// Counts matching days from the 1st; e.g. mask 62 and instance 2 in a
						// month starting on a Saturday skips the 1st and 2nd, counts Monday the
						// 3rd as 1 and takes Tuesday the 4th.
						for(l=0;l<=lastDay-1;l++) {
							uRtnDay=(int) Math.pow(2, count.get(Calendar.DAY_OF_WEEK)-1);
							
							if( (event.dayOfWeekMask & uRtnDay) == uRtnDay) {
								instance++;
								if(instance==event.instance) {
									x++;
									strRtnDate = AppUtils.formatDateKey(count);
									strRtnDate=strRtnDate + "0000";
									break;
								}
								
							}
							
							count.add(Calendar.DAY_OF_YEAR, 1);
						}
						
					}
					
				}
				
			}
			
			// back to the first day of the month, then move on by the interval
			cStrt.add(Calendar.DATE, ((cStrt.get(Calendar.DATE)-1)*-1) );
			// Adding months to the 1st keeps Calendar from clamping a day such as the 31st.
			cStrt.add(Calendar.MONTH, event.interval);
		}
}catch(Exception err) {Logger.log("AddRecurringDaily Error:"+err.getMessage());}

		return strRtnDate;
	}
	
	/**
	 * Walks Sunday-to-Saturday weeks from sStart, skipping interval-1 weeks between them, until
	 * occurrences matching days are seen. Returns that day, or sStart when the mask is 0 or
	 * above 127 or nothing is found.
	 */
	private static String getWeeklyEndDate(EventData event, String sStart) {
		// Stays sStart unless the occurrences-th match is reached, so occurrences of 0 or less
		// returns the input.
		String strRtnDate=sStart;
		
		Logger.log("getEndDateWeekly");
		int weekDay=0;
		int strtDay=0;
		
try {
		if(event.dayOfWeekMask==0) {
			return sStart;
		}else {
			if(event.dayOfWeekMask>127) {
				return sStart;
			}
		}
		
		Calendar Cl;
		Cl = AppUtils.parseDate2(sStart);
		
		// strtDay is the start's weekday index, 0 for Sunday to 6 for Saturday, the same index
		// used for the mask bits.
		strtDay=Cl.get(Calendar.DAY_OF_WEEK)-1;
		
		int x=0;
		int m=0;
		// Example: mask Monday plus Wednesday (10), a Wednesday start, occurrences 3 and interval
		// 1. The first week yields that Wednesday as 1, the next week Monday as 2 and Wednesday as
		// 3, which is returned.
		while(x<event.occurrences) {
			for(m=0;m<=6;m++) {
				// the first week starts on the start day
				if(m<strtDay) {
					// Jumps m to the start's weekday once, then disables itself with -1, so the
					// first week covers only start through Saturday, e.g. 4 days from a Wednesday,
					// and later weeks run all seven.
					m=strtDay;
					strtDay=-1;
				}
				
				weekDay=Cl.get(Calendar.DAY_OF_WEEK)-1;
				weekDay=(int) Math.pow(2, weekDay);
				
				if( (event.dayOfWeekMask & weekDay) == weekDay) { //if mask day of week
					x++;
					if(x==event.occurrences) {
						strRtnDate=AppUtils.formatDateKey(Cl);
						strRtnDate=strRtnDate+"0000";
						// Leaves only the for loop; the while then ends because x equals
						// occurrences, and the skip below checks x so Cl is not moved after the
						// match.
						break;
					}
				}
				Cl.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			if(event.interval>0) {
				if(x<event.occurrences) {
					// After a full week Cl sits on the next Sunday; interval 2 skips one more
					// week, giving every other week, while interval 1 or less adds nothing.
					Cl.add(Calendar.DAY_OF_YEAR, ((event.interval-1)*7));
				}
			}
		}
}catch(Exception err) {Logger.log("AddRecurringDaily Error:"+err.getMessage());}

		return strRtnDate;
	}
	
	public static String getPatternEndDate(EventData event, String newStartTime) {
		String strStartDate=newStartTime;
		String strRtnDate="";
		try {
			Logger.log("getNewPatternEndDate newStartTime:"+newStartTime);
			Calendar Cl;
			// Cl is used only by the day and plain-month cases; the walkers parse the start
			// themselves.
			Cl = AppUtils.parseDate2(newStartTime);
			
			switch(event.recurrenceType) {
				case 0: //days
					// The last of occurrences dates, for example limit 5 with interval 2 lands
					// 8 days after the start.
					Cl.add(Calendar.DAY_OF_YEAR, ((event.occurrences-1)*event.interval) );
					strRtnDate=AppUtils.formatDateKey(Cl);
					strRtnDate=strRtnDate + "0000";
				break;
				case 1: //week
					strRtnDate= getWeeklyEndDate(event,strStartDate);
				break;
				case 2: //month
					// Moves occurrences-1 intervals of months, e.g. occurrences 4 with interval 3
					// gives 9 months later; Calendar clamps the day, so Jan 31 plus one month is
					// the last day of February.
					Cl.add(Calendar.MONTH, ((event.occurrences-1)*event.interval) );
					strRtnDate=AppUtils.formatDateKey(Cl);
					strRtnDate=strRtnDate + "0000";
				break;
				case 3: //nth day of month
				case 6:
					strRtnDate= getMonthlyEndDate(event,strStartDate);
				break;
				case 5:
					// Same month arithmetic as case 2.
					Cl.add(Calendar.MONTH, ((event.occurrences-1)*event.interval) );
					strRtnDate=AppUtils.formatDateKey(Cl);
					strRtnDate=strRtnDate + "0000";
				break;
			}
			
		}catch(Exception err) {Logger.log("getNewStartDate Error:"+err.getMessage());}
		
		// A type with no case, or an exception before any assignment, leaves the result empty, and
		// then newStartTime is returned.
		if(strRtnDate.equals("")) {
			strRtnDate = newStartTime;
		}
		
		return strRtnDate;	

	}
	
	/**
	 * Counts mask days from start to end inclusive, walking weeks as getWeeklyEndDate does: the
	 * first week begins on start's weekday, and after each full week interval-1 weeks are skipped.
	 * A mask of 0 or above 127 counts nothing.
	 */
	private static int countWeeklyOccurrences(EventData event, String start, String end) {
		int count = 0;

		try {
			if(event.dayOfWeekMask==0) { //days of week mask not set
				return 0;
			}else {
				if(event.dayOfWeekMask>127) {
					return 0;
				}
			}
		Calendar cStart;
		cStart = AppUtils.parseDate2(start);
		
		Calendar cEnd;
		cEnd = AppUtils.parseDate2(end);
		
		int weekDay=0;
		int strtDay = cStart.get(Calendar.DAY_OF_WEEK)-1;
		
		while(cStart.getTimeInMillis()<=cEnd.getTimeInMillis()) {
			// The end check inside the loop stops mid-week, so days after end are not counted even
			// when end falls before Saturday.
			for(int m=0;m<=6 && cStart.getTimeInMillis()<=cEnd.getTimeInMillis();m++) {
				if(m<strtDay) {
					m=strtDay;
					strtDay=-1;
				}
				
				weekDay=cStart.get(Calendar.DAY_OF_WEEK)-1;
				
				weekDay=(int) Math.pow(2, weekDay);

				if( (event.dayOfWeekMask & weekDay) == weekDay) { //if mask day of week
					
					count++;
					
				}
				cStart.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			if(event.interval>0) {	
				// Interval 1 adds nothing and interval 3 skips two weeks; the while then rechecks
				// end, so a skip past end finishes the count.
				cStart.add(Calendar.DAY_OF_YEAR, ((event.interval-1)*7));
			}
			
		}

}catch(Exception err) {Logger.log("AddRecurringDaily Error:"+err.getMessage());}

		return count;
	}
	
	/**
	 * Counts the pattern's days month by month, starting at start's month and stepping interval
	 * months, counting only days on or before end. It uses the same branches as getMonthlyEndDate.
	 */
	private static int countMonthlyOccurrences(
	        EventData event,
	        String start,
	        String end) {

	    int count = 0;

	    try {

	        if (event.dayOfWeekMask == 0 || event.dayOfWeekMask > 127) {
	            return 0;
	        }

	        Calendar ultCache = AppUtils.parseDateKey(start);
	        Calendar endCal   = AppUtils.parseDateKey(end);

	        Calendar ult = (Calendar) ultCache.clone();

	        // cursor checked by the loop; each branch leaves it on the last day it looked at
	        Calendar cliCheck0 = (Calendar) ult.clone();

	        // The first pass runs whenever start is not after end; later passes depend on where
	        // the previous branch left the cursor.
	        while (cliCheck0.getTimeInMillis() <= endCal.getTimeInMillis()) {

	            int ult_y = ultCache.getActualMaximum(Calendar.DAY_OF_MONTH);

	            Calendar startDate = (Calendar) ultCache.clone();
	            startDate.set(Calendar.DATE, ult_y);

	            Calendar firstDate = (Calendar) ultCache.clone();
	            firstDate.set(Calendar.DATE, 1);

	            // ===============================
	            // x day of month
	            // ===============================
	            if (event.dayOfWeekMask == 127) {
	                Logger.log("x day of month");

	                if (event.instance == 5) {
	                    cliCheck0 = (Calendar) startDate.clone();
	                } else {
	                    cliCheck0 = (Calendar) firstDate.clone();
	                    cliCheck0.add(Calendar.DAY_OF_YEAR, event.instance - 1);
	                }

	                if (cliCheck0.getTimeInMillis() <= endCal.getTimeInMillis()) {
	                    count++;
	                }
	            }

	            // ===============================
	            // single day of week
	            // ===============================
	            else if (
	                    event.dayOfWeekMask == 2 ||
	                    event.dayOfWeekMask == 4 ||
	                    event.dayOfWeekMask == 8 ||
	                    event.dayOfWeekMask == 16 ||
	                    event.dayOfWeekMask == 32 ||
	                    event.dayOfWeekMask == 64 ||
	                    event.dayOfWeekMask == 1
	            ) {
	                Logger.log("Monday, Tue .... Sunday");

	                // Nth x day of month
	                if (event.instance < 5) {
	                    Logger.log("Monday, Tue .... Sunday: Instance<5");

	                    // This search for the month's first matching weekday has no end check; if
	                    // it passes end, the next loop counts nothing and the while stops.
	                    cliCheck0 = (Calendar) ultCache.clone();
	                    cliCheck0.set(Calendar.DATE, 1);

	                    for (int m = 0; m <= 6; m++) {
	                        int wSelect = cliCheck0.get(Calendar.DAY_OF_WEEK)-1;
	                        wSelect = (int) Math.pow(2, wSelect);

	                        if ((event.dayOfWeekMask & wSelect) == wSelect) {
	                            break;
	                        }
	                        cliCheck0.add(Calendar.DAY_OF_YEAR,1);
	                    }

	                    cliCheck0.add(Calendar.DAY_OF_YEAR, 7 * (event.instance - 1));

	                    // From the instance-th weekday, counts matches while on or before end; a
	                    // single bit gives at most one per month.
	                    for (int m = 0; m <= 6 && cliCheck0.getTimeInMillis()<=endCal.getTimeInMillis(); m++) {
	                        int wSelect = cliCheck0.get(Calendar.DAY_OF_WEEK)-1;
	                        wSelect = (int) Math.pow(2, wSelect);

	                        if ((event.dayOfWeekMask & wSelect) == wSelect) {
	                        	count++;
	                        }

	                        cliCheck0.add(Calendar.DAY_OF_YEAR,1);
	                    }

	                } else {
	                    Logger.log("Monday, Tue .... Sunday: last x day of month");

	                    cliCheck0 = (Calendar) startDate.clone();

	                    for (int m = 0; m <= 6 && cliCheck0.getTimeInMillis()<=endCal.getTimeInMillis(); m++) {
	                        int wSelect = cliCheck0.get(Calendar.DAY_OF_WEEK)-1;
	                        wSelect = (int) Math.pow(2, wSelect);

	                        if ((event.dayOfWeekMask & wSelect) == wSelect) {
	                        	count++;
	                        }

	                        cliCheck0.add(Calendar.DAY_OF_YEAR,-1);
	                    }
	                }

	            }
	            // ===============================
	            // weekday / weekend
	            // ===============================
	            else {
	                Logger.log("weekday and weekend");

	                if (event.instance < 5) {
	                    Logger.log("weekday and weekend: first xx th");

	                    int lastDay = startDate.get(Calendar.DATE);

	                    cliCheck0 = (Calendar) firstDate.clone();

	                    int instance = 0;

	                    // Every matching day bumps instance, but count rises only on the one equal
	                    // to event.instance and on or before end. With no break, the cursor
	                    // finishes on the month's last day or just past end.
	                    for (int l = 0; l <= lastDay - 1 && cliCheck0.getTimeInMillis()<=endCal.getTimeInMillis(); l++) {

	                        int uRtnDay = (int) Math.pow(2, cliCheck0.get(Calendar.DAY_OF_WEEK)-1);

	                        if ((event.dayOfWeekMask & uRtnDay) == uRtnDay) {
	                            instance++;
	                            if (instance == event.instance) {
	                                count++;
	                            }
	                        }

	                        cliCheck0.add(Calendar.DAY_OF_YEAR,1);
	                    }

	                } else {
	                    Logger.log("weekday and weekend: last xx th");

	                    int lastDay = startDate.get(Calendar.DATE);

	                    cliCheck0 = (Calendar) startDate.clone();

	                    // If the month's last day is already after end, the loop never runs and
	                    // the cursor left past end stops the while.
	                    for (int l = 0; l <= lastDay - 1 && cliCheck0.getTimeInMillis()<=endCal.getTimeInMillis(); l++) {

	                        int uRtnDay = (int) Math.pow(2, cliCheck0.get(Calendar.DAY_OF_WEEK)-1);

	                        if ((event.dayOfWeekMask & uRtnDay) == uRtnDay) {
	                            count++;
	                            break;
	                        }

	                        cliCheck0.add(Calendar.DAY_OF_YEAR,-1);
	                    }
	                }
	            }

	            // Same month step as getMonthlyEndDate: back to the 1st, then forward interval
	            // months.
	            ultCache.add(Calendar.DATE, (ultCache.get(Calendar.DATE) - 1) * -1);
	            ultCache.add(Calendar.MONTH, event.interval);
	        }
	        return count;
	    } catch (Exception err) {
	        Logger.log("AddRecurringDaily Error:" + err.getMessage());
	    }

	    return count;
	}

	
	/**
	 * Counts pattern dates from startTime through endTime inclusive, by recurrenceType; a type
	 * with no case gives 0, and an exception gives the count reached so far.
	 */
	public static int countOccurrences(EventData event, String startTime, String endTime) {
		int strtRtnDatesCount = 0;

		try {
			Logger.log("getNewPatternOccurrences start/end:"+startTime+"/"+endTime);
			
			Calendar newCl = AppUtils.parseDate2(startTime);
			Calendar priodCl = AppUtils.parseDate2(endTime);
			
			Calendar tempCl;
			switch(event.recurrenceType) {
				case 0: //days
					tempCl = (Calendar) newCl.clone();
					// Counts start, start+interval and so on while on or before end, e.g. start
					// the 1st, end the 10th, interval 3: the 1st, 4th, 7th and 10th give 4.
					while(tempCl.getTimeInMillis()<=priodCl.getTimeInMillis() ) {
						tempCl.add(Calendar.DATE, event.interval);
						strtRtnDatesCount++;
					}
				break;
				case 1: //week
					strtRtnDatesCount = countWeeklyOccurrences(event,startTime, endTime);
				break;
				case 2: //month
					tempCl = (Calendar) newCl.clone();
					while(tempCl.getTimeInMillis()<=priodCl.getTimeInMillis() ) {
						strtRtnDatesCount++;
						tempCl = (Calendar) newCl.clone();
						// Each date is measured from the start, not the previous date, so a series
						// from Jan 31 with interval 1 gives the last day of February, then Mar 31;
						// the start itself is counted first.
						tempCl.add(Calendar.MONTH, event.interval*strtRtnDatesCount);
					}
				break;
				case 5:
					tempCl = (Calendar) newCl.clone();
					while(tempCl.getTimeInMillis()<=priodCl.getTimeInMillis() ) {
						// Here months are added to the running date, so a day clamped by a short
						// month stays at that day in later steps.
						tempCl.add(Calendar.MONTH, event.interval);
						strtRtnDatesCount++;
					}
				break;
				case 3: //nth day of month
				case 6:
					strtRtnDatesCount = countMonthlyOccurrences(event,startTime, endTime);
				break;
			}

		}catch(Exception err) {Logger.log("getNewPatternOccurrences Error:"+err.getMessage());}
		
		return strtRtnDatesCount;

	}
	
	public static String getEndDate(EventData recPattern) { 

		// A fixed end date returns the record's startTime as is, before any pattern is looked at.
		if(AppUtils.parseBoolean(recPattern.fixedEndDate)) {
			return recPattern.startTime;
		}
		// A regenerating task's pattern has no days to land on: it starts on its start date.
		if(AppUtils.parseBoolean(recPattern.regenerate)) {
			return recPattern.patternStartDate;
		}
		
		// Otherwise the pattern's first day from its start, e.g. the third Tuesday of March, which
		// the calendar's expansion steps on from.
		return CalendarEventHelper.getNewStartDate(recPattern,recPattern.patternStartDate);
		
	}
	
	
}
