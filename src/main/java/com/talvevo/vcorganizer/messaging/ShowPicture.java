/*
 * Full-screen activity that shows the image file named by the PICTURE extra beneath a translucent
 * header, which holds a back button, the NOTE caption and a share button. The image is rotated or
 * mirrored to match its EXIF orientation and is decoded at a reduced sample size, so its displayed
 * width roughly fits the screen. A failure while reading the file leaves the header over an empty
 * image view. An earlier failure, such as a missing extras bundle, leaves no content view set.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.ui.TouchImageView;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.WidgetHelper;

public class ShowPicture extends Activity 
{
	
	/**
	 * Starts empty and holds the PICTURE extra once onCreate has read it.
	 */
	String picturePath = "";
	
	
	final void applySlideTransition()
 	{
		 // The transition helper is called only above API level 5 (ECLAIR); on older releases the
		 // method does nothing.
		 if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR )
  		{
			WidgetHelper.applySlideRightTransition(this);
  		}

 	}
	
	 
    boolean isBlank(String str) 
	{
	    // Only null and the empty string count as blank; a string of spaces does not.
	    return (str == null || str.compareTo("") == 0);
	}
    
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, which happens at the end of
	    // this method.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // show The Image in a ImageView
	    
	    // Getting intent data
	    
	    Bundle extra = getIntent().getExtras();
	    
	    try
		{
		
		  picturePath = extra.getString("PICTURE"); 
		  String note = extra.getString("NOTE");
		 
		  
		  
		  Logger.log("filepath:" + picturePath);
		  
		  LinearLayout header = new LinearLayout(this);
		  header.setBackgroundColor(0x66666666);
		  
		  
		  
		  LinearLayout left_header = new LinearLayout(this);
		  LinearLayout right_header = new LinearLayout(this);
		  left_header.setBackgroundResource(R.drawable.custom_contact_row);
		  right_header.setBackgroundResource(R.drawable.custom_contact_row);
		  
		  TextView headerCaption = new TextView(this);
		  headerCaption.setTextColor(Color.WHITE);
		  // A blank note is shown as a single space rather than as empty text.
		  headerCaption.setText(isBlank(note) ? " " : note);
		  
		  ImageView back = new ImageView(this);
		  ImageView share = new ImageView(this);
		  back.setImageResource(R.drawable.ic_back_white);
		  share.setImageResource(R.drawable.ic_share_white);
		  
			
		
		  back.setOnClickListener(new BackClickListener(this));
		  share.setOnClickListener(new ShareClickListener(this));
		  
		  
		  // A weight of 1.0 lets the caption take all the width left between the back and share
		  // containers.
		  LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
	        		
		  
		  LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		  // These margins are in pixels, not dp, so the button spacing changes with screen
		  // density.
		  imgparam.setMargins(30, 15, 30, 15);
		  
		 
		 
		  left_header.addView(back,imgparam);
		  right_header.addView(share,imgparam);
		  header.addView(left_header);
		  header.addView(headerCaption,lparam);
		  
		  
		  
		  header.addView(right_header);
		 
		  RelativeLayout mainlayout = new RelativeLayout(this);
		  
		  
		  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.MATCH_PARENT,
				  RelativeLayout.LayoutParams.MATCH_PARENT);
		  
		  
		  DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
		  // This pixel width is the target that the sample size below aims to fit.
		  int maxImageWidth = displaymetrics.widthPixels;
		 
		  
			
		  TouchImageView imgwidgit = new TouchImageView(this);
		  
			
	    	  try
	    	  {
	    		  
	    		    ExifInterface exif = new ExifInterface(picturePath);
	                
	    		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	    		    
	    		    Logger.log("orientation:" + orientation);
	    		    
	    		    boolean isAdjust = false;
	                
	                Matrix matrix = new Matrix();
	                
	                // setRotate replaces the matrix and postScale mirrors after it, so the
	                // vertical flip, transpose and transverse cases are each a rotation followed
	                // by a horizontal mirror. Unknown orientations fall to default and leave the
	                // image untransformed.
	                switch (orientation) {
	                    case ExifInterface.ORIENTATION_NORMAL:
	                    	isAdjust = false;
	                        break;

	                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
	                        matrix.setScale(-1, 1);
	                        isAdjust = true;
	                        break;
	                        
	                    case ExifInterface.ORIENTATION_ROTATE_180:
	                        matrix.setRotate(180);
	                        isAdjust = true;
	                        break;
	                        
	                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	                        matrix.setRotate(180);
	                        matrix.postScale(-1, 1);
	                        isAdjust = true;
	                        break;
	                    case ExifInterface.ORIENTATION_TRANSPOSE:
	                        matrix.setRotate(90);
	                        matrix.postScale(-1, 1);
	                        isAdjust = true;
	                        break;
	                    case ExifInterface.ORIENTATION_ROTATE_90:
	                        matrix.setRotate(90);
	                        isAdjust = true;
	                        break;
	                        
	                    case ExifInterface.ORIENTATION_TRANSVERSE:
	                        matrix.setRotate(-90);
	                        matrix.postScale(-1, 1);
	                        isAdjust = true;
	                        break;
	                    case ExifInterface.ORIENTATION_ROTATE_270:
	                        matrix.setRotate(-90);
	                        isAdjust = true;
	                        break;
	                        
	                    default:
	                }
	    		  
	    		  
	    		 
	    		        // Decode dimensions of the bitmap
	    		        BitmapFactory.Options options = new BitmapFactory.Options();
	    		        // With inJustDecodeBounds set, decodeFile fills only outWidth and
	    		        // outHeight and allocates no pixels, so the flag has to be cleared before
	    		        // the real decode below.
	    		        options.inJustDecodeBounds = true;
	    		        Bitmap srcBitmap = null;
	    		        BitmapFactory.decodeFile(picturePath, options);
	    		        int width = options.outWidth;
	    		        int height = options.outHeight;
	    		        
	    		        Logger.log("Loading Image: " + picturePath);
	     		        Logger.log("Loading width: " + width);
	     		        Logger.log("Loading height: "  + height);
	     		        
	     		        Logger.log("Loading maxImageWidth: " +  maxImageWidth);

	    		        // Scale down so the displayed width fits the screen width

	    		        int sampleSize = 1;
	    		       
	    		        // When a transform applies, the height is measured against the screen
	    		        // width, because a 90 or 270 degree turn makes the height the displayed
	    		        // width. For example, a 4000-pixel dimension on a 1080-pixel screen gives
	    		        // ceil(3.70) = 4, which decodes to 1000 pixels. The decoder rounds a
	    		        // sample size that is not a power of two down, so 3 acts as 2.
	    		        if(isAdjust)  
	    		          sampleSize = (int) Math.ceil( (float)options.outHeight/ maxImageWidth);
	    		        else
	    		          sampleSize = (int) Math.ceil((float)options.outWidth/ maxImageWidth);
		    		       
	    		        Logger.log("sampleSize:" +  sampleSize);

	    		        // Decode bitmap with inSampleSize set

	    		        options.inJustDecodeBounds = false;
	    		        options.inSampleSize = sampleSize;
	    		        srcBitmap = BitmapFactory.decodeFile(picturePath, options);

	    		        if(isAdjust)  
		        		{
		        			// The matrix is applied to the already reduced bitmap with filtering
		        			// on, so the transformed copy is only as large as the decoded image.
		        			Bitmap sentBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		     		        
		        			imgwidgit.setImageBitmap(sentBitmap);
		        		}
		        		else
		        		{
		        			imgwidgit.setImageBitmap(srcBitmap);
		        		}
	    		    		   
	    	   }
	    	   catch(Exception error)
	    	   {
	    		   // A missing or unreadable file ends here, leaving the zoomable view without an
	    		   // image while the rest of the layout is still built.
	    		   Logger.log("Load image Error:" + error.getMessage()); 
	    	   }
	    
	      imgwidgit.setMaxZoom(4.0f);
		  mainlayout.addView(imgwidgit,layoutParams);
		  
		  // The header is added after the image so it draws over it, pinned at the top at full
		  // width.
		  mainlayout.addView(header, new RelativeLayout.LayoutParams(
				  LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));

		
		    
		  setContentView(mainlayout);
		  Logger.log("Image Loaded");
	   }
		catch (Exception e)
		{
			Logger.log("Error:" + e.getMessage());
			
		}
	}
}
