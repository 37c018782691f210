/*
 * Produces the smart-link page body on demand. When the response entity is streamed, writeTo asks
 * SmartLinkHandler.buildPage for the HTML of the stored Uri and writes it as UTF-8.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class SmartLinkWriter implements ContentProducer {
    final SmartLinkHandler owner;
    final Uri uri;

    SmartLinkWriter(SmartLinkHandler owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
        String response = "";
        try {
            response = owner.buildPage(uri);
        } catch (Exception e) {
            // A failure while building is sent as plain "Error:" text with the exception message
            // instead of a page.
            response = "Error:" + e.getMessage();
        }
        writer.write(response);
        writer.flush();
    }
}
