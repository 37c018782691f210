/*
 * Applies a status chosen from a list dialog to the task screen. items and values are parallel
 * arrays indexed by which. It shows the label, keeps the code in the tag, refreshes the complete
 * icon and sets the completed date.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

class TaskStatusChoiceListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	final CharSequence[] items;
	final String[] values;
	TaskStatusChoiceListener(VCTaskdetail task,CharSequence[] items,String[] values)
	{
		this.task=task;
		this.items=items;
		this.values=values;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			task.isModified=true;
			task.isTaskModified=true;
			task.statusText.setText(items[which]);
			task.statusText.setTag(values[which]);
			task.refreshCompleteIcon();
			// Only the olTaskComplete code shows today's date key; every other status shows the
			// fixed key "45001231".
			if ("olTaskComplete".compareTo(task.statusText.getTag().toString())==0)
				task.showDate(task.completedDateText, task.completedDateIcon, AppUtils.formatDateKey(Calendar.getInstance()));
			else
				task.showDate(task.completedDateText, task.completedDateIcon, "45001231");
			
			// Focus is grabbed by briefly enabling touch focusability, which moves it off other
			// fields, then turned off again.
			task.statusText.setFocusableInTouchMode(true);
			task.statusText.requestFocusFromTouch();
			task.statusText.setFocusableInTouchMode(false);
			dialog.dismiss();
		}
		catch (Exception e)
		{
		}
	}
}
