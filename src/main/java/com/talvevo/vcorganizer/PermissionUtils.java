/*
 * Checks runtime permissions for groups of features and asks for the ones that are missing. Each
 * public method passes its permission list to checkAndRequest. That method returns true only when
 * every permission is already granted. Otherwise it starts the system request and returns false,
 * so callers should stop and try again after the user answers.
 */
package com.talvevo.vcorganizer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	public static boolean hasCallPermission(Activity context) { 
		return checkAndRequest(context,Manifest.permission.CALL_PHONE);
	}
	
	/**
	 * Collects only the permissions not yet granted; for example, with READ granted and WRITE
	 * denied, only WRITE is requested. An empty list returns true without a request.
	 */
	private static boolean checkAndRequest(Activity context, String...manifestPermissions ) { 
	    List<String> reqPermissions = new ArrayList<String>();
		for (String manifestPermission: manifestPermissions ) { 
		    if (android.support.v4.content.ContextCompat.checkSelfPermission(context, manifestPermission) != PackageManager.PERMISSION_GRANTED ) { 
			    reqPermissions.add(manifestPermission); 
		    }
		}
		if ( reqPermissions.size() > 0 ) { 
	        String[] array = new String[reqPermissions.size()]; 
	        reqPermissions.toArray(array);
			// Every group uses request code 0, and the user's answer arrives later through the
			// activity's permission result callback.
			ActivityCompat.requestPermissions(context,array  , 0 ); 
		    return false; 
		}
		else { 
			return true; 
		}
	}

	public static boolean hasStoragePermissions(Activity context) { 
		return checkAndRequest(context,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean hasStorageAudioPermissions(Activity context) { 
		return checkAndRequest(context,	Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
				,Manifest.permission.RECORD_AUDIO);
	}

    public static boolean hasCalendarPermissions(Activity context) { 
		return checkAndRequest(context, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

	public static boolean hasContactsPermissions(Activity context) { 
		return checkAndRequest(context,Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
    }

	public static boolean hasBluetoothPermissions(Activity context) { 
		return checkAndRequest(context,Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
		        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

}
