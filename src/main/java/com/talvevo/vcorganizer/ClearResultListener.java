/*
 * Ends the filter screen with RESULT_OK and an empty FILTER extra after passing an empty filter to
 * the widget, so the caller receives an empty filter.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ClearResultListener implements View.OnClickListener {
    final FilterAction filter;

    ClearResultListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {

        Bundle b = new Bundle();
        Intent intent = new Intent();

        filter.updateWidget("");
        b.putString("FILTER", "");
        intent.putExtras(b);
        filter.setResult(Activity.RESULT_OK, intent);
        filter.finish();
    }
}
