/*
 * Runs the licence and entitlement check for chkServiceRun, taking a partial wake lock first. It
 * opens the service database and skips everything when AppUtils reports a recent run. It then
 * checks two stored key pairs, each decrypted from settings and sent to the server by
 * checkLicenseOnline. The cache_ent pair sets the entitlement flag, and the cache1/cache2 pair
 * sets the licence flag and can finish the service early, on success or on expiry. Without an
 * early exit, the trial record is checked and the library licence checker is started with a
 * LicenseCallback, whose callbacks stop the service.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.android.vending.licensing.a_2;
import com.android.vending.licensing.f;
import com.android.vending.licensing.j;
import com.android.vending.licensing.p;

import java.util.Calendar;

class LicenseCheckTask implements Runnable
{
	final chkServiceRun service;
	LicenseCheckTask(chkServiceRun s)
	{
		service = s;
	}
	
	/**
	 * Acts only when the server's version string differs from the last one checked, so each
	 * reported version is compared once. It is parsed as an int and compared with the installed
	 * versionCode. With latest 42, installed 40 and last check 41, both new_version and
	 * last_version_check become 42. A non-numeric value throws, is logged, and leaves
	 * last_version_check unchanged.
	 */
	void checkVersion(String LatestVersion)
	{
		try{
			if (!AppUtils.isNullOrEmpty(LatestVersion))
			{
				String strLastVersionCheck = service.database.getSetting("last_version_check", "", "-1");
				if (LatestVersion.compareTo(strLastVersionCheck)!=0)
				{
					PackageInfo pInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
					if (pInfo.versionCode < Integer.parseInt(LatestVersion)) //New update available
					{
						service.database.setSetting("new_version", "", LatestVersion);
					}
					service.database.setSetting("last_version_check", "", LatestVersion);				
				}			
			}
		} catch (Exception ex)
		{
			Logger.log("Error:"+ex.getMessage());
		}
		
	}
	
	/** Asks the licence server (host from the "license_host" setting) to verify the stored key. */
	String checkLicenseOnline(String signature, String customerId)
	{
		// Without a stored license_host, the device's local IP address is used as the host. The
		// request body is the signature, customer id and Android id, each wrapped by
		// AppUtils.wrapXMLField.
		String host = service.database.getSetting("license_host", "", NetworkUtils.getLocalIpAddress());
		return NetworkUtils.postForm("http://" + host + ":" + NetworkUtils.LICENSE_PORT + "/verify",
				AppUtils.wrapXMLField("sig", signature) + AppUtils.wrapXMLField("customer_id", customerId)
				+ AppUtils.wrapXMLField("device_id", AppUtils.getAndroidId(service.appContext)));
	}

	public void run()
	{
		
		// With no network the task returns at once, before taking the wake lock or opening the
		// database.
		if (AppUtils.isNetworkAvailable(service.appContext)==false)
		{
			return;
		}
		
		// The power manager and wake lock are created once per service and reused on later runs,
		// and acquire is skipped while the lock is already held.
		if (service.powerManager == null) {
			service.powerManager = (PowerManager) service.appContext.getSystemService(Context.POWER_SERVICE);		    	    
		    service.wakeLock = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CheckRun WakeLock");
		}
		
		try
		{
            if (service.wakeLock.isHeld() == false)
                service.wakeLock.acquire();
			service.database = new TaskDatabase(service.appContext);
			service.database.open();

			//do nothing if not needed
			if (AppUtils.isNewsRunRecently())
			{
				// A recent run releases and stops the service before any server contact.
				service.releaseResources();
				service.stopSelf();
				return;
			}

			try
			{
				// The entitlement check reads cache_ent2 as the signature and cache_ent1 as the
				// customer id, both decrypted with the items folder name. It does nothing unless
				// both are non-empty.
				String strCacheENT2 = service.database.getSetting("cache_ent2", "", null);
				String strSig = service.database.decryptValue(strCacheENT2, AppUtils.getVcoItemsFolderName());

				String strCache1 = service.database.getSetting("cache_ent1", "", null);
				String strCustomerID = service.database.decryptValue(strCache1, AppUtils.getVcoItemsFolderName());

				if (!AppUtils.isNullOrEmpty(strSig) && !AppUtils.isNullOrEmpty(strCustomerID))
				{
					String strEnt2Resp = "";
					strEnt2Resp = checkLicenseOnline(strSig,strCustomerID);

					String strCode = AppUtils.getXMLValueSafe(strEnt2Resp,"v_code");
					String strReqTime = AppUtils.getXMLValueSafe(strEnt2Resp,"v_reqtime");
					String strResSig = AppUtils.getXMLValueSafe(strEnt2Resp,"v_sig");
					String strLatestVersion =  AppUtils.getXMLValueSafe(strEnt2Resp,"v_latest_version");


					// The entitlement flag changes only when a non-empty response with a v_code
					// arrives; otherwise it keeps its value.
					if (!AppUtils.isNullOrEmpty(strCode) && !AppUtils.isNullOrEmpty(strEnt2Resp))
					{
						// The expected signature is rebuilt from the uppercased Android id
						// followed by v_reqtime, cut up and reordered through service.substringOf,
						// and it must equal v_sig. The two fallback strings differ, so a missing
						// v_reqtime or v_sig can never match.
						String strCalSig="SIG_CAL_NULL";
						if (AppUtils.isNullOrEmpty(strReqTime)==false)
						{
							strCalSig = AppUtils.getAndroidId(service.appContext).toUpperCase()+strReqTime;
							strCalSig = service.substringOf(strCalSig,3,4)
									+service.substringOf(strCalSig,1,2)
									+service.substringOf(strCalSig,2,1)
									+service.substringOf(strCalSig,1,1)
									+service.substringOf(strCalSig,1,4)
									+service.substringOf(strCalSig,2,2)
									+service.substringOf(strCalSig,1,3)
									+service.substringOf(strCalSig,3,1)
							;
						}
						if (AppUtils.isNullOrEmpty(strResSig))
						{
							strResSig="SIG_NULL";
						}

						// The flag is valid only when v_code is "0" and the signatures match; any
						// other code or signature sets it false.
						if (strCode.compareTo("0")== 0 && strResSig.compareTo(strCalSig)==0)
						{
							AppSettings.setEntValid(service.database, true);

						} else {
							AppSettings.setEntValid(service.database, false);
						}




					}
				}

				// The check time is recorded whether or not the entitlement keys were present.
				AppUtils.lastChkTime = Calendar.getInstance();


			} catch (Exception ex2)
			{
				Logger.log("Ent Error:"+ex2.getMessage());
			}

			try
			{
				// The licence check uses cache2 as the signature, cache1 as the customer id and
				// cache4 as the key tested for expiry. It runs only when the first two are
				// non-empty.
				String strCache2 = service.database.getSetting("cache2", "", null);			
				String strSig = service.database.decryptValue(strCache2, AppUtils.getVcoItemsFolderName());

                
				String strCache1 = service.database.getSetting("cache1", "", null);
				String strCustomerID = service.database.decryptValue(strCache1, AppUtils.getVcoItemsFolderName());
				String strKEYENT = service.database.decryptValue(service.database.getSetting("cache4", "", ""),  AppUtils.getVcoItemsFolderName());                
					
                if (!AppUtils.isNullOrEmpty(strSig) && !AppUtils.isNullOrEmpty(strCustomerID))
					{                 	
						AppUtils.lastChkTime = Calendar.getInstance();
						// An expired key marks the licence invalid and stops the service without
						// contacting the server.
						if (service.isLicenseExpired(strKEYENT,strCustomerID))
						{
							AppUtils.setLicenseValid(false);
							service.releaseResources();
   						    service.stopSelf();
   						    return;
						}
    					String strVerifyResp = "";
    					strVerifyResp = checkLicenseOnline(strSig,strCustomerID);
                        
                        
						String strCode = AppUtils.getXMLValueSafe(strVerifyResp,"v_code");
						String strReqTime = AppUtils.getXMLValueSafe(strVerifyResp,"v_reqtime");
						String strResSig = AppUtils.getXMLValueSafe(strVerifyResp,"v_sig");
						String strLatestVersion =  AppUtils.getXMLValueSafe(strVerifyResp,"v_latest_version");
						
                        
						if (!AppUtils.isNullOrEmpty(strCode) && !AppUtils.isNullOrEmpty(strVerifyResp))
						{
							String strCalSig="SIG_CAL_NULL";
							if (AppUtils.isNullOrEmpty(strReqTime)==false)
							{
                                strCalSig = AppUtils.getAndroidId(service.appContext).toUpperCase()+strReqTime;
								strCalSig = service.substringOf(strCalSig,3,4)
										+service.substringOf(strCalSig,1,2)
										+service.substringOf(strCalSig,2,1)
										+service.substringOf(strCalSig,1,1)
										+service.substringOf(strCalSig,1,4)
										+service.substringOf(strCalSig,2,2)
										+service.substringOf(strCalSig,1,3)
										+service.substringOf(strCalSig,3,1)
								;
							}
							if (AppUtils.isNullOrEmpty(strResSig))
							{
								strResSig="SIG_NULL";
							}
						
						
							// On a valid answer, the main id flag is set, the latest version is
							// checked, and the task ends here, so the trial and library checks
							// below are skipped.
							if (strCode.compareTo("0")== 0 && strResSig.compareTo(strCalSig)==0)
							{
								AppUtils.setLicenseValid(true);									
								AppUtils.updateMainIdFlag(service.appContext, service.database, true);
								this.checkVersion(strLatestVersion);
								service.releaseResources();
							    service.stopSelf();
							    return;
							}
						} else {
							// An empty response or a missing v_code is treated like an unreachable
							// server. A reply that fails the signature test falls through to the
							// trial and library checks.
							AppUtils.checkLicense(service.getApplicationContext(), service.database, j.CANNOT_CONTACT_SERVER);
						}
					}
			    	
			    } catch (Exception ex2)
			    {
			    	Logger.log("CheckService Error:"+ex2.getMessage());
			    }
	    
				AppUtils.lastChkTime = Calendar.getInstance();
				// Reached only when no early exit happened, so the trial record is checked before
				// the library check starts.
				service.checkTrialRecord();
	                
			    try{
					String DEVICE_ID = Settings.Secure.getString(service.getContentResolver(),
										Settings.Secure.ANDROID_ID);		
					DEVICE_ID+="v1020c1102";
				    //Library calls this when it's done.
				    service.licenseCallback = new LicenseCallback(service);
				    service.licenseChecker = new f(
				    		new p(service.appContext, 
				               new a_2(chkServiceRun.saltBytes, 
				            		   service.getPackageName(), 
				          			   DEVICE_ID)), service.appContext);

				    
				    service.licenseChecker.a(service.licenseCallback);
				} catch (Exception ex)
				{
					Logger.log("Load Server Error:"+ex.getMessage());
				}

		} catch (Exception ex)
		{
			Logger.log("CheckRun Error:"+ex.getMessage());
		}	
        // Resources are released on every path that reaches this point, including after the
        // library check has started. stopSelf is not called here.
        service.releaseResources();
	}
}
