/*
 * Writes the edit-event page into an HTTP response body: writeTo asks the handler to build the
 * HTML for the stored URI and writes it as UTF-8, or writes an error line instead when building
 * throws.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class HtmlContentProducer implements ContentProducer {
	final EditEventRequestHandler handler;
	final Uri uri;

	HtmlContentProducer(
			EditEventRequestHandler handler,
    		Uri uri) {
    	this.handler = handler;
    	this.uri = uri;
    }

	public void writeTo(final OutputStream outstream) throws IOException {
	    OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
	    try {
	    	writer.write(handler.buildEditEventHtml(uri));
	    	writer.flush();
	    } catch(Exception e) {
	    	writer.write("Error:"+e.getMessage());
	    }
	    writer.flush();
	}
}
