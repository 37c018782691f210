/*
 * Copies each toggle of a multi-choice dialog into a boolean array that the caller passed in, so
 * the caller reads the final picks from that same array.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
                    final AutoSyncManage manage;
                    final boolean[] checked;

                    AutoSyncMultiChoiceListener(AutoSyncManage autoSyncManage, boolean[] checkedItems){
                        manage = autoSyncManage;
                        checked = checkedItems;
                    }
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The index matches the dialog's item position, and nothing is saved here.
                        checked[which] = isChecked;
                    }
                }
