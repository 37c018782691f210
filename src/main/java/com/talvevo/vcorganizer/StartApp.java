/*
 * Launch activity that initializes AppUtils and then either hands off to tab mode through
 * WidgetHelper (Android 3.0 or later only) or starts the screen picked by the default-start
 * setting. It finishes itself on every path, so it does not stay on the back stack.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class StartApp extends Activity {  
    /** Called when the activity is first created. */
	 boolean started=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.initialize(this);
        // Tab mode is used when V2vConfig.enabled is set or the user chose it; on older SDKs it
        // shows a toast and returns early after finishing.
        if(V2vConfig.enabled||AppSettings.isUserTabMode(this)){
        	if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
            	runStartupTasks();
        	}else{
        		Toast.makeText(getApplicationContext(), "Sorry, VCOrganizer Tab is for Android 3.0+ only.", Toast.LENGTH_SHORT).show();  
        		finish();
        		return;
        	}        	
        }else{
        	launchStartActivity();
        	}
        finish();
    }
    private void launchStartActivity() {
		Intent intent = null;
		Logger.log("Start VCMain PROP.getStartDefaultApp: " + AppSettings.getDefaultStart(this));
		Logger.log("Start VCMain  CONST.useTaskOnly: false");
		// Setting 1 opens tasks, 0 the calendar, 3 notes and 2 contacts; any other value opens
		// VCMain.
		if (AppSettings.getDefaultStart(this) == 1)
			intent = new Intent(StartApp.this, VCTaskpad.class);
		else if(AppSettings.getDefaultStart(this) == 0 )
			intent = new Intent(StartApp.this, VCCalendar.class);
		else if	(AppSettings.getDefaultStart(this) == 3 )
			intent = new Intent(StartApp.this, VCNotepad.class);
		else if	(AppSettings.getDefaultStart(this) == 2 )
			intent = new Intent(StartApp.this, VCContactpad.class);
		else
			intent = new Intent(StartApp.this, VCMain.class);
    	
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);		
	}
	private void runStartupTasks() {
		WidgetHelper.startTab((Context) this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		Logger.log("StartApp onPause");
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
			Logger.log("StartApp onDestroy");	
    	} catch (Exception e) {
		}
    }
}
