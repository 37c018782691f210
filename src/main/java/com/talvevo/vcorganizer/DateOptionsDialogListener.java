/*
 * Applies the chosen item of the follow-up options list to the contact being edited. Positions 0
 * to 2 set a follow-up date relative to now, 3 clears the start and due dates, 4 opens the flag
 * editor, 5 sets a reminder and opens the editor, 6 marks the task complete, and 7 clears the
 * flag. Every position except 4 sets editor.modified first. Positions outside 0 to 7 do nothing,
 * and any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Calendar;

class DateOptionsDialogListener implements DialogInterface.OnClickListener {
    final ContactEdit editor;
	
	DateOptionsDialogListener(ContactEdit editor) {
        this.editor = editor;
	}
	
        public void onClick(DialogInterface dialog, int position) {
    	
        	try {                                  	
        		switch (position) {
        			
        			case 0:
        				editor.modified = true;    
      				    Calendar c = Calendar.getInstance();
      				    editor.setFollowUp(c);
      					break;
      				case 1: //tomorrow
      				    editor.modified = true;      					 
      				    Calendar calendar = Calendar.getInstance();
      				   	// Adding to DAY_OF_YEAR rolls into the next month or year, so 31 December
      				   	// plus 1 gives 1 January.
      				   	calendar.add(Calendar.DAY_OF_YEAR, 1);
      				   	editor.setFollowUp(calendar);      					
      					break;
      				case 2: //next week
      				    editor.modified = true;    
      				   	Calendar calendar2 = Calendar.getInstance();
      				   	calendar2.add(Calendar.DAY_OF_YEAR, 7);
      				   	editor.setFollowUp(calendar2);      					
      					break;
      				case 3:
      				    editor.modified = true;      				    
      				    editor.contactData.taskStartDate = "45010101";      				    
      				    editor.contactData.dueDate = "45010101";   				    
      				    editor.updateFlagView();
      					break;
      			    case 4: //custom
      			    	editor.openFlagEditor();      				                        
      					break;
      			    case 5: //reminder
     				    editor.modified = true; 
     				    editor.contactData.reminderSet = "True";
     				    Calendar calendar3 = Calendar.getInstance();
     				    String concatDate = AppUtils.formatDateKey(calendar3);
		    				// The reminder time is the date key from formatDateKey with four zeros
		    				// appended.
		    				concatDate += "0000";
		    				editor.contactData.reminderTime = concatDate; 
		    				editor.openFlagEditor();
     				    break;
      			    case 6: //complete
     				    editor.modified = true; 
     				    Calendar calendar4 = Calendar.getInstance();
     				    editor.contactData.taskCompletedDate = AppUtils.formatDateKey(calendar4);
     				    editor.contactData.flagStatus = "1";
     				    editor.contactData.reminderSet = "False";
     				    // Same shape as case 5: the cleared-date value "45010101" followed by
     				    // "0000".
     				    editor.contactData.reminderTime = "450101010000";
     				    editor.updateFlagView(); 
     				    break;
      			    case 7: //clear
     				    editor.modified = true;            
     				    editor.clearFlag();            
      					break;       				
        		}
        	 } catch (Exception ex1) {   }
        }
}
