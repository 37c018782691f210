/*
 * Streams the contact-editing page built by EditContactHandler.getEditContactHtml as UTF-8 entity
 * content.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class ListContentWriter implements ContentProducer {

    final EditContactHandler owner ;
    final Uri uri ;

    ListContentWriter( final EditContactHandler aowner, final Uri u ) {
        super();
        this.owner = aowner ;
        this.uri = u ;
    }

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
            OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
            try {
            	writer.write ( owner.getEditContactHtml( uri ) );
                writer.flush();
            } catch (Exception ex) {
            	// On failure, 'Error:' and the exception message are written in place of the page,
            	// and the flush below sends them.
            	writer.write("Error:" + ex.getMessage());
            }
            writer.flush();
	}

}
