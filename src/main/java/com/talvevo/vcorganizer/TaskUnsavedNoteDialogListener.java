/*
 * Handles the buttons of the dialog that offers an unsaved note draft. Positive adopts the draft
 * text as the task body, neutral opens the discard dialog, and negative keeps the current body.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.ImageView;

//unsaved note dialog
class TaskUnsavedNoteDialogListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	final String text;
	final ImageView icon;
	TaskUnsavedNoteDialogListener(VCTaskdetail task,String text,ImageView icon)
	{
		this.task=task;
		this.text=text;
		this.icon=icon;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) 
	{
		try
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					task.isModified=true;
					task.isTaskModified=true;
					// The draft is written to the body field, the body view and, when present, the
					// note view, so all of them show the same text.
					task.taskItem.body=text;
					task.bodyText.setText(text);
					if (task.noteView!=null)
					{
						task.noteView.setText(text);
						AppUtils.setTextHighlight(task.noteView, task.taskItem.body, "");
					}
					// The icon may be null; when given, it switches to the edit-field image once
					// the draft is applied.
					if (icon!=null)
						icon.setImageResource(R.drawable.editfield);
				break;
				case DialogInterface.BUTTON_NEUTRAL:
					DraftStore.showDiscardDialog(task, 3, task.rowId,text,icon);
				break;
				case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
		catch (Exception e)
		{
			Logger.log("ClickUnSavedNote onClick Error:"+e.getMessage());
		}
	}
}
