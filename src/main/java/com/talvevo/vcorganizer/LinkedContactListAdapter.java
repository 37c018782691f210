/*
 * Supplies contact rows built in code, each a vertical wrapper holding a horizontal row (name
 * text, thin divider, delete button) above a bottom line. A row is built by createRow when no view
 * is recycled; a recycled view is refilled by bindRow. bindRow finds children by the string tags
 * set in createRow, and ContactRowClickListener reads the "position" tag, so all three must agree.
 * The row index travels as text in a hidden view inside the delete button. Errors are logged, and
 * the view is returned as far as it got.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LinkedContactListAdapter extends BaseAdapter {
	public long selectedId = -1;
	public int selectedPosition = -1;
	private Context context;
	ArrayList<ContactEntry> contacts = null;
	boolean dirty = false;
	ContactDatabase contactSource;
	VCLinkContacts activity;
	/**
	 * Read once in init; createRow uses it to choose the text size.
	 */
	int screenHeight;
	public LinkedContactListAdapter(Context context,ContactDatabase contactSource,
			ArrayList<ContactEntry> contacts) 
	{
		init(context,contactSource,contacts);	
	}
	
	private void init(Context context,ContactDatabase contactSource,
			ArrayList<ContactEntry> contacts) 
	{
		this.context = context;
		this.contacts = contacts;
		// The context must be a VCLinkContacts, or this cast throws; the click listener removes
		// rows through this reference.
		activity = (VCLinkContacts)context;
		this.contactSource = contactSource;
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
	}
	
	/**
	 * Gives the index as decimal text, e.g. 7 becomes "7"; getItem returns this string, not the
	 * ContactEntry.
	 */
	public String formatPosition(int position) {
		String pos = Integer.toString(position);
		return pos;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		if (contacts != null){
			return contacts.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return formatPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		try {
			// A non-null view is assumed to be one made by createRow, which is why it can be cast
			// to LinearLayout.
			if (view==null)
			{
				view = createRow(position);
			}				
			else
			{
				view = bindRow((LinearLayout)view,position);					
			}
			return view;		
		} catch (Exception e) {
			Logger.log( "LinksContactListAdapter getView Error:"+e.getMessage());
			// On failure the incoming view, possibly null, is handed back.
			return view;
		}
	}
	
	
	private LinearLayout bindRow(LinearLayout view,int position){		
		try {
			
			LinearLayout rowView = (LinearLayout)view.findViewWithTag("row");
			
			ContactEntry contact = contacts.get(position);
			String strDisplay = contact.getName();
			// Shows the name alone, the detail alone when the name is empty, or both, e.g. "Ann"
			// and "Work" give "Ann (Work)"; createRow applies the same rule.
			if (!AppUtils.isNullOrEmpty(contact.getDetail())){
				if (AppUtils.isNullOrEmpty(strDisplay))
					strDisplay = contact.getDetail();
				else
					strDisplay += " (" + contact.getDetail() + ")";
			}
			
			// Each lookup has its own guard, so a missing name view does not stop the position
			// update below.
			try {
				TextView name = (TextView)rowView.findViewWithTag("strName");
				name.setText(strDisplay);
			}catch (Exception err)
			{
				Logger.log("Get strName Error:" + err.getMessage());
			}
			
			try {
				LinearLayout llpen = (LinearLayout)rowView.findViewWithTag("llpen");
				TextView position1 = (TextView)llpen.findViewWithTag("position");
				// The position must be rewritten on reuse, or the delete button would remove the
				// row this view showed before.
				position1.setText(Integer.toString(position));
			}catch (Exception deleteErr)
			{
				Logger.log("Get action Error:" + deleteErr.getMessage());
			}
			
			// Visibility is reset on every bind.
			ImageView v = (ImageView)view.findViewWithTag("lineImage");
			v.setVisibility(View.VISIBLE);
			rowView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			return view;
		} catch (Exception e) {
			Logger.log( "setContactRow Error:"+e.getMessage());			
			return view;
		}
	}
	
	private LinearLayout createRow(final int position){
		LinearLayout rowView = new LinearLayout(context);
		rowView.setBaselineAligned(false);
		activity.registerForContextMenu(rowView); 
		
		rowView.setTag("row");
		try {

			int textsize = 14;
			// Above 480 pixels of screen height the text grows from 14 to 16.
			if (screenHeight > 480)
			{
				textsize = 16;
			}
			
			//** String row for display ***//
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			// With weight 1, the name takes the width left over by the divider and the 80-pixel
			// button.
			lp1.setMargins(5, 0, 0, 0);
			
			ContactEntry contact = contacts.get(position);
			String strDisplay = contact.getName();
			if (!AppUtils.isNullOrEmpty(contact.getDetail())){
				if (AppUtils.isNullOrEmpty(strDisplay))
					strDisplay = contact.getDetail();
				else
					strDisplay += " (" + contact.getDetail() + ")";
			}
			
			//* TextView name *//
			TextView name = new TextView(context);
			name.setText(strDisplay);
			name.setTag("strName");
			name.setTextSize(textsize);
			name.setPadding(0, 2, 2, 2);
			name.setGravity(Gravity.CENTER_VERTICAL);
			// A fixed two lines keeps every row the same height.
			name.setLines(2);
			rowView.addView(name,lp1);
			
			ImageView vline = new ImageView(context);
			vline.setBackgroundResource(R.layout.vline);			
			// A 3-pixel-wide divider as tall as the row.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(3, LayoutParams.FILL_PARENT);
			lp2.setMargins(0, 4, 0, 4);
			rowView.addView(vline,lp2);
				
			//* ImageView pen *//
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(80, LayoutParams.FILL_PARENT);
			lp3.setMargins(5,0,5,0);
			ImageView pen = new ImageView(context);
			pen.setTag("pen");
			pen.setImageResource(R.drawable.action_delete2);
			//* LinearLayout llpen *//
			LinearLayout llpen = new LinearLayout(context);
			llpen.setGravity(Gravity.CENTER);
			llpen.setBackgroundResource(R.drawable.buttonimg);
			llpen.setTag("llpen");
			llpen.addView(pen);
			rowView.addView(llpen,lp3);			
			//**TextView  position **//
			TextView position1 = new TextView(context);
			position1.setTag("position");
			// Hidden; it only carries the index read by ContactRowClickListener.
			position1.setVisibility(View.GONE);
			position1.setText(Integer.toString(position));
			llpen.addView(position1);
			// The listener sits on llpen, which is what lets onClick cast the clicked view to
			// LinearLayout.
			llpen.setOnClickListener(new ContactRowClickListener(this));
			
			LinearLayout mainView = new LinearLayout(context);
			mainView.setOrientation(LinearLayout.VERTICAL);			
			mainView.addView(rowView,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			ImageView v = new ImageView(context);
			v.setBackgroundResource(R.layout.line);
			v.setTag("lineImage");			
			// A 2-pixel line spans the full width under each row.
			v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
			mainView.addView(v);
			return mainView;
		} catch (Exception e) {
			Logger.log( "getContactRow Error:"+e.getMessage());			
			// On error the bare row is returned, without the wrapper or bottom line.
			return rowView;
		}
		
	}
	
	
		
}
