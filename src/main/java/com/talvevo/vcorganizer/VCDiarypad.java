/*
 * Android activity that lists diary entries from a ContactDatabase and also serves as a picker,
 * either for a home-screen widget's note or for a set of linked notes when SELECT_LINK is set.
 * onCreate turns the intent extras into mode flags, opens the database, builds the header, toolbar
 * and bottom selection bar, then calls reloadAll to hide the list and start a background loader
 * thread. Typing in the search box restarts a Timer whose task is handed refreshHandler, after 50
 * ms or 3 s. Child activities for detail, calendar, category filter and sorting report back
 * through onActivityResult, which saves changed settings and then rebuilds, requeries or only
 * redraws the list. The database stays open from onCreate until onDestroy, which also unregisters
 * the screen receiver.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;

public class VCDiarypad extends VCOBaseActivity {
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// Widget
	ListView listView;
	AutoCompleteTextView searchText;
	ProgressDialog progressDialog;
	BroadcastReceiver screenReceiver;
	TextView groupHintView;
	HeaderBar headerBar;
	LinearLayout editButton;
	int screenHeight, screenWidth;
   
	// Private properties
	private ContactDatabase database;
	NoteListAdapter listAdapter = null;
	Timer searchTimer;
	boolean isSelectLink;
	private boolean isResumed;
	private int widgetId;
	/**
	 * Only touched in onDestroy, inside a try block whose exceptions are swallowed.
	 */
	private com.android.vending.licensing.f licenseChecker;
	private DiaryLicenseCallback licenseCallback = new DiaryLicenseCallback(this);
	long selectedRowId;
	private int currentActionMode;
	/**
	 * Placeholder until onCreate replaces it with the stored notes sort order; it is passed to
	 * both the adapter and the display query.
	 */
	private int currentSortBy = 12;
	/**
	 * -1 means no grouping; any other value, with an empty search, makes isGroupFiltered true.
	 */
	int groupByCategory = -1;
	boolean hideEmptyCategory = false;

	// Life cycle-------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);
		Intent intent = getIntent();
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// A launcher asking for a shortcut gets only the result intent; the activity finishes
		// before any view or database work.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			createShortcutResult();
			finish();
			return;
		}

		if (extras != null) {
			String fromMainStr;
			try {
				fromMainStr = extras.getString("CALL_FROM_MAIN");
				// When the extra is missing, getString returns null and compareTo throws, so the
				// catch leaves fromMain false.
				if (fromMainStr.compareTo("True") == 0) {
					fromMain = true;
				} else {
					fromMain = false;
				}
			} catch (Exception e) {
				fromMain = false;
			}

			String fromWidgetStr;
			try {
				fromWidgetStr = extras.getString("CallFromWidget");
				if (fromWidgetStr.compareTo("True") == 0) {
					// There is no else branch, so a present extra other than "True" leaves
					// fromWidget at its field default of false.
					fromWidget = true;
				}
			} catch (Exception e) {
				fromWidget = false;
			}

			try {
				// Without extras this block never runs and widgetId keeps its default of 0, not
				// INVALID_APPWIDGET_ID.
				widgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetId);
				// A RESULT_CANCELED result carrying the widget id is set up front, so leaving
				// without choosing a note cancels the widget setup; selectNote overwrites it with
				// RESULT_OK.
				setResult(RESULT_CANCELED, resultValue);

			} catch (Exception e) {
				widgetId = -1;
			}

			try {
				isSelectLink = extras.getBoolean("SELECT_LINK");
			} catch (Exception e) {
				isSelectLink = false;
			}

			try {
				String c=extras.getString("CATEGORY");
				if(c==null){
					// A missing CATEGORY extra resets the filter to empty, which means no category
					// filter.
					categoryFilter="";
				}
				else{
					categoryFilter=c;
				}
			} catch (Exception e) {
				
			}

			
		}
		

		Logger.log("appWidgetId:" + widgetId);
		setContentView(R.layout.diary_list);
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		// The receiver is unregistered in onDestroy; onResume reloads settings when ScreenReceiver
		// reports that the screen was off.
		registerReceiver(screenReceiver, filter);

		database = new ContactDatabase(this);
		// Opening the database must come before bindViews, because setupHeader reads the grid-mode
		// setting from it to choose the toggle icon.
		database.open();

		AppUtils.initSettings(this, database);

		bindViews();
		updateHeaderTitle(getString(R.string.diary_name));
		currentSortBy = AppSettings.getNotesSortBy(database);
		Logger.log("OnCreate currentSortBy:" + currentSortBy);
		groupByCategory = AppSettings.getNotesGroupBy(database);
		hideEmptyCategory = AppSettings.isNotesHideEmpty(database);
		currentActionMode = 3;
		
		boolean isCallFromLifeStyle=false;
		try{
			// On a fresh start savedInstanceState is null, so the call throws and the flag stays
			// false; a restored activity finds the true value stored by onSaveInstanceState.
			isCallFromLifeStyle = savedInstanceState.getBoolean("isResumedActivity");
        }catch(Exception e){
        	isCallFromLifeStyle=false;
        }
		
		// App-wide settings are applied only on a direct launch, and are skipped when opened from
		// the main screen, restored from saved state or used as a link picker.
		if(!fromMain && !isCallFromLifeStyle &&!isSelectLink){
			loadAppSettings();
		}
		
		reloadAll();
		
		if (this.isSelectLink){
			// In picker mode updateHeaderTitle ignores the empty title and shows the select_note
			// string, and the bottom selection bar is shown immediately.
			updateHeaderTitle("");
			showContextMenu();
		}
	}

	private void loadAppSettings() {
		AppUtils.applyAppSettings(this,database);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		try {
			// searchTimer is null until the first search, so cancel can throw; the catch keeps a
			// pending search from firing while the menu is open.
			searchTimer.cancel();
		} catch (Exception e) {
			
		}
		try {
			String rowStr;
			// Only list rows built as a LinearLayout with a child tagged "txtRowID" holding a
			// numeric id get the Delete item; other views, such as the search box, fail the cast
			// or parse and the menu is left without it.
			LinearLayout ll = (LinearLayout) view;
			TextView txtRowID = (TextView) ll.findViewWithTag("txtRowID");
			rowStr = txtRowID.getText().toString();
			selectedRowId = Long.parseLong(rowStr);
			menu.add(0, 2, 0, R.string.menu_delete);
		} catch (Exception e) {
			Logger.log("onCreateContextMenu Error:" + e.getMessage());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2: // delete
			// A negative id is treated as no selection and skips the confirmation dialog.
			if (selectedRowId >= 0) {
				confirmDelete();
			}
			return true;
		case 21: // hide keyboard
			AppUtils.hideKeyboard(searchText);
			try {
				searchTimer.cancel();
			} catch (Exception e) {
				
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void hideList() {
		try {
			// skipHide is a one-shot flag set in onActivityResult for request 21; it lets the next
			// hideList call (usually from reloadData) leave the list visible, then clears itself.
			if (skipHide){
				skipHide=false;
				return;

			}
			Logger.log("hideList");
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.log("hideList Error:"+e.getMessage());
		}

	}

	private void showList() {
		try {
			Logger.log("showList");
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.log("showList Error:"+e.getMessage());
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("onStop");
		// The list is hidden while the activity is stopped and shown again in onRestart.
		hideList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log("onRestart");
		showList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchTimer != null) searchTimer.cancel();

		isResumed = false;
		
		try {
			if (listView != null) {
				// Clearing the adapter and the reference lets the adapter and its views be
				// released once the activity is destroyed.
				listView.setAdapter(null);
			}
			listView=null;
		} catch (Exception e0) {
		}
		try {
			// Pending data is saved before the database is closed a few lines below.
			if (AppUtils.isDirty) {
				AppUtils.saveDirtyData(this);
			}

			if (screenReceiver != null) {
				this.unregisterReceiver(screenReceiver);
			}

			if (this.database != null) {
				database.close();
				database = null;
			}
			licenseChecker.a();
		} catch (Exception e2) {
		}
	}

	@Override
	protected void onPause() {
		 try{
			 // Dismisses the group hint so it does not stay on screen after the user leaves.
			 this.hideGroupHint();
			 isResumed=false;
		 }
		 catch(Exception e){
		 }
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A child that returns result code 3, or request 109 that ends without RESULT_OK, passes
		// code 3 up and closes this screen too; the method still runs the branches below.
		if (resultCode == 3
				|| (requestCode == 109 && resultCode != RESULT_OK)) {
			setResult(3, new Intent());
			finish();
		}

		// Calendar (request 8) gets a cursor requery here and then also reaches the final else
		// branch, so an OK result also starts reloadData(false).
		if (requestCode == 8) {
			refreshListData();
		}

		if (requestCode == 5) {
			Bundle bundle;
			if (resultCode == RESULT_OK) {
				bundle = intent.getExtras();
				String selectedCategory = bundle.getString("FILTER");
				// Choosing the category that is already active does nothing; a different one is
				// saved for the "events" table and the list is rebuilt.
				if(selectedCategory.compareTo(categoryFilter)!=0){
					categoryFilter=selectedCategory;
					AppSettings.setCategoryFilter(database,"events",categoryFilter);
					reloadAll();
				}
			}
		}

		else if (requestCode == 20) {
			if (resultCode == RESULT_OK) {
				try {
					Bundle bundle = intent.getExtras();
					// The sort screen returns sort order, grouping and hide-empty together; all
					// three are saved before the list is rebuilt.
					currentSortBy = bundle.getInt("SortBy");
					groupByCategory = bundle.getInt("GroupBy");
					hideEmptyCategory = bundle.getBoolean("HideEmpty");
					AppSettings.setNotesSortBy(database, currentSortBy);
					AppSettings.setNotesGroupBy(database, groupByCategory);
					AppSettings.setHideEmptyNotes(database, hideEmptyCategory);
					Logger.log("ACTIVITY_SORT currentSortBy:" + currentSortBy);
					Logger.log("ACTIVITY_SORT groupByCategory:" + groupByCategory);
					Logger.log("ACTIVITY_SORT hideEmptyCategory:"
							+ hideEmptyCategory);
					reloadData(true); // Rebuild list
				} catch (Exception e) {
					Logger.log("ACTIVITY_SORT onActivityResult Error:"
							+ e.getMessage());
				}
			}

		}

		else {
			// Example: the detail editor (request 1) returning OK reloads without rebuilding,
			// while a cancel only redraws the existing rows. For request 21 a cancel does nothing,
			// and OK sets skipHide so the reload keeps the list on screen.
			if (requestCode == 21) {
				if (resultCode != RESULT_OK) {
					return;
				}
				skipHide = true;
			} else if (resultCode != RESULT_OK) {
				notifyListChanged();
				return;
			}
			reloadData(false);
		}
	}
	
	/**
	 * One-shot flag read and cleared by hideList.
	 */
	boolean skipHide=false;

	@Override
	protected void onResume() {
		isResumed=true;
		// Reapplies app settings when the screen went off while this activity was in the
		// background.
		if(ScreenReceiver.wasScreenOff()){
			loadAppSettings();
		}
		
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		// Read back in onCreate to skip loadAppSettings when the activity is recreated.
		outState.putBoolean("isResumedActivity", true);   
		super.onSaveInstanceState(outState);
	}  
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.setGroupVisible(0, true);
		// Menu group 2 is shown only while grouping is on and no search text is active.
		if(isGroupFiltered()){
			menu.setGroupVisible(2, true);
		}
		else{
			menu.setGroupVisible(2, false);
		}
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_insert).setIcon(
				R.drawable.add);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (handleMenuItem(item.getItemId())) {
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Shared by the options menu and the header bar: 1 creates a note and 8 opens the category
	 * filter; any other id returns false so the caller falls back to default handling.
	 */
	boolean handleMenuItem(int itemId) {
		switch (itemId) {
		case 1:
			onInsertSelected();
			return true;
		case 8:
			openFilter();
			return true;
		}
		return false;
	}

	// Service methods -------------------------------------------------
	private void createShortcutResult() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(this, this.getClass().getName());
		// The launched activity finds this flag, not CALL_FROM_MAIN, so onCreate will apply app
		// settings when the shortcut is used.
		intent.putExtra("CALL_FROM_SHORTCUT", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent newintent = new Intent();
		newintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		newintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.diary_name));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.diary);
		newintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		setResult(RESULT_OK, newintent);

	}

	/**
	 * Example: widget 7 with key "rowid" is stored as "note_7_rowid" in the VCNotepad preferences
	 * file; commit writes it synchronously before returning.
	 */
	static void saveNotePref(Context context, int appWidgetId, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.talvevo.vcorganizer.VCNotepad", 0).edit();
		editor.putString("note_" + appWidgetId + "_" + key, value);
		editor.commit();
	}

	final void openCalendar(){
		Intent i = new Intent(this, com.talvevo.vcorganizer.VCCalendar.class);
		String passedCategory=AppUtils.getLabel("cate_names", "vcDiary");
		i.putExtra("CATEGORY",passedCategory);
		i.putExtra("MODE","vcDiary");
		i.putExtra("CallFromWidget", "True");
		// Returns as request 8, which requeries and, on RESULT_OK, also reloads the list.
		startActivityForResult(i, 8);
	}
	
	private void openNewNote() {
    	Intent i = new Intent(this, VCDiaryDetail.class);
		i.putExtra("ACTION", "CREATE");
		i.putExtra("MODE","vcDiary");
		// Request 0 falls into the generic branch of onActivityResult: a reload on OK, only a
		// redraw otherwise.
		startActivityForResult(i, 0);
    }

	final void applySlideTransition() {
		// The slide transition is applied only on API levels above ECLAIR.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	final void buildActionMenu() {
		try {
			headerBar.clearActions();
			headerBar.addAction(1, R.string.menu_insert, R.drawable.add32);
		} catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}
	
	/**
	 * Loads run on a DiarypadFillDataThread. The previous loader is only flagged aborted, not stopped,
	 * and the result comes back through refreshHandler. The list stays hidden until buildListView
	 * calls showList.
	 */
	private void reloadData(boolean rebuild) {
		try {
			Logger.log("fillData isRebuild:" + rebuild);
			if (listLoader != null) {
				listLoader.aborted=true;
			}
			hideList();
			listLoader = new DiarypadFillDataThread(this, refreshHandler, rebuild);
			listLoader.start();
			updateSelection();
		} catch (Exception e) {
		}
	}

	boolean fromWidget = false;
	boolean fromMain = false;

	boolean loadOnStart = true;

	private boolean isRefresh = false;

	Handler handler = new Handler();

	boolean hintShowing = false;
	String lastQuery = "";

	private void loadDataDirect(boolean rebuild) {
		// Runs on the calling thread with no loader thread: refresh the filter banner, record the
		// search, build the list, then clear the header progress indicator.
		Logger.log("fillDataDirect strSearch:" + searchStr);
		updateFilterHint();
		SearchHistory.add(searchStr);
		buildListView(rebuild);
		hideSearch();
	}

	private void updateSelection() {
		// Multi-select mode only exists while the bottom selection bar is visible;
		// exitMultiSelect(false) drops the selection before the list is reloaded or the bar is
		// hidden.
		if (contextMenu.getVisibility()==View.VISIBLE) {
			try {
				listAdapter.exitMultiSelect(false);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reached from the delete confirmation: stores an empty ItemDetails for this row in the
	 * "events" table, then reloads the list without rebuilding it.
	 */
	void saveEvent(long rowid) {
    	try{
	    	ItemDetails itemDetail = new ItemDetails();
	    	database.saveItem(
	    			"events",
	    			rowid,false,itemDetail);
	    	reloadData(false);
	    }
	    catch(Exception e){
	    	Logger.log("SaveTask Error: "+e.getMessage());
	    }
    }
	
	void buildListView(boolean rebuild) {
		try {
			if (rebuild) {
				// A rebuild replaces the adapter and view. The existing ListView is reused unless
				// toggleViewMode nulled it, so switching between grid and list always gets a new
				// one.
				listContainer.removeAllViews();

				if (listView == null) {
					listView = new ListView(this);
				}
				Logger.log("filldataDirect mDbHelper.CursorCount():"
						+ database.getCursorCount());
				listAdapter = new NoteListAdapter(this, database,currentSortBy,screenHeight,searchStr,widgetId);
				
				if (AppSettings.isDiaryGridMode(database)) {
					listAdapter.enableGridMode();
				}
				
				listAdapter.showImages = true;
				listAdapter.highlightFlag = true;
				listAdapter.enableSelectLink(isSelectLink);
				// The adapter is created after executeDisplayQuery or the loader has run, and it
				// reads the database's current cursor for the sort order and search text.
				listView.setAdapter(listAdapter);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				listContainer.addView(listView, lp);
				listView.setDivider(null);
				listView.setDividerHeight(2);
				// A transparent cache colour hint keeps the theme background from being painted
				// over while scrolling.
				listView.setCacheColorHint(0x00000000);
			}

			if (!rebuild) {
				// Without a rebuild, the existing adapter only requeries its cursor.
				refreshListData();
			}

		} catch (Exception e) {
			Logger.log("fillDataDirect Error:" + e.getMessage());
		}
		// Called even when building failed, so the list never stays hidden after a reload.
		showList();
	}

	final void startSearchTimer() {
		scheduleSearch(false);
	}

	final void reloadAll() {
		reloadData(true);
	}

	public void showSearch() {
		headerBar.setProgressVisible(true);
		AppUtils.requestInput(this, searchText);
	}

	public void hideSearch() {
		headerBar.setProgressVisible(false);
	}

	String searchStr = "";
	DiarypadFillDataThread listLoader = null;

	final void executeDisplayQuery() {
		try {
			// Search text counts only while the search box is open (searchState 1); a closed box
			// searches for "".
			searchStr = searchState == 1 ? searchText.getText()
					.toString() : "";
			// In grouped mode with no search, no query is run here and the display is left as it
			// was.
			if (isGroupFiltered() && AppUtils.isEmpty(searchStr)) {
				return;
			}
			Logger.log("ExecuteDisplayQuery=======================");
			DiaryViews.executeDisplayQuery(database,currentSortBy,searchStr,categoryFilter);
		} catch (Exception e) {
			Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
		}
	}

	// 1 while the search box is shown, 0 otherwise
	int searchState = 0;

	public void selectNote(long rowId) {
		selectedRowId = rowId;
		saveNotePref(this, widgetId, "rowid", Long.toString(selectedRowId));
		// Besides the preference, the row is saved with the widget id and size code, then the
		// small or large widget is redrawn: sizeCode "S" selects the small one, any other value
		// the large one.
		database.setWidgetRow(selectedRowId, widgetId, sizeCode);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
		if (sizeCode.compareTo("S") == 0) {
			WidgetNoteSmall.updateWidget(this, appWidgetManager, widgetId);
		}
		else {
			WidgetNoteLarge.updateNoteWidget(this, appWidgetManager, widgetId);
    	}
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Replaces the RESULT_CANCELED set in onCreate, so the widget host keeps the new widget.
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Default "S" picks the small widget layout in selectNote.
	 */
	public String sizeCode = "S";

	final void toggleViewMode() {
		updateSelection();
		// Nulling the view forces buildListView to create a new ListView for the new mode.
		listView=null;
		AppSettings.setDiaryGridMode(database, !AppSettings.isDiaryGridMode(database));  
		if(AppSettings.isDiaryGridMode(database)){
        	// The button shows the mode it will switch to: the list icon while in grid mode, the
        	// grid icon while in list mode.
        	headerBar.updateButtonImage(editButton,R.drawable.list);
        }
        else{
        	headerBar.updateButtonImage(editButton,R.drawable.grid);
        }
		// The query runs synchronously, then loadDataDirect rebuilds on this thread, without the
		// hidden-list loader path.
		executeDisplayQuery();
		loadDataDirect(true);
	}

	private String categoryFilter = "";

	// ------------------------ Category filter ------------------------
	private void openFilter() {
		Intent i = new Intent(this, FilterAction.class);
		i.putExtra("ACTION", 0);
		i.putExtra("TABLENAME", "events");
		i.putExtra("FILTER", categoryFilter);
		// Request 5: onActivityResult expects a "FILTER" string in the returned extras on
		// RESULT_OK.
		startActivityForResult(i, 5);
	}

	private void bindViews() {
		setupHeader();
		LinearLayout screen = (LinearLayout) findViewById(R.id.main_ll);
		contextMenu = (LinearLayout) findViewById(R.id.ll_context_menu);
		buildContextMenuButtons();
		
		AppUtils.applyScreenStyle(this, screen);

		groupHintView = (TextView) findViewById(R.id.group_hint);

		// ---------------Buttons----------------
		toolbarContainer = (LinearLayout) findViewById(R.id.toolbar_container);
		toolbarContainer.setBackgroundResource(R.drawable.button_tran);
		listContainer = (LinearLayout) findViewById(R.id.list_container);

		filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
		filterText = (TextView) findViewById(R.id.tx_filter);
		
	    filterText.setTextColor(Color.WHITE);

		addButton = (LinearLayout) findViewById(R.id.note_ll_add);
		addButton.setBackgroundResource(R.drawable.main_button_center);
		addButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// Action 0 opens the detail screen to create a new note.
	        		handleAction(0);
	        	}
	        });
	    
		calendarButton = (LinearLayout) findViewById(R.id.note_ll_calendar);
		calendarButton.setBackgroundResource(R.drawable.main_button_center);
		calendarButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		openCalendar();
	        	}
	        });
    
		sortButton = (LinearLayout) findViewById(R.id.note_ll_sort);
		sortButton.setVisibility(View.GONE);

		lineButton = (LinearLayout) findViewById(R.id.note_ll_line);
		lineButton.setVisibility(View.GONE);
		
		//categoryButton
		categoryButton = (LinearLayout) findViewById(R.id.note_ll_cat);
		categoryButton.setVisibility(View.GONE);
		
		//searchButton
		LinearLayout searchButton = (LinearLayout) findViewById(R.id.note_ll_search);
		searchButton.setBackgroundResource(R.drawable.main_button_center);
		searchText = (AutoCompleteTextView) findViewById(R.id.search_note);
		searchText.setVisibility(View.GONE);
		searchText.setTag("SEARCH");
		// Registered so a long press reaches onCreateContextMenu; that method adds Delete only for
		// list rows.
		registerForContextMenu(searchText);

		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Delete keys also restart the timer; since scheduleSearch cancels the
					// previous timer first, a second call only moves the deadline. Returning false
					// lets the key edit the text as usual.
					if ((keyCode == KeyEvent.KEYCODE_DEL)
							|| (keyCode == KeyEvent.KEYCODE_FORWARD_DEL)) {
						startSearchTimer();
					}
				}
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				startSearchTimer();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
        if(AppUtils.isLightTheme()){
        	searchText.setBackgroundColor(Color.WHITE);
        	searchText.setTextColor(Color.DKGRAY);
        }
        else{
        	searchText.setBackgroundColor(Color.BLACK);
        	searchText.setTextColor(Color.WHITE);
        	searchText.setHintTextColor(Color.GRAY);
        }
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSearchVisible(true);
			}
		});

		cancelButton = (LinearLayout) findViewById(R.id.note_ll_cancel);
		cancelButton.setBackgroundResource(R.drawable.main_button_center);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSearchVisible(false);
				AppUtils.hideKeyboard(searchText);
				// An immediate search runs after searchState is set back to 0, so the list returns
				// to the unfiltered query after about 50 ms.
				scheduleSearch(true);
			}
		});
		
		settingsButton = (LinearLayout) findViewById(R.id.ll_set);
		settingsButton.setBackgroundResource(R.drawable.main_button_center);
		settingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	void setSearchVisible(boolean visible) {
		if (visible) {
			categoryButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			sortButton.setVisibility(View.GONE);
			lineButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
			searchText.setVisibility(View.VISIBLE);
			// searchState 1 makes executeDisplayQuery read the search box text.
			searchState = 1;
			searchText.requestFocusFromTouch();
			AppUtils.showKeyboard(this, searchText);
			SearchHistory.fillAdapter(this, searchText);
			return;
		}
		searchState = 0;
		categoryButton.setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);
		sortButton.setVisibility(View.GONE);
		lineButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		settingsButton.setVisibility(View.GONE);
		searchText.setVisibility(View.GONE);
		// Moving focus to the add button takes it off the hidden search field.
		addButton.requestFocusFromTouch();
	}

	private void buildContextMenuButtons() {
		try {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The filler below has weight 1, so it takes the spare width and pushes the later
			// buttons to the far edge of the bar.
			lp.setMargins(5, 20, 5, 20);
			LinearLayout menuItem;

			if (isSelectLink) {
				menuItem = createMenuButton(getString(R.string.clear),
					R.drawable.ic_menu_clear32);
			} else {
				menuItem = createMenuButton(getString(R.string.menu_delete),
					R.drawable.delete24);
			}
			contextMenu.addView(menuItem, lp);
			menuItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// true tells the adapter to apply the multi-select action, unlike
						// updateSelection, which passes false to only leave it.
						listAdapter.exitMultiSelect(true);
					} catch (Exception e) {
						
					}
				}
			});
			if (isSelectLink) {
				// In picker mode the clear button keeps its space but stays invisible.
				menuItem.setVisibility(View.INVISIBLE);
			}

			TextView filler = new TextView(this);
			filler.setText(" ");
			LinearLayout.LayoutParams txlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			contextMenu.addView(filler, txlp);

			if (isSelectLink) {
				menuItem = createMenuButton(getString(R.string.cancel),
						R.drawable.ic_cancel32);
			} else {
				menuItem = createMenuButton(getString(R.string.cancel),
						R.drawable.ic_off_white24);
			}
			contextMenu.addView(menuItem, lp);
			menuItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// In picker mode Cancel ends the picker with RESULT_CANCELED; otherwise it
					// drops the selection and hides the bar.
					if (isSelectLink) {
						setResult(RESULT_CANCELED);
						finish();
					} else {
						updateSelection();
						hideContextMenu();
					}
				}
			});

			if (isSelectLink) {
				menuItem = createMenuButton(getString(R.string.save),
						R.drawable.ic_save32);
			} else {
				menuItem = createMenuButton(getString(R.string.more),
						R.drawable.ic_menu24);
			}
			contextMenu.addView(menuItem, lp);
			menuItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isSelectLink) {
						// In picker mode Save returns the adapter's selected ids; otherwise More
						// opens the options menu.
						returnSelectedRows(0);
					} else {
						openOptionsMenu();
					}
				}
			});

		} catch (Exception e) {
		}
	}

	private boolean isGroupFiltered() {
			// Example: grouping 2 with search "" gives true; grouping 2 with search "abc", or
			// grouping -1, gives false.
			return (groupByCategory != -1) && AppUtils.isEmpty(searchStr);
	}
	
	private void updateHeaderTitle(String title){
		Logger.log("setActivityTitle selectLink:"+isSelectLink);
		if(isSelectLink){
			headerBar.setTitle(getString(R.string.select_note));
			
		}
		else{
			headerBar.setTitle(title);
		}
	}
	
	private void setupHeader(){
		headerBar = new HeaderBar();
		LinearLayout abContainer = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		View view = headerBar.createBar(this, R.drawable.diary, getString(R.string.diary_name), display.getWidth(),display.getHeight(), true);
		abContainer.addView(view);
		
		// Header menu and item events are handed to helper listeners built with this activity.
		headerBar.setMenuListener(new DiarypadRefreshListener(this));
		
		headerBar.setItemListener(new DiarypadMenuItemListener(this));
		
		try{
			// The back button finishes the activity; in picker mode the result is explicitly
			// RESULT_CANCELED.
			headerBar.getLeftButton().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isSelectLink) {
						setResult(RESULT_CANCELED);
					}
					finish();
				}
			});	
		}
		catch(Exception e){
			Logger.log("setActivityHeader SetBack Error:"+e.getMessage());
		}
		
		try{
	        if(AppSettings.isDiaryGridMode(database)){
	        	editButton = headerBar.insertAction(R.drawable.list, R.string.change_mode);
	        }
	        else{
	        	editButton = headerBar.insertAction(R.drawable.grid, R.string.change_mode);
	        }
	        // A missing header action makes this throw; the catch logs it, and the screen then has
	        // no mode toggle.
	        editButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggleViewMode();
				}
			});
		}
		catch(Exception e){
			Logger.log("setActivityHeader SetEdit Error:"+e.getMessage());
		}
	}
	
	private LinearLayout createMenuButton(String buttonTitle, int buttonDrawable) {
		return AppUtils.createMenuButton(this, buttonTitle, buttonDrawable, Color.BLACK);
	}

	private LinearLayout cancelButton;
	private LinearLayout sortButton;
	private LinearLayout lineButton;
	private LinearLayout settingsButton;
	private LinearLayout calendarButton;
	private LinearLayout addButton;
	
	LinearLayout toolbarContainer;
	LinearLayout listContainer;
	private LinearLayout categoryButton;
	LinearLayout contextMenu;
	LinearLayout filterLayout;
	TextView filterText;

	final Handler refreshHandler = new DiarypadHandler(this);
	
	final void scheduleSearch(boolean isImmediately){
		try{
			// The previous timer is cancelled before a new one is made, so only the latest
			// keystroke's deadline fires; the first call finds a null timer and the catch absorbs
			// it.
			searchTimer.cancel();
		}
		catch(Exception e){
			
		}
		searchTimer=new Timer();
		// Example: empty text, or a call from the Cancel button, runs after 50 ms; "abc" waits
		// 3000 ms so typing can continue first.
		if(AppUtils.isEmpty(searchText.getText().toString()) || isImmediately){
			searchTimer.schedule(new DiarypadPopupCheckTimerTask(this,refreshHandler,isImmediately),50);
		}
		else{
			searchTimer.schedule(new DiarypadPopupCheckTimerTask(this,refreshHandler,false),3000);		
		}
	}
	
	final void hideGroupHint(){
		if(hintShowing){
			try{
					hintShowing=false;
					groupHintView.setVisibility(View.INVISIBLE);
			}
				catch(Exception e){
			}
		}
	}

	private String getSelectedRowIds() {
		return listAdapter.getSelectedIdsText();
	}

	public void returnSelectedRows(long rowId) {
		Intent intent = new Intent();
		// The ids come as text from the adapter and are returned with item type 3; the rowId
		// argument is not read.
		intent.putExtra("ROWIDS", getSelectedRowIds());
		intent.putExtra("ITEM_TYPE", 3);
		setResult(RESULT_OK, intent);
		finish();
	}

	void refreshListData(){
		try {
			if (listAdapter != null) {
				// Requery reloads the cursor data, and notifyDataSetChanged then redraws the rows.
				listAdapter.requeryCursor();
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}
	
	void notifyListChanged() {
		try {
			// Redraws the rows with images and highlighting on, without requerying; a null adapter
			// throws and is only logged.
			listAdapter.showImages = true;
			listAdapter.highlightFlag = true;
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}

	// 0 creates a note, 1 opens the selected note
	private void handleAction(Integer option) {
		// Option 3 only resets currentActionMode; any other value does nothing.
		if (option == 0) {
			openNewNote();
		} else if (option == 1) {
			openEditNote(selectedRowId);
		} else if (option == 3) {
			currentActionMode = 3;
		}
	}

	final void dismissProgress() {
		// The list is reloaded before dismissing; if no progress dialog was created, the dismiss
		// call throws and is ignored.
		reloadAll();
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	private void confirmDelete() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes and No share one listener; only the positive button goes on to saveEvent.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					saveEvent(selectedRowId);
				}
			}
		};
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.menu_delete) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	public void showContextMenu() {
		Logger.log("ShowContextMenu");
		Animation slide = AnimationUtils.loadAnimation(this,
				R.anim.grow_from_bottom);
		slide.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(slide);
		// Making the bar visible turns on multi-select handling in updateSelection.
		contextMenu.setVisibility(View.VISIBLE);
	}

	public void hideContextMenu() {
		Animation slide = AnimationUtils.loadAnimation(this,
				R.anim.shrink_from_top);
		slide.reset();
		contextMenu.clearAnimation();
		contextMenu.startAnimation(slide);
		// Hiding the bar ends multi-select handling in updateSelection.
		contextMenu.setVisibility(View.GONE);
	}

	final void onInsertSelected() {
		handleAction(0);
	}
	
	protected void openEditNote(long rowId){
		Intent i = new Intent (this, VCDiaryDetail.class);
		i.putExtra("ACTION","EDIT");
		i.putExtra("SHOW_DELETE",true);
		i.putExtra("SEARCH",searchStr);
		i.putExtra("MODE","vcDiary");
		i.putExtra("ROWID",Long.toString(rowId));
		// Request 1: an OK result reloads the list, a cancel only redraws it.
		startActivityForResult(i, 1);
	}
	
	private void updateFilterHint(){
		// The banner text comes from the "filter_desc" tag inside the category filter string.
		String hint = AppUtils.getTagValue(categoryFilter, "filter_desc");
		// Example: a filter with a description and no search shows the banner; typing a search
		// hides it.
		if(!AppUtils.isEmpty(hint) && AppUtils.isEmpty(searchStr)){
			filterLayout.setVisibility(View.VISIBLE);
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(hint);
		}
		else{
			filterLayout.setVisibility(View.GONE);
		}
		
	}
	
}
