/*
 * Shows the notes list of the organizer, either as a flat ListView or, when grouping is on and no
 * search is active, as an ExpandableListView of categories, under a toolbar with sort, category,
 * font size, refresh, flag, star, search and layout buttons. onCreateView opens ContactDatabase,
 * reads the stored sort, group, hide-empty and filter settings, and builds the toolbar and context
 * menu. Any change from the filter or sort screens, the search box or the menu is saved and then
 * reloaded through startLoadThread, which replaces the previous NotesFillDataThread and hands the
 * new one fillHandler. fillData builds a fresh adapter for the current mode, and refreshList
 * requeries the adapter that already exists. Expanded categories are stored as a tab-separated
 * list of category keys so the tree can be restored after a rebuild.
 */
package com.talvevo.vcorganizer;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

public class TitlesFragmentNotes extends Fragment {

	/**
	 * Item ids for the quick-action menu built in showListMenu and dispatched in handleMenuItem.
	 */
	final int MENU_SIZE = 1;
	final int MENU_SHOW_PHOTO = 6;
	final int MENU_WATERMARK = 7;

	/**
	 * hideTip acts only while tipVisible is set, and fillData drops tipView on every rebuild
	 * because removeAllViews detaches it.
	 */
	TextView tipView;
	boolean tipVisible;
	RelativeLayout listContainer;
	LinearLayout contextMenuLayout;

	/**
	 * Row to highlight in the adapters, with -1 for none. populateTitles and the create-result
	 * branches set it.
	 */
	long selectedRowId;
	/**
	 * Written to the saved-state bundle in onSaveInstanceState under "listPosition" and
	 * "category".
	 */
	int savedListPosition, savedCategory;
	/**
	 * True from onResume until onPause or onDestroy.
	 */
	boolean resumed;

	/**
	 * onCreateView loads these from stored settings, and the filter and sort screen results
	 * overwrite them and save them back before a reload.
	 */
	public String categoryFilter;
	public int sortBy;
	public boolean hideEmpty;

	/**
	 * Rows created by buildToolbar. setSearchMode switches between the search bar and the other
	 * rows, so calling it before buildToolbar throws, and the exception is logged.
	 */
	LinearLayout toolbarContainer,starRow, flagRow, sortRow, categoryRow, settingsRow
			, fontSizeRow, refreshRow, searchBar, cancelSearchRow;
	private LinearLayout categoryBar;

	AutoCompleteTextView searchEdit;

	TextView spacerView;
	private TextView categoryLabel;

	ImageView cancelIcon;

	/**
	 * Latest fill thread. startLoadThread marks it aborted before replacing it.
	 */
	NotesFillDataThread loadThread = null;

	int pendingAction = -1;

	/**
	 * expandableList serves tree mode and listView serves flat mode. Both are created once and
	 * reused on later rebuilds, with a new adapter each time.
	 */
	ExpandableListView expandableList;
	ListView listView;

	ImageView settingsIcon, viewToggleIcon;

	/**
	 * Opened in onCreateView, then closed and set to null in onDestroy.
	 */
	ContactDatabase noteDb;
	long lastUpdate;
	private String defaultFlag = "True";

	/**
	 * A value of -1 means no grouping. isTreeMode needs any other value.
	 */
	public int groupBy;
	int sortBy2;

	/**
	 * Passed to AppUtils.getTableName to pick settings keys. In setSearchMode a value of 4 shows
	 * the flag and star rows.
	 */
	public int currentItemType;

	/**
	 * Display height in pixels, handed to both adapters.
	 */
	int screenHeight;

	/**
	 * Debounce timer for the search box. scheduleFill replaces it on every call.
	 */
	Timer searchTimer;

	/**
	 * 1 while the search bar is shown, 0 while the normal toolbar rows are shown.
	 */
	int searchMode = 0;

	/**
	 * The search that has been run. runSearch copies it from searchEdit, and a non-empty value
	 * forces the flat list.
	 */
	public String searchText;
	String filterDescription;

	NoteCategoryListAdapter treeAdapter;
	NotepadListAdapter noteListAdapter = null;

	/**
	 * Created in the constructor, so it posts to the thread that built the fragment.
	 */
	Handler uiHandler;

	String pendingSearch;
	private int displayMode;

	boolean	starSelected, flagSelected;

	NotesHideTipRunnable sortListener;

	/**
	 * Builds a context-menu button with black text through AppUtils.
	 */
	private LinearLayout createMenuRow(String label, int iconResource) {
		return AppUtils.createMenuButton(getActivity(), label, iconResource, Color.BLACK);
	}


	/**
	 * Defaults hold only until onCreateView replaces sortBy, groupBy, hideEmpty and categoryFilter
	 * with the stored values.
	 */
	public TitlesFragmentNotes() {
		this.loadThread = null;
		this.sortBy = 0;
		this.searchText = "";
		this.groupBy = -1;
		this.categoryFilter = "";
		this.hideEmpty = false;
		this.selectedRowId = -1;
		this.savedListPosition = 0;
		this.filterDescription = "";
		this.currentItemType = 1;
		this.searchMode = 0;
		this.noteListAdapter = null;
		this.uiHandler = new Handler();

		this.tipVisible = false;
		this.pendingSearch = "";
		this.defaultFlag = "True";
		this.sortListener = new NotesHideTipRunnable(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("VCO", "TitlesFragment onActivityCreated");
	}

	/**
	 * Shared by the debounce timer tasks and every fill thread, so their results come back through
	 * one handler.
	 */
	final Handler fillHandler = new NotesFillDataHandler(this);

	/**
	 * Request codes: 103 filter screen, 104 sort screen, 105 new note, 106 new task, 108 new
	 * contact. The create branches take the table's last row id as the new record, ask
	 * MainTabActivity to select and show it (item types 1, 3 and 4), then requery the list with
	 * that row highlighted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		long rowID0;

		// filter screen
		if (requestCode == 103) {
			// The reload and save run only when the returned filter differs from the current one.
			// A null intent or extra throws inside the try and is only logged.
			if (resultCode == getActivity().RESULT_OK) {
				try {
					Bundle extras = data.getExtras();
					String newFilter = extras.getString("FILTER");
					if (newFilter.compareTo(categoryFilter) != 0)
					{
						categoryFilter = newFilter;
						saveFilter(AppUtils.getTableName(currentItemType));

						startLoadThread(true);
					}
				}
				catch (Exception ex) {
					Logger.log("ACTIVITY_FILTER onActivityResult Error:" + ex.getMessage());
				}

			}
		}

		// sort screen
		if (requestCode == 104) {
			if (resultCode == getActivity().RESULT_OK) {
				try {
					Bundle extras = data.getExtras();

					// All three values are saved before the reload, so the next onCreateView
					// starts with them.
					sortBy = extras.getInt("SortBy");
					groupBy = extras.getInt("GroupBy");
					hideEmpty = extras.getBoolean("HideEmpty");

					saveSortProperties(AppUtils.getTableName(currentItemType));

					startLoadThread(true);
				}
				catch (Exception ex) {
					Logger.log("ACTIVITY_SORT onActivityResult Error:" + ex.getMessage());
				}

			}
		}

		if ( requestCode == 106 ) {
			if (resultCode == getActivity().RESULT_OK) {
				// get new task's rowID
				rowID0 = noteDb.getLastRowId("tasks");
				((MainTabActivity)getActivity()).selectRow(rowID0, 3);
				((MainTabActivity)getActivity()).showRow(rowID0, 3);
				this.refreshList(true, rowID0);
			}
		}

		if ( requestCode == 105 ) {
			if (resultCode == getActivity().RESULT_OK) {
				// get new note's rowID
				rowID0 = noteDb.getLastRowId("notes");
				((MainTabActivity)getActivity()).selectRow(rowID0, 1);
				((MainTabActivity)getActivity()).showRow(rowID0, 1);
				this.refreshList(true, rowID0);
			}
		}

		if ( requestCode == 108 ) {
			if (resultCode == getActivity().RESULT_OK) {
				// get new contact's rowID
				rowID0 = noteDb.getLastRowId("contacts");
				((MainTabActivity)getActivity()).selectRow(rowID0, 4);
				((MainTabActivity)getActivity()).showRow(rowID0, 4);
				this.refreshList(true, rowID0);
			}
		}
	}

	/**
	 * Entering search mode hides every other toolbar row, shows the search bar, opens the keyboard
	 * and loads search history into the autocomplete. Leaving it restores the rows, with flag and
	 * star shown only for item type 4.
	 */
	void setSearchMode(boolean isSearchMode, boolean setFocus) {
		try {

			if ( isSearchMode) {
				sortRow.setVisibility(View.GONE);
				categoryRow.setVisibility(View.GONE);
				fontSizeRow.setVisibility(View.GONE);
				refreshRow.setVisibility(View.GONE);
				flagRow.setVisibility(View.GONE);
				starRow.setVisibility(View.GONE);
				spacerView.setVisibility(View.GONE);

				searchMode = 1;
				searchBar.setVisibility(View.VISIBLE);

				if ( setFocus) {
					searchEdit.requestFocus();
				}

				// The keyboard is shown whether or not setFocus is set. buildToolbar passes false
				// here.
				AppUtils.showKeyboard(getActivity(), searchEdit);

				SearchHistory.fillAdapter(getActivity(), searchEdit);
			} else {
				searchMode = 0;
				sortRow.setVisibility(View.VISIBLE);
				categoryRow.setVisibility(View.VISIBLE);
				fontSizeRow.setVisibility(View.VISIBLE);
				refreshRow.setVisibility(View.VISIBLE);
				spacerView.setVisibility(View.VISIBLE);
				if ( currentItemType == 4) {
					flagRow.setVisibility(View.VISIBLE);
					starRow.setVisibility(View.VISIBLE);
				} else {
					flagRow.setVisibility(View.GONE);
					starRow.setVisibility(View.GONE);
				}
				searchBar.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Logger.log("EnterSearchMode Error:" + ex.getMessage());
		}
	}

	/**
	 * With isRebuild, the container is emptied and a new adapter is built for the mode isTreeMode
	 * picks now, carrying the current search, filter, sort, display mode, selected row and photo
	 * options. Without isRebuild, only the existing adapter is requeried through refreshAll.
	 */
	void fillData(boolean isRebuild) {
		Logger.log("fillDataDirect isRebuild:" + isRebuild);
		Logger.log("fillDataDirect selectedRowID:" + selectedRowId);

		updateCategoryBar();

		if (isRebuild) {
			listContainer.removeAllViews();
			tipView = null;

			// Tree mode is chosen again on every rebuild. A new search or grouping change can
			// therefore swap the widget shown.
			if ( isTreeMode()) {
				if ( expandableList == null)
					expandableList = new ExpandableListView(getActivity());

				expandableList.setGroupIndicator(null);
				treeAdapter = new NoteCategoryListAdapter(noteDb, getActivity(), screenHeight, searchText, categoryFilter, displayMode, sortBy, hideEmpty, true);

				treeAdapter.selectedRowId = selectedRowId;
				if (NetworkUtils.isNotesGridMode(noteDb)) {
					treeAdapter.setGridMode();
				}
				treeAdapter.showImages = NetworkUtils.isShowPhotoInNote(getActivity());
				treeAdapter.showDetails = NetworkUtils.isShowPhotoWatermarkNote(getActivity());

				expandableList.setAdapter(treeAdapter);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				p.setMargins(5, 0, 5, 0);

				listContainer.addView(expandableList, p);
				expandableList.setDivider(null);
				expandableList.setDividerHeight(0);
				expandableList.setCacheColorHint(Color.TRANSPARENT);

				// This must follow setAdapter, because restoring reads the group count and keys
				// from treeAdapter and expands groups in expandableList.
				this.restoreTreeIfTree(AppUtils.getTableName(currentItemType));
				expandableList.setOnScrollListener(new NotesScrollListener(this));

			} else {

				Logger.log("fillDataDirect count:" + noteDb.getRecordCount());

				if (listView == null)
					listView = new ListView(getActivity());

				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				Logger.log("fillDataDirect 2");
				noteListAdapter = new NotepadListAdapter(getActivity(), noteDb, sortBy, screenHeight, searchText, displayMode, true);

				noteListAdapter.selectedRowId = selectedRowId;
				if (NetworkUtils.isNotesGridMode(noteDb)) {
					noteListAdapter.enableGridMode();
				}
				noteListAdapter.showThumbnails = NetworkUtils.isShowPhotoInNote(getActivity());
				noteListAdapter.showDetails = NetworkUtils.isShowPhotoWatermarkNote(getActivity());

				listView.setAdapter(noteListAdapter);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				p.setMargins(0, 0, 5, 0);

				listContainer.addView(listView, p);
				listView.setDivider(null);
				listView.setDividerHeight(0);
				listView.setCacheColorHint(Color.TRANSPARENT);
			}

		}
		// The non-rebuild path needs an adapter for the current mode. If there is none,
		// refreshList catches the failure and logs it.
		if ( !isRebuild ) {
			refreshAll();
		}
	}

	final void hideTip() {
		if (tipVisible) {
			try {
				tipVisible = false;
				tipView.setVisibility(View.INVISIBLE);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * True only when grouping is set and no search is active. For example, groupBy 2 with
	 * searchText "abc" gives false, so search results are always shown flat.
	 */
	final boolean isTreeMode() {
		boolean result;
		result = false;
		if (this.groupBy != -1 && AppUtils.isNullOrEmpty(searchText))
			result = true;

		return result;
	}

	/**
	 * Button order is delete, categorize, a weight-1 filler, cancel and more. The filler takes the
	 * free width and pushes the last two buttons to the far end. Any failure is swallowed.
	 */
	private void buildContextMenu() {
		// context menu bar: delete, categorize, spacer, cancel, more
		try {

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(5, 20, 5, 20);

			LinearLayout addLayout = createMenuRow(getString(R.string.menu_delete), R.drawable.delete24);

			contextMenuLayout.addView(addLayout, p);
			addLayout.setOnClickListener(new NotesConfirmDeleteListener(this));

			addLayout = createMenuRow(getString(R.string.categorize), R.drawable.category24);

			contextMenuLayout.addView(addLayout, p);
			addLayout.setOnClickListener(new NotesCategorizeListener(this));

			TextView cb = new TextView(getActivity());
			cb.setText(" ");
			LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			contextMenuLayout.addView(cb, fillParams);

			addLayout = createMenuRow(getString(R.string.cancel), R.drawable.ic_off_white24);

			contextMenuLayout.addView(addLayout, p);
			addLayout.setOnClickListener(new NotesCancelSelectListener(this));

			addLayout = createMenuRow(getString(R.string.more), R.drawable.ic_menu24);

			contextMenuLayout.addView(addLayout, p);
			addLayout.setOnClickListener(new NotesClearSelectionListener(this));
		}
		catch (Exception ignored) {
		}

	}

	/**
	 * Sends the current values so the sort screen opens with them. The result comes back as
	 * request 104.
	 */
	final void openSortScreen() {
		try {
			Intent i;
			i = new Intent(getActivity(), SortAction.class);

			i.putExtra("TableName", AppUtils.getTableName(currentItemType));
			i.putExtra("SortBy", sortBy);
			i.putExtra("GroupBy", groupBy);
			i.putExtra("HideEmpty", hideEmpty);

			this.startActivityForResult(i, 104);
		}
		catch (Exception ex) {
			Logger.log("OpenTaskAction Error:" + ex.getMessage());
		}
	}

	final void refreshNow() {
		startLoadThread(true);
	}

	/**
	 * Flips the stored row height between 1 and 2, where any value other than 1 becomes 1, then
	 * reloads.
	 */
	final void toggleViewMode() {
		if (NetworkUtils.getRowHeight(noteDb) == 1)
			NetworkUtils.setRowHeight(noteDb, 2);
		else
			NetworkUtils.setRowHeight(noteDb, 1);
		this.startLoadThread(true);
	}

	/**
	 * Publishes the filter to MainTabActivity, then shows the category bar only when the filter
	 * carries a non-empty "filter_desc" tag value, which becomes its label.
	 */
	private void updateCategoryBar() {
		try {
			((MainTabActivity) getActivity()).currentFilter = categoryFilter;
			String s = AppUtils.extractVcTagValue(categoryFilter, "filter_desc");
			if (AppUtils.isNullOrEmpty(s)) {
				categoryBar.setVisibility(View.GONE);
			} else {
				categoryBar.setVisibility(View.VISIBLE);
				categoryLabel.setTextColor(Color.WHITE);
				categoryLabel.setText(s);
			}
		}
		catch (Exception ex) {
			Logger.log("setCategoryBar Error:" + ex.getMessage());
		}
	}

	/**
	 * Same height flip as toggleViewMode, reloading through requestReload.
	 */
	private void toggleDisplayType() {
		int mode = NetworkUtils.getRowHeight(noteDb);
		if ( mode == 1)
			NetworkUtils.setRowHeight(noteDb, 2);
		else
			NetworkUtils.setRowHeight(noteDb, 1);

		requestReload();
	}

	private void requestReload() {
		startLoadThread(true);
	}

	final void scheduleSearch() {
		scheduleFill(false);
	}

	/**
	 * On the first call searchTimer is null and the cancel throws inside the try. A new Timer is
	 * made each time because a cancelled Timer cannot schedule again. An empty box or
	 * immediateExecute fires after 50 ms. Otherwise each call restarts a 3000 ms wait, so typing
	 * "abc" quickly fires once, 3 s after the last key.
	 */
	void scheduleFill(boolean immediateExecute) {
		try {
			this.searchTimer.cancel();
		} catch (Exception ex) {
		}

		this.searchTimer = new Timer();

		// run almost at once when the search box is empty or on request, otherwise wait for typing to pause
		if ( AppUtils.isNullOrEmpty(searchEdit.getText().toString()) || immediateExecute) {
			this.searchTimer.schedule(new NotesPopupTimerTask(this, fillHandler), 50);
		} else {
			this.searchTimer.schedule(new NotesPopupTimerTask(this, fillHandler), 3000);
		}
	}

	/**
	 * searchText is set before the reload starts, because isTreeMode and the adapters built in
	 * fillData read it. Focus then moves to cancelIcon so the edit box gives up focus along with
	 * the keyboard.
	 */
	final void runSearch() {
		try {
			searchText = searchEdit.getText().toString();

			Logger.log("ExecuteSearch strSearch:" + searchText);

			SearchHistory.add(searchText);

			this.startLoadThread(true);

			// hide keyboard
			AppUtils.hideKeyboard(getActivity(), searchEdit);

			cancelIcon.requestFocusFromTouch();
		}
		catch (Exception ex) {
			Logger.log("ExecuteSearch Error:" + ex.getMessage());
		}

	}

	/**
	 * reset and clearAnimation stop a running hide animation before the grow animation starts.
	 */
	public void showContextMenu() {
		Animation localAnimation;

		Logger.log("Note ShowContextMenu");

		localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
		localAnimation.reset();
		contextMenuLayout.clearAnimation();
		contextMenuLayout.startAnimation(localAnimation);
		contextMenuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the row and item type before the reload so the new adapters pick them up, then clears
	 * AppUtils.showEvents.
	 */
	public void populateTitles(final int itemType, final long rowID) {

		selectedRowId = rowID;
		currentItemType = itemType;

		Logger.log("populateTitles currentItemType:" + this.currentItemType);
		Logger.log("populateTitles selectedRowID:" + this.selectedRowId);

		this.requestReload();
		AppUtils.showEvents = false;
	}

	public void saveFilter(String itemType) {
		try {
			NetworkUtils.setCategoryFilter(noteDb, itemType, categoryFilter);
		}
		catch (Exception ex) {
			Logger.log("saveFilterBy Error:" + ex.getMessage());
		}
	}

	/**
	 * Records the state and swaps the row background. buildToolbar calls this so the highlight
	 * survives a rebuild.
	 */
	void setStarHighlight(boolean active) {
		starSelected = active;
		if (starSelected)
			starRow.setBackgroundResource(R.drawable.custom_contact_row_selected);
		else
			starRow.setBackgroundResource(R.drawable.custom_contact_row);
	}

	/**
	 * Works on the adapter of the mode isTreeMode reports now. bFillData reloads from the
	 * database. A rowID of 0 or more moves the highlight, and a negative one such as refreshAll's
	 * -1 keeps it. A missing adapter for the current mode throws and is logged.
	 */
	public void refreshList(boolean bFillData, final long rowID) {
		try {

			Logger.log("RefreshList selectedRowId:" + rowID);
			Logger.log("RefreshList currentItemType:" + currentItemType);
			Logger.log("RefreshList bRequery:" + bFillData);

			if ( this.isTreeMode()) {
				if ( bFillData)
					treeAdapter.reload();

				if ( rowID >= 0)
					treeAdapter.selectedRowId = rowID;

				treeAdapter.notifyDataSetChanged();
				return;
			}

			if (bFillData)
				noteListAdapter.requery();

			if ( rowID >= 0)
				this.noteListAdapter.selectedRowId = rowID;

			noteListAdapter.notifyDataSetChanged();
		}
		catch (Exception ex) {
			Logger.log("RefreshList Error:" + ex.getMessage());
		}
	}

	/**
	 * Visibility becomes GONE right after the shrink animation starts.
	 */
	public void hideContextMenu() {
		Animation localAnimation;

		Logger.log("Note HideContextMenu");

		localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_top);
		localAnimation.reset();
		contextMenuLayout.clearAnimation();
		contextMenuLayout.startAnimation(localAnimation);
		contextMenuLayout.setVisibility(View.GONE);
	}

	/**
	 * Writes the three values through the notes-specific setters.
	 */
	public void saveSortProperties(String itemType) {
		try {

			NetworkUtils.setNotesSortBy(noteDb, sortBy);
			NetworkUtils.setNotesGroupBy(noteDb, groupBy);
			NetworkUtils.setHideEmptyNotes(noteDb, hideEmpty);
		}
		catch (Exception ex) {
			Logger.log("saveSortProperties Error:" + ex.getMessage());
		}
	}

	void setFlagHighlight(boolean active) {
		flagSelected = active;
		if (flagSelected)
			flagRow.setBackgroundResource(R.drawable.custom_contact_row_selected);
		else
			flagRow.setBackgroundResource(R.drawable.custom_contact_row);
	}

	public String getSearchText() {
		return this.searchEdit.getText().toString();
	}

	/**
	 * Reads the tab-separated keys stored by saveTreeMode for this mode. For each key, it expands
	 * the first group whose trimmed category key matches exactly, and an empty key expands group
	 * 0. For example, "Work\t\tHome" expands the Work group, group 0 and the Home group. Keys with
	 * no matching group are skipped.
	 */
	public void restoreTreeMode(String mode) {
		try {
			String lastExpanded = noteDb.getSetting("last_exp_categories", mode);

			Logger.log("RestoreTreeMode lastExp:" + lastExpanded);

			if ( AppUtils.isNullOrEmpty(lastExpanded)) {
				return;
			}

			String[] keys = lastExpanded.split("\t");
			int categoryCount = this.treeAdapter.getGroupCount();

			for (int k = 0; k < keys.length; k++) {
				if ( !AppUtils.isNullOrEmpty(keys[k])) {
					for (int j = 0; j < categoryCount; j++) {
						if ( keys[k].compareTo(treeAdapter.getCategoryKey(j).trim()) == 0) {
							expandableList.expandGroup(j);
							break;
						}
					}
				} else {
					expandableList.expandGroup(0);
				}
			}
		}
		catch (Exception ex) {
			Logger.log("RestoreTreeMode Error:" + ex.getMessage());
		}
	}

	/**
	 * The database is opened first because every settings read below goes through it. The
	 * container starts with an empty ListView that has no adapter, and no data is loaded here. The
	 * filter is always read under the "notes" key.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("VCO", "TitlesFragment onCreateView");

		noteDb = new ContactDatabase(getActivity());
		noteDb.open();

		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;

		this.sortBy = NetworkUtils.getNotesSortBy(noteDb);
		this.groupBy = NetworkUtils.getNotesGroupBy(noteDb);
		this.hideEmpty = NetworkUtils.isNotesHideEmpty(noteDb);

		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_title, null);

		contextMenuLayout = rootView.findViewById(R.id.ll_context_menu);
		buildContextMenu();

		toolbarContainer = rootView.findViewById(R.id.toolbar_container);
		listContainer = rootView.findViewById(R.id.container);

		categoryBar = rootView.findViewById(R.id.contact_list_category);
		categoryLabel = rootView.findViewById(R.id.selected_category);

		listContainer.removeAllViews();
		listView = new ListView(getActivity());
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);

		categoryFilter = NetworkUtils.getCategoryFilter(noteDb, "notes");

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(10, 10, 5, 5);

		listContainer.addView(listView, p);

		buildToolbar();
		updateToolbarState();
		updateCategoryBar();

		return rootView;
	}

	/**
	 * The timer is cancelled so a pending search task cannot run after the database is closed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (searchTimer != null) searchTimer.cancel();
		try {
			this.resumed = false;

			Logger.log("TitlesFragment onDescory");

			if (noteDb != null) {
				noteDb.close();
				noteDb = null;
			}
		}
		catch (Exception ex) {

		}
	};

	/**
	 * Hides any tip before the fragment leaves the screen.
	 */
	@Override
	public void onPause() {
		try {
			this.hideTip();

			this.resumed = false;
		}
		catch (Exception ex) {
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
		outState.putInt("listPosition", savedListPosition);
		outState.putInt("category", savedCategory);
	}

	void refreshAll() {
		this.refreshList(true, -1L);
	}

	/**
	 * Opens the note editor in create mode, prefilled with the current filter as its category.
	 * Request 105 then selects and shows the new note.
	 */
	public void createNote() {
		Intent i;
		i = new Intent(getActivity(), VCNotedetail.class);

		i.putExtra("ACTION", "CREATE");
		i.putExtra("EXIT_ON_EDIT", true);
		i.putExtra("CATEGORY", this.categoryFilter);

		this.startActivityForResult(i, 105);
	}

	/**
	 * Saves only in tree mode, the mode in which treeAdapter drives the visible list.
	 */
	public void saveTreeIfTree(String mode) {

		if ( !this.isTreeMode()) {
			return;
		}

		saveTreeMode(mode);
	}

	/**
	 * Joins the keys of checked groups with tabs. For example, checked groups 0 and 2 with keys A
	 * and C give "A\tC". With none checked, null is saved.
	 */
	public void saveTreeMode(String mode) {
		try {
			String expandedNodes;
			expandedNodes = null;

			Logger.log("saveTreeModeNotes:" + mode);

			int categoryCount = this.treeAdapter.getGroupCount();

			for (int j = 0; j < categoryCount; j++) {
				if ( treeAdapter.isCategoryChecked(j)) {
					if ( expandedNodes == null)
						expandedNodes = treeAdapter.getCategoryKey(j);
					else
						expandedNodes += "\t" + treeAdapter.getCategoryKey(j);
				}
			}

			noteDb.saveSetting("last_exp_categories", mode, expandedNodes);

			Logger.log("saveTreeModeNotes lastExp:" + expandedNodes);
		}
		catch (Exception ex) {
			Logger.log("saveTreeModeNotes Error:" + ex.getMessage());
		}
	}

	/**
	 * Returns true only for MENU_SIZE. Photo and watermark fall through to a reload and return
	 * false, and unknown ids return false without reloading. For MENU_SHOW_PHOTO at row height 1,
	 * the height becomes 2 and the photo flag is forced off, so the toggle below always turns it
	 * on.
	 */
	boolean handleMenuItem(int itemID) {
		switch ( itemID) {
			case MENU_SIZE:
				toggleDisplayType();
				return true;

			case MENU_SHOW_PHOTO:
				if ( NetworkUtils.getRowHeight(noteDb) == 1) {
					NetworkUtils.setRowHeight(noteDb, 2);
					NetworkUtils.setShowPhotoInNote(getActivity(), false);
				}

				NetworkUtils.setShowPhotoInNote(getActivity(), ! NetworkUtils.isShowPhotoInNote(getActivity()));
				break;

			case MENU_WATERMARK:
				NetworkUtils.setShowPhotoWatermarkNote(getActivity(), ! NetworkUtils.isShowPhotoWatermarkNote(getActivity()));
				break;

			default:
				return false;
		}

		requestReload();

		return false;
	}

	/**
	 * Acts only when the box holds text, and then runs the fill after 50 ms instead of waiting out
	 * the typing delay.
	 */
	public void clearSearch() {
		try {
			if ( !AppUtils.isNullOrEmpty(searchEdit.getText().toString())) {
				searchEdit.setText("");
				scheduleFill(true);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Rebuilds the toolbar from scratch in this order: sort, category, font size, refresh, flag,
	 * star, the search bar (cancel, settings, edit box), a search button on phones only, a spacer
	 * and the layout toggle. Icons use the 32 variants in tab mode and the 40 variants otherwise.
	 * It ends by reapplying the current search mode.
	 */
	void buildToolbar() {
		try {
			toolbarContainer.removeAllViews();
			toolbarContainer.setGravity(Gravity.LEFT);

			LinearLayout toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			ImageView b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.sort32);
			else
				b.setImageResource(R.drawable.sort40);

			toolbarButton.addView(b);
			sortRow = toolbarButton;
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesSortClickListener(this));
			toolbarContainer.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.btncats);
			else
				b.setImageResource(R.drawable.btncats40);

			toolbarButton.addView(b);
			categoryRow = toolbarButton;
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesCategoryFilterClickListener(this));
			toolbarContainer.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.fontsize32);
			else
				b.setImageResource(R.drawable.fontsize40);

			toolbarButton.addView(b);
			fontSizeRow = toolbarButton;
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesViewModeClickListener(this));
			toolbarContainer.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.refresh32);
			else
				b.setImageResource(R.drawable.refresh40);

			toolbarButton.addView(b);
			refreshRow = toolbarButton;
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesRefreshNowClickListener(this));
			toolbarContainer.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.redflag32);
			else
				b.setImageResource(R.drawable.redflag40);

			flagRow = toolbarButton;
			toolbarButton.addView(b);
			// Uses the highlight setter instead of a fixed background so the selected state
			// persists after a rebuild.
			setFlagHighlight(flagSelected);
			toolbarButton.setOnClickListener(new NotesFlagToggleListener(this));
			toolbarContainer.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());
			if (NetworkUtils.isTabMode(getActivity()))
				b.setImageResource(R.drawable.star);
			else
				b.setImageResource(R.drawable.star40);
			starRow = toolbarButton;
			toolbarButton.addView(b);
			setStarHighlight(starSelected);
			toolbarButton.setOnClickListener(new NotesToggleListener(this));
			toolbarContainer.addView(toolbarButton);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

			searchBar = new LinearLayout(getActivity());
			searchBar.setGravity(Gravity.CENTER);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);
			cancelSearchRow = toolbarButton;

			b = new ImageView(getActivity());
			b.setImageResource(R.drawable.cancel40);
			toolbarButton.addView(b);

			cancelIcon = b;
			// Made focusable in touch mode so runSearch can move focus onto it.
			cancelIcon.setFocusableInTouchMode(true);
			toolbarButton
					.setOnClickListener(new NotesClearSearchListener(this));

			searchBar.addView(toolbarButton);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);

			b = new ImageView(getActivity());

			settingsRow = toolbarButton;
			b.setImageResource(R.drawable.set40);
			toolbarButton.addView(b);
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesHelpClickListener(this));

			searchBar.addView(toolbarButton);

			searchEdit = new AutoCompleteTextView(getActivity());
			searchEdit.setLines(1);
			searchEdit.setHint(R.string.find);
			if (!AppUtils.isSyncModeAuto()) {
				searchEdit.setTextColor(Color.WHITE);
				searchEdit.setHintTextColor(Color.GRAY);
			}
			searchEdit.setOnKeyListener(new NotesEnterKeyListener(this));
			searchEdit.addTextChangedListener(new NotesSearchTextWatcher(this));

			searchBar.addView(searchEdit, p);

			toolbarContainer.addView(searchBar, p);

			if (NetworkUtils.isTabMode(getActivity()) == false) {
				toolbarButton = new LinearLayout(getActivity());
				toolbarButton.setPadding(5, 5, 5, 5);

				b = new ImageView(getActivity());
				b.setImageResource(R.drawable.search40);

				toolbarButton.addView(b);

				toolbarButton
						.setBackgroundResource(R.drawable.custom_contact_row);
				toolbarButton.setOnClickListener(new NotesSearchClickListener(this));
				toolbarContainer.addView(toolbarButton);
			}

			spacerView = new TextView(getActivity());
			spacerView.setText(" ");
			p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			this.toolbarContainer.addView(spacerView, p);

			toolbarButton = new LinearLayout(getActivity());
			toolbarButton.setPadding(5, 5, 5, 5);
			// Shows the layout to switch to, so grid mode shows the list icon.
			b = viewToggleIcon = new ImageView(getActivity());

			if (NetworkUtils.isNotesGridMode(noteDb)) {
				viewToggleIcon.setImageResource(R.drawable.list);
			} else {
				viewToggleIcon.setImageResource(R.drawable.grid);
			}

			toolbarButton.addView(b);
			toolbarButton.setBackgroundResource(R.drawable.custom_contact_row);
			toolbarButton.setOnClickListener(new NotesLayoutToggleListener(this));

			p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			toolbarButton.setGravity(Gravity.CENTER_VERTICAL);
			toolbarContainer.addView(toolbarButton, p);

			// Hides or shows the new rows to match searchMode, which survives a rebuild.
			setSearchMode(searchMode == 1, false);
		} catch (Exception ex) {
			Logger.log("resetToolbar Error:" + ex.getMessage());
		}
	}

	void updateToolbarState () {
		try {
			setSearchMode(searchMode == 1, false);
		} catch (Exception ex) {
			Logger.log("resetToolbar Error:" + ex.getMessage());
		}
	}

	/**
	 * Marks the previous thread aborted instead of waiting for it, so the old and new threads can
	 * overlap. Each reload path in this file goes through here. Failures are ignored.
	 */
	public void startLoadThread(boolean reload) {
		try {
			if (loadThread != null) {
				try {
					loadThread.aborted = true;
				} catch (Exception ex) {
				}
			}

			loadThread = new NotesFillDataThread(this, fillHandler, reload);
			loadThread.start();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends the current filter and table name. The result returns as request 103.
	 */
	public void openFilterScreen() {
		try {
			Intent i;

			i = new Intent(getActivity(), FilterAction.class);

			i.putExtra("ACTION", 0);
			i.putExtra("TABLENAME", AppUtils.getTableName(currentItemType));

			i.putExtra("FILTER", this.categoryFilter);

			this.startActivityForResult(i, 103);
		}
		catch (Exception ex) {
			Logger.log("FilterBy Error:" + ex.getMessage());
		}
	}

	public void restoreTreeIfTree(String mode) {
		if ( !this.isTreeMode()) {
			return;
		}

		this.restoreTreeMode(mode);
	}

	/**
	 * The size item shows the current row height, for example "(2)". Show-photo is checked only
	 * when the photo setting is on and the row height is 2, and the watermark item appears only in
	 * that same case. At height 1 with photo on, show-photo is unchecked and no watermark item
	 * appears.
	 */
	public void showListMenu() {
		int icon;
		try {
			RecordingQuickAction quickAction = new RecordingQuickAction(getActivity(), 1);

			quickAction.addActionItem( new ListItem(MENU_SIZE, getString(R.string.menu_size) + "(" + NetworkUtils.getRowHeight(noteDb) + ")", getResources().getDrawable(R.drawable.fontsize32)));

			icon = R.drawable.btn_check_off;

			if ( NetworkUtils.isShowPhotoInNote(getActivity()) && NetworkUtils.getRowHeight(noteDb) == 2) {
				icon = R.drawable.btn_check_on;
			}
			quickAction.addActionItem( new ListItem(MENU_SHOW_PHOTO, getString(R.string.show_photo_in_calendar), getResources().getDrawable(icon)));

			if ( NetworkUtils.isShowPhotoInNote(getActivity()) && NetworkUtils.getRowHeight(noteDb) == 2) {
				icon = R.drawable.btn_check_off;
				if ( NetworkUtils.isShowPhotoWatermarkNote(getActivity())) {
					icon = R.drawable.btn_check_on;
				}
				quickAction.addActionItem(new ListItem(MENU_WATERMARK, getString(R.string.show_photo_watermark), getResources().getDrawable(icon)));
			}

			quickAction.setOnActionItemClickListener(new NotesListMenuListener(this));
			quickAction.alignRight = true;

			quickAction.showAtAnchor(toolbarContainer);

			quickAction.setAnimStyle(4);

		} catch (Exception ex) {
			Logger.log("showListMenu Error:" + ex.getMessage());
		}
	}

}
