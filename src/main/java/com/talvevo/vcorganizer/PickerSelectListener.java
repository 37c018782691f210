/*
 * Applies a time zone picked from a list dialog to the event pad's start or end zone fields, then
 * marks the event modified and closes the dialog. Each zone is kept on its text view twice: the
 * label as text and the zone id as the tag. If any step throws, the error is logged and the dialog
 * stays open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

class PickerSelectListener implements DialogInterface.OnClickListener {

    final VCEventpad pad;
    final List items;
    final boolean fromSecondary;

    PickerSelectListener(VCEventpad pad, List items, boolean fromSecondary) {
        this.pad = pad;
        this.items = items;
        this.fromSecondary = fromSecondary;
    }

    public void onClick(DialogInterface dialog, int item) {
        try {
            String id = "";
            // Position 0 keeps id empty. Any other position reads the "id" entry of that row's
            // map.
            if (item > (0))
                id = ((HashMap<String, Object>) items.get(item)).get("id").toString();
            // A pick from the secondary picker sets the start and end zones alike and clears both
            // cached zones. Otherwise only the end zone and its cache change.
            if (fromSecondary) {
                pad.startTimeZoneText.setText(AppUtils.getTimeZoneLabel(id));
                pad.startTimeZoneText.setTag(id);
                pad.endTimeZoneText.setText(pad.startTimeZoneText.getText().toString());
                pad.endTimeZoneText.setTag(id);
                pad.eventData2.cachedStartTimeZone = null; // do not cache the result
                pad.eventData2.cachedEndTimeZone = null; // do not cache the result
            } else {
                pad.endTimeZoneText.setText(AppUtils.getTimeZoneLabel(id));
                pad.endTimeZoneText.setTag(id);
                pad.eventData2.cachedEndTimeZone = null; // do not cache the result
            }
            pad.isModified = true;
            pad.isEventModified = true;
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("PickerSelectListener", "Could not apply the selected time zone", e);
        }
    }
}
