/*
 * Streams a directory listing as a UTF-8 response body, using the text that
 * WebServer.buildDirListing builds from the stored server, directory and URL.
 */
package com.talvevo.web2phone.webserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class DirListingWriter implements ContentProducer {
	final WebServer server;
	final File dir;
	final String url;

	DirListingWriter(WebServer server, File dir, String url) {
		this.server = server;
		this.dir = dir;
		this.url = url;
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outStream,
				"UTF-8");

		String data = WebServer.buildDirListing(server, dir, this.url);

		writer.write(data);

		// Flushing pushes the writer's buffered characters to the stream, which is left open here.
		writer.flush();
	}
}
