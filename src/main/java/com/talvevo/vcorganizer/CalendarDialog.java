/*
 * Shows a month or week/day calendar in a translucent window and returns the picked day to the
 * calling activity. onCreate reads the start date and clear-button options from the intent extras
 * and sizes the panel from the screen. It then builds either a vertical month grid
 * (setContentSwipeVer) or a horizontal gallery (setContentSwipeHor), depending on
 * AppSettings.isSwipeHorizontal. Both builders empty contentLayout and stack the same header, the
 * view for their mode and the optional clear row, so either can be called again to switch modes.
 * setCalendarDate moves the shown view to a new date, showDatePicker opens a picker seeded from
 * selectedDate, and returnResult sends the chosen day back as a yyyyMMdd string.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarDialog extends Activity {
	
	/**
	 * Id last passed to onCreateDialog or onPrepareDialog.
	 */
	int dialogId;
	TextView titleView;
	LinearLayout contentLayout;
	int screenWidth;
	int screenHeight;
	/**
	 * Height in pixels of the grid or gallery, set once in onCreate as six rows of one seventh of
	 * the panel width.
	 */
	int gridHeight;
	/**
	 * Width in pixels of the calendar panel: the shorter screen side, reduced on tablets and
	 * landscape phones.
	 */
	int contentWidth;
	/**
	 * Year, month and day last handed to the date picker; pickerMonth is zero-based, like
	 * Calendar.MONTH.
	 */
	int pickerYear;
	int pickerMonth;
	int pickerDay;
	ImageView swipeIcon;
	MonthAdapter monthAdapter;
	/**
	 * Date the calendar opens on, parsed from the DATE extra; onCreate sets it to now when the
	 * extra is missing or cannot be parsed.
	 */
	Calendar initCalendar;
	GridView grid;
	WeekAndDayAdapter galleryAdapter;
	ExtendedGallery gallery;
	
	ContactDatabase helper;
	
	SimpleDateFormat dateFormat=new SimpleDateFormat(AppUtils.monthYearFormat);

	/**
	 * Day treated as selected; the date picker opens on it, and setCalendarDate replaces it in
	 * horizontal mode.
	 */
	Calendar selectedDate=Calendar.getInstance();
	
	/**
	 * Read from the BUTTON and BUTTON_TITLE extras; with showButton false no clear row is built,
	 * and the title text appears only when buttonTitle is non-empty.
	 */
	boolean showButton=false;
	String buttonTitle=null;
	/**
	 * Created on the thread that constructs the activity, so messages posted to it from the worker
	 * started in loadCalendar are handled on that thread.
	 */
	final Handler uiHandler=new CalendarMessageHandler(this);
	
	/**
	 * Builds one row of seven weekday labels, starting on Sunday when sundayFirst is true and on
	 * Monday otherwise, so false gives Mon through Sun with Sunday last. Each label has zero width
	 * and weight 1, so the seven share the row equally, and the 1-pixel margins match the grid's
	 * 1-pixel spacing.
	 */
	private LinearLayout buildWeekHeader(boolean sundayFirst, int width) {
		
		LinearLayout layout=new LinearLayout(this);

		LayoutParams params=new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f);
		params.setMargins(0, 1, 1, 1);

        // Every value of i from 0 to 6 hits a case in either switch, so no label keeps this empty
        // start value.
        String display="";

        for(int i=0;i<7;i++){
        	
            if(sundayFirst){
            	
                switch(i){
                	case 0:
                	    display=getString(R.string.sun);
                	    break;
                	case 1:
                		display=getString(R.string.mon);
                		break;
                	case 2:
                		display=getString(R.string.tue);
                		break;
                	case 3:
                		display=getString(R.string.wed);
                		break;
                	case 4:
                		display=getString(R.string.thu);
                		break;
                	case 5:
                		display=getString(R.string.fri);
                		break;
                	case 6:
                		display=getString(R.string.sat);
                		break;
                		
                	default:
                		break;
                		
                }
               
            } else {
            	
                switch(i){
                	case 0:
                		display=getString(R.string.mon);
                		break;
                	case 1:
                		display=getString(R.string.tue);
                		break;
                	case 2:
                		display=getString(R.string.wed);
                		break;
                	case 3:
                		display=getString(R.string.thu);
                		break;
                	case 4:
                		display=getString(R.string.fri);
                		break;
                	case 5:
                		display=getString(R.string.sat);
                		break;
                	case 6:
                		display=getString(R.string.sun);
                		break;
                }

            }
            
            TextView text=new TextView(this);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(Color.DKGRAY);
            text.setTextSize(12);
            text.setPadding(0, 2, 0, 2);

            text.setText(display);
            layout.addView(text,params);
        
        }
        
        return layout;
    }

	/**
	 * Starts a MessageSenderThread that is given uiHandler; any exception while creating or
	 * starting it is dropped without logging.
	 */
	final void loadCalendar() {
		
		try{
			
			(new MessageSenderThread(this, uiHandler)).start();
			
		}catch(Exception e){
			
		}

	}
	
	/**
	 * Builds vertical mode: header, weekday row, a seven-column GridView of height gridHeight and,
	 * when enabled, the clear row, in that order, then starts ShowCalendarTask. removeAllViews
	 * drops the previous mode's views first, so calling this again does not duplicate rows. The
	 * grid gets no adapter here; initGridAdapter attaches one.
	 */
	final void setContentSwipeVer() {
		
		try{
			
			if (swipeIcon!=null) {
				
			    swipeIcon.setImageResource(R.drawable.swipe_ver);
			    
			}

			contentLayout.removeAllViews();
	        contentLayout.addView(buildHeader(),new LinearLayout.LayoutParams(contentWidth,LayoutParams.WRAP_CONTENT));
	        
	        grid = new GridView(this);
	        
	        grid.setVerticalSpacing(1);
	        grid.setHorizontalSpacing(1);
	        grid.setBackgroundColor(Color.GRAY);
	        grid.setFocusableInTouchMode(true);
	        grid.requestFocusFromTouch();
	        grid.setNumColumns(7);
	        // A transparent selector hides the default highlight on a tapped cell.
	        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

	        grid.setOnItemClickListener(new CalendarItemClickListener(this));
	        grid.setOnScrollListener(new CalendarScrollListener(this));

	        grid.setFocusableInTouchMode(true);
	        grid.requestFocusFromTouch();
	        
	        contentLayout.setGravity(Gravity.CENTER);
	        contentLayout.setBackgroundColor(Color.GRAY);
	        
	        contentLayout.addView(buildWeekHeader(AppUtils.isSundayFirst(helper), contentWidth),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	        contentLayout.addView(grid,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, gridHeight));

	        
			LinearLayout clearButton=buildClearButton();
	        if (clearButton!=null) {
	        	
		        contentLayout.addView(clearButton,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		        
	        }
	        
	        ShowCalendarTask showCalendarTask=new ShowCalendarTask(this);
	        
	        // API 11 and later run on the thread pool. Older versions call execute directly.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) showCalendarTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	        	else showCalendarTask.execute((Void[])null);
			
		} catch(Exception e){
			Logger.log("SetContentSwipeVer Error:"+e.getMessage());
			
		}
		
	}

	/**
	 * Attaches a MonthAdapter for c to the current grid, giving each row gridHeight/6 pixels.
	 * Because gridHeight is (width/7)*6, this is exactly width/7, e.g. 480/7 = 68, so each row is
	 * about as tall as a column is wide. It needs the grid built by setContentSwipeVer.
	 */
	final void initGridAdapter(Calendar c) {
		
         monthAdapter = new MonthAdapter(this,c,gridHeight/6,AppUtils.isSundayFirst(helper));
        grid.setAdapter(monthAdapter);
   	    // Jumps to position 1073741823, about half of Integer.MAX_VALUE; which month that position
   	    // shows is decided by MonthAdapter.
   	    grid.setSelection(1073741823); // 0x3FFFFFFF
   	    
	}
    
	/**
	 * Builds horizontal mode: header, then an ExtendedGallery of height gridHeight backed by a new
	 * WeekAndDayAdapter starting at initCalendar, then the clear row. The gallery is placed at the
	 * same large position used for the grid, and its selection and click listeners are set in
	 * setGalleryListeners.
	 */
	final void setContentSwipeHor() {
		
		try{
								
			if (swipeIcon!=null) {
				
			    swipeIcon.setImageResource(R.drawable.swipe_hor);
			    
			}
				
			contentLayout.removeAllViews();
	        contentLayout.addView(buildHeader(),new LinearLayout.LayoutParams(contentWidth,LayoutParams.WRAP_CONTENT));

			gallery = new ExtendedGallery(this);
			gallery.enabled = false;
			gallery.setSpacing(0);
			gallery.setFadingEdgeLength(0);

			Logger.log("initCalendar 3");
			
			// The old adapter gets refreshLastTouchView before it is replaced.
			if (galleryAdapter!=null) galleryAdapter.refreshLastTouchView();
				
		galleryAdapter=new WeekAndDayAdapter(this,initCalendar,screenWidth,AppUtils.isSundayFirst(helper),null,2,7,0, 14, 0, false);

			Logger.log("initCalendar 4");
			
			galleryAdapter.setWeekState(new DayWeekState());
			
			Logger.log("initCalendar 5");
			galleryAdapter.setStartDate(initCalendar);
		
			Logger.log("initCalendar 6");
			gallery.setAdapter(galleryAdapter);
			
			gallery.setFocusableInTouchMode(true);
	        gallery.requestFocusFromTouch();
	        gallery.setSelection(1073741823);
	        
	        setGalleryListeners();
	        
	        contentLayout.setGravity(Gravity.CENTER);
	        contentLayout.setBackgroundColor(Color.GRAY);
	        
	        contentLayout.addView(gallery,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, gridHeight));
	        
			LinearLayout clearButton=buildClearButton();
	        if (clearButton!=null) {
	        	
		        contentLayout.addView(clearButton,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		        
	        }
        
		} catch(Exception e){
			Logger.log("SetContentSwipeHor Error:"+e.getMessage());
			
		}
		
	}
	
	/**
	 * In horizontal mode the date is stored as selectedDate and shown by building a fresh adapter
	 * for it rather than changing the old one; this needs the gallery from setContentSwipeHor. In
	 * vertical mode initGridAdapter rebuilds the month grid instead. Exceptions are ignored, so a
	 * failed move leaves the previous view in place.
	 */
	final void setCalendarDate(Calendar calendar) {
		
		try{
			
			if (AppSettings.isSwipeHorizontal(this)) {
			
				Logger.log("setCalendarDate");
				
				selectedDate = calendar;
				
				if (galleryAdapter!=null) galleryAdapter.refreshLastTouchView();
				
			galleryAdapter=new WeekAndDayAdapter(this,calendar,screenWidth,AppUtils.isSundayFirst(helper),null,2,7,0, 14, 0, false);
				
				galleryAdapter.setWeekState(new DayWeekState());
				
				galleryAdapter.setStartDate(calendar);
			
				gallery.setAdapter(galleryAdapter);
				
				gallery.setFocusableInTouchMode(true);
		        gallery.requestFocusFromTouch();
		        gallery.setSelection(1073741823);
		        
			} else {
				
			    initGridAdapter(calendar);
				
			}
			
		} catch(Exception e){
			
		}
	    	    
	}

	private void setGalleryListeners() {
		
	    gallery.setOnItemSelectedListener(new CalendarItemSelectedListener(this));
	    gallery.setOnItemClickListener(new CalendarSelectClickListener(this));  
		
	}
	
	/**
	 * True only when width is strictly less than height, so a square screen counts as landscape.
	 */
	private boolean isPortrait() {
		
		return screenWidth<screenHeight;
		
	}
	
	/**
	 * Returns null when showButton is false, and both content builders check for that before
	 * adding the row. Otherwise the optional title text takes the spare width at weight 1, which
	 * pushes the Clear button, padded with spaces, to the right.
	 */
	private LinearLayout buildClearButton() {
		
		if (showButton) {
			
			LinearLayout headerLayout=new LinearLayout(this);
			
			headerLayout.setPadding(20, 10, 20, 5);
			
			if (AppUtils.isSyncModeAuto()) {
				
				headerLayout.setBackgroundColor(Color.DKGRAY); 
				
			} else {
				
				headerLayout.setBackgroundColor(Color.BLACK); 
				
			}
		
			Button button = new Button(this);
			
			button.setText("    "+getString(R.string.clear)+"    ");
	
				button.setOnClickListener(new CalendarDialogClearClickListener(this));
			
			if (!AppUtils.isNullOrEmpty(buttonTitle)) {
				
				TextView taskTypeText = new TextView(this);
	        
				taskTypeText.setText(buttonTitle);
		        taskTypeText.setTextColor(Color.WHITE);

				headerLayout.addView(taskTypeText,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));
				
			}
			
			headerLayout.setGravity(Gravity.RIGHT);
			
			headerLayout.addView(button);
			
			return headerLayout;
			
		} else {
		
			return null;
			
		}
		
	}

	/**
	 * The first call builds the dialog through onCreateDialog; later calls reuse it after
	 * onPrepareDialog.
	 */
	final void showDatePicker() {
		
		showDialog(DATE_DIALOG_ID);
		
	}
	
	/**
	 * Builds the top bar: a tappable title area (titleView plus a search icon) that takes the
	 * spare width, and an underlined Today link on its right. titleView is replaced by a new,
	 * empty TextView on each call. headerLayout is created before the try, so callers get a view
	 * even when a later step fails.
	 */
	private LinearLayout buildHeader()
	{
		
		LinearLayout headerLayout=new LinearLayout(this);
		try {
			
			headerLayout.setPadding(0, 0, 0, 5);
			
			if (AppUtils.isSyncModeAuto()) {
				
				headerLayout.setBackgroundColor(Color.DKGRAY); 
				
			} else {
				
				headerLayout.setBackgroundColor(Color.BLACK); 
				
			}
	        
	        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
	        
	        titleView = new TextView(this);
	        
	        titleView.setTextSize(22);
	        titleView.setTextColor(Color.BLACK);
	        
	        titleView.setPadding(10, 5, 0, 0);
	        titleView.setGravity(Gravity.BOTTOM);
	        
			SpannableString spantext = new SpannableString(titleView.getText());

		    spantext.setSpan(new UnderlineSpan(), 0, spantext.length(), 0);	    

		    titleView.setText(spantext);
	        
	        TextView todayText = new TextView(this);

	        todayText.setTextColor(Color.WHITE);
	        todayText.setText(R.string.group_today);
	       
	        todayText.setPadding(10, 10, 10, 10);
	        todayText.setGravity(Gravity.BOTTOM);
	        
			SpannableString spanToday = new SpannableString(todayText.getText());

		    spanToday.setSpan(new UnderlineSpan(), 0, spanToday.length(), 0);	    

		    todayText.setText(spanToday);

		    todayText.setOnClickListener(new TodayClickListener(this));
	        
			ImageView searchIcon = new ImageView(this);

			searchIcon.setImageResource(R.drawable.searchbw24);

			
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.BOTTOM);
			
			layout.addView(titleView,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));
			layout.addView(searchIcon);
			
            layout.setBackgroundResource(R.drawable.buttonimg);
			
            layout.setOnClickListener(new CalendarDialogTitleClickListener(this));	        
	        
	        LinearLayout.LayoutParams titleParam=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1f);
	        titleParam.setMargins(10, 5, 0, 0);
	        
	        headerLayout.addView(layout,titleParam);
	        
	        LinearLayout.LayoutParams todayParam=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
			todayParam.setMargins(10, 0, 10, 0);
	        
	        headerLayout.addView(todayText,todayParam);
			
		} catch (Exception e) {
			
			Logger.log("initHeader Error:"+e.getMessage());
			
		}
        
        return headerLayout;
		
	}
		        
	/**
	 * Passed to showDialog by showDatePicker; onCreateDialog does not check the id and builds a
	 * date picker for any id.
	 */
	static final int DATE_DIALOG_ID = 4;
	
	/**
	 * Puts cl under DATE as an eight-digit yyyyMMdd string and sets RESULT_OK. If formatting
	 * fails, the caller still receives OK, but with no DATE extra.
	 */
	void returnResult(Calendar cl) {
		
		Bundle bundle = new Bundle();
		Intent mIntent=new Intent();
		
		try{
			
			String d=new SimpleDateFormat("yyyyMMdd").format(cl.getTime());
			bundle.putString("DATE",d);
			
		}catch(Exception e){
			Logger.log("returnOK Error:"+e.getMessage());
		}

		// The result must be set before the delayed finish below for the caller to receive this
		// intent.
		mIntent.putExtras(bundle);
		setResult(RESULT_OK,mIntent);
		
		// finish a moment later
		postHandler.postDelayed(finishRunnable, 150);
		
	}
	    
	  /**
	   * Order matters: contentLayout and swipeIcon are created, and initCalendar is made non-null,
	   * before setContentSwipeHor or setContentSwipeVer runs, since both use them.
	   */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    helper=new ContactDatabase(this);

	    helper.open();
	    
	    Bundle extras = getIntent().getExtras();
	    
	    if(extras !=null) {
			
	        try{
	        	
	        	// A missing DATE leaves initCalendar null; it is set to now further down.
	        	String dateYMD=extras.getString("DATE");
				if (dateYMD!=null) {
					
					initCalendar=AppUtils.parseDate2(dateYMD);

				}
				
	        }catch(Exception e){
	        	
				initCalendar=null;
				
			}
	        
	        try{
	        	
	        	buttonTitle=extras.getString("BUTTON_TITLE");

	        }catch(Exception e){
	        	
				buttonTitle=null;
				
			}
	        
	        try{
	        	
	         // getBoolean gives false when BUTTON is absent.
	         showButton=extras.getBoolean("BUTTON");

	        }catch(Exception e){
	        	
				showButton=false;
				
	        }
	        
	    }
	    
		Display display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		
		// The panel is sized from the shorter screen side: two thirds on tablets, 80 % on
		// landscape phones, all of it on portrait phones. For example, an 800x480 phone gives 480
		// * 0.80 = 384.
		int width=screenWidth<screenHeight ? screenWidth : screenHeight;
		
		if (AppUtils.isTabletScreen(this)) {
			
			width=width*2/3;
			
		} else if (!isPortrait()) {
			
			width=(int) ((double) width*0.80);
			
		}
		
		// Integer division comes first, e.g. 384/7 = 54 and 54*6 = 324, so gridHeight is a
		// multiple of 6.
		gridHeight=(width/7)*6;

		contentWidth = width;
		
	    LinearLayout layout=new LinearLayout(this);
	    
	    layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // Semi-transparent gray behind the panel; taps on it go to
        // CalendarDialogOutsideClickListener.
        int ARGB = 0xAA666666;
        layout.setBackgroundColor(ARGB);
        
        try {

        	if (this.initCalendar==null) this.initCalendar=Calendar.getInstance();
        	
        	// selectedDate and initCalendar now refer to the same Calendar object, so a setter
        	// call on one changes the other.
        	selectedDate=this.initCalendar;

            contentLayout=new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
			
            layout.setOnClickListener(new CalendarDialogOutsideClickListener(this));
	    
            
            LayoutParams pParams=null;
            
	        // Portrait phones let the panel fill the width; tablets and landscape phones use the
	        // computed width.
	        if (AppUtils.isTabletScreen(this)) {
		        
	            pParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
	    		
	    	} else {
	    		
		        if (isPortrait()) {
		        	
		        	pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        	
		        } else {
		        	
		            pParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		        	
		        }
	    		
	    	}
        	
        	if (this.initCalendar==null) Logger.log("initCal is null");
        	else Logger.log("initCal: "+AppUtils.formatDateKey(this.initCalendar));
        	
			pParams.setMargins(10, 10, 10, 0);
			layout.addView(contentLayout,pParams);
	        setContentView(layout);
            
	        swipeIcon = new ImageView(this);

	        // The icon matches the current mode; setContentSwipeHor and setContentSwipeVer set it
	        // again when modes change.
	        if (AppSettings.isSwipeHorizontal(this)) {
		        
	        	swipeIcon.setImageResource(R.drawable.swipe_hor);
		        
	        } else {
	        	
	        	swipeIcon.setImageResource(R.drawable.swipe_ver);
	        	
	        }
	        
            
	        LayoutParams hParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
	        hParams.setMargins(10, 10, 10, 10);

            
            LinearLayout iLayout=new LinearLayout(this);
			iLayout.addView(swipeIcon, hParams);

			iLayout.setBackgroundResource(R.drawable.buttonimg);
            
            iLayout.setOnClickListener(new CalendarDialogSwipeToggleClickListener(this));
	        
	        if (AppSettings.isSwipeHorizontal(this))  setContentSwipeHor();
	        	else setContentSwipeVer();
	        
            pParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			pParams.setMargins(10, 20, 10, 10);
			layout.addView(iLayout, pParams);
	
			// The mode toggle is hidden on landscape phones.
			if (isPortrait() || AppUtils.isTabletScreen(this)) {
				
				iLayout.setVisibility(View.VISIBLE);
				
			} else {
				
				iLayout.setVisibility(View.GONE);

			}
	
        } catch(Exception e) {
        	Logger.log("onCreate CalendarDialog Error:"+e.getMessage());
			
        }
	    
	  }

	/**
	 * Used only by returnResult to run finishRunnable after a delay.
	 */
	private Handler postHandler = new Handler();
	
	private Runnable finishRunnable=new FinishDialogRunnable(this);
	
	private DatePickerDialog.OnDateSetListener onDateSetListener=new CalendarDialogDateSetListener(this);
	    
	  /**
	   * Opens the picker on selectedDate, or on now if it is null; returns null if building the
	   * dialog throws.
	   */
	  @Override
	  protected Dialog onCreateDialog(int id) {
	      
		dialogId=id;
	      
		  try{
			  
			  Calendar c=selectedDate;
			  
			  if (c==null) c = Calendar.getInstance();
			  
	      pickerYear = c.get(Calendar.YEAR);
	      pickerMonth = c.get(Calendar.MONTH);
	      pickerDay = c.get(Calendar.DAY_OF_MONTH);
	      return new DatePickerDialog(this,
	          onDateSetListener, pickerYear, pickerMonth, pickerDay);
	          
		  } catch (Exception e) {
			  return null;
		  }
	      
	  }
	  
	/**
	 * Detaches the gallery's adapter and closes the database. Each step has its own try, so a
	 * failure in one does not skip the others.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		try{

			if (galleryAdapter!=null) galleryAdapter.refreshLastTouchView();
				
			galleryAdapter=null;

		} catch (Exception e) {
			
		}

		try{

			if (gallery!=null) gallery.setAdapter(null);
				
			gallery=null;

		} catch (Exception e2) {
			Logger.log("Clear gDayWeek Error:"+e2.getMessage());

		}

		try{
			
			if (helper!=null) {
				
				helper.close();
				helper=null;
				
			}
		
		} catch(Exception e){

		}
		
	}
	  
	/**
	 * Managed dialogs are created once and reused, so this step moves the picker to selectedDate
	 * each time it is shown. Without it, the picker would keep the date from its first opening.
	 * The cast assumes the dialog is a DatePickerDialog; any exception is ignored.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    
		dialogId=id;
		
		try {
			Calendar c = selectedDate;
			if (c == null) c = Calendar.getInstance();
			pickerYear = c.get(Calendar.YEAR);
			pickerMonth = c.get(Calendar.MONTH);
			pickerDay = c.get(Calendar.DAY_OF_MONTH);
			((DatePickerDialog) dialog).updateDate(pickerYear, pickerMonth,
					pickerDay);
		} catch (Exception e) {

		}

	}
	
}
