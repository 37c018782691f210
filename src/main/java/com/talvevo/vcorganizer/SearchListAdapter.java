/*
 * Supplies the rows of the search pad's list in one of two modes, fixed when the adapter is built.
 * With empty search text it shows saved search history, and each row has a pen button. Otherwise
 * it shows entries from the database cursor, with a category colour bar, a type icon or contact
 * photo, and a title. Rows are built in code; recycled views are found again by their tags and
 * rewritten in place. Hidden TextViews carry each row's position for the click listeners. These
 * call back into the edit methods, which either notify the search pad or start a detail activity.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    boolean autoSelect = true;
    /**
     * Together these identify the highlighted entry; -1 means nothing is selected yet.
     * RowClickListener sets both.
     */
    public long selectedRowId = -1;
    public int selectedType = -1;
    /**
     * True when the search text is null or empty; it switches getCount and getView to the history
     * list.
     */
    boolean searchMode = false;
    /**
     * Is the same object as context, cast to the search pad activity. It is used for callbacks,
     * starting editors and reading the display.
     */
    VCSearchpad searchPad;
    /**
     * Is read once at construction. A height above 480 pixels selects the larger font and
     * pen-button sizes.
     */
    int screenHeight;
    /**
     * Is a shared cursor-backed source. getView moves it to each position before a data row reads
     * the current entry.
     */
    ContactDatabase dataSource;
    boolean refreshPending = false;
    String searchText = "";
    private AutoCompleteTextView searchInput;
    boolean inPlace = false;
    boolean changed = false;
    /**
     * inPlace is set before initialize so the edit methods know whether to call back into the
     * search pad or launch detail activities.
     */
    public SearchListAdapter (Context context, ContactDatabase dataSource, String searchText, AutoCompleteTextView searchInput, boolean inPlace) {
        this.inPlace = inPlace;
        initialize(context, dataSource, searchText, searchInput);
    }
    
    private void initialize (Context context, ContactDatabase dataSource, String searchText, AutoCompleteTextView searchInput) {
        this.context = context;
        this.searchText = searchText;
        // The context must be a VCSearchpad; any other context throws ClassCastException here, and
        // the adapter is not built.
        searchPad = (VCSearchpad)context;
        Display display = searchPad.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        this.dataSource = dataSource;
        // The mode is fixed here. Changing searchText later does not switch between history and
        // results.
        searchMode = AppUtils.isNullOrEmpty(this.searchText);
        this.searchInput = searchInput;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (searchMode) {
            count = SearchHistory.count();
        }
        else {
            count = dataSource.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return  positionToString(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = null;
        
        try {
            if (searchMode) {
                if (convertView == null) {
                    row = createTextRow(position);
                } else {
                    row = (LinearLayout)convertView;
                    // Rewrites the tagged children of the recycled container for this position
                    // instead of building a new view tree.
                    row = rebindRow(row, position);
                }
            }
            else {
                // Positions the cursor for createDataRow or rebindDataRow, which both read
                // getCurrentEntry and not the position.
                dataSource.moveToPosition (position);
                if (convertView == null) {
                    row = createDataRow(position);
                } else {
                    row = (LinearLayout)convertView;
                    row = rebindDataRow(row, position);
                }
                
            }
        }
        catch (Exception ex) {
            Logger.log ("SearchListAdapter getView Error:" +ex.getMessage());
            // On any failure the recycled view comes back unchanged, or null when none was passed
            // in.
            return convertView;
        }
        return row;
    }

    /**
     * Both history and result rows store their position through this, and the click listeners
     * parse it back with Integer.parseInt.
     */
    public String positionToString (int position) {
        return Integer.toString(position);
    }

    //###############################################################################
    //  This code is related to search history
    //###############################################################################

    private LinearLayout createTextRow (int position) {
        // Builds one history row: a search icon, a two-line label, a divider and a pen button. The
        // row is wrapped in a vertical container with an underline. Two hidden copies of the
        // position are stored, one for each click target.
        int fontSize = 14;
        int imageWidth = 60;
        LinearLayout row = new LinearLayout(context);
        row.setBaselineAligned(false);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTag("row");
        try {
            // Picks 18sp text and an 80-pixel pen area on screens taller than 480 pixels, and 14sp
            // with 60 pixels otherwise.
            if (screenHeight > 480) {
                fontSize = 18;
                imageWidth = 80;
            }
            else {
                fontSize = 14;
                imageWidth = 60;
            }
            // Weight 1 lets the label take up the width left over beside the icon and the pen
            // button.
            LinearLayout.LayoutParams txtparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
            txtparam.setMargins(5, 0, 0, 0); 
            String strName = SearchHistory.getItem(position);
            row.setBackgroundResource(R.drawable.custom_contact_row);

            TextView txtName = new TextView(context);
            txtName.setText(strName);
            txtName.setTag("strName");
            txtName.setTextSize(fontSize);
            txtName.setTextColor(Color.BLACK);
            txtName.setPadding(0, 2, 2, 2);
            txtName.setGravity (Gravity.CENTER_VERTICAL);
            txtName.setLines(2);
            
            // hidden holder of the row position, read back by the click listener
            TextView txtPosition = new TextView(context);
            txtPosition.setTag("position");
            txtPosition.setVisibility(View.GONE);
            txtPosition.setText(positionToString(position)); 
            row.addView(txtPosition);
            
            // A tap on the row body goes to SearchItemClickListener, which runs the history
            // search.
            row.setOnClickListener(new SearchItemClickListener(this));
            
            ImageView imgContact = new ImageView(context);
            imgContact.setTag("img");
            imgContact.setImageResource(R.drawable.search32);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(imgContact);
            // The hidden position view was added first, so it stays ahead of the pen layout's copy
            // in depth-first tag searches.
            row.addView(txtName, txtparam);

            ImageView imgLine = new ImageView(context);
            imgLine.setBackgroundResource(R.layout.vline);
            // A 3-pixel-wide vertical divider, inset 4 pixels at top and bottom, between the label
            // and the pen button.
            LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams(3, LayoutParams.FILL_PARENT);
            imgparam.setMargins(0, 4, 0, 4); 
            row.addView(imgLine, imgparam);
            ImageView imgFrse = new ImageView(context);
            imgFrse.setTag("pen");
            imgFrse.setImageResource(R.drawable.pen24);

            LinearLayout lFrse = new LinearLayout(context);
            lFrse.setGravity(Gravity.CENTER);
            lFrse.setBackgroundResource(R.drawable.buttonimg);
            lFrse.setTag("llpen");
            lFrse.addView (imgFrse);
            // The pen area's width follows the screen-size choice above, for example 80 pixels on
            // a tall screen.
            LinearLayout.LayoutParams frseParams = new LinearLayout.LayoutParams(imageWidth, LayoutParams.FILL_PARENT);
            frseParams.setMargins(5, 0, 5, 0);
            row.addView(lFrse, frseParams);
            // The pen layout gets its own hidden position, because PenClickListener searches only
            // inside the pen layout.
            txtPosition = new TextView(context);
            txtPosition.setTag("position");
            txtPosition.setVisibility(View.GONE);
            txtPosition.setText(positionToString(position)); 
            lFrse.addView(txtPosition);
            // A tap on the pen button is handled apart from the row, and only fills the search
            // box.
            lFrse.setOnClickListener(new PenClickListener(this));
            
            // The outer container is what getView returns and what a recycled convertView holds;
            // rebindRow finds the inner row by its "row" tag.
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            container.addView(row, txtParams);

            ImageView imgUnderline = new ImageView(context);
            imgUnderline.setBackgroundResource(R.layout.line);
            imgUnderline.setTag("lineImage");  // <--- set ImageView tag here
            imgUnderline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
            container.addView(imgUnderline);

            return container;
        }
        catch (Exception ex) {
            Logger.log ("getContactRow Error:" + ex.getMessage());
            // On failure the inner row is returned without its container or underline.
            return row;
        }
    }

    /**
     * Rewrites a recycled history container for a new position. Each tagged child is updated in
     * its own try block, so one missing view does not stop the rest.
     */
    private LinearLayout rebindRow (LinearLayout container, int position) {
        LinearLayout row = null;
        TextView txt;
        try {
            row = (LinearLayout)container.findViewWithTag("row");
            String strName = SearchHistory.getItem(position);
            try {
                // Finds the row's own hidden position first, because that view was added ahead of
                // the pen layout.
                txt = (TextView)row.findViewWithTag("position");
                txt.setText(positionToString(position)); 
            } catch (Exception ex) { Logger.log ("Get position Error:" + ex.getMessage()); }

            try {
                txt = (TextView)row.findViewWithTag("strName");
                txt.setText(strName); 
            } catch (Exception ex) { Logger.log ("Get strName Error:" + ex.getMessage()); }

            // The pen layout's copy must be updated too, or the pen button would act on the row's
            // old position.
            try {
                LinearLayout lFrse = (LinearLayout)row.findViewWithTag("llpen");
                txt = (TextView)lFrse.findViewWithTag("position");
                txt.setText(positionToString(position)); 
            } catch (Exception ex) { Logger.log ("Get action Error:" + ex.getMessage()); }

            ImageView lineImage = (ImageView)container.findViewWithTag("lineImage"); 
            // Everything is made visible again, so the recycled view shows even if it had been
            // hidden elsewhere.
            lineImage.setVisibility(View.VISIBLE);
            row.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
                       
        }
        catch (Exception ex) {
            Logger.log ("setContactRow Error:" +ex.getMessage());
        }
        return container;
    }

    /**
     * Type 3. In place, the search pad gets the id and type; otherwise the note editor opens with
     * request code 2.
     */
    protected void editNote (long lngRowID) {
        if (inPlace)
            searchPad.onItemSelected(lngRowID, 3);
        else {
            Intent intent = new Intent(context, VCNotedetail.class);
            intent.putExtra("ACTION", "EDIT");
            intent.putExtra("SEARCH", searchText);
            // The row id travels as a string extra, for example "42".
            intent.putExtra("ROWID", Long.toString(lngRowID));
            // The request code comes back to the search pad's onActivityResult, so each editor has
            // its own code.
            searchPad.startActivityForResult(intent, 2);
        }
    }
    /**
     * Type 1. It opens the task editor with request code 1, asking it to hide its delete option.
     */
    protected void editTask (long lngRowID) {
        if (inPlace)
            searchPad.onItemSelected(lngRowID, 1);
        else {
            Intent intent = new Intent(context, VCTaskdetail.class);
            intent.putExtra("ACTION", "EDIT");
            intent.putExtra("SEARCH", searchText);
            intent.putExtra("HideDelete", true);
            intent.putExtra("ROWID", Long.toString(lngRowID));
            searchPad.startActivityForResult(intent, 1);
        }
    }
    /**
     * Type 2. It opens the contact editor with request code 4, passing no HideDelete extra.
     */
    protected void editContact (long lngRowID) {
        if (inPlace)
            searchPad.onItemSelected(lngRowID, 2);
        else {
            Intent intent = new Intent(context, VCContactdetail.class);
            intent.putExtra("ACTION", "EDIT");
            intent.putExtra("SEARCH", searchText);
            intent.putExtra("ROWID", Long.toString(lngRowID));
            searchPad.startActivityForResult(intent, 4);
        }
    }
    /**
     * Type 0. It opens the event pad with request code 3, with delete hidden and SKIP_SELECT set.
     */
    protected void editEvent (long lngRowID) {
        if (inPlace)
            searchPad.onItemSelected(lngRowID, 0);
        else {
            Intent intent = new Intent(context, VCEventpad.class);
            intent.putExtra("ACTION", "EDIT");
            intent.putExtra("SKIP_SELECT", true);
            intent.putExtra("SEARCH", searchText);
            intent.putExtra("HideDelete", true);
            intent.putExtra("ROWID", Long.toString(lngRowID));
            searchPad.startActivityForResult(intent, 3);
        }
    }
    //###############################################################################
    //  This code is related to search result
    //###############################################################################

     
    private LinearLayout createDataRow (int position) {
        
        // Builds one result row for the entry the cursor points at. The row holds hidden id, type
        // and position views, a category colour bar, a type icon or photo, and the title, all
        // inside an underlined container.
        LinearLayout row = null;
        int fontSize = 14;

        row = new LinearLayout(context);
        row.setBaselineAligned(false);
        row.setTag("row");
        try {
            
            if (screenHeight > 480) {
                // The text size comes from screen height and the row-height setting. For example,
                // a tall screen with setting 1 gives 14sp, and any other setting gives 16sp.
                fontSize = AppSettings.getRowHeight(dataSource) == 1? 14:16;
            }
            else {
                fontSize = AppSettings.getRowHeight(dataSource) == 1? 12:14;
            }
            LinearLayout.LayoutParams txtparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
            txtparam.setMargins(5, 0, 0, 0); 
            // Reads the entry at the cursor, so getView must already have moved it to this
            // position.
            NotificationEntry entry = dataSource.getCurrentEntry();
            long rowID = entry.getId();
            String strName = entry.getTitle();
            String category = "";
            
            // Shows the selected background only when both id and type match, so an entry of
            // another type with the same id stays plain.
            if (rowID == selectedRowId && entry.getType() == selectedType) {
                row.setBackgroundResource(R.drawable.custom_contact_row_selected);
            }
            else {
                row.setBackgroundResource(R.drawable.custom_contact_row);
            }

            TextView txtName = new TextView(context);
            txtName.setText(strName);
            txtName.setTag("strName");
            txtName.setTextSize(fontSize);
            txtName.setTextColor(Color.BLACK);
            txtName.setPadding(0, 2, 2, 2);
            txtName.setGravity (Gravity.CENTER_VERTICAL);
            // Setting 1 gives single-line titles; any other value allows two lines.
            if (AppSettings.getRowHeight(dataSource) == 1) 
                txtName.setLines(1);
            else
                txtName.setLines(2);
            
            // The hidden id and type views are written here and by rebindDataRow, but
            // RowClickListener reads only the position.
            TextView txtRowID = new TextView(context);
            txtRowID.setTag("txtRowID");
            txtRowID.setVisibility(View.GONE);
            txtRowID.setText(Long.toString(rowID)); 
            row.addView(txtRowID);
            
            TextView txtRowType = new TextView(context);
            txtRowType.setTag("type");
            txtRowType.setVisibility(View.GONE);
            txtRowType.setText(Integer.toString(entry.getType())); 
            row.addView(txtRowType);

            TextView txtPosition = new TextView(context);
            txtPosition.setTag("position");
            txtPosition.setVisibility(View.GONE);
            txtPosition.setText(positionToString(position)); 
            row.addView(txtPosition);
            
            // A row tap goes to RowClickListener, which selects the entry and opens its editor by
            // type.
            row.setOnClickListener(new RowClickListener(this));

            LinearLayout ll_cat;
            ll_cat = new LinearLayout(context);
            // The bar's width comes from V2vConfig.colorBarWidth, and it spans the full row
            // height.
            LinearLayout.LayoutParams catParams = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, LayoutParams.FILL_PARENT);
            catParams.setMargins(1, 1, 8, 1); 

            ll_cat.setTag("ll_cat"); 
            ImageView imgContact = new ImageView(context);
            imgContact.setTag("img");
            
            // Each type reads its category from its own table and gets a matching icon. A type
            // outside 0 to 3 leaves the category empty and the icon blank.
            switch (entry.getType()) {
            case 0:
                category = CategoryColors.getItemCategoryName(context, "events", rowID);
                imgContact.setImageResource(R.drawable.calendar32);
                break;
            case 1:
                category = CategoryColors.getItemCategoryName(context, "tasks", rowID);
                imgContact.setImageResource(R.drawable.task32);
                break;
            case 2:
                category = CategoryColors.getItemCategoryName(context, "contacts", rowID);
                try {

                    // A contact shows its stored photo when one exists; a null or empty array
                    // falls back to the default contact icon.
                    byte[] cnew = dataSource.getContactPhoto(entry.getId()); 
                    if (cnew == null) {
                        imgContact.setImageResource(R.drawable.contacts32);
                    }
                    else {
                        try {
                            if (cnew.length == 0) {
                                imgContact.setImageResource(R.drawable.contacts32);
                            }
                            else {
                                // A decode failure is caught just below, which sets the default
                                // icon again.
                                imgContact.setImageBitmap(BitmapFactory.decodeByteArray(cnew, 0, cnew.length));
                            }
                        }
                        catch (Exception ex) {
                            imgContact.setImageResource(R.drawable.contacts32);
                            Logger.log ("convert phtoto Error:" + ex.getMessage());
                        }
                    }

                }
                catch (Exception ex) {
                    // If reading the photo fails, this path uses the 24-pixel contact icon, while
                    // the other fallbacks use the 32-pixel one.
                    imgContact.setImageResource(R.drawable.contacts24);
                }
                break;
            case 3:
                category = CategoryColors.getItemCategoryName(context, "notes", rowID);
                imgContact.setImageResource(R.drawable.note32);
                break;
            }
            // The colour is looked up by category name, and the empty name is used for unknown
            // types.
            ll_cat.setBackgroundColor(CategoryColors.getDefaultColorByName(category));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(ll_cat, catParams);
            // The icon or photo is held at 64 by 64 pixels, whatever its own size.
            row.addView(imgContact, new LinearLayout.LayoutParams(64, 64));
            row.addView(txtName, txtparam);
            
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            container.addView(row, txtParams);

            ImageView imgUnderline = new ImageView(context);
            imgUnderline.setBackgroundResource(R.layout.line);
            imgUnderline.setTag("lineImage");  // <--- set ImageView tag here
            imgUnderline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
            container.addView(imgUnderline);

            return container;
        }
        catch (Exception ex) {
            Logger.log ("getContactRow Error:" + ex.getMessage());
            // On failure the bare row is returned without its container; getView still returns it.
            return row;
        }
    }

    /**
     * Rewrites a recycled result container with the entry at the cursor. It redoes icon,
     * highlight, hidden fields, colour bar and title, each step guarded apart, and returns the
     * same container.
     */
    private LinearLayout rebindDataRow (LinearLayout container, int position) {
        LinearLayout row = null;
        TextView txt;
        try {
            row = (LinearLayout)container.findViewWithTag("row");

            // Relies on getView having called moveToPosition for this position.
            NotificationEntry entry = dataSource.getCurrentEntry();
            long rowID = entry.getId();
            String strName = entry.getTitle();
            String category = "";
            
            // The icon is found through the container; the search reaches it inside the tagged
            // row.
            ImageView imgContact = (ImageView)container.findViewWithTag("img"); 
            switch (entry.getType()) {
            case 0: 
                category = CategoryColors.getItemCategoryName(context, "events", rowID);
                imgContact.setImageResource(R.drawable.calendar32);
                break;
            case 1: 
                category = CategoryColors.getItemCategoryName(context, "tasks", rowID);
                imgContact.setImageResource(R.drawable.task32);
                break;
            case 2: 
                category = CategoryColors.getItemCategoryName(context, "contacts", rowID);
                try {
                    byte[] cnew = dataSource.getContactPhoto(entry.getId()); 
                    if (cnew == null) {
                        imgContact.setImageResource(R.drawable.contacts32);
                    }
                    else {
                        try {
                            if (cnew.length == 0) {
                                imgContact.setImageResource(R.drawable.contacts32);
                            }
                            else {
                                imgContact.setImageBitmap(BitmapFactory.decodeByteArray(cnew, 0, cnew.length));
                            }
                        }
                        catch (Exception ex) {
                            imgContact.setImageResource(R.drawable.contacts32);
                            Logger.log ("convert phtoto Error:" + ex.getMessage());
                        }
                    }

                }
                catch (Exception ex) {
                    imgContact.setImageResource(R.drawable.contacts32);
                }
                break;
            case 3:
                category = CategoryColors.getItemCategoryName(context, "notes", rowID);
                imgContact.setImageResource(R.drawable.note32);
                break;
            }
 
            // The highlight is recomputed on every rebind, so a recycled view does not keep
            // another entry's selected background.
            if (rowID == selectedRowId && entry.getType() == selectedType) {
                row.setBackgroundResource(R.drawable.custom_contact_row_selected);
            }
            else {
                row.setBackgroundResource(R.drawable.custom_contact_row);
            }

            try {
                txt = (TextView)row.findViewWithTag("txtRowID");
                txt.setText(Long.toString(rowID)); 
            } catch (Exception ex) { Logger.log ("Get txtRowID Error:" + ex.getMessage()); }

            try {
                txt = (TextView)row.findViewWithTag("position");
                // The position must be rewritten, because RowClickListener reads it to move the
                // cursor.
                txt.setText(positionToString(position)); 
            } catch (Exception ex) { Logger.log ("Get position Error:" + ex.getMessage()); }

            try {
                txt = (TextView)row.findViewWithTag("type");
                txt.setText(Integer.toString(entry.getType())); 
            } catch (Exception ex) { Logger.log ("Get position Error:" + ex.getMessage()); }

            try {
                LinearLayout ll_cat = (LinearLayout)row.findViewWithTag("ll_cat");
                ll_cat.setBackgroundColor(CategoryColors.getDefaultColorByName(category));
            } catch (Exception ex) { Logger.log ("Set catcolor Error:" + ex.getMessage()); }
 
            try {
                txt = (TextView)row.findViewWithTag("strName");
                txt.setText(strName); 
            } catch (Exception ex) { Logger.log ("Get strName Error:" + ex.getMessage()); }


            // A missing underline throws, which skips the visibility resets below; the error is
            // logged by the outer catch.
            ImageView lineImage = (ImageView)container.findViewWithTag("lineImage"); 
            lineImage.setVisibility(View.VISIBLE);
            row.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            
        }
        catch (Exception ex) {
            Logger.log ("setContactRow Error:" +ex.getMessage());
        }
        return container;
    }
}
