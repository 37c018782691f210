/*
 * Orders NotificationRecord objects by ascending reminderTime; if the comparison throws, such as
 * on a null pe1, the error is logged and the pair ranks equal.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class NotificationComparator implements Comparator
{
  public int compareByKey(NotificationRecord pe1, NotificationRecord pe2) 
  {
   try{
      return pe1.reminderTime.compareTo(pe2.reminderTime);
   }catch(Exception e){
    Logger.log("NotificationComparator Error:"+e.getMessage());
   }
	return 0;
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
	return compareByKey((NotificationRecord)obj1, (NotificationRecord)obj2);
  }
}
