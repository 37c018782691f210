/*
 * Shows GroupItem rows as a color bar, a name and a checkbox; a name is checked when it is found
 * in checkedNames, which the constructor sorts so binarySearch can test membership. getView builds
 * a fresh row view when convertView is null and otherwise rebinds the recycled one by finding its
 * children through tags. The row whose rowId equals selectedId gets the selected background. New
 * rows get a FilterCategoryCheckListener on the checkbox, rebound rows a
 * FilterCategoryRebindCheckListener.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class GroupListAdapter extends BaseAdapter {
	Context context;
	ArrayList<GroupItem> rows;
	ArrayList<String> checkedNames;
	/**
	 * Rows whose rowId equals this value get the selected background; it starts at -1.
	 */
	public long selectedId = -1;
	public GroupListAdapter(Context context, ArrayList<GroupItem> rows, ArrayList<String> checkedNames) {
		super();
		this.rows = rows;
		this.checkedNames = checkedNames;
		// Sorts the caller's list itself, not a copy, so the caller also sees the sorted order.
		Collections.sort(checkedNames);
		this.context = context;
	}
	
	/**
	 * Rebinds a recycled view to a position; each child has its own try, so one missing child does
	 * not stop the others from updating.
	 */
	private LinearLayout updateRowView(LinearLayout mLayout1, int position)
	{
		try {
			// mLayout1 is the outer vertical layout from createRowView, and the inner row is found
			// by its "row" tag.
			LinearLayout row = (LinearLayout) mLayout1.findViewWithTag("row");
			long id = rows.get(position).rowId;
			String category = rows.get(position).displayName;
			// A null name becomes empty, so neither setText nor binarySearch receives null.
			if(category == null)
				category = "";
			if(id == selectedId)
				row.setBackgroundResource(R.drawable.custom_contact_row_selected);
			else
				row.setBackgroundResource(R.drawable.custom_contact_row);
			
			try {
				// The id and position text must be rewritten, since a recycled view still holds
				// those of the row it showed before.
				TextView txtR = (TextView) row.findViewWithTag("txtRowID");
				txtR.setText(Long.toString(id));
			} catch(Exception ex) {
				Logger.log("Get txtRowID Error:" + ex.getMessage());
			}
			try {
				TextView pos = (TextView) row.findViewWithTag("position");
				pos.setText(Integer.toString(position));
			} catch(Exception ex) {
				Logger.log("Get txtRowID Error:" + ex.getMessage());
			}

			try
			{
				TextView textView = (TextView) row.findViewWithTag("strName");
				textView.setText(category);
			}
			catch(Exception ex)
			{
				Logger.log("Get strName Error:" + ex.getMessage());
			}
			try
			{
				CheckBox chk = (CheckBox)row.findViewWithTag("chk");
				// binarySearch is negative when the name is absent, e.g. "Work" in
				// ["Home","Travel"] gives -3, so the box is unchecked.
				if(Collections.binarySearch(checkedNames, category) < 0)
					chk.setChecked(false);
				else
					chk.setChecked(true);
				// A new listener replaces the old one, so a click acts on this row's name rather
				// than the name the view showed last.
				chk.setOnClickListener(new FilterCategoryRebindCheckListener(this, category));
			}
			catch(Exception ex)
			{
				Logger.log("Get Check Error:" + ex.getMessage());
			}

			
			
			try{
				LinearLayout ll_cat = (LinearLayout) row.findViewWithTag("ll_cat");
				ll_cat.setBackgroundColor(CategoryColors.getDefaultColorByName(rows.get(position).colorCode));
			} catch(Exception ex) {
				Logger.log("Set catcolor Error:" + ex.getMessage());
			}
			
			// Line, row and outer layout are all set visible, whatever visibility the recycled
			// view was left with.
			ImageView line = (ImageView)mLayout1.findViewWithTag("lineImage");
			line.setVisibility(View.VISIBLE);
			row.setVisibility(View.VISIBLE);
			mLayout1.setVisibility(View.VISIBLE);
		}
		catch(Exception ex)
		{
			Logger.log("setRowView Error:" + ex.getMessage());
		}
		return mLayout1;
	}

	
	/**
	 * Builds a new row: an inner horizontal layout tagged "row" holding hidden id and position
	 * texts, color bar, name and checkbox, wrapped with a 2-pixel line image in a vertical layout.
	 */
	private LinearLayout createRowView(int position)
	{
		LinearLayout mLayout1 = new LinearLayout(context);
		mLayout1.setBaselineAligned(false);
		LinearLayout row;
		row = mLayout1;
		row.setTag("row");
		try
		{
			LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the name take the width left over by the color bar and checkbox.
			paramsRow.weight = 1;
			paramsRow.setMargins(2,10,2,10);
			 
			long id = rows.get(position).rowId;
			String category = rows.get(position).displayName;
			if(category == null)
				category = "";
			if(id == selectedId)
				row.setBackgroundResource(R.drawable.custom_contact_row_selected);
			else
				row.setBackgroundResource(R.drawable.custom_contact_row);
			CheckBox chk = new CheckBox(context);
			chk.setTag("chk");
			if(Collections.binarySearch(checkedNames, category) < 0)
				chk.setChecked(false);
			else
				chk.setChecked(true);
			chk.setOnClickListener(new FilterCategoryCheckListener(this, category));
			TextView textView = new TextView(context);
			textView.setText(category);
			textView.setTag("strName");
			AppUtils.applyTextAppearance(context, textView);
			if(AppUtils.isSyncModeAuto())
				textView.setTextColor(Color.BLACK);
			else
				textView.setTextColor(Color.WHITE);
			textView.setPadding(0, 2, 2, 2);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// hidden fields used to look the row back up
			TextView txtRow;
			txtRow = new TextView(context);
			txtRow.setTag("txtRowID");
			txtRow.setVisibility(View.GONE);
			txtRow.setText(Long.toString(id));
			row.addView(txtRow);
			TextView txtPos;
			txtPos = new TextView(context);
			txtPos.setTag("position");
			txtPos.setVisibility(View.GONE);
			txtPos.setText(Integer.toString(position));
			row.addView(txtPos);
			
			LinearLayout ll_cat = new LinearLayout(context);
			LinearLayout.LayoutParams paramcat = new LinearLayout.LayoutParams(
					V2vConfig.colorBarWidth * 2,
					LinearLayout.LayoutParams.FILL_PARENT);
			paramcat.setMargins(1, 1, 8, 1);
			ll_cat.setTag("ll_cat");
			ll_cat.setBackgroundColor(CategoryColors.getDefaultColorByName(rows.get(position).colorCode));
			row.setGravity(Gravity.CENTER_VERTICAL);
			
			// The add order sets the layout: color bar first, then the name, then the checkbox at
			// the end.
			row.addView(ll_cat, paramcat);

			row.addView(textView, paramsRow);
			row.addView(chk);

			
			LinearLayout nLayout = new LinearLayout(context);
			nLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams paramsRow2;
			paramsRow2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			
			nLayout.addView(row, paramsRow2);
			ImageView line = new ImageView(context);
			line.setBackgroundResource(R.layout.line);
			line.setTag("lineImage");
			line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
			nLayout.addView(line);
			// The result becomes the outer layout only here, so an exception earlier returns the
			// bare inner row instead.
			mLayout1 = nLayout;
		}
		catch(Exception ex)
		{
			Logger.log("getRowView Error:" + ex.getMessage());
		}
		return mLayout1;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a string, e.g. position 4 gives "4", not the GroupItem.
		return formatPosition(position);
	}
	
	public String formatPosition(int position)
	{
		String pos = Integer.toString(position);
		return pos;
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0; the row's real id lives in its hidden txtRowID text.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A freshly built row already holds this position's data, so it is returned without
			// rebinding.
			if (convertView == null)
			{
				convertView = createRowView(position);
				return convertView;
			}
			// A recycled view must be a LinearLayout; a failing cast is logged and the view is
			// returned unchanged.
			return updateRowView((LinearLayout) convertView, position);
		} catch (Exception ex) {
			Logger.log("getView Error:" + ex.getMessage());
			return convertView;
		}
	}
}
