/*
 * Serves a contact's picture as the HTTP response body once the request passes the shared
 * authentication check. The URI form picks the source. '/contactphoto/raw/<id>' asks
 * ContactHandler for the photo by contact id. '/contactphoto/<id>' reads the picture blob from the
 * app's own 'contacts' table. Whenever a lookup yields no bytes, the contactdefault drawable is
 * encoded as PNG and sent instead, so a failed lookup still produces an image.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.talvevo.vcorganizer.ContactHandler;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ContactPhotoHandler implements HttpRequestHandler {
    private static final String storageDirectory =  "" + Environment.getExternalStorageDirectory();
	private Context context = null;
	
    int mode = 0 ;
    
	public ContactPhotoHandler(Context context, int mode) {
            this.context = context;
            this.mode = mode;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {

		// Requests that fail authentication stop here, before any database access or parsing.
		if ( !WebUtils.checkAuthentication(this.context, request, response) ){
			WebLog.info( "ListContactsHandler handle, not authenticated, return login page." ) ;
			return;
		}

        try {
        	
        	Uri uri = Uri.parse( request.getRequestLine().getUri() );
        	
        	Logger.log ( "Uri:" + uri.toString() );
        	
        	// picOK records that a lookup produced a result. The default image is used when picOK
        	// stays false or when bytes stays null.
        	boolean picOK = false ;
            byte[] bytes = null;
			if (uri.toString().indexOf("/contactphoto/raw/") >= 0) {
				try {
					// The id is whatever follows the prefix length, counted from the start of the
					// URI string. For example, '/contactphoto/raw/42' gives 42. A non-numeric tail
					// throws and is caught below, which leaves the default image.
					String pathRaw = uri.toString().substring(
							"/contactphoto/raw/".length());
					Logger.log("contactrowid pathRaw:" + pathRaw);
					long contactrowid = Long.parseLong(pathRaw);
					if (contactrowid >= 0) {
						TaskDatabase tdb = new TaskDatabase(this.context);
						tdb.open();
						try {
							ContactHandler ch = new ContactHandler(context);
							// picOK is set even when this returns null; the bytes == null check
							// below still falls back to the default image.
							bytes = ch.getContactPhotoByContactId(contactrowid);
						} finally {
							tdb.close();
						}
						picOK = true ;
					}
				} catch (Exception ex2) {
					Logger.log("GetRawContact Photo Error:" + ex2.getMessage());
				}
			} else {
		        // The prefix rule matches the raw form: '/contactphoto/17' gives path '17'.
		        String path =  uri.toString().substring ( "/contactphoto/".length() ) ;
		        Logger.log("contactrowid path:" + path);
		        // A non-numeric id is logged and skips the lookup, so the default image is served.
		        long contactrowid = -1;
		        try {
		        	contactrowid = Long.parseLong( path );
		        } catch ( NumberFormatException nfe ) {
		        	Logger.log("contactrowid parse Error:" + nfe.getMessage());
		        }
                if ( contactrowid >= 0 ) {
                	TaskDatabase tdb = new TaskDatabase(this.context) ;
                    tdb.open();
                	try {
	                    tdb.loadRow( "contacts" , contactrowid);
	                    tdb.moveToFirst() ;
                    
	                    String hasPicture = tdb.getString("hasPicture");
	                    // Only the exact text 'True' counts, so 'true' or an empty value leaves
	                    // picOK false. A null hasPicture throws here and is caught, so the default
	                    // image is served.
	                    if ( hasPicture.compareTo("True") == 0 ) {
	                    	bytes = tdb.getBlob ( "ContactPicture" );
	                    	picOK = true ;
	                    }
                	} catch (Exception ex) {
                		Logger.log("GetContact Photo Error:" + ex.getMessage());
                	}
                    tdb.close();
                }
			}
            
            // The header is image/png for every response, including stored blobs returned
            // unchanged.
            response.setHeader("Content-Type", "image/png") ;
            if (!picOK || bytes == null ) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.contactdefault );
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        		bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
        		bytes = baos.toByteArray();
        		bm.recycle();
            }
            
            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            response.setEntity( entity ) ;
            
        } catch ( Exception ex ) {
        	// Any other failure only logs the URI; if it happens before setEntity, the response
        	// carries no body.
        	Logger.log("Get Image Error:" + request.getRequestLine().getUri() );
        }
	}

}
