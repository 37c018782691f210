/*
 * Streams the HTML error page: the owning handler's context supplies the raw error template and
 * the title string, the message is HTML-escaped into it, and the whole page is written as UTF-8
 * when the entity is sent.
 */
package com.talvevo.web2phone.webserver;

import android.text.TextUtils;

import com.talvevo.vcorganizer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class ErrorPageContentProducer implements ContentProducer {
	final ErrorPageHandler owner;
	final String message;
	
	ErrorPageContentProducer(ErrorPageHandler handler, String msg) {
		owner = handler;
		message = msg;
	}	
	
	public void writeTo(OutputStream outstream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

		String html = "";

		html = WebUtils.readRawResource(owner.context, R.raw.error);

		html = html.replace("%ERROR%", TextUtils.htmlEncode(message));
		html = html.replace("%HEADER%", owner.context
				.getString(R.string.web_title));
		html = html.replace("%FOOTER%", owner.context
				.getString(R.string.web_title));

		writer.write(html);
		// Flush moves the buffered characters into outstream; the writer is not closed, so the
		// stream stays open for the HTTP layer.
		writer.flush();
	}
}
