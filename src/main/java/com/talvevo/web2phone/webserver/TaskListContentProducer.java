/*
 * Streams the task listing page as UTF-8 into an HTTP response body: writeTo asks the owning
 * TaskListHandler for the whole page for the stored request URI and writes it. If building or
 * writing the page throws, a short "Error:" text is written instead.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class TaskListContentProducer implements ContentProducer {

	final Uri uri;
	final TaskListHandler handler ;

	TaskListContentProducer(TaskListHandler owner, Uri param) {
		this.handler = owner;
		this.uri = param;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
		try{

			String strHTML = handler.getListingHTML(uri);

			writer.write(strHTML);
			writer.flush();
		} catch (Exception e) { // return the error as text.
			writer.write("Error:" + e.getMessage());
		}
		// This flush sends out the error text written in the catch, which would otherwise stay in
		// the writer's buffer.
		writer.flush();

	}

}
