package com.talvevo.vcorganizer;

import android.content.DialogInterface;

        class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
            final ProgressHandler handler;
            
            ProgressCancelListener3(ProgressHandler xb){
                handler = xb;
            }

            /**
             * Cancelling adds no action of its own; the dialog just closes.
             */
            public void onCancel(DialogInterface arg0) {
            }
        }
