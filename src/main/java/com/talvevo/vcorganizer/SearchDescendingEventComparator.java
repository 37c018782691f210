/*
 * Orders search results newest first by reversing each key of the ascending order: the first eight
 * start characters, then item type, all-day value, full start string and recurrence rule. At every
 * level the larger value comes first.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class SearchDescendingEventComparator implements Comparator
{
		   public int compareEvents(EventItem e1, EventItem e2)
		   {		
			   int lResult = -1;
			   try
			   {			
			   	 String e2Date = e2.getStartDateTime();
				 e2Date =SearchAscendingEventComparator.datePart(e2Date);
				 String e1Date = e1.getStartDateTime();
				 e1Date =SearchAscendingEventComparator.datePart(e1Date);

				 // The arguments are swapped, so a prefix that compares greater sorts first. For
				 // example, "2" sorts before "1".
				 lResult = e2Date.compareTo(e1Date);
	    		
	    		 if (lResult == 0) //Same date, or both don't have date
			     {
				    if (e2.getItemType() != e1.getItemType()) 
				    {
				    	// A higher item type sorts first. For example, types 3 and 1 give -1 when
				    	// e1 is the 3.
				    	if (e2.getItemType() <e1.getItemType())
				    		lResult = -1;
				    	else
				    		lResult = 1;				    		
				    } else
				    {      	 
					    if (e2.getAllDayValue() != e1.getAllDayValue()) 
						{
							if (e2.getAllDayValue() <e1.getAllDayValue())
								lResult = -1;
							else
								lResult = 1;				    		
						} else
						{
						    if (e2.getStartDateTime().compareTo(e1.getStartDateTime())!=0)
						    	lResult = e2.getStartDateTime().compareTo(e1.getStartDateTime());
						    else {
						    	lResult = e2.getRecurrenceRule().compareToIgnoreCase(e1.getRecurrenceRule());
						    }
						}
				    }
				}
			   } catch (Exception ex)
			   {
				   // Any exception, such as one from a null start string or a null recurrence
				   // rule, makes e1 sort before e2.
				   lResult = -1;
				   try {
				   Logger.log("e1.Title()" +e2.getRecurrenceRule());
				   Logger.log("e2.Title()" +e1.getRecurrenceRule());

				   } catch (Exception ex1)
				   {
					   
				   }
			    Logger.log("EventComparator Error:"+ex.getMessage());
			   }
			   return lResult;			
		   }
		
		@Override
		public int compare(Object arg0, Object arg1) {
			// Both casts run before compareEvents' try block, so a ClassCastException from a wrong
			// element type escapes this method.
			return compareEvents((EventItem) arg0,(EventItem) arg1);				
		}
	}
