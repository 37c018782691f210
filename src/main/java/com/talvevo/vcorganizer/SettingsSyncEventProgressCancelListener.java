/*
 * Cancel listener that ProgressHandler sets on each progress update; its onCancel takes no action
 * of its own.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

        class SettingsSyncEventProgressCancelListener implements DialogInterface.OnCancelListener {
            final ProgressHandler handler;
            
            SettingsSyncEventProgressCancelListener(ProgressHandler progressHandler){
                handler = progressHandler;
            }

            public void onCancel(DialogInterface arg0) {
            }
        }
