/*
 * Handles a tap on a task's note field. If a stored draft differs from the saved body, it offers
 * that draft in a dialog. Otherwise it turns on edit mode and opens the note editor.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

class AttachmentClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	final ImageView icon;
	AttachmentClickListener(VCTaskdetail task,ImageView icon)
	{
		this.task=task;
		this.icon=icon;
	}
	@Override
	public void onClick(View v) 
	{
		try
		{
			String body2=null;
			
			// Drafts are only read when the license check passes; otherwise body2 stays null and
			// hasDraft is false.
			if (AppSettings.isMpvpLicensed(task.database))
			{
				body2=DraftStore.loadDraft(task, 3, task.rowId);
			}
			boolean hasDraft=(!AppUtils.isNullOrEmpty(body2)  && !AppUtils.isEqualNullSafe(task.taskItem.body, body2));
			if (hasDraft)
				task.showDraftDialog(icon);
			else
			{
				task.setEditMode(true);
				task.openNoteEditor();
			}
		}
		catch (Exception e2)
		{
			Log.e("AttachmentClickListener", "Failed to open note editor", e2);
			return;
		}
	}
}
