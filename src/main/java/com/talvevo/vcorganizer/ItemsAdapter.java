/*
 * Builds list rows for a folder's items, reading each item from a TaskDatabase that works as a
 * cursor. getView moves the cursor to the requested position; then createRow builds a new row, or
 * updateRow refills a recycled one, from getCurrentItem. Each row shows a category color bar, an
 * icon chosen by type code (a contact's photo when one exists), the title, and hidden texts
 * holding the id, type and position. Taps go to FolderItemRowClickListener, which reads the
 * position back, stores the selection and calls one of the open*Editor methods. The Context must
 * be a FolderItemsList.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//	Folder items list adapter	

public class ItemsAdapter extends BaseAdapter {
	
	/**
	 * Used like a cursor: getView moves it to a position, then createRow, updateRow and
	 * FolderItemRowClickListener read db.getCurrentItem().
	 */
	TaskDatabase db;
	/**
	 * Display density from the resources, used to turn the 32dp icon size into pixels.
	 */
	float density;
	/**
	 * Screen height in pixels; createRow picks the title text size from it.
	 */
	int screenHeight;
	/**
	 * The same object as context, cast so the open*Editor methods can start activities for a
	 * result.
	 */
	FolderItemsList activity;
	
	boolean autoSelect = true;
	/**
	 * -1 means nothing is selected. A row shows as selected only when both its id and its type
	 * match; FolderItemRowClickListener sets these.
	 */
	public long selectedRowId = -1;
	public int selectedType = -1;
	boolean hasSelection = false;
	
	private Context context;	
	
	/**
	 * Density is read first; init then casts context to FolderItemsList, so any other Context
	 * throws ClassCastException here.
	 */
	public ItemsAdapter(Context context, TaskDatabase db ) {
		
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		density = dm.density;		
		init(context, db);
	}

	private void init(Context context, TaskDatabase db) {
		this.context = context;
		this.activity = (FolderItemsList)context;
		screenHeight = this.activity.getWindowManager().getDefaultDisplay().getHeight();
		this.db = db;			
	}
	
	// Update a row with the current data record
	private LinearLayout updateRow(LinearLayout llContactRow, int position) {
		// Refills a recycled row from the cursor's current item, so getView must move the cursor
		// first. Views are found by the tags createRow set: "row" for the inner layout and "img"
		// and "lineImage" in the wrapper it returned.
		String strName;

		try {
					
			LinearLayout rowLayout = 
					(LinearLayout) llContactRow.findViewWithTag("row");
			TextView txt;
			NotificationEntry item = db.getCurrentItem();
			
			long rowId = item.getId();
			strName = item.getTitle();
					
			ImageView img = (ImageView) llContactRow.findViewWithTag("img");
			String categoryName = "";
			// Type codes: 0 events, 1 tasks, 2 contacts, 3 notes, the same as in createRow and
			// FolderItemRowClickListener. Any other type leaves the old icon and an empty category name.
			switch (item.getType()) {
			// Contacts use their stored photo. A null or empty byte array, or any exception while
			// reading or decoding it, falls back to the default contact icon.
			case 2:				
				categoryName = CategoryInfo.getItemCategoryName(context, "contacts", item.getId());
				try {
					byte[] thePhoto = db.getContactPhoto(item.getId());
					if (thePhoto == null) {
						img.setImageResource(R.drawable.contacts24);
					}
					else {
						try {
							if (thePhoto.length == 0) {
								img.setImageResource(R.drawable.contacts24);
							}
							else {
								Bitmap bitmap =  BitmapFactory.decodeByteArray(thePhoto, 0, thePhoto.length);
								img.setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							img.setImageResource(R.drawable.contacts24);
							Logger.log("convert phtoto Error:"+e.getMessage());
						}
					}
				} catch (Exception e) {
					img.setImageResource(R.drawable.contacts24);
				}
				break;
			case 1: 
				categoryName = CategoryInfo.getItemCategoryName(context, "tasks", item.getId());
				img.setImageResource(R.drawable.tickcompleted1);
				break;
			case 3: 
				categoryName = CategoryInfo.getItemCategoryName(context, "notes", item.getId());
				img.setImageResource(R.drawable.note24);
				break;
			case 0: 
				categoryName = CategoryInfo.getItemCategoryName(context, "events", item.getId());
				img.setImageResource(R.drawable.cal24);
				break;
			} 			
			
			
			// Selected background
			if ((item.getId() == selectedRowId) && (item.getType() == selectedType)){
				// Both branches are needed because a recycled view may still carry the highlight
				// of the item it showed before.
				rowLayout.setBackgroundResource(R.drawable.custom_contact_row_selected);						
			}
			else {
				rowLayout.setBackgroundResource(R.drawable.custom_contact_row);					
			}					
			
			// Each hidden field is set in its own try, so one missing view is logged without
			// stopping the rest of the refresh.
			try {
				TextView txtID = (TextView) rowLayout.findViewWithTag("txtRowID");
				txtID.setText(Long.toString(rowId));
			} catch (Exception e) {
				Logger.log("Get txtRowID Error:"+e.getMessage());
			}

			try {
				// FolderItemRowClickListener parses this text to find the item, so it must match the new
				// position.
				TextView txtPosition = (TextView) rowLayout.findViewWithTag("position");
				txtPosition.setText(Integer.toString(position));
			} catch (Exception e) {
				Logger.log("Get position Error:"+e.getMessage());
			}
			
			try {
				TextView txtType = (TextView) rowLayout.findViewWithTag("type");
				txtType.setText(Integer.toString(item.getType()));
			} catch (Exception e) {
				Logger.log("Get position Error:"+e.getMessage());
			}
				 
			try {
				LinearLayout llColorbar = (LinearLayout) rowLayout.findViewWithTag("ll_cat");
				// categoryName is still empty here for a type code outside 0 to 3.
				llColorbar.setBackgroundColor(CategoryInfo.getDefaultColorByName(categoryName));	

			} catch (Exception e) {
				Logger.log("Set catcolor Error:"+e.getMessage());
			}
			
			try {
				txt = (TextView) rowLayout.findViewWithTag("strName");
				txt.setText(strName);
			} catch (Exception e) {
				Logger.log("Get strName Error:"+e.getMessage());
			}
			// These lookups are outside the inner tries; if the separator is missing, the outer
			// catch logs the error and the row is returned only partly updated.
			ImageView line = (ImageView) llContactRow.findViewWithTag("lineImage");
			line.setVisibility(View.VISIBLE);
			rowLayout.setVisibility(View.VISIBLE);
			llContactRow.setVisibility(View.VISIBLE);
			return llContactRow;
		} catch (Exception e) {
			Logger.log("setContactRow Error:"+e.getMessage());
		}
		return llContactRow;		
	}	
	// Create a row
	private LinearLayout createRow(int position) {
		
		// Builds a new row for the cursor's current item: a horizontal layout tagged "row",
		// wrapped with a separator in a vertical layout, and the wrapper is returned. If an
		// exception occurs, the bare inner row is returned without wrapper or separator.
		LinearLayout llContactRow = new LinearLayout(context);
		llContactRow.setBaselineAligned(false);
		llContactRow.setTag("row");
		try {

			// Text size comes from screen height and the row-height setting; e.g. height 800 gives
			// 16 with setting 1 and 20 otherwise, while 480 or less gives 14 or 16.
			int fieldHeight=16;

			if (screenHeight > 480) {				
				fieldHeight = AppSettings.getRowHeight(db)==1?16:20;
			}
			else {
				fieldHeight = AppSettings.getRowHeight(db)==1?14:16;
			}
			String strTitle;
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);			
			LinearLayout.LayoutParams iconParams;	

			lp.setMargins(5, 0, 0, 0);
			
			NotificationEntry item = db.getCurrentItem();
			
			long rowId = item.getId();
			strTitle = item.getTitle();
		
			if ((item.getId() == selectedRowId) && (item.getType() == selectedType)){
				llContactRow.setBackgroundResource(R.drawable.custom_contact_row_selected);						
			}
			else {
				llContactRow.setBackgroundResource(R.drawable.custom_contact_row);					
			}		

			TextView txtField = null;
			
			txtField = new TextView(context);
			txtField.setText(strTitle);
			txtField.setTag("strName");
			txtField.setTextSize(fieldHeight);
			txtField.setPadding(0, 2, 2, 2);				
			txtField.setGravity(Gravity.CENTER_VERTICAL);
			
			// Setting 1 keeps titles to one line; any other value gives two.
			if (AppSettings.getRowHeight(db)==1) {
				txtField.setLines(1);
			}
			else {
				txtField.setLines(2);
			}
		
			// Hidden views hold the row id, type and position so that updateRow and
			// FolderItemRowClickListener can read them back from the view.
			TextView txtRecordID = new TextView(context);
			txtRecordID.setTag("txtRowID");				
			txtRecordID.setVisibility(View.GONE);				
			txtRecordID.setText(Long.toString(rowId));
			llContactRow.addView(txtRecordID);
			
			TextView txtType = new TextView(context);
			txtType.setTag("type");		
			txtType.setVisibility(View.GONE);						
			txtType.setText(Integer.toString(item.getType()));
			llContactRow.addView(txtType);

			TextView txtPosition = new TextView(context);
			txtPosition.setTag("position");		
			txtPosition.setVisibility(View.GONE);						
			txtPosition.setText(Integer.toString(position));
			llContactRow.addView(txtPosition);
			
			// Attached to the inner row, which is the view FolderItemRowClickListener casts to
			// LinearLayout and searches for "position".
			llContactRow.setOnClickListener(new FolderItemRowClickListener(this));			
			
			String categoryName = "";
			ImageView img = new ImageView(context);
			img.setTag("img");
			switch (item.getType()) {
			case 2: 				
				categoryName = CategoryInfo.getItemCategoryName(context, "contacts", item.getId());
				try {
					byte[] thePhoto = db.getContactPhoto(item.getId());
					if (thePhoto == null) {
						img.setImageResource(R.drawable.contacts24);
					}
					else {
						try {
							if (thePhoto.length == 0) {
								img.setImageResource(R.drawable.contacts24);
							}
							else {
								Bitmap bitmap =  BitmapFactory.decodeByteArray(thePhoto, 0, thePhoto.length);
								img.setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							img.setImageResource(R.drawable.contacts24);
							Logger.log("convert phtoto Error:"+e.getMessage());
						}
					}
				} catch (Exception e) {
					img.setImageResource(R.drawable.contacts24);
				}
				break;
			case 1:
				categoryName = CategoryInfo.getItemCategoryName(context, "tasks", item.getId());
				img.setImageResource(R.drawable.tickcompleted1);
				break;
			case 3: 
				categoryName = CategoryInfo.getItemCategoryName(context, "notes", item.getId());
				img.setImageResource(R.drawable.note24);
				break;
			case 0: 
				categoryName = CategoryInfo.getItemCategoryName(context, "events", item.getId());
				img.setImageResource(R.drawable.cal24);
				break;
			} 			

			LinearLayout llColorbar;
			llColorbar = new LinearLayout(context);
			// Uses the plain configured bar width; the filter list doubles it.
			LinearLayout.LayoutParams lpColorbarWidth = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, LayoutParams.MATCH_PARENT);
			lpColorbarWidth.setMargins(1, 0, 1, 0);				
			llColorbar.setTag("ll_cat");

			llColorbar.setBackgroundColor(CategoryInfo.getDefaultColorByName(categoryName));	
			llContactRow.setGravity(Gravity.CENTER_VERTICAL);	
			llContactRow.addView(llColorbar,  lpColorbarWidth);
			
			// Turns 32dp into pixels; with density 1.5 this gives 48, and the cast drops any
			// fraction.
			int w = (int)(32 * density);				
			iconParams = new LinearLayout.LayoutParams(w, w);
			llContactRow.addView(img, iconParams);
			
			llContactRow.addView(txtField,lp);
			
			LinearLayout.LayoutParams marginsLine = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(llContactRow, marginsLine);	
			ImageView img2 = new ImageView(context);
			// The separator is a full-width image 2 pixels high below the row, the one updateRow
			// finds by "lineImage".
			img2.setBackgroundResource(R.layout.line);
			img2.setTag("lineImage");
			ViewGroup.LayoutParams lineParams = 
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 2	);
			img2.setLayoutParams(lineParams);
			ll.addView(img2);		
			return ll; 
			
		} catch (Exception e) {
			Logger.log("getContactRow Error:"+e.getMessage());
		}
		return llContactRow;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the database cursor.
		return db.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a string, not the item; e.g. position 7 gives "7".
		return formatPosition(position);
	}

	public String formatPosition(int position) {
		return Integer.toString(position);
	}	
	
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v = null;
		try {
			// Moving the cursor must come first, since createRow and updateRow both read
			// db.getCurrentItem().
			db.moveToPosition(position);
			if (convertView == null)
				v = createRow(position);
			else 
				v = updateRow((LinearLayout) convertView, position);
		} catch (Exception e) {
			Logger.log("SearchListAdapter getView Error:"+e.getMessage());
			// On failure the incoming convertView is returned unchanged, which is null when no
			// view was being recycled.
			return convertView;
		}
		
		return v;
	}	
	
	
	
	/**
	 * Each editor gets ACTION "EDIT" and the row id as the string extra "ROWID", and starts with
	 * its own request code: note 2, task 1, event 3, contact 4.
	 */
	protected void openNoteEditor(long rowId) {
		Intent intent;
		intent = new Intent(this.context ,VCNotedetail.class);
		intent.putExtra("ACTION", "EDIT" );
		intent.putExtra("ROWID", Long.toString(rowId));
		activity.startActivityForResult(intent, 2);
	}	

	protected void openTaskEditor(long rowId) {
		Intent intent;
		intent = new Intent(this.context ,VCTaskdetail.class);
		intent.putExtra("ACTION", "EDIT" );
		// Passes HideDelete true to the task editor.
		intent.putExtra("HideDelete", true);
		intent.putExtra("ROWID", Long.toString(rowId));
		activity.startActivityForResult(intent, 1);
	}

	protected void openContactEditor(long rowId) {
		Intent intent;
		intent = new Intent(this.context ,VCContactdetail.class);
		intent.putExtra("ACTION", "EDIT" );
		intent.putExtra("ROWID", Long.toString(rowId));
		activity.startActivityForResult(intent, 4);
	}	

	protected void openEventEditor(long rowId) {
		Intent intent;
		intent = new Intent(this.context ,VCEventpad.class);
		intent.putExtra("ACTION", "EDIT" );
		// Passes SKIP_SELECT and HideDelete, both true, to the event editor.
		intent.putExtra("SKIP_SELECT", true);			
		intent.putExtra("HideDelete", true);
		intent.putExtra("ROWID", Long.toString(rowId));
		activity.startActivityForResult(intent, 3);
	}
	
}
