/*
 * Refreshes reminders and then alarms off the UI thread. It opens the contact database from the
 * worker's application context, skips both refreshes when the "no_reminder" setting parses as
 * true, and then closes the database. Any exception is logged with its message, and the task still
 * returns null.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.AsyncTask;

class AlarmReminderTask extends AsyncTask<Void, Void, Void> {
    final AlarmReceiverWorker worker;

    AlarmReminderTask(AlarmReceiverWorker worker) {
        this.worker = worker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Logger.log("AlarmReceiver Executing");
            Context con = worker.getApplicationContext();
            ContactDatabase database = new ContactDatabase(con);
            database.open();
            
            // A missing setting defaults to "False", so the refreshes run unless the setting has
            // been switched on.
            String bn = database.getSetting("no_reminder", "", "False");
            if (!AppUtils.parseBoolean(bn)) {
                database.refreshReminders();
                database.refreshAlarms();
            }
            database.close();
            Logger.log("AlarmReceiver Done");
        } catch (Exception ex) {
            Logger.log("AlarmReceiver doInBackground Error:" + ex.getMessage());
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.log("onPostExecute");
        
    }


}
