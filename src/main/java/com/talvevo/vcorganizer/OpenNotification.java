/*
 * Activity opened from a notification that shows a single-choice dialog of actions for one item:
 * open, dismiss, delete for tasks and events, and snooze intervals. onCreate reads the item and
 * notification ids from the intent extras and builds the parallel snoozeValues and snoozeLabels
 * arrays, then shows the dialog. ReminderOptionListener and CloseNotificationListener call back
 * into openItem, snooze, askDelete or dismiss. openItem and snooze end in dismiss, which cancels
 * the notification and finishes the activity.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class OpenNotification extends Activity {

	ContactDatabase dbHelper;
	String rowId;
	String orgDate=null;
	// 1 = task, 0 = event, anything else = contact
	int itemType=-1;
	String title;
	/**
	 * Parallel arrays of equal length: 26 entries for tasks and events, 25 for contacts. Negative
	 * values are actions, and positive values are minutes, such as 1440 for one day or 10080 for
	 * one week.
	 */
	int[] snoozeValues=null;
	CharSequence[] snoozeLabels=null;
	
	int notificationId=-1;
	long notificationRowId=-1l;
	
    
	/**
	 * Looks up the item's title in the tasks or events table for the confirmation text. A lookup
	 * failure or a contact item leaves the title empty, which shows just the delete text.
	 * DeleteItemListener handles both buttons.
	 */
	final void askDelete()
	{
		try
		{
			Logger.log("AskDelete");
		
		String strTitle="";
		try
		{
		if(itemType==1)
		{
			dbHelper.selectRow("tasks", Long.parseLong(rowId));
			strTitle=dbHelper.getStringValue("title");
		}
		else if(itemType==0)
		{
			dbHelper.selectRow("events", Long.parseLong(rowId));
			strTitle=dbHelper.getStringValue("title");
		}
		}
		catch(Exception e){}
		Logger.log("AskDelete strTitle:"+strTitle);
		DeleteItemListener dif = new DeleteItemListener(this);
		String delMsg="";
		if(AppUtils.isNullOrEmpty(strTitle))
		{
			delMsg=this.getString(R.string.menu_delete);
			
		}
		else
		{
			// The message is the delete text, " ?", a newline, and then the item title.
			delMsg=this.getString(R.string.menu_delete)+" ?"+"\n"+strTitle;
		}
		Logger.log("AskDelete show dialog:"+delMsg);
		new AlertDialog.Builder(this)
		.setMessage(delMsg)
		.setPositiveButton(R.string.yes, dif)
		.setNegativeButton(R.string.no, dif)
		.show();
		}
		catch(Exception e)
    	{
    		Logger.log("OpenItem Error:"+e.getMessage());
    	}
	}
	/**
	 * Falls back to the app name when there is no title. Item 0 (Open) starts checked. A choice
	 * goes to ReminderOptionListener and Cancel goes to CloseNotificationListener.
	 */
	private void showSnoozeDialog() {
       		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	if(!AppUtils.isNullOrEmpty(title))
	    	{
	    		builder.setTitle(title);
	    	}
	    	else
	    	{
	    		builder.setTitle(R.string.app_name);
	    	}
	    	builder.setSingleChoiceItems(snoozeLabels, 0, new ReminderOptionListener(this));
	   		builder.setNegativeButton("Cancel",  new CloseNotificationListener(this));
    		AlertDialog alert = builder.create();
    		alert.show();
		
    }
	/**
	 * Chooses the detail activity from itemType; only tasks also get DELETE_IN_ACTIVITY. dismiss
	 * runs even when starting the activity fails.
	 */
	void openItem()
	{
		try
		{
			Intent intent;
			if(itemType==1)
			{
				intent = new Intent(this, VCTaskdetail.class);
				intent.putExtra("DELETE_IN_ACTIVITY", true);
			}
			else if(itemType==0)
				intent = new Intent(this, VCEventpad.class);
			else
				intent = new Intent(this, VCContactdetail.class);
			
			intent.putExtra("ROWID", rowId);
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("CallFromNotification", "True");
			if(!AppUtils.isNullOrEmpty(orgDate))
				intent.putExtra("ORG_DATE",orgDate);
			// NEW_TASK lets the activity start from this notification-launched context; SINGLE_TOP
			// reuses the target if it is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    	catch(Exception e)
    	{
    		Logger.log("OpenItem Error:"+e.getMessage());
    	}
		 dismiss();		
	}
	
	
	void snooze(int minutes)
	{
		// Snoozes by notificationRowId, not rowId, and then closes the notification.
		dbHelper.snoozeItem(notificationRowId,minutes);
			dismiss();
	}
	
	/**
	 * notificationId stays -1 only when the intent had no extras; with an id of -1 no matching
	 * notification is cancelled.
	 */
	void dismiss()
	{
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		finish();	
	}
	
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.log("OpenNotification onCreate");
        dbHelper = new ContactDatabase(this);
    	dbHelper.open();
    	
        Bundle b = getIntent().getExtras();
        // Each extra is read in its own try block, so one failure leaves only that field at its
        // default. A missing int or long key reads as 0, so a bundle without ITEM_TYPE makes the
        // item an event.
        if(b!=null)
        {
        	try
        	{
            	rowId=b.getString("ROWID");
            	}catch(Exception e){}
            try
        	{
            	orgDate=b.getString("ORG_DATE");
            }catch(Exception e){}
            try
            {
        	itemType=b.getInt("ITEM_TYPE");
            }catch(Exception e){}
            try
            {
        	title=b.getString("TITLE");
        	}catch(Exception e){}
            try
        	{
            	notificationId=b.getInt("ID");
            	}catch(Exception e){}
            try
            {
            	notificationRowId=b.getLong("NOTIFICATION_ROWID");
            }catch(Exception e){}
        }
        Logger.log("rowID:"+rowId);
        Logger.log("strOrgDate:"+orgDate);
        Logger.log("itemType:"+itemType);
        Logger.log("strTitle:"+title);
        Logger.log("notificationID:"+notificationId);
        Logger.log("notification_ROWID:"+notificationRowId);
        
        // entries line up with snoozeLabels; positive values are snooze minutes
        if(itemType==1 || itemType==0)
        {
        	// Tasks and events have -3 at index 2 for delete. The contact list below leaves it
        	// out, so its index 2 is already 5 minutes.
        	snoozeValues=new int[] {-1,-2,-3,5,10,15,30,60,120,180,240,300,360,420,480,540,600,660,720,
        			1080,1440,2880,4320,5760,10080,20160};
        
        String strSnooze=getString(R.string.snooze)+": ";
        
        snoozeLabels= new CharSequence[]{getString(R.string.open),getString(R.string.dismiss),getString(R.string.menu_delete),
        		strSnooze+"5 "+getString(R.string.opt_minute),strSnooze+"10 "+getString(R.string.opt_minute),
        		strSnooze+"15 "+getString(R.string.opt_minute),strSnooze+"30 "+getString(R.string.opt_minute),
				strSnooze+"1 "+getString(R.string.opt_hour),
				strSnooze+"2 "+getString(R.string.opt_hours),strSnooze+"3 "+getString(R.string.opt_hours),strSnooze+"4 "+getString(R.string.opt_hours),
				strSnooze+"5 "+getString(R.string.opt_hours),strSnooze+"6 "+getString(R.string.opt_hours),strSnooze+"7 "+getString(R.string.opt_hours),strSnooze+"8 "+getString(R.string.opt_hours),
				strSnooze+"9 "+getString(R.string.opt_hours),strSnooze+"10 "+getString(R.string.opt_hours),strSnooze+"11 "+getString(R.string.opt_hours),
				strSnooze+"0.5 "+getString(R.string.opt_days),strSnooze +"18 "+getString(R.string.opt_hours),
				strSnooze+"1 "+getString(R.string.opt_day),strSnooze+"2 "+getString(R.string.opt_days),strSnooze+"3 "+getString(R.string.opt_days),strSnooze+"4 "+getString(R.string.opt_days),
				strSnooze+"1 "+getString(R.string.opt_week),strSnooze+"2 "+getString(R.string.opt_weeks)};
        	
        }
        else
        {
        	snoozeValues=new int[] {-1,-2,5,10,15,30,60,120,180,240,300,360,420,480,540,600,660,720,
        			1080,1440,2880,4320,5760,10080,20160};
            
            String strSnooze=getString(R.string.snooze)+": ";
            
            snoozeLabels= new CharSequence[]{getString(R.string.open),getString(R.string.dismiss),
            		strSnooze+"5 "+getString(R.string.opt_minute),strSnooze+"10 "+getString(R.string.opt_minute),
            		strSnooze+"15 "+getString(R.string.opt_minute),strSnooze+"30 "+getString(R.string.opt_minute),
    				strSnooze+"1 "+getString(R.string.opt_hour),
    				strSnooze+"2 "+getString(R.string.opt_hours),strSnooze+"3 "+getString(R.string.opt_hours),strSnooze+"4 "+getString(R.string.opt_hours),
    				strSnooze+"5 "+getString(R.string.opt_hours),strSnooze+"6 "+getString(R.string.opt_hours),strSnooze+"7 "+getString(R.string.opt_hours),strSnooze+"8 "+getString(R.string.opt_hours),
    				strSnooze+"9 "+getString(R.string.opt_hours),strSnooze+"10 "+getString(R.string.opt_hours),strSnooze+"11 "+getString(R.string.opt_hours),
    				strSnooze+"0.5 "+getString(R.string.opt_days),strSnooze +"18 "+getString(R.string.opt_hours),
    				strSnooze+"1 "+getString(R.string.opt_day),strSnooze+"2 "+getString(R.string.opt_days),strSnooze+"3 "+getString(R.string.opt_days),strSnooze+"4 "+getString(R.string.opt_days),
    				strSnooze+"1 "+getString(R.string.opt_week),strSnooze+"2 "+getString(R.string.opt_weeks)};
        }
        
        // The dialog is the only UI, because no content view is ever set.
        showSnoozeDialog();
    }
    
    
    
    /**
     * Closes the database opened in onCreate; any exception during cleanup is ignored.
     */
    @Override
	protected void onDestroy()
	{
	    	super.onDestroy();
	    
	   	 try
	   	 {
	   		 Logger.log("OptnNotification onDestory");
	   		 if(dbHelper!=null)
	   		 {
	   			 dbHelper.close();
	   			 dbHelper=null;
	   		 }
	   	 }
	   	 catch(Exception e2)
	   	 {
	   	 }
    }
    
    
}
