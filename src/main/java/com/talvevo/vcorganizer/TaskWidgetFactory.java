/*
 * Builds the rows of a task-list widget's collection view from the rows held in a TaskDatabase.
 * onCreate opens the database. onDataSetChanged reloads this widget's sort order, category filter
 * and theme, then reruns the display query. getCount and getViewAt then read that result by
 * position. Each item is a holder layout holding an optional date-group header and the task row. A
 * header is added only when the row's group differs from the previous row's. Dates are handled as
 * yyyyMMdd strings, and onDestroy closes the database.
 */
package com.talvevo.vcorganizer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	TaskDatabase mDB;
	private Context mContext;
	private int mAppWidgetId;
	
	static int maxRows = 100000;
	/**
	 * Shared by every factory instance; onCreate sets inSampleSize on it before getViewAt decodes
	 * icons with it.
	 */
	static BitmapFactory.Options options =new BitmapFactory.Options();

	/**
	 * Sort order from the widget config. Value 13 makes start dates replace due dates, and values
	 * 1 and 3 turn off group headers.
	 */
	int currentSortBy = 0;
	boolean isEnabled = true;
	String categoryFilter =  "";
	int themeIndex =0;
	
	/**
	 * Only stores the context and the widget id from the intent, or INVALID_APPWIDGET_ID if the
	 * extra is absent. The database is opened later in onCreate.
	 */
	public TaskWidgetFactory(Context context, Intent intent) {
		Log.v("MY-WIDGET", "WidgetTasksService Constructor");
		Logger.log("WidgetTasksService Constructor");

		mContext = context;
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
	}
	/**
	 * Maps a date string to a group. It returns 5 when AppUtils reports the date out of range, 0
	 * before today, 1 for today, 2 for tomorrow, 3 for up to seven days ahead (inclusive), and 4
	 * after that. For example, today+7 days gives 3 and today+8 days gives 4.
	 */
	static int dateGroup(String duedate) {
		try {
			if (AppUtils.isDateOutOfRange(duedate)) {
				return 5;
			}
			
			Date today = new Date(); 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			String todayString = sdf.format(today);
			
			// Comparing strings gives date order only because both sides are eight-digit yyyyMMdd
			// strings.
			if(duedate.compareTo(todayString) < 0) {
				return 0;
			} else if(duedate.compareTo(todayString) == 0) {
				return 1;
			}else {
				// The fixed instant given to the constructor is replaced at once by
				// setTime(today).
				Calendar cal = new GregorianCalendar(2009, 11, 31, 23, 30, 0);
				cal.setTime(today);
				cal.add(Calendar.DAY_OF_YEAR, 1);
				String tomorrow = sdf.format(cal.getTime());
				if( duedate.compareTo(tomorrow) == 0 ) {
					return 2;
				} else {
					// Resetting to today before adding seven days stops the offset from stacking
					// on the earlier +1 day.
					cal.setTime(today);
					cal.add(Calendar.DAY_OF_YEAR, 7);
					String seven = sdf.format(cal.getTime());
					if( duedate.compareTo(seven) <= 0) {
						return 3;
					} else {
						return 4;
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the checks puts the row in group 0, the past group.
			return 0;
		}
		
	}
	
	/**
	 * Queries mDB with the current sort and category filter. A failure is only logged, so getCount
	 * and getViewAt then read whatever mDB holds.
	 */
	private void executeDisplayQuery() {
		try {
			Logger.log("WidgetTasksService ExecuteDisplayQuery");
			TaskDisplayHelper.executeDisplayQuery(mDB, currentSortBy, null, categoryFilter, true);
		} catch (Exception e) {
			Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
		}
	}

	@Override
	public int getCount() {
		// The guard means the extra getRowCount call for the log line happens only when logging is
		// on.
		if(Logger.isEnabled()) {
			Logger.log("WidgetTasksService getCount:" + mDB.getRowCount() );
		}
		
		// Calls the provider's buildTabWidget for this widget id on each count request.
		WidgetTasksProvider.buildTabWidget(mContext, mAppWidgetId);
		
		return mDB.getRowCount();
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as item ids, which matches hasStableIds returning false.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		String strTitle ="";
		String strDateTask ="";
		String strImp ="";
		String strStartDate ="";
		String strPicture =null;
		long rowId =-1;
		boolean isRecur =false;
		try {
			// All fields for this position are read first. On failure the defaults above remain,
			// such as rowId -1 and an empty title, and a row is still built.
			mDB.moveToPosition(position);
			strPicture  = mDB.getFieldString("item_icon");
			rowId = mDB.getLong("_id");
			strTitle = mDB.getFieldString("title");
			// Carriage returns and newlines become spaces, keeping the title on one text line.
			if(strTitle != null) {
				strTitle = strTitle.replace("\r", " ");
				strTitle = strTitle.replace("\n", " ");
			}
			// Sort 13 groups and shows rows by start date instead of due date.
			if(currentSortBy == 13) {
				strDateTask = mDB.getFieldString("start_task");
			}else {
				strDateTask = mDB.getFieldString("duedate");
			}
			strImp = mDB.getFieldString("importance");
			strStartDate = mDB.getFieldString("start_task");
			try {
				// Recurrence is read in its own try, so a bad IsRecurring value only costs the
				// recurring checkbox variant.
				String RecType  = mDB.getFieldString("IsRecurring");
				if(AppUtils.parseBoolean(RecType)) {
					isRecur = true;
				}
				
			} catch (Exception e) {
				Logger.log("getViewAt Recurrence Type error:" + e.getMessage());
			}
		} catch (Exception e) {
			Logger.log("getViewAt get db value error:" + e.getMessage());
		}
		String strGroup = "";
		int groupId;

		// sort orders 1 and 3 show no date group headers
		if(currentSortBy != 1 && currentSortBy != 3) {
			// The previous row's group is found by moving mDB to position - 1. This is harmless
			// because this row's fields were already read. Position 0 uses -1, so the first row
			// always gets a header.
			int prevGroupId;
			if(position == 0) {
				prevGroupId = -1;
			} else {
				mDB.moveToPosition(position - 1);
				String strPrevDate;
				if(currentSortBy == 13) {
					strPrevDate = mDB.getFieldString("start_task");
				} else {
					strPrevDate = mDB.getFieldString("duedate");
				}
				prevGroupId = dateGroup(strPrevDate);
			}
			int currGroupId = dateGroup(strDateTask);
			if(currGroupId == 0 && currGroupId != prevGroupId) {
				if(currentSortBy == 13) {
					strGroup = mContext.getString(R.string.task_start_in_past);
				} else {
					strGroup = mContext.getString(R.string.group_overdue);
				}
				// Updating prevGroupId matters because groupId is copied from it below, and
				// groupId picks the header style and checkbox icon.
				prevGroupId = 0;
			}
			if(currGroupId == 1 && currGroupId != prevGroupId) {
				strGroup = mContext.getString(R.string.group_today);
				prevGroupId = 1;
			}
			if(currGroupId == 2 && currGroupId != prevGroupId) {
				strGroup = mContext.getString(R.string.group_tomorrow);
				prevGroupId = 2;
			}
			if(currGroupId == 3 && currGroupId != prevGroupId) {
				strGroup = mContext.getString(R.string.group_next7days);
				groupId = 3;
			} else {
				// For groups other than 3, groupId takes prevGroupId. For example, if the previous
				// group is 0 and the current is 1, the Today header is set and prevGroupId becomes
				// 1. groupId is then 1 and the blue header is used.
				groupId = prevGroupId;
			}
			if(currGroupId == 4 && currGroupId != groupId) {
				strGroup = mContext.getString(R.string.group_later);
				groupId = 4;
			}
			if(currGroupId == 5 && currGroupId != groupId) {
				if(currentSortBy == 13) {
					strGroup = mContext.getString(R.string.no_start_date);
				} else {
					strGroup = mContext.getString(R.string.group_noduedate);
				}
				groupId = 5;
			}
			if(currGroupId == 6 && currGroupId != groupId) {
				strGroup = mContext.getString(R.string.group_completed);
				groupId = 6;
			}
		} else {
			// With no headers, groupId is still needed to pick the red checkbox for past-dated
			// rows.
			groupId = dateGroup(strDateTask);
		}
		
		RemoteViews row = new RemoteViews(mContext.getPackageName(),R.layout.widget_task_row);
		row.setInt(R.id.widget_row_container, "setBackgroundResource", ThemeStyles.getTheme(themeIndex).plainDrawable);
		row.setInt(R.id.widget_row_line1, "setTextColor", ThemeStyles.getTheme(themeIndex).plainTextColor);
		row.setInt(R.id.widget_row_date_line1, "setTextColor", ThemeStyles.getTheme(themeIndex).plainTextColor);
		row.setInt(R.id.widget_row_date_line2, "setTextColor", ThemeStyles.getTheme(themeIndex).plainTextColor);
		
		// The holder's container is cleared, then gets the optional header and finally the task
		// row, so each item is one holder view.
		RemoteViews header = new RemoteViews(mContext.getPackageName(),R.layout.widget_row_holder);
		header.removeAllViews(R.id.row_container);
		if(strGroup.compareTo( "") != 0) {
			RemoteViews rv;
			int alertTextColor;
			// Group 0 gets the red alert header, group 1 the blue highlight header, and any other
			// group the small plain one.
			if(groupId == 0) {
				rv  = new RemoteViews(mContext.getPackageName(), R.layout.widget_group_alert);
				rv.setInt(R.id.widget_group_title_ll, "setBackgroundResource", ThemeStyles.getTheme(themeIndex).redDrawable);
				rv.setInt(R.id.widget_group_category, "setTextColor", ThemeStyles.getTheme(themeIndex).redTextColor);
				alertTextColor =  ThemeStyles.getTheme(themeIndex).redTextColor;
			}else if(groupId == 1) {
				rv  = new RemoteViews(mContext.getPackageName(), R.layout.widget_group_highlight);
				rv.setInt(R.id.widget_group_title_ll, "setBackgroundResource", ThemeStyles.getTheme(themeIndex).blueDrawable);
				rv.setInt(R.id.widget_group_category, "setTextColor", ThemeStyles.getTheme(themeIndex).blueTextColor);
				alertTextColor =  ThemeStyles.getTheme(themeIndex).blueTextColor;
			} else {
				rv  = new RemoteViews(mContext.getPackageName(), R.layout.widget_group_small);
				rv.setInt(R.id.widget_group_title_ll, "setBackgroundResource", ThemeStyles.getTheme(themeIndex).plainDrawable);
				rv.setInt(R.id.widget_group_category, "setTextColor", ThemeStyles.getTheme(themeIndex).plainTextColor);
				alertTextColor =  ThemeStyles.getTheme(themeIndex).plainTextColor;
			}
			rv.setInt(R.id.widget_group_title, "setTextColor", alertTextColor );
			rv.setTextViewText(R.id.widget_group_title,strGroup );
			header.addView(R.id.row_container , rv);
		}
		
		header.addView(R.id.row_container , row);
		
		row.setTextViewText(R.id.widget_row_line1,strTitle);
		
 
		try {

			// Tapping the centre sends CLICK_EDIT with ROWID and ACT 1, and the checkbox area
			// below sends ACT 2. Fill-in intents only work with a pending-intent template set on
			// the collection view.
			Intent fillInIntent = new Intent(mContext, WidgetTasksProvider.class);
			fillInIntent.setAction(AppUtils.getPackageNameCached(mContext) + ".WidgetTasksProvider.CLICK_EDIT");

			fillInIntent.putExtra("ROWID",rowId);
			fillInIntent.putExtra("ACT", 1);
			header.setInt(R.id.widget_row_ll_center, "setBackgroundResource", R.drawable.select_tran);
			
			header.setOnClickFillInIntent(R.id.widget_row_ll_center, fillInIntent);

		} catch (Exception e) {
			Logger.log("Set setOnClickPendingIntent Error:" + e.getMessage());
		}
 
		try {
			Intent fillInIntent = new Intent(mContext, WidgetTasksProvider.class);
			fillInIntent.setAction(AppUtils.getPackageNameCached(mContext) + ".WidgetTasksProvider.CLICK_EDIT");

			fillInIntent.putExtra("ROWID",rowId);
			fillInIntent.putExtra("ACT", 2);
			header.setInt(R.id.widget_row_ll_checkbox, "setBackgroundResource", R.drawable.select_tran);
			
			header.setOnClickFillInIntent(R.id.widget_row_ll_checkbox, fillInIntent);
			// All four checkbox images are hidden first, then one is shown: a red one for group 0,
			// a plain one otherwise, each in a recurring variant when isRecur is set.
			row.setViewVisibility(R.id.widget_row_img_chk, View.GONE);
			row.setViewVisibility(R.id.widget_row_img_chkred, View.GONE);
			row.setViewVisibility(R.id.widget_row_img_chkr, View.GONE);
			row.setViewVisibility(R.id.widget_row_img_chkredr, View.GONE);

			
			if(groupId == 0) {
				if(isRecur) {
					row.setViewVisibility(R.id.widget_row_img_chkredr, View.VISIBLE);
				}else {
					row.setViewVisibility(R.id.widget_row_img_chkred, View.VISIBLE);
				}
			}else {
				if(isRecur) {
					row.setViewVisibility(R.id.widget_row_img_chkr, View.VISIBLE);
				}else {
					row.setViewVisibility(R.id.widget_row_img_chk, View.VISIBLE);
				}
			}
			
			
		} catch (Exception e) {
			Logger.log("Set Task checkbox  Error:" + e.getMessage());
		}
		
		try {
			// The left strip takes the default color of the category name that CategoryInfo
			// returns for rowId under "tasks".
			row.setInt(R.id.widget_row_ll_left, "setBackgroundColor", CategoryInfo.getDefaultColorByName(CategoryInfo.getItemCategoryName(mContext, "tasks", rowId)  ));
			row.setViewVisibility(R.id.widget_row_ll_left_0, View.GONE);
		} catch (Exception e) {
			Logger.log("category color setBackgroundResource  Error:" + e.getMessage());
		}
		
		try {
			// For sort 13, strDateTask and strStartDate both hold start_task, so the date shown is
			// the one the group was computed from.
			String date = strDateTask;
			if(currentSortBy == 13)
				date = strStartDate;
			else
				date = strDateTask;
			// Dates out of range hide both date lines.
			if(AppUtils.isDateOutOfRange(date)) {
				row.setViewVisibility(R.id.widget_row_date_line1, View.GONE);
				row.setViewVisibility(R.id.widget_row_date_line2, View.GONE);
			}else {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date dueDate = sdf.parse(date);
				Date today = new Date();

				// The deprecated Date getters compare year, month and day in the default time
				// zone. A match shows the weekday over the word for today; otherwise the weekday
				// is shown over a "MMM d" date.
				int dueYear     =  dueDate.getYear();
				int dueMonth    =  dueDate.getMonth();
				int dueDay      =  dueDate.getDate();

				int currYear     =  today.getYear();
				int currMonth    =  today.getMonth();
				int currDay      =  today.getDate();

				String strLine1 ="";
				String strLine2 = "";
				if(dueYear == currYear && dueMonth == currMonth && dueDay == currDay) {
					SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
					strLine1 = weekFormat.format(dueDate);
					strLine2 = mContext.getString(R.string.group_today);
				}else{
					SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
					strLine1 = weekFormat.format(dueDate);
					strLine2 = dateFormat.format(dueDate);
				}
				

				row.setTextViewText(R.id.widget_row_date_line1,strLine1);
				row.setTextViewText(R.id.widget_row_date_line2,strLine2);
				row.setViewVisibility(R.id.widget_row_date_line1, View.VISIBLE);
				row.setViewVisibility(R.id.widget_row_date_line2, View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.log("set duedate Error:" + e.getMessage());
		}
		
		try {

			// Only the exact strings olImportanceHigh and olImportanceLow show a marker; any other
			// value hides both. A null value throws into the catch, leaving the markers as the
			// layout sets them.
			if(strImp.compareTo("olImportanceHigh") ==0) {
				row.setViewVisibility(R.id.widget_row_ll_imp, View.VISIBLE);
				row.setViewVisibility(R.id.widget_row_ll_imp_low, View.GONE);
			} else if(strImp.compareTo("olImportanceLow") ==0) {
				row.setViewVisibility(R.id.widget_row_ll_imp, View.GONE);
				row.setViewVisibility(R.id.widget_row_ll_imp_low, View.VISIBLE);
			} else {
				row.setViewVisibility(R.id.widget_row_ll_imp, View.GONE);
				row.setViewVisibility(R.id.widget_row_ll_imp_low, View.GONE);
			}
		} catch (Exception e) {
			Logger.log("set priority Error:" + e.getMessage());
		}
		
		
		try {
		// The icon shows only for a non-empty item_icon. IconManager maps it to a resource id,
		// which is decoded with the shared options. Any error here is ignored.
		if(AppUtils.isNullOrEmpty(strPicture)) {
			header.setViewVisibility(R.id.widget_task_row_item_icon, View.GONE);
		}else {
			header.setViewVisibility(R.id.widget_task_row_item_icon, View.VISIBLE);
			int idx = IconManager.iconIdForIndex(strPicture);
			Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), idx, options);
			
			header.setImageViewBitmap(R.id.widget_task_row_item_icon, source);
		}
		}catch (Exception e) {
			
		}
		

		// Returns the holder, which contains the header and row, rather than the row itself.
		return header;
	}

	@Override
	public int getViewTypeCount() {
		// One view type suffices because every item is the same holder layout.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
		Logger.log("WidgetTasksService onCreate");

		
		// Set on the static options before any decode in getViewAt.
		options.inSampleSize = 3;
		
		try {
			// A failure to construct or open is only logged.
			mDB = new TaskDatabase(mContext);
			mDB.open();
		} catch (Exception e) {
			Logger.log("WidgetTasksService onCreate Error:" + e.getMessage());
		}
	}

	@Override
	public void onDataSetChanged() {
		Logger.log("WidgetTasksService onDataSetChanged");
		
		// Settings are reloaded on each data change, so config edits apply on the next refresh.
		// executeDisplayQuery must run after these fields are set because it reads them.
		TaskWidgetConfig twConfig= new TaskWidgetConfig();
		twConfig.loadTaskConfig(mContext, mAppWidgetId);
		
		currentSortBy = twConfig.getSortBy();
		categoryFilter =  twConfig.getCategoryFilter(true);
		themeIndex = twConfig.getTheme();
		
		Logger.log("mAppWidgetId:" + mAppWidgetId);
		Logger.log("currentSortBy:" + currentSortBy);
		Logger.log("strCatFilter:" + categoryFilter);
		Logger.log("themeIndex:" + themeIndex);
		
		executeDisplayQuery();
	}

	@Override
	public void onDestroy() {
		Logger.log("WidgetTasksService onDestroy");
		try {
			// The null check and the reset to null make a repeat onDestroy do nothing; errors from
			// close are ignored.
			if(mDB != null) {
				mDB.close();
				mDB = null;
			}
		} catch (Exception e) {
		}
	}

}
