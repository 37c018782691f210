/*
 * Drives an expandable list of note categories, where each group is a category header built in
 * code and each child is either one note row inflated from a layout or, in grid mode, one row of
 * square note cells. Construction runs init, which reads display metrics and settings and finishes
 * with loadGroups; that method queries categories through the TaskDatabase and sizes the parallel
 * arrays categories and childLists. Each group's NoteList is built lazily by ensureChildList the
 * first time a child, count or id is asked for. Clicks update either a single highlighted row
 * (selectedRowId) or a multi-selection (selectedIds read through invertSelection).
 * loadSelectedRowIds turns that selection into selectedIdList before the delete or categorize
 * background tasks start, and reload clears the selection and rebuilds the groups.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NoteCategoryListAdapter extends BaseExpandableListAdapter {
	
	Context appContext;
	VCNotepad notepad;
	Activity activity = null;
	
	/**
	 * One entry per list group; when loadGroups finds uncategorized notes and no cate_names
	 * filter, index 0 is an extra group with id -1L.
	 */
	private ItemInfo[] categories = null;
	/**
	 * Parallel to categories and of the same length; entries stay null until ensureChildList
	 * builds them from the category name, except the uncategorized slot, which loadGroups fills
	 * directly.
	 */
	private NoteList[] childLists = null;
	/**
	 * Database object that queryCategories positions and loadGroups walks row by row; it is also
	 * the argument to AppSettings.getRowHeight, and its context owns the action menu dialog.
	 */
	TaskDatabase cursor;
	
	boolean showAll = false;
	/**
	 * A value of 1 drops the last-modified date from list rows in setRowUI.
	 */
	int displayMode = 0;
	/**
	 * Filter mode from the constructor; above 0, openNoteDetail hands the row to the notepad
	 * instead of starting the detail screen.
	 */
	int mode;
	boolean isActivityMode;
	String catFilter;
	
	
	/**
	 * Prepended to a picture path to form the bitmap cache key that setCellValues looks up.
	 */
	String imageKeyPrefix = "nc_";
	
	int windowWidth;
	
	LinearLayout.LayoutParams fillParams;
	LinearLayout.LayoutParams rowParams;
	LinearLayout.LayoutParams wrapHeightParams;
	/**
	 * Display density rounded up and kept at least 1, used to scale the one-pixel gaps between
	 * grid cells; a density of 1.5 gives 2.
	 */
	int density = 1;
	
	int widthPixels = 1024;
	int textSize;
	String searchText;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * True while taps toggle rows in and out of the multi-selection instead of opening notes.
	 */
	boolean selectMode = false;
	/**
	 * Set only by setSelectLink; while true, select mode cannot be left and the menu hides cancel,
	 * delete, categorize and clear-categories.
	 */
	private boolean multiSelectLocked = false;
	/**
	 * Last row tapped or long-pressed; outside select mode it is the one highlighted row.
	 */
	public long selectedRowId = -1; 
	/**
	 * Normally the ids chosen by the user; when invertSelection is true it holds the ids excluded
	 * from an otherwise full selection.
	 */
	HashSet<Long> selectedIds = new HashSet<Long>();
	/**
	 * Flat id list filled by loadSelectedRowIds, read by getSelectedIdsString and the background
	 * tasks.
	 */
	ArrayList<Long> selectedIdList = new ArrayList<Long>();
	boolean invertSelection = false;
	
	
	public boolean showImages = true;
	public boolean showDetails = false;
	
	/**
	 * Set from AppUtils.isAccountActive; only then does setRowUI read each row's share mode and
	 * read/write permission.
	 */
	boolean isWide = false;
	
	boolean isLarge;
	
	/**
	 * Turned on only by setGridMode; nothing in this class turns it off.
	 */
	private boolean gridMode = false;
	
	/**
	 * Number of note cells per grid row; setGridMode replaces the default 4 with 6 or 4.
	 */
	public int gridColumns = 4;
	/**
	 * cursor is assigned before init because init reads row height from it and loadGroups queries
	 * it; the context must be a VCNotepad, and activity stays null, so widget updates on click are
	 * skipped in this mode.
	 */
	public NoteCategoryListAdapter(TaskDatabase cdb, Context context, int windowWidth, String searchStr, String cat_filter, int filterMode, int displayMode, boolean showAll) { 
		super();
		this.cursor = cdb;
		this.isActivityMode = false;
		this.notepad = (VCNotepad) context;
		init(context, windowWidth,searchStr, cat_filter,filterMode,displayMode,showAll);
		
	}
	
	/**
	 * This overload sets activity mode: activity holds the context and notepad stays null, so taps
	 * update widget content instead of opening notes, and the progress and menu calls cast
	 * activity to MainTabActivity.
	 */
	public NoteCategoryListAdapter(TaskDatabase cdb, Context context, int windowWidth, String searchStr, String cat_filter, int filterMode, int displayMode, boolean showAll, boolean useActivityMode) { 
		super();
		this.cursor = cdb;
		this.isActivityMode = true;
		this.activity = (Activity) context;
		init(context, windowWidth,searchStr, cat_filter,filterMode,displayMode, showAll);
		
	}
	
	/**
	 * Builds the long-press menu as two parallel lists, labels and action ids, so the listener can
	 * map a tapped index back to an id. For an unlocked adapter already in select mode and not
	 * inverted, the menu holds six entries with ids 0, 1, 2, 10, 11 and 14; outside select mode,
	 * the first entry is the multi-select switch with id 20.
	 */
	public void showActionMenu(){
		
		try{
			
			ArrayList<String> strMenuItems = new ArrayList<String>();
			ArrayList<Integer> arrActionIds = new ArrayList<Integer>();
			
			int actionSelectAll = 0;
			int actionClearAll = 1;
			int actionCancelMulti = 2;
			
			int actionDelete = 10;
			int actionCategorize = 11;
			
			int actionClearCategories = 14;
			
			int actionMultiSelectMode = 20;
			
			
			if(selectMode){
				
				// Select all is offered only while not already inverted, since inverting is how
				// every row gets selected.
				if(invertSelection == false){
					strMenuItems.add(appContext.getString(R.string.select_all));
					arrActionIds.add(actionSelectAll);
				}
				
				strMenuItems.add(appContext.getString(R.string.clearall));
				arrActionIds.add(actionClearAll);
				
				if(multiSelectLocked == false){
					strMenuItems.add(appContext.getString(R.string.multi_select_cancel));
					arrActionIds.add(actionCancelMulti);
				}
				
			} else {
				
				strMenuItems.add(appContext.getString(R.string.multi_select_mode));
				arrActionIds.add(actionMultiSelectMode);
			}
			
			if(multiSelectLocked == false){
				
				strMenuItems.add(appContext.getString(R.string.menu_delete));
				arrActionIds.add(actionDelete);
				
				strMenuItems.add(appContext.getString(R.string.categorize));
				arrActionIds.add(actionCategorize);
				
				strMenuItems.add(appContext.getString(R.string.clear_all_categories));
				arrActionIds.add(actionClearCategories);
			}
			
			String[] items = strMenuItems.toArray(new String[strMenuItems.size()]);
			
			// The dialog is built on the database's context rather than appContext.
			AlertDialog.Builder builder = new AlertDialog.Builder(cursor.context);
			
	    	builder.setItems(items, new NoteCategoryActionMenuListener(this, arrActionIds));
	    	
	    	builder.setNegativeButton(R.string.cancel, new NoteCategoryActionMenuDismissListener(this));
	    	
	    	AlertDialog alert = builder.create();
	    	
	    	alert.show();
		
		
		}catch(Exception e){}
		
		
	}
	
	/**
	 * Only the notepad path acts; in filter mode above 0 the notepad takes the row itself,
	 * otherwise the detail screen is started for result with request code 1 and the row id passed
	 * as a string.
	 */
	protected void openNoteDetail(long rowId){
		
		if(notepad != null){
			
			if(mode > 0){
				notepad.onNoteSelected(rowId);
			} else {
				
				Intent i = new Intent(appContext, VCNotedetail.class);
			    i.putExtra("ACTION", "EDIT");
			    i.putExtra("SEARCH",searchText);
			    i.putExtra("ROWID", Long.toString(rowId));	
			    i.putExtra("SHOW_DELETE", true);
			    notepad.startActivityForResult(i, 1);
				
			}
			
		}
	}
	
	
	/**
	 * One list child equals one grid row of gridColumns cells, so cell index runs from
	 * childPos*gridColumns. With 4 columns, childPos 2 and 10 notes, notes 8 and 9 fill cells 0
	 * and 1 and cells 2 and 3 stay invisible. A recycled row keeps its cells and listeners; only
	 * their visibility and contents are reset.
	 */
	private LinearLayout buildChildRow(int group, int childPos, LinearLayout convertView){
		LinearLayout rowView = convertView;
		
		try{
			
			Logger.log("getChildRow:" + group + "," + childPos);
			
			if(convertView == null){
				rowView = new LinearLayout(appContext);
				
				rowView.setBaselineAligned(false);
				
				rowView.setTag("row");
				
				if(!AppUtils.isSyncModeAuto()) rowView.setBackgroundColor(Color.DKGRAY);
				
				
				// Zero size with weight 1 gives every cell an equal share of the row width; cells
				// after the first also get a left gap of density pixels.
				LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(0,0,1f);
				
				imgLayoutParams.setMargins(density*1, 0, 0, density*1);
				
				LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, 0, 1f);
				textLayoutParams.setMargins(0, 0, 0, density*1);
				
				for(int i=0;i<gridColumns;i++){
					
					SquareLayout llText = createGridCell();
						
					if(i==0){
						rowView.addView(llText,textLayoutParams);
					} else {
						rowView.addView(llText,imgLayoutParams);
					}
						
					
					llText.setOnLongClickListener(new NoteCategoryCellLongClickListener(this));
					llText.setOnClickListener(new NoteCategoryGridCellClickListener(this));
				}
				
			} else {
				rowView = convertView;
			}
			
			// INVISIBLE rather than GONE keeps empty cells taking their share of the width, so a
			// partly filled last row has cells the same size as full rows.
			for(int i=0; i<rowView.getChildCount();i++){
				rowView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			
			int k=0;
			// Stops at the row's end or the list's end, whichever comes first.
			for(int i=(childPos * gridColumns);i<(childPos+1) * gridColumns && i < childLists[group].getCount(); i++){
				
				LinearLayout llItem = (LinearLayout) rowView.getChildAt(k);
				
				llItem.setVisibility(View.VISIBLE);
				
				setCellValues(llItem, group, i);
				
				k++;
				
			}
		
		
		}catch(Exception e){
			Logger.log("getChildRowGrid Error:" + e.getMessage());
		}
		
		return rowView;
	}
	
	/**
	 * Expects the pressed view to contain a TextView tagged txtRowID holding the note id. Outside
	 * select mode the old selection is cleared first, so the menu then acts on the pressed row
	 * alone; the row is added but never removed here, so a long press does not deselect it.
	 */
	void itemLongClick(View view){
		
		try{
			
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			
			TextView txtRowID = (TextView) ((LinearLayout) view).findViewWithTag("txtRowID");
			long rowId = Long.parseLong(txtRowID.getText().toString());
			
			selectedRowId = rowId;
			
			if(!selectMode) clearSelection();
			
			if(activity != null) WidgetHelper.updateContent(activity, rowId, 1, true);
			
			// Works in inverted mode too: an unselected row there is one in the exclusion set, and
			// toggling removes it.
			if(!isSelected(rowId)) toggleSelected(rowId);
			
			this.notifyDataSetChanged();
			
			showActionMenu();
			
		}catch(Exception e){
			Logger.log("itemLongClick Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * In select mode a tap only flips the row's selection and returns before any note is opened or
	 * widget updated.
	 */
	void itemClick(View view){
		
		try{
			
			TextView txtRowID = (TextView) ((LinearLayout) view).findViewWithTag("txtRowID");
			long rowId = Long.parseLong(txtRowID.getText().toString());
			
			selectedRowId = rowId;
			
			if(selectMode){
				toggleSelected(rowId);
				this.notifyDataSetChanged();
				return;
			}
			
			if(notepad != null) openNoteDetail(rowId);
			
			if(activity != null) WidgetHelper.updateContent(activity, rowId, 1, false);
			
		}catch(Exception e){
			Logger.log("itemClick Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * Builds one cell: a vertical SquareLayout holding the RelativeLayout tagged rl plus a hidden
	 * txtRowID view. Inside rl, the picture ImageView must stay child 0 because setCellValues
	 * fetches it by index; over it sit the text block ll_txt (a thin color bar ll_cat above the
	 * title strName) and the bottom-right attachment icon imgAtt. Text size is 12 or 16 on phones
	 * and 15 or 18 on tablets, the smaller size when row height setting is 1.
	 */
	private SquareLayout createGridCell(){
		
		try{
			
			SquareLayout llCell = new SquareLayout(appContext);
			llCell.setOrientation(LinearLayout.VERTICAL);
			llCell.setBaselineAligned(false);
			
			RelativeLayout rl = new RelativeLayout(appContext);
			rl.setTag("rl");
			llCell.addView(rl, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			ImageView imgPhoto = new ImageView(appContext);
			imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			rl.addView(imgPhoto, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			int cellTextSize;
			if(AppUtils.isTabletScreen(appContext)){
				cellTextSize = (AppSettings.getRowHeight(cursor) == 1) ? 15 : 18;
			} else {
				cellTextSize = (AppSettings.getRowHeight(cursor) == 1) ? 12 : 16;
			}
			
			LinearLayout llText = new LinearLayout(appContext);
			llText.setOrientation(LinearLayout.VERTICAL);
			llText.setTag("ll_txt");
			
			LinearLayout llCat = new LinearLayout(appContext);
			LinearLayout.LayoutParams catParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, V2vConfig.colorBarWidth / 2);
			llCat.setTag("ll_cat");
			llText.addView(llCat, catParams);
			
			TextView strName = new TextView(appContext);
			strName.setTag("strName");
			strName.setPadding(5, 0, 5, 5);
			strName.setTextSize(cellTextSize);
			llText.addView(strName, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
			
			rl.addView(llText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			ImageView imgAttach = new ImageView(appContext);
			imgAttach.setTag("imgAtt");
			imgAttach.setImageResource(R.drawable.ic_attachment24);
			imgAttach.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams attachParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			attachParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			attachParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			attachParams.setMargins(5, 5, 5, 5);
			rl.addView(imgAttach, attachParams);
			
			TextView txtRowID = new TextView(appContext);
			txtRowID.setTag("txtRowID");
			txtRowID.setVisibility(View.GONE);
			llCell.addView(txtRowID);
			
			return llCell;
			
		}catch(Exception e){
			Logger.log("Get Grid Cell Error:" + e.getMessage());
			return null;
		}
		
	}
	
	/**
	 * Fills one grid cell for the note at childPosition of the group. Colors come from the note's
	 * category: outside auto sync mode the bar's alpha is forced to 0xee, and the cell background
	 * uses the same RGB with alpha 0x55 (auto) or 0x99. For a category color 0xff3366cc outside
	 * auto mode, the bar is 0xee3366cc and the background 0x993366cc.
	 */
	private void setCellValues(LinearLayout llItem, int groupPosition, int childPosition){
		
		try{
 			
			String strTitle = childLists[groupPosition].getTitle(childPosition);
        	long rowId = childLists[groupPosition].getRowId(childPosition);
        	boolean isShared = childLists[groupPosition].isShared(childPosition);
        	String attachFiles = childLists[groupPosition].getAttachFiles(childPosition);
        	
        	int cateColor = CategoryColors.getDefaultColorByName(CategoryColors.getItemCategoryName(appContext,"notes",rowId));
        	
        	if(!AppUtils.isSyncModeAuto()) cateColor = (cateColor & 0xffffff) | 0xee000000;
        	int backgroundColor = ((AppUtils.isSyncModeAuto()) ? (cateColor & 0xffffff) | 0x55000000 : (cateColor & 0xffffff) | 0x99000000);
        	
        	// A missing title shows as empty text rather than failing on trim.
        	if(strTitle == null) strTitle = "";
        	strTitle = strTitle.trim();
        	
        	try{
        		TextView txtRowID = (TextView) llItem.findViewWithTag("txtRowID");
            	txtRowID.setText(Long.toString(rowId));
        	} catch(Exception err){
        		Logger.log("Get txtRowID Error:" + err.getMessage());
        	}
        	
        	
        	//bind category color
        	try{
        		LinearLayout llCat = (LinearLayout) llItem.findViewWithTag("ll_cat");
            	llCat.setBackgroundColor(cateColor);
        	} catch(Exception err){
        		Logger.log("Set catcolor Error:" + err.getMessage());
        	}
        	
        	try{
        		
        		RelativeLayout rl = (RelativeLayout) llItem.findViewWithTag("rl");
        		rl.setBackgroundColor(backgroundColor);
        		
        		String picPath = null;
        		
        		try{
        			
        			// With images turned off picPath stays null, so the title fills the whole
        			// cell.
        			if(showImages){
        				picPath = AttachmentUtils.getItemDefaultPicture(appContext, rowId, 1, attachFiles);
        			}
        			
        			
        			
        			ImageView imgPhoto = (ImageView) rl.getChildAt(0);
            		imgPhoto.setVisibility(View.GONE);
            		
            		// The image view's tag records the picture path for this bind, null when there
            		// is none.
            		imgPhoto.setTag(picPath);
            		
            		if(!AppUtils.isNullOrEmpty(picPath)){
            			
            			Bitmap bm;
            			// The cache class is chosen by API level 12 (HONEYCOMB_MR1).
            			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            				bm = BitmapCache.get(imageKeyPrefix+ picPath);
            			} else {
            				bm = SupportBitmapCache.get(imageKeyPrefix+ picPath);
            			}
            			
            			//remove previous loader
            			if(llItem.getTag() != null){
            				handler.removeCallbacks(((PrintImageTask)llItem.getTag()));
            			}
            			
            			if(bm == null){
	            			PrintImageTask printImageTask = new PrintImageTask(this);
		            		printImageTask.fileName = picPath;
		            		printImageTask.imageView = imgPhoto;
		            		
		            		// The first load for a cell waits 50 ms; later rebinds of the same
		            		// cell wait 300 ms, so during fast scrolling the next rebind can
		            		// cancel a pending load before it runs.
		            		if(llItem.getTag() == null){
		            			handler.postDelayed(printImageTask, 50);
		            		} else {
		            			handler.postDelayed(printImageTask, 300);
		            		}
		            		
		            		llItem.setTag(printImageTask);
		            		
	            		} else {
	            			
	            			// A cache hit is shown at once with no loader posted.
	            			Logger.log("Image is in Cache:" + picPath);
	            			
	            			imgPhoto.setVisibility(View.VISIBLE);
		            		imgPhoto.setImageBitmap(bm);
	            			
	            		}
	            		
            		}
            		
        		}catch(Exception errPic){
        			Logger.log("Get Default Picture Error:" + errPic.getMessage());
        		}
        		
        		
        		TextView strNoteName = (TextView) rl.findViewWithTag("strName");
        		strNoteName.setText(strTitle);
    			
    			if(isShared){
    				AppUtils.setStrikeThrough(strNoteName, true);
            	}else{
            		AppUtils.setStrikeThrough(strNoteName, false);
            	}
    			
    			
    			strNoteName.setVisibility(View.VISIBLE);
        		
        		// Without a picture the title fills the cell with up to 50 lines; with one it
        		// becomes a two-line white caption on a translucent gray strip over the image.
        		if(AppUtils.isNullOrEmpty(picPath)){
        			strNoteName.setLayoutParams(fillParams);
            		strNoteName.setMaxLines(50);
            		strNoteName.setBackgroundColor(Color.TRANSPARENT);
            		
        			if(AppUtils.isSyncModeAuto()){
        				
        				strNoteName.setTextColor(Color.BLACK);
        			} else {
        				strNoteName.setTextColor(Color.WHITE);
        			}
        			
        		} else {
        			strNoteName.setLayoutParams(wrapHeightParams);
        			strNoteName.setTextColor(Color.WHITE);
        			strNoteName.setMaxLines(2);
        			strNoteName.setBackgroundColor(0x66555555);
        		}
        		
        		
        		ImageView imgAttach = (ImageView) rl.findViewWithTag("imgAtt");
        		
        		// The attachment icon appears only when the note has attachments and no picture is
        		// shown.
        		if(AttachmentUtils.hasAttachments(attachFiles) && AppUtils.isNullOrEmpty(picPath)){
        			imgAttach.setVisibility(View.VISIBLE);
        		} else {
        			imgAttach.setVisibility(View.GONE);
        		}
        		
        	} catch(Exception err){
        		Logger.log("Get strName Error:" + err.getMessage());
        	}
        	
        	LinearLayout llText = (LinearLayout) llItem.findViewWithTag("ll_txt");
        	
        	// In select mode the highlight follows selection membership; otherwise only
        	// selectedRowId is highlighted.
        	if(selectMode){
        		
        		if(isSelected(rowId)){
        			llItem.setBackgroundResource(R.drawable.custom_contact_row_selected);
        			llText.setBackgroundResource(R.drawable.custom_contact_row_selected);
            	}else{
            		llItem.setBackgroundResource(R.drawable.custom_contact_row);
            		llText.setBackgroundResource(R.drawable.custom_contact_row);
            	}
        		
        	} else {
        		
        		if(rowId == selectedRowId){
        			llItem.setBackgroundResource(R.drawable.custom_contact_row_selected);
        			llText.setBackgroundResource(R.drawable.custom_contact_row_selected);
            	}else{
            		llItem.setBackgroundResource(R.drawable.custom_contact_row);
            		llText.setBackgroundResource(R.drawable.custom_contact_row);
            	}
        	}
        	
        	
        	
        	
		} catch(Exception e){
			Logger.log("SetCellValues Error:" + e.getMessage());
		}
	}
	
	
	/**
	 * ensureChildList runs first so the group's NoteList exists before either path reads it. In
	 * list mode a row_note layout is inflated only when no view is recycled, and its click
	 * listeners are attached only then.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ensureChildList(groupPosition);
		
		if(gridMode){
			
			// Called on every grid child bind, before any cell image work.
			BitmapWorkerTask.init(appContext);
			
			return buildChildRow(groupPosition, childPosition, (LinearLayout)convertView);
		}
		
		LinearLayout rowView = (LinearLayout) convertView;
		
		if(rowView == null){
		
			LayoutInflater inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = (LinearLayout) inflater.inflate(R.layout.row_note, null);
			
			rowView.setOnLongClickListener(new NoteCategoryRowLongClickListener(this));
	    	rowView.setOnClickListener(new NoteCategoryRowClickListener(this));
    	
		}
		
		setRowUI(rowView, groupPosition, childPosition);
		
		return rowView;
	}
	
	/**
	 * Gathers one note's fields and hands them to NoteListRenderer.bindContactRow. The highlight
	 * follows the same rule as grid cells; share mode stays -1 and permission 0 unless isWide, and
	 * display mode 1 passes a null date.
	 */
	private void setRowUI(LinearLayout rowView, int groupPosition, int childPosition){
		
		try{
			
			long rowId = childLists[groupPosition].getRowId(childPosition);
			String strTitle = childLists[groupPosition].getTitle(childPosition);
			String attachFiles = childLists[groupPosition].getAttachFiles(childPosition);
			String strLastModified = childLists[groupPosition].getLastModified(childPosition);
			
			int rowHeight = AppSettings.getRowHeight(cursor);
			boolean isShared = childLists[groupPosition].isShared(childPosition);
				
			boolean isRowSelected = false;
			
			if(selectMode){
				
				isRowSelected = isSelected(rowId);
        		
        	} else {
        		
        		if(rowId == selectedRowId){
        			isRowSelected = true;
            	}
        	}
			
			int sync_permission = 0;
			int share_mode = -1;
			
			if(isWide){
				sync_permission = childLists[groupPosition].getShareReadWrite(childPosition);
				share_mode = childLists[groupPosition].getShareMode(childPosition);
				
            }
			
			
			
			if(displayMode == 1) strLastModified = null;
			
			NoteListRenderer.bindContactRow(appContext, rowView, rowId, strTitle, strLastModified, attachFiles, rowHeight, showImages,
					isLarge, isRowSelected, isShared, showDetails, share_mode, sync_permission);
			
		}catch(Exception e){
			Logger.log("setRowUI Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * Reads selectedIds through invertSelection, so in inverted mode every row not listed counts
	 * as selected; any error reports not selected.
	 */
	private boolean isSelected(long rowId){
		
		try{
			
			// in inverted mode the set holds the rows that are not selected
			if(invertSelection){
				
				return !selectedIds.contains(rowId);
				
			}else{
				return selectedIds.contains(rowId);
				
			}
			
		}catch(Exception e){
			
			Logger.log("isSelected Error:" + e.getMessage());
		}
		
		return false;
		
	}
	
	/**
	 * The argument is a group index. A null slot is rebuilt from that group's category name, which
	 * also covers slots reload cleared; on error the slot stays null.
	 */
	private void ensureChildList(int childNo){
		
		try{
			
			if(childLists[childNo] == null){
			
				String cateName = categories[childNo].getName();
				
				childLists[childNo] = new NoteList(this, cateName);
			
			}
		}catch(Exception e){
			Logger.log("setChildList Error:" + e.getMessage());
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ensureChildList(groupPosition);
		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ensureChildList(groupPosition);
		return childLists[groupPosition].getRowId(childPosition);
	}

	/**
	 * In grid mode a child is a row of cells, so the count is rounded up: 10 notes in 4 columns
	 * give 3 rows, and 0 notes give 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		ensureChildList(groupPosition);
		
		
		if(gridMode){
			
			return (int) Math.ceil((double)childLists[groupPosition].getCount()/gridColumns);
		}
		
		return childLists[groupPosition].getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return null;
	}

	@Override
	public int getGroupCount() {
		return categories.length;
	}

	/**
	 * Returns -1 for the uncategorized group built by loadGroups.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return categories[groupPosition].getId();
	}

	/**
	 * A recycled group view is the outer wrapper returned by buildGroupView; updateGroupView finds
	 * the inner row through its tag.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if(convertView == null){
			return buildGroupView(groupPosition, isExpanded);
		} else {
			return updateGroupView((LinearLayout) convertView, groupPosition, isExpanded);
		}
		
	}
	
	/**
	 * Builds a category header: a vertical wrapper holding the row tagged row, which carries a
	 * color bar (catColor), a hidden CATEGORY text, the bold name, the COUNT text and the expand
	 * or collapse ICON. When the stored checked flag differs from the list's expanded state, the
	 * flag is updated and the tree state is saved through the notepad or the widget helper,
	 * whichever is set.
	 */
	public LinearLayout buildGroupView(int groupPosition, boolean isExpanded){
		
		LinearLayout llGroup = new LinearLayout(appContext);
		
		llGroup.setBaselineAligned(false);
		llGroup.setGravity(Gravity.CENTER_VERTICAL);
		
		llGroup.setBackgroundColor(CategoryColors.getDefaultColorByName(categories[groupPosition].getDescription()));
		
		LinearLayout categoryColor = new LinearLayout(appContext);
		categoryColor.setTag("catColor");
		
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth,LayoutParams.MATCH_PARENT);
		lineLayoutParams.setMargins(1, 1, 8, 1);
		
		categoryColor.setBackgroundColor(CategoryColors.getDefaultColorByName(categories[groupPosition].getDescription()));
		llGroup.addView(categoryColor,lineLayoutParams);
		
		
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(15,LayoutParams.MATCH_PARENT);
		iconLayoutParams.setMargins(2, 5, 2, 5);
		
		
		if(categories[groupPosition].isChecked() != isExpanded){
			categories[groupPosition].setChecked(isExpanded);
			
			if(notepad != null) notepad.saveTreeMode();
			
			if(activity != null) WidgetHelper.saveTreeMode(activity, "notes");
		}
		
		
		TextView catName = new TextView(appContext);
		catName.setTag("CATEGORY");
		catName.setVisibility(View.GONE);
		catName.setText(categories[groupPosition].name);
		
		llGroup.addView(catName);
		
		
		TextView atvName = new TextView(appContext);
		atvName.setTextColor(Color.WHITE);
    	atvName.setTextSize(16);
    	atvName.setTypeface(null,Typeface.BOLD);
    	atvName.setTag("name");
    	atvName.setText(categories[groupPosition].name);
    	atvName.setPadding(2, 2, 2, 2);
    	
    	LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		textLayoutParams.setMargins(5, 3, 5, 3);
    	
    	
    	llGroup.addView(atvName,textLayoutParams);
    	
    	// A value of "-1" marks a count not yet known, so the group's list is built now to learn
    	// it.
    	if(categories[groupPosition].getValue().compareTo("-1") == 0){
    		
    		ensureChildList(groupPosition);
    	}
    	
    	// Whenever the list exists its size replaces the stored value; a category holding 7 notes
    	// shows "(7)", while "-1" still shows no count.
    	if(childLists[groupPosition] != null){
    		categories[groupPosition].setValue(Integer.toString(childLists[groupPosition].getCount()));
    	}
    	
    	String strCount = categories[groupPosition].getValue();
    	
    	TextView txtCount = new TextView(appContext);
    	txtCount.setTextColor(Color.WHITE);
    	txtCount.setTextSize(16);
    	txtCount.setTag("COUNT");
    	txtCount.setPadding(2, 2, 2, 2);
    	
    	if(strCount.compareTo("-1")!=0)
    		txtCount.setText("(" +strCount +")");
    	else
    		txtCount.setText("");
    	
    	llGroup.addView(txtCount);
    	
    	ImageView imgIcon = new ImageView(appContext);
    	
    	imgIcon.setTag("ICON");
    	
    	LinearLayout.LayoutParams movLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	movLayoutParams.setMargins(5, 12, 5, 12);
    	
    	if(isExpanded == true){
    		imgIcon.setBackgroundResource(R.drawable.collapse);
        	
        }else{
        	imgIcon.setBackgroundResource(R.drawable.expand);
        }
    	
    	llGroup.addView(imgIcon,movLayoutParams);
    	
    	
    	LinearLayout llLine = new LinearLayout(appContext);
    	llLine.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
    	lineParams.setMargins(0, 0, 0, 1);
    	
    	llGroup.setTag("row");
    	
    	llLine.addView(llGroup, lineParams);
    	
		return llLine;
		
	}
	
	/**
	 * Repeats buildGroupView's color, expansion-state, name, count and icon steps on an existing
	 * header found through its tags, without creating views; on any error the header is returned
	 * as it was.
	 */
	public LinearLayout updateGroupView(LinearLayout llMain, int groupPosition, boolean isExpanded){
		
		try{
		
			LinearLayout llGroup = (LinearLayout) llMain.findViewWithTag("row");
			
			llGroup.setBackgroundColor(CategoryColors.getDefaultColorByName(categories[groupPosition].getDescription()));
			LinearLayout categoryColor = (LinearLayout) llGroup.findViewWithTag("catColor");
	    	categoryColor.setBackgroundColor(CategoryColors.getDefaultColorByName(categories[groupPosition].getDescription()));
	    	
	    	if(categories[groupPosition].isChecked() != isExpanded){
	    		categories[groupPosition].setChecked(isExpanded);
	    		
	    		if(notepad != null) notepad.saveTreeMode();
	    		
	    		if(activity != null) WidgetHelper.saveTreeMode(activity, "notes");
	    	}
	    	
	    	
	    	AppUtils.setHiddenTextValue(llGroup, "CATEGORY", categories[groupPosition].name);
	    	
	    	AppUtils.setHiddenTextValue(llGroup, "name", categories[groupPosition].name);
	    	
	    	if(categories[groupPosition].getValue().compareTo("-1") == 0){
	    		
	    		ensureChildList(groupPosition);
	    	}
	    	
	    	if(childLists[groupPosition] != null){
	    		categories[groupPosition].setValue(Integer.toString(childLists[groupPosition].getCount()));
	    	}
	    	
	    	String strCount = categories[groupPosition].getValue();
	    	
	    	if(strCount.compareTo("-1")!=0)
	    		AppUtils.setHiddenTextValue(llGroup, "COUNT", "("+strCount+")");
	    	else 
	    		AppUtils.setHiddenTextValue(llGroup, "COUNT", "");
	    	
	    	ImageView imgIcon = (ImageView) llGroup.findViewWithTag("ICON");
	    	if(isExpanded == true){
	    		imgIcon.setBackgroundResource(R.drawable.collapse);
	        }else{
	        	imgIcon.setBackgroundResource(R.drawable.expand);
	        }
	    	
	    	
			
		}catch(Exception e){
			Logger.log("setMyGroupView Error:" + e.getMessage());
		}
		
		return llMain;
	}
	
	public String getCategoryKey(int groupPosition){
		
		// The uncategorized group gives an empty key.
		if(categories[groupPosition].getId() == -1L)
			return "";
		
		return categories[groupPosition].getName();
		
	}
	
	

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are never selectable through the list itself; taps are handled by the listeners set
	 * on each row or cell.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Action ids with the same values that showActionMenu pairs with its menu labels.
	 */
	final int actionSelectAll = 0;
	final int actionClearAll = 1;
	final int actionCancelMulti = 2;
	
	final int actionDelete = 10;
	final int actionCategorize = 11;
	
	final int actionClearCategories = 14;
	
	final int actionMultiSelectMode = 20;
	
	/**
	 * Bound to the looper of the thread that creates the adapter; grid image loaders are posted to
	 * it with a delay and cancelled through it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Order matters: appContext, searchText and catFilter must be set before loadGroups runs last,
	 * since it builds the uncategorized label from appContext and queries with the search text and
	 * filter. Text size is 18 or 22 for windows wider than 480, else 14 or 18, the smaller size
	 * when row height setting is 1; a density of 2.625 rounds up to 3.
	 */
	void init(Context context, int windowWidth, String searchStr, String cat_filter,int filterMode, int displayMode, boolean showAll){
		
		isLarge = AppSettings.isCateColorFullRow(context);
		
		this.displayMode = displayMode;
		this.showAll = showAll;

		mode = filterMode;
		catFilter = cat_filter;
		
		isWide = AppUtils.isAccountActive(context);
		if(AppUtils.isNullOrEmpty(searchStr)) searchStr = "";
		this.searchText = searchStr;
		
		this.windowWidth = windowWidth;
		
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		widthPixels = dm.widthPixels;
		
		
		density = (int) Math.ceil(dm.density);
		
		if(density < 1) density = 1;
		
		Logger.log("dm.density: " + dm.density);
		
		appContext = context;
		
		if(windowWidth > 480) {
			textSize = (AppSettings.getRowHeight(cursor) == 1) ? 18 : 22;
		} else {
			textSize = (AppSettings.getRowHeight(cursor) == 1) ? 14 : 18;
		}
		
		rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		rowParams.setMargins(5, 5, 0, 5);
		
		fillParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		wrapHeightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		loadGroups();
	}
	
	/**
	 * Without a cate_names value in the filter, a NoteList for the empty category name is built
	 * first. Only if it holds notes do the arrays get an extra leading slot for it; with 3
	 * category rows plus uncategorized notes both arrays have length 4, with the uncategorized
	 * group at index 0 and the query rows at 1 to 3.
	 */
	private void loadGroups(){
		
		String strCatNames = AppUtils.extractVcTagValue(catFilter,"cate_names");
		
		Logger.log("setGroups strCatFilter:" + catFilter);
		Logger.log("setGroups strCatNames:" + strCatNames);
		
		NoteList noCat = null;
		
		if(AppUtils.isNullOrEmpty(strCatNames)) {
    		
			noCat = new NoteList(this, "");
    	}
		
		int i = 0;
		cursor.queryCategories("notes", this.showAll, searchText, catFilter);
		
		if(AppUtils.isNullOrEmpty(strCatNames) && noCat != null && noCat.getCount() > 0){
			
			childLists = new NoteList[cursor.getCount() + 1];
			categories = new ItemInfo[cursor.getCount() + 1];
			categories[i] = new ItemInfo(this, -1L,appContext.getString(R.string.not_categorized),null,Integer.toString(noCat.getCount()));
	    	childLists[i] = noCat;
	    	
	    	i++;
			
		} else {
			childLists = new NoteList[cursor.getCount()];
			categories = new ItemInfo[cursor.getCount()];
		}
		
		// Copies every remaining query row into categories; their child lists stay null for
		// ensureChildList to fill on demand.
		while(!cursor.isAfterLast())
		{
			categories[i] = new ItemInfo(this,cursor.getLong("_id"),cursor.getString("name"),cursor.getString("olcolorcode"),cursor.getString("cc"));
			// Starting unchecked means the first header bind of an expanded group differs from the
			// flag and saves the tree state.
			categories[i].setChecked(false);
			
			cursor.moveToNext();
			i++;
		}
		
	}
	
	
	/**
	 * Only a true argument has any effect; once locked, nothing in this class unlocks,
	 * exitMultiSelect returns early and reload keeps select mode on.
	 */
	public void setSelectLink(boolean locked){
		
		if(locked == false) return;
		
		try{
			
			multiSelectLocked = true;
			selectMode = true;
			
		}catch(Exception e){
			
			Logger.log("setSelectLink Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * Flips the id's membership; whether membership means selected or excluded depends on
	 * invertSelection.
	 */
	private void toggleSelected(long rowId){
		
		try{
			
			if(selectedIds.contains(rowId)){
				selectedIds.remove(rowId);	
			} else {
				selectedIds.add(rowId);
			}
			
		}catch(Exception e){
			Logger.log("addSelected Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * Also leaves inverted mode, so an empty set then means nothing is selected; selectMode itself
	 * is untouched.
	 */
	public void clearSelection(){
		invertSelection = false;
		selectedIds.clear();
	}
	
	
	/**
	 * Does nothing while locked; otherwise clears the selection, leaves select mode, refreshes and
	 * hides the host's context menu, with a toast when showNotice is true.
	 */
	public void exitMultiSelect(boolean showNotice){
		
		try{
			
			if(multiSelectLocked) return;
			
			clearSelection();
			
			selectMode = false;
			this.notifyDataSetChanged();
			
			if(isActivityMode){
				((MainTabActivity) activity).hideContextMenu();	
			} else {
				notepad.hideContextMenu();
			}
			
			if(showNotice){
				Toast toast = Toast.makeText(appContext, appContext.getString(R.string.multi_select_off), Toast.LENGTH_SHORT);
				
				toast.show();
			}
			
			
		}catch(Exception e){ }
		
	}
	
	public void confirmDelete(){
		
		// One listener object receives both the Yes and the No button.
		DialogInterface.OnClickListener dialogClickListener = new NoteDeleteConfirmListener(this);

	    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
	    builder.setMessage(appContext.getString(R.string.delete_selected_item) + "?").setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show();
		
	}
	
	public boolean isCategoryChecked(int groupPosition){
		return categories[groupPosition].isChecked();
	}
	
	/**
	 * Does not refresh the list itself; the error paths in deleteRows and setItemCategories call
	 * notifyDataSetChanged right after it.
	 */
	public void reload(){
		
		clearSelection();
		
		if(multiSelectLocked == false){
			selectMode = false;
		}
		
		loadGroups();
		
		try{
			
			// This runs after loadGroups, so every category list is rebuilt lazily from its
			// category name. The uncategorized list that loadGroups just built is kept.
			for(int i=0; i < childLists.length;i++){
				if(categories[i].getId() != -1L) childLists[i] = null;
			}
			
		}catch(Exception e){}
	}
	
	/**
	 * Must run before the list asks for children, since getChildrenCount and getChildView branch
	 * on gridMode; with row height setting 1 there are 6 columns, so 13 notes make 3 grid rows.
	 */
	public void setGridMode(){
		
		gridMode = true;
		
		gridColumns = (AppSettings.getRowHeight(cursor) == 1) ? 6 : 4;
		
		
	}
	
	
	/**
	 * Shows a category chooser dialog; with no categories an info text replaces the list. The OK
	 * listener is given the picker's adapter so it can read the chosen categories, and the neutral
	 * and cancel buttons have their own listeners.
	 */
	public void showCategoryPicker(){
		
		try{
			
			ListView lvCategories;
			
			SelectCategoriesAdapter adapter = new SelectCategoriesAdapter(appContext);
			
			LinearLayout wrapper = new LinearLayout(appContext);
			lvCategories = new ListView(appContext);
			
			lvCategories.setAdapter(adapter);
			
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			
			
			 // In auto sync mode the dialog background is forced inverse.
			 if(AppUtils.isSyncModeAuto()) {
				 
				 builder.setInverseBackgroundForced(true);
			 }
			
			View addView;
			
			LinearLayout.LayoutParams layout_param;
			
			if(adapter.getCount() == 0){
				
				TextView infoText = new TextView(appContext);
				
				infoText.setText(R.string.no_categories);
				infoText.setPadding(20, 20, 20, 20);
				infoText.setGravity(Gravity.CENTER);
				addView = infoText;
				
				layout_param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				
			} else {
				addView = lvCategories;
				layout_param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}
			
	    	
			wrapper.addView(addView, layout_param);
	    	
	    	builder.setView(wrapper);
			
			
			
			builder.setTitle(R.string.select_categories)
			
	    	.setPositiveButton(R.string.ok, new NoteCategoryAddCategoriesListener(this, adapter))
	    	
	    	.setNeutralButton(R.string.category_name, new NoteCategoryOpenCategoryListener(this))
	    	
	    	.setNegativeButton(R.string.cancel, new NoteCategoryPickerDismissListener(this));

	    	AlertDialog dlg = builder.create();
	    	
	    	dlg.show();
			
			
		}catch(Exception e){
			Logger.log("SelectMembers Error:" + e.getMessage());
		}
		
	}
	
	/**
	 * Joins selectedIdList with commas after refreshing it: ids 5, 9 and 12 give "5,9,12", an
	 * empty selection gives "" and an error also gives "". In normal mode the order follows
	 * HashSet iteration, not any list order.
	 */
	public String getSelectedIdsString(){
		
		String name_list = "";
		try{
			loadSelectedRowIds();
			
			for(int i=0;i<selectedIdList.size();i++)
			{
				if(name_list.length() == 0){
					name_list = name_list + String.valueOf(selectedIdList.get(i));
				} else {
					name_list = name_list + "," + String.valueOf(selectedIdList.get(i));
				}
				
			}
			
		}catch(Exception e){Logger.log("getSelectedId Error:" + e.getMessage());
			return "";
		}
		
		return name_list;
	}
	
	
	/**
	 * In inverted mode every group list is walked, building lists that are still null, and each
	 * note id not excluded is added once even when it shows up in more than one group. In normal
	 * mode the chosen ids are copied as they are.
	 */
	final void loadSelectedRowIds(){
		
		try{
			
			Logger.log("GetSelectedRowIDs");
			
			selectedIdList.clear();
			
			// In inverted mode the list is every note id in the group lists, minus the rows
			// excluded in selectedIds.
			if(invertSelection){
				for(int g=0; g < childLists.length; g++){
					
					ensureChildList(g);
					if(childLists[g] == null) continue;
					
					for(int c=0; c < childLists[g].getCount(); c++){
						
						long rowId = childLists[g].getRowId(c);
						
						if(!selectedIds.contains(rowId) && !selectedIdList.contains(rowId)){
							
							selectedIdList.add(rowId);
							
						}
					}
				}
			} else {
				Iterator<Long> it = selectedIds.iterator();
				
				while(it.hasNext()){
					selectedIdList.add((long)it.next());
				}
			}
			
		}catch(Exception e){
			
			Logger.log("GetSelectedRowIDs Error:" + e.getMessage());
			
		}
		
		Logger.log("arr_rowids.size():" + selectedIdList.size());
		
	}
	
	
	
	/**
	 * An empty exclusion set in inverted mode means every row is selected.
	 */
	final void enterInvertMode(){
		invertSelection = true;
		selectedIds.clear();
	}
	
	
	
	/**
	 * Shows the host's progress indicator and starts the delete task; if starting fails, the
	 * groups are reloaded, the list refreshed and the indicator hidden again.
	 */
	final void deleteRows(){
		
		try{
			
			if(isActivityMode){
				((MainTabActivity) activity).showProgressIndicator();			
			} else {
				notepad.showProgressIndicator();
			}
			
	        
	        NoteDeleteRowsTask task = new NoteDeleteRowsTask(this);
	        task.execute(new String[0]);
	        
		}catch(Exception err){
			
			reload();
			this.notifyDataSetChanged();
			
			if(isActivityMode){
				((MainTabActivity) activity).hideProgressIndicator();
			} else {
				notepad.hideProgressIndicator();
			}
			
			Logger.log("DeleteRows Error: " + err.getMessage());
		}
		
	}
	
	
	final void showClearCategoriesDialog() {
		
		// One listener object receives both the Yes and the No button.
		DialogInterface.OnClickListener clearCategoryListener = new NoteCategoryClearCategoriesConfirmListener(this);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
	    builder.setMessage(appContext.getString(R.string.clear_all_categories) + "?")
	        .setPositiveButton(R.string.yes, clearCategoryListener)
	        .setNegativeButton(R.string.no, clearCategoryListener).show();
	}
	
	
	
	/**
	 * loadSelectedRowIds runs first so selectedIdList holds the target notes before the task
	 * starts; the task gets the category ids and createNew as the string "True" or "False". A
	 * failure to start reloads, refreshes and hides the progress indicator.
	 */
	void setItemCategories(String catIds, boolean createNew) {
		
		try{
			
			loadSelectedRowIds();
			
			if(isActivityMode){
				((MainTabActivity) activity).showProgressIndicator();
			} else {
				notepad.showProgressIndicator();
			}
			
			SaveCategoriesTask task = new SaveCategoriesTask(NoteCategoryListAdapter.this);
			task.execute(catIds, createNew ? "True" : "False");
			
		} catch(Exception err){
			
			reload();
			this.notifyDataSetChanged();
			
			if(isActivityMode){
				((MainTabActivity) activity).hideProgressIndicator();
			} else {
				notepad.hideProgressIndicator();
			}
			
			Logger.log("SetItemCategories Error: " + err.getMessage());
		}
		
		
	}
	
}
