/*
 * Streams the SMS listing page as UTF-8 when the entity is written. The handler builds the full
 * HTML string before anything is written.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class SmsListingContentProducer implements ContentProducer
{
     final SmsListingHandler owner;
     final Uri uri;

     SmsListingContentProducer(SmsListingHandler owner, Uri param) 
     {
    	   this.owner = owner;
    	   this.uri = param;
     }

     public void writeTo(final OutputStream out) throws IOException
     {
       final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
 
       try 
       {
           writer.write(owner.getSmsListingHtml(uri));
           writer.flush();

       }catch(Exception e)
       {
           // Reached when building or writing the page throws, so the client gets the error
           // message text in place of the page.
           writer.write("Error:" + e.getMessage());
       }

       writer.flush();

     }
}
