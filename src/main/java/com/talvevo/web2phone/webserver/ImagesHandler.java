/*
 * Serves an Android drawable resource, given by its integer resource id, as PNG bytes, after the
 * same authentication check the other handlers use. The id and an optional downsampling factor
 * come from the query. Any failure while reading, decoding or compressing becomes a 404 with no
 * body.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talvevo.vcorganizer.Logger;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ImagesHandler implements HttpRequestHandler {

	private Context  context = null;
	int sequence = 0;

	public ImagesHandler(Context context,int sequence) {
		this.context = context;
		this.sequence = sequence;
	}


	/**
	 * Method called when the request is handled. <br/>
	 * Returns the requested drawable resource as a PNG image.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {

		if (WebUtils.checkAuthentication(this.context, request, response) == false){
			WebLog.info("ListContactsHandler handle, not authenticated, return login page.");
			return;
		}

		Bitmap objBitMap = null;
		try{
			Uri uri = Uri.parse(request.getRequestLine().getUri());
			Logger.log("Uri:" + uri.toString());

			// imgid defaults to -1 and scale to 1. A scale of 2 decodes the bitmap at half width
			// and half height.
			int imgid = WebUtils.getIntParameter( uri, "imgid",-1);
			int scale = WebUtils.getIntParameter(uri, "scale",1);
			BitmapFactory.Options objBitOpts = new BitmapFactory.Options();
			objBitOpts.inSampleSize = scale;

			String strID = "";
			// Without imgid, the id is read from the raw URI text after its first eight
			// characters. If the rest is not a number, this throws and ends in the 404.
			if (imgid == -1){
				strID = uri.toString().substring(8);
				Logger.log("strID:" + strID);
				imgid = Integer.parseInt(strID);
			}


			//------------------------------------------------
			// Return the image as an entity.
			response.setHeader("Content-Type", "image/png");
			if (scale > 1){
			    objBitMap = BitmapFactory.decodeResource(this.context.getResources(), imgid,objBitOpts);
			} else {
				objBitMap = BitmapFactory.decodeResource(this.context.getResources(), imgid);
			}
			ByteArrayOutputStream objBitOut = new ByteArrayOutputStream();
	    	// If the resource cannot be decoded, objBitMap is null and this call throws, which
	    	// also ends in the 404.
	    	objBitMap.compress(Bitmap.CompressFormat.PNG, 70, objBitOut);
	    	byte[] byteData =  objBitOut.toByteArray();
	    	
	    	ByteArrayEntity entity = new ByteArrayEntity(byteData);
	    	response.setEntity(entity);
	    	// The bytes are already in byteData, so the bitmap can be released before the entity
	    	// is sent.
	    	objBitMap.recycle();
			//------------------------------------------------
		} catch (Exception e ){
			Logger.log("Get Image Error:" + request.getRequestLine().getUri());
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}

	}

}
