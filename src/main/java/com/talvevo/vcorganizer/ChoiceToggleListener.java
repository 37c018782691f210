/*
 * Handles a dialog choice by turning the clicked index into a boolean and passing it to
 * MainTabActivity.applyChoice.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ChoiceToggleListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    ChoiceToggleListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try
        {
            // Index 0 gives false and any other index gives true, so which 2 also counts as true.
            final boolean flag = which != 0;
            MainTabActivity.applyChoice(activity, flag);

        } catch (Exception ex)
        {

        }
    }
}
