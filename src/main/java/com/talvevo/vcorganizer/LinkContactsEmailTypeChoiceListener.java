/*
 * Choice dialog listener that records the picked index in sendTo, shows the matching label from
 * sequences, reruns the query, saves the defaults and dismisses the dialog. If any step throws,
 * later steps are skipped and the dialog stays open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class LinkContactsEmailTypeChoiceListener implements DialogInterface.OnClickListener {
    final CharSequence[] sequences;
    final VCLinkContacts contacts;

    LinkContactsEmailTypeChoiceListener(VCLinkContacts contacts, CharSequence[] sequences) {
        this.contacts = contacts;
        this.sequences = sequences;
    }

    public void onClick(DialogInterface dialog, int item) {
        try {
            contacts.sendTo = item;
            contacts.emailTypeView.setText(sequences[item]);
            contacts.startQuery(true);
            contacts.saveDefault();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
