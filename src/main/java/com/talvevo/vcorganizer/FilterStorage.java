/*
 * Keeps saved filters as UTF-8 text files, each named after its filter, in a filters folder under
 * the app's data directory, and reads tags out of filter strings. Load, save, rename, delete and
 * the existence check all build the same dataDir + "/filters/" + name path, so a filter name is
 * used directly as a file name. Filter text is treated as tagged markup:
 * AppUtils.extractVcTagValue pulls list_row_id, filter_desc and filter_custom_name, and
 * getFilterDesc combines these with list data from TaskDatabase to build a display name. Most
 * methods catch every exception and fall back to 0, false, an empty string or a message dialog.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class FilterStorage
{
	/**
	 * Returns the list_row_id tag as a long. A missing or empty tag gives 0, and text that fails
	 * to parse is caught and also gives 0, so 0 means no list.
	 */
	public static long getListRowId(String catFilter) {
		long lResult = 0;
		try {
			String strListRowID = AppUtils.extractVcTagValue(catFilter,"list_row_id");
			if (AppUtils.isNullOrEmpty(strListRowID)== false)
			{
				lResult = Long.parseLong(strListRowID);
			}
			return lResult;
		} catch (Exception ex) {
			Logger.log("getListIDFromCatFilter Error:" + lResult);
			return 0;
		}
	}

	// append list row id to filter
	public static String updateListId(String orgFilter, long listRowID) {
		try {

			Logger.log("updateListID Before orgFilter:" + orgFilter);
			Logger.log("updateListID listRowID:" + listRowID);

			String strXMLListId = "";
			if (orgFilter == null)
				orgFilter = "";
			// The zero-valued list_row_id field built here is stripped from the result below. So
			// when the field is appended with listRowID 0, it is added and then removed again,
			// leaving the filter with no list entry.
			strXMLListId = AppUtils.wrapXMLField("list_row_id", "0");
			String lNewXMLListID = "";
			lNewXMLListID = AppUtils.wrapXMLField("list_row_id",
					Long.toString(listRowID));
			// When the tags are present, the text between them is replaced by the new id. Without
			// a closing tag, the wrapped field is appended to the end instead.
			int xs = orgFilter.indexOf("<vc_list_row_id>");
			xs = xs + "<vc_list_row_id>".length();
			int xe = orgFilter.indexOf("</vc_list_row_id>");
			if (xs >= 0 && xe >= 0) {
				orgFilter = orgFilter.substring(0, xs) + listRowID
						+ orgFilter.substring(xe);
			} else {
				orgFilter = orgFilter + lNewXMLListID;
			}

			if (orgFilter != null) {
				orgFilter = orgFilter.replace(strXMLListId, "");
				orgFilter = orgFilter.trim();
			}
			Logger.log("updateListID After orgFilter:" + orgFilter);
		} catch (Exception ex) {
			Logger.log("addListID Error:" + ex.getMessage());
		}
		// On an exception the filter is returned as it stood at that point, with a null input
		// already turned into an empty string.
		return orgFilter;
	}

	public static void loadFilterNames(Context context,
			ArrayList<String> strFilters) {
		try {
			// The list is cleared first so callers can reuse it. A missing folder makes listFiles
			// return null and leaves the list empty.
			strFilters.clear();

			String iD = context.getApplicationInfo().dataDir;
			File filtersFolder = new File(iD + "/filters");
			File[] filelist = filtersFolder.listFiles();
			if (filelist != null) {
				for (File file : filelist) {
					// Subfolders are skipped. The names are then sorted so the index used by
					// getFilterName stays stable for a given set of files.
					if (!file.isDirectory()) {
						strFilters.add(file.getName());
					}
				}
			}

			Collections.sort(strFilters);

		} catch (Exception ex) {
			Logger.log("GetFilters Error:" + ex.getMessage());
		}
	}

	/**
	 * Returns the contents, not the name, of the filter at the given index in the sorted name
	 * list. An out-of-range index is caught and gives an empty string.
	 */
	public static String getFilterName(Context context, int index)
	{
		try {
			ArrayList<String> strFilters = new ArrayList<String>();
			loadFilterNames(context,strFilters);
			return loadFilter(context,strFilters.get(index));
		} catch (Exception ex)
		{
			
		}
		return "";
	}

	// 1. Local list (-1)
	// 2. Other lists (list name)
	// 3. No list
	public static String getFilterDesc(TaskDatabase db, String catFilter, boolean includeListInName) {
		Logger.log("getFilterDesc strCatFilter:" + catFilter);
		String strCatName =  AppUtils.extractVcTagValue(catFilter,"filter_desc");
		boolean isFilterCustomName = AppUtils.parseBoolean(AppUtils.extractVcTagValue(catFilter,"filter_custom_name"));

		// Add list name prefix if list row id exist
		if (includeListInName && !isFilterCustomName) {
			long lListID = getListRowId(catFilter);
			if (lListID != 0) {
				if (AppUtils.isNullOrEmpty(strCatName)) {
					strCatName = "";
				} else {
					strCatName = ", " + strCatName;
				}

				if (lListID == -1) {
					strCatName = db.context.getString(R.string.local_tasks)+ strCatName;
				} else if (lListID > 0) {
					SyncKey sKey = new SyncKey();
					db.loadSyncKey(lListID, sKey);
					strCatName = sKey.id + strCatName;
				}
			}
		}
		Logger.log("getFilterDesc strCatName:" + strCatName);
		return strCatName;
	}
	
	public static boolean deleteFilter(Context context, String filterName)
	{	
		boolean lResult = true;
		try
		{
			String iD = context.getApplicationInfo().dataDir;
			File filterFile = new File(iD+"/filters/"+filterName);				
			// True when the file was deleted or was already absent, so deleting a missing filter
			// counts as success.
			lResult = filterFile.delete() || !filterFile.exists();
		} catch (Exception ex)
		{
			AppUtils.showMessageDialog(context, "Delete Filter Error", ex.getMessage());		
			lResult=false;
		}
		return lResult;
	}
	
	public static boolean renameFilter(Context context, String oldFilterName, String newFilterName)
	{	
		boolean lResult = true;
		
		// A null or whitespace-only new name returns false before any file is touched. Otherwise
		// the result is that of File.renameTo, which is false when the rename did not happen.
		if (newFilterName ==null)
		{
			return false;
		}
		
		try
		{
			newFilterName = newFilterName.trim();
		
			if (AppUtils.isNullOrEmpty(newFilterName))
			{
				return false;
			}
		
			String iD = context.getApplicationInfo().dataDir;
			File oldFilter = new File(iD+"/filters/"+oldFilterName);
			File newFilter = new File(iD+"/filters/"+newFilterName);
			lResult = oldFilter.renameTo(newFilter);
		} catch (Exception ex)
		{
			AppUtils.showMessageDialog(context, "Delete Filter Error", ex.getMessage());		
			lResult=false;
		}
		return lResult;
	}
	
	public static boolean filterExists(Context context, String filterName)
	{			
		try
		{
			String iD = context.getApplicationInfo().dataDir;
			// Checks the name untrimmed, unlike saveFilter and loadFilter, which trim it first.
			File dirFile = new File(iD+"/filters/"+filterName);
			return dirFile.exists();				
		} catch (Exception ex)
		{
			Logger.log("isFilterExist Error:"+ex.getMessage());
		}
		return false;
	}
	public static boolean saveFilter(Context context, String strXML, String filterName)
	{
		boolean lResult = true;
		try
		{
			Logger.log("SaveFilter strFilterName:"+filterName);
			Logger.log("SaveFilter strXML:"+strXML);
			
			 String iD = context.getApplicationInfo().dataDir;	
			 File appFolder =new File(iD+"/filters");
			 try{
				 // Creates the filters folder on the first save. Any problem here is ignored, so a
				 // failure only shows up when the file is opened below.
				 appFolder.mkdirs();
			 } catch (Exception exdir)
			 {
				 
			 }
			 filterName = filterName.trim();			 
			 File newFile = new File(iD+"/filters/"+filterName );
			 // Opening the stream truncates any file with the same name, so saving under an
			 // existing name overwrites that filter.
			 FileOutputStream stream = new FileOutputStream(newFile.getAbsolutePath());							          																
			 OutputStreamWriter oswFilterName = new OutputStreamWriter(stream, "UTF-8"); 
			 oswFilterName.write(strXML);
			 oswFilterName.close();							 
			

	 
		} catch (Exception ex)
		{
			AppUtils.showMessageDialog(context,  "SaveFilter Error", ex.getMessage());		
			lResult=false;
		}
		return lResult;
	}

   /**
    * True when the filter carries a non-empty list_row_id tag, including the value 0, unlike
    * getListRowId, which maps 0 to no list.
    */
   public static boolean hasListFilter(String strFilter) {
		boolean lResult = false;
		try {
			Logger.log("hasListFilter:" + strFilter);
			String strListFilter = AppUtils.extractVcTagValue(strFilter,
					"list_row_id");

			if (!AppUtils.isNullOrEmpty(strListFilter)) {
				lResult = true;
			}
		} catch (Exception ex) {
			return false;
		}
		return lResult;
	}

	public static String loadFilter(Context context, String filterName)
	{
		String lResult="";
		filterName = filterName.trim();
		try
		{
			
			 String iD = context.getApplicationInfo().dataDir;					 
			 File newFile = new File(iD+"/filters/"+filterName );
			 FileInputStream stream = new FileInputStream(newFile.getAbsolutePath());							          																
			 InputStreamReader oswFilterName = new InputStreamReader(stream, "UTF-8"); 
			 BufferedReader streamReader = new BufferedReader(oswFilterName);

			 String inputStr;
			 // Every line gets a trailing newline, so a file holding a and b on two lines reads
			 // back as "a\nb\n" even when the file has no final newline.
			 while ((inputStr = streamReader.readLine()) != null)
			  lResult = lResult+inputStr+"\n";
			 oswFilterName.close();
			 stream.close();
			 			 
		} catch (Exception ex)
		{
			// On failure a dialog is shown and whatever was read so far is returned, which is
			// empty if the file could not be opened.
			AppUtils.showMessageDialog(context, "Loat Filter Error", ex.getMessage());			
		}
		return lResult;
	}

   /**
    * True when a non-empty filter_desc tag is present; any exception gives false.
    */
   public static boolean hasCateFilter(String strFilter) {
		boolean lResult = false;
		try {
			Logger.log("hasCateFilter:" + strFilter);
			lResult = !AppUtils.isNullOrEmpty(AppUtils.extractVcTagValue(
					strFilter, "filter_desc"));
		} catch (Exception ex) {
			return false;
		}
		return lResult;
	}
}
