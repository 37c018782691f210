/*
 * Reacts to the "SMS_SENT" broadcast for a send started by WebSmsHandler.sendSms and shows a short
 * toast with the outcome. Only a RESULT_OK code changes state: it sets the owner's sentSuccess
 * flag, which ends sendSms's one-second polling loop early and makes it report success.
 */
package com.talvevo.web2phone.webserver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.talvevo.vcorganizer.Logger;

class SmsSentReceiver extends BroadcastReceiver {
    final WebSmsHandler owner;

    SmsSentReceiver(WebSmsHandler param)
    {
        owner = param;
    }

    @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("HTTPService  SMS has been sent onReceive getResultCode(): " + getResultCode());

            // Every part and every number share the same PendingIntent, so one OK report from any
            // of them marks the whole send as successful. Codes not listed here are ignored and
            // show no toast.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    ContentValues values = new ContentValues();
                    owner.sentSuccess = true;
                    Toast.makeText(owner.context, "SMS sent", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(owner.context, "Generic failure", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(owner.context, "No service", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(owner.context, "Null PDU", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(owner.context, "Radio off", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
