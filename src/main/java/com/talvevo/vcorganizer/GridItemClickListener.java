/*
 * Maps a tapped grid position to a colour name, selects that name in the picker and flags the
 * category form as changed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picks the tapped colour for the category in the form.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final VCCategory category;

    GridItemClickListener(VCCategory category) {
        this.category = category;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection goes by name, so grid positions must follow getColorName's order.
        category.colorPicker.selectByName(category.colorPicker.getColorName(position));
        category.modified = true;
    }
}
