/*
 * On click, compares a stored draft with the current event body and either asks about the unsaved
 * draft or opens the event for editing.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;

class ImageClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	final ImageView imdc;
	ImageClickListener(VCEventpad Host, ImageView ImDc) 
	{
		mHost = Host;
		imdc = ImDc;
	}
	public void onClick(View v) 
	{
		try
		{
			String dpNote = null;
			// Without the always-available setting no draft is loaded, so dpNote stays null and
			// the event opens directly.
			if (AppSettings.isAlwaysAvailable(mHost) == true)
			{
				dpNote = DraftStore.loadDraftVersion(mHost, 2, mHost.rowId2, mHost.draftKey);
			}
			// A draft counts only if it is non-empty and differs from the body.
			boolean isModified = (!AppUtils.isNullOrEmpty(dpNote) && !AppUtils.isEqualNullSafe(mHost.eventData2.body,dpNote));
			if (isModified == true)
			{
				mHost.showUnsavedNoteDialog(imdc);
			}
			else
			{
				mHost.isEditing = true;
				mHost.openEvent(); 
			}
		}
		catch (Exception e)
		{
		}
	}
}
