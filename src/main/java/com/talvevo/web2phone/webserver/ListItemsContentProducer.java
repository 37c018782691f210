/*
 * Streams the contact listing page into an HTTP response as UTF-8 text, built by the owning
 * handler for the stored URI; if building fails, an "Error:" line with the exception message is
 * written instead.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.entity.ContentProducer;

class ListItemsContentProducer implements ContentProducer {

	final ListItemsHandler owner;
	final Uri uri;

	ListItemsContentProducer(ListItemsHandler owner, Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		String html;
		Writer writer = new OutputStreamWriter(outstream, "UTF-8");
		try{
			html = owner.buildListingHtml(uri);
			writer.write(html);
			writer.flush();
		}catch(Exception ex){
			html = "Error:" + ex.getMessage();
			writer.write(html);
		}
		writer.flush();
	}

}
