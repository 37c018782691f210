/*
 * Shows a report of entries with a summary bar that counts all, added, updated and deleted
 * entries, and lets the user filter the list by tapping those counts. onCreate reads the extras,
 * opens the contact database, builds the whole view tree in code and calls startReport.
 * startReport shows a progress dialog and starts a ReportWorkerThread, which is given this
 * activity and the ReportMessageHandler. refreshReport rebuilds the list from the shared
 * reportData and warns once when too many visible entries have type 2, while filterReport sets a
 * filter on reportData before refreshing. The static screen-off flag from ScreenReceiver makes
 * onResume ask for the password again.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

public class ReportShow extends VCOBaseActivity {
	/**
	 * Recreated on each setHeader call; it holds the bar whose left button leaves the report.
	 */
	ActionBarHelper actionBarHelper;
    /**
     * Label for the visible row count; it is created in buildLayout, so setCounts only has a label
     * to write after that runs.
     */
    TextView summaryView;
    
    TextView updatedView;
    TextView addedView;
    TextView deletedView;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver screenReceiver;
    /**
     * Holds the Cancel and Sync buttons, and is only attached to the screen when showImport is
     * true.
     */
    LinearLayout buttonContainer;
    /**
     * Hosts the single ListView that refreshReport replaces on each refresh.
     */
    LinearLayout listContainer;
    /**
     * Shown by runReport before the worker thread starts.
     */
    ProgressDialog progressDialog;
    int selectedIndex = -1;
    /**
     * Read from the default display in onCreate before buildLayout runs, because buildLayout picks
     * the icon margins from screenHeight.
     */
    int screenWidth;
    int screenHeight;
    ContactDatabase contactDatabase;
    /**
     * Shared with the adapter and worker; its sortOrder is set from the TYPE extra before the
     * first report runs.
     */
    ReportData reportData = new ReportData();
    /**
     * Makes the too-many-deletes dialog appear at most once per activity instance, however many
     * refreshes follow.
     */
    boolean warned = false;
    boolean pending = false;
    /**
     * Set from the ID extra, and -1 when that extra is absent or unreadable.
     */
    long id = -1;
	/**
	 * NAME extra; when it is null, the preview_events string is used for both the window title and
	 * the header bar.
	 */
	String name = null;
	/**
	 * SHOW_IMPORT extra, default false; it decides whether the Cancel and Sync buttons are built
	 * and shown.
	 */
	boolean showImport = false;
    
	/**
	 * Passed to every ReportWorkerThread that runReport starts; it is created once per activity
	 * with a reference to it.
	 */
	final Handler handler = new ReportMessageHandler(this); 
	
	/**
	 * Asks for the password again using the open database; onResume calls it after the screen was
	 * off.
	 */
	private void reloadData() {
		AppUtils.startPasswordLogin(this, contactDatabase);
	}
	
	/**
	 * The slide-right transition is only applied on platform versions newer than Eclair.
	 */
	final void applySlideTransition() {
		 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR) {
			 WidgetHelper.applySlideRightTransition(this);
		 }		
	}		
	
	/**
	 * Writes each count as ": " followed by the number, so 12 rows shows ": 12"; any exception is
	 * logged rather than thrown, and later labels may then stay unwritten.
	 */
	private void setCounts(int rows, int add, int update, int delete) {
		try
		{
			String display;
	    	display = Integer.toString(rows); 			
	    	summaryView.setText(": "+display);
	    	display = Integer.toString(add); 			
	    	addedView.setText(": "+display);
	    	display = Integer.toString(update); 			
	    	updatedView.setText(": "+display);
	    	display = Integer.toString(delete); 			
	    	deletedView.setText(": "+display);
		}	
		catch(Exception e) {
			Logger.log("setCount Error:"+e.getMessage());
		}

	}
	
	/**
	 * Builds the action bar sized to the current display and appends it to layout. The left button
	 * gets a ReportBackClickListener, and if that wiring fails the error is only logged, so the
	 * rest of the screen still builds.
	 */
	private void setHeader(LinearLayout layout, String title) {

    	actionBarHelper=new ActionBarHelper();
    	
    	Display display = getWindowManager().getDefaultDisplay();
    	int width=display.getWidth();
    	int height=display.getHeight();
    	    
    	View bar = actionBarHelper.createBar(this, R.drawable.organizer32, title, width, height, false);
    	
        layout.addView(bar);
        
        try
        {
        	View bt=actionBarHelper.getLeftButton();
        	bt.setOnClickListener(new ReportBackClickListener(this));
        }catch(Exception e) {
        	Logger.log("setActivityHeader SetBack Error:"+e.getMessage());
        }        	
	}
	
    /**
     * Counts visible entries whose type is 2, so while a filter is set only the entries passing
     * that filter are counted.
     */
    private int countDeleted() {
    	int deleted=0;
    	for(int i=0; i< reportData.getVisibleCount(); i++) {
    		int type = reportData.getEntryType(i);
    		if(type==2) {
    			deleted++;
    		}
    	}
    	return deleted;
    }
    /**
     * Refresh list view with perid report data
     */
	final void refreshReport() {
		
		try {
			ListView listView = new ListView(this);
    		
			// The first number is the visible count, which follows the filter; the other three are
			// the totals stored on reportData.
			setCounts(reportData.getVisibleCount(), reportData.addCount, reportData.updateCount, reportData.deleteCount);
    		Logger.log("getViewDesc getCount:"+reportData.getVisibleCount());
			ReportAdapter adapter = new ReportAdapter(this, reportData);
			listView.setAdapter(adapter);
    		
	        LayoutParams lp1 = new LayoutParams(   
	                LayoutParams.FILL_PARENT,   
	                LayoutParams.FILL_PARENT, 1.0f);   
	        // Removing first keeps exactly one list in the container; without it, each refresh
	        // would stack another ListView below the last.
	        listContainer.removeAllViews();
	        listContainer.addView(listView, lp1);   
	        
		}catch(Exception e) {
			Logger.log("getViewCalendar:"+e.getMessage());
		}
		
		// The check runs even when building the list failed, because the try block above swallows
		// its errors.
		if(!warned) {
			int deleted = countDeleted();
			// Example: with 5 visible type-2 entries and a maxCacheSize of 3 the dialog shows;
			// with 3 or fewer it does not, and warned stays false so a later refresh checks again.
			if(deleted>AppUtils.maxCacheSize) {
				String message=this.getString(R.string.too_many_deletes_showreport);
				String title;
				// A sortOrder of 0 picks the calendar wording, and any other value picks the
				// contact wording.
				if(reportData.sortOrder==0)
					title=this.getString(R.string.too_many_deletes_calendar); 
				else
					title=this.getString(R.string.too_many_deletes_contact); 
				AppUtils.showMessageDialog(ReportShow.this, title, message);
				warned = true;
			}
		}     	    	
		
	}
	
	/**
	 * The filter is set first so that both the rebuilt buttons and the refreshed list see it.
	 */
	final void filterReport(int filter) {
		reportData.setFilter(filter);
		setupButtons();
		refreshReport();
	}	
	final void clearReport() {
		// Only empties reportData; the views keep their content until refreshReport runs.
		reportData.clear();
	}

	/**
	 * Reload report. Show progress and run report in background thread.
	 */
	private void runReport(int sortOrder, int reportOption) {
		try
		{
			progressDialog = new ProgressDialog(ReportShow.this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			ReportWorkerThread rt = new ReportWorkerThread(ReportShow.this, handler, sortOrder, reportOption);
			rt.start();
		}
		catch(Exception e) {
			Logger.log("RunReport Error:"+e.getMessage());
		}
				
	}
	/**
	 * First invocation. No report has been loaded.
	 */
	void startReport() {
		
		// Report option 0, with the sort order that onCreate took from the TYPE extra.
		runReport(reportData.sortOrder, 0);
		
	}

    /**
     * Builds the screen as a vertical root with the header bar on top and a body taking the
     * remaining height. The body holds the four summary tabs, the list container and, when
     * showImport is set, the button row.
     */
    private LinearLayout buildLayout() {
    	
    	LinearLayout cLayout0 = new LinearLayout(this);
    	cLayout0.setOrientation(LinearLayout.VERTICAL);
    	// Auto sync mode gets a white root and the mybackground drawable on the body; otherwise
    	// both are black.
    	if(AppUtils.isSyncModeAuto()) {
    		cLayout0.setBackgroundColor(Color.WHITE);
    	}
    	else {
    		cLayout0.setBackgroundColor(Color.BLACK);
    	}
		LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
																		LayoutParams.WRAP_CONTENT);
		
    	
    	LinearLayout cLayout = new LinearLayout(this);
		this.setHeader(cLayout, name==null?this.getString(R.string.preview_events):name);
    	cLayout0.addView(cLayout, cLayoutParams);
        
    	cLayout = new LinearLayout(this);
    	cLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);
    	cLayout0.addView(cLayout, cLayoutParams1);
    	
    	if(AppUtils.isSyncModeAuto())
    		cLayout.setBackgroundResource(R.drawable.mybackground);
    	else
    		cLayout.setBackgroundColor(Color.BLACK);
    	
    	AppUtils.setMainFrameSize(this, cLayout);
    	
    	LinearLayout menuLayout=new LinearLayout(this);
		// Width 0 with weight 1 gives each of the four tabs an equal quarter of the row.
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(0,   
				LayoutParams.FILL_PARENT, 1.0f); 
		// One LayoutParams object is shared by all four tab icons, so a margin change here affects
		// every tab.
		LinearLayout.LayoutParams menuIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
    	// Screens 320 pixels tall or less get 5-pixel vertical icon margins, and taller ones get
    	// 10.
    	if(screenHeight<=320)
    		menuIconParams.setMargins(5, 5, 0, 5);
    	else
    		menuIconParams.setMargins(5, 10, 0, 10);
    	
		LinearLayout summaryMenu=new LinearLayout(this);
	    summaryMenu.setGravity(Gravity.CENTER_VERTICAL);
		summaryMenu.setBackgroundResource(R.drawable.tab_indicator_n);
		ImageView menuIcon = new ImageView(this);
		menuIcon.setImageResource(R.drawable.sum24);
		summaryMenu.addView(menuIcon,menuIconParams);
		summaryView = new TextView(this);
		summaryView.setTextColor(Color.WHITE);
		summaryView.setTextSize((float)16);
		summaryView.setTypeface(null, Typeface.BOLD);
		summaryMenu.addView(summaryView);
		menuLayout.addView(summaryMenu, menuLayoutParams);
		
		summaryMenu.setOnClickListener(new ShowAllListener(this));
		
		LinearLayout addMenu=new LinearLayout(this);
	    addMenu.setGravity(Gravity.CENTER_VERTICAL);
		addMenu.setBackgroundResource(R.drawable.tab_indicator_n);
		ImageView menuIcon1 = new ImageView(this);
		menuIcon1.setImageResource(R.drawable.add24);
		addMenu.addView(menuIcon1,menuIconParams);
		addedView = new TextView(this);
		addedView.setTextColor(Color.WHITE);
		addedView.setTextSize((float)16);
		addedView.setTypeface(null, Typeface.BOLD);
		addMenu.addView(addedView);
		menuLayout.addView(addMenu, menuLayoutParams);
		addMenu.setOnClickListener(new ShowAddedListener(this));
		
		LinearLayout editMenu=new LinearLayout(this);
	    editMenu.setGravity(Gravity.CENTER_VERTICAL);
		editMenu.setBackgroundResource(R.drawable.tab_indicator_n);
		ImageView menuIcon2 = new ImageView(this);
		menuIcon2.setImageResource(R.drawable.pen24);
		editMenu.addView(menuIcon2,menuIconParams);
		updatedView = new TextView(this);
		updatedView.setTextColor(Color.WHITE);
		updatedView.setTextSize((float)16);
		updatedView.setTypeface(null, Typeface.BOLD);
		editMenu.addView(updatedView);
		menuLayout.addView(editMenu, menuLayoutParams);
		editMenu.setOnClickListener(new ShowUpdatedListener(this));
		
		LinearLayout deleteMenu=new LinearLayout(this);
	    deleteMenu.setGravity(Gravity.CENTER_VERTICAL);
		deleteMenu.setBackgroundResource(R.drawable.tab_indicator_n);
		ImageView menuIcon3 = new ImageView(this);
		menuIcon3.setImageResource(R.drawable.delete24);
		deleteMenu.addView(menuIcon3,menuIconParams);
		deletedView  = new TextView(this);
		deletedView .setTextColor(Color.WHITE);
		deletedView .setTextSize((float)16);
		deletedView .setTypeface(null, Typeface.BOLD);
		deleteMenu.addView(deletedView );
		menuLayout.addView(deleteMenu, menuLayoutParams);
		deleteMenu.setOnClickListener(new ShowDeletedListener(this));
		
    	cLayout.addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

    	
    	
    	// Weight 1 lets the list take the remaining height. refreshReport fills this container.
    	listContainer = new LinearLayout(this);
    	cLayout.addView(listContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1));

    	// Created even when it is not shown, so the field is never null for setupButtons.
    	buttonContainer = new LinearLayout(this);
		if(this.showImport) {
			cLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
		}
    	// Runs after both containers exist; setCounts has not run yet, so the count labels start
    	// empty until the first refresh.
    	setupButtons();
		return cLayout0;
    }

    /**
     * Setup buttons
     */
    private void setupButtons() {
		// Width 0 with weight 1 splits the row evenly between Cancel and Sync.
		LinearLayout.LayoutParams buttonsLayoutParam=new LinearLayout.LayoutParams(0, 
				LayoutParams.WRAP_CONTENT, 1);		
		// Does nothing unless showImport is true. The container is cleared first because
		// filterReport calls this method again.
		if(this.showImport) {
			Button btnCancel = new Button(this);
			btnCancel.setText(R.string.cancel);
			btnCancel.setOnClickListener(new ReportCloseListener(this));
	
	    	Button btnSync = new Button(this);
	    	btnSync.setText(R.string.menu_syncmobile);
	    	btnSync.setOnClickListener(new ReportSelectListener(this));
	
	    	buttonContainer.removeAllViews();
	    	buttonContainer.addView(btnCancel, buttonsLayoutParam);    	
	    	buttonContainer.addView(btnSync, buttonsLayoutParam);    	
	
		}
    }
    /*
     * Implement life cycle
     */
    @Override
    protected void onResume() {
    	
    	// The flag is static and set by any ScreenReceiver instance; reloadData runs before
    	// super.onResume.
    	if(ScreenReceiver.wasScreenOff()) {
    		reloadData();
    	}
    	super.onResume();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 3 from a child, or request 109 returning anything but RESULT_OK, is passed
		// up as result 3 and closes this screen; for example, request 109 with RESULT_CANCELED
		// finishes with 3.
		if(resultCode==3 || (requestCode==109 && resultCode!=RESULT_OK)) {
			//send signal to parent activity
			setResult(3, new Intent());
			finish();				
		}
	}    	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppUtils.promptLicense(this);
        // The no-title feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
    	Display display = getWindowManager().getDefaultDisplay();
    	screenWidth=display.getWidth();
    	screenHeight=display.getHeight();

        // Each extra is read in its own try, so one bad value falls back to its default without
        // losing the others; a missing TYPE reads as 0, which is the calendar order.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            try
            {
            	reportData.sortOrder = bundle.getInt("TYPE");
            }
            catch(Exception e) {
            	reportData.sortOrder = 0;//Default to calendar
            }        
            try
            {
            	id = bundle.getLong("ID", -1);
            }
            catch(Exception e) {
            	id = -1;
            }        
            try
            {
            	name = bundle.getString("NAME");
            }
            catch(Exception e) {
            	name = null;
            }        
            try
            {
            	showImport = bundle.getBoolean("SHOW_IMPORT", false);
            }
            catch(Exception e) {
            	showImport = false;
            }        
        }
        if(name==null)
        	setTitle(R.string.preview_events);
        else
        	setTitle(name);
        
        // Listens for screen on and off so ScreenReceiver can set the shared flag that onResume
        // checks.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        // Opened before the report starts and released in onDestroy.
        contactDatabase = new ContactDatabase(this);
        contactDatabase.open();
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(   
                LayoutParams.FILL_PARENT,   
                LayoutParams.FILL_PARENT);   
    	
        // buildLayout must run before startReport, since refreshReport fills listContainer and
        // writes the count labels created there.
        setContentView(buildLayout(), lp1);

        startReport();
       
    }

	/**
	 * Clears the report data, releases and nulls the database and unregisters the receiver; any
	 * exception here is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
    		reportData.clear();
			if(contactDatabase!=null) {
				contactDatabase.release();
				contactDatabase=null;
			}
			if(screenReceiver!=null)
	    		unregisterReceiver(screenReceiver);
		}
		catch(Exception e) {
		}
	}
}
