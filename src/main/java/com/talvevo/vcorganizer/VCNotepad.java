/*
 * Shows the user's notes as either a flat list or a category-grouped expandable list. The same
 * screen also acts as a picker, both for linking notes and for configuring a note widget. onCreate
 * reads the launch extras, builds the header and toolbars, loads the stored sort and grouping
 * settings, and then calls reloadAll. fillData hides the list and hands the load to a
 * NotepadFillDataThread that reports through refreshHandler. fillDataDirect then rebuilds or
 * requeries the adapter and shows the list again. isCategoryTreeMode, which depends on
 * groupByCategory and searchText, decides which view and adapter every list method uses. Sort,
 * filter, categorize and editor screens report back through onActivityResult, which saves settings
 * and reloads.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;

public class VCNotepad extends VCOBaseActivity {

	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	ContactDatabase dbHelper;
	/**
	 * -1 means no grouping. Any other value turns on the category tree, but only while searchText
	 * is empty.
	 */
	int groupByCategory = -1;
	boolean hideEmptyCategory = false;
	String searchText = "";
	/**
	 * 1 while the search field is shown, 0 otherwise. executeDisplayQuery reads the field's text
	 * only when this is 1.
	 */
	int searchMode = 0;
	
	AutoCompleteTextView searchField;
	ProgressDialog progressDialog;
	/**
	 * Starts at 12 but is replaced in onCreate by the stored notes sort setting. The sort screen's
	 * result can change it later.
	 */
	private int currentSortBy = 12;

	/**
	 * Set to 3 in onCreate and by dispatchMenuAction id 3. buildActionMenu offers expand and
	 * collapse only when it is 3.
	 */
	private int layoutMode;
	
	ActionBar header;
	boolean resumed;
	
	private LinearLayout addButton, sortButton, lineButton, settingsButton, categoryButton, searchCancelButton;
	private String categoryFilter = "";
	LinearLayout filterLayout;
	TextView filterText;

	/**
	 * Set from the row's hidden "txtRowID" text on a long press, or by onNoteSelected. The delete
	 * and categorize context actions act only when it is zero or more.
	 */
	long iSelectedRowId;
	LinearLayout contextMenuLayout;
	
	LinearLayout listContainer;
	ListView listView;
	LinearLayout toolbarContainer;
	
	NotepadListAdapter listAdapter = null;
	
	/**
	 * True only when the "CallFromWidget" extra is exactly "True". In that case onCreate keeps the
	 * CATEGORY extra instead of loading the saved filter.
	 */
	boolean callFromWidget = false;
	private int widgetId;	
	
	boolean callFromMain = false;

	/**
	 * "S" makes onNoteSelected refresh the small widget; any other value refreshes the large one.
	 */
	public String widgetSizeCode = "S";

	private com.android.vending.licensing.f licenseChecker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Theme and the no-title feature are applied before super.onCreate and setContentView,
		// because Android rejects requestWindowFeature once content has been set.
		AppUtils.promptLicense(this);
		
		AppUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		super.onCreate(savedInstanceState);
		
		final Intent collectedIntent = getIntent();
		Bundle extras = getIntent().getExtras();
		
		// A launcher asking for a shortcut gets the shortcut result and the activity finishes,
		// before any view or database is created.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(collectedIntent.getAction()))
        {
			createShortcut();
			finish();
			return;
        }
		
		if (extras != null)
		{
			try
			{
				// getString returns null for a missing key, and compareTo on null throws. The
				// catch below turns that into false, so only an exact "True" sets the flag.
				String strFromMain = extras.getString("CALL_FROM_MAIN");
				if (strFromMain.compareTo("True") == 0)
				{
					callFromMain = true;
				}
				else
				{
					callFromMain = false;
				}
			}
			catch (Exception ex)
			{
				callFromMain = false;
			}
			
			try
			{
				String strWidget = extras.getString("CallFromWidget");
				if (strWidget.compareTo("True") == 0) callFromWidget = true;
			}
			catch (Exception ex)
			{
				callFromWidget = false;
			}
			try
			{
				// Defaults to INVALID_APPWIDGET_ID. Setting RESULT_CANCELED now means that leaving
				// without choosing a note reports a cancelled widget setup; onNoteSelected later
				// replaces it with RESULT_OK.
				widgetId = extras.getInt(
		                AppWidgetManager.EXTRA_APPWIDGET_ID,  
		                AppWidgetManager.INVALID_APPWIDGET_ID);
				
				Intent resultValue = new Intent();
		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		        setResult(RESULT_CANCELED, resultValue);
			}
			catch (Exception ex)
			{
				widgetId = -1;
			}
			
			try
			{
				// getBoolean returns false when the key is missing, so a plain launch is not in
				// select-link mode.
				selectLink = extras.getBoolean("SELECT_LINK");
			}
			catch (Exception ex)
			{
				selectLink = false;
			}
			
			try
			{
				String strCategory = extras.getString("CATEGORY");
				// A missing category becomes "", so later string comparisons on categoryFilter do
				// not meet null.
				if(strCategory == null)
				{
					strCategory = "";
				}
				categoryFilter = strCategory;
			}
			catch (Exception ex)
			{
			}
			
		}
		// Without extras widgetId keeps the int default of 0.
		Logger.log("appWidgetId:" + widgetId);

		setContentView(R.layout.notes_list);
		
		Display display = getWindowManager().getDefaultDisplay();
		// The height is passed to both list adapters when they are built.
		mScreenHeight = display.getHeight();
	    mScreenWidth = display.getWidth();

	    // The receiver tracks screen on and off so that onResume can ask ScreenReceiver whether to
	    // run syncNotes again. onDestroy unregisters it.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
        
		// The database must be open before anything below reads settings. onDestroy closes it.
		dbHelper = new ContactDatabase(this);
        dbHelper.open();
        AppUtils.initCommon(VCNotepad.this, dbHelper);
        
        try
        {
	        // Unless launched from a widget, the saved notes filter replaces any CATEGORY extra. A
	        // failure to read it falls back to no filter.
	        if(!callFromWidget)
	        {
	        	categoryFilter = AppSettings.getCategoryFilter(dbHelper, "notes");	
	        }
        }
        catch (Exception ex)
        {
        	categoryFilter = "";
        }
        
        // bindViews must run after setContentView, and before setActivityTitle, because it creates
        // header. It also reads selectLink, so the extras must already be parsed.
        bindViews();
        setActivityTitle(getString(R.string.note_name));

        currentSortBy = AppSettings.getNotesSortBy(dbHelper);
        Logger.log("OnCreate currentSortBy:" + currentSortBy);
        
        // Grouping and hide-empty are loaded before the first load, because isCategoryTreeMode and
        // the category adapter depend on them.
        groupByCategory = AppSettings.getNotesGroupBy(dbHelper);
        hideEmptyCategory = AppSettings.isNotesHideEmpty(dbHelper);
        
        layoutMode = 3;
        boolean isResumed = false;
        try
        {
        	// On a fresh start savedInstanceState is null, so the call throws, the catch leaves
        	// isResumed false, and only a recreated activity sees true from onSaveInstanceState.
        	isResumed = savedInstanceState.getBoolean("isResumedActivity");
        }
        catch(Exception ex)
        {
        }
        
        // The licence state is read and the password asked only on a fresh standalone start. It is
        // skipped when opened from main, when recreated, and in select-link mode.
        if(!callFromMain && !isResumed && !selectLink)
        {
        	syncNotes();
        }
        // reloadAll starts the background load. restoreTreeMode only acts in tree mode, and
        // buildListView calls it again after each rebuild.
        reloadAll();
        restoreTreeMode();
        
        // In select-link mode the title becomes the select_note string through setActivityTitle,
        // and the bottom bar with clear, cancel and save is shown straight away.
        if(selectLink)
        {
        	setActivityTitle("");
        	showContextMenu();
        }
	}
	
	/**
	 * Always a full rebuild: the views are recreated rather than just requeried.
	 */
	final void reloadAll()
	{				
		fillData(true);
	}
	
	/**
	 * The slide transition is applied only on SDK levels above ECLAIR.
	 */
	final void applySlideTransition()
	{
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR)
		{			
			WidgetHelper.applySlideRightTransition(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

 		// Item ids match the cases in handleMenuItem. Group 2 holds expand and collapse, which
 		// onPrepareOptionsMenu shows only in tree mode.
 		menu.add(0, 1, 0, R.string.menu_insert).setIcon(R.drawable.add);
 		menu.add(0, 9, 0, R.string.menu_sort).setIcon(R.drawable.sort);
 		menu.add(0, 8, 0, R.string.filter);
 		
 		menu.add(2, 10, 0, R.string.menu_expandall);
 		menu.add(2, 11, 0, R.string.menu_collapseall);
		
		return true;
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
				
		try
		{
			// Any pending delayed search is stopped before the menu opens. On the first call
			// searchTimer is still null, and the catch absorbs the resulting exception.
			searchTimer.cancel();
		}
		catch (Exception ex)
		{
			
		}
		
		try
		{
			// Only list rows are LinearLayouts with a "txtRowID" child. For the search field, also
			// registered for context menus, the cast throws, the error is logged, and no delete or
			// categorize items are added.
			LinearLayout linearLayout = (LinearLayout) v;
			TextView txRow = (TextView)linearLayout.findViewWithTag("txtRowID");
			
			iSelectedRowId = Long.parseLong(txRow.getText().toString());
			
			menu.add(Menu.NONE, 2, 0, R.string.menu_delete);
			menu.add(Menu.NONE, 7, 0, R.string.categorize);
		}
		catch(Exception e)
		{
			Logger.log( "onCreateContextMenu Error:" + e.getMessage());
		}
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log("onRestart");
		// onStop hid the list, so it is made visible again when the activity comes back.
		showList();
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		menu.setGroupVisible(0, true);
		if(isCategoryTreeMode())
		{
			menu.setGroupVisible(2, true);
		}
		else
		{
			menu.setGroupVisible(2, false);
		}
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(handleMenuItem(item.getItemId())) return true;
		return super.onMenuItemSelected(featureId, item);
	}
	
	boolean handleMenuItem(int menuItemId)
	{
		// Shared dispatcher for menu ids: 1 new note, 9 sort, 8 filter, 10 and 11 expand and
		// collapse, 12 photo toggle, 13 watermark toggle. Any other id returns false so the caller
		// can pass it on.
		switch (menuItemId) {
		case 1:
        	triggerNewNote();
			return true;
			
		case 9:
			openSortScreen();			
			return true;
			
		case 8:
			openFilter();
			return true;
			
		case 10:
			expandAllGroups();
			return true;
        	
        case 11:
			collapseAllGroups();
			return true;
			
		case 12:
			// From short rows (height 1) the rows become tall and photos are first set off, then
			// the toggle below turns them on. The first press from short rows therefore always
			// ends with photos shown in tall rows. From tall rows it is a plain toggle.
			if ((AppSettings.getRowHeight(dbHelper) == 1)) 
			{			
				AppSettings.setRowHeight(dbHelper, 2);
				AppSettings.setShowPhotoInNote(this, false);			
			}

			AppSettings.setShowPhotoInNote(this, (!AppSettings.isShowPhotoInNote(this)));
			
			refreshListView();
			return true;
			
		case 13:
			// Only the display flag changes, so refreshListView redraws without a new query.
			AppSettings.setShowPhotoWatermarkNote(this, (!AppSettings.isShowPhotoWatermarkNote(this)));
			refreshListView();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 2 and 7 come from list rows. Id 21 inserts a cursor marker into the search field and
		// drops any pending search.
		switch (item.getItemId()) {
			case 2:
				if(iSelectedRowId >= 0)
				{
					confirmDelete();
				}		
				return true;
				
			case 7:
				if(iSelectedRowId >= 0)
				{
					// Request code 21 routes the categorize result to the branch in
					// onActivityResult that keeps the list visible.
					AppUtils.openCategorize(this, dbHelper, 21, "notes", iSelectedRowId);
				}		
				return true;
				
			case 21:
				AppUtils.appendCursorMarker(searchField);
				try
				{
					searchTimer.cancel();
				}
				catch (Exception ex)
				{
					
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Deletes the note from the "notes" table and then rebuilds the whole list.
	 */
	final void deleteNote(long rowId) {
		ItemDetails item = new ItemDetails();
		dbHelper.deleteItem("notes", rowId, false, item);
		reloadAll();
	}

	private void confirmDelete() {
		// The same listener serves both the yes and no buttons.
		NotepadConfirmDeleteListener dialogClickListener = new NotepadConfirmDeleteListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.menu_delete) + "?").setPositiveButton(R.string.yes, dialogClickListener)
		    .setNegativeButton(R.string.no, dialogClickListener).show();
	}
	
	/**
	 * Passes the current sort, grouping and hide-empty values so the sort screen starts from them.
	 * The result comes back as request 20.
	 */
	final void openSortScreen()
	{
		try
		{
			Logger.log("currentSortBy:" + currentSortBy);
			Logger.log("groupByCategory:" + groupByCategory);
			Logger.log("hideEmptyCategory:" + hideEmptyCategory);
			Intent intent = new Intent(this, SortAction.class);
	        intent.putExtra("TableName", "notes");
	        intent.putExtra("SortBy", currentSortBy);
	        intent.putExtra("GroupBy", groupByCategory);
		    intent.putExtra("HideEmpty", hideEmptyCategory);
	        startActivityForResult(intent, 20);
		}
		catch(Exception e)
		{
			Logger.log("OpenTaskAction Error:" + e.getMessage());
		}
	}
	
	/**
	 * ACTION 0 and the current filter string go to the filter screen. The result comes back as
	 * request 5.
	 */
	final void openFilter()
	{
		Intent intent = new Intent(this, FilterAction.class);
		   
        Bundle extras = new Bundle();
        extras.putInt("ACTION", 0);
        
        extras.putString("TABLENAME", "notes");
        
        extras.putString("FILTER", categoryFilter);
        intent.putExtras(extras);                                           
        startActivityForResult(intent, 5);
	}
	
	final void triggerNewNote() {
		dispatchMenuAction(0);
		
	}
	
	/**
	 * Id 0 opens a new note, 1 edits iSelectedRowId, 3 sets layoutMode. Other ids do nothing.
	 */
	private void dispatchMenuAction(Integer menuId) 
	{
		switch (menuId) 
		{
			case 0:
				openNewNoteEditor();
				break;

			case 1:
				editNote(iSelectedRowId);
				break;
				
			case 3:
				layoutMode = 3;
				break;
		}
	}
	
	/**
	 * Marks any running load task aborted before starting a new one, so that older results can be
	 * ignored. The list is hidden while loading, and any multi-selection is dropped.
	 */
	private void fillData(boolean isRebuild)
	{
		try
		{
			Logger.log("fillData isRebuild:" +isRebuild);
			
			if(loadTask != null) loadTask.aborted = true;
			
			hideList();
			loadTask = new NotepadFillDataThread(this, refreshHandler, isRebuild);
			loadTask.start();
			resetSelection();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Updates the filter bar and records the search text in the history before the views are
	 * rebuilt.
	 */
	void fillDataDirect(boolean isRebuild)
	{
		Logger.log("fillDataDirect strSearch:" +searchText);
		
		updateFilterBar();
		SearchHistory.add(searchText);
		// Rebuild must come before hideProgressIndicator so the header progress stays up while the views
		// are created.
		buildListView(isRebuild);
		
		hideProgressIndicator();
	}
	
	/**
	 * With isRebuild true, the container is emptied and a fresh adapter is attached to a reused or
	 * new view. With false, the existing adapter is only requeried. showList runs at the end even
	 * when an exception was caught.
	 */
	private void buildListView(boolean isRebuild)
	{
		try
		{
			if(isRebuild)
			{	
				listContainer.removeAllViews();
				if(isCategoryTreeMode())
				{
					// The view object is kept across rebuilds. toggleViewMode sets it to null so
					// that a grid or list change gets a new one.
					if (expandableList == null) {
						expandableList = new ExpandableListView(this);
					}
					
					expandableList.setGroupIndicator(null);
					// The category adapter receives the search text, filter, widget id, sort and
					// hide-empty flag it needs to load its own groups.
					categoryAdapter = new NoteCategoryListAdapter(dbHelper,
							this, mScreenHeight, searchText, categoryFilter, widgetId, currentSortBy, hideEmptyCategory);
																
					if (AppSettings.isNotesGridMode(dbHelper))
					{
						categoryAdapter.setGridMode();
					}
					
					categoryAdapter.setSelectLink(selectLink);
					categoryAdapter.showImages = AppSettings.isShowPhotoInNote(this);
					categoryAdapter.showDetails = AppSettings.isShowPhotoWatermarkNote(this);
			        expandableList.setAdapter(categoryAdapter);
					
					// Weight 1 with fill-parent lets the list take all the container's free space.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT, 1f);			
					
					listContainer.addView(expandableList, param);
					expandableList.setDivider(null);
					expandableList.setDividerHeight(0);
					// A transparent cache colour hint keeps the list from drawing a solid
					// background while scrolling.
					expandableList.setCacheColorHint(Color.TRANSPARENT);
					// Groups can only be expanded after the adapter is set, so the saved expansion
					// is restored here.
					restoreTreeMode();
					expandableList.setOnScrollListener(new NotepadScrollListener(this));
				}
				else
				{
					if(listView == null)
					{
						listView = new ListView(this);
					}
					
					Logger.log("filldataDirect mDbHelper.CursorCount():" + dbHelper.getCursorCount());
					
					listAdapter = new NotepadListAdapter(this, dbHelper,
								currentSortBy, mScreenHeight, searchText, widgetId);
					
					if (AppSettings.isNotesGridMode(dbHelper))
					{
						listAdapter.enableGridMode();
					}
					
					listAdapter.showThumbnails = AppSettings.isShowPhotoInNote(this);
					listAdapter.showDetails = AppSettings.isShowPhotoWatermarkNote(this);
					listAdapter.setSelectLink(selectLink);
					listView.setAdapter(listAdapter);
					
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT, 1f);			
					listContainer.addView(listView, param);
					listView.setDivider(null);
					listView.setDividerHeight(0);
					listView.setCacheColorHint(Color.TRANSPARENT);
				}
			}
			
			// The refresh-only path, used after saves, edits and categorize results.
			if(!isRebuild)
			{
				updateListData();
			}			
		}
		catch(Exception e)
		{
			Logger.log("fillDataDirect Error:" + e.getMessage());
		}
		
		showList();
	}
	
	/**
	 * The bar shows the "filter_desc" value from categoryFilter only while no search text is
	 * entered. For example, a filter with a description and an empty search shows the bar; typing
	 * "abc" hides it.
	 */
	private void updateFilterBar()
	{
		String filterName = AppUtils.extractVcTagValue(categoryFilter, "filter_desc");
		if (!AppUtils.isNullOrEmpty(filterName) && AppUtils.isNullOrEmpty(searchText))
		{
			filterLayout.setVisibility(View.VISIBLE);
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(filterName);
		}
		else
		{
			filterLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Saves the note and then requeries without rebuilding the views.
	 */
	private void saveRecord(long rowId) {
		try
		{
			ItemDetails m_item = new ItemDetails();
			dbHelper.saveItem("notes", rowId, false, m_item);
			fillData(false);
		}
		catch(Exception e)
		{
			Logger.log("SaveTask Error: " + e.getMessage());
		}
	}
	
	// Stores a setting of the given widget in the activity's preferences.
	static void saveWidgetSetting(Context context, int widgetId, String key, String value)
	{
		// For widget 7 and key "rowid" the stored key is "note_7_rowid".
		// commit writes synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences("com.talvevo.vcorganizer.VCNotepad", Context.MODE_PRIVATE).edit();
		editor.putString("note_" + widgetId + "_" + key, value);
		editor.commit();
	}
	
	/**
	 * Each scheduleSearch call cancels this timer and creates a new one. onDestroy cancels the
	 * last one.
	 */
	Timer searchTimer;
	
	/**
	 * The most recent load thread. fillData aborts it before starting another.
	 */
	NotepadFillDataThread loadTask = null;
	
	/**
	 * The current category filter goes to the editor with the CREATE action. The result arrives as
	 * request 0 in the generic branch of onActivityResult.
	 */
	private void openNewNoteEditor() {
		Intent intent = new Intent(this, VCNotedetail.class);

		Bundle extras = new Bundle();

		extras.putString("ACTION", "CREATE");	
		
		extras.putString("CATEGORY", categoryFilter);
				
		intent.putExtras(extras);

		startActivityForResult(intent, 0);
	}
	
	/**
	 * The row id is passed as a string, together with the search text. The result arrives as
	 * request 1.
	 */
	protected void editNote(long rowId)
	{
		Intent intent = new Intent(this, VCNotedetail.class);
		intent.putExtra("ACTION", "EDIT");
		intent.putExtra("SHOW_DELETE", true);
		intent.putExtra("SEARCH", searchText);
		intent.putExtra("ROWID", Long.toString(rowId));
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Same categorize action as context item 7, skipped for negative ids.
	 */
	public void performNoteAction(long rowId)
	{
		if(rowId >= 0)
		{
			AppUtils.openCategorize(this, dbHelper, 21, "notes", rowId);
		}
	}
	
	/**
	 * Resets the grow animation, then makes the bottom action bar visible.
	 */
	public void showContextMenu()
	{
		Logger.log("ShowContextMenu");
		Animation a = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
        a.reset();
        contextMenuLayout.clearAnimation();				        
        contextMenuLayout.startAnimation(a);		        
        contextMenuLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideContextMenu()
	{
		Animation a = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top);
        a.reset();
        contextMenuLayout.clearAnimation();
        contextMenuLayout.startAnimation(a);
        contextMenuLayout.setVisibility(View.GONE);
	}
	
	/**
	 * In select-link mode the given title is ignored in favour of the select_note string.
	 */
	private void setActivityTitle(String strTitle)
	{
		Logger.log("setActivityTitle selectLink:" + selectLink);
		if(selectLink)
		{
			header.setTitle(getString(R.string.select_note));
		}
		else
		{
			header.setTitle(strTitle);
		}
		
	}
	
	/**
	 * Rebuilds the header menu with the same ids handleMenuItem handles. Expand and collapse
	 * appear only in tree mode with layoutMode 3.
	 */
	final void buildActionMenu()
	{
		try
		{
			header.clearMenuItems();
			header.addMenuItem(1, R.string.menu_insert, R.drawable.add32);
			header.addMenuItem(9, R.string.menu_sort, R.drawable.sort32);
			header.addMenuItem(8, R.string.filter, R.drawable.btncats);
			if(layoutMode == 3 && isCategoryTreeMode())
			{
				header.addMenuItem(10, R.string.menu_expandall, R.drawable.expandall32);
				header.addMenuItem(11, R.string.menu_collapseall, R.drawable.collapseall32);
			}
			
			boolean showPhoto = AppSettings.isShowPhotoInNote(this);
			int uncheckedIcon = R.drawable.btn_check_off;
			// The photo item is shown checked only when photos are on and rows are tall (height
			// 2). Photos on with height 1 still shows unchecked.
			int photoIcon = showPhoto && AppSettings.getRowHeight(dbHelper) == 2 ? R.drawable.btn_check_on
					: R.drawable.btn_check_off;
			header.addMenuItem(12, R.string.show_photo_in_calendar, photoIcon);
			
			// The watermark option is offered only while photos are shown in tall rows
			if(AppSettings.isShowPhotoInNote(this) && AppSettings.getRowHeight(dbHelper) == 2)
			{
				int watermarkIcon = AppSettings.isShowPhotoWatermarkNote(this) ? R.drawable.btn_check_on : uncheckedIcon;
				header.addMenuItem(13, R.string.show_photo_watermark, watermarkIcon);
			}
		}
		catch(Exception e)
		{
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}
	
	/**
	 * Builds the ActionBar into ll_activity_header and wires its menu, item and back callbacks.
	 * The mode button shows the icon of the mode it switches to: grid mode shows the list icon.
	 */
	private void setupHeader()
	{
		header = new ActionBar();
		LinearLayout header_ll = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		View header_view = header.createBar(this, R.drawable.edit, getString(R.string.note_name),
				display.getWidth(), display.getHeight(), true);		
		header_ll.addView(header_view);

		header.setMenuListener(new NotepadRefreshCallback(this));		
		header.setItemListener(new NotepadSelectionCallback(this));

		try
		{
			LinearLayout btn = header.getLeftButton();
			btn.setOnClickListener(new NotepadFinishClickListener(this));
		}
		catch(Exception e)
		{
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
		
		try
		{			
			if(AppSettings.isNotesGridMode(dbHelper))
			{
				viewToggleButton = header.insertAction(R.drawable.list, R.string.change_mode);
			}
			else
			{
				viewToggleButton = header.insertAction(R.drawable.grid, R.string.change_mode);
			}
			viewToggleButton.setOnClickListener(new NotepadViewModeClickListener(this));
		}
		catch(Exception e)
		{
			Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
		}
	}
	
	/**
	 * Returns the selected ids as text from whichever adapter is active, with ITEM_TYPE 3, to the
	 * activity that asked for a link.
	 */
	public void finishWithSelection(long rowId)
	{
		Intent intent = new Intent();
        intent.putExtra("ROWIDS", getSelectedIds());
        intent.putExtra("ITEM_TYPE", 3);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * Tree mode asks the category adapter and flat mode asks the list adapter, so the answer
	 * follows the current view.
	 */
	private String getSelectedIds()
	{
		if(isCategoryTreeMode())
		{
			return categoryAdapter.getSelectedIdsString();
		}
		else
		{
			return listAdapter.getSelectedIdsCsv();
		}
	}
	
	/**
	 * The shortcut relaunches this activity with CALL_FROM_SHORTCUT. NEW_TASK and CLEAR_TOP make
	 * it open in its own task and clear any activities above it.
	 */
	private void createShortcut()
	{
		Intent shortcutIntent = new Intent( Intent.ACTION_MAIN );
		shortcutIntent.setClassName( this, this.getClass().getName() );
		shortcutIntent.putExtra("CALL_FROM_SHORTCUT", true );
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.note_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.edit);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		setResult(RESULT_OK, intent);
    }
	
	/**
	 * In search mode the add, sort, line and category buttons are hidden, and the field, cancel
	 * and settings buttons are shown. Leaving it restores the opposite set. searchMode records the
	 * state for executeDisplayQuery.
	 */
	void setSearchMode(boolean isSearch)
	{
		if(isSearch)
		{
			categoryButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			sortButton.setVisibility(View.GONE);
			lineButton.setVisibility(View.GONE);
			searchCancelButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
			searchField.setVisibility(View.VISIBLE);
			searchMode = 1;
			searchField.requestFocusFromTouch();
			AppUtils.showKeyboard(this, searchField);
			SearchHistory.fillAdapter(this, searchField);
		}
		else
		{
			searchMode = 0;
			categoryButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			sortButton.setVisibility(View.VISIBLE);
			lineButton.setVisibility(View.VISIBLE);
			searchCancelButton.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
			searchField.setVisibility(View.GONE);
			addButton.requestFocusFromTouch();
		}		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Result code 3 from any child, or a non-OK result for request 109, is passed up with code
		// 3 and closes this screen. The branches below still run.
		if(resultCode == 3 || (requestCode == 109 && resultCode != RESULT_OK))
		{
			setResult(3, new Intent());
			finish();
		}
		
		if (requestCode == 5)
		{
        	if (resultCode == RESULT_OK) 
            {
        		Bundle extras = intent.getExtras();
        		
                String strFilter = extras.getString("FILTER");
                
                // The filter is saved and the list rebuilt only when the returned filter differs
                // from the current one.
                if(strFilter.compareTo(categoryFilter) != 0)
                {
                	categoryFilter = strFilter;
                	AppSettings.setCategoryFilter(dbHelper, "notes", categoryFilter);
                	reloadAll();
                }
                
            } 
		}
		else if (requestCode == 20) 
		{
        	if (resultCode == RESULT_OK) 
            {
        		try
        		{
	        		Bundle extras = intent.getExtras();
		             
	                // All three settings are saved, then a full rebuild follows, since a grouping
	                // change can switch between flat and tree views.
	                currentSortBy = extras.getInt("SortBy");
	                groupByCategory = extras.getInt("GroupBy");
	                hideEmptyCategory = extras.getBoolean("HideEmpty");

	                AppSettings.setNotesSortBy(dbHelper, currentSortBy);	                
	                AppSettings.setNotesGroupBy(dbHelper, groupByCategory);
	                AppSettings.setHideEmptyNotes(dbHelper, hideEmptyCategory);	                
	                
	                Logger.log("ACTIVITY_SORT currentSortBy:" + currentSortBy);
	                Logger.log("ACTIVITY_SORT groupByCategory:" + groupByCategory);
	                Logger.log("ACTIVITY_SORT hideEmptyCategory:" + hideEmptyCategory);
	                
	                fillData(true);
        		}
        		catch(Exception e)
        		{
        			Logger.log("ACTIVITY_SORT onActivityResult Error:" + e.getMessage());
        		}
            } 
        }
		else
		{
			if(requestCode == 21)
			{
				if (resultCode != RESULT_OK) 
	            {
					return;
	            }
				// After a successful categorize, the next hideList leaves the list visible, so the
				// following requery does not blank the screen.
				skipNextRefresh = true;
			}
			else if (resultCode != RESULT_OK) 
            {
				refreshListView();
				return;
            }
			
			fillData(false);
		}		
	}
	
	private boolean active = false;
	
	boolean initialLoad = true;
	
	/**
	 * Acts only while the bottom action bar is visible. It then leaves multi-select in the current
	 * adapter, and an exception from a missing adapter is ignored.
	 */
	private void resetSelection() 
	{
		if (contextMenuLayout.getVisibility() == View.VISIBLE) 
		{
			try 
			{
				if(isCategoryTreeMode())
				{			
					categoryAdapter.exitMultiSelect(false);
				}
				else
				{
					listAdapter.exitMultiSelect(false);
				}
			} 
			catch (Exception ex) 
			{
			}
		}
	}
	
	/**
	 * skipNextRefresh suppresses exactly one hide and is then cleared.
	 */
	private void hideList()
	{
		try 
        {
			if(skipNextRefresh)
			{
				skipNextRefresh = false;
			}
			else
			{
				Logger.log("hideList");
	        	if(listView != null) listView.setVisibility(View.GONE);
	        	if(expandableList != null) expandableList.setVisibility(View.GONE);
			}			
        }
        catch(Exception e)
        {
        	Logger.log("hideList Error:" + e.getMessage());
        }
	}
	
	/**
	 * Shows only the view for the current mode. If that view does not exist yet, the exception is
	 * logged.
	 */
	private void showList()
	{
		try 
        {
        	Logger.log("showList");
        	if(isCategoryTreeMode())
			{
        		expandableList.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
			}
        }
        catch(Exception e)
        {
        	Logger.log("showList Error:" + e.getMessage());
        }
	}
	
	/**
	 * Drops both views so buildListView creates new ones, flips the stored grid setting and swaps
	 * the button icon. It then queries and rebuilds directly on this thread, without the load
	 * task.
	 */
	final void toggleViewMode()
	{		        
        resetSelection();
        listView = null;
        expandableList = null;
        
        AppSettings.setGridMode(dbHelper, !AppSettings.isNotesGridMode(dbHelper));
        
        if(AppSettings.isNotesGridMode(dbHelper))
        {
        	header.updateButtonImage(viewToggleButton, R.drawable.list);
        }
        else
        {
        	header.updateButtonImage(viewToggleButton, R.drawable.grid);
        }
        
        executeDisplayQuery();
        fillDataDirect(true);
	}
	
	Handler handler = new Handler();	
	
	/**
	 * Handed to the load thread and to the search timer tasks so they can report back.
	 */
	final Handler refreshHandler = new NotepadHandler(this);
	
	/**
	 * Checks the auto-sync licence and then starts the password login. It runs on a fresh start
	 * and after the screen was off.
	 */
	private void syncNotes()
	{
		AppUtils.checkAutoSyncLicense(this, dbHelper);
		AppUtils.startPasswordLogin(this, dbHelper);
	}
	
	/**
	 * Reloads the list, then dismisses the progress dialog. If no dialog was created, the catch
	 * absorbs the exception.
	 */
	final void dismissLoading()
	{		
		reloadAll();
		try
		{
			progressDialog.dismiss();
		}
		catch (Exception ex)
		{}
	}
	
	boolean skipNextRefresh = false;
	
	boolean selectLink;
	
	/**
	 * Saves the keys of expanded groups joined by tabs. For example, groups with keys "Work" and
	 * "Home" expanded give "Work\tHome". With no group expanded, null is stored.
	 */
	public void saveTreeMode()
	{
		try
		{
			if(isCategoryTreeMode())
			{
				int count = categoryAdapter.getGroupCount();
				
				String strExp = null;
				
				for (int i = 0; i < count; i++)
				{
					if(expandableList.isGroupExpanded(i))
					{
						if(strExp == null)
						{
							strExp = categoryAdapter.getCategoryKey(i);
						}
						else
						{
							strExp = strExp + "\t" + categoryAdapter.getCategoryKey(i);
						}						
					}
				}
				
				dbHelper.setSetting("last_exp_categories", "notes", strExp);
				Logger.log("saveTreeMode lastExp:" + strExp);
			}
		}
		catch (Exception ex)
		{
			Logger.log("saveTreeMode Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Splits the saved keys on tabs and expands the first group whose trimmed key matches each
	 * one. Keys with no matching group are skipped, and an empty entry expands group 0.
	 */
	public void restoreTreeMode()
	{
		if(isCategoryTreeMode())
		{
			try
			{
				String strExp = dbHelper.getSetting("last_exp_categories", "notes");			
				Logger.log("RestoreTreeMode lastExp:" + strExp);
				
				if (AppUtils.isNullOrEmpty(strExp))
				{
					return;
				}
				else
				{
					String lastExpArray[] = strExp.split("\t");
					
					int groupCount = categoryAdapter.getGroupCount();
					
					for (int i = 0; i < lastExpArray.length; i++) 
					{
						if(AppUtils.isNullOrEmpty(lastExpArray[i]))
						{
							expandableList.expandGroup(0);
						}
						else
						{
							for(int j = 0; j < groupCount; j++)
							{
								if(lastExpArray[i].compareTo(categoryAdapter.getCategoryKey(j).trim()) == 0)
								{
									expandableList.expandGroup(j);
									break;
								}
							}
						}
						
					}
				}
			}
			catch (Exception ex)
			{
				Logger.log("RestoreTreeMode Error:" + ex.getMessage());
			}			
		}
	}
	
	/**
	 * Reapplies the photo and watermark flags and redraws. No query is run.
	 */
	void refreshListView()
	{
		try
		{
			if(isCategoryTreeMode())
			{
				categoryAdapter.showImages = AppSettings.isShowPhotoInNote(this);
				categoryAdapter.showDetails = AppSettings.isShowPhotoWatermarkNote(this);
				categoryAdapter.notifyDataSetChanged(); 
			}
			else
			{				
				listAdapter.showThumbnails = AppSettings.isShowPhotoInNote(this);
				listAdapter.showDetails = AppSettings.isShowPhotoWatermarkNote(this);
				listAdapter.notifyDataSetChanged(); 
			}
			
		}
		catch (Exception ex)
		{
			Logger.log("RefreshList Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Reloads or requeries the current adapter in place. Nothing happens if that adapter does not
	 * exist yet.
	 */
	void updateListData()
	{
		try
		{
			if(isCategoryTreeMode())
			{
				if(categoryAdapter != null)
				{
					categoryAdapter.reload();
					categoryAdapter.notifyDataSetChanged(); 
				}
			}
			else
			{
				if(listAdapter != null)
				{
					listAdapter.requery();
					listAdapter.notifyDataSetChanged(); 
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log("RefreshList Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Does nothing outside tree mode. Otherwise every group is expanded.
	 */
	void expandAllGroups() 
	{
		try
		{
		
			if(!isCategoryTreeMode())
			{
				return;
			}
				
			int count = categoryAdapter.getGroupCount();
			for (int i = 0; i < count; i++) 
			{
				expandableList.expandGroup(i);
			}
		}
		catch(Exception ex)
		{
			Logger.log("ExpandAll Error:" + ex.getMessage());
		}
    }
	
	void collapseAllGroups() 
	{
		try
		{
		
			if(!isCategoryTreeMode())
			{
				return;
			}
				
			int count = categoryAdapter.getGroupCount();
			for (int i = 0; i < count; i++) 
			{
				expandableList.collapseGroup(i);
			}
		}
		catch(Exception ex)
		{
			Logger.log("CollapseAll Error:" + ex.getMessage());
		}
    }
	
	final void startSearchTimer()
	{
		scheduleSearch(false);
	}
	
	/**
	 * Each call cancels the previous timer. An empty field or an interval call fires after 50 ms;
	 * typed text waits 3000 ms, so repeated calls keep pushing the search back.
	 */
	void scheduleSearch(boolean isInterval)
	{
		try
		{
			searchTimer.cancel();
		}
		catch (Exception ex)
		{
			
		}
		
		searchTimer = new Timer();
		if (AppUtils.isNullOrEmpty(searchField.getText().toString()) || isInterval)
		{
			searchTimer.schedule(new NotepadPopupTimerTask(this, refreshHandler, isInterval), 50);
		}
		else
		{
			searchTimer.schedule(new NotepadPopupTimerTask(this, refreshHandler, false), 3000);
		}
	}
	
	int mScreenHeight;
	int mScreenWidth;
	BroadcastReceiver mReceiver;
	
	
	/**
	 * hideGroupHint acts only while searchPending is true. It clears the flag and hides
	 * groupHintView.
	 */
	boolean searchPending = false;
	String pendingSearch = "";
	NotepadUpdateRunnable actionListener = new NotepadUpdateRunnable(this);
	final void hideGroupHint()
	{
		if(searchPending)
		{
			try
			{
				searchPending = false;
				groupHintView.setVisibility(View.INVISIBLE);
			}
			catch (Exception ex)
			{
			
			}
		}
	}
	
	LinearLayout viewToggleButton;
	ExpandableListView expandableList;
	NoteCategoryListAdapter categoryAdapter;
	
	TextView groupHintView;
	
	/**
	 * For example, groupByCategory 0 with empty search gives the tree; the same grouping with
	 * search "abc" gives the flat list, so searches always show a flat list.
	 */
	final boolean isCategoryTreeMode()
	{
		return (groupByCategory != -1) && (AppUtils.isNullOrEmpty(searchText));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Marks the bundle so that a recreated activity skips syncNotes in onCreate.
		savedInstanceState.putBoolean("isResumedActivity", true);
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		resumed = true;
		// Coming back after the screen was off runs the licence check and password login again.
		if(ScreenReceiver.wasScreenOff())
		{			
			syncNotes();
		}		
		super.onResume();			
	}
	
	@Override
	protected void onPause()
	{
		try
		{
			hideGroupHint();
			resumed = false;
		}
		catch (Exception ex)
		{
		}
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		// The list is hidden while the activity is not visible, and onRestart shows it again.
		super.onStop();
		Logger.log("onStop");
		hideList();
	}
	
	private LinearLayout createToolbarButton(String caption, int drawableId)
	{
		return AppUtils.createMenuButton(this, caption, drawableId, Color.BLACK);
	}
	
	
	/**
	 * The header comes first, because the rest of setup uses it. The bottom bar is built next, and
	 * its labels depend on selectLink.
	 */
	private void bindViews() {
		setupHeader();
		LinearLayout main_ll = (LinearLayout) findViewById(R.id.main_ll);
		contextMenuLayout = (LinearLayout) findViewById(R.id.ll_context_menu);
		buildContextMenuButtons();
		
		AppUtils.setMainFrameSize(this, main_ll);
		
		groupHintView = (TextView) findViewById(R.id.group_hint);
		
		toolbarContainer = (LinearLayout) findViewById(R.id.toolbar_container);
		toolbarContainer.setBackgroundResource(R.drawable.button_tran);
		
		listContainer = (LinearLayout) findViewById(R.id.list_container);
		
		filterLayout = (LinearLayout) findViewById(R.id.ll_filter);		
		
		filterText = (TextView) findViewById(R.id.tx_filter);
		filterText.setTextColor(Color.WHITE);
		
		addButton = (LinearLayout) findViewById(R.id.note_ll_add);
		addButton.setBackgroundResource(R.drawable.main_button_center);
		addButton.setOnClickListener(new NotepadAddClickListener(this));
		
		sortButton = (LinearLayout) findViewById(R.id.note_ll_sort);
		sortButton.setBackgroundResource(R.drawable.main_button_center);
		sortButton.setOnClickListener(new NotepadSortClickListener(this));
		
		lineButton = (LinearLayout) findViewById(R.id.note_ll_line);
        lineButton.setBackgroundResource(R.drawable.main_button_center);
        lineButton.setOnClickListener(new NotepadToggleClickListener(this));

		categoryButton = (LinearLayout) findViewById(R.id.note_ll_cat);
		categoryButton.setBackgroundResource(R.drawable.main_button_center);
		categoryButton.setOnClickListener(new NotepadFilterClickListener(this));
		
		LinearLayout search_img_ll = (LinearLayout) findViewById(R.id.note_ll_search);
		search_img_ll.setBackgroundResource(R.drawable.main_button_center);

		searchField = (AutoCompleteTextView) findViewById(R.id.search_note);
		searchField.setVisibility(View.GONE);
		searchField.setTag("SEARCH");
		// Registering the search field sends its long press to onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(searchField);
		searchField.setOnKeyListener(new NotepadEnterKeyListener(this));

		searchField.addTextChangedListener(new NotepadSearchTextWatcher(this));
		// Field colours follow the sync mode: white with dark grey text in auto mode, black with
		// white text otherwise.
		if(AppUtils.isSyncModeAuto())
		{
			searchField.setBackgroundColor(Color.WHITE);
			searchField.setTextColor(Color.DKGRAY);
		}
		else
		{
			searchField.setBackgroundColor(Color.BLACK);
			searchField.setTextColor(Color.WHITE);
			searchField.setHintTextColor(Color.GRAY);
		}
		

		search_img_ll.setOnClickListener(new NotepadSearchClickListener(this));

		searchCancelButton = (LinearLayout) findViewById(R.id.note_ll_cancel);
		searchCancelButton.setBackgroundResource(R.drawable.main_button_center);
		searchCancelButton.setOnClickListener(new NotepadClearTextClickListener(this));

		settingsButton = (LinearLayout) findViewById(R.id.ll_set);
		settingsButton.setBackgroundResource(R.drawable.main_button_center);
		settingsButton.setOnClickListener(new NotepadScheduleAlarmsClickListener(this));
	}
	
	final void executeDisplayQuery() 
	{
		try
		{
			// Search text comes from the field only in search mode. This is why clearing
			// searchMode also returns the view to the tree when grouping is on.
			searchText = (searchMode == 1) ? searchField.getText().toString() : "";
			// The query is run for the flat list. The category adapter loads its own groups from
			// the values it is given.
			if(!isCategoryTreeMode() || !AppUtils.isNullOrEmpty(searchText))
			{
				Logger.log("ExecuteDisplayQuery=======================");
				NoteListRenderer.executeDisplayQuery(dbHelper, currentSortBy, searchText, categoryFilter);
			}
		}
		catch (Exception ex)
		{
			Logger.log("ExecuteDisplayQuery Error:" + ex.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		// The timer is cancelled and adapters are detached before the receiver and database are
		// released. Inside the last try block, a throw skips the steps that follow it.
		super.onDestroy();
		resumed = false;
		if(searchTimer != null) searchTimer.cancel();
		try
		{
			if(listView != null)
			{
				listView.setAdapter(null);
			}			
			listView = null;
		}
		catch (Exception ex)
		{
			
		}	
		
		try
		{
			if(expandableList != null)
			{
				expandableList.setAdapter((NoteCategoryListAdapter)null);
			}			
			expandableList = null;
		}
		catch (Exception ex)
		{
			
		}	
		
		try
		{			
			if(AppUtils.needsCleanup)
			{
				AppUtils.getDeviceId(this);
			}
			
			if(mReceiver != null) unregisterReceiver(mReceiver);
			
			if(dbHelper != null)
			{
				dbHelper.close();
				dbHelper = null;
			}
			licenseChecker.a();
	    }
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Adds four buttons and a weighted spacer to the bottom bar. In select-link mode the labels
	 * become clear, cancel and save, but the same listener classes are attached.
	 */
	private void buildContextMenuButtons() 
	{
		try 
		{
			LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Left and right margins of 5 and top and bottom margins of 20 are applied to each
			// button.
			buttonsParams.setMargins(5, 20, 5, 20);

			LinearLayout leftButton;
			if(selectLink)
			{
				leftButton = createToolbarButton(getString(R.string.clear), 
						R.drawable.ic_menu_clear32);
			}
			else
			{
				leftButton = createToolbarButton(getString(R.string.menu_delete), 
						R.drawable.delete24);
			}
			
			
			contextMenuLayout.addView(leftButton, buttonsParams);
			leftButton.setOnClickListener(new NotepadClearOrDeleteClickListener(this));

			LinearLayout primaryButton = createToolbarButton(getString(R.string.categorize), 
					R.drawable.category24);
			contextMenuLayout.addView(primaryButton, buttonsParams);
			primaryButton.setOnClickListener(new NotepadCategorizeClickListener(this));
			
			if(selectLink)
			{
				// INVISIBLE rather than GONE keeps the hidden categorize button's space, so the
				// layout does not shift.
				primaryButton.setVisibility(View.INVISIBLE);
			}
			
			TextView separator = new TextView(this);
			separator.setText(" ");
			LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 1f);
			contextMenuLayout.addView(separator, separatorParams);

			LinearLayout rightButton;			
			if(selectLink)
			{
				rightButton = createToolbarButton(getString(R.string.cancel),
						R.drawable.ic_cancel32);
			}
			else
			{
				rightButton = createToolbarButton(getString(R.string.cancel),
						R.drawable.ic_off_white24);
			}
			
			contextMenuLayout.addView(rightButton, buttonsParams);
			rightButton.setOnClickListener(new NotepadBackClickListener(this));

			LinearLayout secondaryButton;			
			if(selectLink)
			{
				secondaryButton = createToolbarButton(getString(R.string.save),
						R.drawable.ic_save32);
			}
			else
			{
				secondaryButton = createToolbarButton(getString(R.string.more),
						R.drawable.ic_menu24);
			}
			
			contextMenuLayout.addView(secondaryButton, buttonsParams);
			secondaryButton.setOnClickListener(new NotepadClearSelectionClickListener(this));
		} 
		catch (Exception ex) 
		{
			
		}
	}
	
	/**
	 * Completes widget setup. The note id is stored in preferences, for example under
	 * "note_12_rowid" for widget 12, and in the database. The widget for the current size is
	 * refreshed, and RESULT_OK with the widget id is returned before finishing.
	 */
	public void onNoteSelected(long id)
	{
		iSelectedRowId = id;
		saveWidgetSetting(this, widgetId, "rowid", Long.toString(id));
		
		dbHelper.saveWidgetNote(id, widgetId, widgetSizeCode);
		
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getBaseContext());
		if (widgetSizeCode.compareTo("S") == 0)
		{
			WidgetNoteSmall.updateWidget(this, widgetManager, widgetId);
		}
		else
		{
			WidgetNoteLarge.updateNoteWidget(this, widgetManager, widgetId);
		}
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	/**
	 * The keyboard is hidden as well, so it does not cover the list while loading.
	 */
	public void showProgressIndicator() 
    {
		header.setProgressVisible(true);
		AppUtils.hideKeyboard(this, searchField);
    }
	
	public void hideProgressIndicator()
	{
		header.setProgressVisible(false);
	}
}
