package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class DeleteFileDialogListener implements android.content.DialogInterface.OnClickListener {

	final IconSelect activity;
	final String path;
	
	DeleteFileDialogListener(IconSelect _activity, String _path){
		activity = _activity;
		path = _path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        try{	
			
			// Only item 0 acts. It removes the icon from the favorites and refreshes the list. Other
			// items just close.
			if (which == 0){
				activity.removeFavorite(path);
				activity.refreshList();
			}
	   		 
	    	dialog.dismiss();
		
	   } catch (Exception ex) {
			Log.e("DeleteFileDialogListener", "Could not remove favorite: " + path, ex);
			dialog.dismiss();

	   }		
		
	}


}
