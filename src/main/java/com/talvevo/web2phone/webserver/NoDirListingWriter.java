/*
 * Writes the nodirlisting raw resource as a UTF-8 response body, with its %HEADER% and %FOOTER%
 * placeholders both replaced by the web_title string.
 */
package com.talvevo.web2phone.webserver;

import com.talvevo.vcorganizer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class NoDirListingWriter implements ContentProducer {
	final WebServer server;

	NoDirListingWriter(WebServer server) {
		this.server = server;
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outStream,
				"UTF-8");

		StringBuilder sb = new StringBuilder();

		// server.context must be set before writeTo runs, because both the template and the title
		// are read through it.
		String data = WebUtils.readRawResource(server.context,
				R.raw.nodirlisting);
		data = data.replace("%HEADER%",
				server.context.getString(R.string.web_title));
		data = data.replace("%FOOTER%",
				server.context.getString(R.string.web_title));

		sb.append(data);

		writer.write(sb.toString());

		writer.flush();
	}
}
