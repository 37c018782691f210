/*
 * Renders the login form for LoginHandler. It fills the raw login template's %MESSAGE%, %RETURN%,
 * %HEADER% and %FOOTER% placeholders and writes the result as UTF-8 when the response entity is
 * streamed.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.text.TextUtils;

import com.talvevo.vcorganizer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class LoginWriter implements ContentProducer {
    final LoginHandler owner;
    final String errorCode;
    final String returnUrl;

    LoginWriter(LoginHandler owner, String errorCode, String returnUrl) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.returnUrl = returnUrl;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

        String content = WebUtils.readRawResource(owner.context, R.raw.login);
        // error code 101 shows the session expired info, 102 the incorrect password info
        String message = "";

        // Only 101 and 102 map to messages; the empty code that LoginHandler passes when mcode is
        // absent, or any other value, leaves the message blank.
        if (errorCode.compareTo("101") == 0) {
            message = owner.context.getString(R.string.session_expired);
        } else if (errorCode.compareTo("102") == 0) {
            message = owner.context.getString(R.string.incorrect_pwd);
        }
        String response = content.replace("%MESSAGE%", message);
        // The return URL is HTML-encoded because it comes straight from the request query and ends
        // up in the page markup.
        response = response.replace("%RETURN%",
                TextUtils.htmlEncode(returnUrl));
        String header = owner.context.getString(R.string.web_title);
        response = response.replace("%HEADER%", header);
        response = response.replace("%FOOTER%", owner.context.getString(R.string.web_title));
        writer.write(response);
        // Flushing pushes the writer's buffered characters out to the stream; the stream itself is
        // not closed here.
        writer.flush();
    }
}
