/*
 * Builds the pages of an events home-screen widget, one RemoteViews per adapter position, as a day
 * list, a month grid or a week grid. getViewAt loads the widget's EventWidgetConfig once, reads
 * its mode, date, search text and theme, and hands off to buildDayView, buildMonthView or
 * buildWeekView. Each builder moves the configured date by the position with shiftCalendar and
 * fetches items with queryEvents. It then walks the items assuming ascending group-key order: the
 * day list turns them into rows through buildEventRow, while the grids pass a running list index
 * from one fillDayCell call to the next. Taps become broadcast PendingIntents to
 * WidgetEventsProvider that carry the widget id and a date or entry. onCreate opens the
 * TaskDatabase that queryEvents and the settings lookups read, and onDestroy closes it.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.BitmapLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Positions here are whole pages, not single events; getCount and getViewAt decide what a position
 * means from the stored mode.
 */
class EventsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	/**
	 * Width in pixels to which month-cell background pictures are decoded. It is static, so every
	 * instance shares it, and each constructor resets it to a seventh of the screen width, e.g.
	 * 1080 px wide gives 154.
	 */
	static int cellWidth = 2048;
    static int maxRows = 100000;
    /**
     * Decode options shared by every bitmap decode in this class. Callers set inSampleSize right
     * before each decode, 4 for week cells and 2 for list rows, because an earlier call may have
     * left a different value; 4 decodes at a quarter of the width and height.
     */
    static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    static int alertColor = Color.argb(250, 250, 50, 50);

    /**
     * Opened in onCreate and closed in onDestroy. queryEvents reads the cache, sort and show-tasks
     * settings from it and the grid builders read the week-start setting, so it is null before
     * onCreate and after onDestroy.
     */
    TaskDatabase settingsStore;
    private Context context;
    /**
     * Taken from the intent in the constructor, used to load this widget's configuration, and put
     * into every click PendingIntent so the provider can tell which widget was tapped.
     */
    private int widgetId=-1;
    /**
     * Overwritten from the configuration at the start of every getViewAt before a builder runs;
     * queryEvents turns a non-empty value into a filter and also passes it to the direct loader.
     */
    String searchQuery = "";
    /**
     * Passed by buildDayView to buildEventRow as its sdkVersion argument; at 8 and above the
     * category strip is colored.
     */
    int firstDay = AppUtils.getSdkVersion();
    /**
     * Loaded lazily by whichever of getCount or getViewAt runs first and never reset, so this
     * instance keeps the configuration it first read.
     */
    EventWidgetConfig viewState = null;

    public EventsRemoteViewsFactory(Context context, Intent intent) 
    {
    	Logger.log("StackRemoteViewsFactoryEvent Constructor" );
        this.context = context;
        // A missing extra yields AppWidgetManager.INVALID_APPWIDGET_ID, which replaces the -1
        // default.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        
        // API level 12 (HONEYCOMB_MR1) and above initialise BitmapCache, earlier levels
        // SupportBitmapCache, before any picture is decoded.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1)
        	BitmapCache.init();
        else
        	com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
	    
	     // Integer division spreads the screen width over seven day columns.
	     cellWidth = context.getResources().getDisplayMetrics().widthPixels / 7;
    }


	/**
	 * Fills the cell rv for the day cd with a title view and up to maxDayRows item rows, scanning
	 * arrItems from DayIndex, and returns the index where the next cell should start. viewType 2
	 * selects the week layout, any other value the month layout. Items are matched on the first
	 * eight characters of their group key, which relies on ascending key order: smaller keys are
	 * skipped and the first larger key ends the day. A negative DayIndex draws a blank title with
	 * no items and is returned unchanged.
	 */
	private static int fillDayCell(Context context,RemoteViews rv, ArrayList<EventWrapper> arrItems, boolean showAll,Calendar cd,int DayIndex,boolean boolShowTitle,boolean isSelectedRow,int viewType,int myTheme)
	{
			int countItems = arrItems.size();
	        // Time-only format, used for the start-time prefix in week cells.
	        SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.timeFormat);
	        // Five rows per cell in the month grid and eight in the week grid; a tablet screen
	        // raises either to ten further down, after the title is built.
	        int maxDayRows = 5;
            int dayNumber = cd.get(Calendar.DAY_OF_MONTH);
            // Key of the day being drawn, compared with the first eight characters of each item's
            // group key.
            String currentGroup =  AppUtils.formatDateKey(cd);
	        int sdkVersion = AppUtils.getSdkVersion(); 
			String strBgUrl = null;
	        
			if(viewType== 2)
        	maxDayRows = 8;  
			
			RemoteViews rvt;
	    	if(viewType==2)
	    	{
	    		rvt =  new RemoteViews(context.getPackageName(),R.layout.widget_event_week_group);
				// Week header priority is today (red theme style), then Sunday (DAY_OF_WEEK 1,
				// blue), then plain. The Sunday test also needs DayIndex of zero or more, so the
				// trailing blank cell drawn with -1 gets the plain header.
				if (AppUtils.isSameDay(cd,Calendar.getInstance()))
				{	   
					rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).redDrawable);
					WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).redTextColor);
					WidgetHelper.setTextColor(rvt,R.id.txt_title2,ThemeStyles.getTheme(myTheme).redTextColor);
				}
				else if(cd.get(Calendar.DAY_OF_WEEK)==1 && DayIndex>=0)
				{			
					rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).blueDrawable);
					WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).blueTextColor);
					WidgetHelper.setTextColor(rvt,R.id.txt_title2,ThemeStyles.getTheme(myTheme).blueTextColor);
				}
				else
				{
					rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).backgroundDrawable);
					WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).textColor);
					WidgetHelper.setTextColor(rvt,R.id.txt_title2,ThemeStyles.getTheme(myTheme).textColor);
				}
			
			}
	    	else
	    	{
	    		// Look up a background image among this day's items and draw it in the cell
	    		try
	    		{
	    			// The picture search follows the same ordering rules as the item loop below:
	    			// earlier days' keys are skipped and a later day's key stops the scan. It
	    			// keeps the latest picture path seen and stops at the first item that starts
	    			// on this day once any picture is known, so such an item ends the search even
	    			// if it has no picture of its own.
	    			for(int k=DayIndex;k<countItems;k++)
	    			{
	    				String strKey = arrItems.get(k).getGroupKey().substring(0,8);
	    				if(strKey.compareTo(currentGroup)<0)
	    					continue;
	    				if(strKey.compareTo(currentGroup)!=0)
	    					break;
	    				EventItem ei = arrItems.get(k).getItem();
	    				if(ei.picturePath!=null)
	    					strBgUrl = ei.picturePath;
	    				if(ei.getStartDateTime().substring(0,8).compareTo(strKey)==0 && strBgUrl!=null)
	    					break;
	    			}
	    			if(strBgUrl!=null)
	    			{
	    				// A failed decode is only logged; strBgUrl keeps its value, so the title
	    				// and item colors below still switch to the white-on-gray style.
	    				rv.setViewVisibility(R.id.widget_cell_img, View.VISIBLE);
	    				rv.setImageViewBitmap(R.id.widget_cell_img, BitmapLoader.decodeScaledBitmap("wedget_month_cell", strBgUrl, cellWidth, null));
	    			}
	    		}
	    		catch(Exception ie)
	    		{
	    			Logger.log("Draw widght cell Image Error: " + ie.getMessage());
	    		}

	    		// The selected layout gets no color override. Other month titles take today, then
	    		// Sunday, then picture, then plain, in that priority.
	    		if(isSelectedRow)
	    		{
	    			rvt =  new RemoteViews(context.getPackageName(),R.layout.widget_cell_title_selected);
	    		
	    		}
	    		else
	    		{
	    			rvt =  new RemoteViews(context.getPackageName(),R.layout.widget_cell_title);
    			
		    		if (AppUtils.isSameDay(cd,Calendar.getInstance()))
					{	   
		    			rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).redDrawable);
		    			WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).redTextColor);
		            }
					else if(cd.get(Calendar.DAY_OF_WEEK)==1)
					{			
						rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).blueDrawable);
						WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).blueTextColor);
					}
					else if (strBgUrl!= null )
					{
						// White text on a gray of alpha 0x77 keeps the day number readable over
						// the background picture.
						WidgetHelper.setTextColor(rvt,R.id.txt_title,Color.WHITE);
						WidgetHelper.setBackgroundColor(rvt,R.id.txt_title,0x77555555);
					}
					else
					{
            			rvt.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).plainDrawable);
            			WidgetHelper.setTextColor(rvt,R.id.txt_title,ThemeStyles.getTheme(myTheme).plainTextColor);
					}
		    		
	    		}
	    	}
	    
			// Blank cells get a single space as their title instead of a day label.
			if(DayIndex<0)
			{
				rvt.setTextViewText(R.id.txt_title," ");
			}
			else {
				// Week cells show two lines, the short weekday name and the day with short month,
				// both in the default locale; month cells show only the day of month.
				if(viewType== 2)
        		{
					SimpleDateFormat sdf2 = new SimpleDateFormat("EEE");
	  		        SimpleDateFormat sdf3 = new SimpleDateFormat("d, MMM");
	  		      rvt.setTextViewText(R.id.txt_title, sdf2.format(cd.getTime()));
	  		      rvt.setTextViewText(R.id.txt_title2, sdf3.format(cd.getTime()));
        		}
	        	else
	        	{
					rvt.setTextViewText(R.id.txt_title,Integer.toString(dayNumber));
	        	}
			}
			
					// Show weak of year left side both in month & week view	
			int visWeek = View.GONE;        		
			// Only the month grid's first column passes boolShowTitle, so each month row shows its
			// week-of-year number at the left; every other cell hides the label.
			if(boolShowTitle)
			{
				rvt.setTextViewText(R.id.txt_weekofyear, ""+cd.get(Calendar.WEEK_OF_YEAR));
				visWeek = View.VISIBLE;
			}
			
			rvt.setViewVisibility(R.id.txt_weekofyear, visWeek);
			// The title goes in before any item rows, so it is the cell's first child.
			WidgetHelper.addChildView(rv,R.id.widget_cell,rvt);
				
			// Blank cells stop here without scanning arrItems; the week view ignores this return
			// value.
			if(DayIndex<0)
				return DayIndex;
	    
	    //==========================================================
	    // If TABLET screen->show more rows
	    //==========================================================
	    
	    if(AppUtils.isTabletScreen(context))
	        maxDayRows=10;

	    // Counts rows added for this day; compared with maxDayRows after each row.
	    int dayRowCount = 0;
	    
	    int i;
        // i lives outside the loop so that running off the end returns countItems, leaving later
        // cells nothing to scan.
        for(i=DayIndex;i<countItems;i++)
        {
        	String strKey = arrItems.get(i).getGroupKey();
          	strKey = strKey.substring(0,8);   
	       	// Keys smaller than this day's fall through both tests and are skipped.
	       	if(strKey.compareTo(currentGroup)>=0)
	        {
	           	if(strKey.compareTo(currentGroup)==0)
	           	{
		            dayRowCount++;
	           		EventItem ei = arrItems.get(i).getItem();
	   	          	RemoteViews rvs; 
		   	        
	           		if(viewType== 2)
	           			rvs = new RemoteViews(context.getPackageName(),R.layout.widget_cell_item_week);
		   	        else
		   	        	rvs = new RemoteViews(context.getPackageName(),R.layout.widget_cell_item);
		         
	           		if(viewType== 2)
	           		{	  		     
		  		        try
		  		        {
		  		        	// Week cells show the item's icon at a quarter size when one is set; a
		  		        	// failing lookup or decode is only logged.
		  		        	if(!AppUtils.isNullOrEmpty(ei.icon))
		  		        	{
		  		        		bitmapOptions.inSampleSize=4;
		  		        		rvs.setImageViewBitmap(R.id.img_icon, BitmapFactory.decodeResource(context.getResources(),IconManager.iconIdForIndex(ei.icon),bitmapOptions));
		  		        		rvs.setViewVisibility(R.id.img_icon, View.VISIBLE);
		  		        	}
		  		        	else
		  		        		rvs.setViewVisibility(R.id.img_icon, View.GONE);
		  		        }
		  		        catch(Exception fe)
		  		        {
		  		        	Logger.log("drawEventIcons Event Icon Error:" + fe.getMessage());
		  		        }
	           		}
			        
		            // Row text is the item's getRecurrenceRule() value. In the week grid it gets a
		            // start-time prefix when the wrapper's progress is 0, it is not read-only, and
		            // the item's start day equals this day, so items that began on an earlier day
		            // show text only.
		            String displayItem = ei.getRecurrenceRule();           
		            if((viewType==2) && arrItems.get(i).getProgress()==0 && !arrItems.get(i).isReadOnly() && arrItems.get(i).getItem().getStartDateTime().substring(0,8).compareTo(strKey)==0)	
		   	        	displayItem = sdf.format(AppUtils.parseDateKey(arrItems.get(i).getItem().getStartDateTime()).getTime())  + " " + displayItem;
			        
		      	  rvs.setTextViewText(R.id.txt_title,displayItem);
		      	  
		   	       // A negative cachedTime selects the default color for the item's category name;
		   	       // otherwise ei.position is used directly as the strip color. buildEventRow
		   	       // applies the same rule.
		   	       if (ei.cachedTime<0)
		  	      	rvs.setInt(R.id.widget_item_cate, "setBackgroundColor",CategoryInfo.getDefaultColorByName(CategoryInfo.getItemCategoryNameByType(context, ei.getItemType(), ei.getEntryId())));	           	
		           else
		        	rvs.setInt(R.id.widget_item_cate, "setBackgroundColor",ei.position);
		            
		            // Item text follows the title's style: plain theme color without a picture,
		            // white on translucent gray with one.
		            if(strBgUrl==null)
		      	      WidgetHelper.setTextColor(rvs,R.id.txt_title,ThemeStyles.getTheme(myTheme).plainTextColor);
		            else
		            {
		      	      WidgetHelper.setTextColor(rvs,R.id.txt_title,Color.WHITE);
		      	      WidgetHelper.setBackgroundColor(rvs,R.id.txt_title,0x77555555);              		              		          
		            }
		            
			        WidgetHelper.addChildView(rv,R.id.widget_cell,rvs);
			                 
			        // At the cap an extra "..." row is added and i is returned, not i+1; the next
			        // cell resumes at i and skips this day's leftover items because their keys are
			        // smaller than its own. With a cap of 5 and seven items on one day, five rows
			        // and "..." are drawn, and items six and seven are skipped by the next cell.
			        if(dayRowCount>=maxDayRows)
			        {
			        	RemoteViews rvss; 
			   	        if(viewType== 2)
			   	        {	  		     
			        	  rvss = new RemoteViews(context.getPackageName(),R.layout.widget_cell_item_week);			   	       
			        	}
			   	        else
			        	  rvss = new RemoteViews(context.getPackageName(),R.layout.widget_cell_item);
			          
						rvss.setTextViewText(R.id.txt_title,"...");
			
			            // At SDK 8 and above the ellipsis row's strip gets the default color for a
			            // null category name; below that the strip is hidden.
			            if(sdkVersion>=8) 
			           	 rvss.setInt(R.id.widget_item_cate, "setBackgroundColor",CategoryInfo.getDefaultColorByName(null));
					   	    else 
			           		rvss.setViewVisibility(R.id.widget_item_cate, View.GONE);
			               
			            WidgetHelper.addChildView(rv,R.id.widget_cell,rvss);
			    		return i;
			        }
				}
	            else 
	            	return i;
			}
		}
     		
		// Reached when the list is exhausted; i then equals countItems.
		return i;
    }
	    
    
    /**
     * Returns the 1-based column of c in a week. With Sunday first it is DAY_OF_WEEK itself,
     * Sunday 1 through Saturday 7; with Monday first, Monday is 1 and Sunday moves to 7, e.g.
     * Wednesday (DAY_OF_WEEK 4) gives 3. The grid builders step back dayIndex minus one days to
     * reach the week's first column.
     */
    private static int getDayIndex(Calendar c,boolean startOnSunday)
    {
        int day = c.get(Calendar.DAY_OF_WEEK);

        if(startOnSunday)
            return(day);

        if(day==Calendar.SUNDAY)
            return(7);

        return(day-1);
    }


    private RemoteViews buildEventRow(Context context, EventItem ei,String currentGroup,int sdkVersion,int myTheme)
    {

        SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.timeFormat);
        // Formats for ranges that leave the day: time with day and month, and the same with a
        // two-digit year added.
        String timeDateFormat = AppUtils.timeFormat + " " + AppUtils.dayMonthFormat;
        String timeDateYearFormat = AppUtils.timeFormat + " " + AppUtils.dayMonthFormat + " yy";

        SimpleDateFormat sdf2 = new SimpleDateFormat(timeDateFormat);
        SimpleDateFormat sdf3 = new SimpleDateFormat(timeDateYearFormat);

        String titleText = ei.getRecurrenceRule();
        String footerText = ei.getAttendees();
		
		String start = ei.getStartDateTime();
        String end =   ei.getEndDateTime();
		if (ei.getAllDayText().compareTo("True") ==0 || ei.getItemType()==1 || ei.getItemType()==2)
		{
	         //nothing todo
		}
		else
		{
	         String county = "";
	         // An item that starts and ends on this day shows just the two times. Otherwise each
	         // end shows time, day and month, and an end whose year, the first four characters of
	         // its key, differs from the displayed day's year also gets the year; an event carried
	         // over from the previous year shows its start with the year and its end without.
	         if (currentGroup.compareTo(start.substring(0, 8)) == 0 && currentGroup.compareTo(end.substring(0, 8)) == 0)		         	
	         {
	        	 county = sdf.format(AppUtils.parseDateKey(start).getTime()) + " - " + sdf.format(AppUtils.parseDateKey(end).getTime()); 
	         }
	         else if (currentGroup.compareTo(start.substring(0, 8)) == 0 && currentGroup.compareTo(end.substring(0, 8)) == 0)
	        	 county = "";
	         else
	         {
	        	 Calendar cls = AppUtils.parseDateKey(start);
	        	 
	             if (currentGroup.substring(0, 4).compareTo(start.substring(0, 4)) == 0)
	            	 county = sdf2.format(cls.getTime());
	             else
	            	 county = sdf3.format(cls.getTime());
	            
	             Calendar cle = AppUtils.parseDateKey(end);
	            
	             if (currentGroup.substring(0, 4).compareTo(end.substring(0, 4)) == 0)
	            	 county = county + " - " + sdf2.format(cle.getTime());
	             else
	            	 county = county + " - " + sdf3.format(cle.getTime());
	         }
	
	         if (!AppUtils.isNullOrEmpty(footerText))
	         {
	              if (county.length() != 0) 
	            	  footerText = county + ", " + footerText;
	         }
	         else
	        	 footerText = county;
		}
			
        RemoteViews rvs;

    	rvs= new RemoteViews(context.getPackageName(),R.layout.widget_event_row);
        
    	 try
         {
    		 // Both lines and the container start from the theme's plain style before
    		 // type-specific icons are set.
    		 int colorLeft = ThemeStyles.getTheme(myTheme).plainDrawable;
    		 int colorR = ThemeStyles.getTheme(myTheme).plainTextColor;

        	 rvs.setInt(R.id.widget_event_row_container, "setBackgroundResource", colorLeft);
             rvs.setInt(R.id.widget_event_row_line1, "setTextColor", colorR);
             rvs.setInt(R.id.widget_event_row_line2, "setTextColor", colorR);
       
       	
       	     // Each case hides the icons it does not use before showing its own; item types other
       	     // than 0, 1 and 2 keep the layout's defaults.
       	     switch(ei.getItemType())
       	     {
	             case 0:
	             try
	             {
                     rvs.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
            	     rvs.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
            	     rvs.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
            	     rvs.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
       
            	        // A negative cachedTime picks one of three event icons by sortOrder (1, 2,
            	        // or any other value); otherwise the plain event icon is shown with the
            	        // android16 drawable.
            	        if(ei.cachedTime<0)
            	        {         
            	        	if(ei.sortOrder==1)
            	        		rvs.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.VISIBLE);   
                        	else if(ei.sortOrder==2)
                        		rvs.setViewVisibility(R.id.widget_event_row_item_image_evente, View.VISIBLE);    
                        	else
                        		rvs.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);       
            	        }
            	        else        
            	        {
            	        	rvs.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);      
            	        	rvs.setImageViewResource(R.id.widget_event_row_item_image_event, R.drawable.android16);            
            	        }
            	        
            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
              
            	    	// Importance 1 hides the marker column; 2 shows the high marker and any
            	    	// other value the low one.
            	    	if(ei.getImportance()==1)
            	    		rvs.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);  
            	    	else
            	        { 
            	    		rvs.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);            
            	          
            	    		if(ei.getImportance()==2)
            	    		{
            	    			rvs.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);     
            	    			rvs.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);         
            	    		}
            	            else
                            {
            	            	rvs.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);        
            	            	rvs.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);                
                            }
            	        }            

            	    if(AppUtils.isNullOrEmpty(ei.icon))
            	    	rvs.setViewVisibility(R.id.widget_event_row_item_icon, View.GONE);
            	    else
            	    {
            	    	try
            	    	{
            	    		rvs.setViewVisibility(R.id.widget_event_row_item_icon, View.VISIBLE);
            	    		// Half-size decode for the row icon; a failure here is swallowed and
            	    		// the icon view stays visible.
            	    		bitmapOptions.inSampleSize=2;
            	    		rvs.setImageViewBitmap(R.id.widget_event_row_item_icon, BitmapFactory.decodeResource(this.context.getResources(),IconManager.iconIdForIndex(ei.icon),bitmapOptions));
            	    	} catch(Exception ie){}
            	    }
			         } catch(Exception fe){ Logger.log("setImageViewResource  Error:" + fe.getMessage()); }
			         
	                break;
	                case 2:
	         
			         try
			         {
				        rvs.setViewVisibility(R.id.widget_event_row_item_image_blank, View.VISIBLE);
                
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
	                    rvs.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
	            	    rvs.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
	                   
	            	    rvs.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);
        
	            	    // Busy status 101 shows the celebration image, 100 the birthday image, and
	            	    // any other value the contacts image, all in the blank slot.
	            	    if(ei.getBusyStatus()==101)
	            	    	rvs.setImageViewResource(R.id.widget_event_row_item_image_blank,R.drawable.celebration16);
	            	    else if(ei.getBusyStatus()==100)
	            	    	rvs.setImageViewResource(R.id.widget_event_row_item_image_blank,R.drawable.birthday16);
	            	    else
	            	    	rvs.setImageViewResource(R.id.widget_event_row_item_image_blank,R.drawable.contacts16);
           
			         } catch(Exception fe){  Logger.log("setImageViewResource  Error:" + fe.getMessage()); }
	         
	                break;
	            case 1:
	         
		            // Overdue means the start day key sorts before today's key; if the start
		            // string is shorter than eight characters the error is logged and the task
		            // counts as not overdue.
		            int showOverDueIcon = 0;
		            try{ if (ei.getStartDateTime().substring(0, 8).compareTo(AppUtils.formatDateKey(Calendar.getInstance())) < 0) showOverDueIcon = 1;  } catch (Exception fe){ Logger.log("Check Overdue Error:" + fe.getMessage());  }
       
		            try
		            {
		       	       rvs.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
		       	       rvs.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
		       	       rvs.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
        	           rvs.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
        	           rvs.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
        	         
        	           rvs.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
            	       rvs.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
            	       rvs.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
        	 
			           // A completed task always shows the completed icon. An open task shows the
			           // overdue icon when overdue, otherwise taskr when sortOrder is 1 and the
			           // plain task icon for any other value.
			           if(showOverDueIcon==1)
			           {
			        	   if(ei.isComplete())
			        		   rvs.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE); 
			        	   else 
			        		   rvs.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.VISIBLE);
			           }
			           else
				       {
			        	   if(ei.isComplete())
			        		   rvs.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);     
			        	   else
			        	   {
			       
			        		   if(ei.sortOrder==1)		       
			        			   rvs.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.VISIBLE);  
			        		   else        
			        			   rvs.setViewVisibility(R.id.widget_event_row_item_image_task, View.VISIBLE);    
			        	   }
		       
				       }
		       
			           if(ei.getImportance()==1)		       
			        	   rvs.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.GONE);  
		     
				       else
				       {
				    	   rvs.setViewVisibility(R.id.widget_event_row_ll_right_imp, View.VISIBLE);            
		            	          
				    	   if(ei.getImportance()==2)
		            	   {
				    		   rvs.setViewVisibility(R.id.widget_event_row_item_image_high, View.VISIBLE);     
				    		   rvs.setViewVisibility(R.id.widget_event_row_item_image_low, View.GONE);         
		            	   }
		            	   else
		            	   {
		            		   rvs.setViewVisibility(R.id.widget_event_row_item_image_low, View.VISIBLE);        
		            		   rvs.setViewVisibility(R.id.widget_event_row_item_image_high, View.GONE);                
		            	   }
		            }            

			           if(AppUtils.isNullOrEmpty(ei.icon))
			        	   rvs.setViewVisibility(R.id.widget_event_row_item_icon, View.GONE);
			           else
			           {
			        	   try
			        	   {
			        		   rvs.setViewVisibility(R.id.widget_event_row_item_icon, View.VISIBLE);
			        		   bitmapOptions.inSampleSize=2;
			        		   rvs.setImageViewBitmap(R.id.widget_event_row_item_icon, BitmapFactory.decodeResource(this.context.getResources(),IconManager.iconIdForIndex(ei.icon),bitmapOptions));
			        	   } catch(Exception ie){}
			           }
			           } catch(Exception fe){  Logger.log("setImageViewResource  Error:" + fe.getMessage());  }
			         
	            break;
             }
         } catch (Exception fe) { Logger.log("FetchRecord Set Row Edit setOnClickPendingIntent Error:" + fe.getMessage()); }
    	
        try{
        	// At SDK 8 and above widget_event_row_ll_left is colored and the _0 variant hidden;
        	// older levels show the _0 variant instead.
        	if(sdkVersion>=8)
        	{
        		rvs.setInt(R.id.widget_event_row_ll_left, "setBackgroundColor",(ei.cachedTime<0? CategoryInfo.getDefaultColorByName(CategoryInfo.getItemCategoryNameByType(context,ei.getItemType(),ei.getEntryId())) : ei.position));
        		rvs.setViewVisibility(R.id.widget_event_row_ll_left_0, View.GONE);           	        	
        	}
        	else
        	{
        		rvs.setViewVisibility(R.id.widget_event_row_ll_left, View.GONE);           	        	
        		rvs.setViewVisibility(R.id.widget_event_row_ll_left_0, View.VISIBLE);        	        	
        	}
        } catch(Exception ce){Logger.log("category color setBackgroundResource  Error:" + ce.getMessage());}
          
        rvs.setTextViewText(R.id.widget_event_row_line1, titleText);
     
        if (AppUtils.isNullOrEmpty(footerText))
      	  rvs.setViewVisibility(R.id.widget_event_row_line2, View.GONE);
        else
        {
      	  rvs.setTextViewText(R.id.widget_event_row_line2, footerText);
        }
        return rvs;
    }

    /**
     * Returns the items to draw around cd for mode 0 (day), 1 (month) or 2 (week), from
     * CalendarCache when it is on, otherwise loaded directly and then filtered. When the SortBy
     * setting is 3, a copy is sorted with EntryComparator; any other value, including the default
     * 13 used when parsing fails, keeps the load order. Exceptions are logged, and one thrown
     * before the list is assigned makes the method return null.
     */
    private ArrayList<EventWrapper> queryEvents(Calendar cd,int mode) 
    {
           ArrayList<EventWrapper> arrItems = null;
	       try
	       {
	    	   Logger.log("WidgetEventsService ExecuteDisplayQuery");
	    	   
	    	   FilterCriteria fc = new FilterCriteria();
	    	   
		       	// A non-empty search fills fc; with no search fc keeps its defaults.
		       	if(!AppUtils.isNullOrEmpty(this.searchQuery))
				 {
	            	CalendarCache.buildEventFilter(this.settingsStore,fc, searchQuery);
	            }
			       	
	            if(CalendarCache.isCacheOn(this.settingsStore))
	            {
	              arrItems = CalendarCache.getCalendarItems(this.context, cd, AppUtils.getShowTasks(this.settingsStore), -1, fc);
	            }
	            else
	            {
	              arrItems = new ArrayList<EventWrapper>();
            
	              // Without the cache, mode 0 loads 8 days from cd and mode 1 loads 38 days from
	              // 6 days before the 1st of cd's month, so a week row reaching back into the
	              // previous month is covered. Mode 2 loads 16 days starting 8 days before cd, which
	              // covers a week grid lying within 6 days either side of cd.
	              int dayCount = 8;
	              // Works on a clone so the caller's calendar is not moved.
	              Calendar cs = (Calendar)cd.clone();
	              
	              if(mode==1)
	              {
	            	// The month window is set relative to the 1st of cs's month, not the page's
	            	// own week.
	            	cs.set(Calendar.DAY_OF_MONTH,1);
	            	cs.add(Calendar.DAY_OF_MONTH,-6);
	                dayCount = 38;          	
	              }
	                   	
	              if(mode==2)
	              {
	                cs.add(Calendar.DAY_OF_YEAR,-8);
	                dayCount = 16;
	              }
	              
	              CalendarEventHelper.loadDayEvents(this.context,arrItems,cs,dayCount,searchQuery, AppUtils.getShowTasks(this.settingsStore),-1);   
		    	   
		    	  // Here the filter is applied only when the search set fc.filterEnabled; the cache
		    	  // path receives fc directly.
		    	  if(fc.filterEnabled)
		    		  arrItems = CalendarCache.filterItems(arrItems, fc, AppUtils.getShowTasks(this.settingsStore));
	            }
	            
	            // Fallback when the setting is missing or not a number.
	            int sortBy = 13;            	
	       
	            try {sortBy = Integer.parseInt(this.settingsStore.getSetting("SortBy","events",Integer.toString(13)));  } catch(Exception ee){}
	            
	            // Only SortBy 3 triggers the copy and sort; a sort failure is swallowed and the
	            // unsorted list is kept.
	            if(sortBy==3)
	      	    {
	            	try
	            	{
	            	 ArrayList<EventWrapper> arrTemp = new ArrayList<EventWrapper>();
		       		 for (int i=0;i<arrItems.size();i++)
		       		 {
		       			arrTemp.add(arrItems.get(i));
		       		 }
		       		 Collections.sort(arrTemp,new EntryComparator());
		       		 arrItems = arrTemp;
	            	} catch(Exception se){}
	   	      }
   	   	       
	   	       // fc is reset on both the cache and the direct path once the list is built.
	   	       fc.reset();
	   	       fc=null;
	    	 
	       }catch (Exception e){ Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());}
    	 
           return arrItems;
    }
    
    /**
     * Maps a position to the date a page starts from, on a clone so cd is untouched: mode 0 moves
     * position days, mode 2 position weeks, and mode 1 position weeks from the 1st of cd's month,
     * e.g. cd on the 20th and position 2 gives the 15th of that month. Any other mode returns an
     * unchanged copy.
     */
    private Calendar shiftCalendar(int position,Calendar cd,int mode) 
    {
    	  Calendar cs = (Calendar)cd.clone();
   	       	
	      if(mode==0)
	            cs.add(Calendar.DAY_OF_MONTH,position);
	      if(mode==2)
	            cs.add(Calendar.DAY_OF_MONTH,position*7);
	       
	      if(mode==1)
	      { 
	            cs.set(Calendar.DAY_OF_MONTH,1);
	            cs.add(Calendar.DAY_OF_MONTH,position*7);
	      }
	       
	      return cs;
    }
    
    /**
     * Appends a row of seven weekday header cells to rv, ordered Sunday to Saturday or Monday to
     * Sunday. Only the Sunday column counts as weekend and gets the dark red 0xff660000 background
     * instead of 0xff222222.
     */
    private static void addWeekdayTitles(Context context,RemoteViews rv, boolean startOnSunday)
    {
        RemoteViews rvs = new RemoteViews(context.getPackageName(),R.layout.widget_calendar_row_title);
        String wday = "";
        Resources res = context.getResources();

        for(int i = 0; i < 7; i++)
        {
            boolean isWeekend = false;

            if(startOnSunday)
            {
                switch(i)
                {
                    case 0:
                        isWeekend=true;
                        wday = res.getString(R.string.sun);
                        break;

                    case 1:
                        wday = res.getString(R.string.mon);
                        break;

                    case 2:
                        wday = res.getString(R.string.tue);
                        break;

                    case 3:
                        wday = res.getString(R.string.wed);
                        break;

                    case 4:
                        wday = res.getString(R.string.thu);
                        break;

                    case 5:
                        wday = res.getString(R.string.fri);
                        break;

                    case 6:
                        wday = res.getString(R.string.sat);
                        break;
                 }
            }
            else
            {
                switch(i)
                {
                    case 0:
                        wday = res.getString(R.string.mon);
                        break;

                    case 1:
                        wday = res.getString(R.string.tue);
                        break;

                    case 2:
                        wday = res.getString(R.string.wed);
                        break;

                    case 3:
                        wday = res.getString(R.string.thu);
                        break;

                    case 4:
                        wday = res.getString(R.string.fri);
                        break;

                    case 5:
                        wday = res.getString(R.string.sat);
                        break;

                    case 6:
                        isWeekend=true;
                        wday = res.getString(R.string.sun);
                        break;
                }
            }

            RemoteViews rvc = new RemoteViews(context.getPackageName(),R.layout.widget_calendar_cell_title);

            RemoteViews rvt =  new RemoteViews(context.getPackageName(),R.layout.widget_cell_title);
            rvt.setInt(R.id.widget_title_ll, "setBackgroundColor",(isWeekend?0xff660000 : 0xff222222));
            rvt.setTextViewText(R.id.txt_title, wday);
            WidgetHelper.setTextColor(rvt,R.id.txt_title,Color.WHITE);
            WidgetHelper.addChildView(rvc,R.id.widget_cell,rvt);
            WidgetHelper.addChildView(rvs,R.id.widget_row,rvc);
        }

        WidgetHelper.addChildView(rv,R.id.row_container,rvs);
    }

	/**
	 * Builds one day-list page for cd plus position days: a date title, with Today, Yesterday or
	 * Tomorrow in front when it applies, then a row per item whose full group key equals that day.
	 * The title carries three tap targets and each row an edit target, all broadcasts to
	 * WidgetEventsProvider. Failures in the header or the item loop are logged and the page is
	 * returned with whatever was added so far.
	 */
	private RemoteViews buildDayView(int position,Calendar cd,int myTheme)
	{
        RemoteViews rv = new RemoteViews(this.context.getPackageName(),R.layout.widget_row_holder);

  	    rv.removeAllViews(R.id.row_container);

  	    String currentGroup;
  	    Calendar cs = shiftCalendar(position,cd,0);

  	    ArrayList<EventWrapper> arrList = queryEvents(cs,0);

  	    String currentDate = AppUtils.formatDateKey(cs);

		  try
	      {
		     RemoteViews rvs  = null;
       	 	
       	     SimpleDateFormat sd = new SimpleDateFormat(AppUtils.longDateFormat);
       	     Calendar cd2 = null;
       	     String today, sday, sfday;
       	     boolean isToday = false;
       	     String gname = "";
       	     String gnameo = "";
       	
       	     Calendar cdt = Calendar.getInstance();
       	     // Today's key, then one day back and two forward on the same calendar, give the
       	     // yesterday and tomorrow keys.
       	     today = AppUtils.formatDateKey(cdt);
       	     cdt.add(Calendar.DAY_OF_MONTH, -1);
       	     sday = AppUtils.formatDateKey(cdt);
       	     cdt.add(Calendar.DAY_OF_MONTH, 2);
       	     sfday = AppUtils.formatDateKey(cdt);
       	           	  
       	   	 try {
       	        // If parsing fails the long date stays empty.
       	        cd2 = AppUtils.parseDate2(currentDate);
       	        gname = sd.format(cd2.getTime());
       	     } catch (Exception fe){}
       		
      	    try {
       	    	// Today is compared on the whole key; yesterday and tomorrow on its first eight
       	    	// characters.
       	    	if(currentDate.compareTo(today)==0)
	       	    {
	       	    	isToday = true;   			
	       	        gnameo = this.context.getString(R.string.group_today);
	       	    }
	            else
	            {
	       	        if( currentDate.substring(0, 8).compareTo(sday) == 0)
	       	        	gnameo = this.context.getString(R.string.yesterday);
	                else if (  currentDate.substring(0, 8).compareTo(sfday) == 0)
	                	gnameo = this.context.getString(R.string.tomorrow);
	            }
	         
       	        
       	    if (!AppUtils.isNullOrEmpty(gnameo)) 
       	    	gname = gnameo + ", " + gname;
      	    	
      	    	rvs = new RemoteViews(this.context.getPackageName(), R.layout.widget_event_list_group);
                       
      	    	int txtColorRs;
              
      	    	// Title colors use the same priority as the grid cells: today, then Sunday, then
      	    	// the theme default.
      	    	if (isToday)
                {
      	    		rvs.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).redDrawable);
      	    		txtColorRs = ThemeStyles.getTheme(myTheme).redTextColor;
                }
      	    	else if(cs.get(Calendar.DAY_OF_WEEK)==1)
                {			
      	    		rvs.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).blueDrawable);
      	    		txtColorRs = ThemeStyles.getTheme(myTheme).blueTextColor;
                }
                else
                {
                	rvs.setInt(R.id.widget_title_ll, "setBackgroundResource",ThemeStyles.getTheme(myTheme).backgroundDrawable);   
                	txtColorRs = ThemeStyles.getTheme(myTheme).textColor;
                }
                rvs.setInt(R.id.widget_title_text, "setTextColor",txtColorRs);             
                rvs.setTextViewText(R.id.widget_title_text, gname);
               
                //OPEN CALENDAR PENDING INTENT
      		    Intent clickIntentTemplate = new Intent(this.context, WidgetEventsProvider.class);                      					
      		    clickIntentTemplate.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_OPEN_CALENDAR");
      		    clickIntentTemplate.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      		    clickIntentTemplate.putExtra("currentCalendar", currentDate);               
      		    // Each broadcast gets its own request code from AppUtils.nextNotificationId.
      		    // Android treats PendingIntents whose intents differ only in extras as the same
      		    // one unless the request codes differ, and with flag 0 an existing match is reused
      		    // with its old extras.
      		    PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate,0);                    
      		    rvs.setOnClickPendingIntent(R.id.widget_title_ll, clickPendingIntentTemplate);
      		    
      		    
      		   //CREATE EVENT PENDING INTENT
      	  	    Intent clickIntentTemplate2 = new Intent(this.context, WidgetEventsProvider.class);                      					
      	  	    clickIntentTemplate2.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_CREATE_EVENT");
      	  	    clickIntentTemplate2.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      	  	    clickIntentTemplate2.putExtra("DATE", currentDate);               
      	  	    PendingIntent clickPendingIntentTemplate2 = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate2,0);                    
      	  	    rvs.setOnClickPendingIntent(R.id.widget_popup_addevent, clickPendingIntentTemplate2);
      	  	              
      	  	   //TASK PENDING INTENT
      	  	    Intent clickIntentTemplate3 = new Intent(this.context, WidgetEventsProvider.class);                      					
      	  	    clickIntentTemplate3.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_CREATE_TASK");
      	  	    clickIntentTemplate3.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      	   	    clickIntentTemplate3.putExtra("DATE", currentDate);               
      	   	    PendingIntent clickPendingIntentTemplate3 = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate3,0);                    
      	   	    rvs.setOnClickPendingIntent(R.id.widget_popup_addtask, clickPendingIntentTemplate3);
                       
      	   	    // The add-task target is hidden when the show-tasks setting is off.
      	   	    if(!AppUtils.getShowTasks(this.settingsStore))
      	   	    	rvs.setViewVisibility(R.id.widget_popup_addtask,View.GONE);
      		    rv.addView(R.id.row_container,rvs);
      		   
      	    } catch (Exception dd) { Logger.log("Set Calendar Title Pending Error:" + dd.getMessage());}
       	    		 
	      } catch (Exception dd) { Logger.log("Set Calendar Title Error:" + dd.getMessage()); }
		  
 
		  try
	      {
		  for(int i=0;i<arrList.size();i++)
	      {
			  // The full group key is compared here, not the first eight characters as in the grid
			  // cells.
			  currentGroup = arrList.get(i).getGroupKey();
	    	
	    	  if(currentGroup.compareTo(currentDate)==0)
	          {
		    	  EventItem ei = arrList.get(i).getItem();		           
		          RemoteViews rvsx = null;  
		          rvsx = buildEventRow(this.context,ei,currentDate,this.firstDay,myTheme);	        			
	        	 
		          if(rvsx!=null)
		          {
		              //ROW EDIT  PENDING INTENT
		        	  Intent clickIntentTemplate = new Intent(this.context, WidgetEventsProvider.class);                      					
			          clickIntentTemplate.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_EDIT");
			          clickIntentTemplate.putExtra("ROWID", ei.getEntryId());
			 
			          // Type 0 rows also carry calendar_id, startMillis, endMillis and ORGDATE
			          // from the wrapper's getEntryId, getLastModified, getVersion and getBody,
			          // with ACT 2; type 1 sends ACT 3 and type 2 ACT 4, each alongside ROWID.
			          switch(ei.getItemType())
		              {
		              case 0:                  	 
		            	  clickIntentTemplate.putExtra("calendar_id",arrList.get(i).getEntryId());
		            	  clickIntentTemplate.putExtra("startMillis",arrList.get(i).getLastModified());
		            	  clickIntentTemplate.putExtra("endMillis",arrList.get(i).getVersion());
		            	  clickIntentTemplate.putExtra("ORGDATE", arrList.get(i).getBody());
		            	  clickIntentTemplate.putExtra("ACT",2);		                  
		            	  break;            	
		              case 1:            	 
		                  clickIntentTemplate.putExtra("ACT",3);
		                  break;	            	
		              case 2:              	 
		            	  clickIntentTemplate.putExtra("ACT",4);
		            	  break;	            	
		              }
		        	
		              PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate,0);                    
		              rvsx.setOnClickPendingIntent(R.id.widget_event_row_container, clickPendingIntentTemplate);            	                
		              rv.addView(R.id.row_container,rvsx);
		          }
		          
	          }
	          else
	          {
	        	  // Items come in ascending key order, so the first key past this day ends the
	        	  // page early.
	        	  if(currentGroup.compareTo(currentDate)>0)
	        		 return rv;
	          }
	      }
		  
	       
	      } catch (Exception er) { Logger.log("Add Item Error" + er.getMessage()); }
	      
          return rv;
    }
    
	/**
	 * Builds one month-grid page: the week holding cs (the 1st of cd's month plus position weeks)
	 * as seven cells filled by fillDayCell from a running index. Page 0, or a week that begins on
	 * the 1st, is preceded by a month title and a weekday header. A week with a 1st elsewhere in
	 * the row is drawn once as is, then again under the new month's title; the second pass
	 * restarts from realCal and index 0.
	 */
	private RemoteViews buildMonthView(int position,Calendar cd,int myTheme)
	{
        RemoteViews rv = new RemoteViews(this.context.getPackageName(),R.layout.widget_row_holder);
    	rv.removeAllViews(R.id.row_container);

        Calendar cs = shiftCalendar(position,cd,1);
        ArrayList<EventWrapper> arrItems = queryEvents(cs,1);
        boolean startOnSunday = AppUtils.isSundayFirst(this.settingsStore);
        int dayIndex = getDayIndex(cs, startOnSunday);
        boolean firstWeek = false;
        RemoteViews rvs;
        RemoteViews rvh;

        Calendar mcal = (Calendar)cs.clone();
        SimpleDateFormat sdt = new SimpleDateFormat(AppUtils.monthYearFormat);
        String tempTitle;

        // Stepping back dayIndex minus one days puts mcal on the row's first column, e.g. a
        // Thursday with Monday first gives dayIndex 4 and three steps back.
        while(dayIndex>1)
        {
            mcal.add(Calendar.DAY_OF_WEEK,-1);
            dayIndex--;
        }

        // realCal keeps the row's first day for a possible second pass; lastCal will hold its
        // seventh day.
        Calendar realCal = (Calendar)mcal.clone();
        Calendar lastCal = (Calendar)mcal.clone();

        for(int week=0; week<2; week++)
        {
            rvs = new RemoteViews(this.context.getPackageName(),R.layout.widget_row_holder_month_row);
            int savedDate = mcal.get(Calendar.DAY_OF_MONTH);
            int startIndex = 0;

            for(int daysofWeek=0; daysofWeek<7; daysofWeek++)
            {
                // Set when any cell of the row is the 1st of a month; it decides whether the row
                // is drawn twice.
                if(mcal.get(Calendar.DAY_OF_MONTH)==1)
                    firstWeek = true;

                rvh = new RemoteViews(this.context.getPackageName(),R.layout.widget_calendar_cell);
                //ITEM PENDING INTENT
                Intent clickIntentTemplate2 = new Intent(this.context, WidgetEventsProvider.class);
                clickIntentTemplate2.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_GOTO_LIST");
                String selectedDate2 = AppUtils.formatDateKey(mcal);
                clickIntentTemplate2.putExtra("DATE", selectedDate2);
                clickIntentTemplate2.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent clickPendingIntentTemplate2 = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate2,0);
                rvh.setOnClickPendingIntent(R.id.widget_cell, clickPendingIntentTemplate2);
                
                rvh.setInt(R.id.widget_cell_bg, "setBackgroundResource", ThemeStyles.getTheme(myTheme).plainDrawable);

                // startIndex carries from each cell to the next, so a day's scan begins where the
                // previous day stopped; only column 0 passes boolShowTitle.
                startIndex = fillDayCell(this.context, rvh, arrItems, true, mcal, startIndex, (daysofWeek == 0), false, 1, myTheme);
                WidgetHelper.addChildView(rvs,R.id.row_container,rvh);

                if(daysofWeek==6)
                    lastCal = (Calendar)mcal.clone();

                mcal.add(Calendar.DATE,1);
            }


            // The title is formatted from lastCal, the row's seventh day, so a row spanning two
            // months is titled with the later one.
            if(position==0 || savedDate==1)
            {
              if (0 == week)
              {
                  // ADD MONTH TITLE & WEEKDAY TITLES
                  tempTitle = "";
                  try{ tempTitle = sdt.format(lastCal.getTime()); } catch (Exception dxe) {/*Leave Blank*/}
                  rvh = new RemoteViews(this.context.getPackageName(),R.layout.widget_group_highlight);
                  rvh.setTextViewText(R.id.widget_group_title, tempTitle);
                  WidgetHelper.addChildView(rv,R.id.row_container,rvh);
                  addWeekdayTitles(this.context,rv, startOnSunday);
              }
            }

            // Added after any title, so the title sits above the row.
            WidgetHelper.addChildView(rv,R.id.row_container,rvs);

            // A week that starts a new month is drawn again below that month's title
            if (firstWeek && 0==week && position!=0 && savedDate!=1)
            {
              // Resetting mcal to realCal makes the second pass draw the same seven days; on that
              // pass week is 1, so the else branch ends the loop.
              mcal = (Calendar)realCal.clone();
              tempTitle = "";

              try {  tempTitle = sdt.format(lastCal.getTime());} catch (Exception dxe) {/*Leave Blank*/}

              rvh = new RemoteViews(this.context.getPackageName(),R.layout.widget_group_highlight);
              rvh.setTextViewText(R.id.widget_group_title, tempTitle);
              WidgetHelper.addChildView(rv,R.id.row_container,rvh);
              addWeekdayTitles(this.context,rv, startOnSunday);
            }
            else
              break;
        }


      
        return rv;
    }

    /**
     * Builds one week page for cd plus position weeks: a title with the ordinal week of month,
     * month and year, and week of year, then eight cells (seven days and a blank) laid out two per
     * row in four rows. Today's cell uses the today layout, and the cell matching cd itself, not
     * the shifted date, is marked selected, so the selection appears only on the page containing
     * cd.
     */
    private RemoteViews buildWeekView(int position,Calendar cd,int myTheme)
    {

		String packageName = this.context.getPackageName();
		RemoteViews rv = new RemoteViews(packageName, R.layout.widget_row_holder);

  	    rv.removeAllViews(R.id.row_container);
  	    Calendar cs = shiftCalendar(position,cd,2);
  	    ArrayList<EventWrapper> arrItems = queryEvents(cs,2);
  	    boolean startOnSunday = AppUtils.isSundayFirst(this.settingsStore);
  	    // Compared with each day's full key to pick the today layout.
  	    String today = AppUtils.formatDateKey(Calendar.getInstance());
  	    String selectedRow= AppUtils.formatDateKey(cd);
  	    int dayIndex = getDayIndex(cs, startOnSunday);
  	    int startIndex = 0;

  	    Calendar mcal = (Calendar)cs.clone();

  	    new SimpleDateFormat(AppUtils.monthYearFormat);

  	    while(dayIndex>1)
	    {
  	    	mcal.add(Calendar.DAY_OF_WEEK,-1);
	        dayIndex--;
	    }

  	    String tempTitle = "";
  	    
  	    try 
  	    { 
  	    	StringBuilder sb = new StringBuilder();

            // A German default locale writes the number and a period before the week word; other
            // locales use English ordinal suffixes, with th for 4 and above, e.g. 5 gives 5th.
            if(AppUtils.isDefaultLocale(Locale.GERMANY))
            {
                sb.append(mcal.get(Calendar.WEEK_OF_MONTH));
                sb.append(". ");
                sb.append(this.context.getString(R.string.opt_week));
            }
            else
            {
                switch (mcal.get(Calendar.WEEK_OF_MONTH))
                {
                    case 1:
                        sb.append("1st ");
                        sb.append(this.context.getString(R.string.opt_week));
                        break;
                    case 2:
                        sb.append("2nd ");
                        sb.append(this.context.getString(R.string.opt_week));
                        break;
                    case 3:
                        sb.append("3rd ");
                        sb.append(this.context.getString(R.string.opt_week));
                        break;
                    default:
                        sb.append(mcal.get(Calendar.WEEK_OF_MONTH));
                        sb.append("th ");
                        sb.append(this.context.getString(R.string.opt_week));
                }
            }

            sb.append(", ");
            String strWeek = sb.toString();
            Logger.log("strWeek:" + strWeek);
            // The title reads as the ordinal week, a comma, the month-year text and the
            // week-of-year number in brackets, all taken from the week's first day; any failure
            // leaves the title empty.
            tempTitle = strWeek + new SimpleDateFormat(AppUtils.monthYearFormat).format(mcal.getTime()) + " (" + this.context.getString(R.string.weekofyear) + " " + mcal.get(Calendar.WEEK_OF_YEAR) + ")";
          } catch (Exception dxe) {/*Leave Blank*/}

  	    
  	    String packageName1 = this.context.getPackageName();
		RemoteViews rvh = new RemoteViews(packageName1, R.layout.widget_group_highlight);
  	    rvh.setTextViewText(R.id.widget_group_title, tempTitle);
  	    WidgetHelper.addChildView(rv,R.id.row_container,rvh);
  	    
        String packageName2 = this.context.getPackageName();
		RemoteViews rvs = new RemoteViews(packageName2, R.layout.widget_row_holder_week_row);
    
		// Cells go into row views that are flushed after cells 1, 3 and 5, giving rows 0–1, 2–3
		// and 4–5; cell 6 and the blank cell 7 form the last row, added after the loop with the
		// _last layout created after cell 5.
		for(int i=0;i<8;i++)
    	{
    	  mcal.get(Calendar.DAY_OF_MONTH);
    	  Intent clickIntentTemplate2;

    	  if(i==7)
      	  {
      		
      		
      		String packageName3 = this.context.getPackageName();
			rvh =  new RemoteViews(packageName3, R.layout.widget_calendar_cell);
      		rvh.setInt(R.id.widget_cell_bg, "setBackgroundResource", ThemeStyles.getTheme(myTheme).plainDrawable);
      		
      		// trailing blank cell
      		fillDayCell(this.context,rvh, arrItems, true, mcal, -1, false, false, 2,myTheme);
      		WidgetHelper.addChildView(rvs,R.id.row_container,rvh);	        	
	       
      	  }
	      else
	      {
	        	boolean isSelected = false;
	        	if (AppUtils.formatDateKey(mcal).compareTo(selectedRow)==0) isSelected = true;
	        	
	        	if (today.compareTo(AppUtils.formatDateKey(mcal))==0)
	        	{
	        		String packageName3 = this.context.getPackageName();
					rvh =  new RemoteViews(packageName3, R.layout.widget_calendar_cell_today);
	        	}
	        	else
	        	{
	        		String packageName4 = this.context.getPackageName();
	            	rvh =  new RemoteViews(packageName4, R.layout.widget_calendar_cell);
	        	}
	        	
      		   rvh.setInt(R.id.widget_cell_bg, "setBackgroundResource", ThemeStyles.getTheme(myTheme).plainDrawable);
      		   clickIntentTemplate2 = new Intent(this.context, WidgetEventsProvider.class);       		   
      		   clickIntentTemplate2.setAction(AppUtils.getPackageNameCached(this.context)+".WidgetEventsProvider.CLICK_GOTO_LIST");
      		   
      		   String selectedDate2=AppUtils.formatDateKey(mcal);
          	   clickIntentTemplate2.putExtra("DATE", selectedDate2);
          	   clickIntentTemplate2.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
          	   PendingIntent clickPendingIntentTemplate2 = PendingIntent.getBroadcast(this.context,AppUtils.nextNotificationId(this.context), clickIntentTemplate2,0);        	   
        	
          	   rvh.setOnClickPendingIntent(R.id.widget_cell, clickPendingIntentTemplate2);		        	
		       // The running index passes from day to day as in the month grid.
		       startIndex = fillDayCell(this.context,rvh, arrItems, true, mcal, startIndex, false, isSelected, 2,myTheme);
		       WidgetHelper.addChildView(rvs,R.id.row_container,rvh);	        	
		        	
      	   } 
	      
    	   if(i==1 || i==3 || i==5 )
	       {
	         WidgetHelper.addChildView(rv,R.id.row_container,rvs);

	         String packageName4 = this.context.getPackageName();
	         
	         if(i<5)
	        	 rvs = new RemoteViews(packageName4, R.layout.widget_row_holder_week_row);
	         else
	        	 rvs = new RemoteViews(packageName4, R.layout.widget_row_holder_week_row_last);
	       }
    	   
	       // Moves to the next day for the next cell; the value after cell 7 is not read.
	       mcal.add(Calendar.DAY_OF_MONTH,1);
      }

  	  // Adds the final row holding cell 6 and the blank cell.
  	  WidgetHelper.addChildView(rv,R.id.row_container,rvs);
   
      return rv;
    }


    //To be called by the  host only when a widget is added in place of the 'loading view'.
    //Thus it should be a lightweight view matching the main layout. It can be null.
    @Override
    public RemoteViews getLoadingView()
    {
        return null;
    }


    //Total number of items 
    @Override
    public int getCount()
    { 
        // Loads the configuration on first use, as getViewAt does. Month mode offers ten pages;
        // other modes return Integer.MAX_VALUE, so the list keeps scrolling forward through days
        // or weeks.
        if(viewState==null)
        {
        	viewState = new EventWidgetConfig();
            viewState.loadEventConfig(this.context, this.widgetId);
        }
        
      return (viewState.getMode()==1?10:Integer.MAX_VALUE); 
    }


    // Number of view types
    @Override
    public int getViewTypeCount()
    {
        // All three builders return a widget_row_holder root, consistent with a single view type.
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids equal positions (see getItemId), so each position always has the same id.
        return true;
    }

    // Called when the factory is first created
    @Override
    public void onCreate()
    {
    	Logger.log("StackRemoteViewsFactoryEvent onCreate" );
    	try
 	    {
	           // A failure is only logged and the factory still serves views.
	           this.settingsStore = new TaskDatabase(this.context);            	
	           this.settingsStore.open();     	        	
	    } 
 	    catch(Exception IDD)
 	    { 
 	    	Logger.log("StackRemoteViewsFactoryEvent onCreate Error:" + IDD.getMessage()); 
 	    }
    }

    //When data changed on host, it calls this.
    @Override
    public void onDataSetChanged()
    {
    }

    //Close objects 
    @Override
    public void onDestroy()
    {
    	// Closes and clears settingsStore; errors while closing are ignored.
    	Logger.log("StackRemoteViewsFactoryEvent onDestroy" );
        try{ if(this.settingsStore!=null) {this.settingsStore.close(); this.settingsStore=null; } } catch (Exception er){}
    }

    // Return RemoteView for given position
    @Override
    public RemoteViews getViewAt(int position)
    {
  	
    	Logger.log("=====================================================");
    	Logger.log("StackRemoteViewsFactoryEventAll getViewAt:" + position );
    	Logger.log("=====================================================");
 	    
    	if(viewState==null)
    	{
    	   viewState = new EventWidgetConfig();
           viewState.loadEventConfig(this.context, this.widgetId);
    	}
    	
    	// Date, search text and theme are read on every call, so searchQuery is current when
    	// queryEvents runs.
    	Calendar cd = viewState.getCurrentCalendar();        	
    	this.searchQuery = viewState.getFilterBy(true);
		int myTheme = viewState.getTheme();
		
    	// Mode 1 is the month grid, 2 the week grid, and any other value the day list.
    	if(viewState.getMode()==1)
    	   return buildMonthView(position,cd,myTheme);
    	else if(viewState.getMode()==2)
    	   return buildWeekView(position,cd,myTheme);
    	else
    	   return buildDayView(position,cd,myTheme);      

    }

    @Override
    public long getItemId(int position)
    {
        // The position itself serves as the stable id promised by hasStableIds.
        return position;
    }

}
