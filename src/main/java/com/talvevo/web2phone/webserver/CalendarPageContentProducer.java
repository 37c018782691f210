/*
 * Streams one calendar page: when the entity is written, it asks the owning CalendarPageHandler
 * for the HTML of the stored URI and writes it as UTF-8.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class CalendarPageContentProducer implements ContentProducer {
	
	CalendarPageContentProducer(CalendarPageHandler owner,
			Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	final CalendarPageHandler owner;
	final Uri uri;
	
	public void writeTo(OutputStream outStream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outStream,
				"UTF-8");

		try {
			writer.write(owner.buildListingHtml(uri));
			writer.flush();
		} catch (Exception ex) {
			// Any failure while building the page is written into the body as plain text instead
			// of being thrown.
			writer.write("Error:" + ex.getMessage());
		}

		writer.flush();
	}

}
