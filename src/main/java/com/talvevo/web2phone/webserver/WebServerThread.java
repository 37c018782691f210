/*
 * Runs the embedded HTTP server on its own thread. The constructor reads the SSL flag and port
 * from default preferences and builds one HttpService whose mapper sends each path pattern to its
 * handler. startServer then launches run, which opens a plain or TLS server socket and serves
 * connections one at a time until stopServer clears the running flag and closes the sockets. The
 * socket fields are shared between the two threads, and closing them is what wakes a blocked
 * accept.
 */
package com.talvevo.web2phone.webserver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServerThread extends Thread {
	/**
	 * Volatile so the serving thread sees the false that stopServer writes from another thread.
	 */
	private volatile boolean running = false;
	private Context context = null;
	private int port = 0;
	private BasicHttpProcessor httpProcessor = null;
	private BasicHttpContext httpContext = null;
	private HttpService httpService = null;
	private UriHttpRequestHandlerMapper handlerRegistry = null;
	private NotificationManager  notificationManager=null;
    /**
     * run opens only one of the two sockets, chosen by sslEnabled; the other stays null.
     */
    ServerSocket plainSocket;
    SSLServerSocket sslSocket;
    boolean sslEnabled=false;
    
	public WebServerThread(Context context, NotificationManager  notificationManager) {
		super("AndWebServer");

		setContext(context);
		setNotificationManager(notificationManager);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sslEnabled = prefs.getBoolean("pref_ssl_key", false);
        // The port preference is stored as text, so a non-numeric value makes parseInt throw here
        // in the constructor.
        port = Integer.parseInt(prefs.getString("prefServerPort", "8833"));

		httpProcessor = new BasicHttpProcessor();
		httpContext = new BasicHttpContext();

		// These interceptors add standard response headers such as Date, the content length or
		// transfer coding, and Connection.
		httpProcessor.addInterceptor(new ResponseDate());
		httpProcessor.addInterceptor(new ResponseServer());
		httpProcessor.addInterceptor(new ResponseContent());
		httpProcessor.addInterceptor(new ResponseConnControl());

		// The mapper matches the request's path without its query, as the exact patterns below need.
		handlerRegistry = new UriHttpRequestHandlerMapper();
	    handlerRegistry.register("/message*", new WebSmsHandler(context, notificationManager));
	    handlerRegistry.register("/dir*", new WebServer(context, port));
	    handlerRegistry.register("/cts*", new SmartLinkHandler(context, port));
	    handlerRegistry.register("/images*", new ImagesHandler(context, port));
	    handlerRegistry.register("/contactphoto*", new ContactPhotoHandler(context, port));
	    handlerRegistry.register("/calendar*", new CalendarPageHandler(context, port));
	    // An exact pattern wins over a wildcard one, so /listtasks, /listcontacts and /listsms
	    // reach their own handlers, while any other path starting with /list goes to the note
	    // listing.
	    handlerRegistry.register("/listtasks", new TaskListHandler(context, port));
	    handlerRegistry.register("/listcontacts", new ListItemsHandler(context, port));
	    handlerRegistry.register("/list*", new NoteListingHandler(context, port));
	    handlerRegistry.register("/portal*", new NoteListingHandler(context, port));
	    handlerRegistry.register("/listsms", new SmsListingHandler(context, port));
	    
	    handlerRegistry.register("/editevent", new EditEventRequestHandler(context, port));
	    
	    handlerRegistry.register("/edittask", new TaskHandler(context, port));
	    handlerRegistry.register("/editnote", new EditNoteHandler(context, port));
	    handlerRegistry.register("/editcontact", new EditContactHandler(context, port));
	    handlerRegistry.register("/editrecur", new EditTaskHandler(context, port));
	    handlerRegistry.register("/itemcate", new CategoryHandler(context, port));
	    handlerRegistry.register("/editcategory", new EditCategoryHandler(context, port));
	    
	    handlerRegistry.register("/login*", new LoginHandler(context));
	    // The 302 built by WebUtils.forwardToError lands on this handler.
	    handlerRegistry.register("/error*", new ErrorPageHandler(context));
	    handlerRegistry.register("/sms*", new SmsHandler(context));
	    handlerRegistry.register("/copy*", new HomePageHandler(context));
	    handlerRegistry.register("/locations*", new LocationsHandler(context, port));
	    
	    // The reuse strategy only reports whether keep-alive is allowed; run still shuts every
	    // connection down after one request.
	    httpService = new HttpService(httpProcessor,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory(), handlerRegistry);
	    
	}

	/**
	 * running must be true before start, because run checks it to enter its loop. A second call
	 * throws, since a Thread can be started only once.
	 */
	public synchronized void startServer() {
		running = true;
		super.start();
	}
	
    public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}  

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Closing a server socket makes a thread blocked in accept throw. The loop catches that, then
	 * sees running is false and ends.
	 */
	public synchronized void stopServer() {
		running = false;
		WebLog.info("WebServer stopThread");
		try {
			if(plainSocket!=null) {
				plainSocket.close();
				WebLog.info("WebServer stopThread socked closed");
			}
			if(sslSocket!=null) {
				sslSocket.close();
				WebLog.info("WebServer stopThread socked closed");
			}
		} catch(Exception e) {
			WebLog.info("WebServer stopThread, close socket Error:" + e.getMessage());
		}
	}

	public void run() {
		// Thread.run does nothing here, since the thread was built without a Runnable.
		super.run();
		try
        {
			if(sslEnabled) {
				SSLContext sslContext;
				try {
				    char[] password = "KEYSTORE_PASSWORD".toCharArray();
				    
				    // One BKS keystore from a raw resource serves as both the trust store and the
				    // key store holding the server's key.
				    KeyStore ksTrust = KeyStore.getInstance("BKS");
				    
				    // Load the keystore from the raw resource
				    ksTrust.load(context.getResources().openRawResource(R.raw.sslvc), password);

				    Logger.log("ksTrust.size(): " + ksTrust.size());
				    
				    TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				    tmf.init(ksTrust);

				    // Init the KeyManagerFactory with the keystore
				    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

					kmf.init(ksTrust, password);

					sslContext = SSLContext.getInstance("TLS");
					sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),  new SecureRandom());
				} catch (Exception e) {
					Logger.log("WebServer init SSL context Error:" + e.getMessage());
					// On any SSL setup failure the thread logs and ends without opening a socket,
					// so the server never listens.
					return;
				}

				sslSocket = (SSLServerSocket)sslContext.getServerSocketFactory().createServerSocket(port);
			    WebLog.info("WebServer SSL socket inited.");
			}
			else {
				plainSocket = new ServerSocket(port); 
			    plainSocket.setReuseAddress(true);
			    WebLog.info("WebServer socket inited.");
			}
		    
			DefaultHttpServerConnection serverConnection = null;
			
			// Each pass accepts one connection, binds it to a fresh server connection, and lets
			// HttpService read one request, dispatch it through the mapper and write the response;
			// the connection is then shut down, so clients are served strictly one after another
			// on this thread.
			while(running) {
				try {
					Socket socket=null;
					if(sslEnabled) {
						// The socket keeps its context's default cipher suites and protocols.
						Logger.log("WebServer SSL serverSocket accepting");
						socket = sslSocket.accept();
					}
					else {
						Logger.log("WebServer serverSocket accepting");
						socket = plainSocket.accept();
					}
					serverConnection = new DefaultHttpServerConnection();
					
					Logger.log("WebServer serverSocket binding");
					serverConnection.bind(socket, new BasicHttpParams());
					Logger.log("WebServer serverSocket handleRequest");
					
					// handling HttpRequests
					httpService.handleRequest(serverConnection, httpContext);
					   

					// closing connection
				    Logger.log("WebServer serverSocket shutdown");
					serverConnection.shutdown();
				} catch (Exception ex) {
					// Any failure lands here, including the accept interrupted by stopServer. The
					// connection from this or an earlier pass is shut down, and the loop then
					// rechecks running.
					Logger.log("WebServer serverSocket Error:" + ex.getMessage());
					
					try {
						serverConnection.shutdown();
						Logger.log("WebServer serverSocket shutdown 2.");
						
					} catch(Exception eSc) {
						Logger.log("WebServer serverConnection Error:" + eSc.getMessage());
					}
	
				}
			}//while
			
			// After stopServer these sockets are already closed, and closing a closed ServerSocket
			// again does nothing.
			if(plainSocket!=null) plainSocket.close();
			if(sslSocket!=null) sslSocket.close();
        } catch (Exception ex) {
	    	Logger.log("WebServer serverSocket Error:" + ex.getMessage());
        }
	}
}
