/*
 * Builds list rows for the chosen category filters, one row per string in categories, each made
 * fresh with a color bar, the category name and a delete button. Every row after the first also
 * starts with an AND/OR label. The bar color is found by matching the category name against the
 * displayName of the entries. Clicks on the delete area and on the label go through
 * DeleteClickListener and FilterAndOrToggleClickListener. Both read the row position from the view
 * tag and report it to listener; while no listener is set, clicks do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//	Category filter list adapter	

public class FilterListAdapter extends BaseAdapter {
	
	/**
	 * Category names in row order; getCount and getView read it directly, so it must be non-null
	 * and its size sets the number of rows.
	 */
	ArrayList<String> categories = null;
	/**
	 * Applies to the whole adapter: every AND/OR label shows OR when true and AND when false. It
	 * is assigned only in the constructor, so a change needs a new adapter.
	 */
	private boolean orMode = true;
	/**
	 * Searched by displayName to find each category's color code; the first match wins.
	 */
	ArrayList<GroupItem> entries = null;
	/**
	 * Receives delete and AND/OR clicks; it stays null until setListener is called, and while it
	 * is null the click listeners do nothing.
	 */
	OnItemActionListener listener;
	
	private Context context;	
	
	/**
	 * Keeps the caller's list references as given, so later changes to them show up when rows are
	 * next built.
	 */
	public FilterListAdapter(Context context, ArrayList<String> categories,  ArrayList<GroupItem> entries, boolean orMode) {	
		this.entries = entries;
		this.categories = categories;
		this.context = context;
		this.orMode = orMode;
	}
	
	
	// Create a row
	private LinearLayout createRow(int position) {
		
		Resources res;

		// Created before the try so the catch path can still return it; on an exception the caller
		// gets this horizontal row, possibly only partly filled and without the separator wrapper.
		LinearLayout llContactRow = new LinearLayout(context);
		llContactRow.setTag("ll_row");
		llContactRow.setGravity(Gravity.CENTER_VERTICAL);
		try {
			String strCategory= categories.get(position);
			
			res = context.getResources();
			// A single dimension resource supplies the margin around the title and the delete
			// icon.
			int margin =res.getDimensionPixelSize(R.dimen.sp6);
			LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			margins.setMargins(margin, margin, margin, margin);	
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams deleteicon = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			deleteicon.setMargins(margin, margin, margin, margin);

			Logger.log("Adding Catgory:"+strCategory);
			
			LinearLayout llANDOR = null;
			TextView txtANDOR = null;
			
			// Only rows after the first get a connector, so n categories show n-1 AND/OR labels,
			// each joining a category to the previous one.
			if (position >0) {
			
				llANDOR = new LinearLayout(context);
				llANDOR.setTag("ll_ANDOR");
				llANDOR.setGravity(Gravity.CENTER);
				txtANDOR = new TextView(context);
				// Text color follows the sync mode: black in auto mode, white otherwise. The title
				// below uses the same rule.
				if (AppUtils.isSyncModeAuto()) {
					txtANDOR.setTextColor(Color.BLACK);
				}
				else {
					txtANDOR.setTextColor(Color.WHITE);					
				}
				
				txtANDOR.setTag("txtANDOR");
				txtANDOR.setTextSize(14);
				txtANDOR.setGravity(Gravity.CENTER);
				if (orMode) {
					txtANDOR.setText(context.getString(R.string.filter_or)+"    ");
				}
				else {
					txtANDOR.setText(context.getString(R.string.filter_and)+"    ");
				}
				llANDOR.addView(txtANDOR);
				llANDOR.setBackgroundResource(R.drawable.btn3);
				// This replaces the "ll_ANDOR" tag set above. FilterAndOrToggleClickListener casts the tag
				// to Integer, so it must stay the row position.
				llANDOR.setTag(Integer.valueOf(position));
				// The toggle reports through onItemRangeSelected(position, 1) rather than
				// onItemSelected, so the listener can tell it apart from a delete.
				llANDOR.setOnClickListener(
						new FilterAndOrToggleClickListener(this));
				
				LinearLayout.LayoutParams width25 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				width25.setMargins(3, 3, 3, 3);
				llContactRow.addView(llANDOR, width25);
			}
			
			LinearLayout sgrTitle;
			sgrTitle = new LinearLayout(context);				
			sgrTitle.setTag("ll_Title");
			sgrTitle.setGravity(Gravity.CENTER_VERTICAL);	

			LinearLayout sgrDelete;
			sgrDelete = new LinearLayout(context);				
			sgrDelete.setTag("ll_Delete");
			sgrDelete.setGravity(Gravity.CENTER);			
			sgrDelete.setBackgroundResource(R.drawable.custom_bar_text_bg);
			// As with the AND/OR label, this Integer replaces the "ll_Delete" tag set just above;
			// DeleteClickListener casts the tag to Integer.
			sgrDelete.setTag(Integer.valueOf(position));
			sgrDelete.setOnClickListener(new DeleteClickListener(this));			

			
			TextView txtTitle = new TextView(context);
			txtTitle.setTag("txtTitle");
		
			AppUtils.applyTextAppearance(context, txtTitle);
			txtTitle.setEllipsize(TruncateAt.END);
			txtTitle.setGravity(Gravity.CENTER_VERTICAL);
			if (AppUtils.isSyncModeAuto()) {
				txtTitle.setTextColor(Color.BLACK);
			}
			else {
				txtTitle.setTextColor(Color.WHITE);					
			}
			
			ImageView delete = new ImageView(context);
			delete.setImageResource(R.drawable.action_delete2);
			
			sgrDelete.addView(delete, deleteicon);
			txtTitle.setText(strCategory);
			
			LinearLayout llColorbar;
			llColorbar = new LinearLayout(context);
			// The bar here is twice V2vConfig.colorBarWidth wide, while ItemsAdapter rows use the
			// plain width.
			LinearLayout.LayoutParams lpColorbarWidth = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth*2, LayoutParams.MATCH_PARENT);
			lpColorbarWidth.setMargins(1, 1 , 8, 1);				
			llColorbar.setTag("ll_cat");			
			String colorName = "";
			
			// colorName stays empty when no entry's displayName matches the category; the search
			// runs again for every row built.
			for (int i=0 ; i< entries.size() ; i++) {
				if (AppUtils.isEqualNullSafe(strCategory, entries.get(i).displayName)) {
					colorName = entries.get(i).colorCode;
					break;
				}
			}
			llColorbar.setBackgroundColor(CategoryColors.getDefaultColorByName(colorName));
			sgrTitle.addView(llColorbar, lpColorbarWidth);	

			sgrTitle.addView(txtTitle, margins);		
			llContactRow.addView(sgrTitle,lp);
			llContactRow.addView(sgrDelete);
			llContactRow.setLayoutParams(lp);
			
			// Separator line imageview
			LinearLayout.LayoutParams marginsLine = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			
			// The row and a separator image 2 pixels high are wrapped in a vertical layout, and
			// this wrapper is what getView returns.
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(llContactRow, marginsLine);	
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.layout.line);
			img.setTag("lineImage");
			ViewGroup.LayoutParams lineParams = 
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 2	);
			img.setLayoutParams(lineParams);
			ll.addView(img);
			
			return ll;
			
		} catch (Exception e) {
			// Any failure, such as a position outside categories, is only logged.
			Logger.log("getContactRow Error:"+e.getMessage());
		}
		return llContactRow;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public String getCategory(int position) {
		return categories.get(position);
	}
	
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each call builds a new row, so nothing carries over from
		// recycled views.
		return createRow(position);
	}
	
	/**
	 * Replaces any earlier listener. The click listeners read this field when a click happens, so
	 * rows already on screen use the new one.
	 */
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

}
