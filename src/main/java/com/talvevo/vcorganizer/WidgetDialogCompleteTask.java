/*
 * Activity that asks whether to mark one task complete. onCreate reads the widget id, row id and
 * id extras, looks up the task title in the "tasks" table and shows a Yes/No dialog with that
 * title. Both answers go to one WidgetCompleteTaskClickListener holding this activity. The
 * database stays open until onDestroy.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class WidgetDialogCompleteTask extends Activity {

	ContactDatabase db;

	private String widgetId = "";
	boolean confirmed = false;
	int itemId = -1;
	Long rowId = -1L;
	String title = "";

	/**
	 * Yes and No share one listener, which receives this activity to act on.
	 */
	private void showCompleteConfirm() {
		DialogInterface.OnClickListener complete = new WidgetCompleteTaskClickListener(
				this);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.menu_flag_complete) + "?");
		adb.setMessage(title).setPositiveButton(R.string.yes, complete)
				.setNegativeButton(R.string.no, complete).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.log("WidgetDialog onCreate");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				widgetId = bundle.getString("WIDGETID");
			} catch (Exception ex2) {
				widgetId = "";
			}
			try {
				// Bundle.getLong returns 0 rather than throwing when the key is absent, so a
				// missing ROWID gives 0, not -1.
				rowId = bundle.getLong("ROWID");
			} catch (Exception e1) {
				rowId = -1L;
			}
			try {
				itemId = bundle.getInt("ID");
			} catch (Exception e2) {
			}
		}

		db = new ContactDatabase(this);
		db.open();
		// If the row is missing, the title stays empty and the dialog still opens.
		try {
			db.fetchRow("tasks", rowId);
			title = db.getValue("title");
		} catch (Exception ex) {
		}

		showCompleteConfirm();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (db != null) {
				db.close();
				db = null;
			}
		} catch (Exception ex) {
		}
	}
}
