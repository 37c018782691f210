/*
 * Handles the login flow of the embedded web server. A request whose path starts with
 * /login/login.html gets the login form, which LoginWriter renders from the mcode and return_url
 * query values. A POST to exactly /login/auth checks the submitted password against
 * WebUtils.getPassword. A correct password sets a CookieStore session cookie and returns the
 * redirect template aimed at the return URL or /portal; a wrong one answers 302 back to the form
 * with mcode=102, which LoginWriter shows as the incorrect-password message. Any other path leaves
 * the response untouched.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import com.talvevo.vcorganizer.R;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class LoginHandler implements HttpRequestHandler {
    Context context = null;

    public LoginHandler(Context context) {
        this.context = context;
    }

    /**
     * Accepts only server-relative paths: a leading '//' or '/\' is rejected because browsers read
     * it as a reference to another host, so a return URL like //host/x falls back to /portal.
     */
    private static boolean isLocalPath(String url) {
        return url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\");
    }

    public void handle(HttpRequest request, HttpResponse response,
                       HttpContext httpcontext) throws IOException {

        // Extract the request URI
        String request_line = request.getRequestLine().getUri();
        WebLog.info("LoginPageHandler request_line: " + request_line);
        // startsWith lets the query string through, e.g.
        // /login/login.html?mcode=101&return_url=/portal, whereas the auth route below needs an
        // exact path match.
        if (request_line.startsWith("/login/login.html")) {
            WebLog.info("LoginPageHandler showing login page");
            // error code of authentication process
            // return_url is returned when there is error
            String error_code = null;
            // parse the parameters of request_line to get return_url and error_code
            String return_url = null;
            try {
                Uri uri = Uri.parse(request_line);
                error_code = uri.getQueryParameter("mcode");
                return_url = uri.getQueryParameter("return_url");

            } catch (Exception e) {
            }
            // Missing values become empty strings, so LoginWriter can compare and encode them
            // without null checks.
            if (error_code == null) {
                error_code = "";
            }
            if (return_url == null) {
                return_url = "";
            }

            // EntityTemplate defers rendering until the response is written, which is when
            // LoginWriter.writeTo runs.
            EntityTemplate body = new EntityTemplate(new LoginWriter(this, error_code, return_url));
            body.setContentType("text/html");
            response.setEntity(body);

            return;
        }


        if (request_line.equals("/login/auth")) {

            if (request instanceof HttpEntityEnclosingRequest) {
                // The form body, such as password=x&return_url=%2Fportal, is appended as a query
                // string so that Uri.getQueryParameter reads posted fields the same way as GET
                // parameters.
                request_line += "?" + EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
                WebLog.info("LoginPageHandler auth posted");
                String return_url = null;
                String uri_password = null;
                Uri uri;
                try {
                    uri = Uri.parse(request_line);
                    return_url = uri.getQueryParameter("return_url");
                    uri_password = uri.getQueryParameter("password");
                } catch (Exception e) {
                }

                boolean login_ok = false;
                // An empty or missing password never logs in; otherwise the match must be exact
                // and case-sensitive.
                if (!WebUtils.isEmpty(uri_password))
                    if (uri_password.compareTo(WebUtils.getPassword(context)) == 0)
                        login_ok = true;
                if (login_ok) {
                    String start_page = return_url;
                    if (WebUtils.isEmpty(start_page) || !isLocalPath(start_page)) {
                        start_page = "/portal";
                    }

                    //generate a session cookie
                    String cookies = CookieStore.createCookie();
                    WebLog.info("LoginPageHandler login success cookies: " + cookies);
                    // The session value is sent as cookie id for path=/, so later requests to any
                    // handler carry it.
                    response.addHeader("Set-Cookie", "id=" + cookies + "; path=/");


                    String redirect_template = WebUtils.readRawResource(context, R.raw.redirect);
                    // Uri.encode keeps the listed characters, so a start page like /portal?a=1&b=2
                    // stays intact while spaces and other characters are percent-encoded.
                    String redirect = redirect_template.replace("%URL%", Uri.encode(start_page, "/?&=%#;:,+@$"));
                    StringEntity stentity = new StringEntity(redirect);
                    response.setStatusLine(new HttpVersion(1, 1), 200, "OK");
                    response.setEntity(stentity);
                    response.setHeader("Content-Type", "text/html");
                } else {
                    WebLog.info("LoginPageHandler login failed.");
                    response.setStatusLine(new HttpVersion(1, 1), 302, "Redirect");
                    // query_str always ends up holding mcode=102, so the Location header always
                    // carries it; e.g. return_url /portal?x=1 gives
                    // /login/login.html?return_url=%2Fportal%3Fx%3D1&mcode=102.
                    String query_str = "";
                    if (!WebUtils.isEmpty(return_url))
                        query_str = "return_url" + "=" + Uri.encode(return_url);

                    if (query_str.length() == 0) {
                        query_str = "mcode" + "=" + "102";
                    } else {
                        query_str += "&" + "mcode" + "=" + "102";
                    }
                    response.setStatusLine(new HttpVersion(1, 1), 302, "Redirect");
                    if (WebUtils.isEmpty(query_str)) {
                        response.addHeader("Location", "/login/login.html");
                    } else {
                        response.addHeader("Location", "/login/login.html?" + query_str);
                    }
                }


            } else {
                // A request to /login/auth that carries no entity gets an error page instead of a
                // login attempt.
                WebUtils.forwardToError(response, "Invalid post request.");
            }
        }

    }
}
