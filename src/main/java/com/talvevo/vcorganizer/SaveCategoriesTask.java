/*
 * Applies a category string to the selected note rows off the UI thread with an overwrite flag. It
 * then reloads the owner, refreshes either the main tab at owner.selectedRowId or the notepad, and
 * leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SaveCategoriesTask extends AsyncTask{
	   
	final NoteCategoryListAdapter owner;
	SaveCategoriesTask(NoteCategoryListAdapter noteListAdapter2) {
		super();
		owner = noteListAdapter2;
	}

	/**
	 *  params[0]: categories, params[1]: overwrite flag
	 */
 	protected String saveCategories(String...params){
 		try{
 			String categories = params[0];  
 			// A missing second parameter throws here and is caught below, so nothing is saved and
 			// only a log line is written.
 			boolean overwrite = AppUtils.parseBoolean(params[1]);
 			AppUtils.updateItemsCategories(owner.cursor, owner.selectedIdList, "notes", categories, overwrite);
		}catch (Exception e){
			Logger.log("SetItemCategoriesTask Error:" + e.getMessage());
		}   		
       return null;
 	}
	 
 	protected void onSaveComplete(String result){
        owner.reload();
        owner.notifyDataSetChanged();
        if (owner.isActivityMode){
        	MainTabActivity mt = (MainTabActivity)owner.activity;
        	mt.showTab(owner.selectedRowId, 1, true, "");
        	mt.refreshContent();
        } else {
        	owner.notepad.reloadAll();
        } 
        owner.exitMultiSelect(false);
 	}
  	
    @Override 
    protected Object doInBackground(Object... params) {        
        // AsyncTask passes an Object array; Arrays.copyOf builds a String array of the same length
        // so the varargs method receives String[].
        return saveCategories(java.util.Arrays.copyOf(params, params.length, String[].class));
    }
    
    @Override
    protected void onPostExecute(Object result){
        onSaveComplete((String)result);
    }
 }
