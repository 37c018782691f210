package com.talvevo.vcorganizer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Clear returns RESULT_OK with an empty DATE, so the caller removes its date.
 */
class CalendarDialogClearClickListener implements View.OnClickListener {
    final CalendarDialog dialog;

    CalendarDialogClearClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("DATE", "");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        dialog.setResult(CalendarDialog.RESULT_OK, intent);
        dialog.finish();
    }
}
