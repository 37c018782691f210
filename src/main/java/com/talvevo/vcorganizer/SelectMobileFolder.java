/*
 * Folder browser that starts at external storage, or at "/" when that is not mounted, and lists
 * the current folder through a FolderListAdapter rebuilt on each move. basePath holds the current
 * folder. openFolder replaces it with the tapped entry's path or, for "..", strips its last
 * segment, then shows it and reloads the list. The clear, cancel and select controls and the
 * header back button each get a listener built with this activity. A ScreenReceiver registered
 * here feeds the shared screen-off flag, which makes onResume ask for the password again.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class SelectMobileFolder extends Activity {
    ListView folderList;
    FolderListAdapter adapter;
	LinearLayout pathLayout;
    
    TextView pathView;
    String basePath;
    String folder = null;
    String selected = null;
    ActionBarHelper actionBarHelper;
    BroadcastReceiver screenReceiver;
    private ContactDatabase contactDatabase;
    private boolean ready = false;
    /**
     * CLEAR extra; when it is true, the clear control is made visible.
     */
    boolean clearOnOpen = false;
    
    /**
     * Return starting folder: the external storage when it is available, else the root folder.
     */
    private String getStartFolder() {
    	Logger.log("getStartFolder");
    	try
    	{
    		File file = Environment.getExternalStorageDirectory();
    		String state = Environment.getExternalStorageState();
    		if(Environment.MEDIA_MOUNTED.equals(state)) {//external is mounted
    			Logger.log("getStartFolder WR");
    			return file.getAbsolutePath();
    		}
    		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {//external read only
    			Logger.log("getStartFolder R Only");
    			return file.getAbsolutePath();
    		}
    		else
    		{
    			Logger.log("getStartFolder: External Storage not ready.");
    		}
    	}
    	catch(Exception e) {
    	}
    	return "/";
    }

    /**
     * Open the folder at the given list position; ".." goes up to the parent folder.
     */
    final void openFolder(int position) {
		
    	try
    	{
    		// Looked up in the adapter for the current folder, so position refers to the list now
    		// shown.
    		String path = adapter.getPath(position);
    		Logger.log("path:"+path);
			if(path.compareTo("..")==0) {
				
				// Example: "/mnt/sdcard/docs" splits into "", "mnt", "sdcard" and "docs"; the loop
				// drops the last item and skips the empty leading one, giving "/mnt/sdcard". From
				// "/mnt" the result is empty and becomes "/".
				String[] items = basePath.split("/");
				basePath = "";
				for(int i=0; i< items.length-1; i++) {
					if(!AppUtils.isNullOrEmpty(items[i]))
						basePath = basePath + "/"+items[i];
				}
			}
			else
				basePath = path;
			// An empty path becomes "/", so the path label and adapter are never given an empty
			// folder.
			if(AppUtils.isNullOrEmpty(basePath))
				basePath="/";
			Logger.log("basePath:"+basePath);
			pathView.setText(basePath);
			// A new adapter replaces the old one and loads the entries of the new basePath.
			adapter = new FolderListAdapter(this, basePath, this);
			folderList.setAdapter(adapter);
    	}
    	catch(Exception e) {
    		Logger.log("folderList.setOnItemClickListener Error:"+e.getMessage());
    	}
    }

    /**
     * Adds the action bar, sized to the display, to the layout's header container; its left button
     * gets a FolderDoneListener, and a failure there is only logged.
     */
    private void setHeader() {

    	actionBarHelper=new ActionBarHelper();
    	
    	LinearLayout layout = (LinearLayout)findViewById(R.id.ll_activity_header);
    	
    	Display display = getWindowManager().getDefaultDisplay();
    	int width=display.getWidth();
    	int height=display.getHeight();
    	    
    	View bar = actionBarHelper.createBar(this, R.drawable.folder24, this.getString(R.string.select_folder), width, height, false);
    	
        layout.addView(bar);
        
        try
        {
        	View bt=actionBarHelper.getLeftButton();
        	bt.setOnClickListener(new FolderDoneListener(this));
        }catch(Exception e) {
        	Logger.log("setActivityHeader SetBack Error:"+e.getMessage());
        }        	
	}

	final void applySlideTransition() {
		 // Applied only on platform versions newer than Eclair.
		 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR) {
			 WidgetHelper.applySlideRightTransition(this);
		 }		
	}	
	
	/**
	 * Must run after setContentView, since it looks up views in that layout; it sets basePath to
	 * the start folder and builds the first adapter.
	 */
	void setViews() {
		
		setHeader();
		
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);

		rowLayoutParams.setMargins(10, 10, 10, 10);		

		basePath = getStartFolder();
		Logger.log("SetViews basePath:"+basePath);
		pathLayout = (LinearLayout)this.findViewById(R.id.mobile_folder_ll_path);
		pathView = new TextView(this);
		pathView.setTextSize((float)16);
		pathView.setTextColor(Color.BLACK);
		pathLayout.addView(pathView, rowLayoutParams);
		pathView.setText(basePath);
    	
        folderList = (ListView)findViewById(R.id.mobile_folder_list);
    	adapter = new FolderListAdapter(this, basePath, this);
    	folderList.setAdapter(adapter);
    	// Single choice mode lets the list keep one highlighted row.
    	folderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	folderList.setOnItemClickListener(new FolderItemClickListener(this));
        
    	TextView bt = (TextView)this.findViewById(R.id.folder_mob_bt_clear);
        // The clear listener below is attached whether or not the control is visible.
        if(clearOnOpen) {
        	bt.setVisibility(View.VISIBLE);
        }
    	bt.setOnClickListener(new FolderClearClickListener(this));
        
    	TextView btn = (TextView)this.findViewById(R.id.folder_mob_bt_cancel);
    	TextView bto = (TextView)this.findViewById(R.id.folder_mob_bt_select);
    	
    	btn.setOnClickListener(new FolderCancelClickListener(this));
    	
    	bto.setOnClickListener((new FolderResultListener(this)));
        
	}

	private boolean active=false;
	

	/**
	 * Moves into the folder at the tapped position by delegating to openFolder.
	 */
	public void onFolderSelected(int position) {

		openFolder(position);

	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//before leave, send result to parent
		if((requestCode==109 && resultCode!=RESULT_OK)) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("logon", "failed");
			intent.putExtras(bundle);
			setResult(resultCode, intent);
		  	finish();				
		}
	}    	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(R.string.select_folder);
        setContentView(R.layout.select_mobile_folder);        

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        // setViews later replaces this with getStartFolder's result.
        basePath="/mnt/sdcard";
        
        contactDatabase = new ContactDatabase(this);
        contactDatabase.open();
        
        // Read before setViews, which uses clearOnOpen to decide whether the clear control shows.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            try
            {
            	clearOnOpen = bundle.getBoolean("CLEAR");
            }
            catch(Exception e) {
            	clearOnOpen = false;
            }
        }
        
        setViews();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the database and unregisters the receiver; errors are written to the platform
        // log.
        try {
    		if(contactDatabase!=null) {
    			contactDatabase.release();
    			contactDatabase=null;
    		}
			if(screenReceiver!=null)
	    		unregisterReceiver(screenReceiver);
    		
        }
        catch(Exception e) {
        	Log.w("vco", "Category onDestroy"+e.getMessage());
        }
    }

    @Override
    protected void onResume() {
    	// The flag is static and set by any ScreenReceiver; when it is set, the password login
    	// starts before super.onResume.
    	if(ScreenReceiver.wasScreenOff()) {
			AppUtils.startPasswordLogin(this, contactDatabase);
    	}
    	super.onResume();
    }
    
}
