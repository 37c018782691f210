/*
 * Lists categories as tappable rows with a colour bar, a tick image and, in filter mode, a count.
 * The caller's comma-separated filter marks which rows start ticked. loadCategories fills parallel
 * arrays (names, colours, weights, optional counts) from the database plus any filter names it
 * lacks, sorts them by name, and builds the rows. Row tags hold array indexes. finishWithResult
 * re-sorts by weight and joins the ticked names and colours into strings. It either returns them
 * to the caller and pushes them to a widget, or, when called from onSaveInstanceState, only
 * computes them before the rows are rebuilt.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class VCCategorize extends Activity {
	/**
	 * Indexed like the arrays below, so a row's tag is its index into every one of them.
	 */
	ImageView[] tickImages;
	private String[] categoryNames;
	private String[] categoryCodes;
	private String[] categoryColors;
	private Integer defaultColor = Color.BLACK;
	/**
	 * Selection weight per category: 0 means not ticked and any positive value means ticked.
	 * Larger values sort first in sortByCount.
	 */
	Integer[] categoryCounts;
	Integer categoryCount = 0;
	Integer rowCount = 0;
	private Button okButton;
	private Button cancelButton;
	private Button addButton;
	private Button resetButton;
	private TaskDatabase database;
	BroadcastReceiver screenReceiver;
	LinearLayout categoryTable;
	private long rowId = -1;
	private String table = "";
	private boolean updateOnExit = false;
	/**
	 * 0 is filter mode, which hides the Add and OK buttons and can show counts; any other value is
	 * select mode.
	 */
	int action = 0;
	/**
	 * Comma-separated category names that start ticked; null is treated like empty.
	 */
	private String filter = "";
	boolean calledFromWidget;
	String widgetId;
	int widgetType = -1;
	String tableName = "";
	String selectedFilter = "";
	String selectedColors = "";
	boolean showCounts = false;
	private String pendingFilter = "";

	private void loadCategories() {
		Integer counter = 0;
		String[] stringList = null;
		int filterCounter = 0;

		// An empty filter leaves filterCounter at 0, so no extra slots are reserved.
		if (filter != null) {
			if (filter.compareTo("") != 0) {
				stringList = filter.split(",");
				filterCounter = stringList.length;
			}
		} 

		// Counts come from tableName's rows in filter mode only; otherwise the plain categories
		// table is read.
		if (action == 0 && !AppUtils.isNullOrEmpty(tableName)) {
			showCounts = true;
		} else {
			showCounts = false;
		}

		if (showCounts) {
			database.loadTable(tableName, false, (String) null, (String) null);
		} else {
			database.resetTable("categories", "", "");
		}

		// Extra slots hold filter names with no database row. Slots left unused stay null but are
		// never read, because every loop stops at counter.
		categoryCounts = new Integer[database.getRowCount() + filterCounter];
		categoryNames = new String[database.getRowCount() + filterCounter];
		if (showCounts) {
			categoryCodes = new String[database.getRowCount() + filterCounter];
		}
		categoryColors = new String[database.getRowCount() + filterCounter];
		tickImages = new ImageView[database.getRowCount() + filterCounter];

		int c = 0;
		while (!database.isEof()) {
			// Every database category starts unticked; the filter pass below gives matches a
			// weight.
			categoryCounts[counter] = 0;
			categoryNames[counter] = database.getString("name");
			categoryColors[counter] = database.getString("olcolorcode");
			if (showCounts) {
				categoryCodes[counter] = database.getString("cc"); // from loadTable
			}
			counter++;
			database.moveNext();
		}

		c = counter; // total categories
		for (int i = 0; i < filterCounter; i++) {
			boolean found = false;

			for (int k = 0; k < c; k++) {
				if (categoryNames[k].compareTo(stringList[i]) == 0) {
					// Weights fall with position, so the first filter name gets the highest. For
					// "Work,Home", Work gets 3 and Home gets 2, which lets sortByCount later
					// restore that order.
					categoryCounts[k] = filterCounter - i + 1;
					found = true;
					break;
				}
			}

			if (!found) {
				// An unknown filter name is kept as a ticked row with an empty colour. Its count
				// entry stays null and is shown as "(0)".
				categoryColors[counter] = "";
				categoryNames[counter] = stringList[i];
				categoryCounts[counter] = filterCounter - i + 1;
				counter++;
			}
		}

		// The following lines will sort categories in alphanumeric order
		Integer counts = 0;
		String names = "";
		String colors = "";
		String codes = "";
		c = counter; // categories total
		// This exchange sort compares names case-insensitively and swaps all arrays together so
		// each index stays aligned; codes are swapped only when their array exists.
		for (int i = 0; i < c; i++) {
			for (int j = i + 1; j < c; j++) {
				if (categoryNames[i].compareToIgnoreCase(categoryNames[j]) > 0) {
					counts = categoryCounts[j];
					names = categoryNames[j];
					colors = categoryColors[j];

					categoryCounts[j] = categoryCounts[i];
					categoryNames[j] = categoryNames[i];
					categoryColors[j] = categoryColors[i];

					categoryCounts[i] = counts;
					categoryNames[i] = names;
					categoryColors[i] = colors;

					if (showCounts) {
						codes = categoryCodes[j];
						categoryCodes[j] = categoryCodes[i];
						categoryCodes[i] = codes;
					}
				}
			}
		}

		rowCount = counter;
		categoryCount = counter;

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		categoryTable.removeAllViews();

		// One width serves the colour bar, which is a child of tagBarLayout, and tagBarLayout
		// itself inside the row.
		int tickSize = V2vConfig.colorBarWidth * 2;
		for (int i = 0; i < c; i++) {
			LinearLayout tagBarLayout = new LinearLayout(this);
			tagBarLayout.setGravity(Gravity.CENTER_VERTICAL);

			// cat bar layout
			LinearLayout colorBar = new LinearLayout(this);
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
					tickSize, ViewGroup.LayoutParams.FILL_PARENT);
			tagParams.setMargins(1, 1, 8, 1);

			colorBar.setTag("ll_cat");
			colorBar.setBackgroundColor(CategoryColors
					.getDefaultColorByName(categoryColors[i]));

			tagBarLayout.setPadding(0, 0, 0, 0);
			tagBarLayout.addView(colorBar, tagParams);
			// Integer tags are the array index; CategoryRowClickListener uses them to find the
			// tapped category.
			tagBarLayout.setTag(i);

			// category name textview layout
			LinearLayout row = new LinearLayout(this);
			TextView textView = new TextView(this);
			ImageView tibImage = new ImageView(this);
			tibImage.setTag(i);
			tickImages[i] = tibImage;

			int tickImageSrc = R.drawable.ticknotstarted32;
			if (categoryCounts[i] > 0) {
				tickImageSrc = R.drawable.tickcompleted132;
			}

			tibImage.setBackgroundResource(tickImageSrc);
			row.setBackgroundResource(R.drawable.custom_bar_text_bg);
			row.setTag(i);
			row.setOnClickListener(new CategoryRowClickListener(this));
			textView.setPadding(5, 4, 0, 5);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(categoryNames[i]);
			textView.setTextSize(20);

			if (AppUtils.isSyncModeAuto()) {
				textView.setTextColor(Color.BLACK);
			} else {
				textView.setTextColor(Color.DKGRAY);
			}

			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumHeight(60);
			row.addView(tagBarLayout, tagParams);
			row.addView(textView, linearParams);

			if (showCounts) {
				TextView countTextView = new TextView(this);
				// This text is replaced just below by the bracketed count.
				countTextView.setText(categoryNames[i]);
				countTextView.setTextSize(16);
				String s = categoryCodes[i];

				if (AppUtils.isNullOrEmpty(s)) {
					s = "(0)";
				} else {
					s = "(" + s + ")";
				}
				countTextView.setText(s);

				if (AppUtils.isSyncModeAuto()) {
					countTextView.setTextColor(Color.BLACK);
				} else {
					countTextView.setTextColor(Color.DKGRAY);
				}
				row.addView(countTextView);
			}

			row.addView(tibImage); // tick/cross image
			categoryTable.addView(row, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A separator goes between rows, so none follows the last one.
			if (i < (rowCount - 1)) {
				ImageView line = new ImageView(this);
				line.setBackgroundResource(R.layout.line);
				line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						2));
				categoryTable.addView(line);
			}

		}

		// Shows a placeholder when there are no categories and no filter names.
		if (c == 0) {
			TextView noCategoryText = new TextView(this);
			noCategoryText.setText(R.string.no_categories);
			categoryTable.addView(noCategoryText);
		}
	}

	/**
	 * Orders the ticked categories by weight and joins them. For weights Work=3, Home=2, Misc=0
	 * with colours red and empty, selectedFilter becomes "Work,Home" and selectedColors
	 * "red,none". With refresh false, only these two fields are set; nothing is returned and the
	 * activity stays open.
	 */
	void finishWithResult(boolean refresh) {
		Bundle resultData = new Bundle();
		Intent rtnIntent = new Intent();

		if (refresh) {
			resultData.putInt("ACTION", action);
		}

		selectedFilter = "";
		selectedColors = "";
		// After this call the arrays are in weight order, but the row tags still point to name
		// order, which is why onSaveInstanceState rebuilds the rows.
		sortByCount();
		for (int i = 0; i < rowCount; i++) {
			if (categoryCounts[i] > 0) {
				if (selectedFilter.compareTo("") == 0) {
					selectedFilter = categoryNames[i];
				} else {
					selectedFilter += "," + categoryNames[i];
				}

				if (selectedColors.compareTo("") == 0) {
					if (categoryColors[i] == null
							|| "".compareTo(categoryColors[i]) == 0) {
						selectedColors = "none";
					} else {
						selectedColors = categoryColors[i];
					}
				} else {
					if (categoryColors[i] == null
							|| categoryColors[i].compareTo("") == 0) {
						selectedColors = selectedColors + "," + "none";
					} else {
						selectedColors = selectedColors + ","
								+ categoryColors[i];
					}
				}
			}
		}

		if (refresh) {
			if (calledFromWidget) {
				// Type 2 pushes the filter to a tasks widget and type 1 to an events widget. A
				// missing or non-numeric widget ID makes parseInt throw, and the catch logs it.
				if (widgetType == 2) {
					try {
						Logger.log("Filter Selected rtnFilter:" + selectedFilter);

						int mAppWidgetId = Integer.parseInt(widgetId);
						WidgetTasksProvider.updateAppWidgetFilter(this,
								AppWidgetManager.getInstance(this),
								mAppWidgetId, selectedFilter);
					} catch (Exception exc) {
						Logger.log("UpdateWidget TaskWidget Error:"
								+ exc.getMessage());
					}
				}

				if (widgetType == 1) {
					try {
						int mAppWidgetId = Integer.parseInt(widgetId);
						WidgetEventsProvider.updateWidgetText(this,
								AppWidgetManager.getInstance(this),
								mAppWidgetId, selectedFilter);
					} catch (Exception exc) {
						Logger.log("UpdateWidget TaskWidget Error:"
								+ exc.getMessage());
					}
				}
			}

			resultData.putString("OLCOLOR", selectedColors);
			resultData.putString("FILTER", selectedFilter);

			// Writes the selection straight to the row given by TABLE and ROWID in the extras.
			if (updateOnExit) {
				try {
					Logger.log("mRowid:" + rowId);
					Logger.log("strTable:" + table);

					database.updateCategories(table, rowId, selectedFilter, true);
				} catch (Exception exc) {
					Logger.log("Update Categories Error:" + exc.getMessage());
				}
			}

			rtnIntent.putExtras(resultData);
			setResult(Activity.RESULT_OK, rtnIntent);
			finish();
		}
	}

	// --- OPEN CATEGORY SCREEN FOR ADD ACTION ---
	final void openAddCategory() {
		// Request code 2 makes onActivityResult reload the list when the add screen returns
		// RESULT_OK.
		Intent intent = new Intent(this, VCCategory.class);
		intent.putExtra("ACTION", "add");
		startActivityForResult(intent, 2);
	}

	/**
	 * Orders the names, colours and weights by weight, highest first; for example, weights 0,3,2
	 * become 3,2,0. categoryCodes and tickImages are not moved.
	 */
	private void sortByCount() {
		int counts;
		String names;
		String colors;
		Integer c = rowCount;

		for (int i = 0; i < c; i++) {
			for (int j = i + 1; j < c; j++) {
				if (categoryCounts[i] < categoryCounts[j]) {
					counts = categoryCounts[j];
					names = categoryNames[j];
					colors = categoryColors[j];

					categoryCounts[j] = categoryCounts[i];
					categoryNames[j] = categoryNames[i];
					categoryColors[j] = categoryColors[i];

					categoryCounts[i] = counts;
					categoryNames[i] = names;
					categoryColors[i] = colors;
				}
			}
		}
	}

	private void refreshData() {
		// Called when the screen went off while this activity was away, so a password login is
		// started again.
		AppUtils.startPasswordLogin(this, database);
	}

	protected void restoreFilter(Bundle savedInstanceState) {
		// A missing saved filter, or any load failure, is swallowed and leaves the current list.
		try {
			selectedFilter = savedInstanceState.getString("rtnFilter");
			filter = selectedFilter;
			loadCategories();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 3 from a child is passed up to this activity's caller, which also closes
		// this screen. A failed request 109 is turned into the same result.
		if (resultCode == 3) {
			setResult(3, new Intent());
			finish();
		} else if (requestCode == 109
				&& resultCode != Activity.RESULT_OK) {
			setResult(3, new Intent());
			finish();
		}

		if ((requestCode == 2)
				&& (resultCode == Activity.RESULT_OK)) {
			loadCategories(); // refresh categories view
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorize_select_table);
		// Receives screen on and off broadcasts; it is unregistered in onDestroy.
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, intentFilter);

		addButton = (Button) findViewById(R.id.btn_categorize_add);
		okButton = (Button) findViewById(R.id.btn_categorize_ok);
		cancelButton = (Button) findViewById(R.id.btn_categorize_cancel);
		resetButton = (Button) findViewById(R.id.btn_categorize_reset);

		rowId = -1;

		database = new TaskDatabase(this);
		database.open();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			action = extras.getInt("ACTION");

			try {
				updateOnExit = extras.getBoolean("UPDATE_ON_EXIT");
				if (updateOnExit) {
					rowId = extras.getLong("ROWID");
					table = extras.getString("TABLE");
				}
			} catch (Exception ex0) {
				updateOnExit = false;
			}

			try {
				String callFrom = extras.getString("CallFromWidget");
				// A missing extra makes callFrom null, so compareTo throws and the catch sets the
				// flag to false.
				if (callFrom.compareTo("True") == 0) {
					calledFromWidget = true;
				}
			} catch (Exception ex1) {
				calledFromWidget = false;
			}

			try {
				widgetType = extras.getInt("WidgetType");
			} catch (Exception ex2) {
				widgetType = -1;
			}

			try {
				widgetId = extras.getString("WIDGETID");
			} catch (Exception ex3) {
				widgetId = "";
			}

			try {
				tableName = extras.getString("TABLENAME");
			} catch (Exception ex) {
				tableName = "";
			}
		}

		LinearLayout bll = (LinearLayout) findViewById(R.id.ll_bottom);
		if (AppUtils.isSyncModeAuto()) {
			bll.setBackgroundResource(R.drawable.my_table_corner_bottom);
		} else {
			bll.setBackgroundResource(R.drawable.my_table_corner_bottom_dark);
		}

		// On tablets the main panel's width is the shorter screen side, so it fits in either
		// orientation.
		final boolean isTabled = AppUtils.isTabletScreen(this);
		if (isTabled) {
			LinearLayout linearLayout = (LinearLayout) this
					.findViewById(R.id.ll_main);
			int displayWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			int displayHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			int width = 0;
			if (displayHeight < displayWidth) {
				width = displayHeight;
			} else {
				width = displayWidth;
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			linearLayout.setLayoutParams(layoutParams);
		}
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		ImageView img = (ImageView) this.findViewById(R.id.img_icon);

		int imgResource = R.drawable.btncats;
		// In filter mode there is no Add button, and the OK button is hidden further down.
		if (action == 0) { // filter
			addButton.setVisibility(View.GONE);
			title.setText(R.string.filter_categories);
		} else {
			title.setText(R.string.select_categories);
			imgResource = R.drawable.btncaticon;
		}

		img.setImageResource(imgResource);

		categoryTable = (LinearLayout) findViewById(R.id.TableLayout01);

		//
		// --- GET DATA FROM INTENT
		//
		filter = extras.getString("FILTER");
		if (filter == null)
			filter = "";

		// Needs categoryTable, filter, action and tableName to be set first, which is why it runs
		// here.
		loadCategories();

		//
		// --- ADD CATEGORY BUTTON CLICK
		//
		addButton.setOnClickListener(new AddCategoryClickListener(this));

		//
		// --- OK BUTTON CLICK
		//
		okButton.setOnClickListener(new OkClickListener(this));

		if (action == 0) {
			okButton.setVisibility(View.GONE);
		}

		//
		// --- CANCEL BUTTON CLICK
		//
		cancelButton.setOnClickListener(new CancelClickListener(this));

		resetButton.setOnClickListener(new ResetClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Logger.log("VCCategorize onDestory");
			// The database is released and nulled once; unregistering is tried only when a
			// receiver exists, and any error is swallowed.
			if (database != null) {
				database.release();
				database = null;
			}

			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreFilter(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// If the screen was turned off, refreshData starts the password login before the activity
		// resumes.
		if (ScreenReceiver.wasScreenOff()) {
			refreshData();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// With refresh false, this only fills selectedFilter and selectedColors and does not
		// finish the activity.
		finishWithResult(false);
		// The arrays were reordered by weight, so the rows are rebuilt to keep indexes aligned.
		filter = selectedFilter;
		loadCategories();
		savedInstanceState.putString("rtnFilter", selectedFilter);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}
}
