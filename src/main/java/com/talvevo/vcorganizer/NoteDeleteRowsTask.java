/*
 * Deletes the selected note rows off the UI thread, then reloads the owning adapter and refreshes
 * either the main tab activity or the notepad before leaving multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class NoteDeleteRowsTask extends AsyncTask{
	   
	final NoteCategoryListAdapter owner;
	NoteDeleteRowsTask(NoteCategoryListAdapter noteListAdapter2) {
		super();
		owner = noteListAdapter2;
	}

 	protected String deleteRows(String...params){
 		try{
 			// Selected ids are loaded first because AppUtils.deleteRows works from
 			// owner.selectedIdList; any failure is only logged and null is returned.
 			owner.loadSelectedRowIds();
 			AppUtils.deleteRows(owner.cursor, owner.selectedIdList, "notes");
		}catch (Exception e){
			Logger.log("SetItemDeleteRows Error:" + e.getMessage());
		}   		
       return null;
 	}
	 
 	protected void onDeleteComplete(String result){
        owner.reload();
        owner.notifyDataSetChanged();
        if (owner.isActivityMode){
        	MainTabActivity mt = (MainTabActivity)owner.activity;
        	mt.showTab(-1L, 1, true, "");
        	mt.refreshContent();
        } else {
        	owner.notepad.reloadAll();
        } 
        owner.exitMultiSelect(false);
 	}
  	
    @Override 
    protected Object doInBackground(Object... params) {        
        return deleteRows((String[])params);
    }
    
    @Override
    protected void onPostExecute(Object result){
        onDeleteComplete((String)result);
    }
 }
