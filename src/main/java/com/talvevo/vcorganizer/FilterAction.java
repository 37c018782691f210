/*
 * Runs a dialog-styled screen where the user builds a category filter (an optional group, an
 * optional synced task list, categories that must be present and categories that must be absent)
 * and returns it as a string of tagged fields. onCreate reads the incoming filter string, widget
 * id, widget type and table name from the intent, opens the database and loads the categories,
 * then buildUi parses that string into the selection fields and builds every view in code.
 * Listener objects built with this activity call back into the show, confirm, reload and save
 * methods. The included and excluded category lists are shared state that buildFilterXml later
 * serializes. returnOk builds the final string, hands it to any launching widget, puts it in the
 * result extra FILTER and finishes.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class FilterAction extends Activity {
	
	/**
	 * Display size in pixels, read once in onCreate; isLandscape compares these two values.
	 */
	long screenWidth;
	long screenHeight;
	TextView titleView;
	TextView groupNameView;
	TextView listNameView;
	TextView listTitleView;
	LinearLayout listRow;
	String pendingName=null;
	String pendingXml=null;
	/**
	 * Set only when the CallFromWidget extra is exactly the text True; updateWidget does nothing
	 * while this is false.
	 */
	boolean fromWidget=false;
	/**
	 * Widget id as text from the WIDGETID extra; each branch of updateWidget parses it, and a
	 * non-numeric value is caught and logged there.
	 */
	private String widgetIdText="";
	/**
	 * Cleared after a stored filter is reloaded and after a successful save.
	 */
	boolean changed=false;
	boolean initialized=true;
	int selectedIndex=0;
	int selectedPosition=-1;
	boolean loaded=false;
	private String pendingTitle="";
	boolean saving=false;
	/**
	 * Comes from the WidgetType extra; updateWidget acts only for 1, 2 and 7, so the default -1
	 * updates no widget.
	 */
	int widgetType=-1;
	
	BroadcastReceiver receiver;
	ContactDatabase taskDatabase;
	String tableName;
	/**
	 * Groups for the current table, sorted; buildUi puts two entries in front of them: rowId 0
	 * (all) at index 0 and rowId -1 (primary group) at index 1.
	 */
	ArrayList<FolderItem> groupList=new ArrayList<FolderItem>();
	/**
	 * Every known category, loaded in onCreate and loaded again by showCategoryPicker when empty;
	 * each FilterListAdapter receives it along with the selected names.
	 */
	ArrayList<GroupItem> categoryList=new ArrayList<GroupItem>();
	/**
	 * Names of stored filters; buildUi and showLoadMenu clear and refill it before use, so picker
	 * indices match the latest load.
	 */
	ArrayList<String> savedFilterNames=new ArrayList<String>();
	ListView includedList;
	ListView excludedList;
	TextView includedEmptyView;
	TextView excludedEmptyView;
	LinearLayout includedSection;
	LinearLayout excludedSection;
	LinearLayout includedHeader;
	LinearLayout excludedHeader;
	TextView includedLabel;
	TextView excludedLabel;
	/**
	 * 0 means no group limit and writes no groupid tag; -1 is the primary group; any other value
	 * is a group row id from groupList.
	 */
	long selectedGroupId=0;
	String selectedGroupName="";
	
	/**
	 * 0 stands for all tasks and -1 for local tasks; a positive value is a sync-key row whose name
	 * and id displayListName loads.
	 */
	long selectedListRowId=0;
	/**
	 * Cached from the sync key of selectedListRowId; a null listTitle makes displayListName fetch
	 * both again.
	 */
	String listName=null;
	String listTitle=null;
	/**
	 * Filter string from the FILTER extra; buildUi reads its tags once, at creation.
	 */
	String initialFilterXml="";
	/**
	 * If no categories are cached, it tries the database first. If there are still none, it shows
	 * a message dialog and opens no picker. Otherwise the value i is passed on to FilterListDialog
	 * unchanged.
	 */
	void showCategoryPicker(int i){
		if (categoryList.size()==0){
			taskDatabase.loadCategories(categoryList);
		}
		if (categoryList.size()==0){
			AppUtils.showMessageDialog(this, this.getString(R.string.select_categories), this.getString(R.string.no_items));
			return;
		}
		FilterListDialog dialog = new FilterListDialog(this, this, i);
        dialog.setTitle(R.string.select_categories);
        dialog.setCancelable(true);            
        dialog.show();		
	}
	
	/**
	 * Serializes the current selections into fields joined by wrapXMLField and, at the same time,
	 * builds a readable description. The groupid tag is written only when a group is set. Each
	 * category list is joined with commas in its current order, and its operator tag is AND or OR
	 * according to its mode flag. If an exception occurs partway, the fields built so far are
	 * still returned.
	 */
	private String buildFilterXml(String filterName) {
		String rtnStr="";
		String categoryNames="";
		String displayName="";
		int i;
		String myOper;
		String openParenthesis=" ( ";
		String closeParenthesis=" ) ";
		try{
			if (this.selectedGroupId!=0){
				rtnStr+=AppUtils.wrapXMLField("groupid", Long.toString(this.selectedGroupId));
				// -1 is the entry buildUi adds for the primary group, which has no database row,
				// so its name comes from resources.
				if (this.selectedGroupId==-1){
					displayName=this.getString(R.string.title_primary_group);
				} else {
					displayName=taskDatabase.getGroupName(this.selectedGroupId, this.tableName);
				}
			}
			
			categoryNames="";
			// Joined in list order; the refresh methods sort both lists in place, so after any
			// refresh the order is alphabetical.
			for (i=0;i<this.includedCategories.size();i++){
				if (categoryNames.length()==0){
					categoryNames+=this.includedCategories.get(i);
				} else {
					categoryNames+=","+this.includedCategories.get(i);
				}
			}
			if (categoryNames.length()>0){
				rtnStr+=AppUtils.wrapXMLField("cate_names", categoryNames);
				if (this.includeAnyMode){
					rtnStr+=AppUtils.wrapXMLField ("cate_oper", "OR");
					myOper=" "+this.getString(R.string.filter_or)+" ";
				} else {
					rtnStr+=AppUtils.wrapXMLField ("cate_oper", "AND");
					myOper=" "+this.getString(R.string.filter_and)+" ";
				}
				// The stored cate_names keeps the commas; only the description swaps them for the
				// localized operator. Example: Home and Work in OR mode are stored as Home,Work
				// and described as Home, then the filter_or word, then Work.
				categoryNames = categoryNames.replace(",", myOper);
				// The description stays bare only when nothing comes before it and no exclusion
				// follows; otherwise it is put in parentheses. Example: group Staff with category
				// Home gives Staff ( Home ) followed by a space.
				if (displayName.length()==0 && this.excludedCategories.size()==0){
					displayName=categoryNames;
				} else {
					displayName+=openParenthesis+categoryNames+closeParenthesis;
				}
			}

			categoryNames="";
			for (i=0;i<this.excludedCategories.size();i++){
				if (categoryNames.length()==0){
					categoryNames+=this.excludedCategories.get(i);
				} else {
					categoryNames+=","+this.excludedCategories.get(i);
				}
			}
			if (categoryNames.length()>0){
				rtnStr+=AppUtils.wrapXMLField("cate_not_in_names", categoryNames);
				if (this.excludeAnyMode){
					rtnStr+=AppUtils.wrapXMLField ("cate_not_in_oper", "OR");
					myOper=" "+this.getString(R.string.filter_or)+" ";
				} else {
					rtnStr+=AppUtils.wrapXMLField ("cate_not_in_oper", "AND");
					myOper=" "+this.getString(R.string.filter_and)+" ";
				}
				categoryNames = categoryNames.replace(",", myOper);
				// Both branches add the same not in clause. Example: an exclusion of Spam with no
				// group and no inclusions gives " not in ( Spam ) " with leading and trailing
				// spaces.
				if (displayName.length()==0){
					displayName=" not in"+openParenthesis+categoryNames+closeParenthesis;
				} else {
					displayName+=" not in"+openParenthesis+categoryNames+closeParenthesis;
				}
			}

			// A named filter stores its name as filter_desc and marks it with filter_custom_name,
			// which lets buildUi match it against stored filters later; an unnamed filter stores
			// the built description, or no desc tag when that is empty.
			if (AppUtils.isNullOrEmpty(filterName)){
				if (displayName.length()>0){
					rtnStr+=AppUtils.wrapXMLField("filter_desc", displayName);
				}
			} else {
				rtnStr+=AppUtils.wrapXMLField("filter_desc", filterName);
				rtnStr+=AppUtils.wrapXMLField("filter_custom_name","True");
			}
			// The list row is written only while Google Task sync is on and a specific list is
			// chosen; 0 (all tasks) is left out, and buildUi reads a missing tag back as 0.
			if (AppSettings.isSyncGoogleTask(this.taskDatabase)){
				if (this.selectedListRowId!=0){
					rtnStr+=AppUtils.wrapXMLField("list_row_id", Long.toString(this.selectedListRowId));
				}
			}
			
			
		} catch (Exception e){
			Logger.log("Get Filter Error:"+e.getMessage());
		}
		try {
			Logger.log("strXML:"+rtnStr);
			return rtnStr;
		} catch (Exception e){
			Logger.log("getFilterXML Error:"+e.getMessage());
		}
		return "";
	}
	/**
	 * True when the stored width is smaller than the height, meaning a screen taller than it is
	 * wide; callers then stack titles above values and place the two category panes one above the
	 * other.
	 */
	private boolean isLandscape(){
		return (screenWidth<screenHeight);
	}
	/**
	 * With no exclusions it shows the empty message and hides the list. Otherwise it sorts
	 * excludedCategories in place and binds a new FilterListAdapter that reads the current
	 * excludeAnyMode, with a ListItemListener attached. Call it after any change to the list or
	 * its mode so the screen matches the data.
	 */
	final void refreshExcludedList(){
		if (this.excludedCategories.size()==0){
			this.excludedEmptyView.setVisibility(View.VISIBLE);
			this.excludedList.setVisibility(View.GONE);
			return;
		} else {
			this.excludedEmptyView.setVisibility(View.GONE);
			this.excludedList.setVisibility(View.VISIBLE);
		}
		Collections.sort(this.excludedCategories);
    	FilterListAdapter listAdapter = new FilterListAdapter(this, excludedCategories, categoryList, this.excludeAnyMode);
		listAdapter.setListener(new ListItemListener(FilterAction.this));
    	this.excludedList.setAdapter(listAdapter);
	}
	/**
	 * Name of the loaded or saved filter; while it is empty, showMoreMenu hides save as, rename
	 * and delete, and confirmDelete does nothing.
	 */
	String filterName="";
	
	ArrayList<String> includedCategories = new ArrayList<String>();
	ArrayList<String> excludedCategories =  new ArrayList<String>();
	/**
	 * True means categories are combined with OR. When a stored string is parsed, a missing
	 * cate_oper tag counts as OR but a missing cate_not_in_oper tag counts as AND.
	 */
	boolean includeAnyMode=true;
	boolean excludeAnyMode=true;
	
	/**
	 * The raw comma-separated text most recently parsed from a filter string; the editable data
	 * lives in the two category lists.
	 */
	String includedNames="";
	String excludedNames="";
	private String savedName="";

	/**
	 * Sends the filter string to the widget that launched this screen, picking the provider class
	 * by widgetType: 2 calls WidgetTasksProvider, 7 calls WidgetNotesProvider and 1 calls
	 * WidgetEventsProvider. Each branch parses widgetIdText on its own and catches its own errors,
	 * so a bad id logs an error and leaves the widget unchanged.
	 */
	final void updateWidget(String rtnFilter){
		if (this.fromWidget){
			if (this.widgetType==2){
				try {
					Logger.log("Filter Selected rtnFilter:"+rtnFilter);
					int appWidgetId=Integer.parseInt(this.widgetIdText);
		        	Context context = FilterAction.this;
		        	AppWidgetManager mgr=AppWidgetManager.getInstance(context);
		        	WidgetTasksProvider.updateAppWidgetFilter(context, mgr, appWidgetId, rtnFilter);
		    	} catch (Exception e){
		    		Logger.log("UpdateWidget TaskWidget Error:"+e.getMessage());
		    	}
			}	
			if (this.widgetType==7){
				try {
					Logger.log("Filter Note Selected rtnFilter:"+rtnFilter);
					int appWidgetId=Integer.parseInt(this.widgetIdText);
		        	Context context = FilterAction.this;
		        	AppWidgetManager mgr=AppWidgetManager.getInstance(context);
		        	WidgetNotesProvider.updateWidgetFilter(context, mgr, appWidgetId, rtnFilter);
		    	} catch (Exception e){
		    		Logger.log("UpdateWidget TaskWidget Error:"+e.getMessage());
		    	}
			}	
			if (this.widgetType==1){
				try {
					int appWidgetId=Integer.parseInt(this.widgetIdText);
		        	Context context = FilterAction.this;
		        	AppWidgetManager mgr=AppWidgetManager.getInstance(context);
		        	WidgetEventsProvider.updateWidgetText(context, mgr, appWidgetId, rtnFilter);
		    	} catch (Exception e){
		    		Logger.log("UpdateWidget TaskWidget Error:"+e.getMessage());
		    	}
			}	
			
		}
	}
	/**
	 * Same steps as refreshExcludedList for the included side: it toggles the empty view, sorts
	 * includedCategories in place and binds a new adapter with includeAnyMode and a
	 * ListItemDeleteListener.
	 */
	final void refreshIncludedList(){
		if (this.includedCategories.size()==0){
			this.includedEmptyView.setVisibility(View.VISIBLE);
			this.includedList.setVisibility(View.GONE);
			return;
		} else {
			this.includedEmptyView.setVisibility(View.GONE);
			this.includedList.setVisibility(View.VISIBLE);
		}
		
		Collections.sort(this.includedCategories);
    	FilterListAdapter listAdapter = new FilterListAdapter(this, includedCategories, categoryList, this.includeAnyMode);
    	listAdapter.setListener(new ListItemDeleteListener(FilterAction.this));
    	this.includedList.setAdapter(listAdapter);
	}

	/**
	 * Item positions in the dialog match groupList positions, so the index that ChoiceListener
	 * receives points straight into groupList, where 0 is all and 1 is the primary group.
	 */
	final void showGroupPicker(){
		AlertDialog.Builder listBuilder;
		String[] nitems = new String[this.groupList.size()];
		for (int i=0;i<this.groupList.size();i++){
			nitems[i]=this.groupList.get(i).getDisplayName(this.taskDatabase,true);
		}
		listBuilder = new AlertDialog.Builder(this);
		listBuilder.setItems(nitems, new ChoiceListener(FilterAction.this));
		listBuilder.setNegativeButton(R.string.cancel, new ClosingDialogListener(FilterAction.this));
		final AlertDialog groupDialog = listBuilder.create();
		groupDialog.show();
	}
	/**
	 * Adds ": name" after the base title only when a filter name is set.
	 */
	final void updateTitle(){
		if (AppUtils.isNullOrEmpty(this.filterName)){
			titleView.setText(R.string.title_set_filter);
		} else {
			titleView.setText(this.getString(R.string.title_set_filter)+": "+this.filterName);
		}
	}
	/**
	 * Builds a popup whose action ids are 0 for all tasks, -1 for local tasks, and i+1 for each
	 * loaded list. An id k above zero therefore refers to syncKeyList index k-1, and the callback
	 * receives that list. A section heading is added each time an entry's name differs from the
	 * previous entry's name, so consecutive entries with the same name share one heading.
	 */
	final void showListMenu(){
		int i;
		int myPosition;
		try{
			PopupMenu list_selection = new PopupMenu(this, 1,true);
			list_selection.addActionItem(new ActionMenuItem(0,this.getString(R.string.all_tasks)));
			list_selection.addActionItem(new ActionMenuItem(-1,this.getString(R.string.local_tasks)));
			ArrayList<SyncKey> syncKeyList= new ArrayList<SyncKey>();
			taskDatabase.loadTaskLists(syncKeyList, null, false);
	    	String accountName="";
	    	for (i=0;i<syncKeyList.size();i++){
	    		if (accountName.compareTo(syncKeyList.get(i).name)!=0){
	    			list_selection.addSectionTitle(syncKeyList.get(i).name);
	    		}
	    		myPosition=i+1;
	    		list_selection.addActionItem(new ActionMenuItem(myPosition, syncKeyList.get(i).id));
	    		accountName=syncKeyList.get(i).name;
	    	}
	    	list_selection.setOnActionItemClickListener(new FilterSelectionCallback(FilterAction.this, syncKeyList));
            list_selection.showAtAnchor(this.listRow);
            list_selection.setAnimStyle(4);        		

	   	} catch (Exception e){
    		Logger.log("showListMenu Error:"+e.getMessage());
    		
    	}
	}
	/**
	 * Returns at once if buildUi never created the list row. The row is hidden when task sync is
	 * off or the table is neither tasks nor events. For 0 or -1 only a fixed title is shown. For a
	 * positive id the sync key is loaded once and cached in listName and listTitle until reloadUi
	 * clears listTitle.
	 */
	final void displayListName(){
		if (this.listRow==null) return;
		try{
			Logger.log("DisplayListName");
			if (!AppSettings.isSyncGoogleTask(taskDatabase)) {
				listRow.setVisibility(View.GONE);
				return;
			}
			if (this.tableName.compareTo("tasks")==0 || this.tableName.compareTo("events")==0){
				listRow.setVisibility(View.VISIBLE);
			} else{
				listRow.setVisibility(View.GONE);
				return;
			}
			// Negative ids other than -1 set no new title text but still hide the name line.
			if (selectedListRowId<=0){
				if(selectedListRowId==-1){
					listTitleView.setText(R.string.local_tasks);
				}
				if(selectedListRowId==0){
					listTitleView.setText(R.string.all_tasks);
				}
				listTitleView.setVisibility(View.VISIBLE);
				listNameView.setVisibility(View.GONE);
				return;
			}
			if (listTitle==null){
				SyncKey key=new SyncKey();
				taskDatabase.loadSyncKey(selectedListRowId, key);
				listName=key.id;
				listTitle=key.name;
			}
			Logger.log("DisplayListName taskListName:"+listName);
			listNameView.setText(listName);
			listTitleView.setText(listTitle);
			listTitleView.setVisibility(View.VISIBLE);
			listNameView.setVisibility(View.VISIBLE);
			
		} catch (Exception e){
			Logger.log("DisplayListName Error:"+e.getMessage());
		}
	}
	
	/**
	 * Reloads the stored names on every call so that filters saved or deleted since the last call
	 * are listed. With none, a message dialog is shown instead. SavedFilterPickListener receives
	 * an index into savedFilterNames.
	 */
	final void showLoadMenu(){
		int i;
		this.savedFilterNames.clear();
		FilterStorage.loadFilterNames(this, this.savedFilterNames);
		if (this.savedFilterNames.size()==0){
			AppUtils.showMessageDialog(FilterAction.this, this.getString(R.string.filter_menu_load), getString(R.string.no_items));
			return;
		}
		AlertDialog.Builder listBuilder;
		String[] nitems = new String[this.savedFilterNames.size()];
		for (i=0;i<this.savedFilterNames.size();i++){
			nitems[i]=this.savedFilterNames.get(i);
		}
		listBuilder = new AlertDialog.Builder(FilterAction.this);
		listBuilder.setItems(nitems, new SavedFilterPickListener(FilterAction.this));
		listBuilder.setNegativeButton(R.string.cancel, new FilterLoadCancelDialogListener(FilterAction.this));
		final AlertDialog groupDialog = listBuilder.create();
		groupDialog.show();
	}
	/**
	 * The filter name is the dialog title; one ConfirmListener handles both the yes and no
	 * buttons.
	 */
	final void confirmSave(){
		ConfirmListener listener;
		listener = new ConfirmListener(FilterAction.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.filterName);
		builder.setMessage(this.getString(R.string.filter_ask_save))
			   .setPositiveButton(R.string.yes, listener)
		       .setNegativeButton(R.string.no, listener).show();
	}
	
	/**
	 * Does nothing for an unnamed filter; otherwise it asks before deleting, and ClearNameListener
	 * handles both answers.
	 */
	final void confirmDelete(){
		ClearNameListener listener;
		if (AppUtils.isNullOrEmpty(this.filterName)) return;
		listener = new ClearNameListener(FilterAction.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.menu_delete)+"?");
		builder.setMessage(this.filterName)
		           .setPositiveButton(R.string.yes, listener)
		           .setNegativeButton(R.string.no, listener).show();
	}	
	/**
	 * Builds 2 items, or 5 when a name is set. Example: a named filter lists load, save, save as,
	 * rename, delete; an unnamed one lists load, save. MenuListener receives these positions, and
	 * load and save keep positions 0 and 1 in both cases.
	 */
	final void showMoreMenu(){
		try{
			int numItems;
			String[] nitems;
			
			numItems=2;
			if (!AppUtils.isNullOrEmpty(this.filterName)){
				numItems+=3;
			}
			nitems = new String[numItems];
			nitems[0]=this.getString(R.string.filter_menu_load);
			nitems[1]=this.getString(R.string.filter_menu_save);
			if (!AppUtils.isNullOrEmpty(this.filterName)){
				nitems[nitems.length-3]=this.getString(R.string.filter_menu_saveas);
				nitems[nitems.length-2]=this.getString(R.string.filter_menu_rename);
				nitems[nitems.length-1]=this.getString(R.string.filter_menu_delete);
			}
			AlertDialog.Builder listBuilder = new AlertDialog.Builder(FilterAction.this);
			listBuilder.setItems(nitems, new MenuListener(FilterAction.this));
			listBuilder.setNegativeButton(R.string.cancel, new PositiveDialogListener(FilterAction.this));
			final AlertDialog groupDialog = listBuilder.create();
			groupDialog.show();
		
		
		} catch (Exception e){
			Logger.log("ShowMore Error:"+e.getMessage());
		}
	}
	/**
	 * Builds the string with the current name, updates any launching widget, and returns the
	 * string under FILTER with RESULT_OK. If that step throws, the activity still finishes with
	 * RESULT_OK, possibly without FILTER.
	 */
	void returnOk(){
		Bundle bundle=new Bundle();
		Intent mIntent = new Intent();
		String s;
		try{
			s=this.buildFilterXml(this.filterName);
			bundle.putString("FILTER", s);
			this.updateWidget(s);
		} catch (Exception e){
			Logger.log("returnOK Error:"+e.getMessage());
		}
		
		mIntent.putExtras(bundle);
		this.setResult(RESULT_OK, mIntent);
		this.finish();

	}
	
	/**
	 * Replaces the selections on screen with a stored filter. The name is trimmed and must exist
	 * in storage, or nothing changes. Group tags are applied only under the same licence check
	 * that made buildUi create groupNameView; an id missing from groupList falls back to 0 (all).
	 * Both category lists are cleared and refilled before refreshing, and then the name, title and
	 * list row are updated.
	 */
	void reloadUi(String loadName){
		try{
			loadName=loadName.trim();
			Logger.log("ReloadUI:"+loadName);
			if (!FilterStorage.filterExists(this, loadName)){
				Logger.log("ReloadUI fiter doesn't exist.");
				return;
			}
			Logger.log("ReloadUI:"+loadName);
			String strXML= FilterStorage.loadFilter(this, loadName);
			Logger.log("ReloadUI strXML:"+strXML);
			boolean found;
			if (AppSettings.isEntOrUsbLicensed(this.taskDatabase)){
				try{
					// A missing groupid tag keeps the current group; a value that cannot be parsed
					// resets it to 0.
					String folderIdText=AppUtils.extractVcTagValue(strXML, "groupid");
					if (!AppUtils.isNullOrEmpty(folderIdText)){
						this.selectedGroupId=Long.parseLong(folderIdText);
					}
				} catch (Exception e){
					Logger.log("selectedFolderID Error:"+this.selectedGroupId);
					this.selectedGroupId=0;
				}
				found=false;
				for (int i=0;i<this.groupList.size();i++){
					 if (this.selectedGroupId==this.groupList.get(i).rowId){
						this.selectedGroupName = groupList.get(i).getDisplayName(taskDatabase,true);
						found=true;
						break;
					 }
				}
				if (!found){
					this.selectedGroupId=0;
					this.selectedGroupName=getString(R.string.all);
				}
				this.groupNameView.setText(this.selectedGroupName);
			}
			
			// Only tasks and events tables carry a list choice, and other tables are forced to 0.
			// listTitle is cleared so that displayListName fetches the new list's text.
			if (this.tableName.compareTo("tasks")==0 || this.tableName.compareTo("events")==0){
				try{
					this.listTitle=null;
					String listRowIdText=AppUtils.extractVcTagValue(strXML, "list_row_id");
					if (AppUtils.isNullOrEmpty(listRowIdText)){
						selectedListRowId=0;
					} else {
						selectedListRowId=Long.parseLong(listRowIdText);
					}
				} catch (Exception e){
					Logger.log("selectedListRowID Error:"+this.selectedGroupId);
				}
			} else{
				selectedListRowId=0;							
			}
			this.includedNames=AppUtils.extractVcTagValue(strXML, "cate_names");
			if (this.includedNames==null) this.includedNames="";
			this.includedCategories.clear();
			// Example: " Home, ,Work" splits into three parts; trimming and the empty check keep
			// Home and Work.
			String[] myNamesArray = this.includedNames.split(",");
			for (int i=0;i<myNamesArray.length;i++){
				try{
					String s=myNamesArray[i].trim();
					if (!AppUtils.isNullOrEmpty(s)){
						this.includedCategories.add(s);
					}
				} catch (Exception e){
					Logger.log("Add Category Error:"+e.getMessage());
				}
			}
			String myOper=AppUtils.extractVcTagValue(strXML, "cate_oper");
			// Any value other than exactly AND, including a missing tag, selects OR for the
			// included side.
			this.includeAnyMode=!AppUtils.isEqualNullSafe(myOper, "AND");
			refreshIncludedList();
			
			this.excludedNames=AppUtils.extractVcTagValue(strXML, "cate_not_in_names");
			if (this.excludedNames==null) this.excludedNames="";
			this.excludedCategories.clear();
			myNamesArray = this.excludedNames.split(",");
			for (int i=0;i<myNamesArray.length;i++){
				try{
					String s=myNamesArray[i].trim();
					if (!AppUtils.isNullOrEmpty(s)){
						this.excludedCategories.add(s);
					}
				} catch (Exception e){
					Logger.log("Add Category Error:"+e.getMessage());
				}
			}
			myOper=AppUtils.extractVcTagValue(strXML, "cate_not_in_oper");
			// On the excluded side only an exact OR selects OR mode, so a missing tag means AND.
			this.excludeAnyMode=AppUtils.isEqualNullSafe(myOper, "OR");
			refreshExcludedList();
			// Set after both lists are refreshed so that updateTitle shows the loaded name.
			this.filterName=loadName;
			updateTitle();
			this.displayListName();
			this.changed=false;
		}  catch (Exception e){
			Logger.log("ReloadUI Error:"+e.getMessage());
		}

	}
	
	/**
	 * Parses initialFilterXml into the selection fields and prepares groupList. It then builds, in
	 * code, the whole view tree inside ll_main: title bar, optional group row, optional task-list
	 * row, the included and excluded panes, and the More, Clear and OK buttons. It needs
	 * tableName, taskDatabase and categoryList from onCreate, and must run before displayListName,
	 * which needs listRow and its text views.
	 */
	void buildUi(){
		try{
			// A list_row_id that cannot be parsed only logs an error and leaves the field at its
			// initial 0.
			String listRowIdText=AppUtils.extractVcTagValue(this.initialFilterXml, "list_row_id");
			if (AppUtils.isNullOrEmpty(listRowIdText)){
				selectedListRowId=0;
			} else {
				selectedListRowId=Long.parseLong(listRowIdText);
			}
		} catch (Exception e){
			Logger.log("selectedListRowID Error:"+this.selectedGroupId);
		}		
		try{
			String folderIdText=AppUtils.extractVcTagValue(this.initialFilterXml, "groupid");
			if (!AppUtils.isNullOrEmpty(folderIdText)){
				this.selectedGroupId=Long.parseLong(folderIdText);
			}
		} catch (Exception e){
			Logger.log("selectedFolderID Error:"+this.selectedGroupId);
			this.selectedGroupId=0;
		}
		// The description becomes the filter name only if a stored filter has that exact name. A
		// built description such as the operator-joined category text is dropped, which leaves the
		// filter unnamed.
		this.filterName=AppUtils.extractVcTagValue(initialFilterXml, "filter_desc");
		if (!FilterStorage.filterExists(FilterAction.this, this.filterName)){
			Logger.log("Filter name doesn't exist:"+this.filterName);
			this.filterName="";
		}
		
		taskDatabase.loadGroups(groupList, this.tableName);
		Collections.sort(this.groupList, new FolderSorter(this.taskDatabase));
		// Two entries are placed in front after sorting. The second insert at index 0 pushes the
		// primary group (-1) to index 1, giving the order all (0), primary (-1), then the sorted
		// groups.
		FolderItem folderObj = new FolderItem("","");
		folderObj.itemType=tableName;
		folderObj.rowId=-1;
		folderObj.displayName=this.getString(R.string.title_primary_group);
		folderObj.primaryFolderId=0;
		groupList.add(0,folderObj);

		folderObj = new FolderItem("","");
		folderObj.itemType=tableName;
		folderObj.rowId=0;
		folderObj.displayName=this.getString(R.string.all);
		folderObj.primaryFolderId=0;
		groupList.add(0,folderObj);
		
		boolean found=false;
		// Finds the display name for the parsed id; an id not found in groupList falls back to
		// all.
		for (int i=0;i<this.groupList.size();i++){
			 if (this.selectedGroupId==this.groupList.get(i).rowId){
				this.selectedGroupName = groupList.get(i).getDisplayName(this.taskDatabase,true);
				found=true;
				break;
			 }
		}
		if (!found){
			this.selectedGroupId=0;
			this.selectedGroupName=getString(R.string.all);
		}
		LinearLayout ll_main=(LinearLayout)this.findViewById(R.id.ll_main);
		ll_main.setOrientation(LinearLayout.VERTICAL);
		if (AppUtils.isSyncModeAuto()) {
			ll_main.setBackgroundColor (Color.WHITE);
		} else {
			ll_main.setBackgroundColor (Color.BLACK);
		}
		ll_main.setOnClickListener(new EmptyClickListener(FilterAction.this));
		
		LinearLayout ll_background=(LinearLayout)this.findViewById(R.id.ll_background);
		ll_background.setOnClickListener(new CloseListener(FilterAction.this));
		
		// On tablets the dialog width is 90% of the shorter screen side. Example: 1200 by 800
		// gives 720 pixels.
		if (AppUtils.isTabletScreen(FilterAction.this)){
			int screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
			int minScreenWidth=screenWidth;
			 if (screenHeight<minScreenWidth){
				 minScreenWidth=screenHeight;
			 }
			 
			
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((int)(minScreenWidth*0.90),LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(10, 10, 10, 10);
			ll_main.setLayoutParams(param);
		}
		
		
		LinearLayout.LayoutParams mainParm=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainParm.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param0.setMargins(10, 10, 20, 10);
		// Loaded here only to decide whether the title bar gets the load icon and click handler.
		savedFilterNames.clear();
		FilterStorage.loadFilterNames(this, savedFilterNames);
		LinearLayout ll_data;

		ll_data=new LinearLayout(this);
		LinearLayout.LayoutParams title_param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		ll_data.setGravity(Gravity.CENTER_VERTICAL);
		ll_data.setBackgroundColor(Color.DKGRAY);
		titleView=new TextView(this);
		titleView.setTextSize(22);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(Color.DKGRAY);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(20, 5, 20, 5);
		ll_data.addView(titleView,title_param);

		// The title bar opens the load menu only when at least one stored filter exists.
		if (savedFilterNames.size()>0){
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ic_menu_search_holo_dark);
			
			LinearLayout.LayoutParams imageParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParam.setMargins(10, 5, 10, 5);
			ll_data.addView(imageView,imageParam);	
			ll_data.setOnClickListener(new FilterLoadMenuClickListener(FilterAction.this));
		}
		ll_main.addView(ll_data,mainParm);
		updateTitle();
		
		// The group row and groupNameView are created only under this licence check; reloadUi uses
		// the same check before it writes to groupNameView.
		if (AppSettings.isEntOrUsbLicensed(taskDatabase)){
			ll_data=new LinearLayout(this);
			ll_data.setGravity(Gravity.CENTER_VERTICAL);
			TextView groupTitle=new TextView(this);
			groupTitle.setTextSize(18);
			groupTitle.setText(R.string.title_group);
			groupTitle.setTextColor(Color.WHITE);
			groupTitle.setPadding(20, 0, 5, 5);
			groupNameView=new TextView(this);
			groupNameView.setTextSize(16);
			groupNameView.setText(this.selectedGroupName);
			groupNameView.setPadding(10, 10, 10, 10);
			
			if (AppUtils.isSyncModeAuto()){
				groupNameView.setTextColor(Color.BLACK);		
			} else {
				groupNameView.setTextColor(Color.WHITE);
			}
			// On a screen taller than it is wide, the group title sits above its value on a gray
			// band; otherwise title and value share one line.
			if (isLandscape()){
				groupTitle.setBackgroundColor(Color.GRAY);
				LinearLayout ll_group=new LinearLayout(this);
				ll_data.setOrientation(LinearLayout.VERTICAL);
				ll_data.addView(groupTitle,mainParm);
				ll_group.addView(groupNameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				ImageView groupImage=new ImageView(this);
				groupImage.setImageResource(R.drawable.spinner_default);
				ll_group.addView(groupImage);
				ll_data.addView(ll_group,mainParm);
			} else {
				ll_data.setOrientation(LinearLayout.HORIZONTAL);
			
				if (AppUtils.isSyncModeAuto()){
					groupTitle.setTextColor(Color.BLACK);		
				} else {
					groupTitle.setTextColor(Color.WHITE);
				}
				groupTitle.setText(this.getString(R.string.title_group)+": ");
				ll_data.addView(groupTitle);
				ll_data.addView(groupNameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				ImageView groupImage=new ImageView(this);
				groupImage.setImageResource(R.drawable.spinner_default);
				ll_data.addView(groupImage);
			}
			ll_main.addView(ll_data,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll_data.setBackgroundResource(R.drawable.custom_contact_row);
			ll_data.setOnClickListener(new GroupPickerClickListener(FilterAction.this));
		}
		try{
			if (AppSettings.isSyncGoogleTask(taskDatabase)){
				// The empty branch skips the row. The row is built for the tasks table, or for
				// events while tasks are shown with events; for any other table listRow stays
				// null, and displayListName then returns early.
				if (tableName.compareTo("tasks")!=0 && (tableName.compareTo("events")!=0 || !AppUtils.getShowTasks(this.taskDatabase))){
				} else {
					TextView listTitleText=new TextView(this);
					listTitleText.setTextSize(18);
					listTitleText.setText(R.string.google_list);
					listTitleText.setTextColor(Color.WHITE);
					listTitleText.setPadding(20, 0, 5, 5);
					LinearLayout ll_list_row=new LinearLayout(this);
					ll_list_row.setGravity(Gravity.CENTER_VERTICAL);
					if (isLandscape()){
						listTitleText.setBackgroundColor(Color.GRAY);
						ll_list_row.setOrientation(LinearLayout.VERTICAL);
						ll_list_row.addView(listTitleText,mainParm);
					} else {
						if (AppUtils.isSyncModeAuto()){
							listTitleText.setTextColor(Color.BLACK);		
						} else {
							listTitleText.setTextColor(Color.WHITE);
						}
						listTitleText.setText(this.getString(R.string.google_list)+": ");
						ll_list_row.setOrientation(LinearLayout.HORIZONTAL);
						ll_list_row.addView(listTitleText);					
					}
					// Kept as a field so that displayListName can show or hide it and showListMenu
					// can anchor the popup to it.
					this.listRow=new LinearLayout(this);
					listRow.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout ll_list=new LinearLayout(this);
					ll_list.setOrientation(LinearLayout.VERTICAL);

					listTitleView=new TextView(this);
					listTitleView.setTextSize(16);
					listTitleView.setPadding(10, 0, 0, 0);
					if (AppUtils.isSyncModeAuto()){
						listTitleView.setTextColor(Color.BLACK);		
					} else {
						listTitleView.setTextColor(Color.WHITE);
					}
					listNameView=new TextView(this);
					listNameView.setTextSize(16);
					listNameView.setTextColor(Color.BLACK);
					listNameView.setPadding(10, 0, 0, 0);
					if (AppUtils.isSyncModeAuto()){
						listNameView.setTextColor(Color.BLACK);		
					} else {
						listNameView.setTextColor(Color.WHITE);
					}
					ll_list.addView(listTitleView);
					ll_list.addView(listNameView);
					listRow.addView(ll_list,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
					ImageView listImage=new ImageView(this);
					listImage.setImageResource(R.drawable.spinner_default);
					listRow.addView(listImage);
					listRow.setBackgroundResource(R.drawable.custom_contact_row);
					listRow.setOnClickListener(new ListMenuClickListener(FilterAction.this));
					
					
					ll_list_row.addView(listRow,mainParm);
					ll_main.addView(ll_list_row,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}catch (Exception e){
			Logger.log("Set TaskList Error:"+e.getMessage());
		}
		
		// The two category panes split ll_lists equally by weight: one above the other on a screen
		// taller than it is wide, side by side otherwise.
		LinearLayout ll_lists=new LinearLayout(this);
		if (isLandscape()){
			ll_lists.setOrientation(LinearLayout.VERTICAL);
		} else {
			ll_lists.setOrientation(LinearLayout.HORIZONTAL);
		}
		ll_main.addView(ll_lists,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));

		LinearLayout.LayoutParams listParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
		LinearLayout.LayoutParams param2;
		if (isLandscape()){
			param2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
		} else {
			param2=new LinearLayout.LayoutParams( 0,LinearLayout.LayoutParams.MATCH_PARENT,1);
			param2.setMargins(1, 0, 1, 0);
		}
		this.includedSection=new LinearLayout(this);
		this.includedSection.setOrientation(LinearLayout.VERTICAL);
		ll_lists.addView(this.includedSection,param2);	
		
		// A missing cate_oper tag means OR, the same rule reloadUi uses.
		String strNames=AppUtils.extractVcTagValue(this.initialFilterXml, "cate_names");
		String myOper=AppUtils.extractVcTagValue(this.initialFilterXml, "cate_oper");
		this.includeAnyMode=!AppUtils.isEqualNullSafe(myOper, "AND");
		
		if (strNames==null) strNames="";
		this.includedNames=strNames;
		includedHeader=new LinearLayout(this);
		includedHeader.setOrientation(LinearLayout.HORIZONTAL);
		includedHeader.setGravity(Gravity.CENTER_VERTICAL);
		includedHeader.setBackgroundColor(Color.DKGRAY);
		includedLabel=new TextView(this);
		includedLabel.setTextSize(18);
		includedLabel.setGravity(Gravity.CENTER_VERTICAL);
		includedLabel.setTextColor(Color.WHITE);
		includedLabel.setPadding(20, 5, 20, 5);
		includedLabel.setText(this.getString(R.string.filter_category_in));
		
		
		LinearLayout.LayoutParams lineParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		LinearLayout.LayoutParams editParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editParam.setMargins(20, 5, 20, 5);
		
		includedHeader.addView(includedLabel,lineParam);
		
		LinearLayout includedButtonSectionLayout;
		ImageView includedImageView;
		includedButtonSectionLayout=new LinearLayout(this);
		includedImageView = new ImageView(this);
		includedImageView.setImageResource(R.drawable.add24);
		includedImageView.setBackgroundResource(R.drawable.buttonimg);
		includedButtonSectionLayout.addView(includedImageView,editParam);	
		includedButtonSectionLayout.setOnClickListener(new FilterIncludedCategoriesClickListener(FilterAction.this));
		
		
		includedHeader.addView(includedButtonSectionLayout);
		
		includedSection.addView(includedHeader, mainParm);
		
		Logger.log("strNames:"+strNames);
		
		includedList=new ListView(this);
		if (AppUtils.isSyncModeAuto()){
			includedList.setBackgroundColor (Color.WHITE);
		} else {
			includedList.setBackgroundColor (Color.BLACK);
		}
		includedSection.addView(this.includedList,listParam);
		
		this.includedEmptyView=new TextView(this);
		if (AppUtils.isSyncModeAuto()){
			includedEmptyView.setTextColor (Color.DKGRAY);
		} else {
			includedEmptyView.setTextColor (Color.WHITE);
		}
		includedEmptyView.setTextSize(20);
		includedEmptyView.setPadding(5, 5, 5, 5);
		includedEmptyView.setText(R.string.no_categories);
		includedEmptyView.setVisibility(View.GONE);
		includedSection.addView(this.includedEmptyView);
		
		// The list and its empty view are added before parsing, so refreshIncludedList can switch
		// between them; the names are split, trimmed and blanks dropped, the same way reloadUi
		// does it.
		String[] myNamesArray = strNames.split(",");
		for (int i=0;i<myNamesArray.length;i++){
			try{
				String s=myNamesArray[i].trim();
				if (!AppUtils.isNullOrEmpty(s)){
					this.includedCategories.add(s);
				}
			} catch (Exception e){
				Logger.log("Add Category Error:"+e.getMessage());
			}
		}
		refreshIncludedList();
		
		excludedSection=new LinearLayout(this);
		excludedSection.setOrientation(LinearLayout.VERTICAL);
		ll_lists.addView(excludedSection,param2);	

		String strNamesExclude=AppUtils.extractVcTagValue(this.initialFilterXml, "cate_not_in_names");
		myOper=AppUtils.extractVcTagValue(this.initialFilterXml, "cate_not_in_oper");
		// Only an explicit OR tag turns on OR mode for exclusions.
		this.excludeAnyMode=AppUtils.isEqualNullSafe(myOper, "OR");
		
		if (strNamesExclude==null) strNamesExclude="";
		this.excludedNames=strNamesExclude;
		Logger.log("strNamesExclude:"+strNamesExclude);
		excludedHeader=new LinearLayout(this);
		excludedHeader.setOrientation(LinearLayout.HORIZONTAL);
		excludedHeader.setGravity(Gravity.CENTER_VERTICAL);
		excludedHeader.setBackgroundColor(Color.DKGRAY);
		excludedLabel=new TextView(this);
		excludedLabel.setTextSize(18);
		excludedLabel.setGravity(Gravity.CENTER_VERTICAL);
		excludedLabel.setTextColor(Color.WHITE);
		excludedLabel.setPadding(20, 5, 20, 5);
		excludedLabel.setText(this.getString(R.string.filter_category_not_in));
		
		
		excludedHeader.addView(excludedLabel,lineParam);
		
		LinearLayout excludedButtonSectionLayout;
		ImageView excludedImageView;
		excludedButtonSectionLayout=new LinearLayout(this);
		excludedImageView = new ImageView(this);
		excludedImageView.setImageResource(R.drawable.add24);
		excludedImageView.setBackgroundResource(R.drawable.buttonimg);
		excludedButtonSectionLayout.addView(excludedImageView,editParam);	
		excludedButtonSectionLayout.setOnClickListener(new FilterExcludedCategoriesClickListener(FilterAction.this));
		
		
		excludedHeader.addView(excludedButtonSectionLayout);
		
		excludedSection.addView(excludedHeader, mainParm);
		
		excludedList=new ListView(this);
		if (AppUtils.isSyncModeAuto()){
			excludedList.setBackgroundColor (Color.WHITE);
		} else {
			excludedList.setBackgroundColor (Color.BLACK);
		}
		excludedSection.addView(this.excludedList,listParam);
		
		excludedEmptyView=new TextView(this);
		if (AppUtils.isSyncModeAuto()){
			excludedEmptyView.setTextColor (Color.DKGRAY);
		} else {
			excludedEmptyView.setTextColor(Color.WHITE);
		}
		
		excludedEmptyView.setTextSize(20);
		excludedEmptyView.setPadding(5, 5, 5, 5);
		excludedEmptyView.setText(R.string.no_categories);
		excludedEmptyView.setVisibility(View.GONE);
		excludedSection.addView(this.excludedEmptyView);
		
		String[] myNamesArrayExclude = strNamesExclude.split(",");
		for (int i=0;i<myNamesArrayExclude.length;i++){
			try{
				String s=myNamesArrayExclude[i].trim();
				if (!AppUtils.isNullOrEmpty(s)){
					this.excludedCategories.add(s);
				}
			} catch (Exception e){
				Logger.log("Add Category Error:"+e.getMessage());
			}
		}
		refreshExcludedList();
		
		// The three buttons get equal weight and appear in the order More, Clear, OK.
		LinearLayout buttonLayout = new LinearLayout(this);
		Button	clearButton = new Button(this);
		clearButton.setText(R.string.clear);	
		Button okButton = new Button(this);
		okButton.setText(R.string.ok);
		Button moreButton = new Button(this);
		moreButton.setText(R.string.more);
		LinearLayout.LayoutParams buttonParam=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
		buttonParam.setMargins(15, 5, 15, 1);
		buttonLayout.addView(moreButton,buttonParam);	
		buttonLayout.addView(clearButton,buttonParam);	
		buttonLayout.addView(okButton,buttonParam);	
		ll_main.addView(buttonLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		moreButton.setOnClickListener(new MoreMenuClickListener(FilterAction.this));		
		clearButton.setOnClickListener(new ClearResultListener(FilterAction.this));		
		okButton.setOnClickListener(new ApplyFilterListener(FilterAction.this));		
		
		
	}
	
	/**
	 * Serializes the current state under the given name and stores it. It returns true and clears
	 * changed only when the store succeeds. An empty name, a failed store or any exception returns
	 * false.
	 */
	boolean saveFilter(String filterName){
		String strXML="";
		try{
			if (!AppUtils.isNullOrEmpty(filterName)){
				strXML=this.buildFilterXml(filterName);
				if(FilterStorage.saveFilter(FilterAction.this, strXML, filterName)){
					this.changed=false;
					return true;
				}
			} 
		} catch (Exception e){}
	    return false;
	}
	/**
	 * The input starts with the current name; FilterRenameListener reads the EditText when OK is
	 * pressed.
	 */
	void showRenameDialog()
	{
		LinearLayout layout;
		EditText input;
		LinearLayout.LayoutParams param;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.filter_menu_rename));
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(10, 5, 10, 5);
		input = new EditText(this);
		input.setHint(R.string.filter_hint_enter_name);
		input.setText(this.filterName);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		layout.addView(input,param);
		layout.setLayoutParams(param);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, new FilterRenameListener(FilterAction.this, input));
		builder.setNegativeButton(R.string.cancel, new NeutralDialogListener(FilterAction.this));
		builder.show();
	}
	
	/**
	 * The input starts with saveName; NameInputListener reads the EditText when OK is pressed, and
	 * FilterSaveAsDismissDialogListener handles cancel.
	 */
	void showSaveAsDialog(String saveName)
	{
		LinearLayout layout;
		EditText input;
		LinearLayout.LayoutParams param;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.filter_menu_save));
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(10, 5, 10, 5);
		input = new EditText(this);
		input.setHint(R.string.filter_hint_enter_name);
		input.setText(saveName);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		layout.addView(input,param);
		layout.setLayoutParams(param);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, new NameInputListener(FilterAction.this, input));
		builder.setNegativeButton(R.string.cancel, new FilterSaveAsDismissDialogListener(FilterAction.this));
		builder.show();
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_table);
		// Read once here; isLandscape and the layout choices in buildUi use these values.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
	   	screenHeight = display.getHeight();
	   	selectedGroupName=this.getString(R.string.all);
		selectedGroupId=0;
		// Opened here and closed in onDestroy; every data call on this screen goes through this
		// instance.
		taskDatabase = new ContactDatabase(this);
		taskDatabase.openDatabase();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {	
			try{
				// Bundle.getString returns null for a missing key instead of throwing, so a
				// missing extra leaves null here rather than the fallback in the catch.
				this.initialFilterXml=extras.getString("FILTER");
			} catch (Exception e){
				this.initialFilterXml="";
			}
			try{
				this.widgetIdText=extras.getString("WIDGETID");
			} catch (Exception e){
				this.widgetIdText="";
			}
			try{
				// A missing CallFromWidget extra makes compareTo throw on null, and the catch
				// turns that into false; only the exact text True sets the flag.
				String myCall=extras.getString("CallFromWidget");
	        	if (myCall.compareTo("True")==0){
	        		this.fromWidget=true;
	        	}
			} catch (Exception e){
				this.fromWidget=false;
			}
			try{
				this.tableName=extras.getString("TABLENAME");
			} catch (Exception e){
				this.tableName="";
			}
			try{
				// Bundle.getInt returns 0 for a missing key, and 0 matches no branch in
				// updateWidget.
				this.widgetType=extras.getInt("WidgetType");
			} catch (Exception e){
				this.widgetType=-1;
			}
			
		}
		// Categories are loaded before buildUi so that the adapters created in its refresh calls
		// have them.
		taskDatabase.loadCategories(categoryList);
		Logger.log("filterXML:"+this.initialFilterXml);
		// displayListName runs after buildUi because it needs listRow and the list text views
		// created there.
		buildUi();
		displayListName();			
	}
	@Override
	protected void onDestroy() {
		// Closes the database and clears its field, then unregisters the receiver only if one was
		// assigned; any exception here is ignored.
		super.onDestroy();
		try{
			if (taskDatabase!=null){
			  	taskDatabase.closeDatabase();
			  	taskDatabase=null; 
			}
			
			if (receiver!=null){
				unregisterReceiver(receiver);
			}
		} catch (Exception e){
			
		}
	}
	
	
}
