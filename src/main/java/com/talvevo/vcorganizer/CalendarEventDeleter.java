/*
 * Removes an event from the Android calendar provider, either the whole event row or a single
 * occurrence. A whole event is deleted by its id. A single occurrence is cancelled by inserting an
 * exception row, so the other occurrences remain. Results and errors go only to the log, and the
 * method returns nothing.
 */
package com.talvevo.vcorganizer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;

public class CalendarEventDeleter {
    public static void deleteEvent(Context context, long calendarId, long eventId, long originaltime, boolean isOccurrence) {
        try {
            Logger.log("DeleteAndroidEvent event_id:" + eventId);
            Logger.log("DeleteAndroidEvent originalinstancetime:" + originaltime);
            // A calendarId of -1 or less skips all work.
            if (calendarId > -1) {
                int occurrenceList = 0;
                if (!isOccurrence) {
                    Uri deleteUri = null;
                    deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);

                    occurrenceList = (context.getContentResolver().delete(deleteUri, null, null));
                    Logger.log("DeleteAndroidEvent row_deleted:" + occurrenceList);
                } else {
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    Uri cri = null;

                    // The exception row names the occurrence by its original start time and marks
                    // it cancelled. The parent event id is appended to the exception URI.
                    values.put(Events.ORIGINAL_INSTANCE_TIME, originaltime);
                    values.put(Events.STATUS, Events.STATUS_CANCELED);
                    Uri.Builder builder = Events.CONTENT_EXCEPTION_URI.buildUpon();
                    ContentUris.appendId(builder, eventId);
                    try {
                        cri = cr.insert(builder.build(), values);
                        // The new exception row's id is the last segment of the returned URI. A
                        // null URI or a non-numeric segment falls into the catch below.
                        occurrenceList = Integer.parseInt(cri.getLastPathSegment());
                        Logger.log("Exception Event ID Created:" + occurrenceList);
                    } catch (Exception e) {
                        Logger.log("DeleteAndroidEvent (Exception) Error:" + e.getMessage());
                    }


                }

            }
        } catch (Exception e) {
            Logger.log("DeleteAndroidEvent Error:" + e.getMessage());
        }
    }
}
