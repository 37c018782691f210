/*
 * Applies a duration picked from a list dialog to the recurrence editor's event. It looks the
 * value up by index and rejects it if it is longer than the event allows. Otherwise it stores the
 * value and refreshes the end-time and duration labels.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

import java.text.SimpleDateFormat;

class EditRecurrenceIntervalDialogListener implements DialogInterface.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceIntervalDialogListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      // which indexes durationValues directly, so the list items must be in the same order; an
      // out-of-range index throws and lands in the catch.
      int duration = editRecurrence.durationValues[which];
      editRecurrence.updateEventEntity();
      if (duration > editRecurrence.ee.getMaxDuration()) {
        AppUtils.showMessageDialog(editRecurrence, (editRecurrence.getString(R.string
                .recurrence)), editRecurrence.getString(R.string.duration_too_long));
        // On rejection the dialog stays open and the stored duration is left unchanged.
        return;
      }
      editRecurrence.ee.setDuration(duration);
      SimpleDateFormat fm = new SimpleDateFormat(AppUtils.timeFormat);
      editRecurrence.endTimeLabel.setText(fm.format(editRecurrence.ee.getEndCalendar().getTime()));
      // The tags keep the raw end time and duration value alongside the formatted label text.
      editRecurrence.endTimeLabel.setTag(editRecurrence.ee.getEndTime());
      editRecurrence.durationLabel.setTag(duration);
      editRecurrence.durationLabel.setText(editRecurrence.ee.getDurationLabel(editRecurrence));
      dialog.dismiss();
    } catch (Exception e) {
      Log.e("EditRecurrence", "Could not apply duration", e);
      // Any failure closes the dialog first, then shows a generic failed message.
      dialog.dismiss();
      AppUtils.showMessageDialog(editRecurrence, (editRecurrence.getString(R.string
              .recurrence)), editRecurrence.getString(R.string.failed));
    }
  }
}
