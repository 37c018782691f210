/*
 * Resolves the unsaved-draft prompt: positive adopts the given draft text as the event body,
 * negative does nothing, and neutral hands the draft to the discard dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.ImageView;

class UnsavedNoteDialogListener implements DialogInterface.OnClickListener
{
	final VCEventpad mHost;
	final String text;
	final ImageView imdc; 
	UnsavedNoteDialogListener(VCEventpad Host, String Text, ImageView ImDc)
	{
		mHost = Host;
		text = Text;
		imdc = ImDc;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE: 
		{
	        try 
	        {
	        	mHost.isModified = true;
	        	mHost.isEventModified = true;
	        	// The body field, the body view and the header all get the same text, so stored
	        	// data and display agree before highlighting runs.
	        	mHost.eventData2.body = text;
	        	mHost.bodyText.setText(text);
	        	mHost.headerText.setText(text);
				AppUtils.setTextHighlight(mHost.headerText, mHost.eventData2.body,"");
				// imdc may be null; only when present is its image switched to the edit-field
				// drawable.
				if (imdc != null)
				{
					imdc.setImageResource(R.drawable.editfield);
				}
	        }
	        catch (Exception e)
	        {
	        	Logger.log("ClickUnSavedNote  onClick Error:" + e.getMessage());
	        }			
		}
		break;
		case DialogInterface.BUTTON_NEGATIVE:
		{
		}
		break;
		case DialogInterface.BUTTON_NEUTRAL: 
		{
			try
			{
				DraftStore.showDiscardDialog(mHost, 2, mHost.rowId2, mHost.draftKey, text, imdc);
			}
			catch(Exception e)
			{
				Logger.log("ClickUnSavedNote  onClick Error:" + e.getMessage());
			}
		}
		break;
		}
	}
}
