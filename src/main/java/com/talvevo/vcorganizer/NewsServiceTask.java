/*
 * Waits 30 seconds, then stops the owning service if news ran recently and otherwise asks it to
 * fetch news.
 */
package com.talvevo.vcorganizer;

class NewsServiceTask implements Runnable {
   
	final VCONewsServiceRun owner;
  
	NewsServiceTask(VCONewsServiceRun owner)
    {
    	this.owner=owner;
    }

   	public void run()
   	{
  	  	try
     	{
 	              Logger.log("VCONewsServiceRun Run");
 	              Thread.sleep(30000);
 	              if (AppUtils.isNewsRunRecently())
 	              {
 	            	owner.stopSelf();
 	              }else
 	              {
 	              	//fetch new 
 	            	owner.fetchNews();
 	              }
  		}catch(Exception e){
  			// Any failure, including an interrupted sleep, is logged and the service stopped.
  			Logger.log("VCONewsServiceRun failed: " + e);
  			owner.stopSelf();
  		}
    }
}
