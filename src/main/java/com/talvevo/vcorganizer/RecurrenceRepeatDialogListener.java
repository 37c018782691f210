/*
 * Maps a weekday choice from a list to a day bit mask for the yearly "on the" option, shows the
 * row text, selects that option over "on" and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceRepeatDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;
    final CharSequence[] sequences;

    RecurrenceRepeatDialogListener(EditRecurrence recurrence, CharSequence[] sequences) {
        this.recurrence = recurrence;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int number = 0; //0=Su,1=Mo,2=Tu,3=We,4=Th,5=Fr,6=Sa
        // Bit n stands for day n, with Sunday at 0. Row 0 gives 127 (all seven days), row 1 gives
        // 62 = 2+4+8+16+32 (Monday to Friday) and row 2 gives 65 = 1+64 (Sunday and Saturday).
        // Rows 3 to 9 each give a single day's bit, and other rows give 0.
        if (which==0)
            number = 127; //Full Week
        else if (which==1)
            number = 62; //Days
        else if (which==2)
            number = 65; //Weekend
        else if (which==3)
            number = 1; //Su
        else if (which==4)
            number = 2; //Mo
        else if (which==5)
            number = 4; //Tu
        else if (which==6)
            number = 8; //We
        else if (which==7)
            number = 16; //Th
        else if (which==8)
            number = 32; //Fr
        else if (which==9)
            number = 64; //Sa
        else
            number = 0;
        // A row past the end of sequences throws on the label text; the catch swallows it and the
        // radios stay as they were.
        try {
            recurrence.yearlyDayLabel.setText(sequences[which]);
            // The tag stores the mask, e.g. row 4 stores 2 for Monday.
            recurrence.yearlyDayLabel.setTag(number);
            recurrence.yearlyOn.setChecked(false);
            recurrence.yearlyOnThe.setChecked(true);
            recurrence.reloadPattern();
        } catch (Exception err) {
            //trap
        }
    }
}
