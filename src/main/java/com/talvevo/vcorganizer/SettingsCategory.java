/*
 * Runs the category colour settings screen: a header bar, a "full row" checkbox, a sample preview
 * and a wrapped grid of colour cells, one per entry in CategoryColors.colorNames. onCreate opens a
 * TaskDatabase, derives cellSize from the display density, binds the views in setupViews and only
 * then starts CategoriesLoadTask. showColorPicker reads the index tag that populateColors puts on
 * each cell, stores it in selectedIndex, refreshes the sample through updateSampleColor and opens
 * a ColorPickerDialog. A screen on/off receiver is registered in onCreate and unregistered in
 * onDestroy, and onResume starts password login when the screen had gone off.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.ui.ColorPickerDialog;

public class SettingsCategory extends Activity {

	/**
	 * Fills colorSet with rows of cells, wrapping once the running width reaches 95% of colorSet's
	 * width; with a zero width (not yet laid out) every cell after the first opens a new row.
	 * Example with cellSize 100: colWidth is 120, and a 600 px panel gives panelWidth 570. Cells 0
	 * to 3 reach 480; cell 4 brings 600 >= 570, so the four-cell row is added and cell 4 starts a
	 * new row with totalWidth reset to 120. Cell 0 is built before the loop and gets
	 * CategoryRowClickListener; every later cell gets CategoryItemClickListener.
	 */
	final void populateColors(LinearLayout colorSet) {
		if (colorSet == null)
			return;
		
		Display display = getWindowManager().getDefaultDisplay();
		int panelWidth = (int) (colorSet.getWidth() * 0.95);
		// Each column costs the cell plus the 10 px left and right margins set on colLayout below.
		int colWidth = cellSize + 20;
		LinearLayout.LayoutParams colLayout = new LinearLayout.LayoutParams(
				cellSize, cellSize);
		colLayout.setMargins(10, 10, 10, 10);
		int totalWidth = 0;

		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout colorMainLayout = new LinearLayout(this);
		colorMainLayout.setGravity(Gravity.CENTER);
		colorMainLayout.setBackgroundResource(R.drawable.custom_contact_row);
		// The tag is the index into CategoryColors.colorNames; showColorPicker casts it back to
		// Integer.
		colorMainLayout.setTag(0); // store index
		colorMainLayout.setOnClickListener(new CategoryRowClickListener(this));

		// Swatches are drawn at 90% of cellSize inside a cellSize-square slot.
		GridCellColor mainGrid = new GridCellColor(this,
		CategoryColors.colorNames[0],
		(int) (cellSize * 0.9), (int) (cellSize * 0.9));
		colorMainLayout.addView(mainGrid, colLayout);
		rowLayout.addView(colorMainLayout);
		totalWidth = totalWidth + colWidth;

		for (int col = 1; col < CategoryColors.colorNames.length; col++) {
			LinearLayout colorLayout = new LinearLayout(this);
			colorLayout.setGravity(Gravity.CENTER);
			colorLayout.setBackgroundResource(R.drawable.custom_contact_row);
			colorLayout.setTag(col); // store index
			colorLayout
					.setOnClickListener(new CategoryItemClickListener(this));

			GridCellColor gridColor = new GridCellColor(this,
					CategoryColors.colorNames[col],
					(int) (cellSize * 0.9), (int) (cellSize * 0.9));
			colorLayout.addView(gridColor, colLayout);
			totalWidth = totalWidth + colWidth;
			if (totalWidth >= panelWidth) {
				colorSet.addView(rowLayout);
				// start a new row
				rowLayout = new LinearLayout(this);
				rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.addView(colorLayout);
				totalWidth = colWidth;
			} else {
				rowLayout.addView(colorLayout);
			}
		}
		
		// Adds the last row, which the loop only adds when it overflows.
		colorSet.addView(rowLayout);
	}

	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);

	}

	// ---- UI component ---

	final void showColorPicker(LinearLayout colorItem) {
		// A missing or non-Integer tag throws, and the catch below logs it without opening a
		// dialog.
		try {
			int index = (int) ((Integer) colorItem.getTag());
			Logger.log("ShowColorPicker index:" + index);
			// selectedIndex must be set before updateSampleColor, which reads it to choose the
			// preview colour.
			selectedIndex = index;
			updateSampleColor();
			// The picker opens on the default colour for the tapped name, not on any colour stored
			// earlier.
			int colorDefault = CategoryColors
					.getDefaultColorByName(CategoryColors.colorNames[index]);
			Logger.log("ShowColorPicker initColor:" + colorDefault);
			
			
			final ColorPickerDialog dialog = new ColorPickerDialog(this,
					colorDefault);
			dialog.show();

			// Add OK
			dialog.setOnColorSelectedListener(new ColorSelectionListener(this, colorItem, index));
		} catch (Exception ex) {
			Logger.log("ShowColorPicker Error:" + ex.getMessage());
		}
	}

	/**
	 * Opened in onCreate and released and set to null in onDestroy.
	 */
	TaskDatabase settingsStore;

	CheckBox fullRowCheck;
	TextView sampleText;
	LinearLayout sampleColorLayout;
	LinearLayout colorsLayout;
	/**
	 * Index into CategoryColors.colorNames for the colour shown in the sample; 0 until a cell is
	 * tapped.
	 */
	int selectedIndex = 0;
	
	// UI Layout Init
	float density = 1;

	BroadcastReceiver screenReceiver = null;

	ActionBar header;

	/**
	 * Cell edge in pixels, 0 until onCreate sets it, so populateColors only gives usable cells
	 * after onCreate.
	 */
	int cellSize;

	private void setActivityHeader() {
		header = new ActionBar();
		LinearLayout headerLayout = (LinearLayout) this
				.findViewById(R.id.ll_activity_header);

		Display display = getWindowManager().getDefaultDisplay();
		View headerView = header.createBar(this, R.drawable.settings,
				this.getString(R.string.settings_name) + ": "
						+ this.getString(R.string.category_name),
				display.getWidth(), display.getHeight(), false);
		headerLayout.addView(headerView);

		try {
			View btn = header.getLeftButton();
			// If the bar has no left button the error is only logged and the header stays without
			// a back action.
			btn.setOnClickListener(new SettingsBackListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}
	}

	// **** Event Handlers

	final void updateSampleColor() {
		// With the full-row setting the sample text is white on the category colour; otherwise
		// only the sample swatch is coloured and the text is black or white depending on sync
		// mode. Any exception, such as the views not yet being bound, is ignored.
		try {
			int color = CategoryColors.getDefaultColorByName(CategoryColors.colorNames[selectedIndex]);
			sampleColorLayout.setBackgroundColor(color);
			if (AppSettings.isCateColorFullRow(this)) {
				sampleText.setTextColor(Color.WHITE);
				sampleText.setBackgroundColor(color);
			} else {
				if (AppUtils.isSyncModeAuto())
					sampleText.setTextColor(Color.BLACK);
				else
					sampleText.setTextColor(Color.WHITE);
				sampleText.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception ex) {
		}
	}

	void setupViews() {
		try {
			setActivityHeader();

			LinearLayout mainLayout = (LinearLayout) this
					.findViewById(R.id.main_ll);
			if (AppUtils.isSyncModeAuto())
				mainLayout.setBackgroundResource(R.drawable.mybackground);
			else
				mainLayout.setBackgroundColor(Color.BLACK);

			AppUtils.setMainFrameSize(this, mainLayout);

			sampleText = (TextView) this.findViewById(R.id.tv_sample);
			
			fullRowCheck = (CheckBox) this.findViewById(R.id.chk_fullrow);		
			sampleColorLayout = (LinearLayout) this.findViewById(R.id.ll_sample_color); 
			

			// The checkbox starts from the stored full-row setting, which updateSampleColor reads
			// again.
			fullRowCheck.setChecked(AppSettings.isCateColorFullRow(this));
			fullRowCheck.setOnClickListener(new SettingsToggleListener(this));

			colorsLayout = (LinearLayout) this.findViewById(R.id.ll_colors);			
			
			// Runs last, after sampleText, sampleColorLayout and the setting are ready.
			updateSampleColor();
			

		} catch (Exception ex) {
			Logger.log("Set View Error:" + ex.getMessage());
		}
	}

	/**
	 * The window feature request must come before setContentView, or Android rejects it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.promptLicense(this);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_category);
		this.setTitle(this.getString(R.string.settings_name) + ": "
				+ this.getString(R.string.categorize_name));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		this.registerReceiver(screenReceiver, filter);

		settingsStore = new TaskDatabase(this);
		settingsStore.open();

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;

		// 50 dp in pixels, e.g. density 1.5 gives 75.
		cellSize = (int) (density * 50);

		setupViews();
		// Started after setupViews so that colorsLayout is already bound.
		new CategoriesLoadTask(this).execute();
	}

	/**
	 * The store is released and set to null before the receiver is removed; any exception here is
	 * swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			if (settingsStore != null) {
				settingsStore.release();
				settingsStore = null;
			}
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);

		} catch (Exception ex) {
		}
	}

	/**
	 * If the screen went off while away, password login starts before the screen resumes.
	 */
	@Override
	protected void onResume() {
		if (ScreenReceiver.wasScreenOff())
			AppUtils.startPasswordLogin(this, settingsStore);

		super.onResume();
	}

}
