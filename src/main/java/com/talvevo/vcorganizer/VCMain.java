/*
 * Runs the organizer's home screen: a grid of feature buttons, each carrying an action id that
 * dispatchButtonAction turns into a child activity, a theme or tab-mode switch that restarts the
 * app, or an outside web page. onCreate registers three broadcast receivers and opens the
 * TaskDatabase kept in settings; onDestroy unregisters those receivers and closes the database.
 * setupGrid rebuilds the button list on creation and again on every resume, so buttons that depend
 * on the license follow its current state. The header menu sets the default start screen through
 * handleMenuAction and then restarts through StartAppService. Child results come back through
 * onActivityResult, where result code 3 closes this screen and passes the code on.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.talvevo.vcorganizer.messaging.ChatActivity;
import com.talvevo.web2phone.webserver.WebActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Settings reads and writes go through the settings database opened in onCreate, so most helpers
 * assume onCreate has run and onDestroy has not.
 */
public class VCMain extends Activity {
	GridView gridView;
	LinearLayout contentLayout;
	private LinearLayout buyNowLayout;
	Calendar commentDate = null;
	boolean autoSyncPending = false;
	/**
	 * Copied onto every new MainGridAdapter in setupGrid.
	 */
	int itemSize = 35;
	AdView adView = null;
	ActionBar header;
	TaskDatabase settings;
	BroadcastReceiver screenReceiver;
	BroadcastReceiver wifiReceiver;
	private boolean initialized = false;
	/**
	 * Holds the grid's items in display order; the GridView reads it through the adapter, so it
	 * must only be rebuilt before a new adapter is set.
	 */
	ArrayList<MainGridItem> buttonList = new ArrayList<MainGridItem>();
	MainGridAdapter gridAdapter = null;
	private MainBroadcastReceiver licenseReceiver;

	/**
	 * Uses request code 2, which startCategory also uses; onActivityResult handles neither code on
	 * its own, so only the shared result-code-3 rule applies to them.
	 */
	private void startChatActivity() {
		startActivityForResult(new Intent(this, ChatActivity.class), 2);
	}
	private void startSyncGroupList() {
		startActivityForResult(new Intent(this, SyncGroupList.class), 13);
	}

	private void startNoteSync() {
		startActivityForResult(new Intent(this, NoteSync.class), 3);
	}

	/**
	 * Only saves search history before the back key sends the task to the background; a failure is
	 * logged and swallowed so the back key still works.
	 */
	private void restartApp() {
		try {
			SearchHistory.save(this);
		} catch (Exception exception) {
			Logger.log("Restart Error:" + exception.getMessage());
		}

	}

	/**
	 * The installed app's versionCode picks the deep-link form: at or above the threshold the page
	 * opens through a web-modal URI, below it through a page-id URI. If the package is not
	 * installed, getPackageInfo throws NameNotFoundException and the page opens as a plain https
	 * URL instead.
	 */
	private void openFacebookPage() {
		Intent intent;
		Uri uri;
		try {
			int fbVersion = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

			if (fbVersion >= 3002850) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/SamplePage");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
				else {
					uri = Uri.parse("fb://page/100000000000001");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
	    	uri = Uri.parse("https://www.facebook.com/SamplePage");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Returns false on every path, so onMenuItemSelected always goes on to the superclass as well.
	 * Ids 2 to 6 store a default start screen (2 clears it to -1; 3, 4, 5 and 6 store 3, 1, 0 and
	 * 2), matching the ids that buildActionMenu adds.
	 */
	final boolean handleMenuAction(int action_id) {
		Intent intent;
		Logger.log("MenuSelected actoion_id:" + action_id);
		switch (action_id) {
		// The blog entry opens a site and returns early, so it is the only id that neither
		// restarts the app nor finishes this screen.
		case 101:
			openBlog();
			return false;
		case 2:
			AppSettings.setDefaultStartApp(this, -1);
			break;
		case 3:
			AppSettings.setDefaultStartApp(this, 3);
			break;
		case 4:
			AppSettings.setDefaultStartApp(this, 1);
			break;
		case 5:
			AppSettings.setDefaultStartApp(this, 0);
			break;
		case 6:
			AppSettings.setDefaultStartApp(this, 2);
			break;
		}
		// Any id other than 101, including one no case matches, restarts through StartAppService
		// and closes this screen, so the app comes back up with the stored default.
		intent = new Intent(getApplicationContext(), StartAppService.class);
		startService(intent);
		finish();
		return false;
	}

	private void openBlog() {
		Logger.log("GoBlog");
		AppUtils.openWebsite(this, "appblog.example");
	}

	/**
	 * Each item's actionId must match a case in dispatchButtonAction, or tapping it does nothing.
	 * The order of the adds is the order on screen.
	 */
	private void buildButtonList() {
		try {
			Logger.log("setupArray");

			AppUtils.checkAutoSyncLicense(this, settings);

			MainGridItem gridItem;
			// Cleared first because setupGrid calls this on every create and resume; without the
			// clear the items would pile up.
			buttonList.clear();

			gridItem = new MainGridItem();
			gridItem.actionId = 0;
			gridItem.title = getString(R.string.note_name);
			gridItem.iconResId = R.drawable.edit;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 1;
			gridItem.title = getString(R.string.task_name);
			gridItem.iconResId = R.drawable.task;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 7;
			gridItem.title = getString(R.string.contact_name);
			gridItem.iconResId = R.drawable.contacts;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 6;
			gridItem.title = getString(R.string.event_name);
			gridItem.iconResId = R.drawable.calendar;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 21;
			gridItem.title = getString(R.string.diary_name);
			gridItem.iconResId = R.drawable.diary;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 11;
			gridItem.title = getString(R.string.notification);
			gridItem.iconResId = R.drawable.alarm64;
			buttonList.add(gridItem);

			// A licensed auto-sync user gets the auto-sync entry (id 8) in place of manual sync
			// (id 3), so the grid never shows both.
			if (AppUtils.autoSyncLicensed) {
				gridItem = new MainGridItem();
				gridItem.actionId = 8;
				gridItem.title = getString(R.string.lb_auto_sync);
				gridItem.iconResId = R.drawable.autosync;
				buttonList.add(gridItem);
			} else {
				gridItem = new MainGridItem();
				gridItem.actionId = 3;
				gridItem.title = getString(R.string.sync_name);
				gridItem.iconResId = R.drawable.sync;
				buttonList.add(gridItem);
			}

			gridItem = new MainGridItem();
			gridItem.actionId = 20;
			gridItem.title = getString(R.string.lb_direct_connect);
			gridItem.iconResId = R.drawable.pair64;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 2;
			gridItem.title = getString(R.string.category_name);
			gridItem.iconResId = R.drawable.category;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 18;
			gridItem.title = getString(R.string.chat_app_name);
			gridItem.iconResId = R.drawable.chat;
			buttonList.add(gridItem);

			// dark mode
			gridItem = new MainGridItem();
			gridItem.actionId = 14;
			gridItem.title = getString(R.string.daynight);
			gridItem.iconResId = R.drawable.daynight;
			buttonList.add(gridItem);
			// tab mode
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Only added on Honeycomb and later.
				gridItem = new MainGridItem();
				gridItem.actionId = 17;
				gridItem.title = getString(R.string.tab_mode);
				gridItem.iconResId = R.drawable.tab_mode;
				buttonList.add(gridItem);
			}
			gridItem = new MainGridItem();
			gridItem.actionId = 4;
			gridItem.title = getString(R.string.settings_name);
			gridItem.iconResId = R.drawable.settings;
			buttonList.add(gridItem);

			// The folder entry (id 13, which opens SyncGroupList) appears only for the licenses
			// this check accepts.
			if (AppSettings.isEntOrUsbLicensed(settings)) {
				gridItem = new MainGridItem();
				gridItem.actionId = 13;
				gridItem.title = getString(R.string.title_folder);
				gridItem.iconResId = R.drawable.folders64;
				buttonList.add(gridItem);
			}
			Logger.log("setupArray buttonList.szie(): " + buttonList.size());

			gridItem = new MainGridItem();
			gridItem.actionId = 15;
			gridItem.title = getString(R.string.web_title);
			gridItem.iconResId = R.drawable.web_icon;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 19;
			gridItem.title = getString(R.string.like_us);
			gridItem.iconResId = R.drawable.facebook64;
			buttonList.add(gridItem);

			gridItem = new MainGridItem();
			gridItem.actionId = 101;
			gridItem.title = getString(R.string.blog);
			gridItem.iconResId = R.drawable.blog64;
			buttonList.add(gridItem);
		} catch (Exception exception) {
			// An exception leaves whatever items were added before it in the list, so the grid
			// shows a partial set instead of failing.
			Logger.log("setupArray Error:" + exception.getMessage());
		}
	}


	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);
	}


	/**
	 * Each default-start action appears only when it is not already the current default. For
	 * example, with default 1 the menu gets ids 2, 3, 5 and 6 and the blog id 101, but not 4. Id
	 * 2, which clears the default, appears only when the default is one of 0 to 3.
	 */
	final void buildActionMenu() {
		try {
			header.initMenu(false);
			if (AppSettings.getDefaultStart(this) == 0||AppSettings.getDefaultStart(this)==3||AppSettings.getDefaultStart(this)==2 ||AppSettings.getDefaultStart(this)==1)
				header.addAction(2, R.string.default_start_main,
						R.drawable.home32);
			if (AppSettings.getDefaultStart(this) != 3)
				header.addAction(3, R.string.default_start_note,
						R.drawable.note32);
			if (AppSettings.getDefaultStart(this) != 1)
				header.addAction(4, R.string.default_start_task,
						R.drawable.task32);
			if (AppSettings.getDefaultStart(this) != 0)
				header.addAction(5, R.string.default_start_calendar,
						R.drawable.calendar32);
			if (AppSettings.getDefaultStart(this) != 2)
				header.addAction(6, R.string.default_start_contact,
						R.drawable.contacts32);

			// The blog action is added whatever the default start is.
			header.addAction(101, R.string.blog, R.drawable.blog32);

		} catch (Exception ex) {
			Logger.log("BuildActionMenu Error:" + ex.getMessage());
		}
	}

	/**
	 * Called only from the first setupGrid run, while gridView is still null, so the bar is added
	 * to main_ll_buttons once per activity instance.
	 */
	private void setupHeader() {
		header = new ActionBar();
		LinearLayout llBars = (LinearLayout) findViewById(R.id.main_ll_buttons);
		Display display = getWindowManager().getDefaultDisplay(); 
		// The bar is given the display's width and height as read at creation time.
		View v = header.createBar(this, R.drawable.organizer, getString(R.string.app_name), display.getWidth(), display.getHeight(), true);
		llBars.addView(v);
		header.setMenuListener(new MainRefreshCallback(this));
		header.setItemListener(new MainHeaderActionListener(this));
		try {
			header.getLeftButton().setOnClickListener(new MainFinishListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}
		try {
			header.addButton(R.drawable.ic_search32, R.string.search).setOnClickListener(new MainPListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}

	}


	/**
	 * The column count follows the screen class, and each cell is a square of the display width
	 * divided by the columns. For example, on a 1080-pixel-wide phone cols is 2 and w is 540; a
	 * 1280-pixel tablet gets 4 columns of 320. The header and GridView are created only when
	 * gridView is null, but a fresh adapter over the rebuilt list is set on every call.
	 */
	private void setupGrid() {
	try {
		Logger.log("SetupGrid");
		buildButtonList();

		int w=0, cols=0;
		Display display = getWindowManager().getDefaultDisplay(); 
		if (AppUtils.isTabletScreen(this)) {
			cols = 4;
			w = display.getWidth()/cols;
		} else {
			cols = 2;
			w = display.getWidth()/cols;
		}

		if (gridView == null) { //not going to change adapter
			Logger.log("gvMain inited");
			setupHeader();

			gridView = new GridView(this);
			gridView.setNumColumns(cols);
			gridView.setHorizontalSpacing(2);
			gridView.setVerticalSpacing(2);
			gridView.setVerticalFadingEdgeEnabled(false);
			gridView.setHorizontalFadingEdgeEnabled(false);
			gridView.setOnItemClickListener(new MainItemClickListener(this));
			contentLayout.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// Width and height are both w, so cells stay square.
		gridAdapter = new MainGridAdapter(this, buttonList, w, w, cols);
		gridAdapter.itemSize = itemSize;
		gridView.setAdapter(gridAdapter);

	} catch (Exception ex) {
		Logger.log("SetupGrid Error:" + ex.getMessage());
	}
}

	/**
	 * Shows a reminder when either stored upgrade flag is True and the shared busyFlag is clear.
	 * Setting busyFlag afterwards stops later calls from showing it again while the flag stays
	 * set, and upg5_warning is written back to False; comp_need_upg5 is left as it is. Any
	 * exception is ignored.
	 */
	private void showUpgradeDialog() {
		try {
			Logger.log("showUpgDialog");

			if (!AppUtils.busyFlag && (AppUtils.parseBoolean(settings.getValue("comp_need_upg5", "", "False"))
					|| AppUtils.parseBoolean(settings.getValue("upg5_warning", "", "False")))) {
				Logger.log("showUpgDialog:" + AppUtils.busyFlag);
				if (!AppUtils.busyFlag)
					AppUtils.showMessageDialog(this,
							"VCO Upgrade Reminder",
							"Please install SyncCenter (6 or above) on your PC and sync with Outlook to upgrade VCO schema.\n"
									+ "The calendar events time will be corrected after syncing with Outlook.\n"
									+ "For details, please visit our website FAQ or contact support support@helpdesk.example.");

				// Set even though the dialog is only shown while the flag is clear, so one pass
				// through this block blocks repeats.
				AppUtils.busyFlag = true;
				settings.setValue("upg5_warning", "",
						"False");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Turns tab mode on, never off; returning to this screen is left to the restarted app.
	 */
	private void toggleTabMode() {
		try {
			AppSettings.setUserTabMode(this, true);
			V2vConfig.enabled = true;
			// The reminder flag is consumed once: the first switch to tab mode sets isReadOnly and
			// clears the flag, so later switches leave isReadOnly alone.
			if (AppSettings.isNeedShowClassModeReminder(this)) {
				AppUtils.isReadOnly = true;
				AppSettings.setNeedShowClassModeReminder(this, false);
			}
			
			// The app restarts through StartAppService and this screen finishes, so the new mode
			// takes effect from a fresh start.
			Intent intent = new Intent(getApplicationContext(),
					StartAppService.class);
			startService(intent);
			finish();
		} catch (Exception ex) {

		}
	}

	// dark mode
	private void toggleTheme() {
		try {

			// Any code other than 1 becomes 1, and 1 becomes 0. For example, a stored 0 or 2
			// switches to 1, and 1 switches to 0.
			if (AppUtils.themeCode == 1)
				AppUtils.themeCode = 0;
			else
				AppUtils.themeCode = 1;

			// Stored as a string under mThemeCode before the restart below, so the restarted app
			// can read the new theme.
			settings.setValue("mThemeCode",
					"", Integer.toString(AppUtils.themeCode));

			Intent intent = new Intent(getApplicationContext(),
					StartAppService.class);
			startService(intent);
			finish();
		} catch (Exception ex) {

		}
	}
	
	private void startAutoSync() {
		Intent intent;
		intent = new Intent(this, AutoSyncManage.class);
		startActivityForResult(intent, 8);
	}

	/**
	 * Only asks when the logger is writable. Both buttons share one MainOkListener, which receives
	 * which button was pressed.
	 */
	private void showTraceModeDialog() {
		if (!Logger.isWritable()) return;

		DialogInterface.OnClickListener listener = new MainOkListener(this);
		 
		AlertDialog traceDialog = new AlertDialog.Builder(this)
		 .setMessage("Trace mode is enabled, do you want to disable it?")
		 .setPositiveButton("Yes", listener)
		 .setNegativeButton("No", listener)
		 .show();
	}
	
	/**
	 * The result decides in onCreate whether the trace and upgrade dialogs appear right away;
	 * onResume ignores it.
	 */
	private boolean checkLicense() {
		return AppUtils.startPasswordLogin(this, settings);
	}
	
	private void startSettings() {
		startActivityForResult(new Intent(this, VCSettings.class), 4);
	}

	/**
	 * The CALL_FROM_MAIN extra set to the string True is also passed by the other pad launchers
	 * below.
	 */
	final void startSearchpad() {
		Intent intent = new Intent(this, VCSearchpad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 10);
	}

	private void startWeb() {
		startActivityForResult(new Intent(this, WebActivity.class), 15);
	}

	private void startNotepad() {
		Intent intent = new Intent(this, VCNotepad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 0);
	}

	private void startContactpad() {
		Intent intent = new Intent(this, VCContactpad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 7);
	}

	private void startTaskpad() {
		Intent intent = new Intent(this, VCTaskpad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 1);
	}

	private void startDiarypad() {
		Intent intent = new Intent(this, VCDiarypad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 21);
	}

	/**
	 * The status bar height is the top of the visible display frame, and the title bar height is
	 * the content view's top minus it. For example, a frame top of 48 and a content top of 48 give
	 * a title bar of 0. Only contentViewTop goes to the calendar, as VIEWTOP; the heights are just
	 * logged.
	 */
	private void startCalendar() {
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		int titleBarHeight = contentViewTop - statusBarHeight;
		Logger.log("statusBarHeight:" + statusBarHeight);
		Logger.log("contentViewTop:" + contentViewTop);
		Logger.log("titleBarHeight:" + titleBarHeight);

		Intent intent = new Intent(this, VCCalendar.class);
		intent.putExtra("VIEWTOP", contentViewTop);
		intent.putExtra("CALL_FROM_MAIN", "True");
		startActivityForResult(intent, 6);
	}

	final void showUnlicensed() {
		startActivity(new Intent(this, UnLicensed.class));
	}

	private void startNotificationpad() {
		Intent intent = new Intent(this, VCNotificationpad.class);
		intent.putExtra("CALL_FROM_MAIN", "True");

		startActivityForResult(intent, 11);
	}

	private void startCategory() {
		startActivityForResult(new Intent(this, VCCategory.class), 2);
	}

	private void startDirectConnect() {
		startActivityForResult(new Intent(this, VCDirectConnect.class), 20);
	}

	/**
	 * Does nothing without a network or before the stored comment date. When the current time is
	 * strictly later than that date, a three-button dialog appears whose rate, no-thanks and later
	 * buttons each use their own listener class that is given this activity.
	 */
	void showCommentPrompt() {
		if (!AppUtils.isNetworkAvailable(this)) {
			Logger.log("ShowComment no network, skip");
			return;
		}

		Calendar showDate = AppSettings.getCommentDate(this);
		Logger.log("ShowComment showDate:" + AppUtils.formatDateKey(showDate));
		Calendar curDate = Calendar.getInstance();
		// Equal times also return, so the prompt starts one millisecond after the stored date.
		if (curDate.getTimeInMillis() <= showDate.getTimeInMillis())
			return;

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.setTitle(R.string.thank_using);
		alertDialog.setMessage(getString(R.string.like_app));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.comment_now), new RateAppListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.no_thanks),
				new ExtendOneYearListener(this));
 
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
				getString(R.string.comment_later),
				new ExtendThreeDaysListener(this));

		alertDialog.show();
	}

	/**
	 * Negative ids return at once. Ids with no case, and the ids 14 and 17 that restart the app,
	 * produce no child result here.
	 */
	void dispatchButtonAction(int actionId) {
		if (actionId < 0)
			return;
		switch (actionId) {
		case 13:
			startSyncGroupList();
			break;
		case 0:
			startNotepad();
			break;
		case 1:
			startTaskpad();
			break;
		case 6:
			startCalendar();
			break;
		case 7:
			startContactpad();
			break;

		case 11:
			startNotificationpad();
			break;
		case 2:
			startCategory();
			break;
		case 3:
			startNoteSync();
			break;
		case 8:
			startAutoSync();
			break;
		case 14:
			toggleTheme();
			break;
		case 17:
			toggleTabMode();
			break;
		case 18:
			startChatActivity();
			break;
		case 20:
			startDirectConnect();
			break;
		case 4:
			startSettings();
			break;
		case 15:
			startWeb();
			break;
		case 19:
			openFacebookPage();
			break;
		case 101:
			openBlog();
			break;
		case 21:
			startDiarypad();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9 is the trial reminder started in onCreate: OK stores vcos as True, so onCreate
		// stops starting the reminder; any other result closes the main screen.
		if (requestCode == 9) {
			if (resultCode == RESULT_OK) {
				settings.setValue("vcos", "", "True");
			} else {
				finish();
			}
		}

		// Any child that returns result code 3 closes this screen too and passes 3 on to its own
		// caller. Request 109 closes the same way unless it returns RESULT_OK; only an OK
		// result from 109 goes on to the trace and upgrade dialogs.
		if (resultCode == 3 || (requestCode == 109 && resultCode != RESULT_OK)) {
			setResult(3, new Intent());
			finish();
		} else if (requestCode == 109) {
			showTraceModeDialog();
			showUpgradeDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both the window feature and the theme are applied before super.onCreate and
		// setContentView, since a window feature must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.applyTheme(this, true);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vc_main);

		Logger.log("VCMain onCreate");

		// Up to Honeycomb MR1 the screen is held in sensor portrait.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// All three receivers registered here are unregistered in onDestroy; each must stay
		// registered for this activity's lifetime so the platform does not report a leaked
		// receiver.
		licenseReceiver = new MainBroadcastReceiver(this);
		this.registerReceiver(licenseReceiver, IntentFilter.create("enterprise",
				"content://chklicence"));

		IntentFilter wifiIF = new IntentFilter();
		IntentFilter wifiFilter = wifiIF;
		wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		wifiReceiver = new WifiStateReceiver(this);
		this.registerReceiver(wifiReceiver, wifiFilter);
		AppUtils.isFirstRun = false;
		// Screen on and off broadcasts only reach receivers registered at runtime like this one;
		// onResume asks ScreenReceiver whether the screen went off so it can check the license
		// again.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		this.registerReceiver(screenReceiver, filter);

		// Opened before any settings read below; initCommon, the license checks and
		// buildButtonList all use it.
		settings = new TaskDatabase(this);
		settings.open();
		AppUtils.initCommon(this, settings);
		buyNowLayout = (LinearLayout) findViewById(R.id.ll_buynow);

		Button buyButton = (Button) findViewById(R.id.btn_buynow);
		buyButton.setOnClickListener(new MainWListener(this));

		LinearLayout ll_ad = (LinearLayout) findViewById(R.id.main_ll);
		ll_ad.setBackgroundColor((AppUtils.isSyncModeAuto()) ? Color.WHITE
				: Color.BLACK);

		// On a first launch savedInstanceState is null, so getBoolean throws, the catch keeps flag
		// false, and the dialogs below may appear. After a recreation onSaveInstanceState has
		// stored true, which skips them.
		boolean flag = false;
		try {
		 flag = savedInstanceState.getBoolean("isResumedActivity");
		} catch (Exception ex) {
		}
		try {
			// The trace and upgrade dialogs appear at once only when checkLicense returns false;
			// onActivityResult also shows them after request 109 returns RESULT_OK.
			if (!flag && !checkLicense()) {
				showTraceModeDialog();
				showUpgradeDialog();
			}
		} catch (Exception e) {
		}

		// The trial reminder starts for an unlicensed install until an OK result from it sets vcos
		// to True.
		if (!AppUtils.isLicensed(settings)
				&& !AppUtils.parseBoolean(settings.getValue("vcos", "", "False"))) {
			Intent serintent = new Intent(this, TrialReminder.class);
			startActivityForResult(serintent, 9);
		}
		ll_ad = null;
		ll_ad = (LinearLayout) findViewById(R.id.main_ll_vco_ad);
		ll_ad.setOnClickListener(new AdBannerClickListener(this));
		ll_ad = null;

		AppUtils.initSync(this, settings);

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		// contentLayout must be set before setupGrid, which adds the GridView to it.
		setupGrid();
		
		if(AppUtils.autoSyncLicensed) {
			AppUtils.checkLicense(this, settings);
		}

		// The Handler is created on the main thread, so CommentRunnable runs there about 2000 ms
		// after creation.
		Handler h = new Handler();
		Runnable r = new CommentRunnable(this);
		h.postDelayed(r, 2000);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The same unlicensed dialog is built whatever id is asked for.
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.unlicensed_dialog_title)
			.setMessage(R.string.unlicensed_dialog_body)
			.setPositiveButton(R.string.buy_button, new MainBuyDialogListener(this))
			.setNegativeButton(R.string.quit_button, new MainFinishDialogListener(this))
			.create();
		return dialog;
	}
	@Override
	protected void onDestroy() {
		// Cleanup runs after super.onDestroy; each step is guarded, and the widget service start
		// at the end sits outside the try, so an exception in cleanup does not skip it.
		super.onDestroy();
		try {
			Logger.log("VCMain onDestroy Start");
			try {
				Logger.log(" onDestroy()");
				if (adView != null)
					adView.destroy();
			} catch (Exception ex) {
				Logger.log(" onDestroy() Error:" + ex.getMessage());
			}
			try {
				if (gridView != null)
					gridView.setAdapter(null);
				gridView = null;
				gridAdapter = null;
			} catch (Exception ex) {

			}
			// Each receiver is unregistered only if it was created, which matches the
			// registrations in onCreate.
			if (licenseReceiver != null) {
				unregisterReceiver(licenseReceiver);
			}
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
			if (wifiReceiver != null) {
				unregisterReceiver(wifiReceiver);
			}
			if (settings != null) {
				settings.close();
				settings = null;
			}
			Logger.log("Main onDestroy Completed");
		} catch (Exception e) {
		}
	
	AppUtils.startWidgetServiceIfNeeded(this);
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed: search history is saved and the task moves to the background instead
		// of the activity finishing, so the screen stays alive for the next return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {

				Logger.log("Move to Back");
				restartApp();
				moveTaskToBack(true);
			} catch (Exception ex) {

			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// handleMenuAction never returns true, so the superclass handler always runs after the
		// menu action.
		if (handleMenuAction(item.getItemId()))
			return true;

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		try {
			Logger.log("VCMain onPause()");
			if (adView != null)
				adView.pause();
		} catch (Exception ex) {
			Logger.log("VCMain onPause() Error:" + ex.getMessage());
		}
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (adView != null)
				adView.resume();
		} catch (Exception ex) {
			Logger.log("onResume() adView Error:" + ex.getMessage());
		}

		try {
			Logger.log("VCMain onResume");
			// The buy-now bar is shown or hidden on every resume, so it follows license changes
			// made in other screens.
			if (AppUtils.isLicensed(settings)) {
				buyNowLayout.setVisibility(View.GONE);
			} else
				buyNowLayout.setVisibility(View.VISIBLE);

			// The flag is cleared before the restart so that the restarted app does not restart
			// again.
			if (AppUtils.needRestart) {
				AppUtils.needRestart = false;
				Intent intent = new Intent(getApplicationContext(),
						StartAppService.class);
				startService(intent);
				finish();
			}
			
			setupGrid();

		} catch (Exception ex) {

		}
		try {
			// While autoSyncPending is set, each resume starts the setup wizard with request code
			// 12.
			if (AppUtils.autoSyncPending) {
				startActivityForResult(new Intent(this, SetupWizard.class), 12); // proceed with AutoSync setup
			}
		} catch (Exception ex) {
			Logger.log("Resume AutoSync Error:" + ex.getMessage());
		}

		// The license check repeats after the screen has been off, and its result is ignored.
		if (ScreenReceiver.wasScreenOff()) {
			checkLicense();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.log("onSaveInstanceState");
		// Read back in onCreate to keep the startup dialogs from reappearing after a recreation.
		outState.putBoolean("isResumedActivity", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.log("onStart");
	}

}
