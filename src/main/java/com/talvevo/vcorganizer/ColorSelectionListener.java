/*
 * Applies a colour picked for one category slot, updating the on-screen cell, the stored colours
 * and the sample preview in that order.
 */
package com.talvevo.vcorganizer;

import android.widget.LinearLayout;

import com.talvevo.ui.ColorPickerListener;

class ColorSelectionListener implements ColorPickerListener {
    final int index;
    final SettingsCategory category;
    final LinearLayout layout;

    ColorSelectionListener(SettingsCategory category, LinearLayout layout, int index) {
        this.category = category;
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void onColorSelected(int selectedColor) {
        // The row layout must hold a GridCellColor as its first child, or this cast throws.
        GridCellColor cell = (GridCellColor) layout.getChildAt(0);
        cell.setColorValue(selectedColor);
        category.selectedIndex = index;
        CategoryColors.setCategoryColor(index, selectedColor);
        CategoryColors.saveCustomColors(category);
        category.settingsStore.commit();
        // Clearing runs after the commit, so anything rebuilt later reads the saved colour.
        CalendarCache.clearAll();
        category.updateSampleColor();
    }
}
