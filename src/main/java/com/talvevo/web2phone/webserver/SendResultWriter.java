/*
 * Streams the success page for an accepted send. The messagesend raw template gets the success
 * text in %MSG% and the app title in both %HEADER% and %FOOTER%, and is then written as UTF-8.
 */
package com.talvevo.web2phone.webserver;

import com.talvevo.vcorganizer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class SendResultWriter implements ContentProducer {
    final WebSmsHandler owner;

    SendResultWriter(WebSmsHandler param)
    {
        owner = param;
    }

    public void writeTo(OutputStream outstream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
        String notification = owner.context.getString(R.string.send_msg_success);
        String strResult = WebUtils.readRawResource(owner.context, R.raw.messagesend).
                replace("%MSG%", notification).
                replace("%HEADER%", owner.context.getString(R.string.web_title)).
                replace("%FOOTER%", owner.context.getString(R.string.web_title));
        writer.write(strResult);
        // Flushing pushes the writer's buffered text into outstream without closing it.
        writer.flush();
    }
}
