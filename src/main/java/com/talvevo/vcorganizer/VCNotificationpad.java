/*
 * onCreate opens the database, builds the header bar, empty text and list, and starts the first
 * load. reloadNotifications hands the load to a NotificationpadFillDataThread; loadNotifications
 * builds a sorted list into the private loaded field under the activity's lock, and
 * fillDataFromThread publishes it to the adapter and the empty text. selectedItem, set by
 * selectItem, is the shared target of open, dismiss, snooze, delete and the delete menu entry.
 * onDestroy takes the same lock to close the database, so it cannot close while a load is reading.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The reminder list: every reminder that is waiting, snoozed or shown, in time order. A tap opens
 * the item; the pen of a row offers open, dismiss and snooze.
 */
public class VCNotificationpad extends Activity {

	/**
	 * These ids are passed to addAction in buildActionMenu and matched again in handleMenuId.
	 */
	static final int MENU_REFRESH = 1;
	static final int MENU_DELETE = 2;

	ContactDatabase database;
	ActionBar headerBar;
	ListView listView;
	TextView emptyView;
	NotificationListAdapter adapter;
	ProgressDialog progressDialog;
	final Handler handler = new NotificationpadHandler(this);
	/**
	 * Only the newest load thread is kept here; starting another sets aborted on the old one.
	 */
	NotificationpadFillDataThread fillThread;

	ArrayList<NotificationRecord> notifications = new ArrayList<NotificationRecord>();
	/**
	 * loadNotifications replaces this reference with a new list instead of editing one, so the
	 * list the adapter already holds is not changed while a load runs.
	 */
	private ArrayList<NotificationRecord> loaded = new ArrayList<NotificationRecord>();
	/**
	 * Null means nothing is chosen; every action method returns early in that case.
	 */
	NotificationRecord selectedItem;

	/** Options 0 (open) and 1 (dismiss) come first; each later option snoozes for its minutes. */
	final int[] snoozeMinutes = { 0, 0, 5, 10, 15, 30, 60, 120, 240, 480, 1440 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.log("VCNotificationpad onCreate");

		database = new ContactDatabase(this);
		database.open();
		AppUtils.initCommon(this, database);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		headerBar = new ActionBar();
		Display display = getWindowManager().getDefaultDisplay();
		View bar = headerBar.createBar(this, R.drawable.reminder_bell, getString(R.string.notification),
				display.getWidth(), display.getHeight(), true);
		root.addView(bar);
		headerBar.setMenuListener(new NotificationpadCallback(this));
		headerBar.setItemListener(new NotificationpadSelectionCallback(this));
		// If the left button cannot be wired, the error is logged and the screen still opens, just
		// without that close listener.
		try {
			headerBar.getLeftButton().setOnClickListener(new NotificationpadCloseClickListener(this));
		} catch (Exception e) {
			Logger.log("Notificationpad SetBack Error:" + e.getMessage());
		}

		emptyView = new TextView(this);
		emptyView.setText(R.string.no_items);
		emptyView.setPadding(10, 10, 10, 10);
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView);

		listView = new ListView(this);
		// Height 0 with weight 1 gives the list all the vertical space left below the bar and the
		// empty text.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		reloadNotifications();
	}

	/** Loads the list again on a worker thread; an earlier load still running is dropped. */
	void reloadNotifications() {
		if (fillThread != null)
			fillThread.aborted = true;
		// The last argument is true only while no adapter exists yet, as on the first load from
		// onCreate.
		fillThread = new NotificationpadFillDataThread(this, handler, adapter == null);
		fillThread.start();
	}

	/** Runs on the worker thread: brings the reminder rows up to date with the items and reads them. */
	void loadNotifications() {
		ArrayList<NotificationRecord> list = new ArrayList<NotificationRecord>();
		// The lock keeps onDestroy from closing the database between the reminder refresh and the
		// read.
		synchronized (this) {
			database.refreshReminders();
			database.loadNotifications(list, false);
		}
		// Sorting happens outside the lock, since it touches only the local list.
		Collections.sort(list, new NotificationComparator());
		loaded = list;
	}

	/**
	 * rebuild or a missing adapter creates a new adapter; otherwise the existing one gets the new
	 * list and is notified, and the empty text is shown only for an empty list.
	 */
	void fillDataFromThread(boolean rebuild) {
		notifications = loaded;
		if (rebuild || adapter == null) {
			adapter = new NotificationListAdapter(this, database, notifications);
			listView.setAdapter(adapter);
		} else {
			adapter.items = notifications;
			adapter.notifyDataSetChanged();
		}
		emptyView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
		finishLoading();
	}

	void showLoading() {
		headerBar.setProgressVisible(true);
	}

	void finishLoading() {
		headerBar.setProgressVisible(false);
		// Dismissing the refresh dialog can fail, and such failures are ignored so loading still
		// counts as finished.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/** The pen of a row: open, dismiss or snooze that reminder. */
	void selectItem(int position) {
		selectedItem = notifications.get(position);
		// Labels follow snoozeMinutes by index; for example 120 gives "Snooze: 2" with opt_hours,
		// 60 gives 1 with opt_hour, and 1440 gives 1 with opt_day.
		String strSnooze = getString(R.string.snooze) + ": ";
		CharSequence[] labels = new CharSequence[snoozeMinutes.length];
		labels[0] = getString(R.string.open);
		labels[1] = getString(R.string.dismiss);
		for (int i = 2; i < snoozeMinutes.length; i++) {
			int m = snoozeMinutes[i];
			if (m < 60)
				labels[i] = strSnooze + m + " " + getString(R.string.opt_minute);
			else if (m < 1440)
				labels[i] = strSnooze + (m / 60) + " " + getString(m == 60 ? R.string.opt_hour : R.string.opt_hours);
			else
				labels[i] = strSnooze + (m / 1440) + " " + getString(m == 1440 ? R.string.opt_day : R.string.opt_days);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null or empty reminder title falls back to the generic notification caption.
		builder.setTitle(AppUtils.isNullOrEmpty(selectedItem.title) ? getString(R.string.notification) : selectedItem.title);
		builder.setItems(labels, new NotificationpadOptionsListener(this));
		builder.setNegativeButton(R.string.cancel, new NotificationpadCancelListener(this));
		builder.show();
	}

	void performSelectedAction() {
		if (selectedItem == null)
			return;
		// The selected row's id, type and original date are recorded on the adapter before the
		// detail screen opens.
		adapter.selectedRowId = selectedItem.itemId;
		adapter.selectedType = selectedItem.itemType;
		adapter.selectedOrgDate = selectedItem.originalDate;
		// Type 1 opens a task, type 0 an event with its occurrence date, and any other value a
		// contact.
		if (selectedItem.itemType == 1)
			adapter.openTaskDetail(selectedItem.itemId);
		else if (selectedItem.itemType == 0)
			adapter.openEventDetail(selectedItem.itemId, selectedItem.originalDate);
		else
			adapter.openContactDetail(selectedItem.itemId);
		// With auto snooze on, opening also dismisses the reminder, which reloads the list.
		if (AppSettings.getAutoSnoozeMinutes(database) > 0)
			dismissSelected(); // Open ends auto snooze, as the notification's Open does
	}

	/**
	 * The notification id is the row id cast to int, so row ids outside the int range lose their
	 * high bits.
	 */
	private void cancelShownNotification(NotificationRecord item) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) item.rowId);
	}

	void dismissSelected() {
		if (selectedItem == null)
			return;
		// Dismiss updates the item's reminder but leaves the notifications row and selectedItem in
		// place; delete also removes the row.
		database.updateReminder(selectedItem.itemType, selectedItem.itemId);
		cancelShownNotification(selectedItem);
		reloadNotifications();
	}

	void snoozeSelected(int minutes) {
		if (selectedItem == null)
			return;
		// Snooze is keyed by the notifications row, not by the item.
		database.snoozeItem(selectedItem.rowId, minutes);
		cancelShownNotification(selectedItem);
		reloadNotifications();
	}

	/** Removes the selected reminder for good. */
	void deleteSelectedItem() {
		if (selectedItem == null)
			return;
		database.updateReminder(selectedItem.itemType, selectedItem.itemId);
		database.deleteRow("notifications", selectedItem.rowId);
		cancelShownNotification(selectedItem);
		// Clearing the selection drops the delete entry the next time buildActionMenu runs.
		selectedItem = null;
		reloadNotifications();
	}

	void buildActionMenu() {
		try {
			headerBar.initDefaultMenu();
			headerBar.addAction(MENU_REFRESH, R.string.refresh, R.drawable.refresh32);
			if (selectedItem != null)
				headerBar.addAction(MENU_DELETE, R.string.menu_delete, R.drawable.delete24);
		} catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}

	void handleMenuId(int menuId) {
		switch (menuId) {
		case MENU_REFRESH:
			// The dialog is indeterminate and not cancelable; finishLoading closes it once the
			// reload has been published.
			progressDialog = ProgressDialog.show(this, getString(R.string.refresh), getString(R.string.please_wait), true, false);
			reloadNotifications();
			break;
		case MENU_DELETE:
			if (selectedItem == null)
				break;
			NotificationpadConfirmListener listener = new NotificationpadConfirmListener(this);
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.menu_delete) + " ?\n" + AppUtils.nullToEmpty(selectedItem.title))
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, new NotificationpadCancelListener(this))
				.show();
			break;
		}
	}

	final void applySlideTransition() {
		// The slide transition is applied only on versions newer than ECLAIR.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen triggers a reload, whatever the result code.
		reloadNotifications();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending load is flagged first, then the lock waits for a running loadNotifications
		// before the database is closed and set to null.
		if (fillThread != null)
			fillThread.aborted = true;
		try {
			synchronized (this) {
				if (database != null) {
					database.close();
					database = null;
				}
			}
		} catch (Exception e) {
		}
	}
}
