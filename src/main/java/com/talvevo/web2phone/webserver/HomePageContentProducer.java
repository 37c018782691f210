/*
 * Streams an HTML page built from a raw template resource, filling its placeholders from the
 * request's query parameters, the default shared preferences and, when a row id is given, one
 * database row shown as escaped text. The handler supplies the Android context, and the uri's
 * parameters pick the table and the phone number.
 */
package com.talvevo.web2phone.webserver;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.ContactData;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskItem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class HomePageContentProducer implements ContentProducer {

	final Uri uri;
	final HomePageHandler handler ;

	HomePageContentProducer(HomePageHandler handler, Uri param) {
		this.handler = handler;
		this.uri = param;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
		String homePageTemplate = WebUtils.readRawResource( handler.context,R.raw.home);
		
        String strLastSendNumber = "";
        
        String strNum = WebUtils.getParameter(uri,"num","");
        // The default of -1 means no item was requested, so the body placeholder stays empty.
        long rowid = WebUtils.getLongParameter(uri,"rowid",-1);
        // The item type chooses the table: 1 tasks, 0 events, 3 notes, 2 contacts; any other value
        // leaves the body empty.
        int itemtype = WebUtils.getIntParameter(uri,"itemtype",-1);
        int editoccur = WebUtils.getIntParameter(uri, "editoccur", 0);
        String strOrgDate = WebUtils.getParameter(uri,"orgdate","");
        
        String strRowid = "";
		if(rowid >= 0 ){
			
			if (itemtype == 1){
				TaskDatabase tasks = new TaskDatabase(handler.context);
    	    	tasks.open();
		        tasks.select("tasks",rowid);
		        TaskItem obj = new TaskItem();
				tasks.loadInto( obj,true);
			
				strRowid = TextUtils.htmlEncode(obj.toDisplayText(handler.context));
			    tasks.close();
			} // task

	    	if (itemtype == 0){
	    		TaskDatabase tasks = new TaskDatabase(handler.context);
	        	tasks.open();
	            tasks.select("events",rowid);
	            EventData obj = new EventData();
	    		tasks.loadInto( obj,true);
	    		// An editoccur of 0 passes true to the event's display text, so a request without
	    		// that parameter gets true.
	    		strRowid = TextUtils.htmlEncode(obj.toDisplayText(handler.context, strOrgDate, (editoccur == 0)));
	        	tasks.close();
	    	} // if event.
	    	
	    	if (itemtype == 3){
	    		TaskDatabase tasks = new TaskDatabase(handler.context);
	        	tasks.open();
	            tasks.select("notes",rowid);
	    		String noteBody = tasks.getField("body");
	    		// A missing note body gives an empty string rather than a null that would fail in
	    		// htmlEncode.
	    		strRowid = noteBody != null ? TextUtils.htmlEncode(noteBody) : "";
	        	tasks.close();
	    	} // note.
	    	
	    	if (itemtype == 2){
	    		TaskDatabase tasks = new TaskDatabase(handler.context);
	        	tasks.open();
	            tasks.select("contacts",rowid);
	            ContactData obj = new ContactData();
	    		tasks.loadInto( obj,true);
	    		strRowid = TextUtils.htmlEncode(obj.buildSummary(handler.context));
	        	tasks.close();
	    	} // contact.
		} // if id >= 0;
        

        // Without a num parameter, the last sent number saved in preferences is used; with one, a
        // separator is appended, so num=555 gives "555;".
        if (AppUtils.isNullOrEmpty(strNum) == true){
        	SharedPreferences prefs;
        	try{
        		prefs = PreferenceManager.getDefaultSharedPreferences( handler.context);
         		strLastSendNumber = prefs.getString("prefLastSentNumber","");
        	} catch (Exception e ){
        		strLastSendNumber = "";
        	}
         }else{
        	 strLastSendNumber = strNum + ";";
         }

        
        // String.replace changes every occurrence of each placeholder; the number and the item
        // text are HTML-encoded, while the header and footer come straight from string resources.
        String tempOut =  homePageTemplate.replace("%LAST_NUMBER%", strLastSendNumber != null ? TextUtils.htmlEncode(strLastSendNumber) : "");
        tempOut = tempOut.replace("%BODY%", strRowid);
        tempOut =  tempOut.replace("%HEADER%", handler.context.getString(R.string.web_title));
        tempOut =  tempOut.replace("%FOOTER%", handler.context.getString(R.string.web_title));

        writer.write(tempOut);
		// The writer buffers its output, so it is flushed here; the stream itself is left open for
		// the caller.
		writer.flush();

	}

}
