/*
 * Lists the rows of the categories table, drawing each one as a colour strip, the category name
 * and, when an account is active, a share icon. The constructor opens the database and runs the
 * query. Every later call reads from that single result set by moving it to the requested
 * position. close releases the database, and the other methods must not be called after it.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryAdapter extends BaseAdapter {
    boolean showShare = false;

	private Integer defaultColor = Color.argb(255, 116, 88, 43);
	private Context context;

	private ContactDatabase database;
	public CategoryAdapter(Context c) {
		context = c;
		// Read only once, here; the recycled-row branch of getView relies on it staying the same
		// to find the icon at child index 2.
		showShare = AppUtils.isAccountActive(context);
		database = new ContactDatabase(context);
		database.open();
		database.query("categories", "","");
	}
	
	public void close() {
		try
		{
			if (database!=null)
			{
				database.close();
				database=null;
			}
		}
		catch(Exception ex){}   			
	}

//---returns the number of categories---
	public int getCount() {
		return database.getRowCount();
	}

//---returns the ID of an item---
	public Object getItem(int position) {
		// Returns the position itself, not a row object; the row id comes from getItemId.
		return position;
	}

	public long getItemId(int position) {
		// Moves the shared result set first, so the _id that is read belongs to this position.
		database.moveTo(position);
		return database.getInt("_id");
	}

//---returns the row view for a category---
	public View getView(int position, View view, ViewGroup parent) {
		try
		{
			database.moveTo(position);

			String strColor = database.getString("olcolorcode");
			Integer backgroundColor=CategoryColors.getDefaultColorByName(strColor);

			String rowId = database.getString( "name");
			String shareWith = database.getString( "item_share_with");
			// Only the stored value 1 counts as read-write; any other value shows the read-only
			// icon.
			boolean readWrite = database.getInt( "item_share_readwrite") == 1;

			LinearLayout layout;
			if (view == null)
			{
				LinearLayout colorLayout = new LinearLayout(context);
				// The strip is colorBarWidth*2 pixels wide, for example 5 gives 10 px.
				LinearLayout.LayoutParams colorBarParams = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth*2, ViewGroup.LayoutParams.MATCH_PARENT);
				// Weight 1 lets the name take the remaining width, which pushes the share icon to
				// the right edge.
				LinearLayout.LayoutParams lllpFill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

				// The 8 px right margin separates the strip from the name.
				colorBarParams.setMargins(1, 1, 8, 1);

				colorLayout.setTag("ll_cat");
				colorLayout.setBackgroundColor(backgroundColor);
				layout = new LinearLayout(context);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setPadding(0, 0, 10, 0);

				TextView rowText = new TextView(context);
				rowText.setText(rowId);
				rowText.setTextSize(20f);
				rowText.setPadding(5, 15, 5, 15);

				layout.addView(colorLayout,colorBarParams);
				layout.addView(rowText,lllpFill);

				if (showShare){
					ImageView imgShare = new ImageView(context);
					layout.addView(imgShare);
					// A null or empty share target hides the icon, so an unshared category shows
					// only the strip and the name.
					if (AppUtils.isNullOrEmpty(shareWith)){
						imgShare.setVisibility(View.GONE);
					}
					else{
						imgShare.setVisibility(View.VISIBLE);
						if (readWrite) {
							imgShare.setImageResource(R.drawable.share2readwrite);
						}
						else {
							imgShare.setImageResource(R.drawable.share2readonly);
						}
					}
				}
			}
			else
			{
				// A recycled row keeps the child order built above: the strip at 0, the name at 1
				// and the icon at 2.
				layout = (LinearLayout) view;
				LinearLayout colorLayout = (LinearLayout) layout.getChildAt(0);
				TextView rowText = (TextView) layout.getChildAt(1);

				colorLayout.setBackgroundColor(backgroundColor);
				rowText.setText(rowId);

				if (showShare){
					ImageView imgShare = (ImageView) layout.getChildAt(2);
					if (AppUtils.isNullOrEmpty(shareWith)){
						imgShare.setVisibility(View.GONE);
					}
					else{
						imgShare.setVisibility(View.VISIBLE);
						if (readWrite) {
							imgShare.setImageResource(R.drawable.share2readwrite);
						}
						else {
							imgShare.setImageResource(R.drawable.share2readonly);
						}
					}
				}
			}
			return layout;
		}
		catch(Exception e)
		{
			Logger.log("PhotoAdapter getView Error:"+e.getMessage());
			// On failure the incoming view, which may be null, is returned unchanged.
			return view;
		}

	}
}
