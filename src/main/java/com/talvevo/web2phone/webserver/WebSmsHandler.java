/*
 * Serves the web request that sends an SMS from the phone. handle checks authentication, reads msg
 * and phone from the decoded URI and calls sendSms. sendSms splits the message into parts, sends
 * them to each ';'-separated number, waits up to about ten seconds for a sent report, records the
 * message in the sent box and posts a notification. The shared WebUtils.serviceStatus counter caps
 * how many sends a run may make, and SmsSentReceiver sets the sentSuccess field to end the wait.
 * The result chooses between the success page and an error page.
 */
package com.talvevo.web2phone.webserver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.talvevo.vcorganizer.NotificationChannelHelper;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class WebSmsHandler implements HttpRequestHandler {

    Context context = null;
    private NotificationManager notificationManager = null;

    /**
     * Vibration timings in milliseconds, alternating off and on and starting with a zero delay;
     * used only when prefVibrate is on.
     */
    private static final long[] vibratePattern = new long[]{0L, 100L, 200L, 200L, 100L ,300L};
    private String symSign = "w2PLUSymSign";

    public WebSmsHandler(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * SmsSentReceiver writes this flag from the broadcast, and sendSms polls it; it is reset
     * before each send.
     */
    boolean sentSuccess = false;

    protected boolean sendSms(String message, String phone) {
        try {
            Logger.log("displayMessage message:" + message);
            Logger.log("displayMessage phone:" + phone);

            if (WebUtils.isEmpty(phone)) {
                return false;
            }
            if (WebUtils.isEmpty(message)) {
                return false;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing or non-numeric prefSMSCount leaves the limit at 100, and a limit of zero
            // or less turns the cap off.
            int maxCount = 100;
            try {
                maxCount = Integer.parseInt(prefs.getString("prefSMSCount", "100"));
            } catch (Exception err) {
            }
            // The counter counts numbers sent to, not requests. With a limit of 100, a request is
            // refused once the counter passes 100.
            if ((maxCount > 0) && (WebUtils.serviceStatus > maxCount)) {
                Logger.log("displayMessage sms count reach max return smscount:" + WebUtils.serviceStatus);
                return false;
            }
            // Cleared so that a flag left set by a previous send does not end the wait below at
            // once.
            sentSuccess = false;

            // To set the sending notification

            // ---when the SMS has been sent---
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("SMS_SENT"), 0);
            // A single PendingIntent serves all numbers, so a sent report cannot be tied to one
            // recipient.
            ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
            sentPIs.add(sentPI);
            context.registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"));


            Logger.log("displayMessage maxSMS: "+ maxCount);
            Logger.log("displayMessage phone: "+ phone);
            SmsManager sms = SmsManager.getDefault();
            // A list such as "a; ;b" gives three entries. Each entry is trimmed below, and the
            // blank one is skipped without being counted.
            String[] numbers = phone.split(";");

            ContentValues values = new ContentValues();
            ArrayList<String> parts  = sms.divideMessage(message);
            Logger.log("displayMessage parts size: "+ parts.size());

            for (int i = 0; i < numbers.length; i++) {
                try {
                    // The cap is ten looser inside the loop. Starting at a count of 100 with a
                    // limit of 100, sends continue until the count reaches 111, and then the
                    // method returns false without waiting or notifying.
                    if ((maxCount > 0) && (WebUtils.serviceStatus > maxCount + 10)) {
                        Logger.log("displayMessage sms count reach max return smscount:" + WebUtils.serviceStatus);
                        return false;
                    }
                    String number = numbers[i];
                    if (number != null) {
                        number = number.trim();
                    }
                    if (WebUtils.isEmpty(number)) {
                        continue;
                    }
                    Logger.log("displayMessage sending to: " + number);
                    Logger.log("displayMessage sending message.length(): " + message.length());
                    sms.sendMultipartTextMessage(number, null, parts, sentPIs, null);

                    // Counted only after sendMultipartTextMessage returns without throwing.
                    WebUtils.serviceStatus++;
                } catch (Exception err) {
                    Logger.log("displayMessage sending error: " + err.getMessage());
                    // Nulling the entry keeps the sent-box pass from recording a number whose send
                    // threw, because either the emptiness check or the surrounding catch skips it
                    // there.
                    numbers[i] = null;
                }
            }
            // Polls once a second, up to ten times, so the request thread blocks for at most about
            // ten seconds. The loop ends early once the receiver sets sentSuccess.
            for (int i = 0; i < 10; i++) {
                Logger.log("displayMessage waiting for sent result.");
                Thread.sleep(1000);

                if (sentSuccess) {
                    break;
                }
            }
            Logger.log("displayMessage sentSuccess: "+ sentSuccess);

            // Sent-box rows are written only after a reported success, and then for every listed
            // number whose send didn't throw, since the result isn't tied to one number.
            if (sentSuccess) {
                for (int i = 0; i < numbers.length; i++) {
                    try {
                        String number = numbers[i];
                        if (number != null){
                            number = number.trim();
                        }

                        if (WebUtils.isEmpty(number)) {
                            continue;
                        }
                        try {
                            Logger.log("displayMessage adding to content://sms/sent");
                            values.clear();
                            values.put("address", number);
                            values.put("body", message);
                            context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            Logger.log("displayMessage added");
                        } catch (Exception err) {
                            Logger.log("displayMessage add //sms/sent error: " + err.getMessage());
                        }
                    } catch (Exception err) {
                        Logger.log("displayMessage sending error: " + err.getMessage());
                    }
                }
            }
            // The raw phone string is stored as entered, semicolons included, whether or not the
            // send succeeded.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefLastSentNumber", phone);
            editor.commit();

            String ticker = context.getString(R.string.message_ticker_text);
            //　点击跳转页面
            Intent intent = new Intent(context, WebMessageActivity.class);
            boolean vibrate = prefs.getBoolean("prefVibrate", true);
            boolean playSound = prefs.getBoolean("prefPlaysound", true);
            String ringTone = prefs.getString("prefMessageringtone", "");
            intent.putExtra("web2phone-message", message);
            // With request code 0 and FLAG_UPDATE_CURRENT, this call's message extra replaces the
            // extra of an earlier pending intent, so the activity opens with the latest message.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context.getString(R.string.message_title_sent);
            // The title reflects whether a success report arrived within the wait window, not
            // whether the sends were handed off.
            if (!sentSuccess){
                title = context.getString(R.string.message_title_failed);
            }
            NotificationChannelHelper.createChannel(notificationManager, "Web");
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "Web");
            builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.messageicon).setContentTitle(title).setContentText(message)
                    .setContentIntent(contentIntent);
            if (vibrate) {
                builder.setVibrate(vibratePattern);
            }
            // A custom sound is set only when sound is on and a ringtone URI is stored.
            if (playSound && ringTone.length()>0){
                builder.setSound(Uri.parse(ringTone));
            }
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(R.string.message_title, builder.build());
            return sentSuccess;
        } catch (Exception err) {
            Logger.log("displayMessage Error: " + err.getMessage());
            return false;
        }
    }


    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        // When authentication fails, handle returns without setting an entity or a Content-Type
        // here.
        if (!WebUtils.checkAuthentication(this.context, request, response)) {
            Logger.log("MessaageHandler handle, not authenticated, return login page.");
            return;
        }

        Uri uri = WebUtils.getDecodedUri(request);
        // Missing parameters default to empty strings.
        String message = WebUtils.getParameter(uri, "msg", "");
        String phone = WebUtils.getParameter(uri, "phone", "");

        HttpEntity entity = null;
        if (sendSms(message, phone)){
            // SendResultWriter produces the success page only when the response entity is written.
            entity = new EntityTemplate(new SendResultWriter(this));
        } else {
            String notification = this.context.getString(R.string.send_msg_fail);
            int maxCount = 100;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                maxCount = Integer.parseInt(prefs.getString("prefSMSCount", "100"));
            } catch (Exception err) {
            }
            // With a limit of 100, a counter of 100 or more replaces the generic failure text with
            // the limit message.
            if ((maxCount > 0) && (WebUtils.serviceStatus >= maxCount)) {
                notification = "Fail to send SMS, as the number of SMS being sent reaches the max limit. Please restart server.";
            }
            String strResult = WebUtils.readRawResource(this.context, R.raw.error).
                    replace("%ERROR%", notification).
                    replace("%HEADER%", this.context.getString(R.string.web_title)).
                    replace("%FOOTER%", this.context.getString(R.string.web_title));
            entity = new StringEntity(strResult);
        }

        response.setHeader("Content-Type", "text/html");
        response.setEntity(entity);
    }
}
