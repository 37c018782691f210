/*
 * Shared helpers for the request handlers: reading query and form parameters from a Uri, loading
 * raw resources and streams as UTF-8 text, listing the device's IP addresses, and gating requests
 * behind the optional password. Static fields hold state used across the package. The cached
 * password is filled lazily by getPassword and overwritten by PreferenceChangeListener, and
 * serviceStatus is reset by StartServiceClickListener on each start. getDecodedUri folds a POST
 * body into the query, so the parameter getters read GET and POST values alike.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.widget.TextView;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class WebUtils {
	
	/**
	 * While this is false, getIpAddresses skips every address whose text contains a colon, which
	 * means every IPv6 address.
	 */
	private static boolean includeIpv6 = false;
	/**
	 * Null means not loaded yet; getPassword replaces it with the stored value or an empty string.
	 */
	public static String password= null;
	public static int serviceStatus = 0;
    /**
     * Returns defaultValue when the parameter is absent or not a valid int; for example, page=abc
     * with default 1 gives 1.
     */
    public static int getIntParameter(Uri uri, String name, int defaultValue) {
    	int rval=defaultValue;
        try {
			String val= uri.getQueryParameter(name);
			if(val!=null) {
				rval = Integer.parseInt(val);
			}
		} catch (Exception e) {
		}
		return rval;
	}

	/**
	 * Appends a POST body to the request's query so that one Uri carries both. For example,
	 * /editnote?id=3 with body title=a becomes /editnote?id=3&title=a, and a URI without a query
	 * gets a leading ? instead. If reading the body fails, only the request URI is kept.
	 */
	public static Uri getDecodedUri(HttpRequest request) {
		Uri uri = Uri.parse(request.getRequestLine().getUri());
		String strUri = request.getRequestLine().getUri();		

		try {
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntity entity = ((HttpEntityEnclosingRequest) request)
						.getEntity();
				String data = EntityUtils.toString(entity);
				strUri += (strUri.indexOf('?') >= 0 ? "&" : "?") + data;
			} else {
				WebLog.info("handle return. It's not a post request");
			}
		} catch (Exception e1) {
			WebLog.info("handle parse parameter Error:" + e1.getMessage());
		}
		uri = Uri.parse(strUri);
		Logger.log("getDecodedURI uri:" + uri.toString());
		return uri;
	}
	
	/**
	 * Loads the password from preferences once and then serves the cached value; an absent
	 * preference yields an empty string, which hasPassword treats as no password.
	 */
	public static String getPassword(Context context) {
		if(password==null) {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        password = prefs.getString("prefPasswordPort", "");
	        if(password==null) {
	        	password = "";
	        }
		}
        return password;	
	}
	
	public static String readRawResource(Context context, int resId){
		InputStream inputStream = context.getResources().openRawResource(resId);
		return readStream(inputStream);
	}
	/**
	 * Scans the raw query text by hand and decodes the first matching pair with decodeParameter.
	 * The indexOf check requires name= to appear after the first character; otherwise defaultValue
	 * is returned, as it is when no pair matches. A pair with nothing after = throws inside the
	 * loop and is skipped.
	 */
	public static String getParameter(Uri uri, String name, String defaultValue) {
		String rval=defaultValue;
        try {
			if(uri.toString().indexOf(name+"=")>0) {
				String[] query= uri.toString().split("\\?");
				if(query.length>1) {
					String[] prms= query[1].split("&");
					for(int i=0;i<prms.length;i++) {
						String s=prms[i];
						try {
							String[] p=s.split("=");
							if(p[0].compareTo(name)==0) {
								rval = decodeParameter(p[1]);
								break;
							}
						} catch(Exception e) {
						}
					}
					
				}
			}
		} catch (Exception e) {
           	Logger.log("getParameterArray Error:" + e.getMessage());
		}
		return rval;
	}   

	/**
	 * Reads the whole stream as UTF-8 in 1024-character chunks and closes it in every case. A null
	 * stream gives an empty string, and a read error returns whatever was read before it.
	 */
	public static String readStream(InputStream inputStream) {
		if (inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return writer.toString();
		} else {
			return "";
		}
	}    

	/**
	 * Collects every value of an array-style key: tags[]=a&tags[]=b gives [a, b]. If %5B%5D
	 * appears anywhere in the URI, only the encoded key tags%5B%5D is matched. Keys without a
	 * value are skipped, and each value goes through decodeParameter.
	 */
	public static ArrayList<String> getParameterArray(Uri uri, String name) {
		ArrayList<String> rval= new ArrayList<String>();
        try {
			String param= name + "[]";
			if(uri.toString().indexOf("%5B%5D")>=0) param= name + "%5B%5D";
			String[] query= uri.toString().split("\\?");
			if(query.length>1) {
				String[] prms= query[1].split("&");
				for(int i=0;i<prms.length;i++) {
					String s=prms[i];
					try {
						String[] p=s.split("=");
						if(p[0].compareTo(param)==0 && p.length>1) {
							rval.add(decodeParameter(p[1]));
						}
					} catch(Exception e) {
					}
				}
				
			}
		} catch (Exception e) {
           	Logger.log("getParameterArray Error:" + e.getMessage());
		}
		return rval;
	}
	
	public static void linkify(TextView txtView) {
		try {
			Linkify.addLinks(txtView, Linkify.WEB_URLS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears the caller's list, then adds the text of each non-loopback address on every
	 * interface; a SocketException leaves whatever was added before it.
	 */
	public static void getIpAddresses(ArrayList<String> list) {
		try {
			list.clear();
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (includeIpv6
									|| inetAddress.getHostAddress().toString()
											.indexOf(":") < 0)) {
						
						list.add(inetAddress.getHostAddress().toString());
					}
				}
			}
		} catch (SocketException ex) {
            ex.printStackTrace();
		}
	}
	
    /**
     * Sends a 302 to /error with msg as the raw query, so msg must already read msg=... for
     * ErrorPageHandler to show it.
     */
    public static void forwardToError(HttpResponse response, String msg) {
    	WebLog.info("Foward2Error msg:" + msg);
        response.setStatusLine(new HttpVersion(1, 1), 302, "Redirect");
        String vals = "/error?" + msg;
        response.addHeader("Location", vals);

    }	
    
    /**
     * Returns true when no password is set or when CookieStore accepts the cookie text after id=.
     * Otherwise it sets an HTML redirect script to the login page as the response and returns
     * false. The return_url value is passed on encoded, and mcode=101 is added only when a cookie
     * was sent and parsed but not accepted: /list?return_url=/dir with a stale cookie gives
     * /login/login.html?return_url=%2Fdir&mcode=101.
     */
    public static boolean checkAuthentication(Context context, HttpRequest request, HttpResponse response)
    {
        if (!hasPassword(context)) {
            return true;
        }

        
        Header cookiesHeader = request.getFirstHeader("Cookie");
        
        if (cookiesHeader == null)
            WebLog.info("isAuthenticated cookiesHeader is null.");
        
        boolean showMcode = true;
        if (cookiesHeader != null) {
            try {
            	String cookies = cookiesHeader.getValue();
                String code=cookies.substring(cookies.indexOf("id=") + "id=".length());
                WebLog.info("isAuthenticated Cookies: " + cookies);

                if (CookieStore.isValidCookie(code)) {
                	return true;
                }
                
            } catch (Exception ex) {
            	WebLog.info("isAuthenticated Error: " + ex.getMessage());
                showMcode = false;
            }
        }
        else {
            showMcode = false;
        }
        
        String rtnURL="";
        
            try {
           	  rtnURL= Uri.parse(request.getRequestLine().getUri()).getQueryParameter("return_url");
           	  WebLog.info("isAuthenticated rtnURL: " + rtnURL);
           	  
			} catch (Exception e) {
			}
            
            try {
            String urls="";
            
            if(!isEmpty(rtnURL)) urls="return_url=" + Uri.encode(rtnURL);
            if (showMcode) {
            	if(urls.length()==0) urls="mcode=101";
            	else urls += "&mcode=101";
            }
                
            if(!isEmpty(urls)) urls = "?" + urls;

            String script = WebUtils.readRawResource(context, R.raw.redirect).replace("%URL%", "/login/login.html" + urls);
            
            WebLog.info("LoginPageHandler sending the redirect script: " + script);
           	 StringEntity entity = new StringEntity(script);
           	 response.setHeader("Content-Type", "text/html");
           	 response.setEntity(entity);                
			
    		} catch(Exception e) {}
    		
            return false;
    }	    
    
    public static boolean isEmpty(String text) {
    	if(text==null) return true;
    	return (text.length()==0);
    }
    
	public static long getLongParameter(Uri uri, String name, int defaultValue) {
    	long rval=defaultValue;
        try {
			String val= uri.getQueryParameter(name);
			if(val!=null) {
				rval = Long.parseLong(val);
			}
		} catch (Exception e) {
		}
		return rval;
	}
	
	/**
	 * Before URL decoding turns literal + into a space, %2B is swapped for the
	 * HtmlFragments.appSignature marker, and afterwards the marker becomes +. Null or empty input
	 * skips decoding, and null comes back as an empty string.
	 */
	public static String decodeParameter(String param) {
		// input parameter may contains '+' which will be converted to '%2B'
		String rval= param;
        try {
        	if(!AppUtils.isNullOrEmpty(rval)) {
        		rval= rval.replace("%2B", HtmlFragments.appSignature);
        		rval= URLDecoder.decode(rval, "utf-8");
        		rval= rval.replace(HtmlFragments.appSignature, "+");
        		rval= HtmlFragments.unescapeQuote(rval);
        	}
		} catch (Exception e) {
           	Logger.log("decode URI Error:" + e.getMessage());
		}
        if(rval==null) rval="";
        return rval;	
	}
	
	public static boolean hasPassword(Context context) {
		String password= getPassword(context);
    	return (!isEmpty(password));
	}
}
