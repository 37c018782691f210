package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Renders the item text page. Unauthenticated requests get only what checkAuthentication puts in
 * the response.
 */
public class HomePageHandler implements HttpRequestHandler {

	Context context = null ;
	
	public HomePageHandler ( Context c ) {
		context = c;
	}
	
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {
		WebLog.info( "HomePageHandler handle start.") ;

		if ( !WebUtils.checkAuthentication(this.context, request, response) )
		{
			WebLog.info( "HomePageHandler handle, not authenticated, return login page." ) ;
			return;
		}
		Uri uri = WebUtils.getDecodedUri( request );

		// EntityTemplate runs HomePageWriter only when the body is written, so the database is
		// read at that time.
		EntityTemplate body = new EntityTemplate(new HomePageWriter( this, uri ));
		body.setContentType("text/html");
		response.setEntity(body);
	}

}
