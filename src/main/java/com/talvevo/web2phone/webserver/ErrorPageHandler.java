/*
 * Answers error-page requests by taking the decoded msg query value (Bad input from
 * /error?msg=Bad%20input) and attaching an HTML entity that the producer renders later.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ErrorPageHandler implements HttpRequestHandler {
	Context context = null;
	
	public ErrorPageHandler(Context context) {
		this.context = context;
	}

	public void handle(final HttpRequest request,
			final HttpResponse response, final HttpContext context) {

		String msg=null;
		try { 
	        msg = Uri.parse(request.getRequestLine().getUri()).getQueryParameter("msg");			
		} catch(Exception e) {
		}
	    
	    // A missing parameter and a URI that fails to parse both become an empty message, so the
	    // producer never escapes null.
	    if(msg==null) msg="";

		EntityTemplate body = new EntityTemplate(new ErrorPageContentProducer(this, msg));
		body.setContentType("text/html");
		response.setEntity(body);		
	}   
}
