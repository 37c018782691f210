/*
 * Long-press handler for a row whose tag holds text: it shows a one-item Copy dialog that puts
 * that text on the clipboard.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

class CopyLongClickListener
implements View.OnLongClickListener
{
    final VCContactdetail activity;

    CopyLongClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout) view;
            String path = mainlayout.getTag().toString();
            // Null or empty text shows no dialog; a null tag throws before this check and is
            // swallowed.
            if (AppUtils.isNullOrEmpty(path) == false) {
                String[] options = new String[]{
                        activity.getString(R.string.copy)};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(options, new CopyDialogClickListener(this, path));
                builder.create().show();
            }
        } catch (Exception e) {
        }

        // The long press is consumed on every path, even when no dialog appears.
        return true;
    }
}
