/*
 * Streams the task-editing HTML page as a UTF-8 HTTP entity body.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class ContentWriter implements ContentProducer 
{
	final EditTaskHandler handler;
	final Uri uri;

	ContentWriter(EditTaskHandler handler, Uri uri)
	{
		this.handler = handler;
		this.uri = uri;
	}

	@Override
	public void writeTo(OutputStream output) throws IOException
	{
		OutputStreamWriter writer = new OutputStreamWriter(output,"UTF-8");

		try
		{
			// If building the page throws, the error text below is written in place of the page.
			writer.write(handler.getEditTaskHTML(uri));
			writer.flush();
		}
		catch (Exception ex)
		{
			writer.write("Error:" + ex.getMessage());
		}

		// This second flush sends the error text; the writer is not closed, so the stream stays
		// open for its owner.
		writer.flush();
	}
}
