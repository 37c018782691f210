/*
 * Writes the locations page as UTF-8 for an HTTP entity, asking the handler to build the HTML for
 * the stored request URI.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class PageContentProducer implements ContentProducer
{
	final LocationsHandler handler;
	final Uri uri;

	PageContentProducer(LocationsHandler handler, Uri uri)
	{
		this.handler = handler;
		this.uri = uri;
	}

	public void writeTo(final OutputStream out) throws IOException
	{
		final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		
		String buildHtml = "";
		try
		{
			// Any exception from building the page becomes an "Error:" text body. Only write or
			// flush failures escape as IOException.
			buildHtml = handler.buildLocationsHtml(uri);
		}catch(Exception e){
			buildHtml = "Error:" + e.getMessage(); 
		}
		
		writer.write(buildHtml);
		writer.flush();
	}
}
