/*
 * Streams the category page built by EditCategoryHandler.buildPage as UTF-8 entity content when
 * the HTTP entity is written.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class ListItemsWriter implements ContentProducer {

    final EditCategoryHandler owner ;
    final Uri uri ;

    ListItemsWriter( final EditCategoryHandler aowner, final Uri u ) {
        super();
        this.owner = aowner ;
        this.uri = u ;
    }

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
            OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
            try {
            	writer.write ( owner.buildPage( uri ) );
                writer.flush();
            } catch (Exception ex) {
            	// Any exception from buildPage becomes an 'Error:' text body, which the final
            	// flush delivers.
            	writer.write("Error:" + ex.getMessage());
            }
            writer.flush();
	}

}
