/*
 * Lists the readable subfolders of one directory for SelectMobileFolder, with rows built in code
 * rather than inflated. The constructor loads the entries once, and the selectedIndex field tracks
 * the highlighted row, which drives row colours and the path that getCurrentPath returns. Tapping
 * a row's arrow icon hands its index, stored as the icon's tag, to folder.onFolderSelected.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {


    /**
     * -1 means nothing is selected; any other value indexes entries and gets the highlighted
     * background.
     */
    int selectedIndex = -1;
    /**
     * Each KeyValue holds the folder name as key and its absolute path as value; the up entry
     * holds ".." in both.
     */
    ArrayList<KeyValue> entries = new ArrayList<KeyValue>();
    SelectMobileFolder folder;


    private Context context;

    /**
     * Builds the children in a fixed order: folder icon at 0, name at 1 and arrow icon at 2.
     * bindRow reads them back by those positions, so the order must not change.
     */
    private LinearLayout createRow(int index) {
        KeyValue buddy = entries.get(index);
        LinearLayout row = new LinearLayout(this.context);

        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams text_param_weight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams folder_param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        folder_param.setMargins(10, 10, 15, 10);
        ImageView folderView = new ImageView(this.context);
        folderView.setImageResource(R.drawable.folder24);
        row.addView(folderView, folder_param);

        TextView folderName = new TextView(this.context);
        folderName.setGravity(Gravity.CENTER_VERTICAL);
        folderName.setTextSize(22);
        folderName.setText(buddy.key);
        text_param_weight.setMargins(10, 15, 10, 15);
        row.addView(folderName, text_param_weight);

        int bgDrawable = 0;
        if (this.selectedIndex == index) {
            folderName.setTextColor(Color.WHITE);
            bgDrawable = R.drawable.custom_contact_row_selected;
        } else {
            folderName.setTextColor(Color.BLACK);
            bgDrawable = R.drawable.custom_contact_row;
        }
        row.setBackgroundResource(bgDrawable);
        ImageView iconView = new ImageView(this.context);
        // The up entry shows a left arrow and every folder a right arrow.
        if (buddy.value.compareTo("..") == 0) {
            iconView.setBackgroundResource(R.drawable.arrow_left24);
        } else {
            iconView.setBackgroundResource(R.drawable.arrow_right24);
        }
        row.addView(iconView, folder_param);
        // The tag carries the position, since the click listener gets only the icon view.
        iconView.setTag(index);
        iconView.setOnClickListener(new FolderRowClickListener(this));
        return row;
    }

    /**
     * Reuses a recycled row by updating the name, colours, arrow and tag. It sets no new listener,
     * since the one from createRow reads the index from the tag.
     */
    private LinearLayout bindRow(int index, LinearLayout row) {
        KeyValue buddy = entries.get(index);
        TextView folderName = (TextView) row.getChildAt(1);
        folderName.setText(buddy.key);
        int bgDrawable = 0;
        if (this.selectedIndex == index) {
            folderName.setTextColor(Color.WHITE);

            bgDrawable = R.drawable.custom_contact_row_selected;
        } else {
            folderName.setTextColor(Color.BLACK);
            bgDrawable = R.drawable.custom_contact_row;
        }
        row.setBackgroundResource(bgDrawable);

        ImageView iconView = (ImageView) row.getChildAt(2);
        if (buddy.value.compareTo("..") == 0) {
            iconView.setBackgroundResource(R.drawable.arrow_left24);
        } else {
            iconView.setBackgroundResource(R.drawable.arrow_right24);
        }
        iconView.setTag(index);
        return row;
    }

    /**
     * Returns the absolute path of the selected entry, "" when none is selected, or ".." if the up
     * entry is selected.
     */
    public String getCurrentPath() {
        String path = "";
        if (this.selectedIndex >= 0) {
            KeyValue item = entries.get(this.selectedIndex);
            path = item.value;
        }
        return path;
    }

    public String getName(int index) {
        KeyValue buddy = entries.get(index);
        return buddy.key;
    }

    public String getPath(int index) {
        KeyValue buddy = entries.get(index);
        return buddy.value;
    }

    public String getIndexText(int index) {
        return Integer.toString(index);
    }

    public void setSelected(int index) {
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    /**
     * Loads the entries for one directory. If it cannot be read, a toast appears and entries stay
     * as they were.
     */
    private void loadDirectory(String path) {
        try {
            Logger.log("Directory:" + path);
            File f = new File(path);
            if (!f.canRead()) {
                Toast.makeText(this.context, path
                                + " is not readable.",
                        Toast.LENGTH_SHORT).show();
                Logger.log(path
                        + " is not readable.");
            } else {
                File[] files = f.listFiles();
                KeyValue buddy;
                // The list is cleared only after listFiles, so a failed read above leaves the old
                // entries in place.
                entries.clear();

                // The up entry is left out only for "/"; for "/sdcard" holding A and B the list
                // becomes "..", "A" and "B", in the order listFiles returns them.
                if (path.compareTo("/") != 0) {
                    buddy = new KeyValue();
                    buddy.key = "..";
                    buddy.value = "..";
                    entries.add(buddy);
                }
                // If listFiles yields null, this loop throws and the catch reports it, leaving
                // just the ".." entry.
                for (File sFile : files) {
                    if (sFile.isDirectory() && sFile.canRead()) {
                        buddy = new KeyValue();
                        buddy.key = sFile.getName();
                        buddy.value = sFile.getAbsolutePath();
                        entries.add(buddy);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are both logged and shown as a toast.
            Logger.log("ListFiles Error:" + e.getMessage());
            Toast.makeText(this.context, "ListFiles Error:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }


    public FolderListAdapter(Context context, String path, SelectMobileFolder folder) {
        this.folder = folder;
        selectedIndex = -1;
        this.context = context;
        // The constructor is the only caller of loadDirectory here, so the list reflects the
        // directory as it was at construction.
        loadDirectory(path);
    }


    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is only the position as text, such as "3" for position 3, not the folder entry.
        return getIndexText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            row = createRow(position);
        } else {
            row = bindRow(position, (LinearLayout) convertView);
        }
        return row;
    }
}
