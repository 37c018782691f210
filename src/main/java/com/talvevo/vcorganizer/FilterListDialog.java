/*
 * Shows the category list in a dialog so the user can edit the included categories (mode 0) or the
 * excluded ones (any other mode) of a FilterAction. The list is backed by a GroupListAdapter over
 * the filter's category list and the chosen selection list. An OK button below it hands control to
 * DialogOkListener, which refreshes the filter screen and closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

class FilterListDialog extends AlertDialog {
    int mode = 0;
    final FilterAction filter;

    protected FilterListDialog(FilterAction f, Context context, int mode) {

        super(context);
        filter = f;
        this.mode = mode;

        LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

        lpv.setMargins(0, 5, 0, 10);

        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ListView list = new ListView(context);
        list.setDividerHeight(0);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setFadingEdgeLength(0);
        // The background is white when AppUtils.isSyncModeAuto returns true and black otherwise.
        list.setBackgroundColor(AppUtils.isSyncModeAuto()?Color.WHITE:Color.BLACK);


        GroupListAdapter eva = null;
        if (this.mode == 0)
            eva = new GroupListAdapter(context, filter.categoryList, filter.includedCategories);
        else {
            eva = new GroupListAdapter(context, filter.categoryList, filter.excludedCategories);
        }
        list.setAdapter(eva);

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setGravity(Gravity.CENTER);
        // A weight of 1.0 lets the list take the spare height above the OK button added next.
        inner.addView(list, lpv);

        Button b = new Button(context);
        b.setText("     " + context.getString(R.string.ok) + "     ");
        b.setOnClickListener(new DialogOkListener(this, filter));
        inner.addView(b);

        inner.setLayoutParams(lpp);
        setView(inner);

    }
}
