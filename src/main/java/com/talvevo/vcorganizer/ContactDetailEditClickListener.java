/*
 * Click handler that opens the contact editor through the activity, passing false to openEditor.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactDetailEditClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ContactDetailEditClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openEditor(false);
    }
}
