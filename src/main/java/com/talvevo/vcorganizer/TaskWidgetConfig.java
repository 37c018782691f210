/*
 * Stores and reads per-widget settings for the task widget as tagged text in the data1 field of a
 * "tasks" widget record. saveWidgetConfig merges the given values over any stored ones and writes
 * the text back. loadTaskConfig parses that text into sortBy, categoryFilter and theme, falling
 * back to 0 or an empty string when a value is missing or unreadable. Each call opens its own
 * TaskDatabase.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

public class TaskWidgetConfig {

	private int sortBy=0;
	private String categoryFilter="";
	int theme=0;
	
	/**
	 * Passes -1 as the theme, so an existing theme is kept and a new record gets no theme tag.
	 */
	public static void saveWidgetConfig(Context pContext, int pWidgetId, String pFilterBy, int pSortBy)
	{
		saveWidgetConfig(pContext, pWidgetId, pFilterBy, pSortBy, -1);
	}
	
	/**
	 * A negative pSortBy or pTheme, or a null pFilterBy, means that value is not supplied.
	 */
	public static void saveWidgetConfig(Context pContext, int pWidgetId, String pFilterBy, 
			int pSortBy, int pTheme)
	{
		try{
			TaskDatabase database=new TaskDatabase(pContext);
			database.open();
			database.loadWidgetRecord("tasks", pWidgetId);
			
			String strWidgetIdNotes="";
			// With no record yet, the text is built only from the supplied values. For example,
			// sort 2, filter "Work" and theme -1 give
			// <vc_field_SortBy>2</vc_field_SortBy><vc_field_FilterBy>Work</vc_field_FilterBy>.
			if(database.getRecordCount()==0)
			{
				if(pSortBy>=0)
				strWidgetIdNotes=strWidgetIdNotes+"<vc_field_SortBy>"+pSortBy+"</vc_field_SortBy>";
				if(pFilterBy!=null)
					strWidgetIdNotes=strWidgetIdNotes+"<vc_field_FilterBy>"+pFilterBy+"</vc_field_FilterBy>";
				if(pTheme>=0)
					strWidgetIdNotes=strWidgetIdNotes+"<vc_field_theme>"+pTheme+"</vc_field_theme>";
				
				database.saveWidgetRecord("tasks", Integer.toString(pWidgetId), null, null, strWidgetIdNotes, null);
			}
			else
			{
				// With an existing record, the stored values are read first and any supplied ones
				// replace them. All three tags are then rewritten in the same order, and a value
				// that is still null is left out.
				String strNotes=database.getFieldValue("data1");
				String strCatFilter=AppUtils.getXMLValue(strNotes, "vc_field_FilterBy");
				String strCurrentSortBy=AppUtils.getXMLValue(strNotes, "vc_field_SortBy");
				String strTheme=AppUtils.getXMLValue(strNotes, "vc_field_theme");
				
				if(pFilterBy!=null)
				{
					strCatFilter=pFilterBy;
				}
				
				if(pSortBy>=0)
				strCurrentSortBy=Integer.toString(pSortBy);
				
				if(pTheme>=0)
					strTheme=Integer.toString(pTheme);
				
				if(strCurrentSortBy!=null)
				strWidgetIdNotes=strWidgetIdNotes+"<vc_field_SortBy>"+strCurrentSortBy+"</vc_field_SortBy>";
				if(strCatFilter!=null)
					strWidgetIdNotes=strWidgetIdNotes+"<vc_field_FilterBy>"+strCatFilter+"</vc_field_FilterBy>";
				
				if(strTheme!=null)
					strWidgetIdNotes=strWidgetIdNotes+"<vc_field_theme>"+strTheme+"</vc_field_theme>";
				
				database.saveWidgetRecord("tasks", Integer.toString(pWidgetId), null, null, strWidgetIdNotes, null);
			}

			database.close();
			
		}
		catch(Exception e)
		{
			Logger.log("updateWidgetConfig Error:"+e.getMessage());
		}
	}

	public int getSortBy()
	{
		return sortBy;
	}
	
	/**
	 * With buildString true, a null filter becomes an empty string; with false, the field is
	 * returned as it is.
	 */
	public String getCategoryFilter(boolean buildString)
	{
		if(buildString)
		{
			if(categoryFilter==null)
				return "";
			else
			return categoryFilter;
		}
		else
		return categoryFilter;
	}
	
	public void loadTaskConfig(Context pContext, int pWidgetId)
	{
		try{
			
			Logger.log("TaskWidgetConf getTaskConfig:"+pWidgetId);
			TaskDatabase database=new TaskDatabase(pContext);
			database.open();
			database.loadWidgetRecord("tasks", pWidgetId);
			
			// With no record, the defaults are sort 0, an empty filter and theme 0.
			if(database.getRecordCount()==0)
			{
				sortBy=0;
				categoryFilter="";
				theme=0;
			}
			else
			{
				
				String strNotes=database.getFieldValue("data1");
				categoryFilter=AppUtils.getXMLValue(strNotes, "vc_field_FilterBy");
				if(categoryFilter==null)
					categoryFilter="";

				// Each number is parsed in its own try, so an unreadable sort value does not reset
				// the theme.
				try
				{
					String strCurrentSortBy=AppUtils.getXMLValue(strNotes, "vc_field_SortBy");
					if(AppUtils.isNullOrEmpty(strCurrentSortBy))
					{
						sortBy=0;
					}
					else
					sortBy=Integer.parseInt(strCurrentSortBy);
				}
				catch(Exception e)
				{
					sortBy=0;
					Logger.log("Get currentSortBy Error:"+e.getMessage());
				}
				
				try
				{
					String strTheme=AppUtils.getXMLValue(strNotes, "vc_field_theme");
					if(AppUtils.isNullOrEmpty(strTheme))
					{
						theme=0;
					}
					else
					theme=Integer.parseInt(strTheme);
					
					// An index beyond the defined themes falls back to 0; for example, 7 with four
					// themes becomes 0.
					if(theme>=ThemeStyles.getThemeCount())
						theme=0;
				}
				catch(Exception e)
				{
					theme=0;
					Logger.log("Get theme Error:"+e.getMessage());
				}
			}

			database.close();
			
			Logger.log("currentSortBy:"+sortBy);
			Logger.log("strCatFilter:"+categoryFilter);
			
		}
		catch(Exception e)
		{
			Logger.log("updateWidgetConfig Error:"+e.getMessage());
		}
		
	}

	public int getTheme() {
		return theme;
	}
	
}
