/*
 * Lists phone contacts that have a mobile number in a checkable ListView, drawing rows from the
 * cursor in a TaskDatabase. The constructor opens the database and runs an unfiltered query;
 * applyFilter re-queries with a text match, and getCount and getView read whatever that last query
 * returned. Each bound row gets a ContactCheckListener that adds or removes the contact in
 * selectedContacts, keyed by mobile number, so checks survive scrolling and row reuse.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

import java.util.TreeMap;

public class ContactSelectAdapter extends BaseAdapter {
    /**
     * Checked contacts keyed by mobile phone; the TreeMap keeps them sorted by number, and
     * updateRow reads it to restore each checkbox.
     */
    public TreeMap<String, AccountInfo> selectedContacts = new TreeMap<>();
    public boolean checkable = true;

    Context context;

    private final LayoutInflater inflater;
    TaskDatabase db;
    /**
     * Sorts by the joined name, company and country fields, each null treated as empty, without
     * regard to case.
     */
    String orderBy = "(ifnull(FileAs,'')"
            + "|| ifnull(FirstName,'') "
            + "|| ifnull(MiddleName,'') "
            + "|| ifnull(LastName,'') "
            + "|| ifnull(CompanyName,'') "
            + "|| ifnull(MailingAddressCountry,''))"
            + "  COLLATE NOCASE ";

    public AccountInfo getContact(int index) {
        return null;
    }

    public void updateRow(Context context, LinearLayout row, Contact buddy, boolean checkable) {
        try {
            Logger.log("UpdateContactLayout getDisplayName:" + buddy.getDisplayName());
            buddy.dumpToLog();
            // Initialize the views
            TextView textView = (TextView) row.findViewById(R.id.buddyName);
            ImageView imageView = (ImageView) row.findViewById(R.id.buddyImage);
            TextView textView2 = (TextView) row.findViewById(R.id.buddy_userid);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkSelected);
            // The state comes from selectedContacts, not from the reused view, so a recycled row
            // never keeps a previous contact's tick.
            checkBox.setChecked(selectedContacts.containsKey(buddy.mobilePhone));
            if (!checkable) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(buddy.mobilePhone);

            // The picture is decoded only when the flag parses true and bytes were loaded;
            // otherwise the default contact image is shown.
            if (AppUtils.parseBoolean(buddy.hasPicture) && (buddy.picture != null)) {
                Bitmap bmp = BitmapFactory.decodeByteArray(buddy.picture, 0, buddy.picture.length);
                imageView.setImageBitmap(bmp);
            } else {
                imageView.setImageResource(R.drawable.contactdefault);
            }

            textView.setText(buddy.getDisplayName());

            // A new listener is set on every bind, so a recycled checkbox acts on the contact now
            // shown rather than the one it first held.
            checkBox.setOnClickListener(new ContactCheckListener(this, checkBox, buddy));
        } catch (Exception e) {
            Logger.log("UpdateContactLayout Error:" + e.getMessage());
        }
    }

    public ContactSelectAdapter(Context context) {
        this.context = context;
        this.db = new TaskDatabase(context);
        // The database must be open before applyFilter, since applyFilter queries it straight
        // away.
        this.db.open();
        AppUtils.initCommon(context, db);
        applyFilter("", false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BitmapWorkerTask.init(this.context);
    }

    public void applyFilter(String filter, boolean updateAdapter) {
        String view = "contacts";
        // Every query, filtered or not, is limited to contacts whose mobile number is neither null
        // nor empty.
        String setOfPhones = "MobileTelephoneNumber is not null and  MobileTelephoneNumber <> '' ";


        String strFilter = setOfPhones;
        String f;

        if (filter == null) {
            filter = "";
        }
        // A filter of " ann " becomes "ann", and the query becomes the phone condition AND
        // (FirstName like '%ann%' … or CompanyName like '%ann%'); a null or blank filter keeps
        // only the phone condition.
        filter = filter.trim();
        if (!AppUtils.isNullOrEmpty(filter)) {
            // Quotes are doubled so the text stays inside the SQL literal
            String like = " like '%" + filter.replace("'", "''") + "%' COLLATE NOCASE  ";
            f = "(FirstName" + like + " or ";
            f += "LastName" + like + " or ";
            f += "MiddleName" + like + " or ";
            f += "Suffix" + like + " or ";
            f += "FullName" + like + " or ";
            f += "FileAs" + like + " or ";
            f += "CompanyName" + like;
            f += ")";
            strFilter = "(" + setOfPhones + ") and " + f;
        }
        Logger.log("strFilter:" + strFilter);
        // The cursor is replaced in place, and notifyDataSetChanged runs only when the caller
        // asks, as the constructor does not.
        db.query(view, strFilter, this.orderBy, "");
        if (updateAdapter) {
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        // The row count comes from the most recent query, so it changes after applyFilter.
        return db.getRowCount();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_contact_item, parent, false);
        }

        try {
            // The shared cursor is moved to this row before loading, so the contact fields and the
            // picture all read from the same record.
            db.moveToPosition(position);
            Contact buddy = new Contact();
            db.loadContact(buddy, false);
            buddy.hasPicture = db.getString("hasPicture");
            // The blob is read only when hasPicture parses true, so rows without a picture skip
            // loading it.
            if (AppUtils.parseBoolean(buddy.hasPicture)) {
                buddy.picture = db.getBlob("ContactPicture");
            }

            updateRow(context, (LinearLayout) convertView, buddy, this.checkable);
        } catch (Exception e) {
            Logger.log("BuddyAdapter getView Error:" + e.getMessage());
        }
        return convertView;
    }
}
