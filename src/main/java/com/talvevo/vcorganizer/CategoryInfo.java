package com.talvevo.vcorganizer;

import android.content.Context;

/** CategoryColors under the name the web pages and lists use, with the cell helpers they add. */
public class CategoryInfo extends CategoryColors {

    public static int applyAlpha(String colorName) {
        return applyAlpha(getDefaultColorByName(colorName));
    }

    /** A narrow table cell coloured with the item's first category colour. */
    public static String categoryCellByTable(Context context, String table, long rowId) {
        String name = getItemCategoryName(context, table, rowId);
        int color = getDefaultColorByName(name == null ? "" : name);
        return "<td width=10px bgcolor='" + String.format("#%06X", 0xFFFFFF & color) + "'>&nbsp;</td>";
    }

    public static String categoryCellByType(Context context, int itemType, long rowId) {
        return categoryCellByTable(context, AppUtils.getTableName(itemType), rowId);
    }
}
