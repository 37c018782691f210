/*
 * Fixed three-row menu of sharing choices, each row an icon with a title. getView picks the row by
 * position and reuses a recycled view when one is offered. getItem returns the empty title string
 * for every row.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

public class ShareTypeAdapter extends BaseAdapter
{
	public ShareTypeAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		
		BitmapWorkerTask.init(context);
	}
	
	public String getTitle(int index) 
	{
		return "";
	}

	@Override
	public int getCount() 
	{
		// The count is fixed at 3 and must match the branches in getView.
		return 3;
	}

	@Override
	public Object getItem(int index) 
	{
		return (Object)getTitle(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return 0;
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent)  
	{
		if (convertView == null) 
		{		
			convertView = inflater.inflate(R.layout.chat_item_image_with_title, parent, false);
		}
		
		try 
		{
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img_icon);
			TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
			// Position 0 is "do not share" and 1 sends as read-only; 2, or any higher position,
			// falls to the read-write share row.
			if(index == 0)
			{
				imageView.setImageResource(R.drawable.share_not_share);
				titleView.setText(R.string.do_not_share);
			}
			else if(index == 1)
			{
				imageView.setImageResource(R.drawable.share_readonly);
				titleView.setText(R.string.send_item);
			}
			else
			{
				imageView.setImageResource(R.drawable.share_readwrite);
				titleView.setText(R.string.share_item);
			}
		} 
		catch (Exception e) 
		{
			// A missing view id or resource is logged, and the row is returned unfilled.
			Logger.log("BuddyAdapter getView Error:" + e.getMessage());
		}
		
		return convertView;
	}
	
	Context context;
	private final LayoutInflater inflater;
}
