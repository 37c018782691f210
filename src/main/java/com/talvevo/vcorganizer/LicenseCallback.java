package com.talvevo.vcorganizer;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.j;

/**
 * Receives license check results for chkServiceRun, and each of its three callbacks ends by
 * releasing the service's resources and stopping it. Each callback first opens the service
 * database if none is open, then records the result with AppUtils.updateMainIdFlag. The flag is
 * set true in a(String) and false in b(String). In a(j) it is also set false, except when the
 * reason is CANNOT_CONTACT_SERVER, which goes to AppUtils.checkLicense instead. a(j) and b then
 * call checkTrialRecord.
 */
class LicenseCallback implements LicenseCheckerCallback {
		 final chkServiceRun service;
	 
		 LicenseCallback(chkServiceRun s){
			 service = s;
		 }
		 
		 public void a(j reason) {	    	     
	    	 try{
			     if (service.database ==null)
				 {
					service.database = new TaskDatabase(service.appContext);
					service.database.open();
				 }
	    	     if (reason == j.CANNOT_CONTACT_SERVER)
		    	 {
		    		AppUtils.checkLicense(service.appContext,service. database, reason) ;
		    	 } else
		    	 {
		    		 AppUtils.updateMainIdFlag(service.appContext, service.database,false);
		    	 }
	    		            	 
	             service.checkTrialRecord();
	    	 } catch (Exception ex)
	    	 {
	    		 
	    	 }
	    	 // These calls sit outside the try, so the service is released and stopped even when
	    	 // the work above throws.
	    	 service.releaseResources();
	    	 service.stopSelf();	    	 	    	 	 
	     }
	 
	     public void a(String signedData) {
	    	 try{
			     if (service.database ==null)
				 {
					service.database = new TaskDatabase(service.appContext);
					service.database.open();
				 }				 
				 AppUtils.updateMainIdFlag(service.appContext, service.database,true);
			} catch (Exception ex)
			{
			  Logger.log("Error:"+ex.getMessage());	   							    		 
			}
	    	
	    	service.releaseResources();
	    	service.stopSelf();	    	 
	    }
	    
	    public void b(String signedData) {
	    	try{
			     if (service.database ==null)
				 {
					service.database = new TaskDatabase(service.appContext);
					service.database.open();
				 }				 
				 AppUtils.updateMainIdFlag(service.appContext, service.database,false);

				 service.checkTrialRecord();
			} catch (Exception ex)
			{
			  Logger.log("Error:"+ex.getMessage());	   							    		 
			}
	    	
	    	service.releaseResources();
	    	service.stopSelf();	    	 	    	
	    }
	}
