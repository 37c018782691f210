package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class HomePageHandler  implements HttpRequestHandler {
	Context  context = null;

	public HomePageHandler( Context context) {
		this.context = context;
		}

   /**
	 * Returns the home page (SMS form, /sms) or the item text page (/copy), or the login page
	 * when not authenticated.
	 */
    
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {

		WebLog.info("HomePageHandler handle start.");

		if (WebUtils.checkAuthentication(this.context, request, response) == false){
			WebLog.info("HomePageHandler handle, not authenticated, return login page.");
			return;
		}

		Uri uri  = WebUtils.getDecodedUri(request);

		// EntityTemplate runs the writer only when the body is written, so the database is
		// read at that time.
		EntityTemplate  entity = new EntityTemplate(String.valueOf(uri.getPath()).startsWith("/copy")
				? new HomePageWriter(this, uri) : new HomePageContentProducer(this,uri));
		entity.setContentType("text/html");
		response.setEntity(entity);
	}
	

}
