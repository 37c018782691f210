/*
 * Streams the notes listing page as UTF-8 when the HTTP entity is written. The owning handler
 * builds the whole HTML string before anything is written, so a failure while building it sends
 * only an error line, never part of a page.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class NoteListingContentProducer implements ContentProducer
{
     final NoteListingHandler owner;
     final Uri uri;

     NoteListingContentProducer(NoteListingHandler owner, Uri param) 
     {
    	   this.owner = owner;
    	   this.uri = param;
     }

     public void writeTo(final OutputStream out) throws IOException
     {
       final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
 
       try 
       {
           writer.write(owner.getNoteListingHtml(uri));
           writer.flush();

       }catch(Exception e)
       {
           writer.write("Error:" + e.getMessage());
       }

       writer.flush();

     }
}
