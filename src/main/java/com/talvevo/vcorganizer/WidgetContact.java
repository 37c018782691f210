/*
 * Home-screen widget provider that shows one contact per widget: name or company as title, photo,
 * flag marker and primary category colour, read from ContactDatabase by widget id. onUpdate and
 * refreshAllWidgets both funnel into updateContactWidget, which builds RemoteViews, pushes them
 * and records the widget in the database. Each redraw attaches a broadcast back to this provider,
 * so a tap arrives in onReceive, which remembers the intent for replayLastIntent and passes it to
 * handleEditClick. Static state (last intent and context, last updated widget id) is shared across
 * calls, and every update is skipped while AppUtils.isFirstRun is set.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetContact extends AppWidgetProvider {
	/**
	 * Set on each onReceive; null until the first broadcast arrives.
	 */
	private static Intent lastIntent;
	private static Context lastContext;

	/**
	 * Re-runs the click handling on the last broadcast this provider received.
	 */
	public static void replayLastIntent() {
		handleEditClick(lastContext, lastIntent);
	}

	/**
	 * Redraws every widget instance of this provider, then clears the contacts-changed flag.
	 */
	static void refreshAllWidgets(Context context) {
		Logger.log("RefreshAllWidgets(Contact) widgetId");
		// Get all ids
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				WidgetContact.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int i = 0; i < allWidgetIds.length; i++) {
			int widgetId = allWidgetIds[i];
			updateContactWidget(context, appWidgetManager, widgetId);
		}
		// Cleared only after the loop, so a failure inside one update still leaves the flag reset.
		AppUtils.contactsChanged = false;
	}

	// Id of the widget last updated, used when a tap carries no widget id
	static int currentWidgetId = 0;

	/**
	 * Loads the contact bound to appWidgetId and redraws that widget. Each step (flag, photo,
	 * views, category colour, push) has its own catch, so one failing part still lets the rest
	 * run. The database is closed on both the normal and the error path.
	 */
	static void updateContactWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		// Recorded before the first-run check, so the id is kept even when the redraw is skipped.
		currentWidgetId = appWidgetId;
		if (AppUtils.isFirstRun) {
			Logger.log("WidgetContact updateAppWidget, Skip as sync in progress");
			return;
		}
		Log.d("MY-WIDGET", "Contact updateAppWidget  appWidgetId=" + appWidgetId);

		ContactDatabase db = null;
		try {
			db = new ContactDatabase(context);
			db.open();
			db.fetchContactWidget(appWidgetId);
			String strFirstName = db.getValue("FirstName");
			String strMiddleName = db.getValue("MiddleName");
			String strLastName = db.getValue("LastName");
			String strCompanyName = db.getValue("CompanyName");
			String strFullName = db.getValue("FullName");
			String strFlagStatus = db.getValue("FlagStatus");
			String strRowid = db.getValue("_id");
			boolean hasPicture = false;
			byte[] hasPictureData = null;
			// An empty row id means no contact is bound to this widget; the widget is then left
			// unchanged and not saved.
			if (!AppUtils.isNullOrEmpty(strRowid)) {
				// Falls back to the company name when no person name is set
				String strTitle = strCompanyName;
				boolean flagged = false;
				// Title choice: if only FullName is set (for example first, middle and last empty,
				// full "Ann Lee"), the title is "Ann Lee". If any of the three parts is set, they
				// go through formatFullName with format code 5. If all four are empty, the company
				// name stays.
				if (!AppUtils.isNullOrEmpty(strFirstName)
						|| !AppUtils.isNullOrEmpty(strMiddleName)
						|| !AppUtils.isNullOrEmpty(strLastName)
						|| !AppUtils.isNullOrEmpty(strFullName)) {
					if (AppUtils.isNullOrEmpty(strFirstName)
							&& AppUtils.isNullOrEmpty(strMiddleName)
							&& AppUtils.isNullOrEmpty(strLastName)) {
						strTitle = strFullName;
					} else {
						strTitle = AppUtils.formatFullName(5, strFirstName,
								strMiddleName, strLastName, "");
					}
				}
				try {
					// Only status "2" shows the flag; a null status throws here and is treated as
					// not flagged.
					if (strFlagStatus.compareTo("2") == 0) {
						flagged = true;
					}
				} catch (Exception e1) {
				}
				try {
					// The blob is read only when the text column is exactly "True".
					String strHasPicture = db.getValue("hasPicture");
					if (strHasPicture.compareTo("True") == 0) {
						hasPicture = true;
						hasPictureData = db.getBlob("ContactPicture");
					}
				} catch (Exception e1) {
				}

				long itemId;
				itemId = Long.parseLong(strRowid);

				// Get Pending Intent
				PendingIntent pendingIntent3 = null;
				try {
					Logger.log("Settings CLICK_EDIT");
					Intent intent3 = new Intent(context,
							WidgetContact.class);
					intent3.setAction(AppUtils
							.getPackageNameCached(context)
							+ ".WidgetContact.CLICK_EDIT");
					intent3.putExtra("ROWID", itemId);
					intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					// A fresh request code on each call keeps this PendingIntent from being merged
					// with earlier ones that carry other row or widget extras.
					pendingIntent3 = PendingIntent.getBroadcast(context,
							AppUtils.nextNotificationId(context), intent3, 0);
				} catch (Exception e) {
					Logger.log("Settings CLICK_EDIT Error:" + e.getMessage());
				}

				// Get the layout for the App Widget and attach an on-click
				// listener
				RemoteViews views = null;
				try {
					db.getItemColor(Long.parseLong(strRowid));
					Log.d("MY-WIDGET", "Set Widget Title: " + strTitle);
					views = new RemoteViews(context.getPackageName(),
							R.layout.contact_widget);
					views.setOnClickPendingIntent(
							R.id.contact_widget_frame, pendingIntent3);
					views.setTextViewText(R.id.contact_widget_txt_title,
							strTitle);
					try {
						// Falls back to the default drawable when there is no picture or the bytes
						// don't decode; decodeByteArray returns null for data it cannot read.
						if (hasPicture && hasPictureData != null) {
							Log.d("MY-WIDGET", "Set Widget Contact Photo");

							Bitmap thePhoto = BitmapFactory
									.decodeByteArray(hasPictureData, 0,
											hasPictureData.length);
							if (thePhoto != null) {
								views.setImageViewBitmap(
										R.id.contact_widget_im_photo,
										thePhoto);
							} else {
								Log.d("MY-WIDGET",
										"Set Widget Contact Photo Size: "
												+ hasPictureData.length);
								Log.d("MY-WIDGET",
										"Invalid Photo Bitmap, set to default photo");
								views.setImageViewResource(
										R.id.contact_widget_im_photo,
										R.drawable.contactdefault);
							}
						} else {
							Log.d("MY-WIDGET", "Set Widget Default Photo");
							views.setImageViewResource(
									R.id.contact_widget_im_photo,
									R.drawable.contactdefault);
						}
					} catch (Exception ex) {
						Log.d("MY-WIDGET",
								"Set Photo Error:" + ex.getMessage());
					}

					try {
						// GONE rather than INVISIBLE, so the flag area takes no space when the
						// contact is not flagged.
						if (flagged) {
							views.setViewVisibility(
									R.id.contact_widget_ll_flag,
									View.VISIBLE);
						} else {
							views.setViewVisibility(
									R.id.contact_widget_ll_flag, View.GONE);
						}
					} catch (Exception ex) {
						Log.d("MY-WIDGET",
								"Set Flag Error:" + ex.getMessage());
					}
				} catch (Exception ex) {
					Log.d("MY-WIDGET",
							"Update Contact Widget Error:" + ex.getMessage());
				}

				// Get Primary Category Color
				String strColor = "";
				try {
					// The category colour is applied only on API level 8 and up; the first
					// category row returned is taken as the primary one.
					if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
						String strName = "";
						db.fetchItemCategories("", "", strRowid);
						if (!db.isEmpty()) {
							strName = db.getValue("name");
						}
						if (!AppUtils.isNullOrEmpty(strName)) {
							strColor = db.getCategoryColor(strName);
						}
						if (!AppUtils.isNullOrEmpty(strColor)) {
							views.setInt(R.id.contact_widget_ll_photo,
									"setBackgroundColor",
									CategoryColors.getDefaultColorByName(strColor));
						}
					}
				} catch (Exception ex) {
					Logger.log("Get Contact Primary Category Error:"
							+ ex.getMessage());
				}

				// The widget is pushed and recorded in the widgets table only when the layout was
				// built.
				if (views != null) {
					try {
						// Instruct the widget manager to update the widget
						Log.d("MY-WIDGET", "Updating Widget");
						if (appWidgetManager == null) {
							Log.d("MY-WIDGET", "appWidgetManager is null");
						}
						appWidgetManager.updateAppWidget(appWidgetId, views);
						Log.d("MY-WIDGET", "Updating DB");
						db.saveWidget("contacts", Integer.toString(appWidgetId), "", "",
								"", "");
					} catch (Exception ex) {
						Log.d("MY-WIDGET", "Update View Error:" + ex.getMessage());
					}

				}
				Log.d("MY-WIDGET", "Contact updateAppWidget complete");
			}
			// Also reached when no contact is bound, so the database is closed on that path too.
			db.close();
		} catch (Exception ex2) {
			if (db != null) {
				db.close();
			}
			Log.d("MY-WIDGET", "Contact updateAppWidget Error: "
					+ ex2.getMessage());
		}
	}

	/**
	 * Handles only this provider's CLICK_EDIT action and ignores others; a missing ROWID is passed
	 * on as -1.
	 */
	public static void handleEditClick(Context context, Intent intent) {

		Logger.log("WidgetContact onReceive");
		if (intent.getAction().equals(
				AppUtils.getPackageNameCached(context)
						+ ".WidgetContact.CLICK_EDIT")) {
			try {
				Logger.log("onReceive Edit Contact");
				// The widget id is read from the intent, falling back to the last one updated.
				AppUtils.openEditContactWidget(context, intent.getLongExtra("ROWID",
						-1), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						currentWidgetId));
			} catch (Exception ex) {
				Logger.log("onReceive OpenEditPage Error:" + ex.getMessage());
			}
			return;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			ContactDatabase db = new ContactDatabase(context);
			db.open();
			for (int appWidgetId : appWidgetIds) {
				try {
					db.deleteContactWidget(appWidgetId);
					db.deleteWidget("contacts", Integer.toString(appWidgetId));
				} catch (Exception ex2) {
					Log.d("MY-WIDGET", "WidgetContact onDeleted Item Error:"
							+ ex2.getMessage());
				}
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d("MY-WIDGET",
					"WidgetContact  onDeleted Error:" + ex.getMessage());
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("WidgetContact onReceive");
		super.onReceive(context, intent);
		lastIntent = intent;
		lastContext = context;
		handleEditClick(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// While the first sync runs, no widget is drawn; refreshAllWidgets can redraw them later.
		if (AppUtils.isFirstRun) {
			Logger.log("WidgetContact onUpdate, Skip as sync in progress");
			return;
		}
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Log.d("MY-WIDGET", "onUpdate Small appWidgetId=" + appWidgetId);
			updateContactWidget(context, appWidgetManager, appWidgetId);
		}
	}

}
