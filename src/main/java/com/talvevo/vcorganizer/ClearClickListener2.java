package com.talvevo.vcorganizer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Clear returns RESULT_OK with an empty DATE, so the caller removes its date.
 */
class ClearClickListener2 implements View.OnClickListener {
    final CalendarDialog dialog;

    ClearClickListener2(CalendarDialog dialog) {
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
