/*
 * Keeps per-widget sort order, filter and theme as tag-wrapped text in the widget's "notes"
 * record. The static saveWidgetConfig merges new values into any stored text and writes it back;
 * loadConfig reads the data1 field into sortBy, filter and theme, defaulting to 0, empty and 0,
 * and the getters return them.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

public class WidgetConfig
{
	private int sortBy=0;
	private String filter="";
	int theme=0;
	
	/**
	 * Keeps the stored theme, since the -1 it passes counts as no new theme in the five-argument
	 * form.
	 */
	public static void saveWidgetConfig(Context context,int widgetID,String selectedCategory,int currentSortBy)
	{
		saveWidgetConfig(context, widgetID,selectedCategory,currentSortBy,-1);
	}
	
	/**
	 * A negative currentSortBy or theme, or a null strFilter, keeps the stored value, or leaves
	 * the tag out for a new record.
	 */
	public static void saveWidgetConfig(Context context, int widgetID,String strFilter,int currentSortBy,int theme)
	{
        String configXml="";
    	try
    	{
            ContactDatabase dbHelper=new ContactDatabase(context);
            dbHelper.open();
            dbHelper.queryRecord("notes",widgetID);
	    	// With no stored record only supplied values get tags: sort 2, null filter and theme
	    	// -1 yield just "<vc_field_SortBy>2</vc_field_SortBy>".
	    	if(dbHelper.getCount()==0)
	    	{
	            if(currentSortBy>=0)
	            {
	    			configXml=configXml+"<vc_field_SortBy>"+currentSortBy+"</vc_field_SortBy>";
	            }
	            if(strFilter!=null)
	            {
	    			configXml=configXml+"<vc_field_FilterBy>"+strFilter+"</vc_field_FilterBy>";
	    		}
	            if(theme>=0)
	            {
	    			configXml=configXml+"<vc_field_theme>"+theme+"</vc_field_theme>";
	    		}
	    		
	    	}
	    	else
	    	{
	    		// Each value falls back to the stored one; stored sort 2 and filter Work, saved
	    		// with filter null and sort 1, give SortBy 1 and FilterBy Work. Null values are
	    		// omitted, and tags are written in sort, filter, theme order.
	    		String oldConfigXml=dbHelper.getFieldValue("data1");
	    		String oldFilber=AppUtils.getXMLValue(oldConfigXml, "vc_field_FilterBy");
	    		String oldSortby=AppUtils.getXMLValue(oldConfigXml, "vc_field_SortBy");
	    		String oldTheme=AppUtils.getXMLValue(oldConfigXml, "vc_field_theme");
	    		if(strFilter==null)
	    		{
	    			strFilter=oldFilber;
	    		}
	    		if(currentSortBy>=0)
	    		{
	    			oldSortby=Integer.toString(currentSortBy);
	    		}
	            if(theme>=0)
	            {
	            	oldTheme=Integer.toString(theme);
	    		}
	    		if(oldSortby!=null)
	    		{
	    			configXml=configXml+"<vc_field_SortBy>"+oldSortby+"</vc_field_SortBy>";
	    		}
	    		if(strFilter!=null)
	    		{
	    			configXml=configXml+"<vc_field_FilterBy>"+strFilter+"</vc_field_FilterBy>";
	    		}
	            if(oldTheme!=null)
	            {
	    			configXml=configXml+"<vc_field_theme>"+oldTheme+"</vc_field_theme>";
	    		}
	    	}
	    	dbHelper.saveRecord("notes", Integer.toString(widgetID),null,null,configXml,null);
	    	dbHelper.close();
    	}
    	catch(Exception ex)
    	{
    		Logger.log("updateWidgetConfig Error:"+ex.getMessage());
    	}
	}
	
	public int getTheme()
	{
		return(theme);
	}
	
	/**
	 * With nonNull true a null filter comes back as an empty string; otherwise the field is
	 * returned as is.
	 */
	public String getFilter(boolean nonNull)
	{
		if(nonNull)
		{
			if(filter==null)
			{
				return("");
			}
			else
			{
				return(filter);
			}
		}
		else
		{
			return(filter);
		}
	}
	
	/**
	 * Errors opening or reading the database are only logged, leaving fields as they were set up
	 * to that point.
	 */
	public void loadConfig(Context context,int widgetID)
	{
    	try
    	{
    		Logger.log("NoteWidgetConf getNoteConfig:"+widgetID);
            ContactDatabase dbHelper=new ContactDatabase(context);
            dbHelper.open();
            dbHelper.queryRecord("notes",widgetID);
	    	if(dbHelper.getCount()==0)
	    	{
	    		//1st time configuration - pass default configuration
	    		sortBy=0;
	    		filter="";
	    		theme=0;
	    	}
	    	else
	    	{
	    		String widgetOption=dbHelper.getFieldValue("data1");
	        	filter=AppUtils.getXMLValue(widgetOption, "vc_field_FilterBy");
	        	if(filter==null)
	        	{
	        		filter="";
	        	}
	        	try
	        	{
	        		String tmpSortBy=AppUtils.getXMLValue(widgetOption, "vc_field_SortBy");
	        		// An absent or empty sort value, or one that is not an integer, becomes 0.
	        		if(AppUtils.isNullOrEmpty(tmpSortBy))
	        		{
	            		sortBy=0;
	        		}
	        		else
	        		{
	            		sortBy=Integer.parseInt(tmpSortBy);
	        		}
	        		
	        	}
	        	catch(Exception err)
	        	{
	        		sortBy=0;
	        		Logger.log("Get currentSortBy Error:"+err.getMessage());
	        	}
	        	try
	        	{
	        		String tmpTheme=AppUtils.getXMLValue(widgetOption, "vc_field_theme");
	        		if(AppUtils.isNullOrEmpty(tmpTheme))
	        		{
	            		theme=0;
	        		}
	        		else
	        		{
	        			theme=Integer.parseInt(tmpTheme);
	        		}
	        		// A theme at or beyond ThemeStyles.getThemeCount() resets to 0, so a count of
	        		// 4 accepts stored values up to 3.
	        		if(theme>=ThemeStyles.getThemeCount())
	        		{
	        			theme=0;
	        		}
	        	}
	        	catch(Exception err)
	        	{
	        		theme=0;
	        		Logger.log("Get theme Error:"+err.getMessage());
	        	}
	    	}
	    	dbHelper.close();
	    	Logger.log("currentSortBy:"+sortBy);
	    	Logger.log("strCatFilter:"+filter);
    	}
    	catch(Exception ex)
    	{
    		Logger.log("updateWidgetConfig Error:"+ex.getMessage());
    	}
	}

	public int getSortBy() {
		return sortBy;
	}

}
