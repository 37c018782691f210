/*
 * Runs the organizer's search screen. onCreate reads the launch extras and stored settings, then
 * builds a header bar, a search box with history suggestions and a result list, and starts
 * searches on a background SearchpadFillDataThread. Typing goes through scheduleSearch, which
 * keeps one Timer and fires a PopupCheckTask after 50 ms for empty input or Enter, or after 3000
 * ms otherwise. fillData either rebuilds the list or refreshes it, and it hides the header
 * progress that updateHeader shows. onItemSelected returns the chosen row to the caller, and
 * long-pressed rows can be deleted after a confirm dialog.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

public class VCSearchpad extends VCOBaseActivity {
	private static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Widget id read from the launch extras. It is INVALID_APPWIDGET_ID when the extra is absent
	 * and -1 if reading the extras throws; onCreate puts it into the default cancelled result.
	 */
	private int appWidgetId;

	ProgressDialog progressDialog;

	ContactDatabase database;

	private LinearLayout cancelButton;
	private LinearLayout setButton;

	AutoCompleteTextView searchText;

	private int displayMode;

	private com.android.vending.licensing.f licenseChecker;

	LinearLayout selectedIconsContainer;

	ActionBar headerBar;
	ImageView noteIcon;
	ImageView taskIcon;
	ImageView contactsIcon;
	ImageView calendarIcon;

	/**
	 * Row id and type of the last long-pressed row. onCreateContextMenu sets them and deleteItem
	 * reads them; the type codes are 3 note, 1 task, 2 contact and 0 event, matching deleteItem's
	 * table names.
	 */
	long selectedRowId;
	int selectedType;
	ExpandableListView groupList;
	NoteCategoryListAdapter groupAdapter;
	TextView groupHint;
	LinearLayout toolbar;
	LinearLayout listContainer;
	ListView resultList;
	/**
	 * Holds the one pending delayed search. scheduleSearch cancels it and replaces it with a fresh
	 * Timer each time, and several handlers cancel it to drop a queued search.
	 */
	Timer searchTimer;
	BroadcastReceiver screenReceiver;
	public String searchType = "S";
	private String filterText = "";
	private String extraText = "";
	private String tempText = "";

	/**
	 * Latest search thread; starting a new one only flags the previous one aborted and does not
	 * wait for it.
	 */
	SearchpadFillDataThread searchThread = null;

	/**
	 * Loaded from the SortBy setting in the notes section in onCreate, with 12 as the fallback
	 * when the value cannot be parsed as an int.
	 */
	private int sortBy = 0;
	/**
	 * Together with an empty searchQuery, true makes isGroupView pick the grouped list over the
	 * flat result list.
	 */
	boolean groupBy = false;
	boolean hideEmpty = false;
	String searchQuery = "";

	SearchListAdapter resultAdapter = null;
	/**
	 * groupResults and selectMode come from the GROUP and SELECT extras. groupResults is passed to
	 * executeSearch and also makes onCreate start with a "%" query.
	 */
	boolean groupResults = false;
	boolean selectMode = false;

	private boolean cancelled = false;
	/**
	 * True only when the CALL_FROM_MAIN extra equals "True". A missing extra makes compareTo throw
	 * on null, and the catch turns that into false.
	 */
	boolean calledFromMain = false;
	boolean autoStart = true;
	String queryText = "";

	ArrayList<NotificationEntry> searchItems = new ArrayList<NotificationEntry>();

	final Handler handler = new SearchPadHandler(this);

	/**
	 * fullRefresh is handed to the new thread unchanged. Any exception while creating or starting
	 * the thread is swallowed, so no search runs in that case.
	 */
	private void startSearchThread(boolean fullRefresh) {
		try {
			if (searchThread != null) {
				searchThread.aborted = true;
			}
			searchThread = new SearchpadFillDataThread(this, handler, fullRefresh);
			searchThread.start();
		} catch (Exception e) {
		}
	}

	void scheduleSearch(boolean isEnter, boolean firstTime) {
		try {
			// On the first call searchTimer is still null, so cancel throws and the catch ignores
			// it.
			searchTimer.cancel();
		} catch (Exception e) {

		}
		searchTimer = new Timer();
		// Empty text or Enter searches after 50 ms, and Enter also forces the task's flag to true.
		// Example: typing "ab" waits 3000 ms, and each further keystroke restarts that wait
		// because the old timer was cancelled above.
		if (AppUtils.isNullOrEmpty(searchText.getText().toString())
				|| isEnter == true) {
			searchTimer.schedule(new PopupCheckTask(this, handler,
					firstTime || isEnter), 50);
		} else {
			// wait for the user to stop typing before searching
			searchTimer.schedule(new PopupCheckTask(this, handler, firstTime), 3000);
		}
	}

	/**
	 * onMenuItemSelected calls this with ids 1 and 2, the same ids that onCreateOptionsMenu and
	 * buildActionMenu add. Any other id returns false, so the caller falls back to the superclass.
	 */
	boolean handleMenuAction(int featureId) {
		boolean result = false;
		switch (featureId) {
		case 1:
			toggleSortOrder();
			result = true;
			break;
		case 2:
			confirmClearHistory();
			result = true;
			break;
		}
		return result;
	}

	/**
	 * With fullRefresh true, this throws away the old ListView and adapter and builds new ones
	 * over the current searchQuery; with false it only refreshes the existing adapters. In both
	 * cases the current text is first recorded in the search history, and the header progress is
	 * hidden even when an exception was logged.
	 */
	void fillData(boolean fullRefresh) {
		try {
			SearchHistory.add(searchText.getText().toString());
			SearchHistory.fillAdapter(this, searchText);
			if (fullRefresh) {
				// Removing all views also drops the empty-state TextView left by the previous full
				// refresh, so the container never holds more than one.
				listContainer.removeAllViews();
				resultList = new ListView(this);
				resultAdapter = new SearchListAdapter(this, database,
						searchQuery, searchText, selectMode);
				resultList.setAdapter(resultAdapter);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1f);
				lp.setMargins(5, 0, 5, 0);
				listContainer.addView(resultList, lp);
				resultList.setDivider(null);
				resultList.setDividerHeight(0);
				resultList.setCacheColorHint(Color.TRANSPARENT);
				final TextView nothingToDisplay = new TextView(this);
				nothingToDisplay.setText(R.string.no_match_found);
				ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				nothingToDisplay.setLayoutParams(lp2);
				// The empty view is added hidden; ListView shows it by itself only when the
				// adapter has no rows.
				nothingToDisplay.setVisibility(View.GONE);
				((ViewGroup) resultList.getParent())
						.addView(nothingToDisplay);

				resultList.setEmptyView(nothingToDisplay);
			}
			if (!fullRefresh) {
				refreshList();
			}
		} catch (Exception e) {
			Logger.log("fillDataDirect Error:" + e.getMessage());
		}
		hideHeaderProgress();
	}

	/**
	 * Answers the launcher's create-shortcut request. The result carries an intent that reopens
	 * this activity with CALL_FROM_SHORTCUT set and NEW_TASK and CLEAR_TOP flags, plus the search
	 * label and icon.
	 */
	private void createShortcut() {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcutIntent.putExtra("CALL_FROM_SHORTCUT", true);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.search));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.search64);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Shows each small type icon only when isSearchAllEnabled reports that type as included, using
	 * codes 3 note, 1 task, 0 event and 2 contact. updateHeader reruns it.
	 */
	final void setSelectedIcons() {
		try {
			if (AppUtils.isSearchAllEnabled(database, 3)) {
				noteIcon.setVisibility(View.VISIBLE);
			} else {
				noteIcon.setVisibility(View.GONE);
			}
			if (AppUtils.isSearchAllEnabled(database, 1)) {
				taskIcon.setVisibility(View.VISIBLE);
			} else {
				taskIcon.setVisibility(View.GONE);
			}
			if (AppUtils.isSearchAllEnabled(database, 0)) {
				calendarIcon.setVisibility(View.VISIBLE);
			} else {
				calendarIcon.setVisibility(View.GONE);
			}
			if (AppUtils.isSearchAllEnabled(database, 2)) {
				contactsIcon.setVisibility(View.VISIBLE);
			} else {
				contactsIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.log("setSelectedIcons Error:" + e.getMessage());
		}
	}

	/**
	 * Applies the slide transition only on releases newer than ECLAIR (API 5); on older releases
	 * nothing happens.
	 */
	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	/**
	 * Action ids 1 and 2 are the ids that handleMenuAction handles.
	 */
	final void buildActionMenu() {
		try {
			headerBar.initDefaultMenu();
			headerBar.addAction(1, R.string.menu_size,
					R.drawable.fontsize32);
			headerBar.addAction(2,
					R.string.clear_history, R.drawable.clear32);
		} catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}

	/**
	 * The bar is sized from the default display's width and height. A failure while attaching
	 * FinishSearchClickListener to its left button is only logged.
	 */
	private void setActivityHeader() {
		headerBar = new ActionBar();
		LinearLayout header = (LinearLayout) this
				.findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		View mActionBar = headerBar.createBar(this, R.drawable.search48,
				getString(R.string.search), display.getWidth(),
				display.getHeight(), true);
		header.addView(mActionBar);
		headerBar.setMenuListener(new SearchpadCallback(this));
		headerBar.setItemListener(new SearchPadSelectionListener(this));
		try {
			headerBar.getLeftButton().setOnClickListener(
					new FinishSearchClickListener(this));
		} catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
	}

	/**
	 * Must run after setContentView and after database is open, because it looks up views by id
	 * and setSelectedIcons reads the search options from the database.
	 */
	private void initViews() {
		setActivityHeader();
		AppUtils.setMainFrameSize(this, (LinearLayout) findViewById(R.id.main_ll));
		groupHint = (TextView) findViewById(R.id.group_hint);
		toolbar = (LinearLayout) findViewById(R.id.toolbar_container);
		toolbar.setBackgroundResource(R.drawable.button_tran);
		listContainer = (LinearLayout) findViewById(R.id.list_container);
		selectedIconsContainer = (LinearLayout) findViewById(R.id.ll_search_selected);
		try {
			LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconLp.setMargins(1, 1, 1, 1);

			// Lays the four type icons out as two vertical columns, note over task and contacts
			// over calendar. Failures here are swallowed so setSelectedIcons still runs.
			LinearLayout iconColumn = new LinearLayout(this);
			iconColumn.setOrientation(LinearLayout.VERTICAL);
			noteIcon = new ImageView(this);
			noteIcon.setImageResource(R.drawable.note16);
			iconColumn.addView(noteIcon, iconLp);

			taskIcon = new ImageView(this);
			taskIcon.setImageResource(R.drawable.task16);
			iconColumn.addView(taskIcon, iconLp);
			selectedIconsContainer.addView(iconColumn);

			iconColumn = new LinearLayout(this);
			iconColumn.setOrientation(LinearLayout.VERTICAL);
			contactsIcon = new ImageView(this);
			contactsIcon.setImageResource(R.drawable.contacts16);
			iconColumn.addView(contactsIcon, iconLp);

			calendarIcon = new ImageView(this);
			calendarIcon.setImageResource(R.drawable.cal16);
			iconColumn.addView(calendarIcon, iconLp);
			selectedIconsContainer.addView(iconColumn);
		} catch (Exception e) {

		}
		setSelectedIcons();

		LinearLayout searchButton = (LinearLayout) findViewById(R.id.ll_search);
		searchButton.setOnClickListener(new SearchClickListener(this));
		searchButton.setBackgroundResource(R.drawable.main_button_center);

		searchText = (AutoCompleteTextView) findViewById(R.id.search_text);
		SearchHistory.fillAdapter(this, searchText);
		;
		// On non-tablet screens the search box gets a context menu. onCreateContextMenu's
		// LinearLayout cast fails for this view, so the menu gets no Delete entry.
		if (!AppUtils.isTabletScreen(this)) {
			searchText.setTag("SEARCH");
			this.registerForContextMenu(searchText);
		}
		String searchNow = searchQuery;

		// Raising the threshold above the prefilled length stops setText from opening the
		// suggestion dropdown. Example: a query "ab" gives threshold 3, so its two characters do
		// not filter; the usual threshold of 2 is restored right after.
		searchText.setThreshold(searchQuery.length() + 1);
		searchText.setText(searchQuery);
		searchText.setThreshold(2);
		searchText.setOnKeyListener(new SearchKeyListener(this));
		searchText.addTextChangedListener(new SearchpadSearchTextWatcher(this));

		cancelButton = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelButton.setBackgroundResource(R.drawable.main_button_center);
		cancelButton.setOnClickListener(new SearchpadClearSearchClickListener(this));

		setButton = (LinearLayout) findViewById(R.id.ll_set);
		setButton.setBackgroundResource(R.drawable.main_button_center);
		setButton.setOnClickListener(new SearchpadOptionsClickListener(this));

		AppUtils.showKeyboard(this, searchText);
	}

	/**
	 * Shows six checkboxes. Include-notes and autostart come from AppUtils flags, and the other
	 * four come from isSearchAllEnabled with type codes 3, 1, 0 and 2 in that order.
	 */
	final void setSearchOptions() {
		try {
			CharSequence[] multiItems = new CharSequence[6];
			boolean[] checkedItems = new boolean[6];
			multiItems[0] = getString(R.string.search_include_note);
			multiItems[1] = getString(R.string.search_set_autostart);
			multiItems[2] = getString(R.string.note_name);
			multiItems[3] = getString(R.string.task_name);
			multiItems[4] = getString(R.string.event_name);
			multiItems[5] = getString(R.string.contact_name);

			checkedItems[0] = AppUtils.checkedFlag;
			checkedItems[1] = AppUtils.searchAutostart;
			checkedItems[2] = AppUtils.isSearchAllEnabled(database, 3);
			checkedItems[3] = AppUtils.isSearchAllEnabled(database, 1);
			checkedItems[4] = AppUtils.isSearchAllEnabled(database, 0);
			checkedItems[5] = AppUtils.isSearchAllEnabled(database, 2);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.set_search_opt));
			builder.setMultiChoiceItems(multiItems, checkedItems,
					new SearchOptionsNoOpMultiChoiceListener(this));
			builder.setPositiveButton(getString(R.string.ok),
					new SearchOptionsClickListener(this));
			builder.setNegativeButton(getString(R.string.cancel),
					new SearchOptionsCancelDialogListener(this));
			builder.create().show();
		} catch (Exception e) {
			Logger.log("SetSearchOpt Error:" + e.getMessage());
		}
	}

	/**
	 * Copies the box text into searchQuery and returns before touching the database when it is
	 * empty. The result count is logged only when logging is on.
	 */
	final void executeQuery() {
		searchQuery = searchText.getText().toString();
		if (AppUtils.isNullOrEmpty(searchQuery)) {
			return;
		}
		database.executeSearch(searchQuery, groupResults);
		if (Logger.isEnabled()) {
			Logger.log("ExecuteDisplayQuery Count:"
					+ database.getCount());
		}
	}

	final void searchNow() {
		startSearchThread(true);
	}

	/**
	 * Example: groupBy true with searchQuery "x" still uses the flat result list, because the
	 * grouped view needs an empty query.
	 */
	private boolean isGroupView() {
		return (groupBy) && (AppUtils.isNullOrEmpty(searchQuery));
	}

	/**
	 * Refreshes the type icons and shows the header progress, which fillData hides again.
	 */
	final void updateHeader() {
		setSelectedIcons();
		headerBar.setProgressVisible(true);
	}

	private void hideHeaderProgress() {
		headerBar.setProgressVisible(false);
	}

	/**
	 * Flips the stored row-height setting between 1 and 2, where any value other than 1 becomes 1.
	 * It then rebuilds the list with a new adapter.
	 */
	private void toggleSortOrder() {
		if (AppSettings.getRowHeight(database) == 1) {
			AppSettings.setRowHeight(database, 2);
		} else {
			AppSettings.setRowHeight(database, 1);
		}
		fillData(true);
	}

	/**
	 * Deletes the row picked by the last long press from the table for its type, then reruns the
	 * search without rebuilding the list. An unknown type deletes nothing but still reruns the
	 * search.
	 */
	final void deleteItem() {
		try {
			ItemDetails itemDetails = new ItemDetails();
			switch (selectedType) {
			case 3:
				database.deleteRow("notes", selectedRowId,
						false, itemDetails);
				break;
			case 1:
				database.deleteRow("tasks", selectedRowId,
						false, itemDetails);
				break;
			case 2:
				database.deleteRow("contacts", selectedRowId,
						false, itemDetails);
				break;
			case 0:
				database.deleteRow("events", selectedRowId,
						false, itemDetails);
				break;
			}
			startSearchThread(false);
		} catch (Exception e) {
			Logger.log("DeleteItem Error: " + e.getMessage());
		}
	}

	private void confirmDelete() {
		final SearchDeleteConfirmDialogListener confirmListener = new SearchDeleteConfirmDialogListener(
				this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		builder.setMessage(getString(R.string.menu_delete) + "?")
				.setPositiveButton(R.string.yes, confirmListener)
				.setNegativeButton(R.string.no, confirmListener).show();
	}

	/**
	 * Starts a full search before dismissing progressDialog. If the dialog was never created,
	 * dismiss throws and the error is ignored.
	 */
	final void dismissProgress() {
		searchNow();
		try {
			progressDialog.dismiss();
		} catch (Exception e) {

		}
	}

	private void confirmClearHistory() {
		final ClearSearchDialogListener searchListener = new ClearSearchDialogListener(
				this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		builder.setMessage(getString(R.string.clear_history) + "?")
				.setPositiveButton(getString(R.string.yes), searchListener)
				.setNegativeButton(getString(R.string.no), searchListener)
				.show();
	}

	/**
	 * Queues a normal delayed search, flagged neither as Enter nor as the first search.
	 */
	final void restartSearch() {
		scheduleSearch(false, false);
	}

	/**
	 * onCreate calls this only for fresh launches that do not come from the main screen; onResume
	 * calls it after the screen was off.
	 */
	private void loadOptions() {
		AppUtils.checkAutoSyncLicense(this, database);
	}

	/**
	 * Unlike refreshList, this only notifies the active adapter and does not reload the group
	 * data.
	 */
	void notifyAdapters() {
		try {
			if (isGroupView()) {
				groupAdapter.notifyDataSetChanged();
			} else {
				resultAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}

	/**
	 * Returns the chosen row to the caller as RESULT_OK with ROWID and ITEM_TYPE extras, then
	 * closes the screen.
	 */
	public void onItemSelected(long selectedID, int itemType) {
		Logger.log("itemSelected:" + selectedID);
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		mIntent.putExtra("ROWID", selectedID);
		mIntent.putExtra("ITEM_TYPE", itemType);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Detaching the adapter while the text is set keeps the picked history entry from reopening
	 * the dropdown. The search is then queued as if Enter was pressed, so it fires after 50 ms.
	 */
	public void onHistoryClick(String value) {
		try {
			Logger.log("onHistoryClick");
			// remove filter, update the item then add back the filter
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) searchText
					.getAdapter();
			searchText.setAdapter((ArrayAdapter<String>) null);
			searchText.setText(value);
			searchText.setSelection(searchText.getText().length());
			searchText.setAdapter(adapter);
			scheduleSearch(true, true);
		} catch (Exception e) {
			// Ignore
		}
	}

	void refreshList() {
		try {
			if (isGroupView()) {
				groupAdapter.reload();
				groupAdapter.notifyDataSetChanged();
			} else {
				resultAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
	}

	/**
	 * Puts the text in the box with the cursor at the end. Cancelling after setText also drops any
	 * search queued while the text changed; a null timer throws and the error is ignored.
	 */
	public void fillSearchBox(String text) {
		try {
			Logger.log("fillSearchBox");
			searchText.setText(text);
			searchText.setSelection(searchText.getText().length());
			searchTimer.cancel();
			AppUtils.showKeyboard(this, searchText);
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Does nothing outside the grouped view; otherwise it expands groups 0 through getCount() - 1.
	 */
	void expandAll() {
		try {
			if (!isGroupView()) {
				return;
			}
			int count = groupList.getCount();
			for (int i = 0; i < count; i++) {
				groupList.expandGroup(i);
			}
		} catch (Exception e) {
			Logger.log("ExpandAll Error:"
					+ e.getMessage());
		}
	}

	/**
	 * Result code 3, or a non-OK result from request 109, is passed up as result 3 and finishes
	 * this screen too. The code below still runs: an OK result reruns the search without
	 * rebuilding the list, and anything else only notifies the adapters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == 3)
				|| (requestCode == 109 && resultCode != RESULT_OK)) {
			setResult(3, new Intent());
			finish();
		}
		if (resultCode == RESULT_OK) {
			startSearchThread(false);
		} else {
			notifyAdapters();
		}
	}

	/**
	 * Item 3 is the Delete entry from onCreateContextMenu and asks for confirmation first. Item 21
	 * inserts a marker at the cursor and cancels the queued search, so that edit is not searched
	 * at once.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 3:
			confirmDelete();
			return true;
		case 21:
			AppUtils.appendCursorMarker(searchText);
			try {
				searchTimer.cancel();
			} catch (Exception e) {

			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Order matters here. The window feature is requested before any content is set, the shortcut
	 * case returns before any view or database work, and the database is opened before initViews
	 * because the icons read options from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.loadDateFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent myintent = getIntent();
		Bundle extras = getIntent().getExtras();
		if (Intent.ACTION_CREATE_SHORTCUT.equals(myintent.getAction())) {
			createShortcut();
			this.finish();
			return;
		}
		setTitle(R.string.search);
		if (extras != null) {
			try {
				if (extras.getString("CALL_FROM_MAIN").compareTo("True") == 0) {
					calledFromMain = true;
				} else {
					calledFromMain = false;
				}
			} catch (Exception ex) {
				calledFromMain = false;
			}
			try {
				// A missing SEARCH extra gives null, which is replaced by an empty query.
				searchQuery = extras.getString("SEARCH");
				if (searchQuery == null) {
					searchQuery = "";
				}
			} catch (Exception ex) {
				searchQuery = "";
			}
			Logger.log("VCSearchpad strSearch:"
					+ searchQuery);
			try {
				// Until something else sets a result, finishing reports RESULT_CANCELED
				// together with the widget id.
				appWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				setResult(RESULT_CANCELED, resultValue);
			} catch (Exception ex) {
				appWidgetId = -1;
			}
			try {
				groupResults = extras.getBoolean("GROUP");
			} catch (Exception ex) {
				groupResults = false;
			}
			try {
				selectMode = extras.getBoolean("SELECT");
			} catch (Exception ex) {
				selectMode = false;
			}
			try {
				String title = extras.getString("TITLE");
				if (!AppUtils.isNullOrEmpty(title)) {
					setTitle(title);
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
		Logger.log("searchGroup:"
				+ groupResults);
		setContentView(R.layout.search_list);

		// Screen-on and screen-off broadcasts go to ScreenReceiver, whose wasScreenOff flag
		// onResume reads; onDestroy unregisters the receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);

		database = new ContactDatabase(this);
		database.open();
		AppUtils.initCommon(this, database);
		initViews();
		sortBy = 0;
		// Settings are read as text from the notes section. A value that cannot be parsed leaves
		// sortBy at 12 and the two flags at false.
		try {
			sortBy = Integer.parseInt(database.getSetting(
					"SortBy", "notes"));
		} catch (Exception e) {
			sortBy = 12;
		}
		try {
			groupBy = Boolean.parseBoolean(database.getSetting(
					"GroupBy", "notes"));
		} catch (Exception e) {
			groupBy = false;
		}
		try {
			hideEmpty = Boolean.parseBoolean(database.getSetting(
					"HideEmpty", "notes"));
		} catch (Exception e) {
			hideEmpty = false;
		}
		displayMode = 3;

		boolean isResumedActivity = false;
		// savedInstanceState is null on a first launch, so this call throws and the flag stays
		// false. onSaveInstanceState stores true for recreated instances.
		try {
			isResumedActivity = savedInstanceState
					.getBoolean("isResumedActivity");
		} catch (Exception ex) {
			isResumedActivity = false;
		}

		if ((calledFromMain == false) && (isResumedActivity == false)) {
			loadOptions();
		}

		// A grouped launch searches for "%" at once through the timer path. Other launches start a
		// full search thread directly with the query from the extras.
		if (groupResults) {
			searchText.setText("%");
			scheduleSearch(true, true);
		} else {
			startSearchThread(true);
		}
	}

	/**
	 * Reads the row id and type from the row's child TextViews tagged txtRowID and type, keeps
	 * them for deleteItem and offers Delete as item 3. The queued search is cancelled first. A
	 * view that is not a LinearLayout or lacks those tags ends in the logged catch, with no menu
	 * entry added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			searchTimer.cancel();
		} catch (Exception e) {
			// ignore
		}
		try {
			LinearLayout ll = (LinearLayout) v;
			TextView rowIDView = (TextView) ll
					.findViewWithTag("txtRowID");
			selectedRowId = Long.parseLong(rowIDView.getText().toString());
			TextView typeView = (TextView) ll
					.findViewWithTag("type");
			selectedType = Integer.parseInt(typeView.getText().toString());
			Logger.log("selectedRowID:"
					+ selectedRowId);
			Logger.log("selectedType:"
					+ selectedType);
			menu.add(0, 3, 0, R.string.menu_delete);
		} catch (Exception e) {
			Logger.log("onCreateContextMenu Error:"
					+ e.getMessage());
		}
	}

	/**
	 * Ids 1 and 2 match handleMenuAction, which onMenuItemSelected calls.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_size);
		menu.add(0, 2, 0,
				R.string.clear_history);
		return true;
	}

	/**
	 * Cleans up the pending timer, then saves the history, unregisters the screen receiver and
	 * closes the database. The last three share one try, so an exception skips whatever steps
	 * remain.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchTimer != null) {
			searchTimer.cancel();
		}
		try {
			SearchHistory.save(this);
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
			if (database != null) {
				database.close();
				database = null;
			}
			// Google licence
			licenseChecker.a();

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (handleMenuAction(item.getItemId())) {
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Makes whichever list isGroupView selects visible again, undoing onStop.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			if (isGroupView()) {
				groupList.setVisibility(View.VISIBLE);
			} else {
				resultList.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.log("onRestart Error:" + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		// Reloads options on resume only when ScreenReceiver.wasScreenOff() is true.
		if (ScreenReceiver.wasScreenOff()) {
			loadOptions();
		}
		super.onResume();
	}

	/**
	 * Marks the saved state so that the recreated activity skips loadOptions in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("isResumedActivity", true);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Hides both lists while the screen is not visible; onRestart shows the active one again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (resultList != null) {
				resultList.setVisibility(View.GONE);
			}
			if (groupList != null) {
				groupList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.log("onStop Error:" + e.getMessage());
		}
	}

}
