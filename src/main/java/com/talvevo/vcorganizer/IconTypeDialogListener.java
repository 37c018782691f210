/*
 * Switches the icon list's view type from a dialog choice, then refreshes the header and the list
 * and dismisses the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class IconTypeDialogListener implements android.content.DialogInterface.OnClickListener {

	final IconSelect activity;
	
	IconTypeDialogListener(IconSelect _activity){
		
		activity = _activity;
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        try{	
        	
	    	// Choice 1 selects history, choice 2 selects favorites, and any other index selects
	    	// all. An exception skips the dismiss and is ignored.
	    	if (which==1){
	           	 
	    		IconManager.defaultType = IconManager.typeHistory;
	   			
	   		 }
	   		 else if (which==2){
	   			 
	    		IconManager.defaultType = IconManager.typeFavorites;
	   			
	   		 }
	   		 else {
	   			 
	    		IconManager.defaultType = IconManager.typeAll;
	   			
	   		 }
	    	
	    	activity.updateHeaderLabel();
	    	activity.refreshList();
			
	   		 
	    	dialog.dismiss();
		
        } catch (Exception ex) {


        }		
		
	}


}
