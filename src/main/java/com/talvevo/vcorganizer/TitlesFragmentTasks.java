/*
 * Drives a task list screen: it builds a toolbar, a search bar, a quick-add row and a context menu
 * in code, and shows tasks either as a flat ListView or as a grouped ExpandableListView. Each
 * control is wired to a small listener class that receives this fragment and calls back into its
 * methods. Most changes (sort, grouping, filter text, search text, selected list) are stored in
 * fields and, for persistent options, in AppSettings or TaskDisplayHelper on taskStore;
 * startTaskLoad then hands reloading to a TasksFillDataThread that reports back through
 * taskUIHandler. reloadTaskView runs the display query and calls fillData, which builds or
 * refreshes the adapters, while refreshList only requeries and redraws the existing adapters.
 * onCreateView must run before anything else because it opens taskStore and creates the views that
 * nearly every other method touches, and onDestroy closes the store.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

public class TitlesFragmentTasks extends Fragment
{	
		
	// Core UI management
	AutoCompleteTextView searchField = null;
	/**
	 * Text typed here becomes a new task in addTask; the hint is also reused to confirm creation
	 * and, through updateTitleHint, to show the chosen due date.
	 */
	EditText quickAddField = null;
	LinearLayout toolbarContainer = null;
	LinearLayout searchBar = null;
	LinearLayout contextMenu = null; // LinearLayout for context toolbar
	LinearLayout quickAddLayout = null; // LinearLayout for quick adding tasks
	LinearLayout taskListButton = null; // Layout for Clicking for tasklist
	TextView spacerView = null;
	TextView accountNameView = null;
	TextView listNameView = null;
	ImageView outlookIcon = null;	
	
	// Tasklist and category management
	private int groupId;
	private TextView categoryNameView; // TextView showing the filter description
	private LinearLayout categoryBar; // LinearLayout object for category bar
	private int savedCategory = 0; // integer saved as "category" in the instance state
	private int savedListPosition = 0; // integer saved as "listPosition" in the instance state
	int checkState = 0; // 1 if the clicked task was complete, else 0
	/**
	 * Together with checkState and lastCheckRid, this records the last checkbox click; both click
	 * handlers fill these fields before starting a DelayedStatusThread, which receives this
	 * fragment.
	 */
	ImageView lastCheckView = null; // Last check object to update
	long lastCheckRid = 0; 
	LinearLayout dueDateButton = null; // Due date button
	LinearLayout saveButton = null;
	final int MENU_SET_LIST = 1; // Row size
	final int MENU_TOGGLE_VIEW = 2; // Task list only view
	final int MENU_SHOW_COMPLETED = 3; // Show All or show only completed
	final int MENU_SHOW_NON_ACTIVE = 4;
	final int MENU_PHOTO_CALENDAR = 6;
	final int MENU_PHOTO_WATERMARK = 7;
			
	// Tasks UI management
	ContactDatabase taskStore = null;
	
	TasksFillDataThread taskLoader = null;
	TextView statusView = null;
	/**
	 * scheduleSearch replaces this timer on every call after cancelling the old one, so only the
	 * countdown from the latest call can fire; onDestroy cancels it as well.
	 */
	Timer searchTimer = null; // Timer for searching to start
	/**
	 * Passed as a string to both adapter constructors in fillData.
	 */
	private String showCompletedFlag = "True"; // task completed flag
	/**
	 * Loaded from AppSettings in onCreateView and rewritten by the sort result (request 104) and
	 * by toggleTaskListOnly; the value 13 together with groupBy 1 is part of what isSpecialView
	 * checks.
	 */
	public int sortBy = 0;
	public String searchText = ""; // Current search text
	/**
	 * Any value other than -1 turns on tree mode in isTreeMode while no search text is set;
	 * restoreTreeExpansion treats 0 and 1 differently.
	 */
	public int groupBy = -1; // Defaulted to -1, not group by
	/**
	 * A tagged string that AppUtils.extractVcTagValue reads for the keys groupid, cate_names,
	 * filter_desc and list_row_id; it is persisted with AppSettings.setCategoryFilter under
	 * "tasks".
	 */
	public String filterText = ""; // Filter text to be used on both lists
	public boolean hideEmpty = false; // Hide empty categories
	boolean quickAddExpanded = false; // If the quick add mode is expanded
	/**
	 * 0 selects all tasks, -1 selects local tasks, and a positive value is the row id of a synced
	 * list (SyncKey.version); updateListName, showManageListMenu and selectGoogleAccount all
	 * branch on these three cases.
	 */
	public long taskListRowId = 0; // Task list row ID for filtering	
	String taskListName = null;
	public String accountName = null;
	/**
	 * -1 means no row is selected; refreshList copies only non-negative ids into an adapter's
	 * currentRowId.
	 */
	long selectedRowId = -1;	
	/**
	 * fillData builds new adapters only when this is 3, and setSearchMode shows the flag and star
	 * buttons only when it is 4.
	 */
	public int currentItemType = 1; // Current item type displayed
	ImageView cancelSearchIcon = null;
	int searchMode = 0; // 1 for enter search mode	
	boolean starredSelected = false;
	boolean flaggedSelected = false;
	TaskListAdapter listAdapter = null;
	TaskExpandableListAdapter treeAdapter = null;
	Handler postHandler = new Handler(); // Handler for posting actions on UI
	/**
	 * Guards hideStatusView, so the status view is hidden only while this is set.
	 */
	boolean hintVisible = false;
	String pendingText = "";
	boolean resumed = false;
	ListView listView = null;
	ExpandableListView treeListView = null;
	int screenHeight = 0; // Screen height in pixels
	LinearLayout sortButton = null;
	LinearLayout categoriesButton = null;
	LinearLayout fontSizeButton = null;
	LinearLayout refreshButton = null;
	LinearLayout flagButton = null;
	LinearLayout starButton = null;	
	RelativeLayout listContainer = null; 
	LinearLayout sortByLayout = null;
	LinearLayout syncButton = null;
	LinearLayout addButton = null;
	TasksHideStatusRunnable hideStatusRunnable = new TasksHideStatusRunnable(this);
	/**
	 * Every background thread started here (loaders, move, sync, delayed status) receives this
	 * handler to report its results.
	 */
	final Handler taskUIHandler = new TasksMessageHandler(this); // Handler for loading tasks and display changes
	
	
	// Show create list dialog
	final void showCreateListDialog(){		
		// Returns without showing any dialog while no account name is known. The EditText is
		// handed to TasksCreateListDialogListener so that pressing OK can read the typed title.
		if(accountName == null) return;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());		 
		alert.setTitle(R.string.create_tasklist);						  
		final EditText etTitle = new EditText(getActivity()); 
		// The field sits inside a plain LinearLayout with a 20 px margin on every side, and that
		// layout is used as the dialog's view.
		LinearLayout.LayoutParams lpPercent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lpPercent.setMargins(20, 20, 20, 20);						
		LinearLayout mainLayout = new LinearLayout(getActivity());														
		etTitle.setHint(R.string.title); 					
		mainLayout.addView(etTitle,lpPercent);
		alert.setView(mainLayout);	  
		alert.setPositiveButton(R.string.ok, new TasksCreateListDialogListener(this, etTitle));
		alert.setNegativeButton(R.string.cancel, new TasksCancelDialogListener(this));
		alert.show();	  
	}
	
	
	/**
	 * Rename list
	 * */
	final void showRenameListDialog(){
			
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		 
		 alert.setTitle(R.string.rename_tasklist);			
				  
		final EditText etTitle = new EditText(getActivity());
			
		LinearLayout.LayoutParams lpPercent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		lpPercent.setMargins(20, 20, 20, 20);
			
		LinearLayout mainLayout = new LinearLayout(getActivity());														
		etTitle.setHint(R.string.title); 					
		// Prefilled with the current list name; TasksEditTitleDialogListener gets the same
		// EditText to read the edited title.
		etTitle.setText(taskListName);
		mainLayout.addView(etTitle,lpPercent);
					
		alert.setView(mainLayout);	  

		alert.setPositiveButton(R.string.ok, new TasksEditTitleDialogListener(this, etTitle));
		alert.setNegativeButton(R.string.cancel, new TasksNoOpDialogListener(this));
		alert.show();	  
	}
	
	
	
	/**
	 * Load tasks data
	 * */
	
	final void loadTasks() {
		// Runs the display query with the current sort, search and filter. showMoveTaskDialog
		// calls this right before taskStore.getCount to obtain the number of tasks it reports.
		TaskDisplayHelper.executeDisplayQuery(taskStore, sortBy, searchText, filterText, false);
	}
	
	
		
	/**
	 * Delete a tasklist
	 * */
	
	final void showDeleteListDialog(){
	
		// First of two delete confirmations; one TasksConfirmListener receives both the Yes and
		// the No button, and showConfirmDeleteListDialog then asks a second time.
		TasksConfirmListener okListener = new TasksConfirmListener(this);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setTitle(getString(R.string.menu_delete)+"? "+taskListName);
		
		alert.setMessage(R.string.delete_tasklist_warning).setPositiveButton(R.string.yes, okListener).setNegativeButton(R.string.no, okListener).show();					
	}
		
	
	
	/**
	 * Show the second delete-list confirmation
	 * */
	
	final void showConfirmDeleteListDialog(){
		
		// Second confirmation, with the list name as the message; as in the first step, one
		// listener takes both buttons.
		TasksDeleteAndSelectListener okListener = new TasksDeleteAndSelectListener(this);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setTitle(getString(R.string.menu_delete)+"?");
		
		alert.setMessage(taskListName).setPositiveButton(R.string.yes, okListener).setNegativeButton(R.string.no, okListener).show();
	}
		
	
	
	/**Show sync google dialog
	 * */
	
	final void showSyncGoogleDialog(){
		// One listener handles both answers; the sync itself is started elsewhere, not by this
		// dialog.
		TasksDialogConfirmListener okListener = new TasksDialogConfirmListener(this);
	
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setTitle(R.string.sync_google);
				
		alert.setMessage(getActivity().getString(R.string.sync_now)+"?").setPositiveButton(R.string.yes, okListener).setNegativeButton(R.string.no, okListener).show();				
	}
	
	
	/**
	 * Toggle quick add mode
	 * */
	
	final void toggleQuickAddMode(){
		
		// The flag is flipped first, so the branch below performs the transition into the new
		// state.
		quickAddExpanded = !quickAddExpanded;
		
		if(quickAddExpanded) {
			
			addButton.setBackgroundResource(R.drawable.main_button_center_selected);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_top);
			quickAddLayout.startAnimation(myFadeInAnimation);
			 quickAddField.setHint(R.string.add_mult_tasks);
			quickAddLayout.setVisibility(View.VISIBLE);			
			
			// Clearing the tag drops any due date picked earlier; addTask reads this tag, so tasks
			// are created without a due date until updateTitleHint stores a new one.
			dueDateButton.setTag(null);
			
			// TitleFocusRunnable is posted 700 ms later on a new Handler to move focus to the
			// title field.
			new Handler().postDelayed(new TitleFocusRunnable(this), 700);	
			} else
			{
			addButton.setBackgroundResource(R.drawable.main_button_center);
			
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_bottom);
			quickAddLayout.startAnimation(myFadeInAnimation);
			// The view is set to GONE right after the shrink animation starts.
			quickAddLayout.setVisibility(View.GONE);						
		}
	}
	
	
	/**
	 * Refresh task listview
	 * */
	
	final void refreshTasks() {
				
		// Forces a full reload through a new background loader.
		startTaskLoad(true);
	}
	
	/**
	 * Runs from the action button
	 * */
	
	private void requeryTasks() {
			
		// Called after each option change in handleMenuAction and toggleTaskListFilter, and by
		// populateTitles.
		startTaskLoad(true);
		
	}
	
	
	/** Schedule to filter tasks
	 * */

	final void scheduleFilter(){
		// Schedule search
		scheduleSearch(false);
	}
	
	
	/**
	 * executeSearch method
	 * */

	final void executeSearch() {
		// Execute search
		try {
			
		// The current field text becomes the active search; isTreeMode falls back to a flat list
		// as long as it is non-empty.
		searchText = searchField.getText().toString();

		Logger.log("ExecuteSearch strSearch:" + searchText);
	// Each executed search is added to SearchHistory, which setSearchMode loads into the field's
	// suggestions.
	SearchHistory.add(searchText);
	
	// Refresh the view
	startTaskLoad(true);
	
	
	// Hide the keyboard
	AppUtils.hideKeyboard(getActivity(),searchField);
	// Moves focus to the cancel icon, which rebuildToolbar made focusable in touch mode, so the
	// search field gives up focus after the keyboard is hidden.
	cancelSearchIcon.requestFocusFromTouch();
	
		} catch (Exception e) {
		 Logger.log("ExecuteSearch Error:" + e.getMessage());
		}
	}
	
	
	
	/**
	 * createToolbarButton method
	 * */
	
	private LinearLayout createToolbarButton(String text, int imageResourceId)
	{
		// Every context menu button is built by AppUtils.createMenuButton from a label and an
		// icon.
		return AppUtils.createMenuButton(getActivity(), text, imageResourceId);
	}
			
	
	/**
	 * startMoveTasks
	 * 
	 * Moves the tasks to the given list in the background
	 * */
		
	void startMoveTasks(long defaultLocalTasklist){
		
		// The move runs on MoveTasksThread, which posts its progress and result through
		// taskUIHandler.
		new MoveTasksThread(this, taskUIHandler, defaultLocalTasklist).start();
	}
	
	
	
	/**
	 * confirmMoveTasks
	 * 
	 * Confirm to move local tasks to the new list selected
	 * */
	
	void showMoveTaskDialog(long toRowId, String listName){
		
		// loadTasks runs right before the count. For example, if getCount gives 12 and listName is
		// "Work", the warning string is formatted with 12 and "Work" in that order.
		loadTasks();
		int taskCount = taskStore.getCount();
		
		String strMessage = String.format(getString(R.string.move_tasks_warning), taskCount, listName);
		
		// MoveTasksListener holds the target row id and gets both buttons.
		MoveTasksListener ynListener = new MoveTasksListener(this, toRowId);
		
		AlertDialog.Builder alertNoContactsAlert = new AlertDialog.Builder(getActivity());
		
		alertNoContactsAlert.setMessage(strMessage).setPositiveButton(R.string.yes, ynListener).setNegativeButton(R.string.no, ynListener).show();
	}
	
	
	/**
	 * setSearchMode method
	 * */

	void setSearchMode(boolean isSearch, boolean focusField)
	{

		try
		{
		
			// Search mode hides every action button and the spacer, then shows the search bar;
			// leaving it restores the buttons according to the current settings.
			if(isSearch)
				{
					// Hide sort and refresh buttons when in search mode
					sortButton.setVisibility(View.GONE);
					categoriesButton.setVisibility(View.GONE);
					fontSizeButton.setVisibility(View.GONE);
					refreshButton.setVisibility(View.GONE);					
					flagButton.setVisibility(View.GONE);
					starButton.setVisibility(View.GONE);
					spacerView.setVisibility(View.GONE);
					addButton.setVisibility(View.GONE);
					// syncButton is null until rebuildToolbar has created it.
					if(syncButton !=null){
						syncButton.setVisibility(View.GONE);
					}
					searchMode = 1;
					searchBar.setVisibility(View.VISIBLE);
					if(focusField)
						searchField.requestFocus();
					// The keyboard is shown even when focusField is false; only the explicit focus
					// request depends on that flag.
					AppUtils.showKeyboard(getActivity(),searchField);
					// Fill in if any
					SearchHistory.fillAdapter(getActivity(),searchField);
				}
			else
				{
					searchMode = 0;
					sortButton.setVisibility(View.VISIBLE);
					categoriesButton.setVisibility(View.VISIBLE);
					fontSizeButton.setVisibility(View.VISIBLE);
					refreshButton.setVisibility(View.VISIBLE);					
					spacerView.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.VISIBLE);
					// The sync button is shown again only while Google task sync is on; otherwise
					// it keeps whatever visibility it had.
					if( (syncButton !=null)){
						if(AppSettings.isSyncGoogleTask(taskStore)){
							syncButton.setVisibility(View.VISIBLE);
						}	
					}			
					
					// Flag and star filters appear only for item type 4.
					if(currentItemType == 4){
						flagButton.setVisibility(View.VISIBLE);
						starButton.setVisibility(View.VISIBLE);	
					} else {
						flagButton.setVisibility(View.GONE);
						starButton.setVisibility(View.GONE);	
					}
					
					searchBar.setVisibility(View.GONE);
				}
		}
		catch (Exception ex)
		{
			Logger.log("EnterSearchMode Error:" + ex.getMessage());
		}
	}

	
	
	/**
	 * handleMenuAction method
	 * */
	
	boolean handleMenuAction(int menuId)
	{
		
		// Only MENU_SET_LIST returns true; toggleTaskListFilter reloads by itself. The other known
		// ids break out of the switch, reload through requeryTasks and return false. Unknown ids
		// return false without reloading.
		switch(menuId) {
		
		case MENU_SET_LIST:
			// Toggle row height
			toggleTaskListFilter();			
			return true;			
		case MENU_TOGGLE_VIEW:
						
			toggleTaskListOnly();							
			break;
			
		case MENU_SHOW_COMPLETED:			
						
			// Toggle to show completed tasks or not
			TaskDisplayHelper.setHideCompleted(taskStore, !TaskDisplayHelper.isHideCompleted(taskStore));
			break;				
			
		case MENU_SHOW_NON_ACTIVE:
			
			// Toggle to show non-active tasks or not
			TaskDisplayHelper.setHideNonActive(taskStore, !TaskDisplayHelper.isHideNonActive(taskStore));
			break;
			
		case MENU_PHOTO_CALENDAR:
			// Example: with row height 1 and photos on, the height becomes 2, photos are forced
			// off, and the toggle below flips them on. So from height 1 this item always ends with
			// photos shown. With height 2 it simply flips the setting.
			if(AppSettings.getRowHeight(taskStore) == 1){
				AppSettings.setRowHeight(taskStore, 2);
				AppSettings.setShowPhotoInTask(getActivity(), false);
			}
			AppSettings.setShowPhotoInTask(getActivity(), !AppSettings.isShowPhotoInTask(getActivity())); 
			break;
		case MENU_PHOTO_WATERMARK:
			// Only flips the watermark setting; showViewOptions offers this item only while photos
			// are on at row height 2.
			AppSettings.setShowPhotoWatermarkTask(getActivity(), !AppSettings.isShowPhotoWatermarkTask(getActivity())); 
			break;
			
		default: 
			return false;
		}
		
		requeryTasks();
		return false;
	}

	
	/**
	 * scheduleSearch method
	 * */

	void scheduleSearch(boolean immediateSearch)
	{
		// Cancel any existing searches
		try
		{
			// On the first call the timer is null and the resulting exception is swallowed. A
			// cancelled Timer cannot schedule again, so a fresh one is created below.
			searchTimer.cancel();
		}
		catch (Exception ex)
		{
		}
		searchTimer = new Timer();

		// An empty field or an immediate request waits 50 ms, any other text waits 3000 ms.
		// Example: a call with "ab" followed by another call 1 s later cancels the first
		// countdown, so the search runs 3 s after the last call.
		if (AppUtils.isNullOrEmpty(searchField.getText().toString()) || immediateSearch)
		{
			searchTimer.schedule(new SearchTimerTask(this, taskUIHandler), 50);
		}
		else
		searchTimer.schedule(new SearchTimerTask(this, taskUIHandler), 3000);
	}

	

	/**
	 * fillData method
	 * 
	 * @param isRebuild
	 * */

	private void fillData(boolean isRebuild)
	{
		
		Logger.log("fillDataDirect isRebuild:" + isRebuild);
		Logger.log("fillDataDirect selectedRowID:" + selectedRowId);
			
		// Set the category name bar
		updateCategoryBar();
						
		if(isRebuild) // Rebuild cursor adapter
		{					
			// A rebuild removes every child of the container. statusView is reset to null because
			// the old status view no longer sits in the layout.
			listContainer.removeAllViews();
			statusView = null; // Reset
						
			
			if(isTreeMode()){				
				// The ExpandableListView is created once and reused on later rebuilds; only its
				// adapter and layout params change.
				if(treeListView == null)treeListView = new ExpandableListView(getActivity());				
				treeListView.setGroupIndicator(null);
				
				// New adapters are built only for item type 3; for any other type the view keeps
				// the adapter it already had.
				if (currentItemType == 3)
				{
					treeAdapter = new TaskExpandableListAdapter(taskStore, getActivity(), screenHeight, searchText, Integer
						.toString(groupId), showCompletedFlag, filterText, sortBy, hideEmpty, groupBy, true);										
					// Carries the selected row into the new adapter so it can be highlighted after
					// the rebuild.
					treeAdapter.currentRowId = selectedRowId;
					treeListView.setAdapter(treeAdapter);															
				}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.setMargins(5, 0, 5, 0); 
				listContainer.addView(treeListView, params);
				
				treeListView.setDivider(null);
				treeListView.setDividerHeight(0);
				treeListView.setCacheColorHint(Color.TRANSPARENT);
			
				
				// Expansion is restored only after the adapter is set and the view is attached,
				// because restoreTreeExpansion expands groups by position.
				restoreTreeMode(AppUtils.getTableName(currentItemType));
				
				 // CategoryHeaderScrollListener gets this fragment and is attached on each tree
				 // rebuild.
				 treeListView.setOnScrollListener(new CategoryHeaderScrollListener(this));
				
			}else { 
				Logger.log("fillDataDirect count:" + taskStore.getCount());	
				// As with the tree view, the ListView is reused and only its adapter is replaced.
				if(listView == null)listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				Logger.log("fillDataDirect 2");
				if (currentItemType == 3)
				{					
					listAdapter =
						new TaskListAdapter(getActivity(), taskStore, sortBy, screenHeight, searchText, Integer
						.toString(groupId), showCompletedFlag, true);										
					listAdapter.currentRowId = selectedRowId;
					listView.setAdapter(listAdapter);				
				}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.setMargins(0, 0, 5, 0);
				listContainer.addView(listView, params);
				listView.setDivider(null);
				listView.setDividerHeight(0);
				listView.setCacheColorHint(Color.TRANSPARENT);
				
			}
		}

		// Without a rebuild the adapters are kept, and refreshAllTasks requeries and redraws them.
		if (!isRebuild)
		{
			refreshAllTasks();
		}
	}
	
	
	
	
	/**
	 * hideStatusView method
	 * */

	final void hideStatusView()
	{
		// The flag is cleared before hiding. If statusView is null (it is reset by a rebuild in
		// fillData), the exception is swallowed but the flag stays cleared.
		if(hintVisible)
		{
			try
			{
				hintVisible = false;
				statusView.setVisibility(View.INVISIBLE);			
			}
			catch (Exception ex)
			{
			}
		}
	}
		
			
	
	/**
	 * isTreeMode method
	 * */
	
	final boolean isTreeMode(){
		// Example: groupBy 1 with an empty search gives tree mode; groupBy 1 with search "milk"
		// gives a flat list, so search results are never grouped.
		return (groupBy != -1) &&  AppUtils.isNullOrEmpty(searchText);
	}

	
	/**
	 * BuildContextMenu method
	 * */

	private void buildContextMenu()
	{
		try
		{
			// Shared layout params for the four context buttons; the spacer in between uses its
			// own weighted params.
			LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lpButton.setMargins(5, 20, 5, 20);

			// Create delete tasks button
			LinearLayout deleteButton =
				createToolbarButton(getString(R.string.menu_delete), R.drawable.delete24);
			contextMenu.addView(deleteButton, lpButton);

			deleteButton.setOnClickListener(new DeleteButtonListener(this));

			// Create categorize tasks button
			LinearLayout categorizeButton =
				createToolbarButton(getString(R.string.categorize), R.drawable.category24);
			contextMenu.addView(categorizeButton, lpButton);

			categorizeButton.setOnClickListener(new CategorizeButtonListener(this));

			// Create space between toolbars
			TextView spacer = new TextView(getActivity());
			spacer.setText(" ");

			// A weight of 1 lets the spacer take the free width, which pushes cancel and more to
			// the end of the menu.
			LinearLayout.LayoutParams lpSpacer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			contextMenu.addView(spacer, lpSpacer);

			// Create cancel tasks button button
			LinearLayout cancelButton =
				createToolbarButton(getString(R.string.cancel), R.drawable.ic_off_white24);
			contextMenu.addView(cancelButton, lpButton);

			cancelButton.setOnClickListener(new CancelButtonListener(this));
        	
			// More Tasks Menu button
			LinearLayout moreButton =
				createToolbarButton(getString(R.string.more), R.drawable.ic_menu24);
			contextMenu.addView(moreButton, lpButton);

			moreButton.setOnClickListener(new TasksActionMenuClickListener(this));
		}
		catch (Exception ex)
		{
		}
	}
	

	/**
	 * toggleTaskListFilter
	 * */
	
	// Toggle the row height between 1 and 2
	private void toggleTaskListFilter()
	{
		
		// Any height other than 1 becomes 1, and 1 becomes 2.
		if(AppSettings.getRowHeight(taskStore) == 1)			
			AppSettings.setRowHeight(taskStore, 2);
		else		
			AppSettings.setRowHeight(taskStore, 1);
		
		requeryTasks();
	}
	
	
	
	final void addTask(){
		
		try {
		
		String titleText = quickAddField.getText().toString();
		
	 	Logger.log("AddTask:"+titleText);		  	 
	 	
	 	if(!AppUtils.isNullOrEmpty(titleText)) {
				 
		 	 TaskItem taskItem = new TaskItem();
		 	 
		 	 taskItem.subject=titleText;		 	
		 	 // Row id 0 (the all-tasks view) is mapped to -1, so a task added there goes to local
		 	 // tasks; any other id is kept.
		 	 long newListRowId = taskListRowId;
		 	 if(newListRowId==0)newListRowId = -1;
		 	 
			 try{								
				 // When no date was chosen the tag is null, toString throws, and the task gets a
				 // null due date.
				 taskItem.setDueDate(dueDateButton.getTag().toString());						 								 										 						 						
			 } catch (Exception ex) {
				 taskItem.setDueDate(null);		 						 	
			 }
					 
			 long newGroupId = 0;
			 try{
				 // Example: a filter with groupid "7" gives 7. A missing or empty value leaves 0,
				 // which becomes -1 below, and an unparsable value gives -1 through the catch.
				 String strGID = AppUtils.extractVcTagValue(filterText, "groupid");   							
        	 
        	 Logger.log("strGID:" +strGID);
        	 
        	 if(!AppUtils.isNullOrEmpty(strGID)){
						
        		newGroupId = Long.parseLong(strGID);
					}																		 								 										 						 						
			 } catch (Exception ex) {
				 newGroupId = -1;
			 }
			 
			 if(newGroupId == 0)newGroupId = -1;
			 
			 try{
				 // Categories come from the filter's cate_names value; if extraction fails they
				 // stay unset.
				 taskItem.categories = AppUtils.extractVcTagValue(filterText, "cate_names");
			 }catch(Exception ex){}
			 
		 	 // New tasks always start with these fixed status, sensitivity and importance values.
		 	 taskItem.status = "olTaskNotStarted";
		 	 taskItem.sensitivity = "olNormal";
			 taskItem.importance = "olImportanceNormal";							 	 							 	 						 	 
		 	
		 	 // The task is stored first and then moved to the computed list, because addTask
		 	 // returns the row id that setTaskListId needs.
		 	 long newRowId = taskStore.addTask(taskItem, newGroupId, null, 0, null);
		 	 taskStore.setTaskListId(newRowId, newListRowId);														
		 	 // The field is cleared and the hint is reused to confirm the created title.
		 	 quickAddField.setText("");
		 	 // The hint briefly shows the created title and is reset 1000 ms later by
		 	 // TasksFocusRunnable.
		 	 quickAddField.setHint(titleText+" "+getString(R.string.task_created));
		 										
			// Update the view
			refreshAllTasks();
			// re-set original hint message 
			new Handler().postDelayed(new TasksFocusRunnable(this), 1000);
			
	 	} else 
	 	{
	 		// An empty title shows a message instead of creating a task.
	 		AppUtils.showMessageDialog((Context) getActivity(), getString(R.string.menu_create_task),
	        getString(R.string.enter_title_note));
	 	}				
	} catch (Exception ex) {
		 Logger.log("AddTask Error:" + ex.getMessage());
	}
	}
	
	
	/**
	 * Show list of tasks lists
	 * */
	
	final void showListMenu(){
		
		try {
						
		// Holds the account name of the previous entry; it starts empty, so the first list gets a
		// header unless its account name is empty too.
		String strAccountName="";
		
		PopupListMenu listSheet = new PopupListMenu(getActivity(), 1, true);
		
		int i = 0;
		
		// Item ids: 0 for all tasks, -1 for local tasks and i+1 for the list at index i; the same
		// ArrayList is handed to TasksCategoryPickListener.
		listSheet.addItem(new PopupMenuItem(0, getString(R.string.all_tasks)));
        
		long defaultLocalTasklist = AppSettings.getDefaultSyncList(taskStore);
		
		// The Outlook icon marks the default sync list: the local entry when that setting is -1,
		// otherwise the list whose version equals it.
		if(defaultLocalTasklist == -1) {
        	listSheet.addItem(new PopupMenuItem(-1, getString(R.string.local_tasks), getResources().getDrawable(R.drawable.outlook24)));
        } else
        {
        	listSheet.addItem(new PopupMenuItem(-1, getString(R.string.local_tasks)));
        }
        
        ArrayList<SyncKey> taskListArrayList = new ArrayList<SyncKey>();
        
        taskStore.loadTaskLists(taskListArrayList, null, false);
		
        for(i=0; i < taskListArrayList.size(); i++) {
		        
		        // A header is added only when the account name differs from the previous entry, so
		        // one account's lists share a single header only if loadTaskLists returns them
		        // next to each other.
		        if(strAccountName.compareTo(taskListArrayList.get(i).name)!=0)
		        {
		        	listSheet.addHeader(taskListArrayList.get(i).name);
		        }
		        
		        if(defaultLocalTasklist == taskListArrayList.get(i).version) {
		        	listSheet.addItem(new PopupMenuItem(i+1, taskListArrayList.get(i).id, getResources().getDrawable(R.drawable.outlook24)));
		        }else
		        {
		        	listSheet.addItem(new PopupMenuItem(i+1, taskListArrayList.get(i).id));
		        }
		        
		        strAccountName = taskListArrayList.get(i).name;
		}
		
        listSheet.setItemListener(new TasksCategoryPickListener(this, taskListArrayList));        		
		listSheet.setAnchorView(taskListButton);
		listSheet.show(4);		
		
		} catch (Exception ex) {
			 Logger.log("showListMenu Error:" + ex.getMessage());
		}
	}
	
	
	
	
	/** Sort action
	 * */
	
	final void openSortAction(){
		
		try {								
        	// The extras carry the current table, sort, grouping and hide-empty choice; the result
        	// returns to onActivityResult with request code 104.
        	Intent sortIntent = new Intent(getActivity(), SortAction.class);
			sortIntent.putExtra("TableName", AppUtils.getTableName(currentItemType));
			sortIntent.putExtra("SortBy", sortBy);
			sortIntent.putExtra("GroupBy", groupBy);
			sortIntent.putExtra("HideEmpty", hideEmpty);
			sortIntent.putExtra("SHOW_CATEGORY", true);
			startActivityForResult(sortIntent, 104);
			
					
		} catch (Exception ex) {
			 Logger.log("OpenTaskAction Error:" + ex.getMessage());
		}
	}
	
	
	
	/**Toggle view mode
	 * */
	
	final void toggleViewMode() {
		
		// Same height toggle as toggleTaskListFilter, but it starts the loader directly instead of
		// going through requeryTasks.
		if(AppSettings.getRowHeight(taskStore) == 1)			
			AppSettings.setRowHeight(taskStore, 2);
		else		
			AppSettings.setRowHeight(taskStore, 1);
		
		 startTaskLoad(true);
	}
	

	
	/**
	 * Set category bar
	 * */
	
	private void updateCategoryBar(){
		
		try {
			
			((MainTabActivity)getActivity()).currentFilter = filterText;
			
			// Display text Categories
    		String categoryFilterDesc = AppUtils.extractVcTagValue(filterText, "filter_desc");
			
			// The bar is shown only when the filter carries a filter_desc value, and that text
			// becomes its label.
			if(AppUtils.isNullOrEmpty(categoryFilterDesc)){
				categoryBar.setVisibility(View.GONE);
								
			}else 
			{						
				categoryBar.setVisibility(View.VISIBLE);
				categoryNameView.setTextColor(Color.WHITE);										
				categoryNameView.setText(categoryFilterDesc);
			}
		} catch (Exception e) 
		{
			Logger.log("setCategoryBar Error:" + e.getMessage());
		}
	}
	
	
	/**
	 * Show/Hide Google UI View
	 * */
	
	final void updateGoogleUi()
     {	     	
    	 try {    		
    	 Logger.log("ShowGoogleUI syncGoogle:" + AppSettings.isSyncGoogleTask(taskStore));    	 
    	 // The list picker button and the sync button are shown or hidden together according to
    	 // the Google sync setting; either may still be null.
    	 if(AppSettings.isSyncGoogleTask(taskStore)) {    		    	 	 
    	 	if(taskListButton!=null)taskListButton.setVisibility(View.VISIBLE);
    	 	if(syncButton!=null)syncButton.setVisibility(View.VISIBLE);
    	} else
    		{
    		if(taskListButton!=null)taskListButton.setVisibility(View.GONE);    		
    		if(syncButton!=null)syncButton.setVisibility(View.GONE);    		
      		}
    	 } catch (Exception e) {
    		 Logger.log("ShowGoogleUI Error:" + e.getMessage());	
    	 }
    	 
    	 // Called outside the try, so the list name is refreshed even if the visibility update
    	 // fails.
    	 updateListName();
    	 
     }
	
	
	
	/**
	 * Method to change to tasklist only view
	 * */
	
	public void toggleTaskListOnly(){
		
		// From the special view: show non-active tasks, sort 0, no grouping. Otherwise: hide
		// non-active and completed tasks, sort ascending by 13, group by 1, which is exactly the
		// state isSpecialView checks.
		if(isSpecialView())
		{
			TaskDisplayHelper.setHideNonActive(taskStore, false);
			AppSettings.setTasksSortBy(taskStore, 0);
			sortBy = 0;
			AppSettings.setTasksGroupBy(taskStore, -1);
			groupBy = -1;					
		}
		else
		{
			
			TaskDisplayHelper.setHideNonActive(taskStore, true);
			// Ascending order is needed because isSpecialView requires a non-descending sort.
			AppUtils.setSortOrder(taskStore, "tasks", false);
			AppSettings.setTasksSortBy(taskStore, 13);
			sortBy = 13;
			AppSettings.setTasksGroupBy(taskStore, 1);
			groupBy = 1;
			TaskDisplayHelper.setHideCompleted(taskStore, true);
			
		}
	}
	
	

	
	/**
	 * populateTitles method
	 * */
	
	public void populateTitles(int intDisplayType, long numRowIndex) {
						
		// The selected row and item type are stored before the reload, so the new loader sees
		// them.
		selectedRowId = numRowIndex;
		// Set the current item type for tab position
		currentItemType = intDisplayType;
		Logger.log("populateTitles currentItemType:" + currentItemType);
		Logger.log("populateTitles selectedRowID:" + selectedRowId);		
		requeryTasks();
		AppUtils.showNotes = false;					
	}
	
	
		
	/**
	 * Called when check box is clicked
	 * */
	
	public void onCheckboxClicked(int position, ImageView checkView) {
		
		try {								
			// The status comes from the list adapter by position; null or anything other than
			// "olTaskComplete" counts as not complete.
			String status = listAdapter.getStatus(position);
			if(status != null && "olTaskComplete".compareTo(status)== 0) {
				checkState = 1;
			} else {
				checkState = 0;
			}
			
			lastCheckView = checkView;
			lastCheckRid = listAdapter.getRowID(position);
			new DelayedStatusThread(this, taskUIHandler).start();
		} catch (Exception ex) {
			Logger.log("checkboxClick Error:" + ex.getMessage());
		}
	}
	
	
	
	/**Update title hint for manual due date changes
	 * */
	
	public void updateTitleHint(String date) {
		try {
			// The date is stored in the tag, which addTask reads, and then read back to build the
			// hint.
			dueDateButton.setTag(date);			
			String tag = (String) dueDateButton.getTag();			
			
			if (AppUtils.isNullOrEmpty(tag)) {
				quickAddField.setHint(R.string.title);
			} else {
				// The tag is parsed with AppUtils.parseDate2 and formatted with
				// AppUtils.dateFormat, so the hint reads title, due-date label and date. A tag
				// that fails to parse ends in the catch, which restores the plain title hint.
				String dateString =
					new SimpleDateFormat(AppUtils.dateFormat).format(AppUtils.parseDate2(tag)
					.getTime());
				quickAddField.setHint(getString(R.string.title) + ", "
					+ getString(R.string.sort_by_duedate) + ": " + dateString);
			}

		} catch (Exception ex) {
		    quickAddField.setHint(R.string.title);
			Logger.log("setTitleHint Error:" + ex.getMessage());
		}
	}
	
	
	
	/**
	 * Called when check box is clicked
	 * */
	
	public void onTreeCheckboxClicked(String treePosition, ImageView checkView) {
		try {
			// The position arrives as "group,child"; for example, "2,5" gives group 2 and child 5.
			// A string without a comma throws and is logged.
			String[] positions = treePosition.split(",");
			int groupPosition = Integer.parseInt(positions[0]);
			int childPosition = Integer.parseInt(positions[1]);
			Logger.log("checkboxClick:" + String.valueOf(groupPosition) + "," + String.valueOf(childPosition));
			// Get status
			long rowId = treeAdapter.getChildRowId(groupPosition, childPosition);
			// In tree mode the status is read from taskStore by row id rather than from the
			// adapter as in the flat case.
			String status = taskStore.getFieldValue("tasks", rowId, "status");
			if(status != null && "olTaskComplete".compareTo(status)==0) {
				checkState = 1;
			}
			else {
				checkState = 0;
			}

			lastCheckView = checkView;
			lastCheckRid = rowId;
			Logger.log("lastCheckRid:" +lastCheckRid);
			new DelayedStatusThread(this, taskUIHandler).start();
		}
		catch (Exception ex) {
			Logger.log("checkboxClick Error:" + ex.getMessage());
		}
	}
	
	
	
	/**
	 * Sync google tasks of an account
	 * */
	
	public void syncGoogle(final String syncAccountName, boolean isManual){
		
		// Has the network enabled
		Logger.log("SyncGoogle syncAccount:" + syncAccountName);
		// Without a network, a warning dialog is shown and no sync thread starts.
		if(!AppUtils.isNetworkAvailable(getActivity())) {				
			AppUtils.showMessageDialog((Context) getActivity(), getString(R.string.warning), getString(R.string.no_internet_connection));
			return;
		}
		
		new GoogleTasksSyncThread(this, taskUIHandler, syncAccountName, isManual).start();	
	}
	
	
	
	/**
	 * setStarred method
	 * */
	
	void setStarred(boolean isStarred)
	{
		starredSelected = isStarred;
		
		if(starredSelected) {
			starButton.setBackgroundResource(R.drawable.custom_contact_row_selected);
		} else
		{
			starButton.setBackgroundResource(R.drawable.custom_contact_row);
		}
	}

	
	
	/**
	 * RefreshList method
	 * */

	public void refreshList(final boolean isRebuild, final long newRowId)
	{		
		try{		
		Logger.log("RefreshList selectedRowId:" + newRowId);
		
		Logger.log("RefreshList currentItemType:" + currentItemType);
		Logger.log("RefreshList bRequery:" + isRebuild);
		// AppUtils.isActive is cleared before every redraw.
		AppUtils.isActive = false;
		 
		// The adapter used must match the current mode; the adapter of the other mode may not
		// exist, and the resulting exception is only logged.
		if(isTreeMode()){
			// Refresh treelistview
			if(isRebuild)treeAdapter.reloadData();
			
			// A negative id leaves the highlighted row unchanged; refreshAllTasks passes -1 for
			// this reason.
			if(newRowId >=0 ) treeAdapter.currentRowId = newRowId;
			
			treeAdapter.notifyDataSetChanged();
			
						
		} else
		{
			// Refresh listview 		
			if(isRebuild)listAdapter.requery();
			
			if(newRowId >= 0) listAdapter.currentRowId = newRowId;
			
			listAdapter.notifyDataSetChanged();
		
		}
		}catch(Exception e){
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}
	
	
	
	/**
	 * Reload task view 
	 * */
	
	public void reloadTaskView(boolean refreshName, boolean setDefault, boolean isRebuild){
		
		if(refreshName) {			
			try{
				// Update list name
				updateListName();				
			}catch (Exception e) {}
		}
		
		if(setDefault) {
			// Set filter for display
    		try{
    	       	SyncKey syncKeyDefault = new SyncKey();
    	       	// Loads the default list of the current account; if the load fails, the key is set
    	       	// to null and nothing below changes.
    	       	if(!taskStore.loadTaskList(taskStore.getDefaultTaskList(accountName), syncKeyDefault)) syncKeyDefault = null;
    	       	
    	       	// Only a loaded list with a positive row id changes the selection; its id is then
    	       	// written into filterText and persisted so the filter and the selection agree.
    	       	if(syncKeyDefault != null && syncKeyDefault.version>0) {
    	       	taskListRowId = syncKeyDefault.version;
	     	    accountName = syncKeyDefault.name;
	     	    taskListName = syncKeyDefault.id;
	     	    
	     	    filterText = FilterStorage.updateListId(filterText, taskListRowId);
        		AppSettings.setCategoryFilter(taskStore,"tasks", filterText);

        		updateListName();
    	       	} 
			} catch (Exception ex) {
			 Logger.log("Get Load Default Error:" + ex.getMessage());
			}								  	       	
		}		  
		
		// Execute the query and store the variables
        TaskDisplayHelper.executeDisplayQuery(taskStore, sortBy, searchText, filterText, false);
        fillData(isRebuild);		
	}
	

	/**
	 * restoreTreeExpansion method for restoring the last tree mode expansion
	 * */

	public void restoreTreeExpansion(String tableName)
	{
		try
		{
			// Only for category view
			if(groupBy == 0)
			{
				String lastExp = taskStore.getSetting("last_exp_categories",tableName);
				
				Logger.log("RestoreTreeModeTasks lastExp:" + lastExp);
				
				if(AppUtils.isNullOrEmpty(lastExp))
					return; // If null, don't do anything
								
				// saveTreeExpansion stores the names of expanded groups joined by tabs.
				String[] lastExpList = lastExp.split("\t");
				
				// Iterate each item and expand on corresponding group.
				int numTopLevelBranches = treeAdapter.getGroupCount();
				// For each saved name, the first current group with the same trimmed name is
				// expanded; names no longer present match nothing and are skipped. An empty saved
				// entry expands group 0.
				for(int topLevelIndex = 0; topLevelIndex < lastExpList.length; ++topLevelIndex)
				{
					// If empty, expand the first group.
					if(AppUtils.isNullOrEmpty(lastExpList[topLevelIndex]))
					{
						treeListView.expandGroup(0);						
					}
					else
					{	
						for(int branchIndex = 0; branchIndex < numTopLevelBranches; ++branchIndex)
						{
							// Expand the group whose name matches the saved name
							if(lastExpList[topLevelIndex].compareTo(treeAdapter.getGroupName(branchIndex).trim()) == 0)
							{
								treeListView.expandGroup(branchIndex);								
								break;
							}															
						}
					}
				}			
			}
			else if(groupBy == 1){
				// Always expand the first group
				treeListView.expandGroup(0);				
			}
		}
		catch(Exception ex)
		{
			Logger.log("RestoreTreeModeTasks Error:" + ex.getMessage());
		}
	}
	

	
	void setFlagged(boolean isFlagged)
	{
		flaggedSelected = isFlagged;
		
		if(flaggedSelected) {
			flagButton.setBackgroundResource(R.drawable.custom_contact_row_selected);
		} else
		{
			flagButton.setBackgroundResource(R.drawable.custom_contact_row);
		}
	}
	
	

	
	/**isSpecialView
	 * */
	
	public boolean isSpecialView(){
		// All four conditions must hold, and toggleTaskListOnly sets exactly these values when it
		// switches the view on.
		return (TaskDisplayHelper.isHideNonActive(taskStore) && !AppUtils.isTasksSortDescending(taskStore) && (sortBy == 13) && (groupBy == 1));
	}
	
	
	
	/**
	 * Show context menu
	 * 
	 * */
	
	public void showContextMenu() {
				
		Logger.log("ShowContextMenu");    	
		// reset and clearAnimation make a grow animation that is still running start again from
		// the beginning.
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
		myFadeInAnimation.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(myFadeInAnimation);
		contextMenu.setVisibility(View.VISIBLE);
	}	
		
		
		
	/**
	 * restoreTreeMode method for restoring the last tree mode expansion
	 * */

	public void restoreTreeMode(String strModuleName)
	{
		// Flat lists have no expansion to restore.
		if(!isTreeMode())
			return;
		restoreTreeExpansion(strModuleName);		
	}
	
	
	
	/**
	 * startTaskLoad
	 * */
	
	public void startTaskLoad(boolean isPullDown){		
		
		try {
		// The old loader is flagged as cancelled before it is replaced. taskLoader always refers
		// to the newest TasksFillDataThread.
		if(taskLoader!=null){
			taskLoader.aborted = true;
		}
		// isPullDown is passed unchanged to the new loader.
		taskLoader = new TasksFillDataThread(this, taskUIHandler, isPullDown);
		taskLoader.start();
		} catch (Exception e) {}
	}
	
	
	
	/**
	 * Hide toolbar
	 * 
	 * */
	
	public void hideContextMenu() {	    	    			
		// Mirror of showContextMenu with the shrink animation; the menu becomes GONE right after
		// it starts.
		Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_top);
		outAnimation.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(outAnimation);
		contextMenu.setVisibility(View.GONE);
	}	
		
	
	/**
	 * saveTreeExpansion method
	 * */

	public void saveTreeExpansion(String strModuleName)
	{
		try
		{	
			Logger.log("saveTreeModeTasks:"+strModuleName);

			String lastExp = null;
									
			// Example: with groups A and C expanded and B collapsed, "A\tC" is stored. With none
			// expanded, lastExp stays null and null is saved.
			int numTopLevelBranches = treeAdapter.getGroupCount();					
			for(int topLevelIndex = 0; topLevelIndex < numTopLevelBranches; ++topLevelIndex)
			{
				if(treeListView.isGroupExpanded(topLevelIndex)){	
				if(lastExp == null)
				lastExp = treeAdapter.getGroupName(topLevelIndex);
				else
					lastExp = lastExp + "\t" + treeAdapter.getGroupName(topLevelIndex);
				}
			}
			taskStore.saveSetting("last_exp_categories", strModuleName, lastExp);
			Logger.log("saveTreeModeTasks lastExp:" + lastExp);
		}
		catch(Exception ex)
		{
			Logger.log("saveTreeModeTasks Error:" + ex.getMessage());
		}
	}
	
	
	/**
	 * showViewOptions for tasks
	 * */
	
	public void showViewOptions(){
		try {			
		PopupListMenu listSheet = new PopupListMenu(getActivity(), 1);
		
		// The label shows the current row height, for example "(2)".
		listSheet.addItem(new PopupMenuItem(MENU_SET_LIST, getString(R.string.menu_size)+"("+ AppSettings.getRowHeight(taskStore) +")", getResources().getDrawable(R.drawable.fontsize32)));
		
		// Toggle task list only view
		int toggleIcon = R.drawable.btn_check_off;
		
		// Checkbox icons show the current state: on while the special view is active.
		if(isSpecialView()){
			toggleIcon = R.drawable.btn_check_on;
		}		
		listSheet.addItem(new PopupMenuItem(MENU_TOGGLE_VIEW, getString(R.string.task_myn), getResources().getDrawable(toggleIcon)));

        // Toggle show complete
		toggleIcon = R.drawable.btn_check_on;
		
		// Shown as on when completed tasks are not hidden, the reverse of the stored hide flag.
		if(TaskDisplayHelper.isHideCompleted(taskStore)) {
			toggleIcon = R.drawable.btn_check_off;
		}		
		listSheet.addItem(new PopupMenuItem(MENU_SHOW_COMPLETED, getString(R.string.menu_show_completed), getResources().getDrawable(toggleIcon)));
        
		// Toggle show non-active tasks
		toggleIcon = R.drawable.btn_check_on;
		if(TaskDisplayHelper.isHideNonActive(taskStore))  {
			toggleIcon = R.drawable.btn_check_off;
		}		
		listSheet.addItem(new PopupMenuItem(MENU_SHOW_NON_ACTIVE, getString(R.string.show_non_active_task), getResources().getDrawable(toggleIcon)));
		
		// Show photo, and show photo watermark if photo is on		
		toggleIcon = R.drawable.btn_check_off;
		// The photo item is checked only when photos are on and the row height is 2; the watermark
		// item is added only in that same case.
		if(AppSettings.isShowPhotoInTask(getActivity()) && AppSettings.getRowHeight(taskStore) == 2)
			toggleIcon = R.drawable.btn_check_on;
		listSheet.addItem(new PopupMenuItem(MENU_PHOTO_CALENDAR, getString(R.string.show_photo_in_calendar), getResources().getDrawable(toggleIcon)));
		
		if(AppSettings.isShowPhotoInTask(getActivity()) && AppSettings.getRowHeight(taskStore) == 2){
			toggleIcon = R.drawable.btn_check_off;
			if(AppSettings.isShowPhotoWatermarkTask(getActivity()))
				toggleIcon = R.drawable.btn_check_on;
			listSheet.addItem(new PopupMenuItem(MENU_PHOTO_WATERMARK, getString(R.string.show_photo_watermark), getResources().getDrawable(toggleIcon)));
		}
		
        listSheet.setItemListener(new TaskChangeListener(this));
        
        listSheet.alignRight = true;
		listSheet.setAnchorView(toolbarContainer);
		listSheet.show(4);
		
	} catch (Exception ex) {
		 Logger.log("showListMenu Error:" + ex.getMessage());
	}
		
	}
	
	
	/**
	 * saveTreeMode method
	 * */

	public void saveTreeMode(String strModuleName)
	{		
		// Expansion is saved only in tree mode, so a flat list never overwrites the stored names.
		if(!isTreeMode())
			return;
		
		// Save the expansion for this mode
		saveTreeExpansion(strModuleName);		
	}

		
	/**
	 * getSearchText method
	 * */
	
	public String getSearchText()
	{
		// Returns the live field text, which can differ from searchText; searchText changes only
		// in executeSearch.
		return searchField.getText().toString();
	}
	

	
	/**
	 * Update due date in the current adapter
	 * */
	
	public void updateDueDate(final String dueDateString) {
		
		try {
		// The due date goes to the adapter of the current display mode.
		if(isTreeMode()){
			treeAdapter.updateDueDate(dueDateString);			
		} else {
			listAdapter.updateDueDate(dueDateString);			
		}		
		} catch (Exception ex) {
			 Logger.log("UpdateDueDate Error:" + ex.getMessage());
		}
	}
	
	
	
	/**
	 * Execute filter action
	 * */
	
	public void openFilterAction() {
		
		try {
        	// FILTER carries the current filterText; the result returns with request code 103.
        	Intent filterIntent = new Intent(getActivity(), FilterAction.class);
			
    		filterIntent.putExtra("ACTION", 0);
    		filterIntent.putExtra("TABLENAME", AppUtils.getTableName(currentItemType));
    		filterIntent.putExtra("FILTER", filterText);
			startActivityForResult(filterIntent, 103);
			
		} catch (Exception ex) {
			 Logger.log("FilterBy Error:" + ex.getMessage());
		}		
	}
	
	
		
	/** Sync account
	 * */
	
	public void syncAccount(String accountName){
		// Account syncs started this way are passed to syncGoogle as not manual.
		syncGoogle(accountName, false);
	}
	
	
	
	/** Show manage list menu
	 * */
	
	public void showManageListMenu(){
		
		try {							
			// The array has 3 entries only when a real list (row id > 0) is selected. Rename and
			// delete sit at indexes 1 and 2, and create is always at index 0 for
			// TasksActionDialogListener.
			CharSequence[] items = new CharSequence[(taskListRowId > 0) ? 3 : 1];        
	        items[0] = getString(R.string.create_tasklist);
	        
	        if(taskListRowId > 0){
	        	items[1]= getString(R.string.rename_tasklist);
	        	items[2]= getString(R.string.delete_tasklist);
	        }
	        
	         AlertDialog.Builder mangeListAlert = new AlertDialog.Builder(getActivity());			        
	         mangeListAlert.setTitle(R.string.manage_tasklist);			         
	         mangeListAlert.setItems(items, new TasksActionDialogListener(this));
	             
	         AlertDialog alert = mangeListAlert.create();
	         alert.show();

	         
			} catch (Exception ex) {
				 Logger.log("MangeTaskList Error:" + ex.getMessage());
			}
	}
	
	
	
	/** Show select list menu
	 * */
	
	public void showSelectListMenu(){
				
		try {
			
		String strAccountName="";
		
		PopupListMenu listSheet = new PopupListMenu(getActivity(), 1, true);
		
		// Offers local tasks (-1) and each list (i+1) under account headers, but no all-tasks
		// entry, unlike showListMenu; TasksGroupPickListener receives the same ArrayList.
		listSheet.addHeader(getString(R.string.select_tasklist));
		
		int i = 0;
		
		listSheet.addItem(new PopupMenuItem(-1, getString(R.string.local_tasks)));
        
        ArrayList<SyncKey> taskListArrayList = new ArrayList<SyncKey>();
        
        taskStore.loadTaskLists(taskListArrayList, null, false);
		
        for(i=0; i < taskListArrayList.size(); i++) {
		        
		        if(strAccountName.compareTo(taskListArrayList.get(i).name)!=0)
		        {
		        	listSheet.addHeader(taskListArrayList.get(i).name);
		        }
		        
		        listSheet.addItem(new PopupMenuItem(i+1, taskListArrayList.get(i).id));
		        
		        strAccountName = taskListArrayList.get(i).name;		        
		}
		
        listSheet.setItemListener(new TasksGroupPickListener(this, taskListArrayList));        		
		listSheet.setAnchorView(toolbarContainer);
		listSheet.show(4);		
		
		} catch (Exception ex) {
			 Logger.log("showListMenu Error:" + ex.getMessage());
		}
	}
	
	
	
	/** Display list name
	 * */
	
	public void updateListName() {				
		try {
			Logger.log("DisplayListName taskListRowID" +taskListRowId);
			Logger.log("DisplayListName accountName" +accountName);  
			Logger.log("DisplayListName taskListName" +taskListName);  
		// -1 shows the local-tasks label and 0 the all-tasks label; any other negative value keeps
		// the old account text. The list name is hidden in all of these cases.
		if(taskListRowId <= 0) {	
			if(taskListRowId == -1)
				accountNameView.setText(R.string.local_tasks);
			if(taskListRowId == 0)
				accountNameView.setText(R.string.all_tasks);
			
			accountNameView.setVisibility(View.VISIBLE);
			listNameView.setVisibility(View.GONE);
		} else
			{
			// Names are loaded from the store only while accountName is null; otherwise the cached
			// list and account names are shown.
			if(accountName==null) {
				SyncKey tasklistSyncKey = new SyncKey();
				if(taskListRowId>0){					
				 taskStore.loadTaskList(taskListRowId, tasklistSyncKey);
				 if(tasklistSyncKey.version > 0) {
					taskListName = tasklistSyncKey.id;
					accountName = tasklistSyncKey.name;
				 }
				}
			}
			Logger.log("DisplayListName taskListName:" +taskListName); 
			listNameView.setText(taskListName);
			accountNameView.setText(accountName);
										
			accountNameView.setVisibility(View.VISIBLE);
			listNameView.setVisibility(View.VISIBLE);									
		}
		// The Outlook icon appears when the current id equals the default sync list, which
		// includes -1 for local tasks.
		if(taskListRowId == AppSettings.getDefaultSyncList(taskStore)){
			outlookIcon.setVisibility(View.VISIBLE);
		} else {
			outlookIcon.setVisibility(View.GONE);
		}
		}catch(Exception ex)
		{
			Logger.log("DisplayListName Error:" + ex.getMessage());
		}	
	}
		
	
	/**
	 * rebuildToolbar method
	 * */

	void rebuildToolbar()
	{
		try
		{		
			// Clear all the views
			toolbarContainer.removeAllViews();
						
			// Align properly
			toolbarContainer.setGravity(Gravity.LEFT);
						
			// Create sort button
			LinearLayout sortLayout = new LinearLayout(getActivity());
			sortLayout.setPadding(5, 5, 5, 5);
			
			ImageView sortIcon = new ImageView(getActivity());
			
			// Tab mode uses the 32 px icon set and other modes use the 40 px set; the same choice
			// repeats for each button.
			if(AppSettings.isTabMode(getActivity()))
				sortIcon.setImageResource(R.drawable.sort32);
			else	
				sortIcon.setImageResource(R.drawable.sort40);
			
			sortLayout.addView(sortIcon);
			
			sortButton = sortLayout;
			
			sortLayout.setBackgroundResource(R.drawable.custom_contact_row);
			sortLayout.setOnClickListener(new TasksOpenClickListener(this));
						
			toolbarContainer.addView(sortLayout);
			
			// Create categories button
			LinearLayout categoriesLayout = new LinearLayout(getActivity());
			categoriesLayout.setPadding(5, 5, 5, 5);
			
			ImageView categoriesIcon = new ImageView(getActivity());
									
			if(AppSettings.isTabMode(getActivity()))
				categoriesIcon.setImageResource(R.drawable.btncats);
			else
				categoriesIcon.setImageResource(R.drawable.btncats40);
							
			categoriesLayout.addView(categoriesIcon);
			
			categoriesButton = categoriesLayout;
			
			categoriesLayout.setBackgroundResource(R.drawable.custom_contact_row);
			categoriesLayout.setOnClickListener(new TasksActionClickListener(this));
						
			toolbarContainer.addView(categoriesLayout);
			
			// Create font size button
			LinearLayout fontSizeLayout = new LinearLayout(getActivity());
			fontSizeLayout.setPadding(5, 5, 5, 5);
			
			ImageView fontSizeIcon = new ImageView(getActivity());
									
			if(AppSettings.isTabMode(getActivity()))
			fontSizeIcon.setImageResource(R.drawable.fontsize32);
			else
				fontSizeIcon.setImageResource(R.drawable.fontsize40);
							
			fontSizeLayout.addView(fontSizeIcon);
			
			fontSizeButton = fontSizeLayout;
			
			fontSizeLayout.setBackgroundResource(R.drawable.custom_contact_row);
			fontSizeLayout.setOnClickListener(new FontSizeButtonListener(this));
						
			toolbarContainer.addView(fontSizeLayout);
			
			// Create refresh button
			LinearLayout refreshLayout = new LinearLayout(getActivity());
			refreshLayout.setPadding(5, 5, 5, 5);
			
			ImageView refreshIcon = new ImageView(getActivity());
			
			if(AppSettings.isTabMode(getActivity()))
			refreshIcon.setImageResource(R.drawable.refresh32);
			else
				refreshIcon.setImageResource(R.drawable.refresh40);
				
			refreshLayout.addView(refreshIcon);
			
			refreshButton = refreshLayout;
			
			refreshLayout.setBackgroundResource(R.drawable.custom_contact_row);
			refreshLayout.setOnClickListener(new TasksRefreshClickListener(this));
						
			toolbarContainer.addView(refreshLayout);
			
			// Create flag button
			LinearLayout flagButtonLayout = new LinearLayout(getActivity());
			flagButtonLayout.setPadding(5, 5, 5, 5);
			
			// Create the flag icon
			ImageView flagIcon = new ImageView(getActivity());
			
			if(AppSettings.isTabMode(getActivity()))		
				flagIcon.setImageResource(R.drawable.redflag32);
			else
				flagIcon.setImageResource(R.drawable.redflag40);				
										
			// flagButton must be assigned before setFlagged, which sets that field's background;
			// the star button follows the same order.
			flagButton = flagButtonLayout;
			
			flagButtonLayout.addView(flagIcon);
			
			setFlagged(flaggedSelected);
						
			flagButtonLayout.setOnClickListener(new TasksFlaggedToggleListener(this));
						
			toolbarContainer.addView(flagButtonLayout);
			
			// Create star button
			LinearLayout starButtonLayout = new LinearLayout(getActivity());
			starButtonLayout.setPadding(5, 5, 5, 5);
			
			ImageView starIcon = new ImageView(getActivity());
			
			if(AppSettings.isTabMode(getActivity()))
				starIcon.setImageResource(R.drawable.star);
			else
				starIcon.setImageResource(R.drawable.star40);				
										
			starButton = starButtonLayout;
			
			starButtonLayout.addView(starIcon);
			
			setStarred(starredSelected);
			
			starButtonLayout.setOnClickListener(new TasksStarredToggleListener(this));
						
			toolbarContainer.addView(starButtonLayout);
			
			// Create search bar
			LinearLayout.LayoutParams lpSearch = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);			
			searchBar = new LinearLayout(getActivity());
						
			// Align properly
			searchBar.setGravity(Gravity.CENTER);

			// Cancel
			LinearLayout cancelSearchButton = new LinearLayout(getActivity());
			cancelSearchButton.setPadding(5, 5, 5, 5);
			
			ImageView cancelSearchIcon1 = new ImageView(getActivity());
			cancelSearchIcon1.setImageResource(R.drawable.cancel40);			
			cancelSearchButton.addView(cancelSearchIcon1);
			cancelSearchIcon=cancelSearchIcon1;
			// Focusable in touch mode so executeSearch can pull focus here away from the search
			// field.
			cancelSearchIcon.setFocusableInTouchMode(true);
			
			
			cancelSearchButton.setOnClickListener(new TasksClearSearchListener(this));
						
			searchBar.addView(cancelSearchButton);

			
			// Create set button
			LinearLayout setLayout = new LinearLayout(getActivity());
			setLayout.setPadding(5, 5, 5, 5);
			
			ImageView setIcon = new ImageView(getActivity());
			setIcon.setImageResource(R.drawable.set40);
			setLayout.addView(setIcon);
			
			setLayout.setBackgroundResource(R.drawable.custom_contact_row);
			setLayout.setOnClickListener(new TasksViewModeToggleListener(this));
						
			searchBar.addView(setLayout);
			
			// Edit text
			searchField = new AutoCompleteTextView(getActivity());
			searchField.setHint(R.string.find);
			searchField.setLines(1);
			// Text colours are set only outside auto sync mode; quickAddField in onCreateView uses
			// the same condition.
			if(!AppUtils.isSyncModeAuto()) {
				searchField.setTextColor(Color.WHITE);
				searchField.setHintTextColor(Color.GRAY);
			}
			 
			searchField.setOnKeyListener(new TasksEnterKeyListener(this));
			
			// Add listener to the search textbox
			searchField.addTextChangedListener(new SearchTextWatcher(this));

			searchBar.addView(searchField, lpSearch);
			
			toolbarContainer.addView(searchBar, lpSearch);
			
			// Create search button only when not in tab mode
			if(!AppSettings.isTabMode(getActivity())) {
				LinearLayout searchButton = new LinearLayout(getActivity());
				searchButton.setPadding(5, 5, 5, 5);
				
				ImageView searchIcon = new ImageView(getActivity());
				searchIcon.setImageResource(R.drawable.search40);
				searchButton.addView(searchIcon);
				
				searchButton.setBackgroundResource(R.drawable.custom_contact_row);
				searchButton.setOnClickListener(new TasksSearchToggleListener(this));
							
				toolbarContainer.addView(searchButton);
			}
			
			// Create space between toolbars
			spacerView = new TextView(getActivity());
			spacerView.setText(" ");

			LinearLayout.LayoutParams lpSpacer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

			toolbarContainer.addView(spacerView, lpSpacer);
			
			// Sync button
			LinearLayout syncButtonLayout = new LinearLayout(getActivity());
			syncButtonLayout.setPadding(5, 5, 5, 5);
							
			ImageView syncIcon = new ImageView(getActivity());
			syncIcon.setImageResource(R.drawable.sync_cloud40);			
			syncButtonLayout.addView(syncIcon);						
			syncButton = syncButtonLayout;						
			syncButtonLayout.setBackgroundResource(R.drawable.custom_contact_row);			
			syncButtonLayout.setOnClickListener(new TasksFirstClickListener(this));
									
			toolbarContainer.addView(syncButtonLayout);
			
			// Hidden at creation; setSearchMode and updateGoogleUi show it when Google sync is on.
			syncButton.setVisibility(View.GONE);
			
			// + button
			LinearLayout addButtonLayout = new LinearLayout(getActivity());
			addButtonLayout.setPadding(5, 5, 5, 5);
			  
			ImageView addIcon = new ImageView(getActivity());
			addIcon.setImageResource(R.drawable.addadd40);
			addButtonLayout.addView(addIcon);
								
			addButton = addButtonLayout;			 
			addButtonLayout.setBackgroundResource(R.drawable.custom_contact_row);			
			addButtonLayout.setOnClickListener(new TasksSecondClickListener(this));
									
			toolbarContainer.addView(addButtonLayout);
			
			// Reset the search mode
			setSearchMode(searchMode == 1 ? true : false, false);			
		}
		catch (Exception ex)
		{
			Logger.log("resetToolbar Error:" + ex.getMessage());
		}
	}
		

	/**
	 * Select google account to add task list
	 * */
	
	public void selectGoogleAccount(){
		
		if(GoogleTasksHelper.checkPlayServices(getActivity()))
		{					
			Intent accountIntent = new Intent(getActivity(), SelectGoogleAccount.class);
			
			// The current account is passed only when a real synced list is selected.
			if(taskListRowId > 0) {			
				accountIntent.putExtra("ACCOUNT", accountName);
			}			
			// Started on the activity, so the result goes to the activity's onActivityResult and
			// not to this fragment's.
			getActivity().startActivityForResult(accountIntent, 2003);				
		}
	}
	
	
	/**
	 * Resetting toolbar buttons and default actions
	 * */
	
	void resetToolbar(){
	
		try
		{
			// Set the ones that are visible
			if(searchMode == 1)
			{
				setSearchMode(true, false);				
			}
			else
			{
				setSearchMode(false, false);				
			}
		}
		catch (Exception ex)
		{
			Logger.log("resetToolbar Error:" + ex.getMessage());
		}
	}
	
	
	/**
	 * createTask method
	 * */
	
	public void createTask()
	{
		Intent detailIntent = new Intent(getActivity(), VCTaskdetail.class);
		// The current filter is passed as CATEGORY; the result returns with request code 106.
		detailIntent.putExtra("ACTION", "CREATE");
		detailIntent.putExtra("CATEGORY", filterText);
		startActivityForResult(detailIntent, 106);
	}
	
	
	/**
	 * clearSearch method
	 * */

	public void clearSearch()
	{
		try
		{
			// Clear the search text
			if(!AppUtils.isNullOrEmpty(searchField.getText().toString()))
			{
				searchField.setText("");
				scheduleSearch(true);
			}
		}
		catch (Exception ex)
		{}
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.v("VCO", "TitlesFragment onActivityCreated");
		
	}
		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Filter result: the new filter is applied only when it differs from the current one. A
		// missing FILTER extra throws, and the exception is logged.
		if(requestCode == 103)
		{
			if (resultCode == getActivity().RESULT_OK) {
				
								
				try{
		    		
		    	       String strCatFilter = data.getExtras().getString("FILTER");
		    	      
		    	       if(strCatFilter.compareTo(filterText) != 0){
		    	       
		    	    	   filterText = strCatFilter;
		    	    	   
		    	    	   AppSettings.setCategoryFilter(taskStore,"tasks", filterText);
		    	    	   
		    	    	   // Set filter for display
			    	       	 try{			    	       		 
			    	       		// A positive list id in the new filter loads that list's name and
			    	       		// account; otherwise the previous names are kept.
			    	       		taskListRowId = FilterStorage.getListRowId(filterText);
			    	       		
			    	       			if(taskListRowId > 0){				    	       					 			 
			    	       				SyncKey tasklistSyncKey = new SyncKey();
			    	       				taskStore.loadTaskList(taskListRowId, tasklistSyncKey);
					     	       
					    	       		taskListName = tasklistSyncKey.id;	
					    	       		accountName = tasklistSyncKey.name;				    	       		 
			    	       			}			    	       			
			    	       				     	       	
			    	       	} catch (Exception ex) {
			    	       		 Logger.log("Load TaskList Error:" + ex.getMessage());
			    	       	}
			    	       		     	       	
			    	       	startTaskLoad(true);	
		    	      
		    	       }

		    	     } catch (Exception ex) {
		    	       
		    	    	 Logger.log("ACTIVITY_FILTER onActivityResult Error:" + ex.getMessage());		    	    	 
		    	     
		    	     }
			}			
		}
		
		if (requestCode == 104)
		{
			if (resultCode == getActivity().RESULT_OK)
			{
				
				try
				{
					Bundle extras = data.getExtras();

					// Set the sort and group properties and reload the adapter
					sortBy = extras.getInt("SortBy");
					AppSettings.setTasksSortBy(taskStore, sortBy);
					groupBy = extras.getInt("GroupBy");
					AppSettings.setTasksGroupBy(taskStore, groupBy);
					hideEmpty = extras.getBoolean("HideEmpty");
					AppSettings.setHideEmptyTasks(taskStore, hideEmpty);	
					
					startTaskLoad(true);		      		    	      
				}
				catch (Exception ex)
				{
					Logger.log("ACTIVITY_SORT onActivityResult Error:" + ex.getMessage());
				}
			}
		}			
		
		
		if (requestCode == 106)
		{
			if (resultCode == getActivity().RESULT_OK)
			{					
				// After a successful create, the newest row in "tasks" is taken as the new task
				// and selected as item type 3.
				long rowId = taskStore.getLastRowId("tasks");
					
				((MainTabActivity)getActivity()).selectRow(rowId, 3);
				((MainTabActivity)getActivity()).showRowDetail(rowId, 3);	
				
				
				// Refresh task list with the new row selected				
				refreshList(true, rowId);					
			}
		}	
		
		
		if (requestCode == 105)
		{
			if (resultCode == getActivity().RESULT_OK)
			{					
				// Same pattern for "notes" with item type 1.
				long rowId = taskStore.getLastRowId("notes");
								
				((MainTabActivity)getActivity()).selectRow(rowId, 1);
				((MainTabActivity)getActivity()).showRowDetail(rowId, 1);	
				
				// Refresh list with the new row selected				
				refreshList(true, rowId);						
			}
		}		
		
		
		if (requestCode == 108)
		{	
			if (resultCode == getActivity().RESULT_OK)
			{
				// Same pattern for "contacts" with item type 4.
				long rowId = taskStore.getLastRowId("contacts");
				
				((MainTabActivity)getActivity()).selectRow(rowId, 4);
				((MainTabActivity)getActivity()).showRowDetail(rowId, 4);
				
				// Refresh list with the new row selected				
				refreshList(true, rowId);					
			}				
		}
	
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		Log.v("VCO", "TitlesFragment onCreateView");
						
		// The store is opened first because the sort, grouping and filter settings below are read
		// from it.
		taskStore = new ContactDatabase(getActivity());
		taskStore.open();
		screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
						
		sortBy = AppSettings.getTasksSortBy(taskStore);
		groupBy = AppSettings.getTasksGroupBy(taskStore);
		hideEmpty = AppSettings.isTasksHideEmpty(taskStore);
								
		LinearLayout myFragmentView = (LinearLayout) _inflater.inflate(R.layout.fragment_title, null);
		
		toolbarContainer = (LinearLayout)myFragmentView.findViewById(R.id.toolbar_container);
		listContainer = (RelativeLayout)myFragmentView.findViewById(R.id.container);
		
		// Create contextual menu
		contextMenu = (LinearLayout)myFragmentView.findViewById(R.id.ll_context_menu);
		buildContextMenu();
		
		categoryBar = (LinearLayout)myFragmentView.findViewById(R.id.contact_list_category);
		categoryNameView = (TextView)myFragmentView.findViewById(R.id.selected_category);
						
		sortByLayout = (LinearLayout)myFragmentView.findViewById(R.id.ll_task_sortby);
		sortByLayout.setVisibility(View.VISIBLE);
						
		// A default ListView fills the container before any data loads; fillData reuses it later.
		listContainer.removeAllViews();
		listView = new ListView(getActivity());
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		filterText = AppSettings.getCategoryFilter(taskStore,"tasks");
					
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(10, 10, 5, 5);
		listContainer.addView(listView, params);	 
		
		// Setup tasklist button
		taskListButton = (LinearLayout) myFragmentView.findViewById(R.id.ll_tasklist);
		accountNameView = (TextView) myFragmentView.findViewById(R.id.tv_accountname);
		listNameView = (TextView) myFragmentView.findViewById(R.id.tv_listname);
		outlookIcon = (ImageView) myFragmentView.findViewById(R.id.img_outlook);
		taskListButton.setVisibility(View.VISIBLE);
		taskListButton.setBackgroundResource(R.drawable.custom_contact_row);
		taskListButton.setOnClickListener(new TasksListMenuClickListener(this));
		
		// Rebuild the toolbar from items
		rebuildToolbar();
				
		resetToolbar();
						
		if(AppSettings.isSyncGoogleTask(taskStore)){					
			// Set filter for display
			
      	  try{
      		  Logger.log("Load List ID strCatFilter:" + filterText);
      		  
      		  // Restores the selected list from the saved filter only while Google sync is on.
      		  String strListRowId = AppUtils.extractVcTagValue(filterText, "list_row_id");
      		  
			 if(!AppUtils.isNullOrEmpty(strListRowId)) {				 
			 
				 // This local variable hides the field, so the field is written through this.
				 // Example: "5" loads list 5 and takes its version if that is positive; "-1"
				 // selects local tasks; "0" or any other non-positive value selects all tasks.
				 long taskListRowId = Long.parseLong(strListRowId);
				 
				 if(taskListRowId > 0){			
						 			 
				 SyncKey tasklistSyncKey = new SyncKey();
				 taskStore.loadTaskList(taskListRowId, tasklistSyncKey);
	 	       
				 if(tasklistSyncKey.version > 0) { 		 
				this.taskListRowId = tasklistSyncKey.version;
				taskListName = tasklistSyncKey.id;				
				accountName = tasklistSyncKey.name;
				Logger.log("Loaded accountName:" + accountName);
				Logger.log("Loaded taskListName:" + taskListName);
				
				 }
				} else
				{	 
					if(taskListRowId == -1)
					this.taskListRowId = -1;
					else					
					this.taskListRowId = 0;
				}
			 }
      		  
			} catch (Exception e) {
				 Logger.log("Set List Error:" + e.getMessage());
			}
		}
					
			
		// Quick add ui
			
		quickAddLayout = (LinearLayout)myFragmentView.findViewById(R.id.ll_quick_add);
			
		quickAddField = (EditText)myFragmentView.findViewById(R.id.et_add_title);
		quickAddField.setHint(R.string.title);
			
		if(AppUtils.isSyncModeAuto()){
			quickAddField.setBackgroundColor(Color.WHITE);
			quickAddField.setTextColor(Color.BLACK);
		} else {		
			quickAddField.setBackgroundColor(Color.BLACK);
			quickAddField.setTextColor(Color.WHITE);
			quickAddField.setHintTextColor(Color.GRAY);
		}
		
		quickAddField.setOnKeyListener(new TitleEnterKeyListener(this));		
			
		// The due date button's tag holds the chosen date string that addTask and updateTitleHint
		// use.
		dueDateButton = (LinearLayout) myFragmentView.findViewById(R.id.task_ll_task_due);
		dueDateButton.setBackgroundResource(R.drawable.main_button_center);
		dueDateButton.setOnClickListener(new TaskTagClickListener(this)); 
		
		saveButton = (LinearLayout) myFragmentView.findViewById(R.id.task_ll_save);
		saveButton.setBackgroundResource(R.drawable.main_button_center);		
		saveButton.setOnClickListener(new TitleSubmitClickListener(this));
		
		// Runs after all views exist, since both methods touch the list button, sync button and
		// category bar.
		updateGoogleUi();
		updateCategoryBar();
						
		return myFragmentView;		 
	}
	
	
	/**
	 * onDestroy method    
     **/  

	@Override	
    public void onDestroy()
    { 		
		super.onDestroy();
		// Cancelled so that a pending search cannot fire after the fragment is destroyed.
		if (searchTimer != null) searchTimer.cancel();
    	
		try
    	{
			resumed = false;
    		
    		Logger.log("TitlesFragment onDescory");
    		
    		if(taskStore != null)
			{
    			// The field is nulled after closing, so the null check above prevents a second
    			// close.
    			taskStore.close();
    			taskStore = null;			
			}
			
    	 } catch (Exception ex) {}    	
    }
	
	
	
	 /**
     * onPause method
     * */

    @Override
    public void onPause()
    {
    	 try
         {
    		 	// Any visible status view is hidden when the screen leaves the foreground.
    		 	hideStatusView();
    		 	resumed = false;
	            
    	 } catch (Exception ex) {}  
    	
      super.onPause();
    }
    
    
    

    /**
     * onResume method
     * */

    @Override
    public void onResume()
    {
    	resumed = true;
    	super.onResume();
    }
	
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Saves listPosition and category, the two keys this fragment writes to its instance
		// state.
		savedState.putInt("listPosition", savedListPosition);		
		savedState.putInt("category", savedCategory);		
	}
	
	
	
	/**
	 * Deletes one task and reloads the list.
	 * */
	
	final void deleteTask(long taskId)
	{
		// The row is deleted from "tasks" and the list is requeried at once, keeping the current
		// selection.
		taskStore.deleteItem("tasks", taskId);
		refreshAllTasks();
	}
	
	
	
	/**
	 * refreshAllTasks method
	 * */
	
	void refreshAllTasks()
	{
		// -1 keeps the highlighted row; the rebuild flag requeries the adapter of the current
		// mode.
		refreshList(true, -1);
	}
	
	
}
