package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.Logger;

import java.util.ArrayList;

/**
 * Adapter for an icon grid. The sources cross over by mode. In mode 0, names come from items and
 * ids come from SmileyParser by position. In any other mode, names come from IconManager by
 * position and ids come from item names.
 */
public class IconAdapter extends BaseAdapter
{
	private Context context;
	ArrayList<String> items = null;
	private int iconSet;
	public int mode = 0;

	public IconAdapter(Context context, ArrayList<String> items, int iconSet)
	{
		this.context = context;
		this.items = items;
		this.iconSet = iconSet;
	}

	/**
	 * Any failure leaves the recycled view's old image in place.
	 */
	private LinearLayout updateIcon(LinearLayout l, int position)
	{
		try {
			ImageView imageView = (ImageView) l.findViewWithTag("img");
			imageView.setImageResource(this.getIconResId(position));
		}
		catch(Exception ex) {
		}
		return l;
	}

	/**
	 * On error this returns the bare layout, so the row shows blank instead of failing.
	 */
	private LinearLayout createIconView(int position) {

		LinearLayout linearLayout = new LinearLayout(this.context);

		try {
			ImageView imageView = new ImageView(this.context);

			imageView.setTag("img");
			imageView.setAdjustViewBounds(true);

			LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParam.setMargins(10, 10, 10, 10);
			imageView.setLayoutParams(imageParam);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			imageView.setImageResource(this.getIconResId(position));

			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(imageView);
		}
		catch(Exception ex) {
		}
		return linearLayout;
	}

	public String getIconName(int position) {
		if(mode == 0) {
			return this.items.get(position);
		} else {
			return IconManager.iconTag(position);
		}
	}

	/**
	 * In mode 0, position must also lie within smileyResIds, because the count comes from items.
	 */
	public int getIconResId(int position) {
		if(mode == 0) {
			return SmileyParser.smileyResIds[position];
		} else {			
			String iconName = this.items.get(position);
			return IconManager.iconIdForIndex(iconName);
		}
	}

	/**
	 * A null list gives an empty grid.
	 */
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return this.getIconName(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view must be a LinearLayout from createIconView that holds an ImageView tagged
	 * "img".
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			if (convertView == null) {
				return createIconView(position);
			} else {
				return updateIcon((LinearLayout) convertView, position); 
			}
		}
		catch(Exception ex) {
			Logger.log("IconAdapter getView Error:" + ex.getMessage());
			return convertView;
		}
	}
}
