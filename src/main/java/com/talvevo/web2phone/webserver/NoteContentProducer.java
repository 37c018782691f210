/*
 * Writes the note editor page that its EditNoteHandler builds for the stored URI to the response
 * stream as UTF-8.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class NoteContentProducer implements ContentProducer
{	
	final EditNoteHandler owner;
	final Uri uri;
	
	NoteContentProducer(EditNoteHandler owner, Uri uri)
	{
		this.owner = owner;			
		this.uri = uri;
	}
	
	public void writeTo(OutputStream outputStream) throws IOException
	{			
		OutputStreamWriter os;
		os = new OutputStreamWriter(outputStream, "UTF-8");
		try
		{
			os.write(owner.getEditNoteHTML(this.uri));
			os.flush();
		}
		catch (Exception ex)
		{
			// A failure while building the page sends "Error:" and the exception message in its
			// place.
			os.write("Error:" + ex.getMessage());
		}
		os.flush();
	}
}
