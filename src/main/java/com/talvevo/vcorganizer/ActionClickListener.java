/*
 * Button click handler that asks the contact detail activity it was built with to save the
 * contact.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ActionClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ActionClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.saveContact();
    }
}
