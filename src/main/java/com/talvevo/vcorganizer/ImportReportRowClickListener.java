/*
 * Shows a short toast that explains a tapped report row. The row's position is read back from the
 * hidden TextView tagged "position" that ReportListAdapter puts in each row. The entry type at
 * that position picks the hint text for types 1, 5, 2, 6, 4 and 7, and any other type shows
 * nothing. Any failure, such as a view without that tag, is only logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

class ImportReportRowClickListener implements View.OnClickListener {

    final ReportListAdapter adapter;

    ImportReportRowClickListener(ReportListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            TextView tv;
            // The listener is attached to the inner row layout, and that layout directly holds the
            // position view.
            LinearLayout ll = (LinearLayout) view;
            tv = (TextView) ll.findViewWithTag("position");

            // The position is stored as text, so it is parsed back; it indexes the report's
            // visible list, not the full list.
            int pos = Integer.parseInt(tv.getText().toString());

            String title = null;

            if (adapter.report.getEntryType(pos) == 1) {
                title = adapter.context.getString(R.string.hint_import_add);
            }

            if (adapter.report.getEntryType(pos) == 5) {
                title = adapter.context.getString(R.string.hint_import_upd);
            }

            if (adapter.report.getEntryType(pos) == 2) {
                title = adapter.context.getString(R.string.hint_import_del);
            }

            if (adapter.report.getEntryType(pos) == 6) {
                title = adapter.context.getString(R.string.hint_import_no_import);
            }

            if (adapter.report.getEntryType(pos) == 4) {
                title = adapter.context.getString(R.string.hint_import_exit);
            }

            if (adapter.report.getEntryType(pos) == 7) //no change
            {
                title = adapter.context.getString(R.string.hint_import_no_change);
            }

            if (title != null) {
                Toast.makeText(adapter.context, title, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception er) {
            Logger.log(" setOnClickListener Error:" + er.getMessage());
        }
    }
}
