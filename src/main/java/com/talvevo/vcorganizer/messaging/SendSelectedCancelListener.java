/*
 * Dialog click handler with an empty body: choosing it runs no action of its own.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

final class SendSelectedCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
    
    }
}
