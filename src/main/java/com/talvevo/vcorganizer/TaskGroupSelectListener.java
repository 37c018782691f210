/*
 * Applies a pick from the group list to the task's folder field. The group's row id becomes the
 * view tag and its display name the text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskGroupSelectListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	TaskGroupSelectListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			task.folderText.setTag(Long.valueOf(task.folderList.get(which).rowId));
			task.folderText.setText(task.folderList.get(which).getDisplayName(task.database, true));
		}
		catch (Exception e)
		{
			// If the lookup throws, for example because the index is out of range, the field falls
			// back to tag -1 and the primary group title.
			task.folderText.setTag(Long.valueOf(-1));
			task.folderText.setText(task.getString(R.string.title_primary_group));
		}
	}
}
