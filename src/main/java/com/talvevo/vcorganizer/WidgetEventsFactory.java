/*
 * Feeds a collection widget seven pages, one for each day starting at the widget's configured
 * date. onCreate opens a TaskDatabase that stays in settings until onDestroy closes it. Unless
 * AppUtils.isBusy reports true, onDataSetChanged reloads the widget config and the showTask
 * setting, then runQuery fills items and may sort them. getViewAt builds one day: a header with
 * the date, a today, yesterday or tomorrow label, theme colours and click broadcasts to
 * WidgetEventsProvider. Below the header it adds one buildRow row for each item whose group key
 * equals that day.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

class WidgetEventsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Starts at -1 and is overwritten in the constructor. It becomes
     * AppWidgetManager.INVALID_APPWIDGET_ID when the intent lacks the extra.
     */
    private int appWidgetId=-1;
    /**
     * First day of the range. reloadData sets it from the widget config, and runQuery loads items
     * from this day onward.
     */
    Calendar  currentCalendar;
    /**
     * Category filter text from the widget config. When it is empty, runQuery builds no filter
     * criteria from it.
     */
    String  catFilter ="";
    /**
     * Passed to buildRow as appTheme. A value of 8 or more makes the colour bar use the category's
     * default colour by name.
     */
    int themeIndex= AppUtils.getSdkLevel();
    boolean showTasks=true;
    
    /**
     * getViewAt stops scanning this list at the first group key that sorts after the day it is
     * building. A day's rows therefore appear only if entries are in ascending group-key order.
     */
    ArrayList<EventWrapper> items=new ArrayList<EventWrapper>();
       
    /**
     * Opened in onCreate. onDestroy closes it and sets it to null, so any read after that throws
     * and lands in the caller's catch.
     */
    TaskDatabase  settings;

	static int requestCodeBase=100000;
	/**
	 * Shared by every factory instance. buildRow sets inSampleSize before each decode, so all
	 * icons decode at half width and half height.
	 */
	static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();  

    public WidgetEventsFactory(Context context, Intent intent) {
        this.context = context;
        Logger.log("StackRemoteViewsFactoryEvent Constructor");
        // The widget id is later used for each config load and is put into every click intent, so
        // the provider knows which widget was tapped.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        // Opening the database can fail. That failure is only logged, and the factory carries on.
        Logger.log("StackRemoteViewsFactoryEvent onCreate");        

        try {
			settings = new TaskDatabase(context);
			settings.open();
        } catch (Exception e) {
            Logger.log("StackRemoteViewsFactoryEvent onCreate Error:" + e.getMessage());
	    }   			

    }
 
    @Override
    public void onDataSetChanged() {
        Logger.log("StackRemoteViewsFactoryEvent onDataSetChanged");        
        
		// While the app reports busy the reload is skipped, and items keeps its previous contents
		// for this refresh.
		if(!AppUtils.isBusy(context)) {
			reloadData();
		}
    }

    @Override
    public void onDestroy() {
        // Empties items and closes the database. Setting settings to null means a second call
        // skips close, and any exception here is ignored.
        Logger.log("StackRemoteViewsFactoryEvent onDestroy");        
		try {
			items.clear();
			if (settings!=null){
				settings.close();
				settings = null;
			}
		}
		catch(Exception er){
		}
    }
 
    /**
     * Reads the config fresh on every call, so changes to the date or filter take effect on the
     * next data-set change.
     */
    private void reloadData() {
        Logger.log("#################  reloadDataSet");
		
		EventWidgetConfig mWidgetConfig =  new EventWidgetConfig();
		mWidgetConfig.loadEventConfig(context, appWidgetId);
		currentCalendar=mWidgetConfig.getCurrentCalendar();
		catFilter=mWidgetConfig.getFilterBy(true);
				
        Logger.log("mAppWidgetId:" + appWidgetId);
		Logger.log("currentCalendar:"+ AppUtils.formatDate(currentCalendar));
		Logger.log("strCatFilter:"+ catFilter);        			

		try {
			// parseBoolean ignores case, so the default "True" gives true, and any stored text
			// other than "true" gives false. The catch covers getSetting failing, for example when
			// settings is null, and keeps tasks shown.
			showTasks = Boolean.parseBoolean(settings.getSetting("showTask", "", "True"));
		} 
		catch (Exception er){
			showTasks = true; 
		}
		
        //Load Data and Sort it
		
		runQuery();

    }

    @Override
    public int getCount() {
        Logger.log("StackRemoteViewsFactoryEvent getCount");
        // A fixed seven pages, one per day. This matches the seven-day window that runQuery's
        // cache path keeps.
        return (7);
    }

    @Override
    public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_event_row);
		
		RemoteViews rvBody = new RemoteViews(context.getPackageName(), R.layout.widget_row_holder);
		// The holder starts empty. The day header goes in first, then that day's rows.
		rvBody.removeAllViews(R.id.row_container);

		EventWidgetConfig mWidgetConfig =  new EventWidgetConfig();
		// The config is loaded again for each position rather than reusing currentCalendar. This
		// matters because add below changes the calendar it returns.
		mWidgetConfig.loadEventConfig(context, appWidgetId);
				
	    Calendar localCalendar=mWidgetConfig.getCurrentCalendar(); 

		// Position 0 is the configured day itself, and position 3 is three days later.
		localCalendar.add(Calendar.DAY_OF_YEAR, position);
				
		int theme = mWidgetConfig.getTheme();
		// This day key is matched against strToday and against each item's group key by exact
		// string comparison.
		String localStrCalendar=AppUtils.formatDate(localCalendar);		

		try {
			String strDate = "";
			String strGroupTitle=AppUtils.groupDateFormat;
			SimpleDateFormat currentDateFormat = new SimpleDateFormat(strGroupTitle);			

			Calendar today= Calendar.getInstance();
			String strToday=AppUtils.formatDate(today);
			// Moving -1 and then +2 from today reuses a single Calendar to produce the keys for
			// yesterday and tomorrow.
			today.add(Calendar.DAY_OF_YEAR, -1);
			String strYesterday=AppUtils.formatDate(today);
			today.add(Calendar.DAY_OF_YEAR, 2);
			String strTomorrow=AppUtils.formatDate(today);
			
			try {
				// Round-trips the day key through parseDate and reformats it with groupDateFormat.
				// If parsing fails, the header shows no date.
				strDate = currentDateFormat.format((AppUtils.parseDate(localStrCalendar)).getTime());
			} catch (Exception er) {
				strDate = "";
			}

			try {
				String indText = "";
				boolean bold=false;
				// Only today matches on the full key and is marked bold. Yesterday and tomorrow
				// match on the key's first eight characters.
				if (localStrCalendar.compareTo(strToday) == 0) {
					bold=true;
					indText = context.getString(R.string.group_today);
				} else {
					if (localStrCalendar.substring(0,8).compareTo(strYesterday) == 0) {
						indText = context.getString(R.string.yesterday);
					} else if (localStrCalendar.substring(0,8).compareTo(strTomorrow) == 0) {
						indText = context.getString(R.string.tomorrow);
					}
				}
				if (!AppUtils.isEmpty(indText)) {
					// A label such as today's is put in front of the date, separated by a comma
					// and a space. With no label, the date stands alone.
					strDate = indText + ", " + strDate;
				}
					
				RemoteViews rvGroup = new RemoteViews(context.getPackageName(), R.layout.widget_event_list_group);
			
				int themeColor=0;

				// Today gets the red drawable and text colour, any other Sunday gets the blue
				// pair, and every other day gets the plain background and text colour.
				if (bold) {
					rvGroup.setInt(R.id.widget_title_ll, "setBackgroundResource", ThemeStyles.getTheme(theme).redDrawable);
					themeColor=ThemeStyles.getTheme(theme).redTextColor;
				}
				else {
					if (localCalendar.get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY){
						rvGroup.setInt(R.id.widget_title_ll, "setBackgroundResource", ThemeStyles.getTheme(theme).blueDrawable);    	
						themeColor=ThemeStyles.getTheme(theme).blueTextColor;
					}
					else {
						rvGroup.setInt(R.id.widget_title_ll, "setBackgroundResource", ThemeStyles.getTheme(theme).backgroundColor);    	
						themeColor=ThemeStyles.getTheme(theme).textColor;
					}
				}


				rvGroup.setInt(R.id.widget_title_text, "setTextColor", themeColor);
				rvGroup.setTextViewText(R.id.widget_title_text , strDate);

				Intent openCalendar = new Intent(context, WidgetEventsProvider.class);
				openCalendar.setAction(AppUtils.getPackagePrefix(context) + ".WidgetEventsProvider.CLICK_OPEN_CALENDAR");
				openCalendar.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				openCalendar.putExtra("currentCalendar",localStrCalendar);
				// With flags 0, a PendingIntent whose action and request code match an existing
				// one reuses the old extras. A fresh request code from nextRequestCode keeps each
				// day's date in its own intent.
				PendingIntent openCalendarPendingIntent=PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context), openCalendar, 0);


				rvGroup.setOnClickPendingIntent(R.id.widget_title_ll, openCalendarPendingIntent);

				Intent createEvent = new Intent(context, WidgetEventsProvider.class);
				createEvent.setAction(AppUtils.getPackagePrefix(context) + ".WidgetEventsProvider.CLICK_CREATE_EVENT");
				createEvent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// The add-event and add-task buttons both send the day key as "DATE", so the new
				// item is created on the tapped day.
				createEvent.putExtra("DATE", localStrCalendar);
				PendingIntent createEventPendingIntent=PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context) , createEvent, 0);
				rvGroup.setOnClickPendingIntent(R.id.widget_popup_addevent, createEventPendingIntent);

				Intent createTask = new Intent(context, WidgetEventsProvider.class);
				createTask.setAction(AppUtils.getPackagePrefix(context) + ".WidgetEventsProvider.CLICK_CREATE_TASK");
				createTask.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				createTask.putExtra("DATE", localStrCalendar);
				PendingIntent createTaskPendingIntent=PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context), createTask, 0);
				rvGroup.setOnClickPendingIntent(R.id.widget_popup_addtask, createTaskPendingIntent);

				// The add-task button is removed when tasks are disabled in settings. Its intent
				// is still built but can no longer be reached.
				if(!AppUtils.isTaskEnabled(settings)) {
					rvGroup.setViewVisibility(R.id.widget_popup_addtask, View.GONE);
				}

				rvBody.addView(R.id.row_container,rvGroup);
			} catch (Exception er) {
				// If the inner block fails, the header is not added, yet the day's rows are still
				// built below it.
				Logger.log("Set Calendar Title Pending Error:"+er.getMessage());
			}
		} catch (Exception er) {
			Logger.log("Set Calendar Title Error:"+er.getMessage());
		}
		
		try {
	        // A linear scan over every loaded item. Equal keys add a row, and the first larger key
	        // ends the scan early.
	        for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getGroupKey().compareTo(localStrCalendar)==0){
					EventItem item = items.get(i).getItem();
					// buildRow can return null. In that case no row is added and no click intent
					// is made for that item.
					rv = buildRow(context, item, localStrCalendar, themeIndex, theme);
					if (rv != null) {
						Intent openEdit = new Intent(context, WidgetEventsProvider.class);
						openEdit.setAction(AppUtils.getPackagePrefix(context) + ".WidgetEventsProvider.CLICK_EDIT");

						openEdit.putExtra("ROWID", item.rowId);
						// Type 0 is sent with its calendar id, start and end times, original date
						// and ACT 2. Type 1 is sent with ACT 3 and type 2 with ACT 4. Any other
						// type gets no ACT extra.
						switch (item.getItemType()) {
							case 0:
								openEdit.putExtra("calendar_id", items.get(i).getCalendarRowId());
								openEdit.putExtra("startMillis", items.get(i).getStartTime());
								openEdit.putExtra("endMillis", items.get(i).getEndTime());
								openEdit.putExtra("ORGDATE", items.get(i).getOriginalDate());

								openEdit.putExtra("ACT", 2);
								break;
							case 1:
								openEdit.putExtra("ACT", 3);
								break;
							case 2:
								openEdit.putExtra("ACT", 4);
								break;
						}
						
						// Each row gets its own request code, so every row's ROWID extra survives
						// even though all rows share the CLICK_EDIT action.
						PendingIntent openEditPendingIntent=PendingIntent.getBroadcast(context, AppUtils.nextRequestCode(context), openEdit, 0);
						rv.setOnClickPendingIntent(R.id.widget_event_row_container, openEditPendingIntent);
						rvBody.addView(R.id.row_container,rv);
					}
				}
				else if (items.get(i).getGroupKey().compareTo(localStrCalendar)>0) {
					break;
				}
			}
		} 
		catch (Exception er) {
			Logger.log("Add Item Error"+er.getMessage());
       	}

		// Returns the holder with the header and all the day's rows. rv only holds each row while
		// it is being built.
		return (rvBody);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return(null);     
    }

    @Override
    public int getViewTypeCount() {
        // Every position returns the same holder layout, so one view type is enough.
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as a stable id, because a position always stands for the same
        // offset from the configured day.
        return ((long) position);
    }

    @Override
    public boolean hasStableIds() {
        return (true);
    }


    @SuppressWarnings("deprecation")
	private RemoteViews buildRow(
									  Context context, 
									  EventItem item,
									  String strCalendar,
									  int appTheme, 
									  int widgetTheme
									  ) {

        SimpleDateFormat currentDateFormat = new SimpleDateFormat(AppUtils.timeFormat);

        // These formats add the date to the time for items that span days. The yy variant is used
        // when an end falls in a different year from the day shown.
        String strDateTimeFormat = AppUtils.timeFormat +" "+ AppUtils.monthDayFormat;
        String strDateTimeyyFormat = AppUtils.timeFormat +" "+ AppUtils.monthDayFormat +" yy";

        SimpleDateFormat currentFullDateTimeFormat = new SimpleDateFormat(strDateTimeFormat);
        SimpleDateFormat currentFullDateTimeyyFormat = new SimpleDateFormat(strDateTimeyyFormat);

		String strdetail = item.getSubject();
		String strnotes = item.getBody();
		String strStartTime = item.getStartDateTime();
		String strEndTime = item.getEndDateTime();
		
		if (!item.isAllDay()) {
			// Timing text is made only for items that are not all-day and not of type 1 or 2.
			// Tasks, type-2 items and all-day events keep their notes unchanged.
			if (item.getItemType() != 1) {
				if (item.getItemType() != 2) {
					String strDate = "";

					// When both start and end fall on the displayed day, only times are shown, as
					// "start - end".
					if ((strCalendar.compareTo(strStartTime.substring(0, 8)) == 0) && (strCalendar.compareTo(strEndTime.substring(0, 8)) == 0)) {
						strDate += currentDateFormat.format((AppUtils.parseDateTime(strStartTime)).getTime());
						strDate += " - ";
						strDate += currentDateFormat.format((AppUtils.parseDateTime(strEndTime)).getTime());
					} else if ((strCalendar.compareTo(strStartTime.substring(0, 8)) == 0) && (strCalendar.compareTo(strEndTime.substring(0, 8)) == 0)) {
						;
					} else {
						// The first four characters of each key hold the year. For a row in one
						// year whose event ends in the next, only the end gets the year suffix.
						String curYY = strCalendar.substring(0, 4);
						String startDateStr = "";
						String endDateStr = "";
						String startYY = strStartTime.substring(0, 4);
						String endYY = strEndTime.substring(0, 4);

						Calendar startCal = AppUtils.parseDateTime(strStartTime);

						if (curYY.compareTo(startYY) == 0) {
							startDateStr = currentFullDateTimeFormat.format(startCal.getTime());
						} else {
							startDateStr = currentFullDateTimeyyFormat.format(startCal.getTime());
						}
						Calendar endCal = AppUtils.parseDateTime(strEndTime);
						if (curYY.compareTo(endYY) == 0) {
							endDateStr = currentFullDateTimeFormat.format(endCal.getTime());
						} else {
							endDateStr = currentFullDateTimeyyFormat.format(endCal.getTime());
						}
						strDate = startDateStr + " - " + endDateStr;
					}

					if (!AppUtils.isEmpty(strnotes)) {
						if (strDate.length() != 0) {
							strnotes = strDate + ", " + strnotes;
						}
					} else {
						strnotes = strDate;
					}
				}
			}
		}
		
		// Each row uses the widget theme's plain drawable and plain text colour for both lines.
		RemoteViews rvRow=new RemoteViews(context.getPackageName(), R.layout.widget_event_row);
			
		//  Coloring Layout

		rvRow.setInt(R.id.widget_event_row_container, "setBackgroundResource", ThemeStyles.getTheme(widgetTheme).plainDrawable);    	
		rvRow.setInt(R.id.widget_event_row_line1, "setTextColor", ThemeStyles.getTheme(widgetTheme).plainTextColor);    	
		rvRow.setInt(R.id.widget_event_row_line2, "setTextColor", ThemeStyles.getTheme(widgetTheme).plainTextColor);    
		
		// only event and task rows that were set up without error get an icon
		boolean showIcon = false;
		try {
			// Each branch first hides every icon, then shows the one that fits. Types other than
			// 0, 1 and 2 keep the layout defaults and showIcon stays false.
			switch (item.getItemType()) {     
				case 0:
						try {
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
							
							// Recurrence state 1 shows the eventr image and 2 shows evente. Any
							// other value shows the plain event image.
							if (item.recurrenceState==1){
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.VISIBLE);
							}
							else if (item.recurrenceState==2){
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.VISIBLE);
							}
							else {
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.VISIBLE);
							}
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);

							// Importance 1 hides the importance panel entirely. Importance 2 shows
							// the high marker, and any other value shows the low marker.
							if (item.getImportance()==1) {
								rvRow.setViewVisibility(R.id.widget_event_row_ll_right_imp,View.GONE);
							}
							else {
								rvRow.setViewVisibility(R.id.widget_event_row_ll_right_imp,View.VISIBLE);
								if (item.getImportance() ==2) {
									rvRow.setViewVisibility(R.id.widget_event_row_item_image_high,View.VISIBLE);
									rvRow.setViewVisibility(R.id.widget_event_row_item_image_low,View.GONE);
								}
								else {
									rvRow.setViewVisibility(R.id.widget_event_row_item_image_low,View.VISIBLE);
									rvRow.setViewVisibility(R.id.widget_event_row_item_image_high,View.GONE);
								}
							}
							showIcon = true;
						}
						catch(Exception er){
							Logger.log("setImageViewResource  Error:"+er.getMessage());
						}
					break;
				case 2:
					try {
							// Type 2 rows show a single image chosen by busy status: 101 gives
							// celebration, 100 gives birthday, and anything else gives contacts.
							// These rows never get an importance panel or the item icon.
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_blank, View.VISIBLE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
							rvRow.setViewVisibility(R.id.widget_event_row_ll_right_imp,View.GONE);
							if (item.getBusyStatus()==101){
								rvRow.setImageViewResource(R.id.widget_event_row_item_image_blank , R.drawable.celebration16);
							}
							else if (item.getBusyStatus()==100){
								rvRow.setImageViewResource(R.id.widget_event_row_item_image_blank , R.drawable.birthday16);
							}
							else {
								rvRow.setImageViewResource(R.id.widget_event_row_item_image_blank , R.drawable.contacts16);
							}
					}
					catch(Exception er){
						Logger.log("setImageViewResource  Error:"+er.getMessage());
					}
					break;
				case 1:				
					
						boolean boverdue=false;
					try {					
						// A task counts as overdue when its start date, taken as the first eight
						// characters, sorts before today's key. If that check fails, the task is
						// treated as not overdue.
						if (item.getStartDateTime().substring(0, 8).compareTo(AppUtils.formatDate(Calendar.getInstance()))<0){
							boverdue=true;
						}			
					}				
					catch(Exception er){       
						Logger.log("Check Overdue Error:"+er.getMessage());		
						boverdue=false;
					}
					try {
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_contact, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_event, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_eventr, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_evente, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.GONE);
						rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.GONE);
						
						// A completed task shows taskc whether or not it is overdue. An open
						// overdue task shows tasko, and an open task that is not overdue shows
						// taskr when recurrence state is 1, otherwise task.
						if (boverdue) {
							if (item.isComplete()) {
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
							}
							else {
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_tasko, View.VISIBLE);
							}                                
						}                            
						else {
							if (item.isComplete()) {
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskc, View.VISIBLE);
							}           
							else {
								
								if (item.recurrenceState==1){
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_taskr, View.VISIBLE);
								}
								else {						
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_task, View.VISIBLE);
								}
								
							} 
						}

						if (item.getImportance()==1) {
							rvRow.setViewVisibility(R.id.widget_event_row_ll_right_imp,View.GONE);
						}
						else {                                
							rvRow.setViewVisibility(R.id.widget_event_row_ll_right_imp,View.VISIBLE);
							if (item.getImportance() ==2) {
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_high,View.VISIBLE);
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_low,View.GONE);
							}
							else {
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_low,View.VISIBLE);
								rvRow.setViewVisibility(R.id.widget_event_row_item_image_high,View.GONE);
							}
						}
						showIcon = true;
					}
					catch(Exception er) {       
						Logger.log("setImageViewResource  Error:"+er.getMessage());      				
					} 
					break;            
			}  
		}
		catch(Exception er) {       					
			Logger.log("FetchRecord Set Row Edit setOnClickPendingIntent Error:"+er.getMessage());      				
		}              
       
		if (showIcon) {
			try {  
				// An empty icon hides the icon view. Otherwise IconManager maps the index to a
				// drawable, and any decode failure is silently ignored.
				if (!AppUtils.isEmpty(item.icon)) {
					rvRow.setViewVisibility(R.id.widget_event_row_item_icon, View.VISIBLE);
					decodeOptions.inSampleSize = 2;
					rvRow.setImageViewBitmap(R.id.widget_event_row_item_icon, BitmapFactory.decodeResource(context.getResources(),IconManager.iconIdForIndex(item.icon), decodeOptions));
				}
				else {
					rvRow.setViewVisibility(R.id.widget_event_row_item_icon, View.GONE);
				}
			}
			catch(Exception er){
			}
		}
   						

   		try {
			// A negative entry id shows the colour bar. With themeIndex 8 or more its colour is
			// the category's default by name; otherwise it is the item's category colour.
			if (item.getEntryId()<0) {
				rvRow.setInt(R.id.widget_event_row_ll_left, "setBackgroundColor", (appTheme>=8?CategoryInfo.getDefaultColorByName(CategoryInfo.getItemCategoryNameByType(context, item.getItemType(),item.rowId)):item.getDataKey(context)));
				rvRow.setViewVisibility(R.id.widget_event_row_ll_left_0, View.GONE);
			}
			else {
				// When the entry id is zero or more, the colour bar is hidden and the ll_left_0
				// view is shown in its place.
				rvRow.setViewVisibility(R.id.widget_event_row_ll_left, View.GONE);
				rvRow.setViewVisibility(R.id.widget_event_row_ll_left_0, View.VISIBLE);
			}
		}
		catch (Exception er) {
	        Logger.log("category color setBackgroundResource  Error:"+er.getMessage());	
		}

		rvRow.setTextViewText(R.id.widget_event_row_line1, strdetail);
		if (AppUtils.isEmpty(strnotes)){
			rvRow.setViewVisibility(R.id.widget_event_row_line2,View.GONE);
		}
		else {
			rvRow.setTextViewText(R.id.widget_event_row_line2, strnotes);
		}

		return(rvRow);		
        
    }
		
	/**
	 * Refills items for the configured range and then sorts it when the SortBy setting is 3. Any
	 * failure is logged, and items keeps whatever it held at that point.
	 */
	private void runQuery(){
		try {
	    	Logger.log("WidgetEventsService ExecuteDisplayQuery");								

	        Calendar tmpCal;
	
			Logger.log("currentCalendar:"+ AppUtils.formatDate(currentCalendar));

			FilterCriteria   fc=new FilterCriteria();
			// Filter criteria are built from the category filter only when one is set. Otherwise
			// fc stays in its new, unfiltered state.
			if (!AppUtils.isEmpty(catFilter)) {
				CalendarCache.buildEventFilter(settings, fc, catFilter);
			}
			if (CalendarCache.isCacheOn(settings)){
				ArrayList<EventWrapper> arrayList=CalendarCache.getCalendarItems(context, currentCalendar, showTasks, -1L, fc);
				// The clone keeps currentCalendar unchanged, while tmpCal becomes the end of the
				// seven-day window passed to filterEventByDate.
				tmpCal=(Calendar)currentCalendar.clone();
				tmpCal.add(Calendar.DAY_OF_YEAR, 7);
				// items is cleared before copying, so entries from an earlier refresh do not
				// linger.
				items.clear();
				CalendarCache.filterEventByDate(arrayList, items, currentCalendar, tmpCal);
			}
			else {
				// On this path the filter is applied after loading, and only when fc.filterEnabled is set.
				CalendarEventHelper.loadDayEvents(context, items,currentCalendar, CalendarEventHelper.daysToLoad, catFilter, showTasks, -1L);			

				if (fc.filterEnabled){
					// filterItems returns a list that replaces items.
					items=CalendarCache.filterItems(items, fc, AppUtils.isTaskEnabled(settings));
				}

			}
						
	        // SortBy is read under "events" and defaults to 13. If it cannot be parsed, it stays
	        // at 13. Only 3 sorts here; every other value keeps the load order.
	        int iSortBy=13;
	        try {
				iSortBy=Integer.parseInt(settings.getSetting("SortBy", "events", Integer.toString(13)));
			}
	        catch (Exception er) {
	        }
	
            if (iSortBy==3) { 
				try {
		        	// The sort runs on a copy, and the copy is assigned to items only once sorting
		        	// succeeds. A comparator exception therefore leaves items in its loaded order.
		        	ArrayList<EventWrapper> tmpItems = new ArrayList<EventWrapper>();	
		            for (int i = 0; i < items.size(); i++) {
					    tmpItems.add(items.get(i));
					}
	               Collections.sort(tmpItems, new EventComparator());
	               items=tmpItems;      
				}
				catch (Exception er) {
				}
        	}
			// Resets the criteria once they have been used for this load.
			fc.reset();
		}

		catch (Exception er) {
			Logger.log("ExecuteDisplayQuery Error:" + er.getMessage());
	    }

	}

}
