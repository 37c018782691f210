/*
 * Backs a checklist of categories loaded once from the database when the adapter is built. Each
 * row shows a category's name and colour, with a check box whose state comes from the
 * selectedNames list. CategoryCheckListener updates that list on every tap. joinSelected turns the
 * list into a single comma-separated string.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectCategoriesAdapter extends BaseAdapter {
    Context context;
    ArrayList<GroupItem> categories = new ArrayList<GroupItem>();
    /**
     * Holds display names, with the most recently checked one first. It can be set beforehand to
     * pre-check rows.
     */
    public ArrayList<String> selectedNames = new ArrayList<String>();
    private final LayoutInflater inflater;
   
    public SelectCategoriesAdapter(Context context) {
        this.context = context;

        // Opens a database just to fill categories, then closes it, so later calls never touch the
        // database.
        ContactDatabase dataSource = new ContactDatabase(this.context);
        dataSource.open();
        AppUtils.initCommon(this.context, dataSource);
        dataSource.loadCategories(categories);
        dataSource.closeCursor();
        dataSource.close();
        
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    @Override
    public int getCount() {
        return categories.size();
    }
    
    public GroupItem getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }
    
    /**
     * Joins the names in list order, for example ["Work", "Home"] gives "Work,Home". An empty list
     * gives "".
     */
    public String joinSelected () {
        String output = "";
        for (int i = 0; i < selectedNames.size(); i++) {
            if (output.length() == 0) {
                output = selectedNames.get(i);
            }
            else {
                output =  output + "," + selectedNames.get(i);
            }
        }
        return output;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when nothing is recycled, and reused rows have every field overwritten
            // below.
            convertView = inflater.inflate(R.layout.select_category_row, parent, false);
        }
        
        try {
            String name = categories.get(position).displayName;
            TextView ItemNameView = (TextView)convertView.findViewById(R.id.name);

            final CheckBox check = (CheckBox)convertView.findViewById(R.id.checkSelected);

            LinearLayout imgCat = (LinearLayout)convertView.findViewById(R.id.ll_cate);
            ItemNameView.setText(name);
            imgCat.setBackgroundColor(CategoryColors.getDefaultColorByName(categories.get(position).colorCode));
            // The box is cleared first so a recycled row does not keep the checked state of the
            // category it showed before.
            check.setChecked(false); 
            // Rows are matched by display name, which is the same key the listener adds and
            // removes.
            for(int i = 0; i < selectedNames.size(); i++) {
                if (AppUtils.isEqualNullSafe(selectedNames.get(i), name)) {
                    check.setChecked(true); 
                    break;
                }
            }
            
            // A new listener on every bind ties the check box to this row's current category name.
            check.setOnClickListener(new CategoryCheckListener(this, name));

        }
        catch (Exception ex) {
            // A failure is only logged, and the row returned may still show what it held before.
            Logger.log ("SelectCategoriesAdapter getView Error:" +ex.getMessage());
        }

        return convertView;
        
    }
}
