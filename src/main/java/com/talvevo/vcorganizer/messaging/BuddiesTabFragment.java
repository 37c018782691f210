/*
 * Builds the buddies tab in code: an address field, a bar of three buttons and a list over the
 * buddies field, which refresh fills again from MessageHelper.buddyList. Each button's listener
 * gets the fragment and calls back into it. The OK listener of the invite dialog also gets the
 * BuddySelection that records the ticked addresses. The list only updates on screen after
 * onCreateView, because that is where the adapter is created.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Tab listing the account's buddies. A buddy is added by typing its address; the refresh button
 * offers the phone's e-mail addresses to invite; the history button opens all messages.
 */
public class BuddiesTabFragment extends Fragment {
    EditText buddyNameEdit;
    ListView buddyList;
    BuddyAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    final ArrayList<Buddy> buddies = new ArrayList<Buddy>();
    boolean hostedInActivity = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        buddyNameEdit = new EditText(getActivity());
        buddyNameEdit.setHint(R.string.panel_buddies_add_message);
        // The field is added to root directly, above the button bar, not inside it.
        root.addView(buddyNameEdit);
        Button add = new Button(getActivity());
        add.setText("+");
        add.setOnClickListener(new AddBuddyClickListener(this));
        bar.addView(add);
        Button invite = new Button(getActivity());
        invite.setText(R.string.refresh);
        invite.setOnClickListener(new BuddiesRefreshListener(this));
        bar.addView(invite);
        Button history = new Button(getActivity());
        history.setText(R.string.message_history);
        history.setOnClickListener(new OpenHistoryListener(this));
        bar.addView(history);
        root.addView(bar);
        buddyList = new ListView(getActivity());
        adapter = new BuddyAdapter(this, getActivity(), R.layout.chat_tab_buddies_item, buddies);
        buddyList.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the height left after the field and
        // the bar.
        root.addView(buddyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Fills the list at once, and the adapter is already set, so notifyDataSetChanged runs.
        refresh();
        return root;
    }

    /** Shows MessageHelper's buddy list sorted by display name. */
    public void refresh() {
        buddies.clear();
        buddies.addAll(MessageHelper.buddyList);
        Collections.sort(buddies, new BuddySortComparator(this));
        // Before onCreateView the adapter is null, so only the backing list is filled.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /** Offers the e-mail addresses of the phone's contacts that are not buddies yet for invitation. */
    void loadEmailAddresses() {
        TreeSet<String> found = new TreeSet<String>();
        Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        // A null cursor leaves the set empty, and the dialog still opens with no items.
        if (c != null) {
            while (c.moveToNext()) {
                String address = c.getString(0);
                // An address whose user id already maps to a buddy is skipped.
                if (address != null && MessageHelper.getBuddy(MessageHelper.getUserId(address)) == null)
                    found.add(address.toLowerCase());
            }
            c.close();
        }
        Logger.log("loadEmailAddresses found:" + found.size());
        String[] addresses = found.toArray(new String[found.size()]);
        BuddySelection selection = new BuddySelection(addresses);
        // The checked array starts all false, so nothing is ticked at first. The selection looks
        // up each address by the index the dialog reports.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.panel_buddies)
                .setMultiChoiceItems(addresses, new boolean[addresses.length], selection)
                .setPositiveButton(R.string.panel_buddies_popup_button_ok, new InviteFriendsClickListener(this, selection))
                .setNegativeButton(R.string.panel_buddies_popup_button_cancel, new EmptyClickListener(this))
                .show();
    }
}
