package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.android.vending.licensing.f;

import java.util.Calendar;

/**
 * Licence check service, started at boot and once a day: LicenseCheckTask asks the licence server
 * on a worker thread, LicenseCallback takes the answer, and the trial is checked when no licence
 * is confirmed.
 */
public class chkServiceRun extends Service {

	static final byte[] saltBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	Context appContext;
	TaskDatabase database;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	LicenseCallback licenseCallback;
	f licenseChecker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("chkServiceRun onStartCommand");
		appContext = getApplicationContext();
		new Thread(new LicenseCheckTask(this)).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** count characters of s from the 1-based position start; "" when s is too short. */
	String substringOf(String s, int start, int count) {
		if (s == null || start < 1 || start - 1 + count > s.length())
			return "";
		return s.substring(start - 1, start - 1 + count);
	}

	/**
	 * A rented licence (key starting with "R") carries its expiry date; it is expired once that
	 * date has passed or when the date cannot be read.
	 */
	boolean isLicenseExpired(String expiry, String licenseKey) {
		if (AppUtils.isNullOrEmpty(licenseKey) || !licenseKey.toUpperCase().startsWith("R"))
			return false;
		Calendar expDate = AppUtils.parseDateKey(expiry);
		return expDate == null || expDate.getTimeInMillis() < System.currentTimeMillis();
	}

	/** Without a confirmed licence the trial period decides; once it is over the trial screen shows. */
	void checkTrialRecord() {
		if (database == null)
			return;
		if (!AppUtils.checkLicense(appContext, database))
			return;
		Intent intent = new Intent(appContext, TrialExpired.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	synchronized void releaseResources() {
		try {
			if (licenseChecker != null) {
				licenseChecker.a();
				licenseChecker = null;
			}
			if (database != null) {
				database.close();
				database = null;
			}
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		} catch (Exception ex) {
			Logger.log("chkServiceRun release Error:" + ex.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		releaseResources();
		super.onDestroy();
	}
}
