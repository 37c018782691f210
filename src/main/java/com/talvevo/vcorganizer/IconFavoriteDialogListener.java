package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class IconFavoriteDialogListener implements android.content.DialogInterface.OnClickListener {

	final IconSelect activity;
	final String path;
	
	IconFavoriteDialogListener(IconSelect _activity, String _path){
		activity = _activity;
		path = _path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        try{	
			
			// Item 0 adds the icon to favorites and refreshes the list. Any other item only closes
			// the dialog.
			if (which == 0){
				activity.addFavorite(path);
				activity.refreshList();
			}
	   		 
	    	dialog.dismiss();
		
	   } catch (Exception ex) {

	   }		
		
	}


}
