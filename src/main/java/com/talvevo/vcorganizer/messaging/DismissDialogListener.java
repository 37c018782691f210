/*
 * Dialog button handler that dismisses its dialog on any button click.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
    
 	 dialog.dismiss();
    }
}
