/*
 * Shows the contact list as either a flat ListView or, when a grouping is chosen and no search
 * text is set, an ExpandableListView of groups, with a toolbar for sort, filter, sort direction,
 * refresh, flag and favorite toggles and a search bar. Data loads are started by startQuery on a
 * FillDataThread, and scheduleQuery delays them with a Timer. Both are handed the same
 * refreshHandler, which is built around this fragment. fillDataDirect then rebuilds the view and
 * adapter for the current mode, or only requeries them. Sort, grouping, direction, filter, toggle
 * and expanded-group settings are stored in the ContactDatabase opened in onCreateView and closed
 * in onDestroy. Sort, filter and edit screens report back through onActivityResult by request
 * code.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

/**
 * UI state sits in package-visible fields because each listener and runnable class is built with
 * this fragment and works on it directly.
 */
public class TitlesFragmentContacts extends Fragment {
	/**
	 * Every FillDataThread and every ContactsSearchTimerTask gets this handler, so immediate and
	 * delayed queries report back through one place.
	 */
	final Handler refreshHandler = new ContactsMessageHandler(this);
	/**
	 * scheduleQuery replaces this timer on each call and cancels the previous one first, which
	 * drops a delayed query that has not yet fired; onDestroy cancels it too.
	 */
	Timer searchTimer;
	/**
	 * True from onResume until onPause or onDestroy.
	 */
	boolean resumed;
	/**
	 * Set to null on each list rebuild in fillDataDirect; hideOverlay wraps its use in a try for
	 * that reason.
	 */
	TextView overlayText;
	Handler uiHandler = new Handler();
	boolean overlayShowing = false;
	LinearLayout categoryLayout;
	private LinearLayout categoryBar;
	ImageView searchIcon;
	ImageView clearSearchButton;
	LinearLayout searchBar;
	AutoCompleteTextView searchEdit;
	/**
	 * 1 while the search bar is shown and 0 otherwise; buildToolbar and refreshToolbar reapply the
	 * toolbar from this value.
	 */
	int searchMode = 0;
	LinearLayout contextMenu;
	LinearLayout toolbarContainer;
	LinearLayout fontSizeLayout;
	LinearLayout sortLayout;
	LinearLayout flagLayout;
	LinearLayout starLayout;
	LinearLayout refreshLayout;
	LinearLayout indexButtonLayout;
	private TextView categoryLabel;
	private int category = 0;
	private int listPosition = 0;
	ListView listView;
	ExpandableListView treeList;
	RelativeLayout listContainer;
	/**
	 * Stays null until the first flat-mode rebuild, so the index dialog code checks it before
	 * reading the row count.
	 */
	ContactListAdapter listAdapter = null;
	ContactExpandableAdapter treeAdapter;

	/**
	 * The most recently started query thread; startQuery flags it as cancelled before starting a
	 * replacement.
	 */
	FillDataThread queryThread = null;

	ContactDatabase database;
	long lastUpdateTime;
	int pendingCount;
	public String filter = ""; // Category to filter the list with
	String unusedText = "";

	private String favoriteValue = "True";
	ContactsHideOverlayRunnable searchWatcher = new ContactsHideOverlayRunnable(this);

	/**
	 * Persisted sort field; the value 9 makes populateIndexDialog use a list instead of a grid.
	 */
	public int sortBy = 0;
	/**
	 * -1 means no grouping, which makes isTreeMode false and the flat list is used.
	 */
	public int groupBy  = -1;
	public boolean hideEmpty = false;
	public String searchText = "";
	/**
	 * Holds 1 or 2 as toggled by toggleSortDirection; 2 selects the descending icon.
	 */
	int sortDirection;
	Dialog indexDialog;

	/**
	 * 4 is the type passed with the contacts table in onActivityResult, and only with it does
	 * setSearchMode show the flag and star buttons.
	 */
	public int currentItemType = 4;
	int screenHeight;
	/**
	 * -1 means no selection; refreshList only applies ids of 0 or more.
	 */
	long selectedRowId = -1;
	String indexLetters = "";

	/**
	 * Mirrors the current filter into the hosting MainTabActivity and shows the category bar only
	 * when the filter carries a non-empty filter_desc value. Errors, such as the activity not
	 * being a MainTabActivity, are logged and the bar is left as it was.
	 */
	private void updateCategoryBar () {
		try {
			((MainTabActivity) getActivity()).categoryFilter=filter;
			String strCat= AppUtils.extractVcTagValue(filter, "filter_desc");
			if (AppUtils.isNullOrEmpty(strCat)) 
				categoryBar.setVisibility(LinearLayout.GONE);
			else {
				categoryBar.setVisibility(LinearLayout.VISIBLE);
				categoryLabel.setTextColor(android.graphics.Color.WHITE);
				categoryLabel.setText(strCat);
			}		
		}catch (Exception e) {
			Logger.log("setCategoryBar Error:" + e.getMessage());
		}
		
	}
	private LinearLayout createMenuButton(String name, int cmd) {
		return AppUtils.createMenuButton (getActivity(), name, cmd);
	}
	/**
	 * Switches the toolbar between normal and search layout by visibility only; no views are
	 * created or removed, so buildToolbar must have assigned every layout field first, or the
	 * first failing call ends in the logged catch.
	 */
	void setSearchMode(boolean bOn, boolean bFocus) {
		try {
			if (bOn) {
				sortLayout.setVisibility(LinearLayout.GONE);
				refreshLayout.setVisibility(LinearLayout.GONE);
				categoryLayout.setVisibility(LinearLayout.GONE);
				fontSizeLayout.setVisibility(LinearLayout.GONE);
				flagLayout.setVisibility(LinearLayout.GONE);
				starLayout.setVisibility(LinearLayout.GONE);

				searchMode = 1;
				searchBar.setVisibility(LinearLayout.VISIBLE);
				// The keyboard is shown even when bFocus is false; bFocus only decides whether the
				// edit box takes focus.
				if (bFocus)
					searchEdit.requestFocus();
				AppUtils.showKeyboard(getActivity(), searchEdit);
				// Loads earlier searches into the edit box as autocomplete suggestions.
				SearchHistory.fillAdapter(getActivity(), searchEdit);
			} else {
				searchMode = 0;
				sortLayout.setVisibility(LinearLayout.VISIBLE);
				categoryLayout.setVisibility(LinearLayout.VISIBLE);
				fontSizeLayout.setVisibility(LinearLayout.VISIBLE);
				refreshLayout.setVisibility(LinearLayout.VISIBLE);
				// Flag and star filters only apply to item type 4, so they stay hidden for every
				// other type.
				if (this.currentItemType == 4) {
					flagLayout.setVisibility(LinearLayout.VISIBLE);
					starLayout.setVisibility(LinearLayout.VISIBLE);
				}else {
					flagLayout.setVisibility(LinearLayout.GONE);
					starLayout.setVisibility(LinearLayout.GONE);
				}
				searchBar.setVisibility(LinearLayout.GONE);
			}
		} catch (Exception ex) {
			Logger.log("EnterSearchMode Error:" + ex.getMessage());
		}

	}
	/**
	 * Debounces list reloads: each call drops the pending one and schedules a new
	 * ContactsSearchTimerTask.
	 */
	void scheduleQuery(boolean force)
	{
		try {
			// On the first call searchTimer is still null and cancel throws; the empty catch
			// absorbs that.
			searchTimer.cancel();
		}
		catch (Exception e) {
		}
		// Example: typing "ann" queues a task at 3000 ms, and each further keystroke restarts the
		// wait; an empty box or force=true queues it at 50 ms.
		searchTimer = new Timer();
		// A non-empty search waits longer unless the query is forced
		if (!(AppUtils.isNullOrEmpty(searchEdit.getText().toString())) && !force)
			searchTimer.schedule(new ContactsSearchTimerTask(this,refreshHandler), 3000);
		else
			searchTimer.schedule(new ContactsSearchTimerTask(this,refreshHandler), 50);
	}
	/**
	 * With bRebuild the list container is emptied and the view for the current mode gets a fresh
	 * adapter built from the current sort, filter and search state. Without it, refreshAll only
	 * requeries the adapter that already exists. That adapter must match the current mode, or
	 * refreshList fails and only logs the error.
	 */
	void fillDataDirect(boolean bRebuild) {
		Logger.log("fillDataDirect isRebuild:" + bRebuild);
		Logger.log("fillDataDirect selectedRowID:" + selectedRowId);

		// The index button appears only in flat mode with at least 10 rows; a grouped list never
		// shows it.
		if (!this.isTreeMode() && this.database.getCount()>=10) 
			this.indexButtonLayout.setVisibility(LinearLayout.VISIBLE);
		else 
			this.indexButtonLayout.setVisibility(LinearLayout.GONE);


		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The screen height is passed to both adapters when they are built.
		this.screenHeight=display.getHeight();		
		updateCategoryBar();

		if (bRebuild) {
			// Only one of the two list views may sit in the container, so both are removed before
			// the chosen one is added back; the views themselves are reused across rebuilds.
			listContainer.removeAllViews();
			overlayText = null;
			if (this.isTreeMode()) {
				if (this.treeList==null)
					this.treeList = new ExpandableListView(getActivity());
				this.treeList.setGroupIndicator(null);
				String tableName="contacts" + ".";
				// Extra SQL appended to the grouped query. With both toggles on it becomes " and
				// contacts.FlagStatus='2'  and contacts.favorite='True' ".
				String strExtraSQL="";
				if (NetworkUtils.isFlagFilterOn(this.database)) 
					strExtraSQL +=" and " + tableName + "FlagStatus='2' ";
				if (NetworkUtils.isFavoriteFilterOn(this.database))
					strExtraSQL +=" and " + tableName + "favorite='True' ";
				treeAdapter = new ContactExpandableAdapter(this.database,getActivity(),this.screenHeight,strExtraSQL,this.filter, sortDirection,sortBy,hideEmpty,true);	
				// The selection is copied into the new adapter so a rebuild keeps the highlighted
				// row.
				treeAdapter.selectedId=selectedRowId;
				treeList.setAdapter(treeAdapter);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				params.setMargins(5, 0, 5, 0);
				listContainer.addView(treeList, params);
				treeList.setDivider(null);
				treeList.setDividerHeight(0);
				treeList.setCacheColorHint(Color.TRANSPARENT);
				// Expansion is restored only after the adapter is set, because matching saved keys
				// needs the adapter's group count and keys.
				this.restoreTreeExpansion(AppUtils.getTableName(currentItemType));

				// Add scroll listener
				treeList.setOnScrollListener(new ContactsCategoryScrollListener(this));
			} else {
				Logger.log("fillDataDirect count:" + this.database.getCount());
				if (listView==null)
					listView = new ListView(getActivity());
				// Single choice mode lets the list mark one contact at a time.
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				Logger.log("fillDataDirect 2");	
				listAdapter = new ContactListAdapter(getActivity(),
						this.database, this.sortBy,  this.sortDirection, this.filter, this.screenHeight, this.searchText, true);
				listAdapter.selectedRowId=selectedRowId;
				listView.setAdapter(listAdapter);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				params.setMargins(0, 0, 5, 0);

				// Add the listview
				listContainer.addView(listView, params);			
				// Remove dividers
				listView.setDivider(null);
				listView.setDividerHeight(0);
				listView.setCacheColorHint(Color.TRANSPARENT);


			}
		}

		// The non-rebuild path requeries and redraws the existing adapter with no selection
		// change.
		if (!bRebuild)
			this.refreshAll();

	}

	/**
	 * The flag is cleared before the view call, so a null or detached overlay after a rebuild
	 * still leaves overlayShowing false.
	 */
	final void hideOverlay() {
		if (overlayShowing) {
			try{
				overlayShowing = false;
				overlayText.setVisibility(View.INVISIBLE);		
			}catch (Exception ex) {
			}
		}
	}

	/**
	 * Grouping applies only without search text. Example: groupBy=2 with empty searchText gives
	 * the tree, while groupBy=2 with searchText "bo" gives the flat list.
	 */
	final boolean isTreeMode() {
		if (this.groupBy==-1) return false;
		if (!AppUtils.isNullOrEmpty(this.searchText)) return false;
		return true;
	}

	/**
	 * Builds the bottom action bar in order Delete, Categorize, a weighted blank spacer, Cancel
	 * and More. The spacer's weight of 1 pushes Cancel and More to the far edge. Any failure
	 * leaves the bar partly built and is ignored.
	 */
	private void buildContextMenu() {
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 20, 5, 20);
			// Delete menus
			LinearLayout menuDelete = createMenuButton(getString(R.string.menu_delete),
					R.drawable.delete24);
			contextMenu.addView(menuDelete, params);
			menuDelete.setOnClickListener(new ContactsPrimaryActionListener(this));

			// Categorize menus
			LinearLayout menuCategory = createMenuButton(
					getString(R.string.categorize), R.drawable.category24);
			contextMenu.addView(menuCategory, params);
			menuCategory.setOnClickListener( new ContactsSecondaryActionListener(this));

			TextView dummy = new TextView(getActivity());
			dummy.setText(" ");
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			contextMenu.addView(dummy, params);			


			// Cancel menus
			LinearLayout menuCancel = createMenuButton(
					getString(R.string.cancel), R.drawable.ic_off_white24);
			// Fresh wrap-content params are needed because params was replaced by the spacer's
			// fill-parent params.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 20, 5, 20);
			contextMenu.addView(menuCancel, params);
			menuCancel.setOnClickListener(new ContactsMenuCancelListener(this));
			// More menus
			LinearLayout menuMore = createMenuButton(getString(R.string.more), R.drawable.ic_menu24);
			contextMenu.addView(menuMore, params);
			menuMore.setOnClickListener(new ContactsMenuMoreListener(this));
		} catch (Exception ex) {

		}
	}
	/**
	 * Opens the sort screen with the current settings; its answer comes back under request code
	 * 104.
	 */
	final void openSortAction() {
		try {
			Intent sortIntent = new Intent(getActivity(), SortAction.class);
			sortIntent.putExtra("TableName", AppUtils.getTableName( currentItemType));
			sortIntent.putExtra("SortBy", sortBy);
			sortIntent.putExtra("GroupBy", groupBy);
			sortIntent.putExtra("HideEmpty", this.hideEmpty);
			startActivityForResult(sortIntent, 104);	
		}catch (Exception e) {
			Logger.log("OpenTaskAction Error:" + e.getMessage());
		}
	}


	/**
	 * Flips the stored direction between 1 and 2, and any stored value other than 1 becomes 1. The
	 * field is read back from the database so it matches what was saved. The icon is then updated
	 * and a cleared query starts.
	 */
	final void toggleSortDirection() {
		if (NetworkUtils.getSortDirection(database)==1)
			NetworkUtils.setSortDirection(database, 2 );
		else
			NetworkUtils.setSortDirection(database, 1 );
		sortDirection = NetworkUtils.getSortDirection(database);
		((ImageView) fontSizeLayout.getChildAt(0)).setImageResource(sortDirectionIcon());
		startQuery(true);

	}

	/** The button that reverses the list shows the direction it runs in. */
	private int sortDirectionIcon() {
		return sortDirection == 2 ? R.drawable.sort_des : R.drawable.sort_asc;
	}

	/**
	 * Starts an immediate query with clear set to true, the same as refreshQuery.
	 */
	final void refreshDefault() {
		startQuery(true);
	}

	private void refreshQuery() {
		startQuery(true);
	}

	/**
	 * Goes through the timer without force, so non-empty search text waits 3000 ms.
	 */
	final void refreshWithDelay() {
		this.scheduleQuery(false);
	}

	/**
	 * Commits the typed text to searchText, which non-empty makes isTreeMode false, and records it
	 * in the history. The query then starts, the keyboard is hidden, and focus moves to the clear
	 * button so the edit box no longer holds it.
	 */
	final void executeSearch() {
		try {
			searchText=searchEdit.getText().toString();
			Logger.log("ExecuteSearch strSearch:" + searchText);
			SearchHistory.add(searchText);

			startQuery(true);
			AppUtils.hideKeyboard(getActivity(), searchEdit);
			// The clear button was made focusable in touch mode in buildToolbar, which lets it
			// take focus here.
			this.clearSearchButton.requestFocusFromTouch();
		} catch (Exception e) {
			Logger.log("ExecuteSearch Error:" + e.getMessage());
		}
	}

	/**
	 * The running animation is cleared before the grow animation starts, so a shrink still in
	 * progress does not fight it.
	 */
	public void showContextMenu() {
		Logger.log("ShowContextMenu");

		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.grow_from_bottom);
		a.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(a);
		contextMenu.setVisibility(View.VISIBLE);
	}


	/**
	 * Selection and item type are set before the query, so the thread and later refreshes see the
	 * new values.
	 */
	public void populateTitles(int itemType,long selectedID) {
		this.selectedRowId = selectedID;
		this.currentItemType = itemType;
		Logger.log("populateTitles currentItemType:" + this.currentItemType);
		Logger.log("populateTitles selectedRowID:" + this.selectedRowId);
		refreshQuery();
		AppUtils.showBirthdays = false;

	}
	/**
	 * Stores the current filter string under the given table name.
	 */
	public void saveFilterBy(String tablename) {
		try {
			NetworkUtils.saveFilter(database, tablename, this.filter);
		} catch (Exception e) {
			Logger.log("saveFilterBy Error:" + e.getMessage());
		}
	}


	/**
	 * Writes the favorite toggle and reads it back, so the background shows what was stored rather
	 * than the argument.
	 */
	void updateStarState(boolean bOn) {
		NetworkUtils.setFavoriteFilterOn(this.database, bOn);
		if (NetworkUtils.isFavoriteFilterOn(this.database))
			this.starLayout.setBackgroundResource(R.drawable.custom_contact_row_selected);
		else
			this.starLayout.setBackgroundResource(R.drawable.custom_contact_row);

	}


	/**
	 * Works on whichever adapter the current mode uses. With isRequerying the data is reloaded
	 * first, and a selectedRowId of 0 or more replaces the selection while -1 keeps it. Example:
	 * refresh(true) reaches here as (true, -1), reloading without moving the selection.
	 */
	public void refreshList(boolean isRequerying, long selectedRowId) {
		try {
			Logger.log("RefreshList selectedRowId:" + selectedRowId);
			Logger.log("RefreshList currentItemType:" + currentItemType);
			Logger.log("RefreshList bRequery:" + isRequerying);


			if (this.isTreeMode()) {
				if (isRequerying) 
					treeAdapter.reload();
				if (selectedRowId>=0)
					treeAdapter.selectedId=selectedRowId;
				treeAdapter.notifyDataSetChanged();				
			     
			} else {
				if (isRequerying) 
					listAdapter.requeryCursor();
				if (selectedRowId>=0)
					listAdapter.selectedRowId=selectedRowId;
				listAdapter.notifyDataSetChanged();

			}		
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}

	/**
	 * The menu is set GONE right after the shrink animation starts.
	 */
	public void hideContextMenu() {
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shrink_from_top);
		a.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(a);

		contextMenu.setVisibility(View.GONE);
	}
	/**
	 * Persists sort field, grouping and hide-empty; sort direction is stored on its own by
	 * toggleSortDirection.
	 */
	public void saveSortProperties(String tablename) {
		try {
			NetworkUtils.setSortBy(database, this.sortBy);
			NetworkUtils.setGroupBy(database, this.groupBy);
			NetworkUtils.setHideEmpty(database, this.hideEmpty);
		} catch (Exception e) {
			Logger.log("saveSortProperties Error:" + e.getMessage());
		}

	}
	/**
	 * Same pattern as updateStarState, for the flag filter.
	 */
	void updateFlagState(boolean bOn) {
		NetworkUtils.setFlagFilterOn(this.database, bOn);
		if (NetworkUtils.isFlagFilterOn(this.database))
			this.flagLayout.setBackgroundResource(R.drawable.custom_contact_row_selected);
		else
			this.flagLayout.setBackgroundResource(R.drawable.custom_contact_row);
	}
	void showIndexDialog() {
		// Asks the hosting activity for its dialog with id 0.
		getActivity().showDialog(0);
	}

	/**
	 * Builds the index dialog and keeps it in indexDialog, which populateIndexDialog needs to be
	 * set first. The title shows the flat list's row count when that adapter exists; a failure
	 * there just leaves the title out.
	 */
	public Dialog createIndexDialog() { 				 
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.contact_index,  (ViewGroup) getActivity().findViewById(R.id.contact_index_layout_root)); 

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		try {
		if (listAdapter!=null)
			builder.setTitle(getString(R.string.contacts) + ": " + listAdapter.getCount());
		}catch (Exception e) {
			
		}
		builder.setView(layout);
		indexDialog=builder.create();
		return indexDialog;
	}
	/**
	 * Re-expands the groups saved by saveTreeModeContacts. Each tab-separated key expands the
	 * first group whose trimmed key equals it, and an empty entry expands group 0. Example:
	 * "Family\tWork" expands those two groups, and a key with no matching group is skipped.
	 * Nothing happens when no value was saved.
	 */
	public void restoreTreeModeContacts(String tablename)
	{
		try {
			String lastExp=this.database.getTableSetting("last_exp_categories", tablename);
			Logger.log("RestoreTreeModeContacts lastExp:" + lastExp);
			if (AppUtils.isNullOrEmpty(lastExp)) return;
			// String.split drops trailing empty entries, so only leading or doubled tabs produce
			// an empty value.
			String[] values = lastExp.split("\t");
			int groups = treeAdapter.getGroupCount();
			for (int i=0;i<values.length;i++) {
				if (!AppUtils.isNullOrEmpty(values[i])) {
					for (int j=0;j<groups;j++) {

						String value = treeAdapter.getGroupKey(j);						
						if (values[i].compareTo(value.trim())==0) {
							treeList.expandGroup(j);
							break;
						}
					}
				} else {
					treeList.expandGroup(0);
				}


			}

		}catch (Exception ex) {
			Logger.log("RestoreTreeModeContacts Error:" + ex.getMessage());
		}
	}

	/** Chat presence changed: the contacts are read again so that their status shows. */
	void reloadPresence() {
		// Passes false where every other refresh in this class passes true.
		startQuery(false);
	}

	void refresh(boolean requery) {
		refreshList(requery, -1);
	}

	/**
	 * The older thread is only flagged as cancelled, not stopped, so it may still be running when
	 * the new one starts. Errors while starting are ignored.
	 */
	public void startQuery(boolean clear) {
		try {
			if (queryThread!=null)
				queryThread.cancelled=true;
			queryThread = new FillDataThread(this, refreshHandler, clear);
			queryThread.start();
		} catch (Exception e) {
		}

	}
	public void restoreTreeExpansion(String tablename) {
		// Expanded groups only exist in tree mode.
		if (!this.isTreeMode()) return;
		restoreTreeModeContacts(tablename);
	}
	/**
	 * Needs indexDialog from createIndexDialog. Sort field 9 shows the index in the dialog's list
	 * with ContactsItemClickListener, and any other sort uses the grid with
	 * ContactsSearchItemClickListener. Both are filled from the same kind of adapter built on
	 * indexLetters.
	 */
	public void populateIndexDialog() {
		View layout = indexDialog.findViewById(R.id.contact_index_layout_root); 

		try {
		if (listAdapter!=null)
			indexDialog.setTitle(getString(R.string.contacts) + ": " + listAdapter.getCount());
		}catch (Exception e) {
			
		}		
		GridView gridView = (GridView)layout.findViewById(R.id.contact_index_gridview);
		// This local view is the one inside the dialog, not the fragment's listView field.
		ListView listView = (ListView)layout.findViewById(R.id.contact_index_listview);
		if (this.sortBy==9) {
			ContactIndexAdapter anIndexAdapterAdapter = new ContactIndexAdapter(getActivity(), this.database, this.sortBy, this.indexLetters);
			listView.setAdapter(anIndexAdapterAdapter);
			gridView.setVisibility(GridView.GONE);
			listView.setVisibility(ListView.VISIBLE);
			listView.setOnItemClickListener(new ContactsItemClickListener(this, anIndexAdapterAdapter));
		}		
		else {
			ContactIndexAdapter anIndexAdapterAdapter = new ContactIndexAdapter(getActivity(), this.database, this.sortBy, this.indexLetters);
			gridView.setAdapter(anIndexAdapterAdapter);
			listView.setVisibility(ListView.GONE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setOnItemClickListener(new ContactsSearchItemClickListener(this, anIndexAdapterAdapter));
		}


	}

	/**
	 * Joins the keys of expanded groups with tabs and stores them per table. Example: groups keyed
	 * "A", "B", "C" with the first and third expanded give "A\tC". With none expanded, null is
	 * stored.
	 */
	public void saveTreeModeContacts(String tablename)
	{
		try {
			Logger.log("saveTreeModeContacts:" + tablename);

			int groups = treeAdapter.getGroupCount();
			String lastExp=null;
			for (int i=0;i<groups;i++) {
				if (treeAdapter.isGroupExpanded(i))
				{
					if (lastExp==null)
						lastExp=treeAdapter.getGroupKey(i);
					else
						lastExp+="\t" + treeAdapter.getGroupKey(i);
				}

			}
			this.database.setProperty("last_exp_categories", tablename, lastExp);
			Logger.log("saveTreeModeContacts lastExp:" + lastExp);
		}catch (Exception ex) {
			Logger.log("saveTreeModeContacts Error:" + ex.getMessage());
		}
	}
	/**
	 * Returns the live text of the box, unlike searchText, which only changes in executeSearch.
	 */
	public String getSearchText() {
		return searchEdit.getText().toString();
	}
	public void saveTreeExpansion(String tablename) {
		// Only tree mode has group expansion to save.
		if (!this.isTreeMode()) return;
		saveTreeModeContacts(tablename);
	}
	/**
	 * Opens the filter screen with the current filter; its answer comes back under request code
	 * 103.
	 */
	public void openFilterAction() {
		try {
			Intent filterIntent = new Intent(getActivity(), FilterAction.class);
			filterIntent.putExtra("ACTION", 0);			
			filterIntent.putExtra("TABLENAME", AppUtils.getTableName(currentItemType));
			filterIntent.putExtra("FILTER", this.filter);
			startActivityForResult(filterIntent, 103);
		} catch (Exception e) {
			Logger.log("FilterBy Error:" + e.getMessage());
		}
	}
	/**
	 * Rebuilds the whole toolbar and reassigns the layout fields that setSearchMode toggles.
	 * Order: sort, category filter, sort direction, refresh, flag, star, then the search bar,
	 * which takes the remaining width. A separate search button is added only outside the compact
	 * layout. The current search mode is applied at the end.
	 */
	void buildToolbar() {
		try {
			this.toolbarContainer.removeAllViews();
			this.toolbarContainer.setGravity(Gravity.LEFT);
			LinearLayout layoutSort = new LinearLayout(getActivity());
			layoutSort.setPadding(5, 5, 5, 5);			
			ImageView imageViewSort = new ImageView(getActivity());
			if (NetworkUtils.isCompactLayout(getActivity()))
				imageViewSort.setImageResource(R.drawable.sort32);
			else
				imageViewSort.setImageResource(R.drawable.sort40);
			layoutSort.addView(imageViewSort);		
			sortLayout=layoutSort;
			layoutSort.setBackgroundResource(R.drawable.custom_contact_row);
			layoutSort.setOnClickListener(new ContactsSortListener(this));
			this.toolbarContainer.addView(layoutSort);

			LinearLayout layoutCategory = new LinearLayout(getActivity());
			layoutCategory.setPadding(5, 5, 5, 5);			
			ImageView imageViewCategory = new ImageView(getActivity());
			if (NetworkUtils.isCompactLayout(getActivity()))
				imageViewCategory.setImageResource(R.drawable.btncats);
			else
				imageViewCategory.setImageResource(R.drawable.btncats40);
			layoutCategory.addView(imageViewCategory);	
			categoryLayout=layoutCategory;
			layoutCategory.setBackgroundResource(R.drawable.custom_contact_row);
			layoutCategory.setOnClickListener(new ContactsFilterListener(this));	
			this.toolbarContainer.addView(layoutCategory);

			LinearLayout layoutFontSize = new LinearLayout(getActivity());
			layoutFontSize.setPadding(5, 5, 5, 5);			
			ImageView imageViewFontSize = new ImageView(getActivity());
			imageViewFontSize.setImageResource(sortDirectionIcon());
			layoutFontSize.addView(imageViewFontSize);		
			fontSizeLayout=layoutFontSize;
			layoutFontSize.setBackgroundResource(R.drawable.custom_contact_row);
			layoutFontSize.setOnClickListener(new ContactsSortDirectionClickListener(this));			
			this.toolbarContainer.addView(layoutFontSize);

			LinearLayout layoutRefresh = new LinearLayout(getActivity());
			layoutRefresh.setPadding(5, 5, 5, 5);			
			ImageView imageViewRefresh = new ImageView(getActivity());
			if (NetworkUtils.isCompactLayout(getActivity()))
				imageViewRefresh.setImageResource(R.drawable.refresh32);
			else
				imageViewRefresh.setImageResource(R.drawable.refresh40);
			layoutRefresh.addView(imageViewRefresh);		
			refreshLayout=layoutRefresh;
			layoutRefresh.setBackgroundResource(R.drawable.custom_contact_row);
			layoutRefresh.setOnClickListener(new ContactsRefreshListener(this));			
			this.toolbarContainer.addView(layoutRefresh);

			LinearLayout layoutFlag = new LinearLayout(getActivity());
			layoutFlag.setPadding(5, 5, 5, 5);			
			ImageView imageViewFlag = new ImageView(getActivity());
			if (NetworkUtils.isCompactLayout(getActivity()))
				imageViewFlag.setImageResource(R.drawable.redflag32);
			else
				imageViewFlag.setImageResource(R.drawable.redflag40);
			// flagLayout must be assigned before updateFlagState, which sets its background from
			// the stored toggle.
			flagLayout=layoutFlag;
			layoutFlag.addView(imageViewFlag);				
			this.updateFlagState(NetworkUtils.isFlagFilterOn(this.database));
			layoutFlag.setOnClickListener(new ContactsFirstToggleListener(this));			
			this.toolbarContainer.addView(layoutFlag);

			LinearLayout layoutStar = new LinearLayout(getActivity());
			layoutStar.setPadding(5, 5, 5, 5);			
			ImageView imageViewStar = new ImageView(getActivity());
			if (NetworkUtils.isCompactLayout(getActivity()))
				imageViewStar.setImageResource(R.drawable.star);
			else
				imageViewStar.setImageResource(R.drawable.star40);
			// starLayout likewise must exist before updateStarState sets its background.
			starLayout=layoutStar;
			layoutStar.addView(imageViewStar);				
			this.updateStarState(NetworkUtils.isFavoriteFilterOn(this.database));
			layoutStar.setOnClickListener(new ContactsSecondToggleListener(this));			
			this.toolbarContainer.addView(layoutStar);
			// Weight 1 lets the search bar, and the edit box inside it, take the remaining toolbar
			// width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT,1);
			this.searchBar = new LinearLayout(getActivity());
			this.searchBar.setGravity(Gravity.CENTER);

			LinearLayout layoutClear = new LinearLayout(getActivity());
			layoutClear.setPadding(5, 5, 5, 5);			
			ImageView imageViewClear = new ImageView(getActivity());
			imageViewClear.setImageResource(R.drawable.cancel40);
			layoutClear.addView(imageViewClear);
			this.clearSearchButton = imageViewClear;
			clearSearchButton.setFocusableInTouchMode(true);
			layoutClear.setOnClickListener(new ContactsClearSearchListener(this));	
			searchBar.addView(layoutClear);

			LinearLayout layoutHide = new LinearLayout(getActivity());
			layoutHide.setPadding(5, 5, 5, 5);			
			ImageView imageViewHide = new ImageView(getActivity());
			imageViewHide.setImageResource(R.drawable.set40);
			layoutHide.addView(imageViewHide);				
			layoutHide.setBackgroundResource(R.drawable.custom_contact_row);
			layoutHide.setOnClickListener(new ContactsHideKeyboardListener(this));		
			searchBar.addView(layoutHide);

			searchEdit = new AutoCompleteTextView(this.getActivity());
			searchEdit.setHint(R.string.find);
			searchEdit.setLines(1);
			// White text and gray hint are set only when the sync mode is not automatic.
			if (!AppUtils.isSyncModeAuto()) {
				searchEdit.setTextColor(Color.WHITE);
				searchEdit.setHintTextColor(Color.GRAY);
			}
			searchEdit.setOnKeyListener(new ContactsEnterKeyListener(this));
			searchEdit.addTextChangedListener(new SearchTextChangeListener(this));
			this.searchBar.addView(this.searchEdit,params);
			this.toolbarContainer.addView(this.searchBar,params);

			if (!NetworkUtils.isCompactLayout(getActivity())) {
			LinearLayout layoutSearch = new LinearLayout(getActivity());
			layoutSearch.setPadding(5, 5, 5, 5);			
			ImageView imageViewSearch = new ImageView(getActivity());
			imageViewSearch.setImageResource(R.drawable.search40);
			layoutSearch.addView(imageViewSearch);		
			layoutSearch.setBackgroundResource(R.drawable.custom_contact_row);
			layoutSearch.setOnClickListener(new ContactsSearchListener(this));			
			this.toolbarContainer.addView(layoutSearch);
			}

			// Reapplies search or normal layout to the freshly built buttons.
			setSearchMode(searchMode==1, false);	
		}catch (Exception e) {
				Logger.log("resetToolbar Error:" + e.getMessage());
		}							

	}
	/**
	 * Reapplies visibility to the existing buttons without rebuilding them.
	 */
	void refreshToolbar() {
		try {
			setSearchMode(searchMode==1, false);	
		}catch (Exception e) {
				Logger.log("resetToolbar Error:" + e.getMessage());
		}							

	}

	/**
	 * The new contact starts in the current filter category; request code 108 brings back its id
	 * in onActivityResult.
	 */
	public void createContact() {
		Intent editIntent = new Intent(getActivity(), ContactEdit.class);
		editIntent.putExtra("ACTION", "CREATE");		
		editIntent.putExtra("CATEGORY", filter);
		startActivityForResult(editIntent, 108);
	}

	public void clearSearch() {
		try {
			String strSearch = searchEdit.getText().toString();
			// An already empty box returns early, so no query is scheduled.
			if (AppUtils.isNullOrEmpty(strSearch)) return;
			searchEdit.setText("");
			// Forced, so the reload comes 50 ms later instead of waiting 3000 ms.
			scheduleQuery(true);

		} catch (Exception ex) {
		}
	}

	void refreshAll()
	{			

		// Reloads data and redraws without changing the selection.
		refreshList(true,-1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("VCO",  "TitlesFragment onActivityCreated");
	}

	/**
	 * Handles the screens this fragment opens. 103 applies a new filter only if it differs from
	 * the current one. 104 applies and saves the sort settings. 105, 106 and 108 select the last
	 * inserted note, task or contact in the activity, with types 1, 3 and 4, and refresh the list
	 * onto that id. Errors in the first two are logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 103) {
			if (resultCode == getActivity().RESULT_OK) {
				try {
					Bundle extras = intent.getExtras();
					String strValue = extras.getString("FILTER");
					// A missing FILTER extra makes compareTo throw, and the catch below logs it
					// with the filter left unchanged.
					if (strValue.compareTo(this.filter) != 0) {
						this.filter = strValue;
						saveFilterBy(AppUtils.getTableName(currentItemType));
						startQuery(true);
					}

				} catch (Exception e) {
					Logger.log("ACTIVITY_FILTER onActivityResult Error:" + e.getMessage());
				}
			}
		}

		if (requestCode == 104) {
			if (resultCode == getActivity().RESULT_OK) {
				try {
					Bundle extras = intent.getExtras();
					this.sortBy = extras.getInt("SortBy");
					this.groupBy = extras.getInt("GroupBy");
					this.hideEmpty = extras.getBoolean("HideEmpty");
					saveSortProperties(AppUtils.getTableName(currentItemType));
					startQuery(true);
				} catch (Exception e) {
					Logger.log("ACTIVITY_SORT onActivityResult Error:" + e.getMessage());
				}
			}
		}    

		if (requestCode == 106) {
			if (resultCode == getActivity().RESULT_OK) {
				long selectedId =database.getLastId("tasks");
				((MainTabActivity) getActivity()).selectItem(selectedId,3);
				((MainTabActivity) getActivity()).updateItemDetails(selectedId, 3);

				this.refreshList(true, selectedId);
			}
		}          

		if (requestCode == 105) {
			if (resultCode == getActivity().RESULT_OK) {
				long selectedId =database.getLastId("notes");
				((MainTabActivity) getActivity()).selectItem(selectedId,1);
				((MainTabActivity) getActivity()).updateItemDetails(selectedId,1);
				this.refreshList(true, selectedId);
			} 
		} 

		if (requestCode == 108) {
			if (resultCode == getActivity().RESULT_OK) {
				long selectedId =database.getLastId("contacts");
				((MainTabActivity) getActivity()).selectItem(selectedId,4);
				((MainTabActivity) getActivity()).updateItemDetails(selectedId,4);
				this.refreshList(true, selectedId);
			} 
		} 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v("VCO", "TitlesFragment onCreateView");
		// The database is opened first because the sort settings, filter and toolbar toggles below
		// are read from it.
		database = new ContactDatabase(getActivity());
		this.database.open();



		this.sortBy= NetworkUtils.getSortBy(database);
		this.sortDirection= NetworkUtils.getSortDirection(database);
		this.groupBy= NetworkUtils.getGroupBy(database);
		this.hideEmpty=NetworkUtils.getHideEmpty(database);

		// No parent is given, so the inflated layout is not attached here; the system attaches the
		// returned view.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_title, null);
		toolbarContainer = (LinearLayout) layout.findViewById(R.id.toolbar_container);
		listContainer = (RelativeLayout) layout.findViewById(R.id.container);
		contextMenu = (LinearLayout) layout.findViewById(R.id.ll_context_menu);
		buildContextMenu();
		categoryBar=(LinearLayout) layout.findViewById(R.id.contact_list_category);
		categoryLabel=(TextView) layout.findViewById(R.id.selected_category);

		listContainer.removeAllViews();
		// A plain list is placed in the container before any data arrives; fillDataDirect later
		// replaces it.
		listView = new ListView(getActivity());

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		indexButtonLayout = (LinearLayout)layout.findViewById(R.id.ll_index_button);
		indexButtonLayout.setBackgroundResource(R.drawable.float_button);
		indexButtonLayout.setOnClickListener(new ContactsIndexButtonListener(this));

		// The filter is loaded for the contacts table, whatever currentItemType holds.
		filter = NetworkUtils.loadFilter(this.database, "contacts");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(10, 10, 5, 5);
		listContainer.addView(listView,params);
		// buildToolbar needs the database open, because the flag and star buttons read their
		// stored state.
		buildToolbar();

		refreshToolbar();
		updateCategoryBar();

		return layout;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops a delayed query from firing after the database below is
		// closed.
		if (searchTimer != null) searchTimer.cancel();
		try {
			this.resumed = false;
			Logger.log("TitlesFragment onDescory");
			if (this.database!=null) {
				this.database.close();
				// The field is nulled so later code cannot reach a closed database; database calls
				// made after this fail.
				this.database = null;
			}
		} catch (Exception ex) {
		}
	}
	@Override
	public void onPause() {
		try {
			// The overlay is hidden when the fragment leaves the screen.
			hideOverlay();
			this.resumed = false;
		} catch (Exception ex) {
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		this.resumed = true;
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves listPosition and category under their own keys in the state bundle.
		outState.putInt("listPosition", listPosition);
		outState.putInt("category", category);
	}
}
