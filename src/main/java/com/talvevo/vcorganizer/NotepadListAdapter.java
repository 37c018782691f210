/*
 * Shows ContactDatabase notes either as a list with one note per row or as a grid of square cells,
 * and handles single and multi-select with a long-press action menu. getView picks the path: list
 * mode inflates row_note and passes the current cursor row to NoteListRenderer through bindRow,
 * while grid mode builds rows of columnCount cells in getRowGrid and fills each cell through
 * bindCell, which takes thumbnails from a bitmap cache or loads them with a delayed print-image
 * task. Clicks and long presses read the note id back from a hidden txtRowID view, update
 * selectedRowId and selectedIds, and call notifyDataSetChanged so the visible rows rebind. Menu
 * choices first gather ids into rowIds, then confirm and start background tasks for deleting or
 * categorizing, showing a progress indicator on whichever host screen the constructor stored.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class NotepadListAdapter extends BaseAdapter {
	Context context;
	ContactDatabase cursor;
	boolean visibleFlag = true;
	/**
	 * Formats and parses timestamps as 14 digits with no separators, from year down to seconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Filled from AppSettings.isCateColorFullRow in initialize and passed to NoteListRenderer as
	 * the premium argument.
	 */
	boolean premium = false;
	int textSize;
	int listMode;
	int displayHeight;
	int appWidgetId;

	// The row and cell params
	LayoutParams rowParams, fillParams, wrapParams;

	/**
	 * Prefix for bitmap cache keys and the thumbPath of image tasks. A picture at path p is cached
	 * under "nc_" + p.
	 */
	String cachePrefix = "nc_", searchText;
	boolean sharingEnabled;
	private boolean linkSelectionLocked=false;
	private boolean gridMode = false;
	/**
	 * Both flags are read on every bind, so a change shows after the next notifyDataSetChanged.
	 * showThumbnails off means bindCell never looks up a picture.
	 */
	public boolean showThumbnails = true, showDetails = false;
	/**
	 * Cells per grid row. enableGridMode sets it to 6 or 4, and getCount and getRowGrid both
	 * depend on it.
	 */
	public int columnCount=4;
	/**
	 * Replaced in initialize by the real screen width in pixels and by the display density rounded
	 * up.
	 */
	int screenWidth = 1024, density=1;

	// ###### BEGIN: Member variables and variables used by multi-select
	boolean multiSelect, selectAllMode;
	/**
	 * Set only by the constructor for the main-tab host. When non-null, clicks also call
	 * WidgetHelper.updateContent.
	 */
	Activity activity = null;
	/**
	 * Set only by the constructor for a VCNotepad host. openNote does nothing when it is null.
	 */
	VCNotepad notepad = null;
	// HashSet to store IDs
	HashSet<Long> selectedIds = new HashSet<Long>();
	/**
	 * Filled by collectSelectedRowIds and cleared on each call. It reflects the selection only at
	 * the moment of the last collect.
	 */
	ArrayList<Long> rowIds = new ArrayList<Long>();

	/**
	 * Id of the last clicked or long-pressed note. -1 means none. Outside multi-select it alone
	 * decides which row is highlighted.
	 */
	public long selectedRowId = -1;

	// Context menu items
	final int menuSelectAll = 0, menuClearAll = 1, menuCancelMulti = 2,
			menuDelete = 10, menuCategorize = 11, menuClearCategories = 14, menuMultiSelect = 20;

	/**
	 * Created on the thread that builds the adapter. bindCell posts delayed image tasks to it and
	 * removes them from it.
	 */
	Handler handler = new Handler();
	boolean usesMainTab=false;

	public NotepadListAdapter(Context context, ContactDatabase cursor, int listMode, int displayHeight, String sSearch, int appWidgetId, boolean usesMainTab) {
		this.usesMainTab=true;
		this.activity = (Activity) context;
		initialize(context, cursor, listMode, displayHeight, sSearch, appWidgetId);
	}
	
	public NotepadListAdapter(Context context, ContactDatabase cursor, int listMode, int displayHeight, String sSearch, int appWidgetId) {
		this.notepad = (VCNotepad) context;
		initialize(context, cursor, listMode, displayHeight, sSearch, appWidgetId);
	}

	/**
	 * Shared setup for both constructors. It must run before any getView, because the bitmap
	 * caches, text size, layout params and screen metrics all come from here.
	 */
	private void initialize(Context context, ContactDatabase cursor, int listMode,
			int displayHeight, String sSearch, int appWidgetId) {
		this.context = context;
		this.cursor = cursor;
		
		// The cache is chosen by API level, with HONEYCOMB_MR1 as the cutoff. bindCell makes the
		// same check, so a bitmap is looked up in the same cache it was stored in.
		if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
			BitmapCache.init();
		}else{
			SupportBitmapCache.init();
		}

		premium = AppSettings.isCateColorFullRow(context);
		this.sharingEnabled = AppUtils.isAccountActive(context);
		this.appWidgetId = appWidgetId;
		Logger.log("NoteListAdapter appWidgetId:" + this.appWidgetId);
		// An empty search becomes null rather than an empty string. A non-empty search is
		// lowercased a few lines below and later sent to the detail screen as the "SEARCH" extra.
		if (AppUtils.isNullOrEmpty(sSearch)) {
			this.searchText=null;
		} else {
			this.searchText = sSearch;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// Rounded up, so a density of 1.5 gives 2. The clamp keeps it at least 1, so the 1*density
		// grid margins in getRowGrid never drop to zero.
		density = (int)Math.ceil(metrics.density);
		if(density<1){
			density=1;
		}
		
		if (this.searchText != null) {
			this.searchText = this.searchText.toLowerCase();
		}
		this.listMode = listMode;
		this.displayHeight = displayHeight;
		Logger.log("NoteListAdapter sSearch:" + sSearch);
		Logger.log("NoteListAdapter strSearch:" + this.searchText);
		Logger.log("getContactRow note displayHeight:" + displayHeight);
		// Text size depends on screen height and row-height setting. For example, displayHeight
		// 800 with row height 2 gives 22, while displayHeight 480 with row height 1 gives 14.
		if(displayHeight>480){
			if(AppSettings.getRowHeight(this.cursor)==1){
				textSize = 18;
			}else{
				textSize = 22;
			}
		}else{
			if(AppSettings.getRowHeight(this.cursor)==1){
				textSize = 14;
			}else{
				textSize = 18;
			}
		}
		rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		rowParams.setMargins(5, 5, 0, 5);
		fillParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f);
		wrapParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Reads the current cursor row, so the caller must call moveToPosition first, as getView does.
	 * Any failure is only logged, so the row keeps whatever it showed before.
	 */
	private void bindRow(LinearLayout rowView) {
		try {
			
			long rowId = cursor.getLong("_id");
			
			String sName = cursor.getString("title");
			String sAtt = cursor.getString("att_files");
			String sLMTime = cursor.getString("lmtime");
			int rowHeight = AppSettings.getRowHeight(cursor);
			boolean vSelect = LinkUtils.hasLink(cursor.getString("slinks"));
			boolean bSelected=false;
			// In multi-select, highlighting follows isSelected, which also handles select-all
			// inversion. Otherwise only the single selectedRowId is highlighted.
			if (multiSelect) {
				bSelected = isSelected(rowId);
			} else {
				if (rowId == selectedRowId) {
					bSelected = true;
				}
			}
			int shareItemMode = -1;
			int shareReadWrite = 0;
			// Share columns are read only when an account is active. Otherwise the renderer gets
			// mode -1 and read/write 0.
			if (sharingEnabled) {
				shareItemMode = cursor
						.getInt("item_share_mode");
				shareReadWrite = cursor
						.getInt("item_share_readwrite");
			}
			// In listMode 1 the modification time is dropped, so the renderer gets a null time.
			if (this.listMode == 1) {
				sLMTime = null;
			}
			NoteListRenderer.bindContactRow(context,
					rowView, rowId, sName, sLMTime, sAtt, rowHeight, showThumbnails, premium,
					bSelected, vSelect, showDetails, shareItemMode, shareReadWrite);
		} catch (Exception ex) {
			Logger.log("setRowUI Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Fills one grid cell built by createCell with the note at the given cursor position. It finds
	 * child views by the tags set in createCell, so the two methods must agree on tags and on the
	 * picture being child 0 of "rl".
	 */
	private void bindCell(SquareLayout cellView, int position) {
		try {
			cursor.moveToPosition(position);

			String sName = cursor.getString("title");
			long rowId = cursor.getLong("_id");
			
			int btnColor;
			boolean vSelect = LinkUtils.hasLink(cursor.getString("slinks"));
			btnColor = CategoryColors.getDefaultColorByName(CategoryColors
					.getItemCategoryName(context,
							"notes", rowId));
			
			// Outside auto sync mode the category bar alpha is forced to 0xee. For example, opaque
			// red 0xffff0000 becomes 0xeeff0000.
			if (!AppUtils.isSyncModeAuto()) {
				btnColor = (btnColor & 0x00ffffff) | 0xee000000;
			}

			int defBackColor;
			
			if(AppUtils.isSyncModeAuto()){
				defBackColor = 1426063360; // 0x55000000
			}else{
				defBackColor = -1728053248; //0x99000000
			}
			
			// Because & binds tighter than |, this keeps the category RGB and takes the alpha from
			// defBackColor. Red 0xffff0000 outside auto sync mode gives 0x99ff0000.
			int backColor = btnColor & 0x00ffffff | defBackColor;
			if (sName == null) {
				sName = "";
			}
			sName = sName.trim();

			try {
				TextView txtRowID = (TextView) cellView
						.findViewWithTag("txtRowID");
				// The id is written into a hidden TextView, where onRowClick and onRowLongClick
				// parse it back with Long.parseLong.
				txtRowID.setText(Long.toString(rowId));
			} catch (Exception ex) {
				Logger.log("Get txtRowID Error:" + ex.getMessage());
			}
			// CATEGORY COLOR
			try {
				LinearLayout ll_cat = (LinearLayout) cellView
						.findViewWithTag("ll_cat");
				ll_cat.setBackgroundColor(btnColor);
			} catch (Exception ex) {
				Logger.log("Set catcolor Error:" + ex.getMessage());
			}

			// Background COLOR
			try {
				RelativeLayout rl = (RelativeLayout) cellView
						.findViewWithTag("rl");
				rl.setBackgroundColor(backColor);
			
				String sAtt = cursor.getString("att_files");
				
				String strPicture=null;
				try{
					if(this.showThumbnails){
						strPicture = AttachmentUtils.getItemDefaultPicture(
				    			context, rowId, 1, sAtt);
					}
					ImageView img = (ImageView) rl
						.getChildAt(0);
					// The picture stays hidden until a bitmap is shown, so a recycled cell never
					// briefly shows the previous note's image.
					img.setVisibility(View.GONE);
					img.setTag(strPicture);

					if (!AppUtils.isNullOrEmpty(strPicture)) {
						Bitmap newBitmap=null;
						if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
							newBitmap = BitmapCache.get(cachePrefix+strPicture);
						}else{
							newBitmap = SupportBitmapCache.get(cachePrefix+strPicture);
						}
						NotepadListPrintImageTask task=null;
						// A recycled cell keeps its last image task in its tag. Removing that task
						// from the handler stops a stale load from drawing into this cell.
						if (cellView.getTag() != null) {
							task = (NotepadListPrintImageTask) cellView.getTag();
							handler.removeCallbacks(task);
						}
						if(newBitmap==null){
							task = new NotepadListPrintImageTask(
									this);
							task.fileName = strPicture;
							task.imageView = img;
							task.thumbPath = cachePrefix;
							// Thumbnails are a sixth of the screen width. A 1080-pixel screen asks
							// for 180-pixel images.
							task.size = screenWidth/6;
							// A cell that has never had a task loads after 50 ms. A recycled cell
							// waits 300 ms, so fast scrolling cancels most loads before they
							// start.
							if (cellView.getTag() == null) {
								handler.postDelayed(
										task, 50);
							} else {
								handler.postDelayed(
										task, 300);
							}
							cellView.setTag(task);
						}else{
							Logger.log("Image is in Cache:"+strPicture);
							img.setVisibility(View.VISIBLE);
							img.setImageBitmap(newBitmap);
						}
					}
				}catch(Exception ex){
					Logger.log("Get Default Picture Error:"+ex.getMessage());
				}
				TextView txtItemName = (TextView) rl
						.findViewWithTag("strName");
				txtItemName.setText(sName);
				if (vSelect) {
					AppUtils.setStrikeThrough(txtItemName, true);
				} else {
					AppUtils.setStrikeThrough(txtItemName, false);
				}
				
				txtItemName.setVisibility(View.VISIBLE);
				// Without a picture the name fills the cell, up to 50 lines, on a clear
				// background. With a picture it is cut to 2 white lines on a translucent gray band
				// over the image.
				if(AppUtils.isNullOrEmpty(strPicture)){
					txtItemName.setLayoutParams(fillParams);
					txtItemName.setMaxLines(50);
					txtItemName.setBackgroundColor(Color.TRANSPARENT);
					if (AppUtils.isSyncModeAuto()) {
						txtItemName.setTextColor(Color.BLACK);
					}else{
						txtItemName.setTextColor(Color.WHITE);
					}
				}else{
					txtItemName.setLayoutParams(wrapParams);
					txtItemName.setTextColor(Color.WHITE);
					txtItemName.setMaxLines(2);
					txtItemName.setBackgroundColor(0x66555555);
				}
				// Show the attachment icon only when there is no picture
				ImageView imgAtt = (ImageView) rl.findViewWithTag("imgAtt");
				if (AttachmentUtils.hasAttachments(sAtt) && AppUtils.isNullOrEmpty(strPicture)) {
					imgAtt.setVisibility(View.VISIBLE);
				} else {
					imgAtt.setVisibility(View.GONE);
				}

			} catch (Exception ex) {
				Logger.log("Get strName Error:" + ex.getMessage());
			}

			// Highlight the selected cell
			LinearLayout ll_txt = (LinearLayout) cellView.findViewWithTag("ll_txt");
			if (multiSelect) {
				if (isSelected(rowId)) {
					cellView.setBackgroundResource(R.drawable.custom_contact_row_selected);
					ll_txt.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					cellView.setBackgroundResource(R.drawable.custom_contact_row);
					ll_txt.setBackgroundResource(R.drawable.custom_contact_row);
				}
			} else {
				if (rowId == selectedRowId) {
					cellView.setBackgroundResource(R.drawable.custom_contact_row_selected);
					ll_txt.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					cellView.setBackgroundResource(R.drawable.custom_contact_row);
					ll_txt.setBackgroundResource(R.drawable.custom_contact_row);
				}
			}

		} catch (Exception ex) {
			Logger.log("SetCellValues Error:" + ex.getMessage());
		}
	}

	// ###### BEGIN: Member methods used by multi-select
	private boolean isSelected(long id) {
		try {
			if (selectAllMode) {
				return !selectedIds.contains(id);
			} else {
				return selectedIds.contains(id);
			}
		} catch (Exception ex) {
			Logger.log("isSelected Error:" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Handles a long press on a list row or grid cell. It vibrates, reads the hidden id, narrows
	 * the selection to this note unless multi-select is on, refreshes, and opens the action menu.
	 */
	boolean onRowLongClick(View v) {
		try {
			TextView txtRowID;
			Vibrator v1 = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			v1.vibrate(50);
		    // Get the hidden _id value
	    	LinearLayout celltable =(LinearLayout)v;
			txtRowID = (TextView) celltable.findViewWithTag("txtRowID");
			long rowId = Long.parseLong(txtRowID.getText().toString());
			selectedRowId = rowId;
			// Outside multi-select a long press starts a fresh selection holding only this note.
			if (!multiSelect) {
				clearSelection();
			}
			
			if(activity!=null){
				WidgetHelper.updateContent(activity, rowId,1,true);
			}
			
			// The check makes sure a long press only ever adds the note to the selection and never
			// removes one already selected.
			if (!isSelected(rowId)) {
				toggleSelected(rowId);
			}
			notifyDataSetChanged();

			showActionMenu();
		} catch (Exception ex) {
			Logger.log("setOnLongClickListener Error:" + ex.getMessage());
		}
		// Returning true consumes the long press, so no click follows it when the finger lifts.
		return true;
	}

	private class ItemLongPressListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			return onRowLongClick(v);
		}
		
	}

	
	/**
	 * Used for inflated list rows. It acts only when the view's tag is the string "row" or a
	 * SquareLayout. Otherwise it returns false, leaving the long press unconsumed.
	 */
	private class NotepadListRowLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			Object tag = v.getTag();
			if (tag != null &&
					tag instanceof String &&
					((String)tag).equals("row"))
			return onRowLongClick(v);
			else if (tag != null &&
					tag instanceof SquareLayout) {
				Logger.log("Cell selected in grid");
				return onRowLongClick(v);
			}else{
				Logger.log("Cell selected in grid2");
			    return false;
			}
		}
	}

	private void toggleSelected(long id) {
		try {

			if (selectedIds.contains(id)) {
				selectedIds.remove(id);
			} else {
				selectedIds.add(id);
			}
		} catch (Exception ex) {
			Logger.log("addSelected Error:" + ex.getMessage());
		}
	}

	/**
	 * Turns the current selection into the concrete id list rowIds. In selectAllMode it walks the
	 * whole cursor and skips excluded ids. For example, with notes 1, 2 and 3 and exclusions {2},
	 * it gives [1, 3]. The walk leaves the cursor after the last row.
	 */
	final void collectSelectedRowIds() {
		try {
			Logger.log("GetSelectedRowIDs");
			rowIds.clear();
			if (selectAllMode) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long rowId = cursor
							.getLong("_id");
					if (!selectedIds.contains(rowId)) {
						rowIds.add(rowId);
					}
					cursor.moveToNext();
				}
			} else {
				Iterator<Long> itr = selectedIds.iterator();
				long rowId;
				// Outside select-all the order follows HashSet iteration, not the list order.
				while (itr.hasNext()) {
					rowId = itr.next();
					rowIds.add(rowId);
				}
			}
		} catch (Exception ex) {
			Logger.log("GetSelectedRowIDs Error:" + ex.getMessage());
		}
		Logger.log("arr_rowids.size():" + rowIds.size());
	}

	/**
	 * Starts select-all with no exclusions. isSelected then returns true for every id until
	 * toggles add exclusions.
	 */
	final void enterSelectAll() {
		selectAllMode = true;
		selectedIds.clear();
	}

	
	/**
	 * Builds an empty grid cell. Inside "rl" the picture comes first so it sits behind the name,
	 * then the "ll_txt" column with the "ll_cat" color bar and "strName", then the "imgAtt" icon
	 * at the bottom right. The hidden "txtRowID" sits directly in the cell. It returns null if
	 * building fails.
	 */
	private SquareLayout createCell() {
		try {
			SquareLayout cellLayout = new SquareLayout(context);
			cellLayout.setOrientation(LinearLayout.VERTICAL);
			cellLayout.setBaselineAligned(false);

			RelativeLayout rl = new RelativeLayout(context);
			rl.setTag("rl");
			LayoutParams rlParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			cellLayout.addView(rl, rlParams);

			// Default Picture
			ImageView imgDefPicture = new ImageView(context);
			imgDefPicture.setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addView(imgDefPicture, picParams);

			// Font size depends on the screen type and the row height
			int txtSize;
			// Cell text is 15 or 18 sp on tablets and 12 or 16 sp on phones. The smaller size in
			// each pair goes with row height 1.
			if (AppUtils.isTabletScreen(context)) {
				if(AppSettings.getRowHeight(cursor)==1){
					txtSize = 15;
				}else{
					txtSize = 18;
				}
			} else {
				if(AppSettings.getRowHeight(cursor)==1){
					txtSize = 12;
				}else{
					txtSize = 16;
				}
			}
			
			// The autoscale cell contains both the category color and strName
			LinearLayout autoscaleCell = new LinearLayout(context);
			autoscaleCell.setOrientation(LinearLayout.VERTICAL);
			autoscaleCell.setTag("ll_txt");

			// CATEGORY COLOR
			LinearLayout ll_cat = new LinearLayout(context);
			LayoutParams catParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					V2vConfig.colorBarWidth / 2);
			ll_cat.setTag("ll_cat");
			autoscaleCell.addView(ll_cat, catParams);

			// row name
			TextView strName = new TextView(context);
			strName.setTag("strName");
			strName.setPadding(5,0,5,5);
			strName.setTextSize(txtSize);
			autoscaleCell.addView(strName, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1.0f));
			rl.addView(autoscaleCell, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			// Attachment icon
			ImageView imgAtt = new ImageView(context);
			imgAtt.setTag("imgAtt");
			imgAtt.setImageResource(R.drawable.ic_attachment24);
			imgAtt.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			lp.setMargins(5, 5, 5, 5);
			rl.addView(imgAtt, lp);

			// Hidden text to store the row id
			TextView txtRowID = new TextView(context);
			txtRowID.setTag("txtRowID");
			txtRowID.setVisibility(View.GONE);
			cellLayout.addView(txtRowID);
			return cellLayout;
		} catch (Exception ex) {
			Logger.log("Get Grid Cell Error:" + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Does not gather ids itself. The delete menu entry calls collectSelectedRowIds before
	 * confirmDelete. If the task cannot be started, the list is requeried and the progress
	 * indicator is hidden again.
	 */
	final void deleteRows() {
		try {
			if(this.usesMainTab){
				((MainTabActivity)activity).showProgressIndicator();
			}else{
				notepad.showProgressIndicator();
			}
			SetDeleteRowsTask task = new SetDeleteRowsTask(
					this);
			task.execute();
		} catch (Exception ex) {
			requery();
			notifyDataSetChanged();
			if(this.usesMainTab){
				((MainTabActivity)activity).hideProgressIndicator();
			}else{
				notepad.hideProgressIndicator();
			}
			Logger.log("DeleteRows Error: " + ex.getMessage());
		}
	}

	/**
	 * Confirming calls setItemCategories with an empty category string and the add flag set.
	 */
	final void confirmClearCategories() {
		PromptConfirmListener listener = new PromptConfirmListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setMessage(
				context.getString(R.string.clear_all_categories) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	// ###### END: Member methods used by multi-select

	public String toIdString(int pos) {
		return Integer.toString(pos);
	}

	
	/**
	 * Labels and action codes are built in two parallel lists. NoteMenuItemActionListener maps the tapped
	 * index back through tempActions, so both lists must stay in step.
	 */
	public void showActionMenu() {
		try {
			ArrayList<String> tempItems = new ArrayList<String>();
			ArrayList<Integer> tempActions = new ArrayList<Integer>();
			if (multiSelect) {
				if (!selectAllMode) {
					tempItems.add(context.getString(R.string.select_all));
					tempActions.add(menuSelectAll);
				}
				tempItems.add(context.getString(R.string.clearall));
				tempActions.add(menuClearAll);

				if (!linkSelectionLocked) {
					tempItems.add(context
							.getString(R.string.multi_select_cancel));
					tempActions.add(menuCancelMulti);
				}

			} else {
				tempItems.add(context.getString(R.string.multi_select_mode));
				tempActions.add(menuMultiSelect);
			}
			// While link selection is locked, delete, categorize and clear categories are left
			// out, and so is leaving multi-select.
			if (!linkSelectionLocked) {
				tempItems.add(context.getString(R.string.menu_delete));
				tempActions.add(menuDelete);

				tempItems.add(context.getString(R.string.categorize));
				tempActions.add(menuCategorize);

				tempItems.add(context
						.getString(R.string.clear_all_categories));
				tempActions.add(menuClearCategories);
			}

			String[] items = tempItems.toArray(new String[tempItems.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					cursor.context);
			NoteMenuItemActionListener adapter = new NoteMenuItemActionListener(
					this, tempActions);
			builder.setItems(items, adapter);
			NoteActionMenuDismissListener dismissListener = new NoteActionMenuDismissListener(
					this);
			builder.setNegativeButton(R.string.cancel, dismissListener);
			builder.create().show();
		} catch (Exception ex) {

		}
	}
	
	/**
	 * With a positive appWidgetId the host only gets the chosen id. Otherwise the note opens in
	 * VCNotedetail for editing, with request code 1 and the id as a string extra.
	 */
	protected void openNote(long rowId){
		if(notepad!=null){
			if(appWidgetId>0){
				notepad.onNoteSelected(rowId);
			}else{
				Intent intent = new Intent(context, VCNotedetail.class);
				intent.putExtra("ACTION", "EDIT");
				intent.putExtra("SEARCH", this.searchText);
				intent.putExtra("ROWID",Long.toString(rowId));
				intent.putExtra("SHOW_DELETE",true);
				notepad.startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * In multi-select a click toggles the note in the selection. Otherwise it opens the note when
	 * a VCNotepad host exists, and updates widget content when a main-tab activity exists. Long
	 * press calls the same update with true; a click passes false.
	 */
	public void onRowClick(View v) {
		try {
			TextView txtRowID;
	    	// Get the hidden _id value
	    	LinearLayout celltable =(LinearLayout)v;
			txtRowID = (TextView) celltable.findViewWithTag("txtRowID");
			long rowId =Long.parseLong(txtRowID.getText().toString());
			selectedRowId = rowId;
			if (multiSelect) {
				// Add / remove row id to the selection
				toggleSelected(rowId);
				notifyDataSetChanged();
			} else {
				// Open the clicked note directly if not multiselect
				if(notepad!=null){
					openNote(rowId);
				}
				if(activity!=null){
					WidgetHelper.updateContent(activity, rowId, 1,false);
				}
			}
		} catch (Exception ex) {
			Logger.log(" setOnClickListener Error:" + ex.getMessage());
		}
	}

	void setItemCategories(String strCategories,
			boolean bAddCategory) {
		try {
			// Set the categories in a background task
			collectSelectedRowIds();
			if(this.usesMainTab){
				((MainTabActivity)activity).showProgressIndicator();
			}else{
				notepad.showProgressIndicator();
			}
			NotepadListSetCategoriesTask task = new NotepadListSetCategoriesTask(
					this);
			// params[0]=strCategories, params[1]=bAddCategory
			task.execute(strCategories, bAddCategory ? "True" : "False");
		} catch (Exception ex) {
			requery();
			notifyDataSetChanged();
			if(this.usesMainTab){
				((MainTabActivity)activity).hideProgressIndicator();
			}else{
				notepad.hideProgressIndicator();
			}
			Logger.log("SetItemCategories Error: " + ex.getMessage());
		}
	}
	
	/**
	 * Can only lock. Passing false returns at once, so once locked, multi-select stays on for the
	 * life of the adapter.
	 */
	public void setSelectLink(boolean lock){
		if(!lock){
			return;
		}
		try{
			this.linkSelectionLocked=lock;
			this.multiSelect=lock;
		}catch(Exception ex){
			Logger.log("setSelectLink Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Resets both the selection and select-all mode, but leaves multiSelect and selectedRowId as
	 * they are.
	 */
	public void clearSelection(){
		this.selectAllMode = false;
		selectedIds.clear();
	}

	/**
	 * Does nothing while link selection is locked. Otherwise it clears the selection, turns
	 * multi-select off, rebinds, hides the host's context menu and, if asked, shows a toast.
	 */
	public void exitMultiSelect(boolean toast) {
		try {
			if(linkSelectionLocked){
				// Multi-Select stays on while link selection is locked
				return;
			}
			clearSelection();
			multiSelect = false;
			this.notifyDataSetChanged();
			if(this.usesMainTab){
				((MainTabActivity)activity).hideContextMenu();
			}else{
				notepad.hideContextMenu();
			}
			if(toast){
				Toast.makeText(context,
					context.getString(R.string.multi_select_off),
					Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Drops the selection before reloading, so stale ids never outlive a data change. Multi-select
	 * stays on only while link selection is locked.
	 */
	public void requery() {
		try {
			clearSelection();
			if(!linkSelectionLocked){
				multiSelect = false;
			}
			cursor.requery();
		} catch (Exception ex) {
			Logger.log("CursorRequery Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Must be called before the list is shown, because it changes what getCount reports. Row
	 * height 1 gives 6 columns, anything else 4.
	 */
	public void enableGridMode(){
		this.gridMode = true;
		columnCount = AppSettings.getRowHeight(this.cursor)==1?6:4;
	}
	
	public void confirmDelete(){
		NotepadListDeleteConfirmListener listener = new NotepadListDeleteConfirmListener(this);
		new AlertDialog.Builder(context)
		.setMessage(context.getString(R.string.delete_selected_item) +"?")
		.setPositiveButton(R.string.yes, listener)
		.setNegativeButton(R.string.no, listener).show();
	}
	
	public void showCategoryPicker() {
		try {
			// Shows a category checklist. When there are no categories, a centered text message
			// takes the list's place. The OK, category-name and cancel buttons each get their own
			// listener.
			SelectCategoriesAdapter selectCats = new SelectCategoriesAdapter(
					context);

			LinearLayout ll_dialog = new LinearLayout(context);
			ListView lv_categories = new ListView(context);

			View catparent = lv_categories;
			lv_categories.setAdapter(selectCats);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			// THIS MAKES A WHITE BACK LISTBOX
			if (AppUtils.isSyncModeAuto()) {
				builder.setInverseBackgroundForced(true);
			}
			int count = selectCats.getCount();
			LinearLayout.LayoutParams lp;
			if (count == 0) {
				// Add a TextView("No categories exist.")
				TextView text = new TextView(context);
				catparent = text;
				text.setText(R.string.no_categories);
				text.setPadding(20, 20, 20, 20);
				text.setGravity(Gravity.CENTER);
				lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			} else {
				lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			ll_dialog.addView(catparent, lp);
			builder.setView(ll_dialog);
			builder.setTitle(R.string.select_categories)
					.setPositiveButton(R.string.ok,
							new NotepadListAddCategoriesListener(
									this, selectCats))
					.setNeutralButton(R.string.category_name,
							new NotepadListOpenCategoryListener(
									this))
					.setNegativeButton(R.string.cancel,
							new DialogDismissListener(
									this));
			builder.create().show();
		} catch (Exception ex) {
			Logger.log("SelectMembers Error:" + ex.getMessage());
		}
	}

	/**
	 * Joins rowIds with commas and no spaces, so [3, 7, 9] gives "3,7,9". An empty selection gives
	 * "".
	 */
	public String getSelectedIdsCsv() {
		String rowIdsCsv = "";
		try {
			collectSelectedRowIds();
			for (int i = 0; i < rowIds.size(); i++) {
				if (rowIdsCsv.length() == 0) {
					rowIdsCsv = rowIdsCsv + String.valueOf(rowIds.get(i));
				} else {
					rowIdsCsv = rowIdsCsv + "," + String.valueOf(rowIds.get(i));
				}
			}
		} catch (Exception ex) {
			Logger.log("getSelectedId Error:" + ex.getMessage());
			return "";
		}
		return rowIdsCsv;
	}

	/**
	 * In grid mode the count is rows, not notes. For example, 10 notes in 4 columns give ceil(2.5)
	 * = 3 rows.
	 */
	public int getCount() {
		int count = cursor.getCount();
		if(gridMode){
			// Make it a grid by dividing getCount by columnCount
			count = (int)Math.ceil(((double)count)/(double)columnCount);
		}
		return count;
	}

	/**
	 * Returns the position as a string, and getItemId always returns 0, so neither identifies a
	 * note. Ids come from the hidden txtRowID views.
	 */
	public Object getItem(int position) {
		return toIdString(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(gridMode){
			// Runs on every grid getView, before any cell can start a thumbnail load.
			BitmapWorkerTask.init(context);
			return getRowGrid(position, (LinearLayout)convertView);
		}else{
			LinearLayout celltable = (LinearLayout) convertView;
	    	// Listeners are attached only when a row is first inflated. Recycled rows keep them.
	    	if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				celltable = (LinearLayout)inflater.inflate(R.layout.row_note, null);
				celltable.setOnLongClickListener(new NotepadListRowLongClickListener());
				celltable.setOnClickListener(new ViewClickListener());
	    	} 
			cursor.moveToPosition(position); 
			bindRow(celltable);
			return celltable;
		}
	}

	
	/**
	 * baseRowCount is the grid row index. It fills cursor positions columnCount*baseRowCount up to
	 * the next row's start.
	 */
	private LinearLayout getRowGrid(int baseRowCount, LinearLayout celltable) {
		SquareLayout cellLayout;
		LinearLayout rowLayout;
		LayoutParams params;
		try {
			Logger.log("getChildRowGrid:" + baseRowCount);
			if (celltable == null){
				rowLayout = new LinearLayout(context);
				// The new row is returned even if building its cells fails
				celltable = rowLayout;
				rowLayout.setBaselineAligned(false);
				rowLayout.setTag("row");
				
				// Cells share the row width through weight 1. Every cell except the first gets a
				// density-scaled left margin, and all get a bottom margin, forming grid lines.
				params =  new LayoutParams(0, 0, 1.0f);
				params.setMargins(1*density,0,0,1*density);
				LayoutParams firstParams =  new LayoutParams(0, 0, 1.0f);
				firstParams.setMargins(0, 0, 0, 1*density);
				
				for(int x=0;x <columnCount;x++){
					cellLayout = createCell();
					if(x==0){
						rowLayout.addView(cellLayout, firstParams);
					}else{
						rowLayout.addView(cellLayout, params);
					}
					
					cellLayout.setOnLongClickListener(new ItemLongPressListener());
					cellLayout.setOnClickListener(new ButtonClickListener());
				}
			} 
			
			// Hide all cells before filling the row
			for(int x =0;x< celltable.getChildCount();x++){
				LinearLayout cell = (LinearLayout)celltable.getChildAt(x);
				cell.setVisibility(View.INVISIBLE);
			}
	
			int cpos = 0;
			// For example, row 2 of 10 notes in 4 columns covers positions 8 to 11. It stops at
			// 10, leaving cells 2 and 3 hidden.
			for(int x = columnCount*baseRowCount;x<(baseRowCount+1)*columnCount;x++){
				if(x>=cursor.getCount()){
					break;
				}
				cellLayout = (SquareLayout) celltable.getChildAt(cpos);
				cellLayout.setVisibility(View.VISIBLE);
				bindCell(cellLayout, x);
				cpos++;
			}
	
		} catch (Exception ex) {
			Logger.log("getChildRowGrid Error:" + ex.getMessage());
		}
		return celltable;
	}

	/**
	 * Grid cells forward clicks only when the clicked view is a SquareLayout.
	 */
	private class ButtonClickListener implements OnClickListener{
		public void onClick(View v) {
			if (v instanceof SquareLayout)
			onRowClick(v);
		}
	}

	private class ViewClickListener implements OnClickListener {
		public void onClick(View view) {
			onRowClick(view);
		}
	}


	/**
	 * Only closes the dialog. The adapter reference is stored but never used.
	 */
	final class DialogDismissListener implements DialogInterface.OnClickListener {
		NotepadListAdapter dialog;

		public DialogDismissListener(NotepadListAdapter dialog){
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			try{
				dialogInterface.dismiss();
			}catch(Exception ex){
				
			}
		}
	}
	
	final class PromptConfirmListener implements
			DialogInterface.OnClickListener {
		NotepadListAdapter activity;

		public PromptConfirmListener(NotepadListAdapter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts, clearing categories on the gathered selection.
			// Negative does nothing beyond the dialog closing.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				activity.setItemCategories("", true);
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			}
		}
	}

	final class NotepadListDeleteConfirmListener implements
			DialogInterface.OnClickListener {
		NotepadListAdapter activity;

		public NotepadListDeleteConfirmListener(NotepadListAdapter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts, starting deleteRows on the ids gathered before the
			// dialog opened.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				activity.deleteRows();
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			}
		}
	}
	

	final class NoteActionMenuDismissListener implements
			DialogInterface.OnClickListener {
		NotepadListAdapter activity;

		public NoteActionMenuDismissListener(NotepadListAdapter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}


	/**
	 * Maps a tapped menu index to its action through the list built in showActionMenu. The menu
	 * constants work as case labels only because they are final and set from constant values.
	 */
	final class NoteMenuItemActionListener implements
			DialogInterface.OnClickListener {
		ArrayList<Integer> actions;
		NotepadListAdapter activity;

		public NoteMenuItemActionListener(NotepadListAdapter activity,
				ArrayList<Integer> actions) {
			this.activity = activity;
			this.actions = actions;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				int action = actions.get(which).intValue();
				switch (action) {
				case menuCategorize:
					// The category picker opens only when the selection resolves to at least one
					// id. Otherwise a toast says nothing is selected.
					activity.collectSelectedRowIds();
					if (activity.rowIds.size() > 0) {
						activity.showCategoryPicker();
					} else {
						Toast.makeText(activity.context,
								R.string.no_selected_item,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case menuClearCategories:
					activity.confirmClearCategories();
					break;
				case menuSelectAll:
					// Switches to select-all with no exclusions and turns multi-select on.
					activity.enterSelectAll();
					activity.multiSelect = true;
					break;
				case menuClearAll:
					activity.clearSelection();
					break;
				case menuCancelMulti:
					activity.exitMultiSelect(true);
					break;
				case menuDelete:
					// Deleting is refused while link selection is locked. Otherwise ids are
					// gathered and the confirm dialog appears only if at least one is selected.
					if (activity.linkSelectionLocked) {
						Toast.makeText(
								activity.context,
								activity.context
										.getString(R.string.multi_select_locked),
										Toast.LENGTH_SHORT).show();
					} else {
						activity.collectSelectedRowIds();
						if (activity.rowIds.size() > 0) {
							activity.confirmDelete();
						} else {
							Toast.makeText(activity.context,
									R.string.no_selected_item,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case menuMultiSelect:
					activity.multiSelect = true;
					activity.notifyDataSetChanged();
					// The selection bar (delete, categorize, cancel) shows, as in NoteMenuItemActionListener.
					if (activity.usesMainTab) {
						((MainTabActivity) activity.activity).enterMultiSelect();
					} else {
						activity.notepad.showContextMenu();
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
			}
		}
	}
	
}
